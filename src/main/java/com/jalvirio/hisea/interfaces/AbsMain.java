/*
 * Callbacks to change the menu, reset, or select a paper by number.
 */
package com.jalvirio.hisea.interfaces;

public interface AbsMain {
	public void changeMenu();

	public void reset();

	public void setPaper(int paper);
}
