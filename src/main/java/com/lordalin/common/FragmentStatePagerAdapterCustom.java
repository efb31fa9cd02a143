package com.lordalin.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * FragmentStatePagerAdapter que ademas devuelve el fragmento vivo de cada posicion.
 */
public abstract class FragmentStatePagerAdapterCustom extends FragmentStatePagerAdapter {

    private final SparseArray<Fragment> fragmentos = new SparseArray<>();

    public FragmentStatePagerAdapterCustom(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentos.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentos.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Fragmento creado para la posicion, o null si el pager todavia no lo construyo (o ya lo
     * destruyo).
     */
    public Fragment getFragment(int position) {
        return fragmentos.get(position);
    }
}
