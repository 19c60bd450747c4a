/*
 * Holds one saved call record as read from or written to voiceRecordTable, with every field but id
 * kept as text. It is Serializable, so it can be passed in an Intent or Bundle; id comes from the
 * table's autoincrement column and RecordValues does not write it.
 */
package com.dravilix.calldetailscreen.model;

import java.io.Serializable;

public class CallRecord implements Serializable
{
	private int id;
	private String name;
	private String number;
	private String type;
	private String duration;
	private String date;
	private String time;
	private String uri;
	/**
	 * Written on insert but not filled when DatabaseHandler reads rows back.
	 */
	private String millis;
	
	public String getName() {
		return name;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getMillis() {
		return millis;
	}
	public void setMillis(String millis) {
		this.millis = millis;
	}
	public int getId() {
		return id;
	}	
}
