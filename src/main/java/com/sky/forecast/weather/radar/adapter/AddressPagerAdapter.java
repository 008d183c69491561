package com.sky.forecast.weather.radar.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.sky.forecast.weather.radar.datamodel.location.Address;
import com.sky.forecast.weather.radar.pieces.HomeFragment;

import java.util.ArrayList;

/**
 * Pages of the home pager over the live address list: item 0 is the ad card (the list's last
 * entry), item i shows address i - 1.
 */
public class AddressPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Address> addresses;
    private final SparseArray<Fragment> pages = new SparseArray<>();
    /** The selected item whose page has no view yet; item 0 is shown first. -1 when none. */
    private int pending = 0;

    private final FragmentManager fm;
    /** Registered only while a selected page waits for its view. */
    private final FragmentManager.FragmentLifecycleCallbacks viewCreated = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
            if (pending >= 0 && pages.get(pending) == f) {
                loadPage(pending);
            }
        }
    };

    public AddressPagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);
        this.fm = fm;
        this.addresses = addresses;
        fm.registerFragmentLifecycleCallbacks(viewCreated, false);
    }

    /** The address index shown by a pager item. */
    public int addressIndex(int position) {
        return position == 0 ? addresses.size() - 1 : position - 1;
    }

    /** The live page of an item, built on first use. */
    @Override
    public Fragment getItem(int position) {
        Fragment page = pages.get(position);
        if (page == null) {
            page = HomeFragment.newInstance(addresses.get(addressIndex(position)), position == 1, position);
            pages.put(position, page);
        }
        return page;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment page = (Fragment) super.instantiateItem(container, position);
        pages.put(position, page);
        return page;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    /** Makes the item's page load its address, now or once its view exists. */
    public void selectPage(int position) {
        pending = position;
        Fragment page = pages.get(position);
        if (page != null && page.getView() != null) {
            loadPage(position);
        } else {
            fm.unregisterFragmentLifecycleCallbacks(viewCreated);
            fm.registerFragmentLifecycleCallbacks(viewCreated, false);
        }
    }

    /** Reloads the weather of the item's page. */
    public void refreshPage(int position) {
        Fragment page = pages.get(position);
        if (page != null && page.getView() != null && !addresses.get(addressIndex(position)).isAdView()) {
            ((HomeFragment) page).onRefresh();
        }
    }

    private void loadPage(int position) {
        pending = -1;
        fm.unregisterFragmentLifecycleCallbacks(viewCreated);
        int index = addressIndex(position);
        ((HomeFragment) pages.get(position)).updateAddress(addresses.get(index), index == 0);
    }
}
