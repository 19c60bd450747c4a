/*
 * Holds one call-log entry as plain fields that callers fill through setters and screens read back
 * through getters, with nothing validated or derived. Every field is text except the photo URI. So
 * the call type, duration, date and new flag arrive in whatever string form the caller chose. The
 * class implements Serializable so an instance can be written out as one object.
 */
package com.dravilix.calldetailscreen;

import android.net.Uri;

import java.io.Serializable;

public class CallInfo implements Serializable {
	private String displayName;
	private String number;
	private String carrier;
	private String note;
	private String callType;
	private String duration;
	private String date;
	private String lookupKey;
	private String contactId;
	private Uri photoUri;
	private String location;
	private String numberLabel;
	private String numberType;
	/**
	 * Kept as a string rather than a boolean, like every other flag and number here.
	 */
	private String isNew;
	private String callLogId;

	public String getNumber() {
		return number;
	}

	public void setPhotoUri(Uri photoUri) {
		this.photoUri = photoUri;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}

	public String getDate() {
		return date;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getLocation() {
		return location;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Uri getPhotoUri() {
		return photoUri;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getCallType() {
		return callType;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setLookupKey(String lookupKey) {
		this.lookupKey = lookupKey;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setNumberLabel(String numberLabel) {
		this.numberLabel = numberLabel;
	}

	public void setNumberType(String numberType) {
		this.numberType = numberType;
	}

	/**
	 * Named setNew, but it writes the isNew field.
	 */
	public void setNew(String isNew) {
		this.isNew = isNew;
	}

	public void setCallLogId(String callLogId) {
		this.callLogId = callLogId;
	}
}
