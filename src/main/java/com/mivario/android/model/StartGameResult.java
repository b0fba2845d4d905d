/*
 * Wraps a Game holding a SessionHistory record, a token, a TCP connection string and a bridge with
 * its own token and start URL.
 */
package com.mivario.android.model;

public class StartGameResult {

    public static class Game {
        public SessionHistory Record;
        public String Token;
        public String TcpConnection;
        public Bridge Bridge;

        public static class Bridge {
            public String Token;
            public String StartUrl;
        }
    }
    public Game Game;
}
