/*
 * Serializable message with an id, type, text, owning status id and an attachment list that starts
 * empty and can be replaced as a whole.
 */
package com.zalneren.callsautoresponder.data;

import java.io.Serializable;
import java.util.ArrayList;

import logging.Logger;

public class Message implements Serializable {

	private static final long serialVersionUID = 5031132952380144072L;
	
	protected int id;

	protected int statusId;

	protected String text;
	
	protected int type;

	/**
	 * Starts as an empty list, so attachments() returns non-null unless setAttachments passes
	 * null.
	 */
	protected ArrayList<Attachment> attachments = new ArrayList<Attachment>();

	public Message() {

	}
	
	public Message(int messageId, int type, String text, int statusId) {

		this.id = messageId;
		this.type = type;
		this.text = text;
		this.statusId = statusId;
		
		if(Logger.LOG) Logger.e("Message", "CTOR Message id=" + messageId + " type=" + this.type + " statusId=" + this.statusId + " message=" + text);
	}

	public ArrayList<Attachment> attachments() {
		return attachments;
	}

	public int id() {
		return id;
	}
	
	public String text() {
		// Missing text reads as an empty string here, while toString prints the raw field, showing
		// null.
		return (text == null) ? "" : text;
	}

	public int statusId() {
		return statusId;
	}

	public int type() {
		return type;
	}

	public void setAttachments(ArrayList<Attachment> attachments) {
		// Stores the caller's list reference, so later changes to that list show up in this
		// message.
		this.attachments = attachments;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public void setText(String text) {
		this.text = text;
	}

	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String toString() {
		
		return "Message id=" + id + " type=" + type + " statusId=" + statusId + " message=" + text;
	}
}
