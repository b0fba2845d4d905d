/*
 * Wraps platform details: a token, TCP and websocket connection strings, and live-stream
 * credentials made of an app id, an identifier and a signature.
 */
package com.mivario.android.model;

public class StartResult {
    public static class App {
        public String Token;
        public LiveStream Live;
        public String TcpConnection;
        public String WebsocketConnection;

        public static class LiveStream {
            public String Appid;
            public String Identifier;
            public String Signature;
        }
    }
    public App Platform;
}
