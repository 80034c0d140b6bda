/*
 * A chemical's display name and its id, which has no setter after construction.
 */
package com.Dalvanex.app.library.database.models;

public class Chemical {
	private String id;
	public String name;

	public Chemical(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}
}
