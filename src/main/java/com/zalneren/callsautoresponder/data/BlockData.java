/*
 * Block-list entry holding either a single phone number or a start and end number range, with an
 * optional contact name and a selection flag.
 */
package com.zalneren.callsautoresponder.data;

import android.text.TextUtils;

import java.io.Serializable;

import core.DataItem;

public class BlockData extends DataItem implements Serializable{
	
	private static final long serialVersionUID = -4283549008415738380L;

	public String contactName = null;
	
	private String phone;
	
	private String startRange;
	
	private String endRange;
	
	public boolean selected = false;
	
	public BlockData() {}
	
	/**
	 * The phone takes precedence: 1 when a phone is set, 2 when both range ends are set, otherwise
	 * -1, so an entry with only startRange gives -1.
	 */
	public int blockType() {
		if(!TextUtils.isEmpty(phone)) {
			return 1;
		}
		if(!TextUtils.isEmpty(startRange)
				&& !TextUtils.isEmpty(endRange)) {
			
			return 2;
		}
		
		return -1;
	}
	
	/**
	 * Without a phone it prints the range form even when the ends are null, giving "null - null"
	 * for an empty entry.
	 */
	public String toString() {
		
		if(!TextUtils.isEmpty(phone)) {
			return phone; 
		}
		
		return startRange + " - " + endRange;
	}
	
	public String describe() {
		
		return " { " + "BlockData "
				+ "contactName=" + contactName 
				+ " phone=" + phone
				+ " start_range=" + startRange
				+ " end_range=" + endRange
				+ " }";
	}

	public String endRange() {
		return endRange;
	}

	public String phone() {
		return phone;
	}

	public String startRange() {
		return startRange;
	}

	public boolean selected() {
		return selected;
	}

	public void setEndRange(String endRange) {
		this.endRange = endRange;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setStartRange(String startRange) {
		this.startRange = startRange;
	}
	
	
};
