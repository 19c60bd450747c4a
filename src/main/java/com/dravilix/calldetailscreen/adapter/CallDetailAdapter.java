/*
 * Feeds an expandable list where each group is keyed by a string, shown as a cleaned phone number
 * header, and each child is one call from the map entry for that key. groupKeys gives the group
 * order and callsByGroup the calls, so every key needs a list in the map or the child lookups
 * throw. Binding a child row sets the name, number, date, time and call-type icon at once. It then
 * starts background tasks for the caller's circle and, when no photo URI is stored, for the
 * contact photo. The photo task writes the URI it finds back into the shared call list, not into
 * the view.
 */
package com.dravilix.calldetailscreen.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravilix.calldetailscreen.CallInfo;
import com.dravilix.calldetailscreen.ContactHelper;
import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.callblocker.calllog.BlockerDatabase;
import com.dravilix.calldetailscreen.util.CallerInfo;
import com.dravilix.calldetailscreen.util.CallerLookup;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CallDetailAdapter extends BaseExpandableListAdapter {

  // region Members
  private Context context;
  /**
   * Group order: position i in this list is group i.
   */
  private List<String> groupKeys;
  /**
   * Calls for each group key, read by child position; ImageLoadTask also writes found photo URIs
   * into these entries.
   */
  private HashMap<String, List<CallInfo>> callsByGroup;
  private ImageLoader imageLoader;
  /**
   * When true, the location line is hidden and no circle lookup is started.
   */
  private boolean hideLocation = false;
  //endregion

  private BlockerDatabase blockerDb;

  public CallDetailAdapter(Context context, List<String> groupKeys, HashMap<String, List<CallInfo>> callsByGroup, boolean hideLocation) {
    this.context = context;
    // The shared Universal Image Loader instance, which must be initialised before displayImage is
    // called.
    imageLoader = ImageLoader.getInstance();
    this.groupKeys = groupKeys;
    this.callsByGroup = callsByGroup;
    this.hideLocation = hideLocation;

    blockerDb = new BlockerDatabase(context);
  }

  /**
   * Builds day, short month name in the default locale and year, joined by hyphens, with no zero
   * padding on the day, so day 5 begins the text with "5-".
   */
  private String formatDate(long date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(date);

    int day = calendar.get(Calendar.DATE);
    int year = calendar.get(Calendar.YEAR);

    return day + "-" + calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + "-" + year;
  }

  /**
   * Converts a 24-hour clock to 12-hour text with a zero-padded minute. For example, 14:07 gives
   * "2 : 07 PM", 12:30 gives "12 : 30 PM" and 0:30 gives "12 : 30 AM".
   */
  private String formatTime(long date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(date);

    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);

    String dayTime = "AM";
    String time = "";
    int displayHour;

    if(hour == 12) {//if time is 12:pm
      if(minute > 9) {
        time = hour + " : " + minute + " " + "PM";
      } else {
        time = hour + " : 0" + minute + " " + "PM";
      }
    } else  {//for other time
      if(hour > 12){
        dayTime = "PM";
        displayHour = (hour - 12);
      } else {
        dayTime = "AM";
        displayHour = hour == 0 ? 12 : hour;
      }

      if(minute < 10){
        time = displayHour + " : 0" + minute + " " + dayTime;
      } else {
        time = displayHour + " : " + minute + " " + dayTime;
      }
    }

    return time;
  }

  /**
   * Both positions index directly, so an out-of-range position or a key with no list in the map
   * throws.
   */
  public CallInfo getCall(int groupPosition, int childPosition) {
    return callsByGroup.get(groupKeys.get(groupPosition)).get(childPosition);
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return getCall(groupPosition, childPosition);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // Ids are child positions and so repeat across groups; hasStableIds reports false to match.
    return childPosition;
  }

  @Override
  public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

    final CallInfo call = getCall(groupPosition, childPosition);

    // A recycled view keeps the text, tags and images of its previous row; each field is set again
    // below, except when call is null.
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.callog_item, null);
    }

    ImageView imageBlockedIcon  = (ImageView) convertView.findViewById(R.id.imageBlockedIcon);
    TextView ContactName = (TextView)convertView.findViewById(R.id.ContactName);
    ImageView ContactImage = (ImageView) convertView.findViewById(R.id.ContactImage);

    TextView textview_calltime = (TextView) convertView.findViewById(R.id.textview_calltime);
    TextView textview_calldate = (TextView) convertView.findViewById(R.id.textview_calldate);
    TextView ContactNumber = (TextView)convertView.findViewById(R.id.ContactNumber);
    ImageView imageview_calltype = (ImageView) convertView.findViewById(R.id.imageview_calltype);
    TextView location = (TextView) convertView.findViewById(R.id.contactLocation);

    if (call != null) {

      if(hideLocation) {
        location.setVisibility(View.GONE);
      } else {
        location.setVisibility(View.VISIBLE);

        // The tag holds the number from the last finished lookup on this view, whose circle the
        // view still shows. When it matches this row's number, no new lookup task is started, and a
        // task still running for an earlier row no longer writes here.
        if(location.getTag() != null && location.getTag().equals(call.getNumber())) {
          location.setTag(R.id.contactLocation, null);
        } else {
          // A number of "-1" or an empty number is sent to the lookup as an empty string.
          String number = TextUtils.equals(call.getNumber(), "-1") || TextUtils.isEmpty(call.getNumber()) ? "" : call.getNumber();
          LocationLoadTask task = new LocationLoadTask(location);
          // The task is stored under the id-keyed tag so that showLocation can check it is still
          // the newest task for this view.
          location.setTag(R.id.contactLocation, task);
          task.execute(new String[]{number});
        }
      }

      // Only an exact empty string falls back to the unknown label; a null name is not replaced.
      ContactName.setText(!"".equals(call.getDisplayName()) ? call.getDisplayName() : context.getString(R.string.unKnown));
      // The date must be a decimal epoch-millisecond string, or parseLong throws and the
      // row cannot be built.
      long date = Long.parseLong(call.getDate());
      textview_calldate.setText(formatDate(date));
      textview_calltime.setText(formatTime(date));

      // A URI already on the call goes straight to the loader. Otherwise a placeholder is shown
      // while a background task searches by number.
      if(call.getPhotoUri() != null) {
        imageLoader.displayImage(call.getPhotoUri().toString(), ContactImage);
      } else {
        ContactImage.setImageResource(R.drawable.ic_contact);
        // The task captures positions, not the view. When it finishes it stores the URI on the
        // call, and the row shows the photo the next time it is bound, through the branch above.
        // Each bind without a URI starts a new task.
        new ImageLoadTask(context, call, groupPosition, childPosition).execute(new String[0]);
      }

      ContactNumber.setText(call.getNumber());
      // The call type must parse as an integer. 1 shows incoming, 2 shows outgoing, and any
      // other value shows missed.
      if (Integer.parseInt(call.getCallType()) == CallLog.Calls.INCOMING_TYPE) {
        imageview_calltype.setImageResource(R.drawable.ic_incomingcall);
      } else if (Integer.parseInt(call.getCallType()) == CallLog.Calls.OUTGOING_TYPE) {
        imageview_calltype.setImageResource(R.drawable.ic_outgoingcall);
      } else {
        imageview_calltype.setImageResource(R.drawable.ic_misscall);
      }

    }
    return convertView;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    // Throws if the group's key has no list in the map.
    return callsByGroup.get(groupKeys.get(groupPosition)).size();
  }

  @Override
  public Object getGroup(int groupPosition) {
    return groupKeys.get(groupPosition);
  }

  @Override
  public int getGroupCount() {
    return groupKeys.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    String headerTitle = (String) getGroup(groupPosition);
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.list_group, null);
    }
    TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
    lblListHeader.setTypeface(null, Typeface.BOLD);

    // Null or blank keys show the unknown label, which is then passed through the same number
    // cleaning.
    if(headerTitle != null) {
      if(headerTitle.trim().isEmpty()) {
        headerTitle = context.getString(R.string.unKnown);
      }
    } else {
      headerTitle = context.getString(R.string.unKnown);
    }

    lblListHeader.setText(ContactHelper.cleanPhoneNumber(headerTitle));
    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  /**
   * Looks up caller info for one number off the main thread and writes the circle to the view it
   * was made for. On success the view's plain tag holds the looked-up number. On a miss the view
   * shows "Unknown" and that tag is cleared, so the next bind looks up again.
   */
  private class LocationLoadTask extends AsyncTask {
    private TextView locationView;

    public LocationLoadTask(TextView view) {
      locationView = view;
    }

    protected CallerInfo lookupLocation(String... params) {
      // params[0] is the single number given to execute; it is empty when the call had no usable
      // number.
      return CallerLookup.lookupCallerByNumber(params[0], context);
    }

    protected void showLocation(CallerInfo location) {

      // Only the last task started for the view writes to it, as the view may show another
      // call by now.
      if(locationView.getTag(R.id.contactLocation) != this) return;
      if(location != null && location.getCircle() != null) {
        locationView.setText(location.getCircle());
        // Stores the number from the lookup result, so the skip check in getChildView matches only
        // when it equals the row's number.
        locationView.setTag(location.getNumber());
      } else {
        locationView.setText("Unknown");
        locationView.setTag(null);
      }

      super.onPostExecute(location);
    }

    @Override
    protected void onPostExecute(Object result) {
      showLocation((CallerInfo) result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
      // The raw AsyncTask passes its Object array through; the cast works because execute was
      // handed a String array as that array.
      return lookupLocation((String[]) params);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }
  }

  /**
   * Looks up a contact photo by number in the background and stores it on the list entry at
   * the captured group and child position.
   */
  private class ImageLoadTask extends AsyncTask {
    Context context;
    CallInfo call;
    int groupPosition, childPosition;

    public ImageLoadTask(Context ctx, CallInfo callInfo, int group, int child) {
      this.context = ctx;
      this.call = callInfo;
      this.groupPosition = group;
      this.childPosition = child;
    }

    protected Uri loadImageUri(String... params) {

      // Ignores params and searches by the captured call's number.
      return ContactHelper.getPhotoUriByPhone(context, call.getNumber());
    }

    protected void applyImage(Uri resultUri) {
      // Reads whatever entry sits at the captured positions when the task finishes; a null URI
      // leaves that entry as it is.
      CallInfo callInfo = getCall(groupPosition, childPosition);
      if (resultUri != null) {
        callInfo.setPhotoUri(resultUri);
      }

      String groupKey = groupKeys.get(groupPosition);
      List<CallInfo> groupData = callsByGroup.get(groupKey);

      groupData.set(childPosition, callInfo);
      callsByGroup.put(groupKey, groupData);

      super.onPostExecute(resultUri);
    }

    @Override
    protected Object doInBackground(Object[] params) {
      return loadImageUri((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
      applyImage((Uri) result);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }
  }
}
