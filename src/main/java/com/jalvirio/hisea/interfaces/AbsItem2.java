/*
 * Callbacks that report a time or a value change for an indexed item.
 */
package com.jalvirio.hisea.interfaces;

public interface AbsItem2 {
	public void OnTimeChanged(int index, int hour, int min);

	public void OnValueChanged(int index, int value);
}
