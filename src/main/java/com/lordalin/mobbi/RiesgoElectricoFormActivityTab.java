/*
 * Lists and creates form records that belong to one parent item id in a local SQLite store.
 * onCreate resolves the item id, opens the DAO for writing and loads the existing rows, calling
 * showPreventivoFragment once for each row. The floating button inserts a new row, derives an
 * image path from its generated id, writes that path back to the same row, and then calls
 * showPreventivoFragment with the new id. fragmentCount grows by one on each of those calls.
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
import android.util.Log;
import android.view.View;

import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

public class RiesgoElectricoFormActivityTab extends BaseActivity implements PreventivoFormFragment.OnFragmentInteractionListener {

    public static final String ARG_ITEM_ID = "ARG_ITEM_ID";
    public DaoSqliteSt datasource;
    private int fragmentCount = 1;
    private Long itemId = null;
    private FloatingActionButton fab;
    private TabLayout tabLayout;
    private CoordinatorLayout coordinatorLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is read first and intent extras second, so an id in the intent extras wins.
        // Bundle.getLong yields 0 when the key is absent.
        if (savedInstanceState != null) itemId = savedInstanceState.getLong(ARG_ITEM_ID);
        Bundle b = getIntent().getExtras();
        if( b != null ) itemId = b.getLong(ARG_ITEM_ID);

        datasource = new DaoSqliteSt(this);
        // The DAO is opened once here and held for the activity's lifetime. The click handler and
        // loadPreventivoForms both depend on it being open.
        datasource.openw();

        tabLayout = (TabLayout)findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener( new TabLayout.OnTabSelectedListener() {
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

        fab = (FloatingActionButton)findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //insertar en db
                ContentValues cv = new ContentValues();
                cv.put("fk_id", itemId);
                long id = datasource.insertPreventivoForm(cv);
                Log.i("PreventivoFormActivity", "insertPreventivoForm: " + id);

                // The values are cleared so that the later update writes only tx_path_completo and
                // does not repeat fk_id.
                cv.clear();
                //obtener path del elemento
                String elementoPath = datasource.getPathElementoPreventivoForm(itemId)+"_"+String.valueOf(id);

                // For example, an element path "A" and a new id 7 give <external
                // storage>/Mobbi/Reportes/A_7.jpg.
                elementoPath = Environment.getExternalStorageDirectory()+"/Mobbi/Reportes/" + elementoPath+".jpg";
                Log.i("PreventivoFormActivity", "C_PATH_ELEMENTO: " + elementoPath);
                cv.put("tx_path_completo", elementoPath);

                // The update targets the row just inserted, using the id as text.
                datasource.updatePreventivoForm(cv, String.valueOf(id));

                showPreventivoFragment(id);
            }
        });

        loadPreventivoForms();
    }



    public void sendSnack(String msg) {
        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT).show();
    }

    private void showPreventivoFragment(long id ) {
        Bundle b = new Bundle();
        b.putLong("ID", id);
        getSupportFragmentManager().beginTransaction();
        PreventivoFormFragment.newInstance(id);
        fragmentCount += 1;
    }

    private void loadPreventivoForms() {
        // Rows are matched by fk_id against itemId as text. When the item has no rows, moveToFirst
        // is false and the cursor is only closed.
        Cursor c = datasource.getPreventivosFormByFkId(String.valueOf(itemId));
        if ( c.moveToFirst() ) {
            do {
                long id = c.getLong(c.getColumnIndex("_id"));
                showPreventivoFragment(id);
            } while ( c.moveToNext() );
        }
        c.close();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_reportes_form_tab;
    }

    @Override
    public void onFragmentInteraction(int nFrase, long id) {

    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Only the request and result codes are logged here. The result is then passed on to the
        // superclass unchanged.
        Log.i("PreventivoFormActivity", "requestCode: " + requestCode +" - resultCode: " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
    }
}
