/*
 * Holds one static, mutable list of call records shared across the app.
 */
package com.dravilix.calldetailscreen.model;

import java.util.ArrayList;

public class RecordStore {
    
    public static ArrayList<CallRecord> records = new ArrayList<CallRecord>();
}
