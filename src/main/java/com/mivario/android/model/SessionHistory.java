/*
 * One play record with its player, video URL, status, status text and Product. The constants name
 * five status strings: created, playing, unclawed, clawed and failed. CreatedTs is a boxed Double
 * and can be null.
 */
package com.mivario.android.model;

import java.util.Date;

public class SessionHistory {
    public long Id;
    public User Player;
    public String VideoUrl;
    public String Status;
    public String StatusText;
    public Date CreatedAt;
    public Double CreatedTs;

    public static final String STATE_CREATED = "created";
    public static final String STATE_PLAYING = "playing";
    public static final String STATE_UNCLAWED = "unclawed";
    public static final String STATE_CLAWED = "clawed";
    public static final String STATE_FAILED = "failed";
    public Product Goodie;
}
