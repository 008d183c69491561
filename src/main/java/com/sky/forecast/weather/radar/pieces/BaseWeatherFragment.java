package com.sky.forecast.weather.radar.pieces;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.android.volley.VolleyError;
import com.sky.forecast.weather.radar.MainScreen;
import com.sky.forecast.weather.radar.db.PreferenceHelper;
import com.sky.forecast.weather.radar.forecast.RequestCallback;
import com.sky.forecast.weather.radar.froweather.R;
import com.sky.forecast.weather.radar.internet.RequestType;
import com.sky.forecast.weather.radar.utils.WeatherUtils;
import com.utility.UtilsLib;

/**
 * Base of the weather page and its detail screens: the host MainScreen, the unit settings and the
 * hooks the drawer calls after a setting change.
 */
public class BaseWeatherFragment extends Fragment implements RequestCallback {
    protected MainScreen mainScreen;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainScreen) {
            mainScreen = (MainScreen) context;
        }
    }

    public boolean isFahrenheit() {
        return PreferenceHelper.getBooleanSPR("KEY_TEMPERATURE_F", getContext(), true);
    }

    public boolean is12HourFormat() {
        return PreferenceHelper.getBooleanSPR("KEY_TIME_FORMAT_12H", getContext());
    }

    public void showErrorMessage(String message) {
        UtilsLib.showToast(getContext(), message);
    }

    /**
     * A detail screen opens over the pager: the address as title, the background of the forecast
     * icon, the back arrow, and the location controls locked. MainScreen restores home on back.
     */
    protected void showAsDetail(String addressName, String icon) {
        mainScreen.setTitleText(addressName);
        mainScreen.applyBackground(WeatherUtils.getBackgroundResource(icon));
        mainScreen.setNavIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_back));
        mainScreen.setLocationLocked(true);
    }

    /** Temperature unit changed. */
    public void updateTemperatures() {
    }

    /** Wind speed unit changed. */
    public void updateWindText() {
    }

    /** Time format changed. */
    public void reloadViews() {
    }

    public void updateTimeText() {
    }

    @Override
    public void onSuccess(RequestType type, String result, String url) {
    }

    @Override
    public void onError(RequestType type, int errorCode, String errorMsg) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
