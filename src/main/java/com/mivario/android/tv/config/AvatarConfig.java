/*
 * Lists the fixed avatar image URLs a user can choose from. The avatar dialog shows one grid cell
 * per entry and returns the chosen entry's string as the result.
 */
package com.mivario.android.tv.config;

public class AvatarConfig {
    public static final String[] AVATARS = new String[]{
            "http://cdn-game.example/zhuawawa/head_1.jpg",
            "http://cdn-game.example/zhuawawa/head_2.jpg",
            "http://cdn-game.example/zhuawawa/head_3.jpg",
            "http://cdn-game.example/zhuawawa/head_4.jpg",
            "http://cdn-game.example/zhuawawa/head_5.jpg",
            "http://cdn-game.example/zhuawawa/head_6.jpg",
            "http://cdn-game.example/zhuawawa/head_7.jpg",
            "http://cdn-game.example/zhuawawa/head_8.jpg"
    };
}
