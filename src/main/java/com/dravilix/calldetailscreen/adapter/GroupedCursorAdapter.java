/*
 * Base for cursor adapters whose rows take one of two view types: 1 when a chosen text column
 * equals the previous row's value, and 0 otherwise. Subclasses can then bind a row that starts a
 * run differently from one that continues it. The column is found by name when one is passed, else
 * index 0 is used. Subclasses still supply the views themselves.
 */
package com.dravilix.calldetailscreen.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

public abstract class GroupedCursorAdapter extends CursorAdapter {
    private int columnIndex = 0;
    private String columnName;

    public GroupedCursorAdapter(Context context, Cursor cursor, String sameAsPreviousColumnName) {
        super(context, cursor);
        this.columnName = sameAsPreviousColumnName;
    }

    /**
     * Steps the cursor back one row and forward again, leaving it on the row it started at. The
     * first row, or a null previous value, gives false, so two nulls never count as equal. For
     * example, column values A, A, B give false, true, false.
     */
    public boolean isSameAsPrevious(Cursor cursor) {
        if (cursor.isFirst())
            return false;

        int columnIndex = 0;
        if (this.columnName != null)
            columnIndex = cursor.getColumnIndex(this.columnName);
        else
            columnIndex = this.columnIndex;

        cursor.moveToPrevious();
        String previous = cursor.getString(columnIndex);
        cursor.moveToNext();
        String current = cursor.getString(columnIndex);

        return previous != null && previous.equals(current);
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return isSameAsPrevious(cursor) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values that getItemViewType returns, 0 and 1.
        return 2;
    }
}
