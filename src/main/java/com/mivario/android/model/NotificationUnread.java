/*
 * Unread state: a count that starts at 0, an id that starts at -1, and a flag.
 */
package com.mivario.android.model;

public class NotificationUnread {
    public int UnreadCount = 0;
    public long UnreadId = -1;
    public boolean HasUnread;
}
