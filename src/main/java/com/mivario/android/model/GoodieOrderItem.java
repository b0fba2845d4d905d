/*
 * One order line: id, creation time, quantity, status text, refund coins and its Product.
 */
package com.mivario.android.model;

import java.util.Date;

public class GoodieOrderItem {
    public int Id;
    public Date CreatedAt;
    public int Quantity;
    public String DisplayStatus;
    public int RefundCoin;
    public Product Goodie;
}
