/*
 * Binds rows of an actuaciones cursor to a list item with four TextViews, mapping four cursor
 * columns onto four view ids and then overriding each binding with a custom ViewBinder. The
 * constructor only stores the activity, layout and cursor, and records whether the white layout
 * was chosen. buildAdapter must run before refreshAdapter, since it creates the
 * SimpleCursorAdapter whose cursor refreshAdapter later swaps. For each view it handles, the
 * binder picks a text color from the priority flag and the layout variant, dims closed rows to
 * half opacity, and sets the text itself.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lordalin.mobbiar.R;

public class ActuacionesListaCursorAdapter
{
    private SimpleCursorAdapter adapter;
    private int layoutId;
    private Activity activity;
    private Cursor cursor;

    /**
     * Parallel to viewIds: the column at index i fills the view at index i, so both arrays must
     * keep the same length and order.
     */
    String[] columns = new String[] {"cd_elemento", "tx_codigo_actuacion", "cd_id_ot", "tx_domicilio_elemento"};
    int[] viewIds = new int[] {R.id.txtListElemento, R.id.txtListTipo, R.id.txtListActuacion, R.id.txtListDomicilio};
    /**
     * True only when the layout is list_actuacion_white; the binder uses it to choose between the
     * dark color set and the light color set for text.
     */
    boolean whiteLayout;

    public ActuacionesListaCursorAdapter(Activity activity, int layoutId, Cursor cursor)
    {
        this.activity = activity;
        this.layoutId = layoutId;
        this.cursor = cursor;

        whiteLayout = this.layoutId == R.layout.list_actuacion_white;
    }

    /**
     * Flag 2 is CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, so the adapter watches the cursor
     * for content changes without auto-requery. The binder is attached here, so every row bound by
     * this adapter goes through getBinder.
     */
    SimpleCursorAdapter buildAdapter()
    {
        adapter = new SimpleCursorAdapter(activity, layoutId, cursor, columns, viewIds, 2);

        adapter.setViewBinder(getBinder());

        return adapter;
    }

    /**
     * Each call returns a new binder. It reads whiteLayout and activity from this object at bind
     * time, not when the binder is created.
     */
    public SimpleCursorAdapter.ViewBinder getBinder()
    {
        return new SimpleCursorAdapter.ViewBinder()
        {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex)
            {
                // Returning false lets SimpleCursorAdapter fall back to its default binding; only
                // the default branch leaves it false.
                boolean result = false;

                // Indices are looked up again on every bind. getColumnIndex returns -1 for a
                // column absent from the cursor, and these are read without checks, so the cursor
                // is expected to carry all eight columns, not just the four in columns.
                int viabilidad  = cursor.getColumnIndex("cd_tipo_actuacion");
                int tx_armario  = cursor.getColumnIndex("tx_domicilio_armario");
                int tx_caja     = cursor.getColumnIndex("tx_domicilio_caja");
                int tx_elemento = cursor.getColumnIndex("tx_domicilio_elemento");
                int fl_prioridad = cursor.getColumnIndex("fl_prioridad");
                int tx_codigo_actuacion = cursor.getColumnIndex("tx_codigo_actuacion");
                int fl_cerrado = cursor.getColumnIndex("fl_cerrado");
                int tx_ot = cursor.getColumnIndex("cd_id_ot");

                // The switch is on the view id, not on columnIndex, so each case reads its own
                // columns whichever mapped column triggered the call.
                switch (view.getId())
                {
                    case R.id.txtListDomicilio:
                        // Boolean.parseBoolean is true only for the text "true", ignoring case, so
                        // a priority stored as 1 or as null counts as not prioritised here.
                        if (Boolean.parseBoolean(cursor.getString(fl_prioridad)))
                        {
                        if (whiteLayout) {
                            ((TextView) view).setTextColor(activity.getResources().getColor(R.color.holo_orange_dark));
                        } else {
                            ((TextView) view).setTextColor(activity.getResources().getColor(R.color.holo_orange_light));
                        }


                    }
                        else
                        {
                            if (whiteLayout)
                            {
                                ((TextView) view).setTextColor(activity.getResources().getColor(R.color.corp_background));
                            }
                            else
                            {
                                ((TextView) view).setTextColor(activity.getResources().getColor(R.color.white));
                            }
                        }

                        // Any fl_cerrado above zero dims the view to half opacity. Zero restores
                        // full opacity, which matters because list views are recycled and may
                        // still carry the previous row's alpha.
                        if (cursor.getInt(fl_cerrado) > 0)
                            ((TextView) view).setAlpha(0.5f);
                        else
                            ((TextView) view).setAlpha(1f);

                        // When cd_tipo_actuacion is positive, tx_domicilio_caja is shown, or
                        // tx_domicilio_armario if caja is an empty string; otherwise
                        // tx_domicilio_elemento is shown. Example: tipo 2, caja "", armario "X"
                        // displays "X".
                        if (cursor.getInt(viabilidad) > 0)
                        {
                            if (!cursor.getString(tx_caja).isEmpty())
                            {
                                ((TextView) view).setText(cursor.getString(tx_caja));

                            }
                            else
                            {
                                ((TextView) view).setText(cursor.getString(tx_armario));
                            }

                            result = true;
                        }
                        else
                        {
                            ((TextView) view).setText(cursor.getString((tx_elemento)));
                            result = true;
                        }
                        break;
                    // Same dimming and priority coloring as the address view, with the text taken
                    // from tx_codigo_actuacion.
                    case R.id.txtListTipo:
                        if (cursor.getInt(fl_cerrado) > 0)
                            ((TextView) view).setAlpha(0.5f);
                        else
                            ((TextView) view).setAlpha(1f);

                        ((TextView) view).setText(cursor.getString((tx_codigo_actuacion)));

                        if (Boolean.parseBoolean(cursor.getString(fl_prioridad)))
                        {
                        if (whiteLayout)
                        {
                            ((TextView) view).setTextColor(activity.getResources().getColor(R.color.holo_orange_dark));
                        }
                        else
                        {
                            ((TextView) view).setTextColor(activity.getResources().getColor(R.color.holo_orange_light));
                        }


                    }
                        else
                        {
                            if (whiteLayout)
                            {
                                ((TextView) view).setTextColor(activity.getResources().getColor(R.color.corp_background));
                            }
                            else
                            {
                                ((TextView) view).setTextColor(activity.getResources().getColor(R.color.white));
                            }
                        }

                        result = true;
                        break;
                    // Unlike the other views, a row without priority on the white layout uses
                    // corp_background_alternativo. The text is read from cursor position 3 rather
                    // than by column name.
                    case R.id.txtListElemento:
                        if (Boolean.parseBoolean(cursor.getString(fl_prioridad)))
                        {
                        if (whiteLayout)
                        {
                            ((TextView) view).setTextColor(activity.getResources().getColor(R.color.holo_orange_dark));
                        }
                        else
                        {
                            ((TextView) view).setTextColor(activity.getResources().getColor(R.color.holo_orange_light));
                        }


                    }
                        else
                        {
                            if (whiteLayout)
                            {
                                ((TextView) view).setTextColor(activity.getResources().getColor(R.color.corp_background_alternativo));
                            }
                            else
                            {
                                ((TextView) view).setTextColor(activity.getResources().getColor(R.color.white));
                            }
                        }

                        if (cursor.getInt(fl_cerrado) > 0)
                            ((TextView) view).setAlpha(0.5f);
                        else
                            ((TextView) view).setAlpha(1f);

                        ((TextView) view).setText(cursor.getString(3));
                        result = true;
                        break;
                    // Shows cd_id_ot with an "ID: " prefix, so 57 becomes "ID: 57".
                    case R.id.txtListActuacion:
                        if (cursor.getInt(fl_cerrado) > 0)
                            ((TextView) view).setAlpha(0.5f);
                        else
                            ((TextView) view).setAlpha(1f);

                        ((TextView) view).setText("ID: " + cursor.getString(tx_ot));
                        if (Boolean.parseBoolean(cursor.getString(fl_prioridad)))
                        {
                        if (whiteLayout)
                        {
                            ((TextView) view).setTextColor(activity.getResources().getColor(R.color.holo_orange_dark));
                        }
                        else
                        {
                            ((TextView) view).setTextColor(activity.getResources().getColor(R.color.holo_orange_light));
                        }


                    }
                        else
                        {
                            if (whiteLayout)
                            {
                                ((TextView) view).setTextColor(activity.getResources().getColor(R.color.corp_background));
                            }
                            else
                            {
                                ((TextView) view).setTextColor(activity.getResources().getColor(R.color.white));
                            }
                        }

                        result = true;
                        break;
                    // Any other view id keeps result false and is left to the adapter's default
                    // binding.
                    default:
                        break;
                }

                return result;
            }
        };
    }

    /**
     * Requires buildAdapter to have run first, because adapter is only created there. changeCursor
     * closes the previous cursor, so callers must not keep using it.
     */
    public void refreshAdapter(Cursor cursor)
    {
        adapter.changeCursor(cursor);

        adapter.notifyDataSetChanged();
    }
}
