/*
 * Lists call-log entries grouped so each name, or each number when the name is empty, takes one
 * row, with rank raised for every further row merged into it. getView reuses or inflates a row
 * holding a CallLogViewHolder and bindRow fills it; photos load asynchronously and
 * CallLogImageCallback applies one only while the row's image tag still equals its number. With
 * block buttons enabled, a press goes through BlockContactClickListener to showBlockDialog, which
 * shows a BlockConfirmDialog whose OK and Cancel buttons are handled by ConfirmBlockListener and
 * CancelBlockListener.
 */
package com.dravilix.calldetailscreen.callblocker.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.dravilix.calldetailscreen.callblocker.calllog.CallLogEntry;

import java.util.HashMap;

public class CallLogAdapter extends ArrayAdapter<CallLogEntry> {
	private Resources resources;
	Context context;

	private boolean blockButtonEnabled;
	private com.dravilix.calldetailscreen.util.ContactImageLoader imageLoader;

	class CallLogViewHolder {
		public final TextView nameText;
		public final TextView lastDialedText;
		public final TextView infoText;
		public final TextView countText;
		public final ImageView imageView;
		public final ImageButton blockButton;

		public CallLogViewHolder(View v) {
			nameText = (TextView) v.findViewById(R.id.ContactName);
			lastDialedText = (TextView) v.findViewById(R.id.ContactLastDialed);
			infoText = (TextView) v.findViewById(R.id.ContactInformation);
			countText = (TextView) v.findViewById(R.id.ContactCallCount);
			imageView = (ImageView) v.findViewById(R.id.ContactImage);
			blockButton = (ImageButton) v.findViewById(R.id.ButtonBlockContact);
		}
	}

	public CallLogAdapter(Context context, com.dravilix.calldetailscreen.util.ContactImageLoader imageLoader, boolean showBlockButton) {
		super(context, 0);
		this.context = context;

		resources = this.context.getResources();

		blockButtonEnabled = showBlockButton;

		this.imageLoader = imageLoader;
	}

	// Helper function to obtain the associated color for a call type
	private int getTypeColor(int type) {
		// An unknown call type keeps 0, a transparent color, leaving the count text invisible.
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

	@SuppressLint("ValidFragment")
	public class BlockConfirmDialog extends DialogFragment {
		String contactId;
		String name;
		String number;

		/**
		 * Either the name or the number may be null or empty. onCreateDialog then falls back from
		 * the name to the number.
		 */
		public BlockConfirmDialog(String contactId, String name, String number) {
			this.contactId = contactId;
			this.name = name;
			this.number = number;
		}

		// Adapter that created this dialog
		CallLogAdapter getAdapter() {
			// ConfirmBlockListener reaches the adapter's context through this.
			return CallLogAdapter.this;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			// Title prefers the name, then the number. With both empty, the dialog has no
			// title at all.
			if (name != null && !"".equals(name)) {
				// The block string and the name are joined directly, with no separator added here.
				builder.setTitle(context.getString(R.string.block) + name);
			} else {
				if (number != null && !"".equals(number)) {
					builder.setTitle(context.getString(R.string.block) + number);
				}

			}

			// Both buttons close the AlertDialog; only the positive one stores anything.
			builder.setMessage(R.string.block_contact).setPositiveButton(R.string.ok, new ConfirmBlockListener(this))
					.setNegativeButton(R.string.cancel, new CancelBlockListener(this));

			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

	private void bindRow(int position, View v) {
		CallLogViewHolder holder = (CallLogViewHolder) v.getTag();
		final CallLogEntry obj = getItem(position);

		// The flag is fixed for the adapter's life, so every row is treated the same way.
		if (!blockButtonEnabled) {
			holder.blockButton.setVisibility(View.GONE);
		} else {
			// A new listener is made on each bind so a recycled row acts on its current entry, not
			// the one it showed before.
			holder.blockButton.setOnClickListener(new BlockContactClickListener(this, obj));
		}

		holder.nameText.setText((obj.name != null && !"".equals(obj.name)) ? obj.name : resources.getString(R.string.unknown));

		// A date of 0 shows the not-contacted text instead of a relative time.
		if (obj.date == 0) {
			holder.lastDialedText.setText(resources.getString(R.string.not_contacted));
		} else {
			holder.lastDialedText.setText(DateUtils.getRelativeTimeSpanString(obj.date));
		}

		holder.infoText.setText(obj.number);

		holder.countText.setText("(" + obj.rank + ")");
		holder.countText.setTextColor(getTypeColor(obj.type));

		// Set before the photo request so the callback can tell whether this row still shows the
		// same number.
		holder.imageView.setTag(obj.number);
		Drawable photo = imageLoader.loadPhotoAsync(obj.number, new CallLogImageCallback(this, holder));

		holder.imageView.setImageDrawable(photo);
	}

	public void loadFromCursor(Cursor data) {
		// An empty cursor leaves the current list as it was, because clear runs only after
		// moveToFirst succeeds.
		if (data.moveToFirst()) {
			clear();
			// Names and numbers use separate maps, so a name that equals some number string never
			// merges with a nameless entry. Each map holds the same object that was added to the
			// adapter, so raising rank updates the shown row. Example: rows named A, B, A give two
			// rows, and A's rank is one higher than it was read.
			HashMap<String, CallLogEntry> nameSet = new HashMap<String, CallLogEntry>();
			HashMap<String, CallLogEntry> numberSet = new HashMap<String, CallLogEntry>();
			do {
				CallLogEntry cle = CallLogEntry.fromCursor(data);

				// Entries are grouped by name, or by number when there is no name
				if (cle.name == null || "".equals(cle.name)) {
					if (!numberSet.containsKey(cle.number)) {
						add(cle);
						numberSet.put(cle.number, cle);
					} else {
						// Increment count if number already added
						numberSet.get(cle.number).rank++;
					}
				} else {
					if (!nameSet.containsKey(cle.name)) {
						add(cle);
						nameSet.put(cle.name, cle);
					} else {
						// Increment count if name already added
						nameSet.get(cle.name).rank++;
					}
				}
			} while (data.moveToNext());
		}
	}

	/**
	 * Each call shows a new dialog under the fragment tag "block"; the cast fails with a
	 * ClassCastException if the context is not an Activity.
	 */
	public void showBlockDialog(String contactId, String name, String number) {
		// The adapter's context must then be the activity that shows the dialog.
		new BlockConfirmDialog(contactId, name, number).show(((android.app.Activity) context).getFragmentManager(), "block");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(context);
			// Inflated with no parent; the ListView lays the row out when it is returned.
			v = vi.inflate(R.layout.list_row_call_log, null);
			v.setTag(new CallLogViewHolder(v));
		}
		bindRow(position, v);
		return v;
	}
}
