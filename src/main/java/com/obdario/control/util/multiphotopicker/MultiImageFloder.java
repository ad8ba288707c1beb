package com.obdario.control.util.multiphotopicker;

/**
 * 一个图片目录
 */
public class MultiImageFloder {
}
