/*
 * Holds the RechargeItem array in the field named Default.
 */
package com.mivario.android.model;

public class RechargeSettings {

    public RechargeItem[] Default;
}
