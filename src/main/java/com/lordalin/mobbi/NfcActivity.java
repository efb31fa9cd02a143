/*
 * Hosts a two-page pager with CTO and DROP tabs that shows and edits the '|'-separated record
 * stored on an NFC tag, and supplies the hooks NfcActivityBase needs to read and write it. A tag
 * read ends in textToView, which splits the payload on '|' and pushes the fields into both
 * fragments. A write starts with getText, which collects the fragments' text and appends a '#' end
 * marker that the base class's read path later cuts at. The tab strip and the ViewPager are kept
 * in step both ways, and the selected tab decides which fragment is validated and serialized.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

import com.lordalin.common.FragmentStatePagerAdapterCustom;
import com.lordalin.mobbiar.R;

import java.util.regex.Pattern;

public class NfcActivity extends NfcActivityBase implements TabLayout.OnTabSelectedListener, NfcCtoFragment.OnFragmentInteractionListener, NfcDropFragment.OnFragmentInteractionListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Computed once from the class's assertion setting; the check in onCreate throws only when
     * assertions are enabled.
     */
    static final boolean assertionsDisabled = !NfcActivity.class.desiredAssertionStatus();
    private FloatingActionButton fab2;
    private SharedPreferences inicioPrefs;
    /**
     * Last payload received, either from the NFC_DATA extra or from a tag read; the pager adapter
     * seeds new fragments from it.
     */
    private String scanData = "";
    private NfcActivity.NfcPagerAdapter pagerAdapter;
    private TabHost tabHost;
    private boolean tagFromIntent = false;
    private boolean extraFlag = false;
    /**
     * Intent extra key whose string value seeds scanData when the activity is started with it.
     */
    public final static String NFC_DATA = "NFC_DATA";

    @Override
    protected void showSnack(String msg, boolean esError, int size) {
        // Shown with no timeout; tapping OK only dismisses it, because the listener does nothing
        // and a Snackbar closes itself when its action is clicked.
        Snackbar.make(fab2, msg, Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }).setActionTextColor(Color.RED).show();
    }

    @Override
    protected void nfcRead(Intent intent) {

    }

    @Override
    protected Activity getChildActivity() {
        return this;
    }

    @Override
    protected boolean checkIfOK() {
        // Validation follows the visible tab: position 0 asks the CTO fragment, and any other
        // position asks the DROP fragment.
        if (tabLayout.getSelectedTabPosition() == 0)
            return ((NfcCtoFragment) pagerAdapter.getFragment(0)).checkIfOk();
        else
            return ((NfcDropFragment) pagerAdapter.getFragment(1)).checkIfOk();
    }

    @Override
    protected boolean dispach() {
        return true;
    }

    @Override
    protected String getText() {
        // Builds the text the base class writes to the tag. On the CTO tab it is the CTO fields
        // plus "#    ". On the DROP tab the CTO fields are prepended directly to the DROP text.
        // Any other position, such as -1 with no selection, leaves s null, and the write job then
        // skips writing and reports a failure. The '#' lets the read path cut off the trailing
        // bytes, so "a|b#    " reads back as "a|b".
        String s = null;
        if (tabLayout.getSelectedTabPosition() == 0)
            s = ((NfcCtoFragment) pagerAdapter.getFragment(0)).viewToText() + "#    ";
        else if (tabLayout.getSelectedTabPosition() == 1) {
            s = ((NfcDropFragment) pagerAdapter.getFragment(1)).viewToText();
            if (s != null)
                s = ((NfcCtoFragment) pagerAdapter.getFragment(0)).viewToText() + s + "#    ";
        }
        Log.i("NfcActivity", "getText: " + s + "#    ");
        if (s != null)
            s.replace("#", "");
        return s;
    }

    @Override
    protected FloatingActionButton getFabView() {
        // Called from the base onCreate, which keeps the returned view as its snackbar anchor;
        // caching it here lets showSnack use the same button.
        fab2 = (FloatingActionButton) this.findViewById(R.id.fab);
        return fab2;
    }

    @Override
    protected void textToView(String text) {
        Log.i("NfcActivity", "Recibido: " + text);
        // Hides the "Acerque el equipo al tag" prompt now that a tag has been read.
        dismissDialog();
        scanData = text;
        NfcCtoFragment ctoFragment = (NfcCtoFragment) pagerAdapter.getFragment(0);
        NfcDropFragment dropFragment = (NfcDropFragment) pagerAdapter.getFragment(1);
        // Pattern.quote is needed because a bare "|" is regex alternation and would split between
        // every character.
        String[] campos = scanData.trim().split(Pattern.quote("|"));
        if (campos.length > 0) {
            if (ctoFragment != null)
                ctoFragment.textToView(campos);
            if (dropFragment != null)
                dropFragment.textToView(campos);
            // Payloads with more than 12 fields open the DROP page; anything shorter, such as a
            // 9-field CTO record, opens the CTO page.
            if (campos.length > 12)
                viewPager.setCurrentItem(1);
            else
                viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_nfc;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stays null unless the launching intent carries an NFC tag extra.
        Tag tag = null;
        // super.onCreate runs first because the base class creates the NFC manager and the prompt
        // snackbar there, calling getFabView, before anything here relies on them.
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            scanData = bundle.getString(NFC_DATA, "");
            Log.i("NfcActivity", "scanData: " + scanData);
            tag = (Tag) this.getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
        }
        inicioPrefs = getSharedPreferences("Inicio", MODE_PRIVATE);
        tabHost = (TabHost) this.findViewById(android.R.id.tabhost);
        pagerAdapter = new NfcActivity.NfcPagerAdapter(getSupportFragmentManager());
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        //Viewpager
        viewPager = (ViewPager) findViewById(R.id.container);
        if (!assertionsDisabled && viewPager == null)
            throw new AssertionError();
        viewPager.setAdapter(pagerAdapter);
        // Together with setupWithViewPager this keeps tabs and pages in sync: swiping updates the
        // tab, and onTabSelected moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setOnTabSelectedListener(this);
        }
        // A tag in the launch intent takes precedence over NFC_DATA: scanData is cleared and the
        // tag is read. This is done last so that pagerAdapter and viewPager, which textToView uses
        // when the read finishes, already exist.
        if (tag != null) {
            tagFromIntent = true;
            scanData = "";
            procesarTag(tag);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean show = false;
        getMenuInflater().inflate(R.menu.menu_nfc, menu);
        MenuItem retainFragment = menu.findItem(R.id.action_reset);
        MenuItem logs = menu.findItem(R.id.action_reset_original);
        // The two reset items are made visible only when the "fl_betatester" preference is set;
        // otherwise they keep the visibility the menu resource gives them.
        show = inicioPrefs.getBoolean("fl_betatester", false);
        if (show) {
            if (retainFragment != null)
                retainFragment.setVisible(true);
            if (logs != null)
                logs.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each reset action only arms a pending flag in the base class; the tag is reset when the
        // next one is delivered to onNewIntent.
        if (id == R.id.action_reset) {
            resetTag();
        } else if (id == R.id.action_reset_original) {
            resetOriginalTag();
        } else
            return super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onFragmentInteraction(String text) {

    }

    class NfcPagerAdapter extends FragmentStatePagerAdapterCustom {

        public NfcPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            String central = "";
            String cto = "";
            String scanD = scanData;
            String[] campos;
            Fragment frag = null;
            // Position 0 gets the CTO fragment and position 1 the DROP fragment, both seeded with
            // the current scanData. Any other position returns null, which ViewPager does not
            // request because getCount is 2.
            switch (position) {
                case 0:
                    frag = NfcCtoFragment.newInstance(scanData);
                    break;
                case 1:
                    campos = scanData.trim().split(Pattern.quote("|"));
                    if (campos.length == 10) {
                        central = campos[1];
                        cto = campos[9];
                    }
                    frag = NfcDropFragment.newInstance(scanD);
                    break;
            }
            return frag;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These titles label the TabLayout tabs through setupWithViewPager.
            String title = "";
            switch (position) {
                case 0:
                    title = "CTO";
                    break;
                case 1:
                    title = "DROP";
                    break;
            }
            return title;
        }
    }
}
