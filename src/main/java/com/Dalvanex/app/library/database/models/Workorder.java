/*
 * Holds one work order as 23 public strings: id and name, creation and author details, status, the
 * property with its address and csz, crew and assignee, uuid, due date, the spanish, esname and
 * escomment fields, and billing and approval details.
 */
package com.Dalvanex.app.library.database.models;

public class Workorder {
    public String id;
    public String name;
    public String comment;
    public String created;
    public String created_by;
    public String created_by_name;
    public String status;
    public String property_id;
    public String property_name;
    public String crewid;
    public String assigned_to;
    public String assigned_to_name;
    /**
     * Stored as passed in; unlike some other models here, no UUID is generated for this object.
     */
    public String uuid;
    public String due_date;
    public String spanish;
    public String esname;
    public String escomment;
    public String address;
    public String csz;
    public String billing_amount;
    public String billing_notes;
    public String date_approved;
    public String bill_immediate;
    /**
     * Each parameter is copied into the field of the same name. The comment argument comes ninth,
     * after property_name, not right after name as in the field list, so callers passing arguments
     * by position must follow this order.
     */
    public Workorder(String id, String name, String created, String created_by, String created_by_name, String status, String property_id, String property_name, String comment, String crewid, String assigned_to, String assigned_to_name, String uuid, String due_date, String spanish, String esname, String escomment, String address, String csz, String billing_amount, String billing_notes, String date_approved, String bill_immediate) {
        this.id = id;
        this.name = name;
        this.created = created;
        this.created_by = created_by;
        this.created_by_name = created_by_name;
        this.status = status;
        this.property_id = property_id;
        this.property_name = property_name;
        this.comment = comment;
        this.crewid = crewid;
        this.assigned_to = assigned_to;
        this.assigned_to_name = assigned_to_name;
        this.uuid = uuid;
        this.due_date = due_date;
        this.spanish = spanish;
        this.esname = esname;
        this.escomment = escomment;
        this.address = address;
        this.csz = csz;
        this.billing_amount = billing_amount;
        this.billing_notes = billing_notes;
        this.date_approved = date_approved;
        this.bill_immediate = bill_immediate;
    }
}
