/*
 * Serializable schedule profile that pairs a status with start and end date and time strings,
 * repeat rules (weekly with seven day flags, monthly, yearly), flags such as active, default,
 * hidden and temporary, and a run id. The date and time strings are kept non-null, defaulting to
 * empty, and are turned into epoch millis or int parts through DateUtils. create builds an
 * inactive default profile that starts now, and setStatus keeps statusId in step with the attached
 * Status. Custom serialization hooks log each read and write and fill testString when it
 * deserializes empty.
 */
package com.zalneren.callsautoresponder.data;

import android.text.TextUtils;
import android.text.format.Time;

import utils.DateUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import logging.Logger;

public class Profile implements Serializable{
	
	private static final long serialVersionUID = 2368286138682178044L;

	private int profileId;
	
	private int statusId; 
	
	private int statusType;
	
	private String startTime = "";
	
	private String endTime = ""; 

	private String startDate = "";
	
	private String endDate = "";
	
	private boolean hasAlarm;
	
	private boolean active;
	
	private boolean isDefault;
	
	private boolean hidden;
	
	private boolean workingNow;
	
	private boolean repeatWeekly;

	private boolean repeatMonthly;
	
	private boolean repeatYearly;
	
	/**
	 * Seven flags indexed 0 to 6; isRepeatDay and setRepeatDay index it directly.
	 */
	private boolean[] repeatDays = new boolean[7];
	
	private int senderType;
	
	private Status status;
	
	private int runId;
	
	private boolean temporary;
	
	private String testString;
	
	private String note;
	
	/**
	 * Start date and time are set to the current moment and the end stays empty; the profile is
	 * inactive, default, not temporary and without alarm, and profileId stays -1 from the
	 * constructor.
	 */
	public static Profile create(int statusId, int statusType) {
		
		Profile profile = new Profile();
		profile.setStatusId(statusId);
		profile.setStatusType(statusType);
		profile.setStartDateTime(DateUtils.now());
		profile.setActive(false);
		profile.setHasAlarm(false);
		profile.setDefault(true);
		profile.setTemporary(false);
		
		return profile;
	}
	
	public Profile() {
		super();
		// Both ids start at -1, while the string fields start empty from their initializers.
		this.profileId = -1;
		this.statusId = -1;
		active = false;
		repeatWeekly = false;
	}
	
	/**
	 * Runs defaultReadObject first, then replaces a null or empty testString with "Default Value".
	 */
	private void readObject(ObjectInputStream aInputStream) throws IOException, ClassNotFoundException
	{
		Logger.e("Profile", "readObject");
		aInputStream.defaultReadObject();
		
		Logger.e("Profile", "readObject testString=" + testString);
		
		if(TextUtils.isEmpty(testString)) {
			testString =  "Default Value";
			Logger.e("Profile", "readObject default value testString=" + testString);
		}
	}

	private void writeObject(ObjectOutputStream aOutputStream) throws IOException
	{
		Logger.e("Profile", "writeObject");
		aOutputStream.defaultWriteObject();
	}
	
	/**
	 * repeatDays and status are shared with the source rather than copied, so setRepeatDay on
	 * either profile changes both; hidden, workingNow, repeatMonthly, repeatYearly and testString
	 * keep their defaults in the copy.
	 */
	public Profile(Profile copy){
		
		profileId = copy.profileId; 
		statusId = copy.statusId;
		statusType = copy.statusType;
		startTime = copy.startTime;
		endTime = copy.endTime; 
		startDate = copy.startDate;
		endDate = copy.endDate;
		active = copy.active;
		
		hasAlarm = copy.hasAlarm;
		repeatWeekly = copy.repeatWeekly;
		repeatDays = copy.repeatDays;
		senderType = copy.senderType;
		status = copy.status;
		
		isDefault = copy.isDefault;
		
		runId = copy.runId;
		
		temporary =  copy.temporary;
		
		note = copy.note;
	}
	
