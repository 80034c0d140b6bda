/*
 * Describes one scheduled stop in a route: property, service, budgeted hours, route id and a
 * three-letter day code. Both constructors turn the day code into weekDay, a string from "1" for
 * "mon" to "7" for "sun". It is Parcelable: writeToParcel packs eight strings in a fixed order,
 * and the Parcel constructor, reached through CREATOR, reads them back.
 */
package com.Dalvanex.app.library.database.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class PropertyInRoute implements Parcelable{
	public String propertyName;
	public String budgetHrs;
	public String actualHrs;
	/**
	 * Not parcelled, so it is null after an instance is rebuilt from a Parcel.
	 */
	public LatLng location;
	public String serviceName;
	public String serviceId;
	public String propertyId;
	public String day;
	public String routeId;
	public String weekDay;

	public PropertyInRoute(String propertyName, String budgetHrs, String serviceName, String serviceId, String propertyId, String routeId, String day) {
		this.propertyName = propertyName;
		this.budgetHrs = budgetHrs;
		this.serviceName = serviceName;
		this.serviceId = serviceId;
		this.propertyId = propertyId;
		this.routeId = routeId;
		this.day = day;
		// Codes are lowercase and matched exactly, so "Mon" or "monday" matches none and weekDay
		// stays null; a null day throws NullPointerException here. Example: "wed" sets weekDay to
		// "3".
		if (this.day.equals("mon")) {
			this.weekDay = "1";
		}
		if (this.day.equals("tue")) {
			this.weekDay = "2";
		}
		if (this.day.equals("wed")) {
			this.weekDay = "3";
		}
		if (this.day.equals("thu")) {
			this.weekDay = "4";
		}
		if (this.day.equals("fri")) {
			this.weekDay = "5";
		}
		if (this.day.equals("sat")) {
			this.weekDay = "6";
		}
		if (this.day.equals("sun")) {
			this.weekDay = "7";
		}
	}
	
	 public PropertyInRoute(Parcel in) {
		// Slot 7 holds the written weekDay but is never read; weekDay is recomputed from day
		// below, so after unparceling it always agrees with the day code.
		String[] data = new String[8];
		in.readStringArray(data);
		this.propertyName = data[0];
		this.budgetHrs = data[1];
		this.serviceName = data[2];
		this.serviceId = data[3];
		this.propertyId = data[4];
		this.routeId = data[5];
		this.day = data[6];
		 if (this.day.equals("mon")) {
			 this.weekDay = "1";
		 }
		 if (this.day.equals("tue")) {
			 this.weekDay = "2";
		 }
		 if (this.day.equals("wed")) {
			 this.weekDay = "3";
		 }
		 if (this.day.equals("thu")) {
			 this.weekDay = "4";
		 }
		 if (this.day.equals("fri")) {
			 this.weekDay = "5";
		 }
		 if (this.day.equals("sat")) {
			 this.weekDay = "6";
		 }
		 if (this.day.equals("sun")) {
			 this.weekDay = "7";
		 }
 	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(new String[] { this.propertyName, this.budgetHrs, this.serviceName, this.serviceId, this.propertyId, this.routeId, this.day, this.weekDay });
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public PropertyInRoute createFromParcel(Parcel in) {
			return new PropertyInRoute(in);
		}

		public PropertyInRoute[] newArray(int size) {
			return new PropertyInRoute[size];
		}
	};
}
