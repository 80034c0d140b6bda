/*
 * Holds one chemical usage entry as strings: the chemical name, the property it was used on (id
 * and display name), the quantity and the date. The record id is private behind accessors, while
 * uniqueId is a separate per-instance UUID.
 */
package com.Dalvanex.app.library.database.models;

import java.util.UUID;

public class ChemicalUsage {
	private String id;
	/**
	 * A new random value is made for every instance, so two objects built from the same arguments
	 * still differ here.
	 */
	public String uniqueId = UUID.randomUUID().toString(); // Auto Generated Unique Id
	public String name;
	public String property;
	public String qty;
	public String date;
	public String propertyname;
	
	/**
	 * Arguments put propertyname before qty, which differs from the field order above.
	 */
	public ChemicalUsage(String id, String name, String property, String propertyname,  String qty, String date) {
		this.setId(id);
		this.name = name;
		this.property = property;
		this.propertyname = propertyname;
		this.qty = qty;
		this.date = date;
	}
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName(){
		return this.name;
	}
	public void setName(String name){
		this.name = name;
	}
	public String getPropertyId(){
		return this.property;
	}
	public void setPropertyId(String id){
		this.property = id;
	}
	public String getPropertyName(){
		return this.propertyname;
	}
	public void setPropertyName(String name){
		this.propertyname = name;
	}
	
	public void setDate(String date){
		this.date = date;
	}
	public String getDate(){
		return this.date;
	}

}
