/*
 * Drives the home-screen widget. onUpdate and any broadcast other than next or prev start a call
 * log load. Calls that arrive in onCallListLoaded go to a WidgetUpdateTask that builds the views,
 * while next and prev start a task that pages through the saved summary instead. Finished views
 * come back through updateViews, which pushes them to every placed instance of this widget with
 * the paging buttons bound.
 */
package com.dravilix.calldetailscreen.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dravilix.calldetailscreen.CallInfo;
import com.dravilix.calldetailscreen.CallListListener;
import com.dravilix.calldetailscreen.CallLogLoadTask;
import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.util.CallerLookup;

import java.util.List;

public class WidgetReceiver extends AppWidgetProvider
implements CallListListener, WidgetViewsListener
{
	private int appWidgetId;
	/**
	 * Static so the context set in onReceive or onUpdate is still there when a background task
	 * calls back into updateViews, which receives no context.
	 */
	private static Context appContext;
	private CallLogLoadTask callLogLoadTask;
	private WidgetUpdateTask updateTask;
	private List<CallInfo> callLogs;
	private AppWidgetManager appWidgetManager;
	private int pageIndex;

	private void bindNavigationButtons(Context context, RemoteViews view)
	{
		view.setOnClickPendingIntent(R.id.button_prev, buildPrevIntent(context));
		view.setOnClickPendingIntent(R.id.button_next, buildNextIntent(context));
	}
	
	private PendingIntent buildPrevIntent(Context context)
	{
		Intent intent = new Intent(context, WidgetReceiver.class);
		intent.setAction("prev");
		// Both paging intents use request code 901 and stay distinct PendingIntents because their
		// actions differ.
		return PendingIntent.getBroadcast(context, 901, intent, 0);
	}
	
	private PendingIntent buildNextIntent(Context context)
	{
		Intent intent = new Intent(context, WidgetReceiver.class);
		intent.setAction("next");
		return PendingIntent.getBroadcast(context, 901, intent, 0);
	}

	@Override
	public void updateViews(RemoteViews views)
	{
		if(views != null)
		{
			ComponentName widgetComponent = new ComponentName(appContext.getApplicationContext(), WidgetReceiver.class);
			appWidgetManager = AppWidgetManager.getInstance(appContext);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
			
			if(appWidgetIds != null && appWidgetIds.length>0)
			{
				for(int i = 0; i < appWidgetIds.length; i++)
				{
					appWidgetId = appWidgetIds[i];
					// Buttons are bound on every push because the task builds fresh RemoteViews
					// that carry no click handlers for them.
					bindNavigationButtons(appContext, views);
					appWidgetManager.updateAppWidget(appWidgetId, views);
				}
			}
		}
	}
	
	@Override
	public void onCallListLoaded(List<CallInfo> log)
	{
		if(log != null)
		{
			// true makes the task rank this fresh log and show the first page.
			updateTask = new WidgetUpdateTask(appContext, this, true, 0);
			updateTask.execute(log);
		}
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		super.onDeleted(context, appWidgetIds);
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		appContext = context;	
		if("next".equals(intent.getAction()))
		{
			pageIndex = CallerLookup.getCallLogsIndex(context);
			// The next page starts pageSize further on, so from 5 it asks for 10, and the task
			// resets to 0 if that lies past the end.
			updateTask = new WidgetUpdateTask(appContext, this, false, pageIndex+WidgetUpdateTask.pageSize);
			updateTask.execute(callLogs);
		}
		else if("prev".equals(intent.getAction()))
		{
			pageIndex = CallerLookup.getCallLogsIndex(context);
			// Clamped at 0, so going back from 3 with pageSize 5 lands on 0 rather than -2.
			updateTask = new WidgetUpdateTask(appContext, this, false, ((pageIndex-WidgetUpdateTask.pageSize)<0? 0 : pageIndex-WidgetUpdateTask.pageSize));
			updateTask.execute(callLogs);
		}
		else
		{
			callLogLoadTask = new CallLogLoadTask(context, this, true, true);
			callLogLoadTask.execute();
		}
		// Runs after the branch, so a standard update broadcast both starts a load here and
		// reaches onUpdate through the superclass.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds)
	{
		this.appWidgetManager = appWidgetManager;
		appContext = context;
		
		callLogLoadTask = new CallLogLoadTask(context, this, false, true);
		callLogLoadTask.execute();

		appWidgetId = appWidgetIds[0];
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
