/*
 * Robolectric tests of where the first page's address and weather come from: the IP lookup on
 * start, its failure, the reuse of stored weather younger than 15 minutes, and the rule that
 * builds the page list. setUp saves London as the only saved address and hooks the app's Volley
 * queue, so every queued request is logged in sent, cut down to its type digit; tests count
 * forecast fetches that way. Tests launch MainScreen through TestSupport and read results back
 * from ApplicationModules and the title view.
 */
package com.sky.forecast.weather.radar;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sky.forecast.weather.radar.datamodel.location.Address;
import com.sky.forecast.weather.radar.datamodel.location.Geometry;
import com.sky.forecast.weather.radar.datamodel.location.Location;
import com.sky.forecast.weather.radar.datamodel.weather.WeatherEntity;
import com.sky.forecast.weather.radar.db.ApplicationModules;
import com.sky.forecast.weather.radar.db.Preference;
import com.sky.forecast.weather.radar.db.PreferenceHelper;
import com.sky.forecast.weather.radar.froweather.R;
import com.sky.forecast.weather.radar.internet.BaseApplication;
import com.sky.forecast.weather.radar.internet.WeatherApiUrls;
import com.sky.forecast.weather.radar.pieces.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Current location by IP, the stored weather and the page list rule. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /** Service request types sent by the app, in order. */
    private final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    /**
     * Its geometry is set in setUp, before it is saved, so each test starts with a London that has
     * coordinates.
     */
    private final Address london = new Address("London, UK", false);

    @Before
    public void setUp() {
        london.setGeometry(new Geometry(new Location(51.5074, -0.1278)));
        Preference.saveAddressList(ctx, new ArrayList<>(Collections.singletonList(london)));
        // Only the REQUEST_QUEUED event is recorded, so each request the app queues counts once.
        BaseApplication.getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                String url = request.getUrl();
                String param = url.substring(url.indexOf("param=") + 6);
                // The param is Base64 URL-safe text, as WeatherUtils.encodeRequest makes it; once
                // decoded, everything but the digit after type= is dropped, so a request whose
                // decoded text holds type=2 is logged as "2". URLs without param= are logged
                // whole.
                sent.add(url.contains("param=") ? new String(Base64.decode(param, Base64.URL_SAFE))
                        .replaceAll(".*type=(\\d).*", "$1") : url);
            }
        });
    }

    private static String title(MainScreen activity) {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void currentLocationByIpIsSavedAndShownFirst() {
        // Current location is on by default, so the launch runs the IP lookup; Paris is saved as
        // the current address, put first in the list and used as the title.
        MainScreen activity = TestSupport.launch(null);
        Address current = ApplicationModules.getCurrentAddress(ctx);
        assertEquals("Paris,France", current.getFormatted_address());
        assertEquals(48.8566, current.getGeometry().getLocation().getLat(), 1e-9);
        Address first = ApplicationModules.getAddressList(ctx).get(0);
        assertTrue(first.isCurrentAddress);
        assertEquals("Paris,France", first.getFormatted_address());
        assertEquals("Paris,France", title(activity));
        // Weather is stored under a "lat,lng" key built from the doubles, here "48.8566,2.3522".
        assertNotNull(ApplicationModules.getInstance().getWeatherData(ctx, 48.8566 + "," + 2.3522));
        // The first request queued has type 1.
        assertEquals("1", sent.get(0));
    }

    @Test
    public void ipLookupErrorLoadsSavedAddressesAndShowsItsMessage() throws Exception {
        // A temporary data directory whose IP table holds just this one line; the weather.api.data
        // property points the service at it, and the lookup ends in the "No location for address"
        // error.
        Path data = Files.createTempDirectory("ipdata");
        Files.write(data.resolve("ip_locations.txt"), "203.0.113.10|GB|United Kingdom|London|51.5|-0.12\n".getBytes());
        System.setProperty("weather.api.data", data.toString());
        try {
            MainScreen activity = TestSupport.launch(null);
            // After that error no current address is saved, and the title falls back to the saved
            // London page.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No location for address"));
            assertNull(ApplicationModules.getCurrentAddress(ctx));
            assertEquals("London, UK", title(activity));
        } finally {
            // Cleared in finally, so later tests read the default data even when an assert fails.
            System.clearProperty("weather.api.data");
        }
    }

    @Test
    public void storedWeatherYoungerThan15MinutesIsUsedOlderIsRefetched() throws Exception {
        // With current location off, London's is the only address page.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, ctx);
        TestSupport.startService();
        // Fetches the service's forecast for London, with the fixed base swapped for the base held
        // in the weather.api.url system property.
        String url = WeatherApiUrls.buildForecastUrl(51.5074, -0.1278)
                .replace("https://wtapi.weatherapp.example", System.getProperty("weather.api.url"));
        String json;
        try (InputStream in = new URL(url).openStream()) {
            json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        JsonObject marked = new Gson().fromJson(json, JsonObject.class);
        // A temperature of 123 marks the stored copy, so the shown text tells stored data from
        // fetched data.
        marked.getAsJsonObject("currently").addProperty("temperature", 123);
        WeatherEntity stored = new Gson().fromJson(marked, WeatherEntity.class);
        // The same "lat,lng" key the app uses: "51.5074,-0.1278".
        String key = 51.5074 + "," + -0.1278;
        // Ten minutes old, inside the 15-minute limit.
        stored.setUpdatedTime(System.currentTimeMillis() - 10 * 60 * 1000);
        ApplicationModules.getInstance().saveWeatherData(ctx, key, stored);

        MainScreen activity = TestSupport.launch(null);
        HomeFragment page = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Skips the ad-card page; with one address, the HomeFragment left is London's.
            if (f instanceof HomeFragment && !((Address) f.getArguments().getSerializable("Address")).isAdView()) {
                page = (HomeFragment) f;
            }
        }
        TextView temperature = page.getView().findViewById(R.id.tvTemperature);
        assertEquals("123", temperature.getText().toString());
        // A refresh on fresh data must queue no forecast request (type 2); idle gives it one
        // second in which to show up.
        page.onRefresh();
        TestSupport.idle(1000);
        assertEquals(0, Collections.frequency(sent, "2"));

        // Twenty minutes old is past the limit, so the next refresh fetches exactly once and the
        // shown temperature moves off 123.
        stored.setUpdatedTime(System.currentTimeMillis() - 20 * 60 * 1000);
        ApplicationModules.getInstance().saveWeatherData(ctx, key, stored);
        page.onRefresh();
        assertTrue(TestSupport.idleUntil(() -> !"123".equals(temperature.getText().toString()), 15000));
        assertEquals(1, Collections.frequency(sent, "2"));
        // The fetched entry is stored with a new updated time, so it is less than a minute old.
        long age = System.currentTimeMillis() - ApplicationModules.getInstance().getWeatherData(ctx, key).getUpdatedTime();
        assertTrue(age < 60 * 1000);
    }

    @Test
    public void addressListPutsTheCurrentLocationFirstOnlyWhenOn() {
        // Current location is on by default, so slot 0 is a current-address entry with no geometry
        // yet, ahead of the saved London.
        List<Address> list = ApplicationModules.getAddressList(ctx);
        assertTrue(list.get(0).isCurrentAddress);
        assertNull(list.get(0).getGeometry());
        assertEquals("London, UK", list.get(1).getFormatted_address());

        Address paris = new Address("Paris,France", false);
        // Once an address is saved under KEY_OBJECT_ADDRESS, the first entry takes its name.
        PreferenceHelper.saveObjectSPR(paris, "KEY_OBJECT_ADDRESS", ctx);
        assertEquals("Paris,France", ApplicationModules.getAddressList(ctx).get(0).getFormatted_address());

        // Turning current location off drops that entry and leaves only the saved list.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, ctx);
        list = ApplicationModules.getAddressList(ctx);
        assertEquals(1, list.size());
        assertEquals("London, UK", list.get(0).getFormatted_address());
    }
}
