/*
 * Shows call-log entries as a list, one row per cursor row, converted by
 * BlockerDatabase.cursorToCallLog. getView inflates a row only when no recycled view is given and
 * keeps a BlockedCallViewHolder in the view's tag; bindRow then fills that holder for the
 * position. Each row's image view is tagged with the entry's number before the photo is requested,
 * so a late ContactImageCallback paints only a row that still shows that number. Every row's
 * button opens BlackListActivity through OpenBlackListListener.
 */
package com.dravilix.calldetailscreen.callblocker.ui;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.CallLog.Calls;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.callblocker.calllog.BlockerDatabase;
import com.dravilix.calldetailscreen.callblocker.calllog.CallLogEntry;

public class BlockedCallLogAdapter extends ArrayAdapter<CallLogEntry> {
	private Resources resources;
	Context context;

	private boolean blockButtonEnabled;
	private com.dravilix.calldetailscreen.util.ContactImageLoader imageLoader;


	class BlockedCallViewHolder {
		public final TextView nameText;
		public final TextView lastDialedText;
		public final TextView infoText;
		public final TextView countText;
		public final ImageView imageView;
		public final ImageButton blockButton;

		public BlockedCallViewHolder(View v) {
			nameText = (TextView) v.findViewById(R.id.ContactName);
			lastDialedText = (TextView) v.findViewById(R.id.ContactLastDialed);
			infoText = (TextView) v.findViewById(R.id.ContactInformation);
			countText = (TextView) v.findViewById(R.id.ContactCallCount);
			imageView = (ImageView) v.findViewById(R.id.ContactImage);
			blockButton = (ImageButton) v.findViewById(R.id.ButtonBlockContact);
		}
	}

	public BlockedCallLogAdapter(Context context, com.dravilix.calldetailscreen.util.ContactImageLoader imageLoader, boolean showBlockButton) {
		super(context, 0);
		this.context = context;

		resources = this.context.getResources();

		blockButtonEnabled = showBlockButton;

		this.imageLoader = imageLoader;
	}

	// Helper function to obtain the associated color for a call type
	private int getTypeColor(int type) {
		// A type other than missed, outgoing or incoming keeps 0, which as an ARGB color is fully
		// transparent, so the count text would not be visible.
		int retColor = 0;
		switch (type) {
			case Calls.MISSED_TYPE:
				retColor = resources.getColor(R.color.label_missed);
				break;
			case Calls.OUTGOING_TYPE:
				retColor = resources.getColor(R.color.label_outgoing);
				break;
			case Calls.INCOMING_TYPE:
				retColor = resources.getColor(R.color.label_incoming);
				break;
		}
		return retColor;
	}

	private void bindRow(int position, View v) {
		// The tag is always a BlockedCallViewHolder because getView sets it on every view it
		// inflates.
		BlockedCallViewHolder holder = (BlockedCallViewHolder) v.getTag();
		final CallLogEntry obj = getItem(position);

		holder.blockButton.setOnClickListener(new OpenBlackListListener(this));

		// A null or empty name shows the unknown label instead.
		holder.nameText.setText((obj.name != null && !"".equals(obj.name)) ? obj.name : resources.getString(R.string.unknown));

		holder.infoText.setText(obj.number);

		// A date of 0 shows the not-contacted text; any other value is shown as a time span
		// relative to now.
		if (obj.date == 0) {
			holder.lastDialedText.setText(resources.getString(R.string.not_contacted));
		} else {
			holder.lastDialedText.setText(DateUtils.getRelativeTimeSpanString(obj.date));
		}
		// Shows the rank in parentheses, for example rank 3 gives "(3)", colored by call type.
		holder.countText.setText("(" + obj.rank + ")");
		holder.countText.setTextColor(getTypeColor(obj.type));

		// The tag must be set before the load starts, because the callback compares the number it
		// gets with this tag; a recycled row bound to another number fails that check and keeps
		// its own photo.
		holder.imageView.setTag(obj.number);
		Drawable photo = imageLoader.loadPhotoAsync(obj.number, new ContactImageCallback(this, holder));

		// Whatever the loader returns right away is shown now; the callback may replace it once
		// the load finishes.
		holder.imageView.setImageDrawable(photo);
	}

	public void loadFromCursor(Cursor data) {
		// With an empty cursor moveToFirst is false, so the list is not cleared and keeps its
		// previous entries.
		if (data.moveToFirst()) {
			clear();
			do {
				add(BlockerDatabase.cursorToCallLog(data));
			} while (data.moveToNext());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(context);
			v = vi.inflate(R.layout.list_row_blocked_call_log, null);
			v.setTag(new BlockedCallViewHolder(v));
		}
		bindRow(position, v);
		return v;
	}
}
