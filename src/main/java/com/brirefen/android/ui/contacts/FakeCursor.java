/*
 * Presents the adapter's items as a cursor without copying them. getCount asks the adapter each
 * time, and the position that AbstractCursor keeps picks the item whose name getString returns.
 */
package com.brirefen.android.ui.contacts;

import android.database.AbstractCursor;
import android.widget.ArrayAdapter;

import com.brirefen.android.model.ContactBean;

/**
 * Shows the rows an adapter holds now as a one-column cursor of names, so an AlphabetIndexer can
 * find its sections in them. Column 0 is the name.
 */
public class FakeCursor extends AbstractCursor {

    private static final String[] COLUMNS = { "name" };

    private ArrayAdapter<ContactBean> adapter;

    public FakeCursor(ArrayAdapter<ContactBean> adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public String[] getColumnNames() {
        return COLUMNS;
    }

    @Override
    public String getString(int column) {
        // The column argument is ignored, so any column index gives the name of the item at the
        // current position. Before the cursor is moved the position is -1, and getItem(-1) would
        // be asked.
        return adapter.getItem(getPosition()).getName();
    }

    @Override
    public boolean isNull(int column) {
        // The row counts as null only when the contact's name is null.
        return getString(column) == null;
    }

    @Override
    public short getShort(int column) {
        // Only the name column is text, so every numeric getter throws instead of converting.
        throw new UnsupportedOperationException("names only");
    }

    @Override
    public int getInt(int column) {
        throw new UnsupportedOperationException("names only");
    }

    @Override
    public long getLong(int column) {
        throw new UnsupportedOperationException("names only");
    }

    @Override
    public float getFloat(int column) {
        throw new UnsupportedOperationException("names only");
    }

    @Override
    public double getDouble(int column) {
        throw new UnsupportedOperationException("names only");
    }
}
