/*
 * Describes a prize item: SKU, display name, images, description and refund coin value.
 */
package com.mivario.android.model;

public class Product {
    public String Sku;
    public String DisplayName;
    public String[] Images;
    public String Description;
    public int RefundCoin;
}
