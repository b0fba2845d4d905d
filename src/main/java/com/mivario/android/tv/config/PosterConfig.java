/*
 * Serves a randomly chosen poster URL from a fixed list.
 */
package com.mivario.android.tv.config;

import java.util.Random;

public class PosterConfig {
  private static Random random = new Random();

  /**
   * Picks an index in 0 to length-1; an empty POSTERS array makes nextInt throw.
   */
  public static String nextPoster() {
    return POSTERS[random.nextInt(POSTERS.length)];
  }

  public static String[] POSTERS = new String[]{
          "http://cdn-game.example/zhuawawa/posters/poster1.png",
  };
}
