/*
 * One play record: id, player, video URL, status with its text, and creation time held both as a
 * Date and as a long.
 */
package com.mivario.android.model;

import java.util.Date;

public class RecentRecord {
    public int ID;
    public User Player;
    public String VideoUrl;
    public String Status;
    public String StatusText;
    public Date CreatedAt;
    public long CreatedTs;
}
