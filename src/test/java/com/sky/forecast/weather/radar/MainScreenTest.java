/*
 * Robolectric tests that drive MainScreen through its views, dialogs, broadcasts and activity
 * results, then check what it saves to preferences, shows in its pager and title, and starts.
 * Every test launches through launchWith, which saves zero or two addresses with current location
 * off and then calls TestSupport.launch. With two addresses the pager holds the ad card at 0,
 * London at 1 and Paris at 2. The main looper's clock is held, so later, click and drawerOpen
 * advance it before each check. Dialogs are reached through ShadowDialog, and started activities
 * and services through the shadows.
 */
package com.sky.forecast.weather.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sky.forecast.weather.radar.datamodel.location.Address;
import com.sky.forecast.weather.radar.datamodel.location.Geometry;
import com.sky.forecast.weather.radar.datamodel.location.Location;
import com.sky.forecast.weather.radar.db.Preference;
import com.sky.forecast.weather.radar.db.PreferenceHelper;
import com.sky.forecast.weather.radar.forecast.AppGlobals;
import com.sky.forecast.weather.radar.froweather.R;
import com.sky.forecast.weather.radar.services.LocateSer;
import com.sky.forecast.weather.radar.services.LockActSer;
import com.sky.forecast.weather.radar.utils.WeatherUtils;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