	/**
	 * Null time and date strings become empty; repeat days, monthly, yearly, sender type and run
	 * id stay at their defaults.
	 */
	public Profile(int id, int status, int statusType, String startTime, String endTime, String startDate, String endDate, 
			boolean active, boolean hasAlarm, boolean repeatWeekly, boolean isByDefault){
		
		profileId = id; 
		this.statusId = status;
		this.statusType = statusType;
		this.startTime = startTime == null ? "" : startTime;
		this.endTime = endTime == null ? "" : endTime;
		this.startDate = startDate == null ? "" : startDate;
		this.endDate = endDate == null ? "" : endDate;
		this.active = active;
		
		this.hasAlarm = hasAlarm;
		
		setRepeatWeekly(repeatWeekly);
		
		setDefault(isByDefault);
	}
	
	public String describe() {
		
		return "Profile" 
		+ " _id :" + profileId 
		+ " statusId=" + statusId 
		+ " _statusType=" + statusType
		+ (" " + (status == null ? "NULL" : status.summary()))
		+ " isActive=" + active
		+ " isDefault=" + isDefault
		+ " workingNow=" + workingNow
		+ " senderType=" + senderType
		
		+ " start time=" + startTime 
		+ " start date=" + startDate
		+ " end time=" + endTime
		+ " end date=" + endDate
		+ " hasAlarm=" + hasAlarm 
		+ " repeatMonthly=" + repeatMonthly
		+ " repeatYearly=" + repeatYearly
		+ " repeateWeekly=" + repeatWeekly
		+ " repeatOn 0=" + repeatDays[0]
		+ " repeatOn 1=" + repeatDays[1]
		+ " repeatOn 2=" + repeatDays[2]
		+ " repeatOn 3=" + repeatDays[3]
		+ " repeatOn 4=" + repeatDays[4]
		+ " repeatOn 5=" + repeatDays[5]
		+ " repeatOn 6=" + repeatDays[6]
        + (" status:" + (status == null ? "" : status.summary()))
		+ (" runId=" + runId)
		+ (" senderType=" + senderType)
		+ (" isTemporary=" + temporary)
        ;
	}
	
	/**
	 * statusId follows the status: its id when one is set, 0 when cleared, not the -1 used by the
	 * constructor.
	 */
	public void setStatus(Status status) {
		
		this.status = status;
		if(status != null) {
			statusId = status.id();
		}
		else {
			statusId = 0;
		}
	}

	public String startTime(){
		return startTime;
	}

	public int statusId(){
		return statusId;
	}
	
	public int statusType() {
		return statusType;
	}
	
	public Status status() {
		return status;
	}
	
	/**
	 * Looks only at the three repeat modes, not at the individual day flags.
	 */
	public boolean repeating(){
		return repeatWeekly || repeatMonthly || repeatYearly;
	}

	public boolean temporary(){
		return temporary;
	}
	
	public boolean active(){
		return active;
	}
	
	/**
	 * Gives -1 when the strings don't convert to a Time, otherwise epoch millis from
	 * Time.toMillis(true), which ignores the daylight-saving flag.
	 */
	public long endMillis() {
		
		Time t = DateUtils.toTime(endTime, endDate);
		if(t == null) {
			return -1;
		}
		return t.toMillis(true);
	}
	
	/**
	 * Same conversion as endMillis, applied to the start strings.
	 */
	public long startMillis() {
		
		Time t = DateUtils.toTime(startTime, startDate);
		if(t == null) {
			return -1;
		}
		return t.toMillis(true);
	}
	
	public String endDate(){
		return endDate;
	}
	
	public String endTime(){
		return endTime;
	}
	
	public boolean hasAlarm(){
		return hasAlarm;
	}
	
	public boolean workingNow() {
		return workingNow;
	}
	
