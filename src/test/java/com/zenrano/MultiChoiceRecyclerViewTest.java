package com.zenrano;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordalin.common.CursorRecyclerViewAdapter;
import com.lordalin.mobbiar.R;
import com.zenrano.listeners.MultiChoiceSelectionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MultiChoiceRecyclerViewTest {

    private final List<String> eventos = new ArrayList<>();
    private final List<Long> abiertos = new ArrayList<>();
    private MultiChoiceRecyclerView lista;

    /**
     * The report lists (Preventivo, Riesgo, Reportes, PruebasLista) are set up like this: a long
     * click starts the selection, clicks then add or drop rows, the toolbar shows the count and
     * the selection menu, and a click with nothing selected opens the row.
     */
    @Test
    public void seleccionMultiple() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.activity_reportes_list);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        lista = (MultiChoiceRecyclerView) activity.findViewById(R.id.incidencia_list);
        lista.setMultiChoiceToolbar(activity, toolbar, "Reportes", "", R.color.primary_selected, R.color.primary_dark,
                true, R.menu.reporte_list, R.menu.reporte_list_mc);
        lista.setMultiChoiceSelectionListener(new MultiChoiceSelectionListener() {
            public void OnItemSelected(int position, int selected, int total) {
                eventos.add("+" + position + " " + selected + "/" + total);
            }

            public void OnItemDeselected(int position, int selected, int total) {
                eventos.add("-" + position + " " + selected + "/" + total);
            }

            public void OnSelectAll(int selected, int total) {
                eventos.add("all");
            }

            public void OnDeselectAll(int selected, int total) {
                eventos.add("none " + selected + "/" + total);
            }
        });
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
        cursor.addRow(new Object[]{10L});
        cursor.addRow(new Object[]{20L});
        cursor.addRow(new Object[]{30L});
        lista.setAdapter(new Adapter(activity, cursor));
        acomodar();

        fila(0).performClick();
        assertEquals(Arrays.asList(10L), abiertos);
        assertEquals(0, lista.getSelectedItemCount());

        fila(0).performLongClick();
        fila(2).performClick();
        acomodar();
        assertEquals(Arrays.asList(10L), abiertos);
        assertEquals(Arrays.asList(0, 2), new ArrayList<>(lista.getSelectedItemList()));
        assertTrue(fila(2).isActivated());
        assertFalse(fila(1).isActivated());
        assertEquals("2", toolbar.getTitle().toString());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_delete));

        fila(0).performClick();
        lista.deselectAll();
        acomodar();
        assertEquals(Arrays.asList("+0 1/3", "+2 2/3", "-0 1/3", "none 0/3"), eventos);
        assertEquals(0, lista.getSelectedItemList().size());
        assertFalse(fila(2).isActivated());
        assertEquals("Reportes", toolbar.getTitle().toString());
        assertNull(toolbar.getMenu().findItem(R.id.action_delete));
    }

    private void acomodar() {
        shadowOf(Looper.getMainLooper()).idle();
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 480, 800);
    }

    private View fila(int position) {
        return lista.findViewHolderForAdapterPosition(position).itemView;
    }

    class Adapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {

        Adapter(AppCompatActivity context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reportes_list_content, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        }

        @Override
        protected View.OnClickListener defaultItemViewClickListener(RecyclerView.ViewHolder holder, int position) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    abiertos.add(getItemId(lista.getChildAdapterPosition(v)));
                }
            };
        }

        @Override
        public void setActive(View view, boolean active) {
            view.setActivated(active);
        }
    }
}
