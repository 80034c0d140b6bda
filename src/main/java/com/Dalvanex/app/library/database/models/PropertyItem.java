/*
 * Holds a property's id, name, address, csz, contact name, phone and email, and its monthly
 * contract amount and contract length, all as strings. It is Parcelable: writeToParcel packs the
 * nine strings into one array starting with propertyId, and the Parcel constructor, reached
 * through CREATOR, reads them back by the same indexes.
 */
package com.Dalvanex.app.library.database.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class PropertyItem implements Parcelable{
	public String propertyName;
	public String propertyId;
	public String address;
	public String csz;
	public String contactName;
	public String contactPhone;
	public String contactEmail;
	public String monthly_contract_amount;
	public String contract_length;
	/**
	 * Not included in the parcel, so a copy rebuilt from a Parcel has location null and must be
	 * set again by the receiver.
	 */
	public LatLng location;

	/**
	 * Takes propertyId first, matching the parcel slot order rather than the order the fields are
	 * declared in.
	 */
	public PropertyItem(String propertyId, String propertyName, String address, String csz, String contactName, String contactPhone, String contactEmail, String monthly_contract_amount, String contract_length) {
		this.propertyId = propertyId;
		this.propertyName = propertyName;
		this.address = address;
		this.csz = csz;
		this.contactName = contactName;
		this.contactPhone = contactPhone;
		this.contactEmail = contactEmail;
		this.monthly_contract_amount = monthly_contract_amount;
		this.contract_length = contract_length;

	}
	
	 public PropertyItem(Parcel in) {
		String[] data = new String[9];
		in.readStringArray(data);
		 this.propertyId = data[0];
		this.propertyName = data[1];
		 this.address = data[2];
		 this.csz = data[3];
		 this.contactName = data[4];
		 this.contactPhone = data[5];
		 this.contactEmail = data[6];
		 this.monthly_contract_amount = data[7];
		 this.contract_length = data[8];
 	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(new String[] { this.propertyId, this.propertyName, this.address, this.csz, this.contactName, this.contactPhone, this.contactEmail, this.monthly_contract_amount, this.contract_length });
	}
	
	public static final Creator CREATOR = new Parcelable.Creator() {
		public PropertyItem createFromParcel(Parcel in) {
			return new PropertyItem(in);
		}

		public PropertyItem[] newArray(int size) {
			return new PropertyItem[size];
		}
	};
}
