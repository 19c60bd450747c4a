/*
 * Callback through which a finished widget build delivers its views.
 */
package com.dravilix.calldetailscreen.widget;

import android.widget.RemoteViews;

public interface WidgetViewsListener
{
	void updateViews(RemoteViews views);
}
