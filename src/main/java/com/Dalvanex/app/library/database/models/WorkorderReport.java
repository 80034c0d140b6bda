/*
 * One row of a work order report: mon, created_by_name and col1 to col7, all public strings.
 */
package com.Dalvanex.app.library.database.models;

public class WorkorderReport {
    public String mon;
    public String created_by_name;
    public String col1;
    public String col2;
    public String col3;
    public String col4;
    public String col5;
    public String col6;
    public String col7;

    /**
     * Arguments map by position to the fields in declaration order. Since all nine are strings, a
     * swapped pair still compiles.
     */
    public WorkorderReport(String mon, String created_by_name, String col1, String col2, String col3, String col4, String col5, String col6, String col7) {
        this.mon = mon;
        this.created_by_name = created_by_name;
        this.col1 = col1;
        this.col2 = col2;
        this.col3 = col3;
        this.col4 = col4;
        this.col5 = col5;
        this.col6 = col6;
        this.col7 = col7;
    }
}
