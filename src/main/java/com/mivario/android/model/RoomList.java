/*
 * Wraps an array of Room objects in the field Rooms.
 */
package com.mivario.android.model;

public class RoomList {
    public Room[] Rooms;
}
