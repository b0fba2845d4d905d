/*
 * Groups a Room, its Product and its recent SessionHistory entries.
 */
package com.mivario.android.model;

public class RoomInfo {
    public Room Room;
    public Product Goodie;
    public SessionHistory[] RecentRecords;
}
