/*
 * Holds one integer balance.
 */
package com.mivario.android.model;

public class Wallet {
    public int Balance;
}
