/*
 * RecyclerView adapter that serves rows from a Cursor and hands each bound row to a subclass.
 * dataValid records whether the cursor may be read, and getItemCount, getItemId and
 * onBindViewHolder all check it. The inner observer sets dataValid to true or false when the
 * cursor reports a change or an invalidation, then refreshes the list. swapCursor moves that
 * single observer from the old cursor to the new one, and changeCursor also closes the old cursor.
 */
package com.lordalin.common;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

import com.zenrano.MultiChoiceAdapter;

public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends MultiChoiceAdapter<VH> {
    private Context context;
    private Cursor cursor;
    private boolean dataValid;
    private int rowIdColumn;
    private DataSetObserver dataSetObserver;


    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        this.dataValid = cursor != null;
        // getColumnIndex yields -1 when there is no _id column, whereas swapCursor uses
        // getColumnIndexOrThrow and fails with IllegalArgumentException in that case.
        this.rowIdColumn = this.dataValid ? this.cursor.getColumnIndex("_id") : -1;
        this.dataSetObserver = new CursorDataSetObserver();

        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(this.dataSetObserver);
        }

    }

    /**
     * Called with the cursor already moved to the row being bound; implementations read columns at
     * its current position.
     */
    public abstract void onBindViewHolder(VH holder, Cursor cursor);


    class CursorDataSetObserver extends DataSetObserver {
        private CursorDataSetObserver() {
        }

        @Override
        public void onChanged() {
            super.onChanged();
            CursorRecyclerViewAdapter.this.dataValid = true;
            CursorRecyclerViewAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            CursorRecyclerViewAdapter.this.dataValid = false;
            CursorRecyclerViewAdapter.this.notifyDataSetChanged();
        }
    }

    public Cursor getCursor() {
        return this.cursor;
    }

    @Override
    public int getItemCount() {
        return this.dataValid && this.cursor != null ? this.cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        if (this.dataValid && this.cursor != null && this.cursor.moveToPosition(position)) {
            // Returns the row's _id value, so ids follow the cursor data rather than the list
            // position.
            return this.cursor.getLong(this.rowIdColumn);
        } else {
            return 0L;
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Ignores the argument and always enables stable ids, which relies on getItemId returning
        // each row's _id.
        super.setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        // The superclass runs first. An invalid cursor or an unreachable position then raises
        // IllegalStateException instead of binding stale data.
        super.onBindViewHolder(viewHolder, position);
        if (!this.dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        } else if (!this.cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        } else {
            this.onBindViewHolder(viewHolder, this.cursor);
        }
    }

    public void changeCursor(Cursor cursor) {
        Cursor oldCursor = this.swapCursor(cursor);
        if (oldCursor != null) {
            oldCursor.close();
        }

    }

    /**
     * Returns the previous cursor without closing it. When the same cursor is passed again it
     * returns null, changes nothing and sends no refresh.
     */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor oldCursor;
        if (newCursor == this.cursor) {
            oldCursor = null;
        } else {
            oldCursor = this.cursor;
            if (oldCursor != null && dataSetObserver != null) {
                oldCursor.unregisterDataSetObserver(dataSetObserver);
            }

            this.cursor = newCursor;
            if (this.cursor != null) {
                if (dataSetObserver != null) {
                    this.cursor.registerDataSetObserver(dataSetObserver);
                }

                this.rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
                this.dataValid = true;
                this.notifyDataSetChanged();
            } else {
                this.rowIdColumn = -1;
                this.dataValid = false;
                this.notifyDataSetChanged();
            }
        }

        return oldCursor;
    }
}
