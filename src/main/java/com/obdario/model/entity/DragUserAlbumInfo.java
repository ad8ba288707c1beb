/*
 * Album entry adding an add marker, a numeric flag and a message; toString prints the flag and the
 * inherited saved name.
 */
package com.obdario.model.entity;

public class DragUserAlbumInfo extends UserAlbumInfo {

	public boolean m_IsAdd = false;
	public int flag = 0;
	public String msg;

	@Override
	public String toString() {
		return "==flag=" + flag + "  name =" + m_saveName;
	}

}
