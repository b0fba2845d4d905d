/*
 * One play record with its Product; CreatedTs is a boxed Double, so it can be null, unlike a
 * primitive.
 */
package com.mivario.android.model;

import java.util.Date;

public class RecordInfo {
    public static final String STATE_CLAWED = "clawed";
    public long Id;
    public User Player;
    public String VideoUrl;
    public String Status;
    public Date CreatedAt;
    public Double CreatedTs;
    public String DisplayStatus;
    public Product Goodie;
}
