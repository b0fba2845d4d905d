/*
 * Pairs an image path with the URL tied to clicking that image.
 */
package com.mivario.android.model;

public class Banner {
    public String ImagePath;
    public String ClickUrl;
}
