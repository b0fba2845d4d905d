/*
 * Carries one integer count, named Total.
 */
package com.mivario.android.model;

public class GameSessionStatus {
    public int Total;

}
