/*
 * Holds one delivery address: an id, the receiver's name and mobile number, and the address text.
 */
package com.mivario.android.model;

public class Address {
    public int Id;
    public String ReceiverName;
    public String ReceiverMobile;
    public String ReceiverAddress;
}
