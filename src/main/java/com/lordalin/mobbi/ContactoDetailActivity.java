package com.lordalin.mobbi;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordalin.mobbiar.R;

/**
 * An activity representing a single contact detail screen. This activity is only
 * used on handset devices. On tablet-size devices, item details are presented
 * side-by-side with a list of items in a {@link ContactoListActivity}.
 * <p>
 * This activity is mostly just a 'shell' activity containing nothing more than
 * a {@link ContactoDetailFragment}.
 */
public class ContactoDetailActivity extends Activity {

    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacto_detail);
        MainApp application = (MainApp) getApplication();
        tracker = application.getDefaultTracker();

        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBar actionBar = getActionBar();
        // A transparent icon hides the application icon in the action bar while the Up arrow stays
        // visible.
        ColorDrawable iconColor = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        actionBar.setIcon(iconColor);

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        // For more information, see the Fragments API guide at:
        //
        // http://developer.android.com/guide/components/fragments.html
        //
        if (savedInstanceState == null) {

            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            // The whole serialized Contacto is passed through from the launching intent; the
            // fragment never looks it up by id.
            arguments.putSerializable(ContactoDetailFragment.ARG_CONTACTO,
                    getIntent().getSerializableExtra(ContactoDetailFragment.ARG_CONTACTO));
            ContactoDetailFragment fragment = new ContactoDetailFragment();
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction()
                    .add(R.id.contacto_detail_container, fragment)
                    .commit();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Sent on every resume, so returning to this screen from another one counts as a new
        // screen view.
        tracker.setScreenName("ContactoDetailActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean returnd = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button. In the case of this
                // activity, the Up button is shown. Use NavUtils to allow users
                // to navigate up one level in the application structure. For
                // more details, see the Navigation pattern on Android Design:
                //
                // http://developer.android.com/design/patterns/navigation.html#up-vs-back
                //
                Intent iContactoList = new Intent(this, ContactoListActivity.class);
                // After navigating up, the reversed slide animation mirrors the one used when the
                // list opened this screen.
                NavUtils.navigateUpTo(this, iContactoList);
                overridePendingTransition(R.anim.right_out, R.anim.left_in);
                break;
            default:
                returnd = super.onOptionsItemSelected(menuItem);
        }
        return returnd;
    }

}
