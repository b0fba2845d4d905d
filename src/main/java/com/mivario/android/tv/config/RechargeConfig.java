/*
 * Defines the recharge item record and the list of items on offer. RechargeVH sends an item's
 * ruulaiId and fen to the recharge page when its price is clicked.
 */
package com.mivario.android.tv.config;

public final class RechargeConfig {

  public static class RechargeItem {
    public String ruulaiId;
    public String description;
    public int price;
    public int fen;

    public RechargeItem(String ruulaiId, String description, int price, int fen) {
      this.ruulaiId = ruulaiId;
      this.description = description;
      this.price = price;
      this.fen = fen;
    }
  }

  public static RechargeItem[] PITEMS = new RechargeItem[]{
  };
}
