/*
 * Holds a crew's id, name and marked value as strings and is Serializable.
 */
package com.Dalvanex.app.library.database.models;

import java.io.Serializable;

public class ShopCrew implements Serializable {
	public ShopCrew(String id, String name, String marked) {
		this.id = id;
		this.name = name;
		this.marked = marked;
	}
	public String id;
	public String name;
	public String marked;
	/**
	 * Changing it stops instances serialized under the old value from being read back.
	 */
	private static final long serialVersionUID = 1L;
}
