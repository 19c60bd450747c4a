/*
 * Serializable holder for one contact's id, display name, phone number, photo URI and location,
 * filled by ContactHelper.getContacts.
 */
package com.dravilix.calldetailscreen.contactdialog;

import android.net.Uri;

import java.io.Serializable;

public class ContactInfo implements Serializable{
	private String contactId;
	/**
	 * Backs getDisplayName and setDisplayName.
	 */
	private String name;
	private String phoneNumber;
	// Kept as text, since a Uri cannot be serialized.
	private String photoUri;
	private String location;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhotoUri(Uri photoUri) {
        // A null Uri is kept as null rather than as the string "null".
        this.photoUri = photoUri == null ? null : photoUri.toString();
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getContactId() {
        return contactId;
    }
    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
    public Uri getPhotoUri() {
        // Parses a new Uri from the stored text on each call; null stays null.
        return photoUri == null ? null : Uri.parse(photoUri);
    }
    public void setLocation(String location) {
        this.location = location;
    }
    public String getLocation() {
        return location;
    }
    public void setDisplayName(String displayName) {
        this.name = displayName;
    }
    public String getDisplayName() {
        return name;
    }
}
