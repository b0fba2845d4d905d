package com.seltatro.rtvsdk.rtvgame;

/**
 * A dialog page that is told about Back.
 */
public interface IBackable {
	/**
	 * @return the chooser index for the dialog to go back to, or a negative value to close it
	 */
	int onBack();
}
