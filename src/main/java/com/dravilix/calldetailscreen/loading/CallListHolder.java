/*
 * Keeps one shared list of ContactInfo rows behind a lazily created singleton; setRecords stores
 * the given list itself, and getRecords hands back that same object.
 */
package com.dravilix.calldetailscreen.loading;

import com.dravilix.calldetailscreen.contactdialog.ContactInfo;

import java.util.ArrayList;

public class CallListHolder {

	private static CallListHolder instance;
	private ArrayList<ContactInfo> records = new ArrayList<ContactInfo>();

	private CallListHolder() {

	}

	public static CallListHolder getInstance() {
		if (instance == null) {
			instance = new CallListHolder();
		}
		return instance;
	}

	public void setRecords(ArrayList<ContactInfo> records) {
		this.records = records;
	}

	public ArrayList<ContactInfo> getRecords() {
		return records;
	}

}
