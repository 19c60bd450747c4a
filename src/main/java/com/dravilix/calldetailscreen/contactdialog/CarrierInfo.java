/*
 * Holds one carrier name, split from comma-separated region text.
 */
package com.dravilix.calldetailscreen.contactdialog;

public class CarrierInfo {
    private String name;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
