/*
 * Groups three nested records: upload details (URL, base URL, token, key and expiry text), a game
 * token with TCP and websocket addresses, and a game-record id.
 */
package com.mivario.android.model;

public class GamePlayResult {

    public VideoUpload VideoUpload;
    public Game Game;
    public GameRecord GameRecord;

    public static class VideoUpload {
        public String Url;
        public String BaseUrl;
        public String Token;
        public String Key;
        /**
         * Kept as plain text, with no parsing into a date here.
         */
        public String InvalidatedAt;
    }

    public static class GameRecord {
        public long Id;
    }

    public static class Game {
        public String Token;
        public String Tcp;
        public String Websocket;
    }
}
