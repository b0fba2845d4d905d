/*
 * Groups a Room, its current player, its Product and its recent RecordInfo entries.
 */
package com.mivario.android.model;

public class MachineInfo {
    public Room Machine;
    public User CurrentPlayer;
    public Product Goodie;
    public RecordInfo[] RecentRecords;
}
