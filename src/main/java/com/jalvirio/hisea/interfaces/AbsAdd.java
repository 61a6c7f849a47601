/*
 * Contract for saving an entry with name, IP, nickname and port at a position, or deleting the
 * entry at a position.
 */
package com.jalvirio.hisea.interfaces;

public interface AbsAdd {

	public void save(int modify_pos, String name, String ip, String nickname,
			int port);

	public void delete(int curPos);
}
