/*
 * Drives the app's screens and services under Robolectric against the local weather service that
 * TestSupport starts. Each test seeds saved places and preferences, launches MainScreen, then
 * builds the child screen or service that MainScreen asked for and checks what it stores,
 * broadcasts, draws or schedules. Results from child activities are handed back to MainScreen
 * through its shadow. For that reason returnResult must run after the child has finished and after
 * openLocationList or a peek has left the request queued.
 */
package com.sky.forecast.weather.radar;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sky.forecast.weather.radar.dailynoti.DailyNotiHelper;
import com.sky.forecast.weather.radar.datamodel.location.Address;
import com.sky.forecast.weather.radar.datamodel.location.Geometry;
import com.sky.forecast.weather.radar.db.Preference;
import com.sky.forecast.weather.radar.db.PreferenceHelper;
import com.sky.forecast.weather.radar.froweather.R;
import com.sky.forecast.weather.radar.screens.MyLocatScreen;
import com.sky.forecast.weather.radar.screens.radar.RadarScreen;
import com.sky.forecast.weather.radar.services.LocateSer;
import com.sky.forecast.weather.radar.services.LockActSer;
import com.sky.forecast.weather.radar.services.NotiSer;
import com.sky.forecast.weather.radar.utils.LockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/** The location service, radar screen, location list, lock screen, ongoing notification and daily news. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Shared application whose preferences, recorded service starts and recorded broadcasts every
     * helper below reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** MainScreen with London and Paris saved and current location off. */
    private MainScreen launchWithTwo() {
        ArrayList<Address> list = new ArrayList<>();
        list.add(place("London, UK", 51.5074, -0.1278));
        list.add(place("Paris, France", 48.8566, 2.3522));
        Preference.saveAddressList(app, list);
        // With current location off, pages after item 0 are the saved places in order, so London
        // is item 1 and Paris item 2, as the radar test relies on.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app);
        return TestSupport.launch(null);
    }

    /**
     * Builds a place with only a name and coordinates, the form both the saved list and the stored
     * current address take in these tests.
     */
    private static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        // Fully qualified because android.location.Location is imported for the GPS fix.
        address.setGeometry(new Geometry(new com.sky.forecast.weather.radar.datamodel.location.Location(lat, lng)));
        return address;
    }

    /** The next recorded start of the given service. */
    private Intent startedService(Class<?> cls) {
        // Pops recorded starts until one matches, so starts of other services ahead of it are
        // consumed and gone for later calls; throws once the queue is empty.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    private long broadcasts(String action) {
        // Counts every broadcast with this action sent so far, so callers compare against a count
        // taken earlier rather than expecting zero.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    private MyLocatScreen openLocationList(MainScreen ms) {
        ms.onLocationClicked();
        // Peek leaves the request queued so returnResult can later take the same intent and
        // deliver the child's result to it.
        Intent started = shadowOf(ms).peekNextStartedActivityForResult().intent;
        assertEquals(MyLocatScreen.class.getName(), started.getComponent().getClassName());
        // Built from the very intent MainScreen sent, so its extras reach the list screen as in
        // the app.
        return Robolectric.buildActivity(MyLocatScreen.class, started).setup().get();
    }

    private void returnResult(MainScreen ms, android.app.Activity screen) {
        // The result code and data are only final once the child has finished.
        assertTrue(screen.isFinishing());
        Intent started = shadowOf(ms).getNextStartedActivityForResult().intent;
        // Feeds the child's result into MainScreen's onActivityResult; the idle then lets the
        // pager rebuild before assertions.
        shadowOf(ms).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        TestSupport.idle(200);
    }

    @Test
    public void locateSerNamesTheFixAndAlwaysBroadcasts() {
        // Permissions and an enabled GPS provider let the service read the last known fix set
        // below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.40);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        TestSupport.launch(null);
        // MainScreen requests the location service at launch; the same start intent drives both
        // runs below.
        Intent start = startedService(LocateSer.class);
        String action = "com.droidteam.weather.location.service";
        // Counting first lets the checks ignore any broadcast already sent during launch.
        long before = broadcasts(action);

        Robolectric.buildService(LocateSer.class, start).create().startCommand(0, 0);
        // Exactly one new broadcast is expected; by then the reverse-geocoded name of the fix must
        // be stored as the current address.
        assertTrue(TestSupport.idleUntil(() -> broadcasts(action) == before + 1, 5000));
        Address current = PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, app);
        assertEquals("Berlin, Germany", current.getFormatted_address());
        assertTrue(current.isCurrentAddress);
        assertEquals(52.52, current.getGeometry().getLocation().getLat(), 1e-9);

        // No fix at all: the broadcast still comes once the wait for a fix ends.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Robolectric.buildService(LocateSer.class, start).create().startCommand(0, 0);
        // Advances the main looper's clock by 21 seconds without real sleeping, past the point
        // where the service stops waiting for a fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(before + 2, broadcasts(action));
    }

    @Test
    public void radarScreenShowsThePageAddressAndBackScrollsToIt() {
        MainScreen ms = launchWithTwo();
        // Item 2 is Paris, so the radar must open with Paris's name and coordinates.
        ms.getPager().setCurrentItem(2);
        ms.openRadarMap();
        Intent started = shadowOf(ms).peekNextStartedActivityForResult().intent;
        assertEquals("Paris, France", started.getStringExtra("ADDRESS_NAME"));
        RadarScreen radar = Robolectric.buildActivity(RadarScreen.class, started).setup().get();
        String url = shadowOf((WebView) radar.findViewById(R.id.wv_radar)).getLastLoadedUrl();
        // Only the prefix up to the overlay value is checked.
        assertTrue(url, url.startsWith("http://maps.vendor-app.example/en/radar-mobile?lat=48.8566&lng=2.3522&overlay="));

        // Moving the pager away before back shows that the returned result, not the pager state,
        // chooses the page: it must land on Paris at item 2 again.
        ms.getPager().setCurrentItem(1);
        radar.onBackPressed();
        assertEquals(RESULT_OK, shadowOf(radar).getResultCode());
        returnResult(ms, radar);
        assertEquals(2, ms.getPager().getCurrentItem());
    }

    @Test
    public void searchedPlaceIsAddedAndShown() {
        MainScreen ms = launchWithTwo();
        MyLocatScreen screen = openLocationList(ms);
        ((EditText) screen.findViewById(R.id.et_search_place)).setText("new");
        screen.findViewById(R.id.btn_search_place).performClick();
        ListView results = screen.findViewById(R.id.lv_search_results);
        // Results come from the local service asynchronously, so this polls for the two entries;
        // the second is the one picked below.
        assertTrue(TestSupport.idleUntil(() -> results.getAdapter().getCount() == 2, 5000));
        assertEquals("Newcastle upon Tyne, UK", results.getAdapter().getItem(1));

        // Picking a result appends it to the saved list at once, before the screen returns.
        results.performItemClick(null, 1, 1);
        assertEquals(3, Preference.getAddressList(app).size());
        returnResult(ms, screen);
        // Three places plus item 0 give four pages, and the pager lands on the new place at the
        // last index, 3.
        assertEquals(4, ms.getPager().getAdapter().getCount());
        assertEquals(3, ms.getPager().getCurrentItem());
    }

    @Test
    public void listDeletesPicksSwitchesAndAsksForAName() {
        // Stored current address, which becomes a page once current location is switched on below.
        PreferenceHelper.saveObjectSPR(place("Berlin, Germany", 52.52, 13.405), "KEY_OBJECT_ADDRESS", app);
        MainScreen ms = launchWithTwo();
        MyLocatScreen screen = openLocationList(ms);
        EditText box = screen.findViewById(R.id.et_search_place);
        // Clicking search with the box left empty must put the enter-a-name error on the box.
        screen.findViewById(R.id.btn_search_place).performClick();
        assertEquals(screen.getString(R.string.msg_enter_place_name), String.valueOf(box.getError()));

        ((CompoundButton) screen.findViewById(R.id.sw_current_location)).setChecked(true);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", app));
        ListView list = screen.findViewById(R.id.lv_addresses);
        // Row 0 is London; binding it and clicking its delete icon leaves Paris as the only saved
        // place.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete_address).performClick();
        assertEquals(1, Preference.getAddressList(app).size());
        list.performItemClick(null, 0, 0);
        // Picking a row finishes with that place's name and a changed-list flag, so MainScreen
        // rebuilds its pages.
        Intent data = shadowOf(screen).getResultIntent();
        assertEquals("Paris, France", data.getStringExtra("KEY_FORMATTED_ADDRESS"));
        assertTrue(data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));

        returnResult(ms, screen);
        // Berlin (current), Paris and the ad card.
        assertEquals(3, ms.getPager().getAdapter().getCount());
        // Berlin takes item 1, so the picked Paris is item 2.
        assertEquals(2, ms.getPager().getCurrentItem());
    }

    @Test
    public void lockViewShowsTimeAndHomeWeatherAndUnlockBroadcasts() {
        // Overlay permission lets the lock view be added to the window manager.
        ShadowSettings.setCanDrawOverlays(true);
        MainScreen ms = launchWithTwo();
        // The drawer's lock toggle saves the setting and requests the lock service, which is
        // started here by hand.
        ms.findViewById(R.id.ll_lock_home).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        Robolectric.buildService(LockActSer.class, startedService(LockActSer.class)).create().startCommand(0, 0);
        assertTrue(LockManager.getInstance().isLocked(app));

        WindowManager wm = (WindowManager) app.getSystemService(android.content.Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadowWm = Shadow.extract(wm);
        View lock = null;
        // Keeps the last window view that contains the unlock button, which is the lock overlay.
        for (View v : shadowWm.getViews()) {
            lock = v.findViewById(R.id.btn_unlock) != null ? v : lock;
        }
        assertNotNull(lock);
        assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()),
                ((TextView) lock.findViewById(R.id.tv_lock_time)).getText().toString());
        // The lock view shows the first saved place and its temperature; only the unit suffix is
        // checked since the value comes from the service.
        assertEquals("London, UK", ((TextView) lock.findViewById(R.id.tv_lock_address)).getText().toString());
        assertTrue(((TextView) lock.findViewById(R.id.tv_lock_temp)).getText().toString().endsWith("°F"));

        lock.findViewById(R.id.btn_unlock).performClick();
        // Unlocking must clear the lock state, remove the overlay and send exactly one unlock
        // broadcast; after an idle, MainScreen's toggle shows the home lock icon.
        assertFalse(LockManager.getInstance().isLocked(app));
        assertFalse(shadowWm.getViews().contains(lock));
        assertEquals(1, broadcasts("com.sky.forecast.weather.radar.unlock"));
        TestSupport.idle(100);
        assertEquals(R.drawable.ic_lock_home,
                shadowOf(((ImageView) ms.findViewById(R.id.iv_lock_home)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void ongoingNotificationShowsHomeWeather() {
        // Turned on before launch so MainScreen schedules the refresh alarm and starts the
        // notification service.
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        MainScreen ms = launchWithTwo();
        AlarmManager am = (AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        // 30 × 60 × 1000 = 1,800,000 ms, a half-hour repeat.
        assertEquals(30 * 60 * 1000, shadowOf(am).getNextScheduledAlarm().interval);
        Robolectric.buildService(NotiSer.class, startedService(NotiSer.class)).create().startCommand(0, 0);

        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The first notification must be ongoing and titled with an integer temperature, two
        // spaces and the place, e.g. "52°F  London, UK".
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        String title = n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        assertTrue(title, title.matches("-?\\d+°F  London, UK"));
        // Off from the drawer: the ongoing notification is gone.
        ms.findViewById(R.id.cb_notification_ongoing).performClick();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void dailyNewsAlarmIsSetAndTwoCancelsTurnItOff() {
        // Refused overlay permission makes showOverlayPermission open its dialog.
        ShadowSettings.setCanDrawOverlays(false);
        MainScreen ms = launchWithTwo();
        AlarmManager am = (AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        // Enabling daily news schedules a repeating alarm once a day whose intent carries
        // NotiSer's daily flag.
        DailyNotiHelper.setNotiEnabled(ms, true);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertTrue(shadowOf(alarm.operation).getSavedIntent().getBooleanExtra(NotiSer.EXTRA_DAILY, false));

        // Two declines of the overlay dialog, each followed by an idle so it closes, then a call
        // with true must leave daily news disabled and no alarm scheduled.
        for (int i = 0; i < 2; i++) {
            ms.showOverlayPermission(false);
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
            TestSupport.idle(50);
        }
        ms.showOverlayPermission(true);
        assertFalse(DailyNotiHelper.isNotiEnabled(ms));
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }
}
