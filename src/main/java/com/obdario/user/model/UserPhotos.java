/*
 * Wraps a list of album entries so a set of photos can travel between screens as one Serializable
 * object. Serialization succeeds only if every DragUserAlbumInfo in the list is itself
 * serializable.
 */
package com.obdario.user.model;

import com.obdario.model.entity.DragUserAlbumInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户的一组照片(在界面间传递)
 */
public class UserPhotos implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<DragUserAlbumInfo> albumInfos = new ArrayList<DragUserAlbumInfo>();

	public ArrayList<DragUserAlbumInfo> getAlbumInfos() {
		return albumInfos;
	}

	public void setAlbumInfos(ArrayList<DragUserAlbumInfo> albumInfos) {
		this.albumInfos = albumInfos;
	}
}
