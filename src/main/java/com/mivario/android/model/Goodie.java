/*
 * Describes an item by its SKU, name, image list and description text.
 */
package com.mivario.android.model;

public class Goodie {
    public String Sku;
    public String Name;
    public String[] Images;
    public String Description;
}
