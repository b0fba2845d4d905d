/*
 * Describes a button by its title, type and URL.
 */
package com.mivario.android.model;

public class UrlDialogButton {
    public String title;
    public String type;
    public String url;
}
