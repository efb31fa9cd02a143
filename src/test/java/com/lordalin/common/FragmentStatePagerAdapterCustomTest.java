package com.lordalin.common;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FragmentStatePagerAdapterCustomTest {

    private final Fragment[] creados = new Fragment[3];

    /**
     * NfcActivity and CtoTabActivity read their pages through getFragment: null for a page the
     * pager has not built (or has dropped), else the live fragment of that position.
     */
    @Test
    public void fragmentoVivoDeCadaPosicion() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        FragmentStatePagerAdapterCustom adapter = new FragmentStatePagerAdapterCustom(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                creados[position] = new Fragment();
                return creados[position];
            }

            @Override
            public int getCount() {
                return 3;
            }
        };
        assertNull(adapter.getFragment(0));

        pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(creados[0], adapter.getFragment(0));
        assertTrue(adapter.getFragment(0).isAdded());
        assertNull(adapter.getFragment(2));

        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(creados[2], adapter.getFragment(2));
        assertNull(adapter.getFragment(0));
    }
}
