/*
 * The callback through which a finished call-log load hands its list, null if loading failed, to a
 * screen.
 */
package com.dravilix.calldetailscreen;

import java.util.List;

public interface CallListListener {
	public void onCallListLoaded(List<CallInfo> callInfos);
}
