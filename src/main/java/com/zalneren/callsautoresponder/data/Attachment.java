/*
 * Serializable attachment record, plus a parser that splits a "$$"-delimited string into
 * attachments and a static table mapping mime types to file extensions. Tokens prefixed img:,
 * audio: or video: get types 2, 3 and 1, and their remainder is resolved to a Uri through
 * FileUtils.getUri. Tokens without a prefix get type 4 and are saved into the attachments
 * directory under a generated name. A token that fails to resolve or save is dropped from the
 * result. The mime tables are filled once in a static block, where a later registration overwrites
 * an earlier one for the same key.
 */
package com.zalneren.callsautoresponder.data;

import android.content.Context;
import android.net.Uri;

import utils.FileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import logging.Logger;

public class Attachment implements Serializable{
	
	private static final long serialVersionUID = 3424396620286896633L;

	public Attachment() {}
	
	public Attachment(int id, String url, String source, int type) {
		
		this.id = id;
		this.type = type;
		this.source = source;
		this.url = url;
	}
	
	/**
	 * Cuts everything up to and including the first occurrence of prefix, so "img:photo.jpg" with
	 * "img:" gives "photo.jpg"; a token without the prefix comes back whole.
	 */
	private static String stripPrefix(String token, String prefix) {
		
		final int index = token.indexOf(prefix);
		
		if(index < 0) {
			return token;
		}
		else { 

			return token.substring(index + prefix.length());
		}
		
	}
	
	public static ArrayList<Attachment> parseAttachments(Context c, long profileId, String attachmentString) {
		
		if(Logger.LOG) Logger.e("Attachment", "parseAttachments msgId " + profileId + " message " + attachmentString);
		
		String attToken = "$$";
		
		String token;
		
		// StringTokenizer treats "$$" as a set of delimiter characters, so each '$' separates on
		// its own and runs of them yield no empty tokens.
		StringTokenizer stringTokenizer = new StringTokenizer(attachmentString, attToken);
		
		// Counts only unprefixed tokens, so generated names run 0, 1, 2 in their order whatever
		// prefixed tokens lie between; a failed save still uses up its index.
		int attachmentIndex = 0;
		
		ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();
		
		while (stringTokenizer.hasMoreTokens()) {
			
			token = stringTokenizer.nextToken();
			
			if(Logger.LOG) Logger.e("Attachment", "next parse attachment token : " + token);
			
			Attachment attachment = new Attachment();
			
			String source;
			
			if(token.startsWith("img:")) { 
				
				attachment.setType(2);
				source = stripPrefix(token, "img:");
			}
			else if(token.startsWith("audio:")) {

				attachment.setType(3);
				source = stripPrefix(token, "audio:");
			}
			else if(token.startsWith("video:")) {

				attachment.setType(1);
				source = stripPrefix(token, "video:");
			}
			else {
				attachment.setType(4);
				// We have no prefix inside the token
				source = FileUtils.attachmentName(profileId, attachmentIndex);
				attachmentIndex++;
			}
			
			attachment.setSource(source);
			
			if(attachment.type() == 4) {
				
				// Receives the directory, the generated name and the full token; a null file name
				// drops the attachment.
				String fileName = FileUtils.saveAttachment(FileUtils.getDirectory("attachments", -1), source, token);
				if(fileName == null) {
					continue;
				}
				
				attachment.setUrl(fileName);
			}
			else {
				
				// Media types need their source to resolve to a Uri; unresolved ones are skipped
				// rather than added without a url.
				Uri fileUri = FileUtils.getUri(c, source);
				
				if(fileUri == null) {
					continue;
				}
				
				attachment.setUrl(fileUri.toString());
			}
			
			attachmentList.add(attachment);
		}
		
		return attachmentList;
	}
	
	/**
	 * Looks up the file extension registered for a mime type.
	 */
	public static String findExtension(String mime) {
		
		// The key is lowercased before lookup and all registered mimes are lowercase; an unknown
		// mime gives null and a null mime throws NullPointerException.
		return extensionByMime.get(mime.toLowerCase());
	}
	
	/**
	 * Registers both directions, so a repeated key overwrites: video/mpeg ends mapped to mpe, the
	 * last of mpeg, mpg and mpe.
	 */
	private static void registerMimeType(String extension, String mime) {
		
		if(extensionByMime == null ) {
			extensionByMime = new Hashtable<String, String>();
		}
		
		if(mimeByExtension == null ) {
			mimeByExtension = new Hashtable<String, String>();
		}
		
		extensionByMime.put(mime, extension);
		mimeByExtension.put(extension, mime);
	}
	 
	@Override
	public String toString() {
		
		return "Attachment id:" + id + " type:" + type + " url:" + url;
	}
	
	private int id;
	private int type;
	private String source;
	private String url;
	
	/**
	 * Store mime type in memory
	 */
	private static Map<String, String> extensionByMime = new Hashtable<String, String>();
	private static Map<String, String> mimeByExtension = new Hashtable<String, String>();
	
	static {
		
		// Video formats
    	registerMimeType("mpeg",	"video/mpeg");
    	// image/jpeg likewise ends mapped to jpeg, registered after jpg and jpe.
    	registerMimeType("mpg",		"video/mpeg");
    	registerMimeType("mpe",		"video/mpeg");
    	registerMimeType("mov",		"video/quicktime");
    	registerMimeType("qt",		"");  // Unknown mime type
    	registerMimeType("wmv",		"video/x-wmv");
    	registerMimeType("flv",		"video/x-flv");
    	registerMimeType("mp4",		"video/mp4");
    	registerMimeType("3gp",		"video/3gpp");
    	registerMimeType("avi",		"video/avi");
    	
    	registerMimeType("mmf",		"application/vnd.smaf");
    	registerMimeType("3ga",		"audio/mp4");
    	
    	// Audio formats
    	registerMimeType("mp3",		"audio/x-mpeg");
    	registerMimeType("m4a",		"audio/x-m4a");
    	
    	registerMimeType("wma",		"audio/x-ms-wma");
    	// Overwrites the earlier video/x-wmv entry, so extension wmv maps to audio/x-ms-wmv; wav
    	// and au likewise end at audio/wav and audio/3gpp.
    	registerMimeType("wmv",		"audio/x-ms-wmv");
    	registerMimeType("wav",		"audio/x-wav");
    	registerMimeType("wav",		"audio/wav");
    	registerMimeType("au",		"audio/basic");
    	registerMimeType("au",		"audio/3gpp");
    	registerMimeType("amr",		"audio/amr");
    	registerMimeType("awb",		"audio/amr-wb");
    	registerMimeType("aac",		"audio/aac");
    	registerMimeType("mid",		"audio/x-midi");
    	
    	// Images
    	registerMimeType("gif",		"image/gif");
    	registerMimeType("png",		"image/png");
    	registerMimeType("bmp",		"image/bmp");
    	registerMimeType("jpg",		"image/jpeg");
    	registerMimeType("jpe",		"image/jpeg");
    	registerMimeType("jpeg",	"image/jpeg");
    	// Registered after 3gp, so findExtension("video/3gpp") returns 3g2.
    	registerMimeType("3g2",		"video/3gpp");
    	registerMimeType("txt",		"text/plain");
	}
	
	public String source() {
		return source;
	}
	
	public int type() {
		return type;
	}
	
	public String url() {
		return url;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
