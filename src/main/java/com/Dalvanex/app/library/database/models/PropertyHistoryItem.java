/*
 * Records one past service visit: service and property ids, property name, budgeted and actual
 * hours, a diff value, and the year, month and day, all as strings. It is Parcelable.
 * writeToParcel packs the nine strings into one array in a fixed order, and the Parcel
 * constructor, reached through CREATOR, unpacks them by the same indexes.
 */
package com.Dalvanex.app.library.database.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class PropertyHistoryItem implements Parcelable{
	public String serviceId;
	public String propertyName;
	public String propertyId;
	public String budgetHrs;
	public String actualHrs;
	public String diff;
	public String year;
	public String month;
	public String day;
	/**
	 * Not written to the parcel, so an instance rebuilt from a Parcel has location null.
	 */
	public LatLng location;

	public PropertyHistoryItem(String serviceId, String propertyId, String propertyName, String budgetHrs, String actualHrs, String diff, String year, String month, String day) {
		this.serviceId = serviceId;
		this.propertyId = propertyId;
		this.propertyName = propertyName;
		this.budgetHrs = budgetHrs;
		this.actualHrs = actualHrs;
		this.diff = diff;
		this.year = year;
		this.month = month;
		this.day = day;
	}
	
	 public PropertyHistoryItem(Parcel in) {
		// Indexes must follow writeToParcel's order exactly; since every slot is a String, a
		// shifted index swaps fields without any error.
		String[] data = new String[9];
		in.readStringArray(data);
		this.serviceId = data[0];
		this.propertyId = data[1];
		this.propertyName = data[2];
		this.budgetHrs = data[3];
		this.actualHrs = data[4];
		this.diff = data[5];
		this.year = data[6];
		this.month = data[7];
		this.day = data[8];
 	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(new String[] { this.serviceId, this.propertyId, this.propertyName, this.budgetHrs, this.actualHrs, this.diff, this.year, this.month, this.day });
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public PropertyHistoryItem createFromParcel(Parcel in) {
			return new PropertyHistoryItem(in);
		}

		public PropertyHistoryItem[] newArray(int size) {
			return new PropertyHistoryItem[size];
		}
	};
}
