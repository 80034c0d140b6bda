/*
 * A service's id, name and orderof value, all public and set together by the constructor.
 */
package com.Dalvanex.app.library.database.models;

public class ServiceItem {
	public ServiceItem(String id, String name, int orderof) {
		this.id = id;
		this.name = name;
		this.orderof = orderof;
	}
	public String id;
	public String name;
	public int orderof;
}
