/*
 * Wraps an array of Room objects in the field Machines.
 */
package com.mivario.android.model;

public class Machines {
    public Room[] Machines;
}
