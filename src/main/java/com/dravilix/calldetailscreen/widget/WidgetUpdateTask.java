/*
 * Builds the widget's RemoteViews off the main thread and hands them to a WidgetViewsListener when
 * done. With useProvidedCalls set, it ranks the given call log by location, shows the first page
 * and stores the full ranking as a delimited string. Otherwise it ignores the passed list,
 * rebuilds one page of rows from that stored string starting at startIndex, and saves the page
 * start it used. Paging buttons appear only when earlier or later rows exist.
 */
package com.dravilix.calldetailscreen.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import com.dravilix.calldetailscreen.CallInfo;
import com.dravilix.calldetailscreen.ContactHelper;
import com.dravilix.calldetailscreen.MainActivity;
import com.dravilix.calldetailscreen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class WidgetUpdateTask extends AsyncTask<List<CallInfo>, Void, RemoteViews>
{
	/**
	 * Rows per page, and also the step WidgetReceiver adds or subtracts when paging.
	 */
	public static int pageSize = 5;
	/**
	 * Shown in place of a missing or blank location.
	 */
	String unknownLabel;
	private Context context;
	private WidgetViewsListener listener;
	private boolean useProvidedCalls = true;
	private List<String> locations;
	private int startIndex = 0;
	private HashMap<String, List<CallInfo>> callsByLocation;

	public WidgetUpdateTask(Context context, WidgetViewsListener listener, boolean useProvidedCalls, int startIndex)
	{
		this.useProvidedCalls = useProvidedCalls;
		this.context = context;
		this.listener = listener;
		this.startIndex = startIndex;
		unknownLabel = this.context.getString(R.string.unKnown);
	}
	
	private RemoteViews buildLocationRow(Context context, RemoteViews
			views, String location, int callCount)
	{
		RemoteViews row = null;
		
		row = new RemoteViews(context.getPackageName(), R.layout.layout_item_widget);
		
		if(location==null)
			location = unknownLabel;
		else if(location.trim()=="")
			location = unknownLabel;
		
		row.setTextViewText(R.id.textview_widget_location, ContactHelper.cleanPhoneNumber(location));
		row.setTextViewText(R.id.textview_widget_count, ""+callCount);
		
		return row;
	}
	
	private void updateNavButtons(RemoteViews views, int startIndex, int endIndex, int listSize)
	{
		// Both buttons start hidden, and a listSize of -1 keeps them hidden while nothing is
		// listed yet.
		views.setViewVisibility(R.id.button_next, View.INVISIBLE);
		views.setViewVisibility(R.id.button_prev, View.INVISIBLE);
		
		if(listSize!=-1)
		{
			if(startIndex>0)
				views.setViewVisibility(R.id.button_prev, View.VISIBLE);
			// E.g. start 10, end 15, size 12: prev is shown and next hidden.
			if(endIndex<listSize)
				views.setViewVisibility(R.id.button_next, View.VISIBLE);
		}
	}

	protected RemoteViews buildWidgetViews(List<CallInfo>... params)
	{
		List<CallInfo> callLog = params[0];
		String data = "";
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.remoteview_main);
		Intent intent = new Intent(context, MainActivity.class);
		// Tapping anywhere on the list area opens MainActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 700, intent, 0);
		views.setOnClickPendingIntent(R.id.layout_main_widget, pendingIntent);
		views.setOnClickPendingIntent(R.id.linear_layout_remoteview, pendingIntent);
		views.setOnClickPendingIntent(R.id.linear_layout_table_header, pendingIntent);
		views.removeAllViews(R.id.linear_layout_remoteview);
		views.setViewVisibility(R.id.textview_loading, View.VISIBLE);
		views.setTextViewText(R.id.textview_loading, context.getString(R.string.loading2));
		
		updateNavButtons(views, 0, 0, -1);
		
		if(useProvidedCalls)
		{
			if(callLog!=null && callLog.size()>0)
			{
				locations = CallLogStore.distinctLocations(callLog);
				if(locations!=null && locations.size()>0)
				{
					callsByLocation = CallLogStore.groupCallsByLocation(locations, callLog);
					locations = CallLogStore.sortByCallCount(locations, callsByLocation);
					updateNavButtons(views, 0, pageSize, locations.size());
					// Saved as entries separated by '"', each entry "location;count"
					for(int i=0;i<locations.size(); i++)
					{
						// E.g. Paris with 3 calls and Rome with 1 build "Paris;3"Rome;1. Every
						// location is stored, but only the first pageSize get rows.
						data += "\""+((locations.get(i).trim()!="")? locations.get(i) : unknownLabel)+";"+callsByLocation.get(locations.get(i)).size();
						if(i<pageSize)
							views.addView(R.id.linear_layout_remoteview,buildLocationRow(context,
								views,
								((locations.get(i).trim()!="")? locations.get(i) : unknownLabel),
								callsByLocation.get(locations.get(i)).size()));
					}
					CallLogStore.saveCallLogs(context, data);
				}
				views.setViewVisibility(R.id.textview_loading, View.GONE);
			}
			else
			{
				views.setViewVisibility(R.id.textview_loading, View.VISIBLE);
				views.setTextViewText(R.id.textview_loading, context.getString(R.string.record_not_found));
			}
		}
		else
		{
			data = CallLogStore.getSavedCallLogs(context);
			if(data!=null)
			{
				List<String> callerLocations = new ArrayList<String>();
				List<Integer> callCount = new ArrayList<Integer>();
				String tmp;
				// Reverses the format written above: split on '"' into entries, then on ';' into
				// location and count. A missing count reads as 0, and a non-numeric one throws
				// NumberFormatException.
				StringTokenizer tk = new StringTokenizer(data, "\"");
				while(tk.hasMoreTokens())
				{
					tmp = tk.nextToken();
					StringTokenizer tk2 = new StringTokenizer(tmp, ";");
					if(tk2!=null && tk2.hasMoreTokens())
					{
						String location = tk2.nextToken();
						int count = (tk2.hasMoreTokens()? Integer.parseInt(tk2.nextToken().trim()) : 0);
						callerLocations.add(location);
						callCount.add(count);
					}
				}
				
				// A start past the end wraps to the first page, so with 12 entries a start of 15
				// gives 0, while a start of 10 shows rows 10 and 11.
				startIndex = (startIndex<=callerLocations.size())? startIndex : 0;
				
				// Saved so the next paging broadcast knows where this page begins.
				CallLogStore.saveIndex(context, startIndex);
				
				updateNavButtons(views, startIndex, startIndex+pageSize, callerLocations.size());
				
				if(startIndex<=callerLocations.size())
				{
					// Stops at the page end or at the end of the shorter of the two parallel
					// lists.
					for(int i=startIndex; i<callerLocations.size() && i<callCount.size() && i<(startIndex+pageSize); i++)
					{
						views.addView(R.id.linear_layout_remoteview,buildLocationRow(context,
								views,
								callerLocations.get(i),
								callCount.get(i)));
					}
				}
				
				views.setViewVisibility(R.id.textview_loading, View.GONE);
			}
			else
			{
				views.setViewVisibility(R.id.textview_loading, View.VISIBLE);
				views.setTextViewText(R.id.textview_loading, context.getString(R.string.record_not_found1));
			}
		}
							
		return views;
	}
	
	protected void deliverViews(RemoteViews views)
	{
		listener.updateViews(views);
		// Runs from onPostExecute on the main thread, so the listener can update widgets directly.
		super.onPostExecute(views);
	}
	
	@Override
	protected RemoteViews doInBackground(List<CallInfo>... params)
	{
		return buildWidgetViews(params);
	}
	
	@Override
	protected void onPostExecute(RemoteViews views)
	{
		deliverViews(views);
	}
	
}
