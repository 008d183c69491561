/*
 * Shows one day's forecast on its own detail screen. newInstance packs the place and a unix time
 * into the arguments. onCreateView opens the detail title and back arrow, shows a loading dialog
 * and asks WeatherFetcher for that time. The reply comes back to this fragment's RequestCallback
 * methods, and each of them first dismisses the loading dialog. A parsed reply fills the date,
 * icon, temperatures, summary, detail line and hour strip through showDay. The views are found
 * before the request starts, so they exist when a reply arrives.
 */
package com.sky.forecast.weather.radar.pieces;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.sky.forecast.weather.radar.adapter.DailyAdapter;
import com.sky.forecast.weather.radar.adapter.HourlyAdapter;
import com.sky.forecast.weather.radar.datamodel.weather.DataDay;
import com.sky.forecast.weather.radar.datamodel.weather.WeatherEntity;
import com.sky.forecast.weather.radar.db.PreferenceHelper;
import com.sky.forecast.weather.radar.froweather.R;
import com.sky.forecast.weather.radar.internet.RequestType;
import com.sky.forecast.weather.radar.internet.WeatherFetcher;
import com.sky.forecast.weather.radar.utils.DateUtils;
import com.sky.forecast.weather.radar.utils.WeatherUtils;

/** The day detail screen: the weather of one day, fetched by its time (forecast type 5). */
public class DayDetailFactory extends BaseWeatherFragment {
    /**
     * These views are found in onCreateView and filled only by showDay.
     */
    private TextView dateText, temperatureText, summaryText, detailsText;
    private ImageView iconView;
    private RecyclerView hourList;

    /**
     * time is in unix seconds; a time of 0 makes WeatherFetcher ask for the forecast from now
     * instead of for that day.
     */
    public static DayDetailFactory newInstance(String addressName, String timeZone, double lat, double lng,
                                               long time) {
        DayDetailFactory fragment = new DayDetailFactory();
        Bundle args = new Bundle();
        args.putString("KEY_ADDRESS_NAME", addressName);
        args.putString("KEY_TIMEZONE", timeZone);
        args.putDouble("KEY_LAT", lat);
        args.putDouble("KEY_LNG", lng);
        args.putLong("KEY_TIME", time);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.day_detail, container, false);
        dateText = view.findViewById(R.id.tv_detail_date);
        iconView = view.findViewById(R.id.iv_detail_icon);
        temperatureText = view.findViewById(R.id.tv_detail_temperature);
        summaryText = view.findViewById(R.id.tv_detail_summary);
        detailsText = view.findViewById(R.id.tv_detail_values);
        hourList = view.findViewById(R.id.rv_detail_hours);
        Bundle args = getArguments();
        // No icon is known until the reply arrives, so showDay sets the background again from the
        // day's icon.
        showAsDetail(args.getString("KEY_ADDRESS_NAME"), null);
        WeatherUtils.showLoading(getContext(), getString(R.string.alert_loading_data));
        // Each view creation makes a new WeatherFetcher, so the guard for a request already in
        // flight never blocks this one; the fragment itself receives the reply.
        new WeatherFetcher(this).requestWeather(args.getDouble("KEY_LAT"), args.getDouble("KEY_LNG"),
                args.getLong("KEY_TIME"));
        return view;
    }

    @Override
    public void onSuccess(RequestType type, String result, String url) {
        WeatherUtils.dismissLoading();
        WeatherEntity weather = WeatherUtils.parseWeather(result);
        // parseWeather may give null. A reply that arrives after the fragment has left its
        // activity is dropped, because showDay needs the context, the host and the views.
        if (weather != null && isAdded()) {
            showDay(weather);
        }
    }

    /**
     * The service's own message is shown here, while onErrorResponse shows the fixed network text.
     */
    @Override
    public void onError(RequestType type, int errorCode, String errorMsg) {
        WeatherUtils.dismissLoading();
        if (isAdded()) {
            showErrorMessage(errorMsg);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        WeatherUtils.dismissLoading();
        if (isAdded()) {
            showErrorMessage(getString(R.string.network_not_found));
        }
    }

    private void showDay(WeatherEntity weather) {
        Context context = getContext();
        // The service offset is hours as text. For example, "5.5" gives 3600000 × 5.5 = 19,800,000
        // ms, which is passed with each time to the formatters.
        int offset = (int) (3600000 * Float.parseFloat(weather.getOffset()));
        // The first daily entry is the requested day. Its time is in seconds, so it is multiplied
        // by 1000.
        DataDay day = weather.getDaily().getData().get(0);
        long time = day.getTime() * 1000L;
        mainScreen.applyBackground(WeatherUtils.getBackgroundResource(day.getIcon()));
        dateText.setText(DateUtils.formatLocalized(time, offset, "EEEE", context) + " "
                + DateUtils.formatDate(time, offset, context));
        iconView.setImageResource(WeatherUtils.getIconResource(day.getIcon()));
        temperatureText.setText(DailyAdapter.degrees(context, day.getTemperatureMax()) + " / "
                + DailyAdapter.degrees(context, day.getTemperatureMin()));
        summaryText.setText(WeatherUtils.translateSummary(day.getSummary(), context));
        double speed = day.getWindSpeed();
        // The speed is taken as mph. Unit 0 converts it to km/h, unit 1 shows it as it is (7.6
        // shows as 8 with the MPH text), and any other value converts it to m/s.
        int unit = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
        String wind = unit == 0 ? Math.round(WeatherUtils.mphToKmh(speed)) + " " + getString(R.string.distance_km)
                : unit == 1 ? Math.round(speed) + " " + getString(R.string.MPH)
                : Math.round(WeatherUtils.mphToMps(speed)) + " " + getString(R.string.distance_mpers);
        // Sunrise and sunset use "hh:mm a" under the 12-hour setting, e.g. "06:42 AM", and "HH:mm"
        // otherwise.
        String pattern = is12HourFormat() ? "hh:mm a" : "HH:mm";
        // Humidity and rain chance arrive as fractions and are shown as whole percents: 0.64
        // becomes 64.
        detailsText.setText(getString(R.string.txt_day_details, Math.round(day.getHumidity() * 100),
                Math.round(day.getPrecipProbability() * 100), wind,
                DateUtils.formatTime(day.getSunriseTime() * 1000L, offset, pattern),
                DateUtils.formatTime(day.getSunsetTime() * 1000L, offset, pattern)));
        // The hour strip scrolls horizontally. It gets the same offset, and the unit and time
        // settings as they are read at this moment.
        hourList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        hourList.setAdapter(new HourlyAdapter(context, weather.getHourly().getData(), offset, isFahrenheit(),
                is12HourFormat(), null, null));
    }
}
