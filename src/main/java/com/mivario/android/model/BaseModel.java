/*
 * Empty class with no fields or methods, so a subclass gains nothing from extending it.
 */
package com.mivario.android.model;

public class BaseModel {
}
