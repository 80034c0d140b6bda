/*
 * Bundles one time card entry: a card type, crew and company ids, the crew member list, the route
 * stop it refers to, start and end times and a latitude/longitude pair as strings. Every field is
 * set by the single constructor and exposed through getters.
 */
package com.Dalvanex.app.library.database.models;

import java.util.ArrayList;

public class TimeCardData {
    String cardType = "DRIVE";
    String crewId;
    String companyId;
    ArrayList<CrewMember> crewList;
    PropertyInRoute propertyInfo;
    /**
     * Seconds since the Unix epoch by integer division, e.g. 5999 ms gives "5"; the constructor
     * then replaces it with _endTime.
     */
    String endTime = String.valueOf(System.currentTimeMillis() / 1000L);
    String lat;
    String lng;
    String startTime;

    public TimeCardData(String _cardType, ArrayList<CrewMember> _crewList, String _crewId, String _companyId, PropertyInRoute _propertyInfo, String _endTime, String _lat, String _lng, String _startTime) {
        this.cardType = _cardType;
        this.crewList = _crewList;
        this.crewId = _crewId;
        this.companyId = _companyId;
        this.propertyInfo = _propertyInfo;
        this.endTime = _endTime;
        this.lat = _lat;
        this.lng = _lng;
        this.startTime = _startTime;
    }

    public String getCardType() {
        return cardType;
    }

    public ArrayList<CrewMember> getCrewList() {
        // Returns the caller's list itself, so changes made through either reference are shared.
        return crewList;
    }

    public String getCrewId() {
        return crewId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public PropertyInRoute getPropertyInfo() {
        return propertyInfo;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getStartTime() {
        return startTime;
    }
}
