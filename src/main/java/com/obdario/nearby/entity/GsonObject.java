/*
 * Gson target that holds one untyped value under the key "object".
 */
package com.obdario.nearby.entity;

/**
 * 用Gson读出的一个JSON对象: {"object": {...}}
 */
public class GsonObject {
	private Object object;

	public Object getObject() {
		return object;
	}
}
