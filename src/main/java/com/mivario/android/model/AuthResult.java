/*
 * Bundles a token string with a User account and that account's Wallet in one object.
 */
package com.mivario.android.model;

public class AuthResult {
    public String Token;
    public User Account;
    public Wallet AccountWallet;
}
