/*
 * When an address page becomes the selected one, its formatted address is shown as the host's
 * title and the adapter is told which page is selected. The adapter maps a pager position to an
 * index in the shared address list. The pager's context must be a MainScreen.
 */
package com.sky.forecast.weather.radar.forecast.customview;

import android.support.v4.view.ViewPager;

import com.sky.forecast.weather.radar.MainScreen;
import com.sky.forecast.weather.radar.adapter.AddressPagerAdapter;
import com.sky.forecast.weather.radar.datamodel.location.Address;
import com.sky.forecast.weather.radar.myview.CustomViewPager;

import java.util.ArrayList;

/**
 * A selected page loads its address and its name becomes the title.
 */
public class PagePositionListener implements ViewPager.OnPageChangeListener {
    private final CustomViewPager viewPager;
    private final AddressPagerAdapter adapter;
    private final ArrayList<Address> addresses;

    public PagePositionListener(CustomViewPager viewPager, AddressPagerAdapter adapter, ArrayList<Address> addresses) {
        this.viewPager = viewPager;
        this.adapter = adapter;
        this.addresses = addresses;
    }

    @Override
    public void onPageSelected(int position) {
        // addressIndex turns the pager position into a list index, and the list must hold that
        // index or get throws.
        String name = addresses.get(adapter.addressIndex(position)).getFormatted_address();
        // When the formatted address is missing, the previous title stays, but the page is still
        // selected below.
        if (name != null) {
            ((MainScreen) viewPager.getContext()).setTitleText(name);
        }
        adapter.selectPage(position);
    }

    /**
     * Scroll progress and scroll state are ignored; only the selected page matters.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
