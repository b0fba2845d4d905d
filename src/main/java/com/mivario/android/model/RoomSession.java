/*
 * Pairs a Room with a Session, held in the field Record.
 */
package com.mivario.android.model;

public class RoomSession {
    public Room Room;
    public Session Record;
}
