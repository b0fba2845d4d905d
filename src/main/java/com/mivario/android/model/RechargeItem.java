/*
 * One top-up option: coin amount, Amount, description text and bonus amount.
 */
package com.mivario.android.model;

public class RechargeItem {
    public int GameCoinAmount;
    public int Amount;
    public String Desc;
    public int BonusAmount;
}
