/*
 * Exercises the weather page for London at pager item 1: what it draws from the service forecast,
 * how refresh treats fresh, stale, offline and failing fetches, the detail screens it opens, the
 * embedded radar and its buttons. Private state such as weather, timeOffset and radarLoading is
 * read by reflection. List rows are checked by creating and binding a view holder by hand.
 * makeStale and showStored edit the stored copy under KEY, which is the copy the page reads.
 */
package com.sky.forecast.weather.radar.pieces;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.sky.forecast.weather.radar.MainScreen;
import com.sky.forecast.weather.radar.TestSupport;
import com.sky.forecast.weather.radar.datamodel.location.Address;
import com.sky.forecast.weather.radar.datamodel.location.Geometry;
import com.sky.forecast.weather.radar.datamodel.location.Location;
import com.sky.forecast.weather.radar.datamodel.weather.DataDay;
import com.sky.forecast.weather.radar.datamodel.weather.WeatherEntity;
import com.sky.forecast.weather.radar.db.ApplicationModules;
import com.sky.forecast.weather.radar.db.Preference;
import com.sky.forecast.weather.radar.db.PreferenceHelper;
import com.sky.forecast.weather.radar.froweather.R;
import com.sky.forecast.weather.radar.internet.BaseApplication;
import com.sky.forecast.weather.radar.internet.WeatherApiUrls;
import com.sky.forecast.weather.radar.utils.DateUtils;
import com.sky.forecast.weather.radar.utils.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weather page, its detail screens, radar and buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Storage key of London's weather: latitude and longitude joined by a comma, the same form
     * used for Paris below.
     */
    private static final String KEY = "51.5074,-0.1278";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainScreen ms;
    private HomeFragment page;

    /** MainScreen with London saved (current location off); page = pager item 1. */
    private void launch() {
        Address london = new Address("London, UK", false);
        london.setGeometry(new Geometry(new Location(51.5074, -0.1278)));
        ArrayList<Address> list = new ArrayList<>();
        list.add(london);
        Preference.saveAddressList(app, list);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app);
        ms = TestSupport.launch(null);
        // Item 1 of the adapter is taken as London's page; the helpers below read its rootView and
        // fields.
        page = (HomeFragment) ((android.support.v4.app.FragmentPagerAdapter) ms.getPager().getAdapter()).getItem(1);
    }

    private WeatherEntity weather() {
        // The page's weather field, read by reflection; identity checks on it tell whether a
        // refresh replaced the copy.
        return ReflectionHelpers.getField(page, "weather");
    }

    private String text(int id) {
        return ((TextView) page.rootView.findViewById(id)).getText().toString();
    }

    private int count(int id) {
        return ((RecyclerView) page.rootView.findViewById(id)).getAdapter().getItemCount();
    }

    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** A bound item view of a list, as the list shows it. */
    private static View item(RecyclerView list, int position) {
        // Creating and binding directly gives a row without relying on the list's layout; view
        // type 0 is used for every position.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private void makeStale() {
        WeatherEntity stored = ApplicationModules.getInstance().getWeatherData(app, KEY);
        // Updated time 0 makes the stored copy older than any freshness limit, so the next refresh
        // fetches again.
        stored.setUpdatedTime(0);
        ApplicationModules.getInstance().saveWeatherData(app, KEY, stored);
    }

    @Test
    public void pageShowsTheServiceForecastAndFallsBackOffline() {
        launch();
        WeatherEntity w = weather();
        DataDay today = w.getDaily().getData().get(0), tomorrow = w.getDaily().getData().get(1);
        // Expectations are derived from the page's own weather, so they hold for whatever the
        // service returns.
        assertEquals(Math.round(w.getCurrently().getTemperature()) + "", text(R.id.tvTemperature));
        assertEquals("\u00B0F", text(R.id.current_temp_unit_symbol));
        assertEquals("  " + Math.round(today.getTemperatureMax()), text(R.id.tvMaxTemperatureToday));
        assertEquals(Math.round(tomorrow.getTemperatureMin()) + "", text(R.id.tvMinTemperatureTomorrow));
        // The hourly list and its chart both hold 25 entries, while the daily list and bar chart
        // hold every day.
        assertEquals(25, count(R.id.rvHour));
        LineChart chart = page.rootView.findViewById(R.id.line_chart_hourly);
        assertEquals(25, ((LineDataSet) chart.getData().getDataSetByIndex(0)).values.size());
        assertEquals(w.getDaily().getData().size(), count(R.id.rvDay));
        assertEquals(w.getDaily().getData().size(), count(R.id.rvChartDaily));
        int offset = ReflectionHelpers.getField(page, "timeOffset");
        // Times are seconds, so × 1000 gives milliseconds, formatted at the place's offset.
        assertEquals(DateUtils.formatTime(today.getSunsetTime() * 1000L, offset, "HH:mm"), text(R.id.tv_sunset_top));
        // Progress is the elapsed share of daylight in percent, clamped to 0..100. With sunrise
        // 21600, sunset 64800 and now 43200, 100 × 21600 / 43200 = 50.
        long percent = 100 * (w.getCurrently().getTime() - today.getSunriseTime())
                / (today.getSunsetTime() - today.getSunriseTime());
        assertEquals(Math.max(0, Math.min(100, percent)),
                (int) ReflectionHelpers.getField(page.rootView.findViewById(R.id.sun_progress), "progress"));
        // Wind arrives in mph and shows in km/h by default: 10 mph × 1.609344 = 16.09, shown as 16
        // km/h; humidity 0.5 shows as 50%.
        assertEquals(Math.round(w.getCurrently().getWindSpeed() * 1.609344) + " km/h", text(R.id.tvWindSpeed));
        assertEquals(Math.round(w.getCurrently().getHumidity() * 100) + "%", text(R.id.tvHumidity));
        assertEquals(w.getCurrently().getSummary(), text(R.id.tvSummary));
        ImageView background = ms.findViewById(R.id.ivHome);
        // Background named after the icon with dashes turned to underscores, e.g.
        // partly-cloudy-day gives bg_partly_cloudy_day.
        String bgName = "bg_" + w.getCurrently().getIcon().replace('-', '_');
        assertEquals(app.getResources().getIdentifier(bgName, "drawable", app.getPackageName()),
                resId(background.getDrawable()));

        // Offline with only a stale copy: bg1 and the network message.
        makeStale();
        // No active network makes the app offline, so the refresh of the stale copy cannot fetch.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        page.onRefresh();
        String message = app.getString(R.string.network_not_found);
        assertTrue(TestSupport.idleUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(R.drawable.bg1, resId(background.getDrawable()));
    }

    @Test
    public void pullToRefreshReloadsOnlyAStaleCopy() {
        launch();
        WeatherEntity shown = weather();
        // A fresh copy isn't refetched: the same object is still shown 500 ms later.
        page.onRefresh();
        TestSupport.idle(500);
        assertSame(shown, weather());
        makeStale();
        page.onRefresh();
        assertTrue(TestSupport.idleUntil(() -> weather() != shown, 10000));
        // A refetched copy is stamped with the time it arrived.
        assertTrue(System.currentTimeMillis() - weather().getUpdatedTime() < 60000);

        // A service error reaches the page: bg1 and the service's message.
        makeStale();
        String origin = System.getProperty("weather.api.url");
        // The extra path makes the service answer not found, and the page shows the service's
        // message in a toast.
        System.setProperty("weather.api.url", origin + "/missing");
        try {
            page.onRefresh();
            assertTrue(TestSupport.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                    .startsWith("Not found: /missing/api.php"), 10000));
        } finally {
            // Restored in finally so later tests reach the service even if the wait fails.
            System.setProperty("weather.api.url", origin);
        }
        assertEquals(R.drawable.bg1, resId(((ImageView) ms.findViewById(R.id.ivHome)).getDrawable()));
    }

    /** The page moves to Paris while London's request is in flight: Paris gets its own weather. */
    @Test
    public void replyForTheAddressThePageLeftIsNotTakenForTheNewOne() {
        launch();
        makeStale();
        Address paris = new Address("Paris, France", false);
        paris.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        boolean[] moved = {false};
        // Fires on the first queue event, when London's refresh request is queued, and moves the
        // page to Paris at that moment.
        BaseApplication.getRequestQueue().addRequestEventListener((request, event) -> {
            if (!moved[0]) {
                moved[0] = true;
                page.updateAddress(paris, false);
            }
        });
        page.onRefresh();
        // Latitude below 50 means the page shows Paris (48.86) rather than London (51.51).
        assertTrue(TestSupport.idleUntil(() -> Double.parseDouble(weather().getLatitude()) < 50, 10000));
        // Each reply is stored under its own key: Paris's copy holds Paris's latitude and London's
        // copy still holds London's.
        WeatherEntity stored = ApplicationModules.getInstance().getWeatherData(app, "48.8566,2.3522");
        assertEquals(48.8566, Double.parseDouble(stored.getLatitude()), 0.01);
        assertEquals(51.5074, Double.parseDouble(ApplicationModules.getInstance().getWeatherData(app, KEY).getLatitude()), 0.01);
    }

    /** Opens a detail screen, checks its list and title, then goes back home. */
    private void openDetailAndBack(View trigger, Class<?> screen, int size) {
        trigger.performClick();
        TestSupport.idle(300);
        Fragment detail = ms.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The detail fragment goes into fragment_container while the toolbar shows a back icon and
        // the pager is hidden. Back must pop it, restore the menu icon and pager, and put the
        // place name back in the title.
        assertEquals(screen, detail.getClass());
        assertEquals(size, ((RecyclerView) detail.getView().findViewById(R.id.rv_detail)).getAdapter().getItemCount());
        Toolbar toolbar = ms.findViewById(R.id.toolbar);
        assertEquals(R.drawable.ic_back, resId(toolbar.getNavigationIcon()));
        assertEquals(View.GONE, ms.getPager().getVisibility());
        ms.onBackPressed();
        TestSupport.idle(300);
        assertEquals(0, ms.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, ms.getPager().getVisibility());
        assertEquals(R.drawable.ic_menu, resId(toolbar.getNavigationIcon()));
        assertEquals("London, UK", ((TextView) ms.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void hourlyAndDailyDetailScreensOpenAndReturnHome() {
        launch();
        // Hourly detail opens from the more link and daily detail from the first day row, each
        // listing all entries of its series.
        openDetailAndBack(page.rootView.findViewById(R.id.llMoreHour), HourlyForecastFragment.class,
                weather().getHourly().getData().size());
        openDetailAndBack(item(page.rootView.findViewById(R.id.rvDay), 0), DailyForecastFragment.class,
                weather().getDaily().getData().size());
    }

    @Test
    public void detailScreenHidesTheHomePageWithThePlainBackgroundToo() {
        // Automatic background off before launch; the detail screen must still hide the pager.
        PreferenceHelper.saveBooleanSPR("key_auto_change_bg", false, app);
        launch();
        openDetailAndBack(page.rootView.findViewById(R.id.llMoreHour), HourlyForecastFragment.class,
                weather().getHourly().getData().size());
    }

    @Test
    public void dayBarOpensThatDayFetchedByTime() {
        launch();
        List<String> urls = new ArrayList<>();
        // Records every URL queued from here on, so the time-based fetch can be found.
        BaseApplication.getRequestQueue().addRequestEventListener((request, event) -> urls.add(request.getUrl()));
        WeatherEntity w = weather();
        // Day 2's time in seconds goes into the forecast-at-time URL unchanged.
        long time = w.getDaily().getData().get(2).getTime();
        item(page.rootView.findViewById(R.id.rvChartDaily), 2).performClick();
        TestSupport.idle(300);
        View detail = ms.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        TextView date = detail.findViewById(R.id.tv_detail_date);
        assertTrue(TestSupport.idleUntil(() -> date.length() > 0, 10000));
        assertTrue(urls.contains(WeatherApiUrls.buildForecastTimeUrl(51.5074, -0.1278, time)));
        // The offset is in hours and may be fractional: 5.5 gives 3600000 × 5.5 = 19,800,000 ms.
        int offset = (int) (3600000 * Float.parseFloat(w.getOffset()));
        assertEquals(DateUtils.formatLocalized(time * 1000L, offset, "EEEE", ms) + " "
                + DateUtils.formatDate(time * 1000L, offset, ms), date.getText().toString());
    }

    @Test
    public void embeddedRadarLoadsTheTypeAndUnitsAndFallsBackAfter15s() {
        // Static field, so it is set before launch.
        HomeFragment.lastRadarLocation = "seen";
        // The Temperature type yields overlay=temp and Fahrenheit off adds metricTemp=C.
        PreferenceHelper.saveRadarHomeScreenType(app, "Temperature");
        PreferenceHelper.saveBooleanSPR("KEY_TEMPERATURE_F", false, app);
        launch();
        LinearLayout container = page.rootView.findViewById(R.id.web_radar_address);
        WebView web = (WebView) container.getChildAt(0);
        WeatherEntity w = weather();
        // Coordinates go through Double.parseDouble so they print as the page's doubles do.
        assertEquals("http://maps.vendor-app.example/en/radar-mobile?lat=" + Double.parseDouble(w.getLatitude())
                + "&lng=" + Double.parseDouble(w.getLongitude()) + "&overlay=temp&metricTemp=C",
                shadowOf(web).getLastLoadedUrl());
        // After 15 seconds of looper time the fake map shows, the spinner hides and radarLoading
        // is cleared.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(View.VISIBLE, page.rootView.findViewById(R.id.iv_fake_radar_map).getVisibility());
        assertEquals(View.GONE, page.rootView.findViewById(R.id.progress_bar_radar).getVisibility());
        assertEquals(false, ReflectionHelpers.getField(page, "radarLoading"));
    }

    @Test
    public void shareRateAndWebsiteButtons() {
        launch();
        page.rootView.findViewById(R.id.iv_share_home).performClick();
        Intent chooser = shadowOf(ms).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries the store link for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + app.getPackageName()));
        page.rootView.findViewById(R.id.iv_rate_home).performClick();
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(ms).getNextStartedActivity().getDataString());
        // The website link follows the default locale's language, so Germany gives /de; the old
        // locale is restored in finally.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            page.rootView.findViewById(R.id.ll_website).performClick();
            assertEquals("http://vendor-site.example/de", shadowOf(ms).getNextStartedActivity().getDataString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Stores a copy younger than 15 minutes with these two days' lows and highs (°F) and shows it. */
    private void showStored(int min1, int max1, int min2, int max2) {
        // Fields shared by both days: sunrise 21600 s (06:00 UTC), sunset 64800 s (18:00 UTC),
        // icon snow.
        String day = "\"sunriseTime\":21600,\"sunsetTime\":64800,\"windSpeed\":10,\"humidity\":0.5,\"icon\":\"snow\"";
        // Offset 5.5 hours puts currently.time 43200 (12:00 UTC) at 17:30 local.
        WeatherEntity w = WeatherUtils.parseWeather("{\"latitude\":\"51.5074\",\"longitude\":\"-0.1278\","
                + "\"timezone\":\"Asia/Kolkata\",\"offset\":\"5.5\",\"currently\":{\"time\":43200,\"icon\":\"snow\","
                + "\"temperature\":44.6,\"windSpeed\":10,\"windBearing\":200,\"humidity\":0.5},\"hourly\":{\"data\":[]},"
                + "\"daily\":{\"data\":[{\"time\":0,\"temperatureMin\":" + min1 + ",\"temperatureMax\":" + max1 + "," + day
                + "},{\"time\":86400,\"temperatureMin\":" + min2 + ",\"temperatureMax\":" + max2 + "," + day + "}]}}");
        // Stamped now so the copy counts as fresh and the page shows it without fetching.
        w.setUpdatedTime(System.currentTimeMillis());
        ApplicationModules.getInstance().saveWeatherData(app, KEY, w);
        page.updateAddress(Preference.getAddressList(app).get(0), false);
        // The same object, not a refetched one, must reach the page.
        assertTrue(TestSupport.idleUntil(() -> weather() == w, 5000));
    }

    /** A winter week in °C (highs -2 and -5): the warmer day's high stands at the top of the bars. */
    @Test
    public void dailyBarsScaleToTheHighestHighBelowZero() {
        // In °C the highs 28°F and 23°F are (28 − 32) × 5 / 9 = −2.2, shown as −2, and (23 − 32) ×
        // 5 / 9 = −5. Day 1's high is the highest, so its label sits at top margin 0.
        PreferenceHelper.saveBooleanSPR("KEY_TEMPERATURE_F", false, app);
        launch();
        showStored(14, 28, 5, 23);
        View bar = item(page.rootView.findViewById(R.id.rvChartDaily), 0);
        TextView max = bar.findViewById(R.id.tv_bar_max);
        assertEquals("-2\u00B0", max.getText().toString());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) max.getLayoutParams()).topMargin);
    }

    /** A stored copy younger than 15 minutes, drawn at the place's offset, then the units changed. */
    @Test
    public void unitChangesRedrawThePageInTheNewUnits() {
        launch();
        showStored(30, 50, 30, 50);
        // 17:30 comes from 12:00 UTC plus 5.5 hours, bearing 200° shows as S, progress is the 50
        // worked out above, and 44.6°F rounds to 45.
        assertEquals("17:30", text(R.id.tvHour));
        assertEquals("S", text(R.id.tvWind));
        assertEquals(50, (int) ReflectionHelpers.getField(page.rootView.findViewById(R.id.sun_progress), "progress"));
        assertEquals("45", text(R.id.tvTemperature));

        PreferenceHelper.saveBooleanSPR("KEY_TEMPERATURE_F", false, app);
        page.updateTemperatures();
        // (44.6 − 32) × 5 / 9 = 7.0, shown zero-padded as 07; the high of 50°F becomes 10.
        assertEquals("07", text(R.id.tvTemperature));
        assertEquals("\u00B0C", text(R.id.current_temp_unit_symbol));
        assertEquals("10\u00B0", text(R.id.max_temp_top));
        assertEquals("  10", text(R.id.tvMaxTemperatureToday));

        PreferenceHelper.saveIntSPR("key_wind_speed_unit", 2, app);
        page.updateWindText();
        // Unit 2 is m/s, so 10 mph is about 4.47 m/s, shown as 4; unit 1 is mph, so the 10 shows
        // unconverted.
        assertEquals("4 m/s", text(R.id.tvWindSpeed));
        PreferenceHelper.saveIntSPR("key_wind_speed_unit", 1, app);
        page.updateWindText();
        assertEquals("10 mph", text(R.id.tvWindSpeed));
    }
}
