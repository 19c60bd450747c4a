/*
 * Shows visible contacts that have a phone number and a non-empty name in a searchable,
 * fast-scrollable list, and hands the tapped contact to the host activity, which must implement
 * ContactsInteractionListener (checked in onAttach). A CursorLoader with id 1 queries either all
 * contacts or the filter URI built from query. Its cursor passes through onLoadFinished and
 * swapLoaderCursor into ContactsListAdapter, which gives the same cursor to an AlphabetIndexer and
 * highlights the query inside each name. The code relies on the lifecycle order onAttach, onCreate
 * (adapter built), onActivityCreated (list wired, loader started), onResume (loader restarted).
 * The query and the checked position survive recreation through the saved-state bundle.
 */
package com.dravilix.calldetailscreen.callblocker.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.QuickContactBadge;
import android.widget.SearchView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.callblocker.utils.CompatUtils;
import com.dravilix.calldetailscreen.callblocker.image.ImageLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class ContactsListFragment extends ListFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {
    /**
     * Created in onCreate; every later callback assumes it is non-null.
     */
    private ContactsListAdapter adapter;
    private ContactsInteractionListener interactionListener;
    /**
     * Checked position restored from saved state; a non-zero value skips initLoader in
     * onActivityCreated and leaves the load to the restartLoader call in onResume.
     */
    private int selectedItem = 0;
    private boolean hideSearch = false;
    /**
     * Current search text, read when binding rows and when building the loader URI; null means no
     * filter, and onCreate restores it from saved state.
     */
    String query;

    /**
     * Binds rows by fixed projection indexes and answers section queries through an
     * AlphabetIndexer that always follows the adapter's current cursor.
     */
    class ContactsListAdapter extends CursorAdapter implements SectionIndexer {
        private AlphabetIndexer alphabetIndexer;
        public ImageLoader imageLoader;
        private LayoutInflater inflater;
        private TextAppearanceSpan highlightSpan;

        /**
         * Holds the row's child views in the row's tag, so bindView skips findViewById on recycled
         * rows.
         */
        private class ViewHolder {
            TextView nameView;
            TextView subtitleView;
            QuickContactBadge photoBadge;
        }

        public ContactsListAdapter(Context context) {
            super(context, null, 0);
            inflater = LayoutInflater.from(context);
            // The theme's preferred list item height in pixels becomes the photo size; this needs
            // getActivity, so the adapter can only be built after the fragment is attached.
            imageLoader = new ContactPhotoLoader(this, context, getPreferredItemHeight(), true, ContactsListFragment.this);
            imageLoader.setPlaceholder(R.drawable.ic_defaultuser);
            String alphabetString = context.getString(R.string.alphabet);
            // Indexes on column 4, the sort key; the cursor starts as null and is set by
            // swapCursor.
            alphabetIndexer = new AlphabetIndexer(null, 4, alphabetString);
            highlightSpan = new TextAppearanceSpan(getActivity(), R.style.searchTextHiglight);
        }

        /**
         * Searches the name for the query, ignoring case under the default locale, and returns -1
         * when there is no query. Example: query "an" in "Joanna" gives 2.
         */
        private int indexOfQuery(String str) {
            return !TextUtils.isEmpty(query) ? str.toLowerCase(Locale.getDefault()).indexOf(query.toLowerCase(Locale.getDefault())) : -1;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            String pictureThumbnail = cursor.getString(3);
            String displayName = cursor.getString(2);
            // For a match at startIndex the span covers query.length() characters; "an" at 2 in
            // "Joanna" highlights indexes 2 and 3.
            int startIndex = indexOfQuery(displayName);
            if (startIndex == -1) {
                holder.nameView.setText(displayName);
                // The subtitle is shown only when a query is active but the name itself does not
                // contain it.
                if (TextUtils.isEmpty(query)) {
                    holder.subtitleView.setVisibility(View.GONE);
                } else {
                    holder.subtitleView.setVisibility(View.VISIBLE);
                }
            } else {
                SpannableString spannableString = new SpannableString(displayName);
                spannableString.setSpan(highlightSpan, startIndex, startIndex + query.length(), 0);
                holder.nameView.setText(spannableString);
                holder.subtitleView.setVisibility(View.GONE);
            }
            // The lookup URI is built from both id and lookup key and is assigned to the badge,
            // which opens that contact when tapped.
            Uri lookupUri = ContactsContract.Contacts.getLookupUri(cursor.getLong(0), cursor.getString(1));
            holder.photoBadge.assignContactUri(lookupUri);
            imageLoader.loadImage(cursor.getString(3), holder.photoBadge);
            Log.i("ContactsListFragment", Long.toString(cursor.getLong(0)));
        }

        @Override
        public int getCount() {
            if (getCursor() == null) {
                return 0;
            }
            return super.getCount();
        }

        @Override
        public int getPositionForSection(int section) {
            // The indexer has no cursor until the first swap, so section lookups return 0 until
            // then.
            if (getCursor() == null) {
                return 0;
            }
            return alphabetIndexer.getPositionForSection(section);
        }

        @Override
        public int getSectionForPosition(int position) {
            if (getCursor() == null) {
                return 0;
            }
            return alphabetIndexer.getSectionForPosition(position);
        }

        @Override
        public Object[] getSections() {
            // Sections come from the alphabet string alone, so this method needs no cursor guard.
            return alphabetIndexer.getSections();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = inflater.inflate(R.layout.contact_list_item_fragment, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(android.R.id.text1);
            holder.subtitleView = (TextView) view.findViewById(android.R.id.text2);
            holder.photoBadge = (QuickContactBadge) view.findViewById(android.R.id.icon);
            view.setTag(holder);
            return view;
        }

        @Override
        public Cursor swapCursor(Cursor newCursor) {
            // The indexer gets the new cursor first, so its section positions match the rows the
            // adapter will show; a null cursor clears the indexer as well.
            alphabetIndexer.setCursor(newCursor);
            return super.swapCursor(newCursor);
        }
    }

    /**
     * Constants for the contacts query; the API-dependent column names are chosen once, when the
     * interface is initialized.
     */
    public interface ContactsQuery {
        public static final Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
        public static final Uri filterUri = ContactsContract.Contacts.CONTENT_FILTER_URI;
        @SuppressLint("InlinedApi")
        public static final String selection = buildSelection();
        @SuppressLint("InlinedApi")
        public static final String sortKey = (CompatUtils.isHoneycombOrLater() ? "sort_key" : "display_name");
        // Declared after sortKey, which buildProjection() reads
        @SuppressLint("InlinedApi")
        public static final String[] projection = buildProjection();

        /**
         * Sets the column order that bindView, onItemClick and the indexer read by index: 0 id, 1
         * lookup key, 2 display name, 3 thumbnail URI (or contact id before Honeycomb), 4 sort
         * key, 5 has-phone flag. Reordering the columns breaks those readers.
         */
        private static String[] buildProjection() {

            String[] strArr = new String[6];
            strArr[0] = "_id";
            strArr[1] = "lookup";
            strArr[2] = (CompatUtils.isHoneycombOrLater() ? ContactsContract.Contacts.DISPLAY_NAME_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME);
            strArr[3] = (CompatUtils.isHoneycombOrLater() ? "photo_thumb_uri" : "_id");
            strArr[4] = sortKey;
            strArr[5] = "has_phone_number";
            return strArr;
        }

        /**
         * Keeps rows whose name is non-empty, that belong to a visible group and that have a phone
         * number, joined as name<>'' AND in_visible_group=1 AND has_phone_number != '0'.
         */
        private static String buildSelection() {
            StringBuilder selection = new StringBuilder();
            selection.append((CompatUtils.isHoneycombOrLater() ? ContactsContract.Contacts.DISPLAY_NAME_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME));
            selection.append("<>''");
            selection.append(" AND ");
            selection.append("in_visible_group");
            selection.append("=1");
            selection.append(" AND ");
            selection.append("has_phone_number");
            selection.append(" != '0'");
            return selection.toString();
        }
    }

    /**
     * Host callbacks; onContactPicked receives the tapped row's lookup URI, id, lookup key, name
     * and column 3 photo value.
     */
    public interface ContactsInteractionListener {
        void onClearRequested();

        void onContactPicked(Uri uri, String contactId, String lookupkey, String contactName, String photoName);
    }

    /**
     * Opens the photo through the content resolver and decodes it. Returns null when the fragment
     * is detached, when the stream is not found, or when the data cannot be decoded; any other
     * failure closes the stream and is rethrown.
     */
    Bitmap loadPhoto(String photoId, int width) {
        if (isAdded() && getActivity() != null) {
            Bitmap photo = null;
            Uri photoUri = null;
            InputStream inputStream = null;
            try {
                // From Honeycomb on the value is a thumbnail URI, before that a contact id
                if (CompatUtils.isHoneycombOrLater()) {
                    photoUri = Uri.parse(photoId);
                } else {
                    photoUri = Uri.withAppendedPath(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, photoId), "photo");
                }
                inputStream = getActivity().getContentResolver().openInputStream(photoUri);
                photo = BitmapFactory.decodeStream(inputStream);
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            } catch (FileNotFoundException e2) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e3) {
                    }
                }
            } catch (Throwable th) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e4) {
                    }
                }
                throw th;
            }
            return photo;
        }
        return null;
    }

    /**
     * Notifies the host first, then clears the list's checked state.
     */
    final void clearSelection() {
        interactionListener.onClearRequested();
        getListView().clearChoices();
    }

    /**
     * Resolves the theme's listPreferredItemHeight and converts it to pixels with the display
     * metrics; for example, 64dp at density 2 gives 128.
     */
    private int getPreferredItemHeight() {
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) typedValue.getDimension(metrics);
    }

    public void swapLoaderCursor(Loader<Cursor> loader, Cursor cursor) {
        // Only loader 1 is handled; notifyDataSetChanged refreshes the rows after the swap.
        if (loader.getId() == 1) {
            adapter.swapCursor(cursor);
            adapter.notifyDataSetChanged();
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(adapter);
        // The list view exists only after onCreateView, so the listeners are attached here.
        getListView().setOnItemClickListener(this);
        getListView().setOnScrollListener(new ContactsScrollListener(this));
        // Skipped when a checked position was restored; onResume restarts the loader in every
        // case.
        if (selectedItem == 0) {
            getLoaderManager().initLoader(1, null, this);
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface fails here with a clear message, not at its first
            // callback.
            interactionListener = (ContactsInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnContactsInteractionListener");
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Built before any loader starts, so swapLoaderCursor always finds an adapter.
        adapter = new ContactsListAdapter(getActivity());
        if (savedInstanceState != null) {
            query = savedInstanceState.getString("query");
            selectedItem = savedInstanceState.getInt("com.dravilix.fullcaller.SELECTED_ITEM", 0);
        }
    }

    /**
     * A null query lists every matching contact; otherwise the encoded query is appended to the
     * filter URI, so "ann lee" becomes .../filter/ann%20lee. Selection and sort key apply in both
     * cases; any other id is logged and gets null.
     */
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle arguments) {
        if (loaderId == 1) {
            Uri contentUri;
            if (query == null) {
                contentUri = ContactsQuery.contactsUri;
            } else {
                contentUri = Uri.withAppendedPath(ContactsQuery.filterUri, Uri.encode(query));
            }
            return new CursorLoader(getActivity(), contentUri, ContactsQuery.projection, ContactsQuery.selection, null, ContactsQuery.sortKey);
        }
        Log.e("ContactsListFragment", "onCreateLoader - incorrect ID provided (" + loaderId + ")");
        return null;
    }

    @TargetApi(14)
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.contact_list_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (hideSearch) {
            searchItem.setVisible(false);
        }
        // SearchView exists from Honeycomb on; older versions search through the activity's search
        // dialog in onOptionsItemSelected.
        if (CompatUtils.isHoneycombOrLater()) {
            final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) searchItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setOnQueryTextListener(new ContactsQueryListener(this));
            if (CompatUtils.isIceCreamSandwichOrLater()) {
                // Expand and collapse listeners on action views exist from Ice Cream Sandwich on.
                searchItem.setOnActionExpandListener(new ContactsSearchCollapseListener(this));
            }
            // Restores a saved query by expanding the search view and refilling it without
            // submitting.
            if (query != null) {
                if (CompatUtils.isIceCreamSandwichOrLater()) {
                    searchItem.expandActionView();
                }
                searchView.setQuery(query, false);
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_list_fragment, container, false);
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Moves the adapter's cursor to the tapped row, then reads the same column indexes that
        // bindView uses.
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(pos);
        interactionListener.onContactPicked(ContactsContract.Contacts.getLookupUri(cursor.getLong(0), cursor.getString(1)), Long.toString(cursor.getLong(0)), cursor.getString(1), cursor.getString(2), cursor.getString(3));
    }

    public void onLoadFinished(Loader loader, Object data) {
        swapLoaderCursor(loader, (Cursor) data);
    }

    public void onLoaderReset(Loader loader) {
        // Drops the cursor before the loader closes it, so the list never reads a closed cursor.
        if (loader.getId() == 1) {
            adapter.swapCursor(null);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        Intent addContactIntent;
        switch (item.getItemId()) {
            case R.id.menu_search:
                // From Honeycomb on, the SearchView handles this tap, so only older versions open
                // the search dialog.
                if (!CompatUtils.isHoneycombOrLater()) {
                    getActivity().onSearchRequested();
                }
                break;
            case R.id.menu_add_contact:
                // Opens the system contact editor to create a new contact.
                addContactIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                startActivity(addContactIntent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        // Re-runs the query on every resume, so contact changes made elsewhere and the current
        // query both show up.
        getLoaderManager().restartLoader(1, null, this);
        adapter.notifyDataSetChanged();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are saved only while a search is active; without one, a recreated fragment
        // starts unfiltered with selectedItem 0.
        if (!TextUtils.isEmpty(query)) {
            outState.putString("query", query);
            outState.putInt("com.dravilix.fullcaller.SELECTED_ITEM", getListView().getCheckedItemPosition());
        }
    }
}
