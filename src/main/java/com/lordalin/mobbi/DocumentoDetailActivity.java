package com.lordalin.mobbi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.mobbiar.R;

/**
 * Shows one document, chosen by the item_id extra, in a detail fragment.
 */
public class DocumentoDetailActivity extends Activity {

    private Tracker oTracker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documento_detail);


        // The cast requires MainApp to be the application class.
        oTracker = ((MainApp) getApplication()).getDefaultTracker();


        // Option to GO back to the parent activity in action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            // The id is copied unchanged into the fragment arguments. It is null if the extra was
            // not sent.
            arguments.putString("item_id",
                    getIntent().getStringExtra("item_id"));
            DocumentoDetailFragment fragment = new DocumentoDetailFragment();
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction()
                    .add(R.id.documento_detail_container, fragment)
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen sends another screen view.
        oTracker.setScreenName("DocumentoDetailActivity");
        oTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean salir;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button. In the case of this
            // activity, the Up button is shown.

            NavUtils.navigateUpTo(this, new Intent(this, DocumentoListActivity.class));
            // Sets the animation for the transition back to the list activity.
            overridePendingTransition(R.anim.right_out, R.anim.left_in);
            salir = true;
        } else {
            salir = super.onOptionsItemSelected(item);
        }

        return salir;
    }
}
