/*
 * Keeps the widget's per-location call summary and page position in a private SharedPreferences
 * file, and turns a call log into location groups ranked by call count. A caller takes
 * distinctLocations first and passes that list with the log to groupCallsByLocation. It then hands
 * both to sortByCallCount, which needs every label to have a map entry. The ranked summary string
 * and the page start are stored through saveCallLogs and saveIndex.
 */
package com.dravilix.calldetailscreen.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravilix.calldetailscreen.CallInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CallLogStore
{
	/**
	 * Name of the preferences file every method here reads and writes; changing it leaves already
	 * stored data behind.
	 */
	public static String prefsName = "Caller Location";
	
	public static String getSavedCallLogs(Context context)
	{
		String calls = null;
		
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Returns null when nothing has been saved yet.
		calls = prefs.getString("calllogs", null);
		
		return calls;
	}

	/**
	 * Calls with a null location match as "". Null labels get no entry. Each label is scanned against
	 * the whole log.
	 */
	public static HashMap<String, List<CallInfo>> groupCallsByLocation(List<String> locationList, List<CallInfo> callLog)
	{
		HashMap<String, List<CallInfo>> byLocationList = null;
		String label;
		
		byLocationList = new HashMap<String, List<CallInfo>>();
		for(int i=0; i<locationList.size(); i++)
		{
			List<CallInfo> aList = new ArrayList<CallInfo>();
			label = locationList.get(i);
			if(label!=null)
			{
				for(CallInfo call: callLog)
				{
					String l = (call.getLocation()!=null)? call.getLocation() : "";
					if(label.equals(l))
					{
						aList.add(call);
					}
				}
				// A label with no matching call still gets an empty list, and a repeated label
				// overwrites its earlier entry with an equal list.
				byLocationList.put(label, aList);
			}
		}
		return byLocationList;
	}
	
	public static List<String> distinctLocations(List<CallInfo> callLog)
	{
		List<String> locations = null;
		String l = null;
		
		locations = new ArrayList<String>();
		if(callLog!=null && callLog.size()>0)
		{
			for(CallInfo call: callLog)
			{
				l = call.getLocation();
				if(l!=null)
				{
					// Keeps first-seen order and treats duplicates by exact string, while blank
					// and trimmed "Unknown" in any case are dropped. For example Paris, " ",
					// paris, Paris, UNKNOWN gives Paris, paris.
					if(!locations.contains(l) && !l.trim().equalsIgnoreCase("") && !l.trim().equalsIgnoreCase("Unknown"))
					{
						locations.add(l);
					}
				}
			}
		}
		return locations;
	}
	
	public static List<String> sortByCallCount(List<String> locationList, HashMap<String, List<CallInfo>> byLocationList)
	{
		String ltemp;
		
		if(locationList != null && byLocationList!=null)
		{
			for(int i=0; i<locationList.size(); i++)
			{
				// Sorts in place, largest group first: j starts at i and any larger group is
				// swapped forward, so counts 1,3,2 become 3,1,2 and then 3,2,1.
				for(int j=i; j<locationList.size(); j++)
				{
					if(byLocationList.get(locationList.get(i)).size()<byLocationList.get(locationList.get(j)).size())
					{
						ltemp = locationList.get(i);
						locationList.set(i, locationList.get(j));
						locationList.set(j, ltemp);
					}
				}
			}
		}
		return locationList;
	}
	
	public static void saveIndex(Context context, int index)
	{
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putInt("calllogsindex", index);
		
		// commit writes synchronously, so the value is stored before the method returns.
		editor.commit();
	}
	
	public static void saveCallLogs(Context context, String callLogs)
	{
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString("calllogs", callLogs);
		
		editor.commit();		
	}
}
