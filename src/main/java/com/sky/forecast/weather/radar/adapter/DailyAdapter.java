/*
 * Binds a list of forecast days to item_day cells: each cell shows the weekday and day/month of
 * the day's time in the given time zone, the day's icon from WeatherUtils, and its highest and
 * lowest temperatures rounded in the unit saved under KEY_TEMPERATURE_F. formatDay and degrees are
 * static so other code can reuse them; DailyBarAdapter takes formatDay for its day names. Taps go
 * to the click listener with the isDetail flag. Touches also go to that listener, but only when it
 * implements ItemTouchListener as well.
 */
package com.sky.forecast.weather.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sky.forecast.weather.radar.datamodel.weather.DataDay;
import com.sky.forecast.weather.radar.db.PreferenceHelper;
import com.sky.forecast.weather.radar.forecast.ItemClickListener;
import com.sky.forecast.weather.radar.forecast.ItemTouchListener;
import com.sky.forecast.weather.radar.froweather.R;
import com.sky.forecast.weather.radar.utils.WeatherUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/** Day cells (ll_day): weekday and date in the place's time zone, icon, highest and lowest temperature. */
public class DailyAdapter extends RecyclerView.Adapter<DailyAdapter.Holder> {
    private final Context context;
    private final ArrayList<DataDay> days;
    private final String timeZone;
    private final ItemClickListener listener;
    /**
     * Passed unchanged to each onViewClick call, and not used in any other way here.
     */
    private final boolean isDetail;

    public DailyAdapter(Context context, ArrayList<DataDay> days, String timeZone, ItemClickListener listener,
                        boolean isDetail) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.listener = listener;
        this.isDetail = isDetail;
    }

    /** A day's time (unix s) in the place's time zone. */
    static String formatDay(long time, String timeZone, String pattern) {
        // A new formatter is built on each call, and the zone falls back to UTC when none is
        // given. The time is in unix seconds, so it is multiplied by 1000 for Date; e.g.
        // 1700000000 s becomes 1700000000000 ms.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone(timeZone == null ? "UTC" : timeZone));
        return format.format(new Date(time * 1000L));
    }

    /** A Fahrenheit value in the chosen unit, e.g. "21°". */
    public static String degrees(Context context, double fahrenheit) {
        // Fahrenheit is the default when KEY_TEMPERATURE_F was never saved. Values arrive in
        // Fahrenheit and are converted only for display. Math.round returns a long, so 69.6 shows
        // as "70°".
        boolean isF = PreferenceHelper.getBooleanSPR("KEY_TEMPERATURE_F", context, true);
        return Math.round(isF ? fahrenheit : WeatherUtils.fahrenheitToCelsius(fahrenheit)) + "\u00B0";
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_day, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        DataDay day = days.get(position);
        // Both labels use the place's zone, not the device's, so a day's time near midnight keeps
        // the place's weekday and date.
        holder.name.setText(formatDay(day.getTime(), timeZone, "EEE"));
        holder.date.setText(formatDay(day.getTime(), timeZone, "dd/MM"));
        holder.icon.setImageResource(WeatherUtils.getIconResource(day.getIcon()));
        holder.max.setText(degrees(context, day.getTemperatureMax()));
        holder.min.setText(degrees(context, day.getTemperatureMin()));
        // The listener may be null, and clicks are then ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onViewClick(v, isDetail);
                }
            }
        });
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are passed on only when the click listener also implements
                // ItemTouchListener. Otherwise they get only the view's normal handling.
                if (listener instanceof ItemTouchListener) {
                    ((ItemTouchListener) listener).onItemTouch(v, position);
                }
                // Returning false leaves the event unconsumed, so the click listener above still
                // fires.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    /**
     * Looks up the cell's five views once, so that binding does no further lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, date, max, min;
        final ImageView icon;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_day_name);
            date = view.findViewById(R.id.tv_day_date);
            icon = view.findViewById(R.id.iv_day_icon);
            max = view.findViewById(R.id.tv_day_max);
            min = view.findViewById(R.id.tv_day_min);
        }
    }
}
