package com.mivario.android.tv.config;

public final class RechargeConfig {

  /**
   * RechargeVH shows price after a ￥ sign and sends ruulaiId and fen to the recharge page.
   */
  public static class RechargeItem {
    public String ruulaiId;
    public String description;
    public int price;
    public int fen;

    public RechargeItem(String rId, String desc, int p, int f) {
      this.ruulaiId = rId;
      this.description = desc;
      this.price = p;
      this.fen = f;
    }
  }

  public static RechargeItem[] PITEMS = new RechargeItem[]{
  };
}
