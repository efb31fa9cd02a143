/*
 * Feeds a ViewPager with one ActuacionesFragment per cursor row, turning the row under each
 * position into a Bundle that maps column names to values. The cursor is static, so every instance
 * of this adapter reads the same cursor. getItem and getPosByActuacion both move that cursor's
 * position.
 */
package com.lordalin.mobbi;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class ActuacionesPagerAdapter extends FragmentStatePagerAdapter
{
    private static Cursor cursor;
    private String fragmentTag;

    public ActuacionesPagerAdapter(FragmentManager fm, Cursor cursor, String fragmentTag)
    {
        super(fm);
        ActuacionesPagerAdapter.cursor = cursor;
        this.fragmentTag = fragmentTag;
    }

    @Override
    public int getCount()
    {
        return cursor.getCount();
    }

    @Override
    public Fragment getItem(int position)
    {
        // If the row cannot be reached, the fragment is still built, with an empty Bundle.
        if (cursor.moveToPosition(position))
        {
            return ActuacionesFragment.newInstance(cargarDatos(cursor), position, fragmentTag);
        }
        else
        {
            return ActuacionesFragment.newInstance(new Bundle(), position, fragmentTag);
        }
    }

    /**
     * Copies only the current row, so the cursor must already be positioned. A SQL NULL becomes an
     * empty string, so readers see "" rather than a missing key.
     */
    public Bundle cargarDatos(Cursor cursor)
    {
        Bundle data = new Bundle();

        for (int i = 0; i < cursor.getColumnCount(); i++)
        {
            switch (cursor.getType(i))
            {
                case Cursor.FIELD_TYPE_NULL:
                    data.putString(cursor.getColumnName(i), "");
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    data.putString(cursor.getColumnName(i), cursor.getString(i));
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    data.putInt(cursor.getColumnName(i), cursor.getInt(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    data.putDouble(cursor.getColumnName(i), cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    data.putByteArray(cursor.getColumnName(i), cursor.getBlob(i));
                    break;
            }
        }

        return data;
    }

    /**
     * Does not notify the pager; the caller must trigger notifyDataSetChanged so that getCount is
     * read again.
     */
    public void reloadCursor(Cursor cursor)
    {
        ActuacionesPagerAdapter.cursor = cursor;
    }

    /**
     * Scans from the first row for the first cd_actuacion equal to actuacion. It returns 0 both
     * when the first row matches and when no row does.
     */
    public int getPosByActuacion(String actuacion)
    {
        int cd_actuacion = cursor.getColumnIndex("cd_actuacion");

        if (cursor.moveToFirst())
            do
            {
                if (cursor.getString(cd_actuacion).contentEquals(actuacion))
                    return cursor.getPosition();

            } while (cursor.moveToNext());

        return 0;
    }
}
