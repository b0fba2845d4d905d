/*
 * Groups the account, its wallet, stream credentials whose expiry is held as a long, and a
 * platform token with TCP and websocket addresses.
 */
package com.mivario.android.model;

public class SyncResult {

    public static class IlvbStream {
        public String Appid;
        public String Signature;
        public String Identifier;
        public long ExpireUntil;
    }

    public User Account;
    public Wallet UserWallet;
    public IlvbStream IlvbStream;
    public Platform Platform;

    public static class Platform {
        public String Token;
        public String Tcp;
        public String Websocket;
    }
}
