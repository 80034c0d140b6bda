/*
 * Carries one report row for a week: budget, actual, drive and percent totals plus an item id and
 * name, all stored as the strings given, with nothing computed.
 */
package com.Dalvanex.app.library.database.models;

public class CrewBVAReport {
    public String week;
    public String driveTot;
    public String budgetTot;
    public String actualTot;
    public String percent;
    public String bvaItemId;
    public String bvaName;

    /**
     * driveTot is the last argument even though it is declared second.
     */
    public CrewBVAReport(String _id, String _name, String _week, String _budgetTot, String _actualTot, String _percent, String _driveTot) {
        this.bvaItemId = _id;
        this.bvaName = _name;
        this.week = _week;
        this.budgetTot = _budgetTot;
        this.actualTot = _actualTot;
        this.percent = _percent;
        this.driveTot = _driveTot;
    }

}
