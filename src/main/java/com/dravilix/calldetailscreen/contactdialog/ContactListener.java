package com.dravilix.calldetailscreen.contactdialog;

import java.util.List;

/**
 * Callback that receives the contact list once loading finishes.
 */
public interface ContactListener {
    // Receives the loaded contacts.
    public void onContactsLoaded(List<ContactInfo> contactList);
}
