/*
 * One crew member. id and startTime have getters but no setters, while name and leader are public.
 * startTime is in epoch seconds wherever the shown code creates or reads it.
 */
package com.Dalvanex.app.library.database.models;

/**
 * One member of a crew. Gson writes these fields into every time card's crewList.
 */
public class CrewMember {
	private String id;
	public String name;
	public String leader;
	private Long startTime;

	public CrewMember(String id, String name, String leader, Long startTime) {
		this.id = id;
		this.name = name;
		this.leader = leader;
		this.startTime = startTime;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return this.name;
	}

	public Long getStartTime() {
		return startTime;
	}
}
