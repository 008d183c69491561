/*
 * The drawer keeps the app's display settings in step with PreferenceHelper and passes each change
 * to the live pages. onCreateView makes this fragment the click listener of every control in
 * CLICK_IDS and shows the saved state through refresh. onClick either saves the touched setting or
 * hands locations, home, lock screen and notifications to the callback or the host MainScreen. For
 * a saved display setting it then calls the matching hook of each BaseWeatherFragment that has a
 * view. Every branch except locations and home ends in refresh. setup must run before a locations
 * or home click, because it stores the static drawer references that onClick uses to close the
 * drawer.
 */
package com.sky.forecast.weather.radar.pieces;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.sky.forecast.weather.radar.MainScreen;
import com.sky.forecast.weather.radar.dailynoti.DailyNotiHelper;
import com.sky.forecast.weather.radar.db.PreferenceHelper;
import com.sky.forecast.weather.radar.forecast.LockStateListener;
import com.sky.forecast.weather.radar.froweather.R;
import com.sky.forecast.weather.radar.services.NotiSer;

import java.util.Arrays;

/**
 * The home screen's drawer: locations, home, and the settings. A changed setting reaches every
 * live page through its update hooks.
 */
public class NaviDrawFrag extends Fragment implements View.OnClickListener, LockStateListener {
    /**
     * Static, and set only in setup; onClick closes drawerView through drawerLayout.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    /**
     * These two arrays line up by position: the button RADAR_IDS[i] saves the type RADAR_TYPES[i],
     * so the wind button saves "Wind".
     */
    private static final String[] RADAR_TYPES = {"Rain", "Wind", "Temperature", "Clouds"};
    private static final int[] RADAR_IDS = {R.id.rb_radar_rain, R.id.rb_radar_wind, R.id.rb_radar_temperature, R.id.rb_radar_clouds};
    /**
     * A button's position here is the stored wind unit: 0 for km/h, 1 for mph, 2 for m/s.
     * DayDetailFactory reads the same numbering.
     */
    private static final int[] WIND_IDS = {R.id.rb_wind_kmh, R.id.rb_wind_mph, R.id.rb_wind_ms};
    /**
     * Each of these controls gets this fragment as its click listener; a control missing from this
     * list never reaches onClick.
     */
    private static final int[] CLICK_IDS = {R.id.tv_drawer_locations, R.id.tv_drawer_home, R.id.rb_temp_f, R.id.rb_temp_c,
            R.id.rb_wind_kmh, R.id.rb_wind_mph, R.id.rb_wind_ms, R.id.rb_time_12h, R.id.rb_time_24h,
            R.id.cb_daily_summary, R.id.rb_radar_rain, R.id.rb_radar_wind, R.id.rb_radar_temperature,
            R.id.rb_radar_clouds, R.id.cb_lock_screen, R.id.cb_notification_ongoing, R.id.cb_daily_news};
    private NaviDrawerCallback callback;
    private View rootView;

    public interface NaviDrawerCallback {
        void onDrawerItemSelected(int position);
    }

