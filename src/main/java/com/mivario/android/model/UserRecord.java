/*
 * Groups recent RecordInfo entries with a total clawed count.
 */
package com.mivario.android.model;

public class UserRecord {
    public RecordInfo[] RecentRecords;
    public int TotalClawed;
}
