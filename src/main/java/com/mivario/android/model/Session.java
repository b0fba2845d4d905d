/*
 * Carries a status string and a member count.
 */
package com.mivario.android.model;

public class Session {
    public String Status;
    public int MembersCount;
}
