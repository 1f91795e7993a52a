/*
 * Contact entry built from a local id, lookup key and display name, with phone type and label, a
 * separate contact id and a selection flag; its text form is the display name.
 */
package com.zalneren.callsautoresponder.data;

import java.io.Serializable;

import core.DataItem;

public class ContactData extends DataItem implements Serializable{
	
	private static final long serialVersionUID = -3285884649854394302L;
	
	/**
	 * A public flag separate from the inherited checked flag, which the constructor clears.
	 */
	public boolean selected = false;
	
	private long contactId;

	private String lookupKey;
	
	private int phoneType;
	
	private String phoneLabel;
	
	private String displayName;
	
	public ContactData(long contactLocalId, String lookupKey, String displayName) {
		
		// id and checked come from DataItem; contactId is separate and stays 0 until setContactId
		// is called.
		this.id = contactLocalId;
		this.lookupKey = lookupKey;
		this.displayName = displayName;
		
		checked =  false;
	}
	
	public String describe() {
		
		return "{ " + "ContactData"
				+ " id=" + id 
				+ " display_name=" + displayName
				+ " contactId=" + contactId
				+ " lookup=" + lookupKey
				+ " }";
	}
	
	public long contactId() {
		return contactId;
	}

	public String displayName() {
		return displayName;
	}

	public String lookupKey() {
		return lookupKey;
	}

	public int phoneType() {
		return phoneType;
	}
	
	public String phoneLabel() {
		return phoneLabel;
	}

	public boolean selected() {
		return selected;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}


	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setPhoneType(int phoneType) {
		this.phoneType = phoneType;
	}
	
	public void setPhoneLabel(String phoneLabel) {
		this.phoneLabel = phoneLabel;
	}

	/**
	 * Returns null when the contact was built without a display name.
	 */
	@Override
	public String toString() {
		return displayName;
	}
}