	public boolean isDefault(){
		return isDefault;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Negative days read as false; days above 6 throw ArrayIndexOutOfBoundsException.
	 */
	public boolean isRepeatDay(int day){
		return day < 0 ? false : repeatDays[day];
	}
	
	public boolean repeatMonthly() {
		return repeatMonthly;
	}
	
	public boolean repeatYearly() {
		return repeatYearly;
	}
	
	public boolean repeatWeekly() {
		return repeatWeekly;
	}
	
	public int runId() {
		return runId;
	}
	
	public int senderType() {
		return senderType;
	}
	
	public String startDate() {
		return startDate;
	}
	
	/**
	 * Dates are split on ':' just like times, into ints by DateUtils.splitToInts.
	 */
	public int[] startDateParts() {
		return DateUtils.splitToInts(startDate, ":");
	}
	
	public int[] startTimeParts() {
		return DateUtils.splitToInts(startTime, ":");
	}
	
	public int[] endTimeParts() {
		return DateUtils.splitToInts(endTime, ":");
	}
	
	public int[] endDateParts() {
		return DateUtils.splitToInts(endDate, ":");
	}
	
	public int profileId() {
		return profileId;
	}
	
	public boolean hidden() {
		return hidden;
	}
	
	public boolean isSenderTypeThree() {
		return senderType == 3;
	}
	
	public boolean isSenderTypeFour() {
		return senderType == 4;
	}
	
	public boolean isActive() {
		return active; 
	}
	
	public void setWorkingNow(boolean profState) {
		workingNow = profState;
	}
	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public void setRepeatWeekly(boolean repW) {
		repeatWeekly = repW;
	}
	
	public void setActive(boolean isA) {
		active = isA;
	}

	public void setStartDateTime(Time t) {
		// Time.month is zero-based (0 for January) and is passed on to formatDate as is.
		setStartTime(DateUtils.formatTime(t.hour, t.minute));
		setStartDate(DateUtils.formatDate(t.monthDay, t.month, t.year));
	}
	
	public void setEndDateTime(Time t) {
		setEndTime(DateUtils.formatTime(t.hour, t.minute));
		setEndDate(DateUtils.formatDate(t.monthDay, t.month, t.year));
	}
	
	public void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}
	
	public void setDefault(boolean def) {
		this.isDefault = def;
	}
	
	public boolean hasRepeatDays() {
		// True when any of the seven day flags is set; each call also logs the result.
		boolean repeateByDays = repeatDays[0] 
								|| repeatDays[1] 
								|| repeatDays[2]
								|| repeatDays[3] 
								|| repeatDays[4]
								|| repeatDays[5] 
								|| repeatDays[6];
		
		Logger.e("Profile", "hasRepeatByDays=" + repeateByDays);
		
		return repeateByDays;
	}
	
	public void setRepeatDays(boolean d0,
						boolean d1,
		 				boolean d2,
		 				boolean d3,
		 				boolean d4,
		 				boolean d5,
		 				boolean d6) {

		repeatDays[0] = d0;
		repeatDays[1] = d1;
		repeatDays[2] = d2;
		repeatDays[3] = d3;
		repeatDays[4] = d4;
		repeatDays[5] = d5;
		repeatDays[6] = d6;
	}
	
	public void setRepeatDay(int day, boolean value) {
		// Has no bounds check, so day must be 0 to 6.
		repeatDays[day] = value;;
	}
	
	public void setRepeatMonthly(boolean repMonthly) {
		repeatMonthly = repMonthly; 
	}
	
	public void setRepeatYearly(boolean repYearly) {
		repeatYearly = repYearly;
	}
	
	public void setRunId(int runId) {
		this.runId = runId;
	}
	
	public void setSenderType(int senderType) {
		this.senderType = senderType;
	}
	
	public void setStartDate(String startDate) {
		this.startDate = startDate == null ? "" : startDate;
	}
	
	public void setStartTime(String startTime) {
		this.startTime = startTime == null ? "" : startTime;
	}
	
	public void setStatusId(int statId) {
		this.statusId = statId;
	}
	
	public void setEndDate(String endDate) {
		this.endDate = endDate == null ? "" : endDate;
	}
	
	public void setEndTime(String endTime) {
		this.endTime = endTime == null ? "" : endTime;
	}
	
	public void setStatusType(int statusType) {
		this.statusType = statusType;
	}

	public void setHasAlarm(boolean hasAlarm) {
		this.hasAlarm = hasAlarm;
	}
	
	public String note() {
		return note;
	}
}