    /**
     * The host must be a MainScreen. Registering here lets MainScreen tick the lock box when its
     * own lock control changes the setting.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((MainScreen) context).setLockStateListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.navi_drawer, container, false);
        for (int id : CLICK_IDS) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        refresh();
        return rootView;
    }

    /**
     * fragmentId is the id of this drawer's view in the activity layout.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        NaviDrawFrag.drawerLayout = drawerLayout;
        drawerView = getActivity().findViewById(fragmentId);
        // Setting the toolbar as action bar without home-as-up drops its icon: the menu icon is put back after.
        drawerLayout.post(() -> toolbar.setNavigationIcon(R.drawable.ic_menu));
    }

    public void setCallback(NaviDrawerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** Shows the saved settings. */
    public void refresh() {
        Context c = getContext();
        // Does nothing before onCreateView or after detach, so MainScreen or onResume can call it
        // at any time.
        if (c == null || rootView == null) {
            return;
        }
        check(R.id.rg_temperature, PreferenceHelper.getBooleanSPR("KEY_TEMPERATURE_F", c, true) ? R.id.rb_temp_f : R.id.rb_temp_c);
        // A stored wind unit above 2 is shown as m/s.
        check(R.id.rg_wind, WIND_IDS[Math.min(2, PreferenceHelper.getIntSPR("key_wind_speed_unit", c, 0))]);
        check(R.id.rg_time, PreferenceHelper.getBooleanSPR("KEY_TIME_FORMAT_12H", c) ? R.id.rb_time_12h : R.id.rb_time_24h);
        // An unknown or missing radar type gives index -1, which Math.max turns into 0, the first
        // button (Rain).
        check(R.id.rg_radar, RADAR_IDS[Math.max(0, Arrays.asList(RADAR_TYPES).indexOf(PreferenceHelper.getRadarHomeScreenType(c)))]);
        setChecked(R.id.cb_daily_summary, PreferenceHelper.getBooleanSPR("KEY_SHOW_SUMMARY", c, true));
        setChecked(R.id.cb_lock_screen, PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", c));
        setChecked(R.id.cb_notification_ongoing, PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", c));
        setChecked(R.id.cb_daily_news, DailyNotiHelper.isNotiEnabled(c));
    }

    @Override
    public void onLockChanged(boolean locked, String source) {
        // Only the box changes here; the setting itself was saved by MainScreen.
        setChecked(R.id.cb_lock_screen, locked);
    }

    @Override
    public void onClick(View v) {
        Context c = getContext();
        MainScreen mainScreen = (MainScreen) getActivity();
        int id = v.getId();
        // Both values are -1 unless the clicked view is a wind or radar button. They pick the
        // branch that saves the setting and the page hook that follows.
        int wind = indexOf(WIND_IDS, id);
        int radar = indexOf(RADAR_IDS, id);
        // checked is false for radio buttons and text items; only the check box branches read it.
        boolean checked = v instanceof CheckBox && ((CheckBox) v).isChecked();
        if (id == R.id.tv_drawer_locations || id == R.id.tv_drawer_home) {
            drawerLayout.closeDrawer(drawerView);
            // Position 0 means locations and 1 means home. setCallback must have been called
            // before this point. The early return skips refresh because nothing was saved.
            callback.onDrawerItemSelected(id == R.id.tv_drawer_locations ? 0 : 1);
            return;
        } else if (id == R.id.cb_lock_screen) {
            // MainScreen's own lock control asks for permission or confirmation and saves.
            mainScreen.findViewById(R.id.ll_lock_home).performClick();
        } else if (id == R.id.cb_notification_ongoing) {
            PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", checked, c);
            // Turning the option off cancels the alarm whose PendingIntent matches the NotiSer
            // intent with request code 0, then removes the notification NotiSer.ID_WEATHER.
            if (checked) {
                mainScreen.scheduleNotification();
            } else {
                ((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getService(c, 0,
                        new Intent(c, NotiSer.class), PendingIntent.FLAG_CANCEL_CURRENT));
                ((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NotiSer.ID_WEATHER);
            }
        } else if (id == R.id.cb_daily_news) {
            DailyNotiHelper.setNotiEnabled(c, checked);
            // Turning it on also asks MainScreen for the overlay permission; turning it off asks
            // for nothing.
            if (checked) {
                mainScreen.showOverlayPermission(true);
            }
        } else {
            // The drawer saves only these settings itself, and then passes them to the pages; at
            // most one of these branches matches a given id.
            if (id == R.id.rb_temp_f || id == R.id.rb_temp_c) {
                PreferenceHelper.saveBooleanSPR("KEY_TEMPERATURE_F", id == R.id.rb_temp_f, c);
            } else if (wind >= 0) {
                PreferenceHelper.saveIntSPR("key_wind_speed_unit", wind, c);
            } else if (id == R.id.rb_time_12h || id == R.id.rb_time_24h) {
                PreferenceHelper.saveBooleanSPR("KEY_TIME_FORMAT_12H", id == R.id.rb_time_12h, c);
            } else if (id == R.id.cb_daily_summary) {
                PreferenceHelper.saveBooleanSPR("KEY_SHOW_SUMMARY", checked, c);
            } else if (radar >= 0) {
                PreferenceHelper.saveRadarHomeScreenType(c, RADAR_TYPES[radar]);
            }
            // Each fragment in this fragment manager that is a BaseWeatherFragment and has a view
            // gets one hook; fragments without a view are skipped.
            for (Fragment f : getFragmentManager().getFragments()) {
                if (f instanceof BaseWeatherFragment && f.getView() != null) {
                    BaseWeatherFragment page = (BaseWeatherFragment) f;
                    if (wind >= 0) {
                        page.updateWindText();
                    } else if (id == R.id.rb_time_12h || id == R.id.rb_time_24h) {
                        // A time format change calls both the time text hook and the view reload.
                        page.updateTimeText();
                        page.reloadViews();
                    } else {
                        // Unit, summary and radar type: the shown weather is redrawn whole.
                        page.updateTemperatures();
                    }
                }
            }
        }
        // Redraws every control from the saved values. For the lock box, the shown state follows
        // whatever MainScreen has saved by this point.
        refresh();
    }

    /**
     * Searches ids in order and returns the position of id, or -1 when it is absent.
     */
    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * RadioGroup.check and CheckBox.setChecked do not fire click listeners, so refresh never loops
     * back into onClick.
     */
    private void check(int groupId, int buttonId) {
        ((RadioGroup) rootView.findViewById(groupId)).check(buttonId);
    }

    /**
     * The rootView check matters because onLockChanged can arrive before the view exists: the
     * listener is registered in onAttach.
     */
    private void setChecked(int id, boolean checked) {
        if (rootView != null) {
            ((CheckBox) rootView.findViewById(id)).setChecked(checked);
        }
    }
}
