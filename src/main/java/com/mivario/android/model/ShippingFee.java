/*
 * Pairs a display text with an integer fee.
 */
package com.mivario.android.model;

public class ShippingFee {
    public String Text;
    public int Fee;
}
