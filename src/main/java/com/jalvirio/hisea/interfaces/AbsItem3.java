/*
 * Single callback that reports a value change for an indexed item.
 */
package com.jalvirio.hisea.interfaces;

public interface AbsItem3 {
	public void OnValueChanged(int index, int value);
}
