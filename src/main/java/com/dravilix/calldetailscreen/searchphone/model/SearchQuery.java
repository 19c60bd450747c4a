/*
 * Holds one shared, mutable static path string for a database folder, empty until some code
 * assigns it.
 */
package com.dravilix.calldetailscreen.searchphone.model;

public class SearchQuery {
	
	public static String databaseFolder = "";

}
