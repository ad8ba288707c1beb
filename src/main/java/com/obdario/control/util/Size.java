/*
 * Mutable width and height pair, used as the bound in SaveImamgeToNewPath.
 */
package com.obdario.control.util;

/**
 * 宽高
 */
public class Size {
	public int Width;
	public int Height;

	public Size(int width, int height) {
		Width = width;
		Height = height;
	}
}
