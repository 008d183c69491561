/*
 * Binds forecast hours to item_hour cells. Each cell shows the hour's time formatted with the
 * place's offset, its icon, and its rounded temperature. The unit and the 12/24-hour choice are
 * fixed when the adapter is built rather than read on each bind, so a settings change takes effect
 * only with a new adapter. Clicks and touches go to two separate optional listeners, and touches
 * also report the cell's position.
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

import com.sky.forecast.weather.radar.datamodel.weather.DataHour;
import com.sky.forecast.weather.radar.forecast.ItemClickListener;
import com.sky.forecast.weather.radar.forecast.ItemTouchListener;
import com.sky.forecast.weather.radar.froweather.R;
import com.sky.forecast.weather.radar.utils.DateUtils;
import com.sky.forecast.weather.radar.utils.WeatherUtils;
import com.utility.UtilsLib;

import java.util.ArrayList;

/** Hour cells (ll_hour): time at the place, icon, temperature. Cells are 60 dp wide in 12-hour mode, else 50 dp. */
public class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.Holder> {
    private final Context context;
    private final ArrayList<DataHour> hours;
    /**
     * Passed with each time to DateUtils.formatTime; its unit is the one that method expects.
     */
    private final int offset;
    /**
     * When true, service values are shown in Fahrenheit as they are; when false, each value is
     * converted to Celsius for display.
     */
    private final boolean fahrenheit;
    private final boolean hour12;
    private final ItemClickListener clickListener;
    private final ItemTouchListener touchListener;

    public HourlyAdapter(Context context, ArrayList<DataHour> hours, int offset, boolean fahrenheit,
                         boolean hour12, ItemClickListener clickListener, ItemTouchListener touchListener) {
        this.context = context;
        this.hours = hours;
        this.offset = offset;
        this.fahrenheit = fahrenheit;
        this.hour12 = hour12;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hour, parent, false);
        // The width is set in code on each new cell. The wider cell goes with the 12-hour label
        // such as "11 PM", while the 24-hour label looks like "23:00".
        view.getLayoutParams().width = UtilsLib.convertDPtoPixel(context, hour12 ? 60 : 50);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        DataHour hour = hours.get(position);
        // Seconds are turned into milliseconds before formatting. The pattern "h a" gives e.g. "3
        // PM", and "HH:mm" gives "15:00".
        holder.time.setText(DateUtils.formatTime(hour.getTime() * 1000L, offset, hour12 ? "h a" : "HH:mm"));
        holder.icon.setImageResource(WeatherUtils.getIconResource(hour.getIcon()));
        // Math.round of a double returns a long, so 72.5 shows as "73°".
        holder.temperature.setText(Math.round(fahrenheit ? hour.getTemperature()
                : WeatherUtils.fahrenheitToCelsius(hour.getTemperature())) + "\u00B0");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Always passes false as the flag, while DailyAdapter passes its isDetail
                    // value.
                    clickListener.onViewClick(v, false);
                }
            }
        });
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchListener != null) {
                    touchListener.onItemTouch(v, position);
                }
                // Returning false leaves the event for the click listener.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView time, temperature;
        final ImageView icon;

        Holder(View view) {
            super(view);
            time = view.findViewById(R.id.tv_hour_time);
            icon = view.findViewById(R.id.iv_hour_icon);
            temperature = view.findViewById(R.id.tv_hour_temp);
        }
    }
}
