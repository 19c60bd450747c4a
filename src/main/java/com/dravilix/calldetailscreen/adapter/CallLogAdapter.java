/*
 * Binds rows of a call-log cursor into list items showing the name, the relative time of the call,
 * the formatted number, a call-type overlay, a contact photo and a background-resolved location.
 * For a row that isSameAsPrevious reports as repeating, newView returns a zero-size view without a
 * tag, and bindView skips it because no ViewHolder is found. For a real row, bindView starts a
 * LocationLookupTask that writes back only while the view still belongs to it. It also requests
 * the photo with an ImageLoadCallback that checks the view's tag, and attaches block and recording
 * listeners built from that row's data.
 */
package com.dravilix.calldetailscreen.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.calldetailscreen.ContactHelper;
import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.callblocker.calllog.BlockerDatabase;
import com.dravilix.calldetailscreen.db.DatabaseHandler;
import com.dravilix.calldetailscreen.util.CallerInfo;
import com.dravilix.calldetailscreen.util.CallerLookup;
import com.dravilix.calldetailscreen.util.ContactImageLoader;

/**
 * View Adaptor for the recent call history
 */
public class CallLogAdapter extends GroupedCursorAdapter {

    /**
     * bindView reads columns by position, 1 number, 2 cached name, 3 date and 6 type, so a cursor
     * given to this adapter must keep this column order.
     */
    public static final String[] PROJECTION = { Calls._ID, Calls.NUMBER,
            Calls.CACHED_NAME, Calls.DATE, Calls.DURATION, Calls.NEW,
            Calls.TYPE };
    private Resources resources;
    private ContactImageLoader contactImageLoader;
    private final Drawable incomingIcon, outgoingIcon, missedIcon;
    private BlockerDatabase blockListManager;
    private DatabaseHandler recordingManager;
    Context context;
    /**
     * Constructor
     *
     * @param context
     *            The context
     * @param cursor
     *            The cursor
     * @param contactImageLoader
     *            The image loader
     */
    public CallLogAdapter(Context context, Cursor cursor,
                          ContactImageLoader contactImageLoader) {
        super(context, cursor, Calls.NUMBER);
        this.context = context;
        resources = context.getResources();
        this.contactImageLoader = contactImageLoader;
        // Fill in default values
        incomingIcon = resources.getDrawable(R.drawable.overlay_incoming);
        outgoingIcon = resources.getDrawable(R.drawable.overlay_outgoing);
        missedIcon = resources.getDrawable(R.drawable.overlay_missed);

        blockListManager = new BlockerDatabase(this.context);
        recordingManager = DatabaseHandler.getInstance(this.context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if(holder != null) {
            // Column positions here match PROJECTION.
            String name = cursor.getString(2);
            holder.nameView.setText(TextUtils.isEmpty(name) ? "Unknown" : name);

            // A date of 0 shows Not Contacted; any other value is shown relative to now, such as 3
            // hours ago.
            long cursorDate = cursor.getLong(3);
            holder.lastDialedView
                    .setText(cursorDate == 0L ? "Not Contacted" : DateUtils
                            .getRelativeTimeSpanString(cursorDate));
            String phoneNumber = ContactHelper.addCountryCode(
                    cursor.getString(1), this.context);

            // A raw number of -1, or an empty formatted number, displays as blank, and that blank
            // string is also what the location lookup receives.
            String number = TextUtils.equals(cursor.getString(1),"-1")|| TextUtils.isEmpty(phoneNumber) ? "" : phoneNumber;
            holder.infoView.setText(number);

            // The view's tag holds the number from the last finished lookup, whose location the
            // view still shows. A new background lookup starts only when that tag differs from
            // this row's number, and only the last lookup started for the view writes to it.
            if(holder.locationView.getTag() != null && holder.locationView.getTag().equals(phoneNumber))
                holder.locationView.setTag(R.id.ContactInLocation, null);
            else {
                // The task is stored under the R.id.ContactInLocation key, a slot separate from
                // the plain tag that holds the number. Clearing that key in the branch above stops
                // an older pending task from overwriting a location that already matches.
                LocationLookupTask task = new LocationLookupTask(holder.locationView);
                holder.locationView.setTag(R.id.ContactInLocation, task);
                task.execute(new String[]{number});
            }


            // Listeners are rebuilt on every bind so that a recycled view always acts on the row
            // it currently shows.
            holder.blockedIcon.setOnClickListener(new BlockClickListener(this,name,context,phoneNumber,holder));
            // the call count row is not shown
            holder.callCountView.setVisibility(View.GONE);
            int cursorCallType = cursor
                    .getInt(6);
            switch (cursorCallType) {
                case Calls.INCOMING_TYPE:
                    holder.overlayImage.setImageDrawable(incomingIcon);
                    break;
                case Calls.OUTGOING_TYPE:
                    holder.overlayImage.setImageDrawable(outgoingIcon);
                    break;
                case Calls.MISSED_TYPE:
                    holder.overlayImage.setImageDrawable(missedIcon);
                    break;
                default:
                    break;
            }
            // show the image
            holder.overlayImage.setVisibility(View.VISIBLE);
            // The tag is set before the photo is requested so that ImageLoadCallback can drop a
            // photo arriving after the view has been rebound to another number.
            holder.contactImage.setTag(phoneNumber);
            // Load the photo
            Drawable image = contactImageLoader.loadPhotoAsync(phoneNumber,
                    new ImageLoadCallback(this, holder));
            // The drawable returned now is shown at once, and the callback may replace it when the
            // photo finishes loading.
            holder.contactImage.setImageDrawable(image);

            holder.recordedIcon.setOnClickListener(new RecordingClickListener(this,name,context,phoneNumber,holder));

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view;
        // Repeated rows get a 0 by 0 view, so they take no space in the list.
        if (isSameAsPrevious(cursor)) {
            /* Dummy View */
            view = new View(context);
            view.setLayoutParams(new AbsListView.LayoutParams(0, 0));
        }
        else {
            // Inflate a new view
            view = inflater.inflate(R.layout.contact_item, null);
            // Construct a new ViewHolder
            ViewHolder holder = new ViewHolder(view);
            // bindView reads the holder from this tag and treats a missing tag as a collapsed row.
            view.setTag(holder);
        }
        return view;
    }

    /**
     * The ViewHolder for this activity
     */
    class ViewHolder {
        public final TextView nameView, lastDialedView, infoView,
                callCountView;
        // overlayImage shows the call type (incoming/outgoing/missed)
        public final ImageView contactImage, overlayImage,recordedIcon,blockedIcon;
        public final TextView locationView;

        /**
         * Constructor
         *
         * @param base The root element
         */
        public ViewHolder(View base) {
            // Views are looked up once per inflated item. Each id must exist in contact_item, or
            // the field is null and bindView throws when it touches it.
            nameView = (TextView) base.findViewById(R.id.ContactName);
            lastDialedView = (TextView) base.findViewById(R.id.ContactLastDialed);
            infoView = (TextView) base.findViewById(R.id.ContactInformation);
            callCountView = (TextView) base.findViewById(R.id.ContactCallCount);
            contactImage = (ImageView) base.findViewById(R.id.ContactImage);
            overlayImage = (ImageView) base.findViewById(R.id.ContactOverlayImage);
            locationView = (TextView) base.findViewById(R.id.ContactInLocation);
            blockedIcon = (ImageView) base.findViewById(R.id.imageBlockedIcon);
            recordedIcon = (ImageView) base.findViewById(R.id.imageRecordedCall);
        }
    }

    /**
     * doInBackground runs CallerLookup.lookupCallerByNumber on a worker thread. onPostExecute then
     * hands the result to showResult on the main thread, where views may be touched.
     */
    private class LocationLookupTask extends AsyncTask
    {
        private TextView locationView;
        public LocationLookupTask(TextView view) {
            locationView =view;
        }

        protected CallerInfo queryLocation(String... params) {

            // Only params[0] is read; bindView always passes exactly one number.
            return CallerLookup.lookupCallerByNumber(params[0], context);
        }


        protected void showResult(CallerInfo result) {
            // A later bind has given the view to another lookup.
            if (locationView.getTag(R.id.ContactInLocation) != this) return;
            // On success, the plain tag records the returned number so a later bind of the same
            // number keeps the text without a new lookup. That reuse needs result.getNumber() to
            // equal the formatted number bindView compares. On failure, the tag is cleared so that
            // the next bind looks again.
            if (result != null && result.getCircle()!=null) {

                locationView.setText(result.getCircle());
                locationView.setTag(result.getNumber());
            } else {
                locationView.setText(R.string.unknown1);
                locationView.setTag(null);
            }
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return queryLocation((String[]) params);
        }


        @Override
        protected void onPostExecute(Object o) {
            showResult((CallerInfo) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }
}
