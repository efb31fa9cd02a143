package com.lordalin.mobbi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.lordalin.mobbiar.R;

/**
 * Muestra las fotos de un reporte.
 * Enlaza con: {@link com.lordalin.mobbi.ReporteFotosFragment}
 */
public class ReporteFotosActivity extends BaseActivity {

    /**
     * Primera vez para crear los fragmentos
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarIcon(0, true);
        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            ReporteFotosFragment fragment = (ReporteFotosFragment) ReporteFotosFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.incidencia_detail_container, fragment)
                    .commit();
        }
    }

    /**
     * Layout de la actividad.
     * @return R.layout.activity_reportes_activity
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_reportes_activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean result;
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button. In the case of this
            // activity, the Up button is shown. Use NavUtils to allow users
            // to navigate up one level in the application structure.
            NavUtils.navigateUpTo(this, new Intent(this, ReportesActivity.class));
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