/** MainScreen: start, settings, drawer, network, widget launch, ads, exit, background button, pro prompt, cache and
 * locale, and its side of the location button and of the lock from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Cache key for London's weather: the "lat,lng" text of its saved coordinates.
     */
    private static final String LONDON = "51.5074,-0.1278";
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();

    /** MainScreen with London and Paris saved (or none) and current location off. */
    static MainScreen launchWith(boolean two, Intent extras) {
        ArrayList<Address> list = new ArrayList<>();
        if (two) {
            list.add(new Address("London, UK", false));
            list.get(0).setGeometry(new Geometry(new Location(51.5074, -0.1278)));
            list.add(new Address("Paris, France", false));
            list.get(1).setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        }
        // Always saved, so a later launchWith(false, …) in the same test replaces the two
        // addresses saved before it.
        Preference.saveAddressList(RuntimeEnvironment.getApplication(), list);
        // With current location off, the pager holds only the saved addresses plus the ad card.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, RuntimeEnvironment.getApplication());
        return TestSupport.launch(extras);
    }

    static String title(MainScreen ms) {
        return ((TextView) ms.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** Runs the main looper for ms of its held clock. */
    static void later(long ms) {
        // Tasks due within that span run in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Lets the work the button posts run, such as dismissing the dialog or starting an
        // activity.
        later(10);
    }

    private static boolean drawerOpen(MainScreen ms) {
        DrawerLayout drawer = ms.findViewById(R.id.drawer_layout);
        // The drawer moves by animation; a second of idle time, then computeScroll to settle the
        // drag and a short idle, leave it at its end state before isDrawerOpen is read.
        later(1000);
        drawer.computeScroll();
        later(100);
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void startShowsAddressesThenAdCardAndWidgetLaunchScrollsToItsAddress() {
        MainScreen ms = launchWith(true, null);
        // Two addresses plus the ad card make three pages; the start shows item 1, the first
        // address, not the ad card.
        assertEquals(3, ms.getPager().getAdapter().getCount());
        assertEquals(1, ms.getPager().getCurrentItem());
        assertEquals("London, UK", title(ms));

        // A widget launch names its address; Paris, saved second, is at item 2.
        ms = launchWith(true, new Intent().putExtra("KEY_HAS_WIDGET", true).putExtra("KEY_LOCATION_WIDGET", "Paris, France"));
        assertEquals(2, ms.getPager().getCurrentItem());
        assertEquals("Paris, France", title(ms));

        // With no saved address only the ad card is left, titled with the advertisement text.
        ms = launchWith(false, null);
        assertEquals(1, ms.getPager().getAdapter().getCount());
        assertEquals(ms.getString(R.string.txt_advertisement), title(ms));
    }

    @Test
    public void menuIconTogglesTheDrawerItemOneGoesHomeAndSettingsExtraOpensIt() {
        MainScreen ms = launchWith(true, null);
        android.support.v7.widget.Toolbar toolbar = ms.findViewById(R.id.toolbar);
        // The drawer toggle is found by type among the toolbar's children.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(drawerOpen(ms));
        // From Paris, the drawer's home row must close the drawer and go back to item 1.
        ms.getPager().setCurrentItem(2);
        ms.findViewById(R.id.tv_drawer_home).performClick();
        assertFalse(drawerOpen(ms));
        assertEquals(1, ms.getPager().getCurrentItem());

        // The OPEN_APP_SETTINGS extra opens the drawer at launch.
        assertTrue(drawerOpen(launchWith(true, new Intent().putExtra("OPEN_APP_SETTINGS", true))));
    }

    @Test
    public void drawerSettingsAreSavedAndRedrawThePage() {
        MainScreen ms = launchWith(true, null);
        View page = ((android.support.v4.app.FragmentPagerAdapter) ms.getPager().getAdapter()).getItem(1).getView();
        TextView temp = page.findViewById(R.id.tvTemperature);
        double f = AppGlobals.weatherCache.get(ms, LONDON).getCurrently().getTemperature();
        // Fahrenheit is the default (KEY_TEMPERATURE_F defaults to true), shown rounded: 71.6
        // shows as 72.
        assertEquals("" + Math.round(f), temp.getText().toString());
        ms.findViewById(R.id.rb_temp_c).performClick();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_TEMPERATURE_F", ms, true));
        // After Celsius is chosen, the same value shows converted and rounded: 71.6 gives (71.6 -
        // 32) * 5 / 9 = 22.
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(f)), Long.parseLong(temp.getText().toString()));

        ms.findViewById(R.id.rb_wind_mph).performClick();
        String wind = ((TextView) page.findViewById(R.id.tvWindSpeed)).getText().toString();
        assertTrue(wind, wind.endsWith(ms.getString(R.string.MPH)));

        ms.findViewById(R.id.rb_time_12h).performClick();
        String time = ((TextView) page.findViewById(R.id.current_time_top)).getText().toString();
        // A 12-hour clock ends the top time with AM or PM.
        assertTrue(time, time.endsWith("AM") || time.endsWith("PM"));

        ms.findViewById(R.id.cb_daily_summary).performClick();
        // isShowSummary defaults to true, so one click on the box saves false.
        assertFalse(WeatherUtils.isShowSummary(ms));
        ms.findViewById(R.id.rb_radar_clouds).performClick();
        // The radar row saves its type capitalised, as "Clouds".
        assertEquals("Clouds", PreferenceHelper.getRadarHomeScreenType(ms));
    }

    @Test
    public void offlineStartShowsTheNetworkDialogAndResult115Reloads() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later in the test.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Starting with no active network shows the network dialog; its positive button opens
        // Wi-Fi settings for a result.
        MainScreen ms = launchWith(true, null);
        click(Dialog.BUTTON_POSITIVE);
        Intent wifi = shadowOf(ms).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.getAction());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, that result (code 115) reloads the weather, which fills London's cache
        // entry within the 10000 ms wait.
        shadowOf(ms).receiveResult(wifi, 0, null);
        assertTrue(TestSupport.idleUntil(() -> AppGlobals.weatherCache.get(ms, LONDON) != null, 10000));

        shadowOf(cm).setActiveNetworkInfo(null);
        // A connectivity broadcast while offline shows the network_not_found toast.
        ms.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        later(10);
        assertEquals(ms.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adCardShowsBannersGiftShowsTheInterstitialAndBackShowsFullScreenAd() throws Exception {
        MainScreen ms = launchWith(true, null);
        // Showing item 0, the ad card, places the third and second ad views in its two containers.
        ms.getPager().setCurrentItem(0);
        later(10);
        assertEquals(ms.getString(R.string.txt_advertisement), title(ms));
        assertEquals(R.id.ll_ads_two, ((View) AppGlobals.thirdAdView.getParent()).getId());
        assertEquals(R.id.ll_native_home_page, ((View) AppGlobals.secondAdView.getParent()).getId());

        ImageView gift = ms.findViewById(R.id.iv_gift_home);
        assertEquals(View.VISIBLE, gift.getVisibility());
        // The gift hides on click and is visible again once 10 ms of looper time have passed.
        gift.performClick();
        assertEquals(View.GONE, gift.getVisibility());
        later(10);
        assertEquals(View.VISIBLE, gift.getVisibility());

        // fullScreenAdShown is private, so reflection reads it.
        java.lang.reflect.Field shown = MainScreen.class.getDeclaredField("fullScreenAdShown");
        shown.setAccessible(true);
        // With a fragment shown on top, back shows the full-screen ad and sets that flag.
        ms.showFragment(new Fragment(), true);
        later(10);
        ms.onBackPressed();
        assertTrue((Boolean) shown.get(ms));
    }

    @Test
    public void backOpensTheExitDialogWithItsBannerAndNeverShowAgainFinishesAtOnce() {
        MainScreen ms = launchWith(true, null);
        ms.onBackPressed();
        // Back on the pager opens the exit dialog, whose ad container holds the main banner as its
        // first child.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(AppGlobals.mainAdView, ((LinearLayout) dialog.findViewById(R.id.ll_ads_container_exit)).getChildAt(0));
        click(Dialog.BUTTON_POSITIVE);
        // Positive exits; the extra 200 ms lets the finish go through.
        later(200);
        assertTrue(ms.isFinishing());

        ms = launchWith(true, null);
        ms.onBackPressed();
        // Never show again plus the negative button keeps the app open, and the next back finishes
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.cb_never_show_again).performClick();
        click(Dialog.BUTTON_NEGATIVE);
        assertFalse(ms.isFinishing());
        ms.onBackPressed();
        assertTrue(ms.isFinishing());
    }

    @Test
    public void autoChangeButtonSwitchesBetweenWeatherAndPlainBackground() {
        MainScreen ms = launchWith(true, null);
        ImageView button = ms.findViewById(R.id.auto_change_bg);
        ImageView home = ms.findViewById(R.id.ivHome);
        // The home picture starts as the background that getBackgroundResource maps London's
        // current icon to.
        int weatherBg = WeatherUtils.getBackgroundResource(AppGlobals.weatherCache.get(ms, LONDON).getCurrently().getIcon());
        assertEquals(weatherBg, shadowOf(home.getDrawable()).getCreatedFromResId());
        // Turned on, the button shows its on icon and the picture is cleared for a plain colour;
        // turned off, the same weather background comes back.
        button.performClick();
        assertEquals(R.drawable.ic_auto_change_bg_on, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertNull(home.getDrawable());
        button.performClick();
        assertEquals(R.drawable.ic_auto_change_bg, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(weatherBg, shadowOf(home.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void proPromptOnThirdStartOpensStoreAndStops() {
        // With the counter saved as 2, this start is the one that shows the pro prompt.
        SharedPreference.setInt(app, "GET_PRO_APP_VERSION", 2);
        launchWith(true, null);
        assertEquals(1, proDialogs().size());
        // Its positive button opens a store page whose data names this package.
        proDialogs().get(0).getActionButton(DialogAction.POSITIVE).performClick();
        later(10);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains(app.getPackageName()));

        // With 9 a new launch shows no prompt: the list of shown dialogs lasts for the whole test
        // and still holds only the first.
        SharedPreference.setInt(app, "GET_PRO_APP_VERSION", 9);
        launchWith(true, null);
        assertEquals(1, proDialogs().size());
    }

    private static ArrayList<MaterialDialog> proDialogs() {
        ArrayList<MaterialDialog> list = new ArrayList<>();
        // Picks the MaterialDialogs out of every dialog shown so far in the test.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MaterialDialog) {
                list.add((MaterialDialog) d);
            }
        }
        return list;
    }

    @Test
    public void timeTickEmptiesTheCacheAndLocaleChangeRestarts() {
        MainScreen ms = launchWith(true, null);
        // The stored cache is cleared first; the TIME_TICK broadcast then empties weatherCache, so
        // London's entry reads null.
        ms.getSharedPreferences("weather_cache", 0).edit().clear().commit();
        ms.sendBroadcast(new Intent("android.intent.action.TIME_TICK"));
        later(10);
        assertNull(AppGlobals.weatherCache.get(ms, LONDON));

        // The new locale recreates MainScreen; the new instance restarts the app in a fresh task.
        ms.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        later(10);
        Configuration french = new Configuration(ms.getResources().getConfiguration());
        french.setLocale(Locale.FRANCE);
        // The change goes through TestSupport's controller, so get returns the instance built by
        // the recreation.
        TestSupport.controller.configurationChange(french);
        MainScreen recreated = TestSupport.controller.get();
        assertNotSame(ms, recreated);
        Intent restart = shadowOf(recreated).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(recreated.isFinishing());
    }

    @Test
    public void locationButtonStartsLocateSerAsksForGpsAndFallsBackToIpLookup() {
        shadowOf(app).grantPermissions(LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainScreen ms = launchWith(true, null);
        // Drains the services started during launch, so the next one read is the one the location
        // button starts.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        ms.findViewById(R.id.ivLocation).performClick();
        Intent locate = shadowOf(app).getNextStartedService();
        assertEquals(LocateSer.class.getName(), locate.getComponent().getClassName());
        // Its fix, named, is shown at item 1; a later fix nobody asked for leaves the pager as it is.
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.40);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        ms.getPager().setCurrentItem(0);
        // The service is built from the button's own intent and run by hand, because Robolectric
        // only records started services.
        Robolectric.buildService(LocateSer.class, locate).create().startCommand(0, 0);
        assertTrue(TestSupport.idleUntil(() -> ms.getPager().getCurrentItem() == 1 && "Berlin, Germany".equals(title(ms)), 5000));
        ms.getPager().setCurrentItem(0);
        Robolectric.buildService(LocateSer.class, locate).create().startCommand(0, 0);
        TestSupport.idle(1000);
        assertEquals(0, ms.getPager().getCurrentItem());

        // With GPS off the button asks to turn location on; positive opens location settings with
        // request code 116.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ms.findViewById(R.id.ivLocation).performClick();
        click(Dialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(ms).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(116, settings.requestCode);

        // Without permission the button requests it with code 1004; with both denied, the IP
        // lookup saves KEY_OBJECT_ADDRESS within the 9000 ms wait.
        shadowOf(app).denyPermissions(LOCATION);
        ms.findViewById(R.id.ivLocation).performClick();
        assertEquals(1004, shadowOf(ms).getLastRequestedPermission().requestCode);
        ms.onRequestPermissionsResult(1004, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(TestSupport.idleUntil(() -> PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, app) != null, 9000));
    }

    @Test
    public void drawerLockRowAsksOverlayPermissionLocksAndAsksBeforeTurningOff() {
        // While drawing over other apps is not allowed, the lock row opens the overlay settings
        // screen (code 1102, from WeatherUtils.openOverlaySettings) and stays unchecked.
        ShadowSettings.setCanDrawOverlays(false);
        MainScreen ms = launchWith(true, null);
        CheckBox row = ms.findViewById(R.id.cb_lock_screen);
        ImageView icon = ms.findViewById(R.id.iv_lock_home);
        row.performClick();
        ShadowActivity.IntentForResult ask = shadowOf(ms).getNextStartedActivityForResult();
        assertEquals(1102, ask.requestCode);
        assertFalse(row.isChecked());

        ShadowSettings.setCanDrawOverlays(true);
        // Allowed on return, the result turns the lock on: the setting is saved, the row checked,
        // the lock icon set and LockActSer started.
        shadowOf(ms).receiveResult(ask.intent, 0, null);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertTrue(row.isChecked());
        assertEquals(R.drawable.ic_lock_home, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(LockActSer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Unchecking a locked row asks first; the setting stays on until the dialog's positive
        // button.
        row.performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        click(Dialog.BUTTON_POSITIVE);
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertFalse(row.isChecked());
        assertEquals(R.drawable.ic_unlock_home, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Saved true behind the drawer's back; after LockManager.unlock(ms), the row and icon
        // match the saved value again.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        com.sky.forecast.weather.radar.utils.LockManager.getInstance().unlock(ms);
        later(10);
        assertTrue(row.isChecked());
        assertEquals(R.drawable.ic_lock_home, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
