/*
 * Callbacks taking an item position, for a click or a "more" click.
 */
package com.jalvirio.hisea.interfaces;

public interface AbsItem {
	public void OnClick(int position);

	public void OnClickMore(int position);
}
