/*
 * Plain holder pairing a face ID string with a resource ID.
 */
package com.obdario.chat.view.gif;

public class FaceListInfo {
	public String FaceId = "";
	public int	 FaceResId = 0;
	public FaceListInfo(String faceId,int ResId ){
		this.FaceId = faceId;
		FaceResId = ResId;
	}
}
