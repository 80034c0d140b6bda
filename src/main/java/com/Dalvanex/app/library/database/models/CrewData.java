/*
 * Holds a crew's id, name and leader name; id is private behind accessors and uniqueId is a fresh
 * random UUID per instance, independent of id.
 */
package com.Dalvanex.app.library.database.models;

import java.util.UUID;

public class CrewData {
	private String id;
	public String uniqueId = UUID.randomUUID().toString(); // Auto Generated Unique Id
	public String name;
	public String leadername;

	public CrewData(String id, String name, String leadername) {
		// Goes through setId rather than the field, so the setter and the constructor store id the
		// same way.
		this.setId(id);
		this.name = name;
		this.leadername = leadername;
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

	public void setLeaderName(String leadername){
		this.leadername = leadername;
	}
	public String getLeaderName(){
		return this.leadername;
	}
	public void setName(String name){
		this.name = name;
	}

}
