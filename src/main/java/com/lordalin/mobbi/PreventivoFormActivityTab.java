/*
 * Edits one preventive report as a set of child form rows linked to it through fk_id. The report
 * id comes from saved state and then from the intent extras, which take precedence when both are
 * present. At start, loadForms passes each existing child row id to addFormFragment; the floating
 * button inserts a new child row, builds its image path from the parent's path element and the new
 * id, stores that path, and passes the new id to addFormFragment as well.
 */
package com.lordalin.mobbi;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

public class PreventivoFormActivityTab extends BaseActivity implements PreventivoFormFragment.OnFragmentInteractionListener {
    /**
     * Key of the preventive report id, read from the saved state and the intent extras.
     */
    public static final String ARG_ITEM_ID = "ARG_ITEM_ID";

    public DaoSqliteSt datasource;

    private TabLayout tabLayout;
    private FloatingActionButton fab;
    private CoordinatorLayout coordinator;
    /**
     * Starts at 1 and grows by one with each addFormFragment call.
     */
    private int fragmentCount = 1;
    private Long itemId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            itemId = savedInstanceState.getLong(ARG_ITEM_ID);
        }

        // Read after the saved state so an id in the extras replaces it; getLong gives 0 when the
        // key is missing.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            itemId = extras.getLong("ARG_ITEM_ID");
        }
        datasource = new DaoSqliteSt(this);
        datasource.openw();

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        fab = (FloatingActionButton) findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is inserted before its path is built because the path includes the new
                // id: path element P and id 7 give <external storage>/Mobbi/Reportes/P_7.jpg,
                // which is then written back with updatePreventivoForm.
                ContentValues values = new ContentValues();
                values.put("fk_id", itemId);
                long newId = datasource.insertPreventivoForm(values);
                Log.i("PreventivoFormActivity", "insertPreventivoForm: " + newId);


                values.clear();
                String st_fname = datasource.getPathElementoPreventivoForm(itemId) +"_" + String.valueOf(newId);
                String path = Environment.getExternalStorageDirectory() + "/Mobbi/Reportes/" + st_fname + ".jpg";
                Log.i("PreventivoFormActivity", "C_PATH_ELEMENTO: " + path);
                values.put("tx_path_completo", path);
                datasource.updatePreventivoForm(values,String.valueOf(newId));

                addFormFragment(newId);
            }
        });

        loadForms();

    }

    public void sendSnack(String txt) {
        // Anchors the snackbar to the coordinator when one is set, otherwise to the floating
        // button.
        Snackbar.make(coordinator != null ? coordinator : fab, txt, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onFragmentInteraction(int tag, long id) {

    }


    /**
     * Each call puts the row id under the ID argument, creates a fragment instance for that row
     * and increments fragmentCount.
     */
    private void addFormFragment(long itemId) {
        Bundle arguments = new Bundle();

        arguments.putLong("ID", itemId);
        final FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        PreventivoFormFragment fg = PreventivoFormFragment.newInstance(itemId);

        fragmentCount++;
    }

    private void loadForms() {
        // Visits each child row of this report in cursor order, then closes the cursor; an empty
        // result calls addFormFragment zero times.
        Cursor cursor= datasource.getPreventivosFormByFkId(String.valueOf(itemId));
        if (cursor.moveToFirst()) {
            do {
                addFormFragment(cursor.getLong(cursor.getColumnIndex("_id")));
            } while (cursor.moveToNext());
        }
        cursor.close();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("PreventivoFormActivity", "requestCode: " + requestCode + " - resultCode: " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_reportes_form_tab;
    }
}
