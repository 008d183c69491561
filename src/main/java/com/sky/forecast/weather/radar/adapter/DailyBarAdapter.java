/*
 * Binds precomputed BarChartItem values to item_day_bar cells, and pairs each bar with the DataDay
 * at the same position to get its weekday name. Both lists are read by the same index while
 * getItemCount follows the bar list, so the day list must be at least as long. Taps call
 * onDayClick with the position. Touches go to the same listener as well when it also implements
 * ItemTouchListener.
 */
package com.sky.forecast.weather.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sky.forecast.weather.radar.datamodel.BarChartItem;
import com.sky.forecast.weather.radar.datamodel.weather.DataDay;
import com.sky.forecast.weather.radar.forecast.ItemClickListener;
import com.sky.forecast.weather.radar.forecast.ItemTouchListener;
import com.sky.forecast.weather.radar.froweather.R;
import com.utility.UtilsLib;

import java.util.ArrayList;

/**
 * Day bars (rl_day_of_week_below): on a 100 dp scale from the week's highest temperature (top) to its
 * lowest, each bar spans the day's maximum to minimum, with the two values above and below it.
 */
public class DailyBarAdapter extends RecyclerView.Adapter<DailyBarAdapter.Holder> {
    private final Context context;
    private final ArrayList<BarChartItem> bars;
    private final ArrayList<DataDay> days;
    private final String timeZone;
    private final ItemClickListener listener;

    public DailyBarAdapter(Context context, ArrayList<BarChartItem> bars, ArrayList<DataDay> days, String timeZone,
                           ItemClickListener listener) {
        this.context = context;
        this.bars = bars;
        this.days = days;
        this.timeZone = timeZone;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_day_bar, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        BarChartItem item = bars.get(position);
        // The whole scale, from tempMax down to tempMin, is 100 dp converted to pixels.
        int scale = UtilsLib.convertDPtoPixel(context, 100);
        // Kept at least 1, so a week where every value is equal does not divide by zero.
        int range = Math.max(1, item.tempMax - item.tempMin);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.max.getLayoutParams();
        // The maximum label drops from the top by the day's distance below the week's highest
        // value. E.g. tempMax 80, tempMin 60 and max 75 give 100 dp × 5 / 20 = 25 dp. Integer
        // division truncates.
        params.topMargin = scale * (item.tempMax - item.max) / range;
        holder.max.setLayoutParams(params);
        // The bar height is the day's spread on the same scale, but never less than 4 dp, so a day
        // with spread 0 still shows a bar. E.g. spread 10 in a range of 20 gives 50 dp.
        holder.bar.getLayoutParams().height = Math.max(UtilsLib.convertDPtoPixel(context, 4), scale * item.spread / range);
        holder.name.setText(DailyAdapter.formatDay(days.get(position).getTime(), timeZone, "EEE"));
        // Values are shown exactly as stored in the item, with no unit conversion of the kind
        // DailyAdapter applies.
        holder.max.setText(item.max + "\u00B0");
        holder.min.setText(item.min + "\u00B0");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is required here, because it is called with no null check.
                listener.onDayClick(v, position, false);
            }
        });
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listener instanceof ItemTouchListener) {
                    ((ItemTouchListener) listener).onItemTouch(v, position);
                }
                // Returning false keeps the touch unconsumed, so the click still fires.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return bars.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, max, min;
        final View bar;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_bar_day);
            max = view.findViewById(R.id.tv_bar_max);
            min = view.findViewById(R.id.tv_bar_min);
            bar = view.findViewById(R.id.v_bar);
        }
    }
}
