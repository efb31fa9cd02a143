package com.lordalin.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

/**
 * FragmentStatePagerAdapter que crea cada pagina con getFragmentItem y, cuando el pager vuelve a
 * pedir una pagina que sigue viva, se la pasa a updateFragmentItem en lugar de crearla de nuevo.
 */
public abstract class FragmentAdvanceStatePagerAdapter extends FragmentStatePagerAdapterCustom {

    public FragmentAdvanceStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract Fragment getFragmentItem(int position);

    public abstract void updateFragmentItem(int position, Fragment fragment);

    @Override
    public Fragment getItem(int position) {
        return getFragmentItem(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment anterior = getFragment(position);
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment == anterior) {
            updateFragmentItem(position, fragment);
        }
        return fragment;
    }
}
