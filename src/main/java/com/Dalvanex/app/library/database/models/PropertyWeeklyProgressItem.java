/*
 * Holds one crew's weekly progress as strings: crew name, an upToNow value and budgeted and actual
 * hours; uniqueId is a random UUID per instance.
 */
package com.Dalvanex.app.library.database.models;

import java.util.UUID;

public class PropertyWeeklyProgressItem {
	public String uniqueId = UUID.randomUUID().toString(); // Auto Generated Unique Id

	public PropertyWeeklyProgressItem(String crewName, String upToNow, String budgetHrs, String actualHrs) {
		this.crewName = crewName;
		this.upToNow = upToNow;
		this.budgetHrs = budgetHrs;
		this.actualHrs = actualHrs;
	}
	
	public String crewName;
	public String upToNow;
	public String budgetHrs;
	public String actualHrs;

	/**
	 * getName and setName read and write crewName.
	 */
	public String getName(){
		return this.crewName;
	}

	public void setName(String name){
		this.crewName = name;
	}


}
