/*
 * Runs the app's main screen. At startup it shows a splash view, optionally followed by a splash
 * interstitial, and then a ViewPager of saved addresses whose list always ends with one
 * advertisement card. Location comes from the LocateSer service, whose result arrives through a
 * broadcast, or from an IP lookup whose result arrives in onSuccess or onError. Either path
 * reloads the shared addresses list, re-appends the ad card and rebuilds or refreshes the pager.
 * onCreate registers five broadcast receivers and onDestroy unregisters them. onActivityResult
 * acts on the request codes this class starts: 110, 115, 116 and 888, plus 1102 and the overlay
 * permission code.
 */
package com.sky.forecast.weather.radar;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sky.forecast.weather.radar.adapter.AddressPagerAdapter;
import com.sky.forecast.weather.radar.utils.AdUtils;
import com.sky.forecast.weather.radar.utils.AnalyticsHelper;
import com.sky.forecast.weather.radar.utils.AppActions;
import com.sky.forecast.weather.radar.utils.LockManager;
import com.sky.forecast.weather.radar.utils.ViewUtils;
import com.sky.forecast.weather.radar.utils.WeatherUtils;
import com.sky.forecast.weather.radar.dailynoti.DailyNotiHelper;
import com.sky.forecast.weather.radar.datamodel.LocationNetwork;
import com.sky.forecast.weather.radar.datamodel.location.Address;
import com.sky.forecast.weather.radar.datamodel.location.Geometry;
import com.sky.forecast.weather.radar.db.ApplicationModules;
import com.sky.forecast.weather.radar.db.Preference;
import com.sky.forecast.weather.radar.db.PreferenceHelper;
import com.sky.forecast.weather.radar.forecast.AppGlobals;
import com.sky.forecast.weather.radar.forecast.CirclePageIndicator;
import com.sky.forecast.weather.radar.forecast.LockStateListener;
import com.sky.forecast.weather.radar.forecast.SafeClickListener;
import com.sky.forecast.weather.radar.forecast.customview.PagePositionListener;
import com.sky.forecast.weather.radar.froweather.R;
import com.sky.forecast.weather.radar.internet.BaseApplication;
import com.sky.forecast.weather.radar.internet.LocationRequester;
import com.sky.forecast.weather.radar.internet.RequestType;
import com.sky.forecast.weather.radar.myview.CustomViewPager;
import com.sky.forecast.weather.radar.pieces.NaviDrawFrag;
import com.sky.forecast.weather.radar.pieces.DayDetailFactory;
import com.sky.forecast.weather.radar.pieces.HomeFragment;
import com.sky.forecast.weather.radar.pieces.DailyForecastFragment;
import com.sky.forecast.weather.radar.pieces.HourlyForecastFragment;
import com.sky.forecast.weather.radar.screens.BaseActivity;
import com.sky.forecast.weather.radar.screens.MyLocatScreen;
import com.sky.forecast.weather.radar.screens.radar.RadarScreen;
import com.sky.forecast.weather.radar.services.LocateSer;
import com.sky.forecast.weather.radar.services.LockActSer;
import com.sky.forecast.weather.radar.services.NotiSer;
import com.sky.lib.AppExitHelper;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The main activity. It also acts as the lock listener, where onLockChanged swaps the lock icon,
 * and as the drawer callback, where onDrawerItemSelected handles menu picks.
 */
public class MainScreen extends BaseActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback, LockStateListener,
        NaviDrawFrag.NaviDrawerCallback {
    /**
     * Set to this activity near the end of onCreate and returned by getInstance.
     */
    public static MainScreen instance;
    /**
     * Assigned in setupViews. unlockReceiver and updateBackground check it for null before calling
     * it.
     */
    public static NaviDrawFrag naviDrawFrag;
    /**
     * True from onCreate or onStart until onStop.
     */
    public static boolean visible;
    /**
     * Minimum time in milliseconds that the splash view stays up while the splash ad is still
     * loading. startSplashTimer adds 5000 ms outside debug mode, giving a 7000 ms cap in total.
     */
    private static int splashDelayMs = 2000;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();
    private ProgressDialog progressDialog;
    private LockStateListener lockStateListener;
    /**
     * Cached copy of the KEY_CURRENT_LOCATION preference, refreshed each time loadAddresses runs.
     */
    private boolean useCurrentLocation;
    private LocationRequester locationRequester;
    private View splashView;
    private CustomViewPager viewPager;
    private AlertDialog exitDialog;
    private AddressPagerAdapter pagerAdapter;
    private AlertDialog networkDialog;
    /**
     * Network state captured once in onCreate. onSplashDone compares it with the current state to
     * catch a network that appeared during the splash.
     */
    private boolean hasNetwork = false;
    /**
     * Time of the last page refresh, set on the first onResume. onResume refreshes the current
     * page again only after more than 60000 ms have passed.
     */
    private long lastResumeTime = 0;
    private String currentTitle;
    private int unusedCount = 0;
    private int unusedCounter = 0;
    /**
     * Counts the back-stack pops made while the full-screen ad is loaded. maybeShowFullScreenAd
     * shows the ad when this counter is 0, 3, 6 and so on.
     */
    private int adShowCount = 0;
    /**
     * Last weather background resource applied. A value of 0 means none yet, and
     * setHomeIconBackground then falls back to bg1.
     */
    private int backgroundRes;
    /**
     * True when the intent carried KEY_HAS_WIDGET. Address updates then scroll to widgetLocation,
     * until the location button clears the flag.
     */
    private boolean hasWidgetExtra;
    private InterstitialAd fullScreenAd;
    private InterstitialAd splashAd;
    private CountDownTimer splashTimer;
    private MaterialDialog overlayDialog;
    public DailyForecastFragment dailyFragment;
    public HourlyForecastFragment hourlyFragment;
    public DayDetailFactory dayDetailFragment;
    FrameLayout loadingFrame;
    Handler titleHandler;
    private PagePositionListener pageListener;
    private CirclePageIndicator pageIndicator;
    private Toolbar toolbar;
    private LinearLayout titleLayout;
    private LinearLayout locationLayout;
    private LinearLayout lockLayout;
    private RelativeLayout optionLayout;
    private TextView titleText;
    private TextView lockText;
    private ImageView homeIcon;
    private ImageView locationButton;
    private ImageView giftButton;
    private ImageView lockIcon;
    private ImageView autoChangeButton;
    /**
     * Shared by the pager adapter and PagePositionListener. It is always refilled in place with
     * clear and addAll, so those holders see the new entries, and addAdCard keeps the ad card as
     * the last entry.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    private boolean lockScreenOn = false;
    private boolean firstSettings = false;
    /**
     * Set when the user taps the location button. The next address update with at least two
     * entries moves the pager to page 1 and clears this flag. Cancelling a dialog or denying
     * permission also clears it.
     */
    private boolean awaitingLocation = false;
    /**
     * Set by localeReceiver. onRestoreInstanceState reads it and relaunches the screen.
     */
    public static volatile boolean localeChanged = false;
    /**
     * Cleared first in onDestroy, so IP lookup callbacks that arrive afterwards are ignored.
     */
    public volatile boolean alive = true;
    /**
     * Used only by the exit polling loop. exitRunnable sets it to null once the exit completes.
     */
    private Handler handler = new Handler();
    /**
     * Titlle update
     */
    Runnable marqueeRunnable = new Runnable() {
        public void run() {
            titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleText.setMarqueeRepeatLimit(-1);
            titleText.setSingleLine(true);
            titleText.setFocusable(true);
        }
    };
    private String widgetLocation;
    private ConnectivityManager connectivityManager;
    /**
     * Receives the location broadcast. It closes any progress dialog, reloads the stored addresses
     * into the shared list with the ad card last, and then builds the pager if none exists yet or
     * notifies the existing adapter.
     */
    private BroadcastReceiver addressReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            dismissProgress();
            ApplicationModules.getInstance();
            List<Address> addressList = ApplicationModules.getAddressList(context);
            addresses.clear();
            addresses.addAll(addressList);
            addAdCard(addresses);
            if (pagerAdapter == null) {
                setupPager();
            } else {
                pagerAdapter.notifyDataSetChanged();
            }
            // scrollToAddress maps list index i to page i + 1, so page 1 holds the first address.
            // It is chosen only when the user explicitly asked for a location.
            if (viewPager != null && addresses.size() >= 2 && awaitingLocation) {
                awaitingLocation = false;
                viewPager.setCurrentItem(1);
            }
            // ViewPager fires no page change when the item is already current, so the adapter is
            // told directly to select page 1 and load it.
            if (viewPager.getCurrentItem() == 1) {
                pagerAdapter.selectPage(1);
            }
        }
    };
    /**
     * Only sets the flag. The restart itself happens in onRestoreInstanceState, when the activity
     * is recreated.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            localeChanged = true;
        }
    };
    /**
     * Set when connectivity returns while the app is not active. onResume then calls
     * checkNetworkReconnect to do the deferred work.
     */
    boolean networkPending = false;
    /**
     * Reacts to connectivity changes. Online and active, it closes the network dialog and either
     * starts an IP lookup or rebuilds the pager. Offline, it closes progress and shows a toast.
     * While the app is inactive, it only records networkPending.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // CONNECTIVITY_ACTION is sticky, so registering the receiver delivers the last
            // broadcast at once. Skipping it keeps the registration itself from counting as a
            // change.
            if (isInitialStickyBroadcast()) {
                return;
            }
            boolean hasNet = false;
            try {
                // If the check throws, hasNet stays false and the offline branch runs.
                hasNet = WeatherUtils.isNetworkAvailable(MainScreen.this);
            } catch (Exception e) {
            }
            try {
                if (BaseApplication.isAppActive()) {
                    if (hasNet) {
                        networkPending = false;
                        if (networkDialog != null && networkDialog.isShowing()) {
                            networkDialog.dismiss();
                        }
                        boolean useCurrent = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainScreen.this);
                        // An IP lookup is needed only in current-location mode when no current
                        // address is stored yet. In every other case the stored list is enough to
                        // rebuild the pager.
                        if (ApplicationModules.getCurrentAddress(getActivityContext()) == null && useCurrent) {
                            requestLocationIp(true);
                        } else {
                            ArrayList<Address> newList = new ArrayList<>(ApplicationModules.getAddressList(getActivityContext()));
                            updateAddresses(newList);
                        }
                    } else {
                        dismissProgress();
                        Toast.makeText(getActivityContext(), getActivityContext().getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
                    }
                } else {
                    networkPending = true;
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Keeps the lock icon in step with the KEY_LOCK_SCREEN preference when the unlock broadcast
     * arrives, then lets the drawer fragment refresh through its onResume.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                lockIcon.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockIcon.setImageResource(R.drawable.ic_unlock_home);
            }
            if (naviDrawFrag != null) {
                naviDrawFrag.onResume();
            }
        }
    };
    /**
     * The system sends TIME_TICK every minute, so cached weather lives at most until the next
     * minute boundary.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppGlobals.weatherCache.clear();
        }
    };
    /**
     * Set by showInterstitialOnExit when the splash ad is reused at exit. The splash ad's
     * onAdOpened then shows the exit dialog behind the ad.
     */
    private volatile boolean exitAdRequested = false;
    /**
     * True only while the splash ad is being shown at startup. onAdClosed therefore finishes the
     * splash only then, and not after an exit-time showing.
     */
    private volatile boolean splashAdShowing = false;
    /**
     * When true, showSplashOrContinue skips the splash ad even if it is loaded.
     */
    public volatile boolean skipSplashAd = false;
    /**
     * Once the back-navigation full-screen ad has been shown, exit no longer reuses the splash ad
     * and goes straight to the exit dialog.
     */
    private volatile boolean fullScreenAdShown = false;
    /**
     * Set from the OPEN_APP_SETTINGS intent extra in checkOpenSettings. When true, the drawer
     * opens 200 ms later.
     */
    public boolean openAppSettings = false;
    /**
     * The lock button, the turn-off dialog and the 1102 result all call this listener without a
     * null check, so it has to be set before any of them can run.
     */
    public void setLockStateListener(LockStateListener listener) {
        lockStateListener = listener;
    }

    public static MainScreen getInstance() {
        if (instance == null) {
            instance = new MainScreen();
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state stops the support fragment manager from
        // restoring old fragments, so the pager and its fragments are always built fresh.
        super.onCreate(null);
        setContentView(R.layout.home_screen);
        // The lock preference is forced off on every creation, so updateLockState below stops the
        // lock service.
        preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivityContext());
        splashView = findViewById(R.id.rl_splash);
        splashView.setVisibility(View.VISIBLE);
        loadingFrame = findViewById(R.id.progress_loading);
        hasNetwork = WeatherUtils.isNetworkAvailable(this);
        // Splash ad loading is posted with zero delay, so it runs after onCreate returns. The
        // runnable reads hasNetwork when it runs.
        if (AppSettings.adsEnabled && !AppSettings.debugMode) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (hasNetwork) {
                        loadSplashAd();
                    }
                }
            }, 0);
        }
        // The splash timer starts right away. It ends the splash once the ad is ready, or after
        // durationMs at the latest.
        startSplashTimer();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // Makes the status bar transparent. The main view is then padded by the status bar
                // height so its content does not sit underneath it.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
                LinearLayout mainView = findViewById(R.id.main_view);
                mainView.setPadding(0, ViewUtils.getStatusBarHeight(this), 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtilsLib.preventCrashError(this);
        locationRequester = new LocationRequester(this);
        firstSettings = preferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);
        // These five registrations are matched by the five unregisterReceiver calls in onDestroy.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(addressReceiver, new IntentFilter("com.droidteam.weather.location.service"));
        registerReceiver(unlockReceiver, new IntentFilter("com.sky.forecast.weather.radar.unlock"));
        registerReceiver(timeTickReceiver, new IntentFilter("android.intent.action.TIME_TICK"));
        // Location startup runs here only with a network. Without one, onSplashDone repeats the
        // same steps if a network appears before the splash ends.
        if (hasNetwork) {
            if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                // firstSettings is saved as false before the dialog shows, so the GPS prompt
                // appears on at most one launch.
                if (!isGpsEnabled() && firstSettings) {
                    firstSettings = false;
                    preferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
                    showGpsDialog();
                } else {
                    startLocating();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getActivityContext());
            }
        }
        updateLockState();
        instance = this;
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // setupViews assigns giftButton and the other views that the posted loadAds path touches.
        // loadAds runs later from the looper, so it runs after this call.
        setupViews();
        // Clears outdated hourly weather data in a posted task, after onCreate finishes.
        updateTimeText();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (hasNetwork) {
                    loadAds();
                }
            }
        }, 0);

        visible = true;
    }

    /**
     * Counts the times the splash completes and shows the pro prompt on some of them. Counts 1 and
     * 2 do nothing. Count 3 shows the dialog and jumps the counter to 5, so the next showings fall
     * on counts 10, 15, 20 and so on, which are the 3rd, 8th, 13th and later completions. Choosing
     * OK or No thanks stops it for good.
     */
    private void checkProPrompt() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!SharedPreference.getBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", false)) {
                    int count = SharedPreference.getInt(getActivityContext(), "GET_PRO_APP_VERSION", 0);
                    count++;
                    SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", count);
                    if (count > 0 && (count == 3 || count % 5 == 0)) {
                        if (count == 3) {
                            SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", 5);
                        }
                        MainScreen.this.showProDialog();
                    }
                }
            }
        }, 500L);
    }

    /**
     * Positive and neutral both disable the prompt for good, and positive also opens the store.
     * Later (negative) leaves the counter running, so the prompt returns at the next multiple of
     * 5.
     */
    public void showProDialog() {
        try {
            new MaterialDialog.Builder(this)
                    .content(R.string.lbl_get_pro_version_title)
                    .negativeText(getString(R.string.lbl_later))
                    .positiveText(getString(R.string.lbl_ok))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            SharedPreference.setBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                            AppActions.openStore(getActivityContext());
                        }
                    }).neutralText(getString(R.string.lbl_no_thanks))
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            SharedPreference.setBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                        }
                    }).build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When GPS is on but the location mode is not high accuracy, it warns the user and starts
     * LocateSer anyway. It always returns true.
     */
    public boolean startLocating() {
        if ((!isLocationEnabled()) && isGpsEnabled()) {
            showLowAccuracyDialog();
        }
        LocateSer.start(this, new Intent(this, LocateSer.class));
        return true;
    }

    private void updateTimeText() {
        new Handler().postDelayed(() -> ApplicationModules.getInstance().clearOldDataOfHourlyWeather(getActivityContext()), 0);
    }

    /**
     * On KitKat and later, only LOCATION_MODE_HIGH_ACCURACY counts as enabled, so battery-saving
     * or sensors-only mode returns false, and a missing setting leaves the mode OFF. Before
     * KitKat, any non-empty list of allowed providers counts.
     */
    public boolean isLocationEnabled() {
        boolean isLocationEnabled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            int mode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                mode = Settings.Secure.getInt(getActivityContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            if (mode != Settings.Secure.LOCATION_MODE_OFF && mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                isLocationEnabled = true;
            }
        }
        else
        {
            String locProviders = Settings.Secure.getString(getActivityContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isLocationEnabled = !TextUtils.isEmpty(locProviders);
        }
        return isLocationEnabled;
    }

    /**
     * The dialog cannot be dismissed without a choice. Cancel drops the pending location request
     * and closes progress. Settings opens the location settings with request code 116, and
     * onActivityResult answers that by locating again or by doing an IP lookup.
     */
    private void showLowAccuracyDialog() {
        try {
            new MaterialDialog.Builder(getActivityContext())
                    .content(R.string.lbl_alert_gps_low_accuracy_mode).cancelable(false)
                    .negativeText(R.string.button_cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            awaitingLocation = false;
                            dismissProgress();
                        }
                    }).positiveText(R.string.settings)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 116);
                        }
                    }).build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lastResumeTime == 0) {
            lastResumeTime = System.currentTimeMillis();
        }
        // isAppActive is read before onAppResumed is called at the end, so this branch sees the
        // state from before this resume.
        if (!BaseApplication.isAppActive()) {
            if (networkPending) {
                checkNetworkReconnect();
            }
            // Refreshes the visible page when more than 60000 ms have passed since the last
            // refresh. Example: coming back after 90 s refreshes the page and resets the stamp,
            // and coming back again 30 s later does not.
            if (System.currentTimeMillis() - lastResumeTime > 60000) {
                if (pagerAdapter != null) {
                    lastResumeTime = System.currentTimeMillis();
                    pagerAdapter.refreshPage(viewPager.getCurrentItem());
                }
            }
        }
        BaseApplication.onAppResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.onAppPaused();
    }

    @Override
    protected void onStop() {
        WeatherUtils.setKeyboardVisible(this, false);
        visible = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cleared before the receivers are removed, so IP lookup responses still in flight are
        // ignored.
        alive = false;
        unregisterReceiver(addressReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(unlockReceiver);
        unregisterReceiver(timeTickReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
        try {
            // Reschedules the notification alarm on every start. Any exception is printed and does
            // not stop the activity from starting.
            scheduleNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the ongoing notification preference is on. When it is on, it also starts
     * NotiSer at once, besides setting the repeating alarm.
     */
    public void scheduleNotification() {
        boolean isNotiOngoing = preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING",this);
        if (isNotiOngoing) {
            Intent intent = new Intent(this, NotiSer.class);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            PendingIntent pi = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // Repeats every half hour, first firing now. FLAG_CANCEL_CURRENT cancels the
            // PendingIntent from an earlier onStart, so only the newest one fires.
            am.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pi);
            Intent i = new Intent(this, NotiSer.class);
            startService(i);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // After a system locale change, starts a fresh MainScreen in a new, cleared task and
        // finishes this one, so every screen is rebuilt with strings in the new locale.
        if (localeChanged) {
            localeChanged = false;
            Intent intent = new Intent(this, MainScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Each loader stores its ad in an AppGlobals field that other screens read. Nothing loads when
     * ads are disabled or no network is reported.
     */
    private void loadAds() {
        if (!AppSettings.adsEnabled) {
            return;
        }

        if (UtilsLib.isNetworkConnect(getActivityContext())) {
            loadThirdAdView();
            loadInterstitial();
            loadMainAdView();
            loadFourthAdView();
            loadFullScreenAd();
            loadSecondAdView();
        }
    }

    private void loadSecondAdView() {
        if (!AppSettings.adsEnabled) {
            return;
        }

        if (UtilsLib.isNetworkConnect(getActivityContext())) {
            // The listener hides the banner when it fails to load and shows it once it loads.
            AppGlobals.secondAdView = AdUtils.createSecondBanner(getActivityContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (AppGlobals.secondAdView != null) {
                        AppGlobals.secondAdView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (AppGlobals.secondAdView != null) {
                        AppGlobals.secondAdView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void loadThirdAdView() {
        // Unlike the other loaders, this one has no ads-enabled or network check of its own. It
        // relies on loadAds doing that check.
        AppGlobals.thirdAdView = AdUtils.createBanner(getActivityContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                AppGlobals.thirdAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AppGlobals.thirdAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadFourthAdView() {
        // Same visibility handling as the other banners.
        AppGlobals.fourthAdView = AdUtils.createBanner(getActivityContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                AppGlobals.fourthAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AppGlobals.fourthAdView.setVisibility(View.VISIBLE);
                // A loaded fourth banner updates and refreshes through hourlyFragment and
                // dailyFragment when they are set.
                if (hourlyFragment != null) {
                    hourlyFragment.update();
                }
                if (dailyFragment != null) {
                    dailyFragment.refresh();
                }
            }
        });
    }

    /**
     * The gift button is visible only while this interstitial is ready. When the ad closes it is
     * hidden and a new ad is requested, so it reappears after the reload.
     */
    private void loadInterstitial() {
        giftButton.setVisibility(View.GONE);
        AppGlobals.interstitialAd = AdUtils.createInterstitial(getActivityContext());
        AppGlobals.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                giftButton.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                giftButton.setVisibility(View.GONE);
                AppGlobals.interstitialAd.loadAd(AdUtils.adRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                giftButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Interstitial shown by maybeShowFullScreenAd on back navigation. After it closes, it is
     * loaded again for the next time. After a failed load it stays unloaded, and
     * maybeShowFullScreenAd then skips it.
     */
    private void loadFullScreenAd() {
        if (!AppSettings.adsEnabled) {
            return;
        }

        if (UtilsLib.isNetworkConnect(getActivityContext())) {
            fullScreenAd = new InterstitialAd(this);
            fullScreenAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            fullScreenAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    try {
                        fullScreenAd.loadAd(AdUtils.adRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }
            });

            fullScreenAd.loadAd(AdUtils.adRequest);
        }
    }

    /**
     * Checks only the GPS provider. Network-based location does not count.
     */
    public boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean enable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        DebugLog.loge("Location enable:  " + enable);
        return enable;
    }

    /**
     * The dialog cannot be dismissed without a choice. Settings leads to result 116. Cancel does
     * an IP lookup when the user explicitly asked for a location, and otherwise still starts
     * LocateSer.
     */
    private void showGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);

        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 116);
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (awaitingLocation) {
                    requestLocationIp(true);
                } else {
                    LocateSer.start(MainScreen.this, new Intent(MainScreen.this, LocateSer.class));
                }
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == RuntimePermissions.REQUEST_CODE_LOCATION) {
            // An empty grantResults array, as happens when the request is interrupted, counts as
            // denied.
            boolean enabled = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (enabled) {
                if (!isGpsEnabled()) {
                    showGpsDialog();
                    // Saving false here stops onCreate and onSplashDone from showing the GPS
                    // prompt again on later launches.
                    preferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
                } else {
                    startLocating();
                }
            } else {
                // When permission is denied, an IP lookup supplies the location instead.
                awaitingLocation = false;
                requestLocationIp(true);
            }
        }
        if (requestCode == 1010) {
            // For request code 1010, a denial only shows a toast.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
            }
        }
    }

    /**
     * Opens Wi-Fi settings with request code 115 only when there is no connected network, and
     * returns whether it did. onActivityResult rechecks the network when that screen returns.
     */
    public boolean openWifiSettings() {
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 115);
            return true;
        }
        return false;
    }

    private void updateLockState() {
        boolean isLock = preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this);
        if (isLock) {
            startLockService();
        } else {
            stopLockService();
        }
    }

    /**
     * Besides starting the service, it locks through LockManager if the lock is not already set.
     */
    private void startLockService() {
        Intent startLockServiceIntent = new Intent(this, LockActSer.class);
        startService(startLockServiceIntent);
        if (!LockManager.getInstance().isLocked(getActivityContext())) {
            LockManager.getInstance().lock(getActivityContext());
        }
    }

    private void stopLockService() {
        Intent startLockServiceIntent = new Intent(this, LockActSer.class);
        stopService(startLockServiceIntent);
    }

    public ViewPager getPager() {
        return viewPager;
    }

    /**
     * Any earlier dialog is closed first, so only one progress dialog is ever referenced. It
     * cannot be cancelled, so it stays until dismissProgress runs from a receiver, a callback or a
     * dialog's cancel button.
     */
    private void showProgress(String message) {
        try {
            dismissProgress();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from the task posted in setupViews. It fills the shared list and then, in
     * current-location mode, starts an IP lookup when the current address has no geometry. When
     * onCreate found no network, it shows the network dialog instead.
     */
    private void loadAddresses() {
        List<Address> allAddresses = ApplicationModules.getAddressList(getActivityContext());
        addresses.clear();
        addresses.addAll(allAddresses);
        addAdCard(addresses);
        useCurrentLocation = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (hasNetwork && useCurrentLocation) {
            Address currentAddress = ApplicationModules.getCurrentAddress(getActivityContext());
            if (currentAddress == null || currentAddress.getGeometry() == null) {
                requestLocationIp(true);
            }
        } else if (!hasNetwork) {
            showNetworkDialog();
        }
    }

    private void requestLocationIp(boolean progress) {
        // A request already in progress makes this return, so duplicate taps neither send a second
        // request nor open a second progress dialog.
        if (locationRequester.isBusy()) {
            return;
        }

        // This local variable shadows the field, so the onCreate snapshot in the field stays
        // unchanged. onSuccess and onError handle the CURRENT_LOCATION_IP response.
        boolean hasNetwork = WeatherUtils.isNetworkAvailable(this);
        if (hasNetwork) {
            DebugLog.loge("requestLocationIP");
            if (progress) {
                showProgress(getString(R.string.alert_detecting_data));
            }
            locationRequester.requestLocation(getActivityContext());
        }
    }

    /**
     * The dialog is stored in networkDialog so that connectivityReceiver, checkNetworkReconnect
     * and the 115 result can close it once the network returns. Each call replaces the stored
     * reference.
     */
    private void showNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openWifiSettings();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        networkDialog = builder.create();
        networkDialog.show();
    }

    /**
     * Builds a new adapter each time over the shared addresses list. Keeping 4 pages offscreen on
     * each side keeps neighbouring pages alive while swiping. The indicator radius is 5 dp in
     * pixels, for example 15 px at density 3.0. A list of two entries, one address plus the ad
     * card, already selects page 1. Exceptions are swallowed.
     */
    private void setupPager() {
        try {
            pagerAdapter = new AddressPagerAdapter(getSupportFragmentManager(), addresses);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(4);
            pageIndicator.setViewPager(viewPager);
            float density = getResources().getDisplayMetrics().density;
            pageIndicator.setRadius(5 * density);
            pageListener = new PagePositionListener(viewPager, pagerAdapter, addresses);
            pageIndicator.setOnPageChangeListener(pageListener);
            if (addresses.size() >= 2) {
                viewPager.setCurrentItem(1);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Matches the formatted address case-insensitively, and the first match wins. Example: with
     * [Home, Paris, ad], the name "paris" is at index 1, so page 2 is shown. With no match the
     * page stays as it is, and an entry with a null name throws, which ends the search in the
     * catch.
     */
    private void scrollToAddress(String addressName) {
        try {
            if (viewPager == null) {
                return;
            }

            for (int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);
                if (address.getFormatted_address().equalsIgnoreCase(addressName)) {
                    viewPager.setCurrentItem(i + 1);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateAddresses(ArrayList<Address> newList) {
        // addAdCard changes the caller's list in place before it is copied into addresses. A null
        // list leaves the current entries untouched.
        addAdCard(newList);
        if (newList != null) {
            addresses.clear();
            addresses.addAll(newList);
            setupPager();
            if (hasWidgetExtra) {
                scrollToAddress(widgetLocation);
            }
        }
    }

    /**
     * Reads the widget extras, finds the views, wires the toolbar, the drawer and every button
     * listener. Address loading and the first pager setup are posted, so they run after this
     * method has found all the views.
     */
    private void setupViews() {
        boolean useCurrentLocation = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        hasWidgetExtra = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        viewPager = findViewById(R.id.pager);
        pageIndicator = findViewById(R.id.indicatorHome);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadAddresses();
                setupPager();
                if (hasWidgetExtra) {
                    scrollToAddress(widgetLocation);
                }
            }

        }, 0);
        locationLayout = findViewById(R.id.llLocation);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        View drawerView = findViewById(R.id.navigation_drawer);
        optionLayout = findViewById(R.id.rl_option_home);
        titleLayout = findViewById(R.id.llTitleToolbar);
        homeIcon = findViewById(R.id.ivHome);
        locationButton = findViewById(R.id.ivLocation);
        giftButton = findViewById(R.id.iv_gift_home);
        lockIcon = findViewById(R.id.iv_lock_home);
        lockLayout = findViewById(R.id.ll_lock_home);
        lockText = findViewById(R.id.tv_lock_home);
        lockText.setSelected(true);
        lockText.setHorizontalFadingEdgeEnabled(false);
        toolbar = findViewById(R.id.toolbar);
        autoChangeButton = findViewById(R.id.auto_change_bg);
        updateBackground();
        autoChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the button while auto-change is on turns it off through
                // toggleAutoChangeBg. Clicking it while off turns it back on and refreshes the
                // background.
                boolean currentStatus = preferenceHelper.getBooleanSPR("key_auto_change_bg", MainScreen.this, true);
                if (currentStatus) {
                    toggleAutoChangeBg();
                }else{
                    preferenceHelper.saveBooleanSPR("key_auto_change_bg", true, MainScreen.this);
                    updateBackground();
                }
            }
        });
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleText = toolbar.findViewById(R.id.tvTitle);
        // The title shows the advertisement label until a page calls setTitleText.
        titleText.setText(getString(R.string.txt_advertisement));
        titleText.setSelected(true);
        giftButton.setVisibility(View.GONE);
        naviDrawFrag = (NaviDrawFrag) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        naviDrawFrag.setCallback(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        assert drawerView != null;
        // The drawer takes 80% of the screen width, for example 864 px on a 1080 px wide screen.
        drawerView.getLayoutParams().width = screenWidth * 8 / 10;
        if (useCurrentLocation) {
            locationButton.setVisibility(View.VISIBLE);
        } else {
            locationButton.setVisibility(View.GONE);
        }
        naviDrawFrag.setup(R.id.navigation_drawer, drawerLayout, toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }


            @Override
            public void onDrawerOpened(View view) {
                // Page clicks are turned off while the drawer is open and turned back on when it
                // closes.
                viewPager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View view) {
                viewPager.setClickable(true);
            }


            @Override
            public void onDrawerStateChanged(int i) {
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(@NonNull View v) {
                toggleDrawer();
            }
        });
        // Ignored while the drawer is open. Otherwise it opens the location list with request code
        // 110 and locks the drawer closed, or shows the network dialog when offline.
        titleLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (NaviDrawFrag.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    return;
                }

                if (WeatherUtils.isNetworkAvailable(MainScreen.this)) {
                    Intent intent = new Intent(MainScreen.this, MyLocatScreen.class);
                    MainScreen.this.startActivityForResult(intent, 110);
                    MainScreen.this.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                    NaviDrawFrag.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkDialog();
                }
            }
        });
        assert locationLayout != null;
        // Unlike the title click, this path checks neither the network nor the drawer.
        locationLayout.setOnClickListener(v -> onLocationClicked());
        locationButton.setOnClickListener(new View.OnClickListener() {
            // Stops the jump to the widget's location and marks a user-requested location. The
            // checks then run in order: network, permission, GPS. Only when all three pass does it
            // show progress and start locating.
            public void onClick(View v) {
                hasWidgetExtra = false;
                awaitingLocation = true;
                if (WeatherUtils.isNetworkAvailable(MainScreen.this)) {
                    boolean hasLocationPermission = RuntimePermissions.checkAccessLocationPermission(getActivityContext());
                    if (hasLocationPermission) {
                        if (isGpsEnabled()) {
                            showProgress(getString(R.string.alert_detecting_data));
                            startLocating();
                        } else {
                            showGpsDialog();
                        }
                    } else {
                        RuntimePermissions.requestLocationPermission(getActivityContext());
                    }
                } else {
                    showNetworkDialog();
                }
            }
        });

        giftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (WeatherUtils.isNetworkAvailable(getActivityContext())) {
                    showGiftAd();
                } else {
                    openWifiSettings();
                }
            }
        });

        // --- Lock button
        lockLayout.setVisibility(View.GONE);
        lockLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Reads the stored lock preference on each click. Turning the lock on needs
                // overlay permission; without it, the overlay settings open instead. Turning it
                // off goes through a confirmation dialog.
                lockScreenOn = preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivityContext());
                AppGlobals.adsLoaded = false;
                if (!lockScreenOn) {
                    boolean has = WeatherUtils.canDrawOverlays(MainScreen.this);
                    if (has) {
                        // The 1102 branch in onActivityResult repeats these same steps when
                        // overlay drawing is allowed.
                        preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivityContext());
                        lockIcon.setImageResource(R.drawable.ic_lock_home);
                        lockStateListener.onLockChanged(true, "LOCK_HOME");
                        Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                        startLockService();
                    } else {
                        WeatherUtils.openOverlaySettings(MainScreen.this);
                    }
                } else {
                    showTurnOffLockDialog();
                }
            }
        });
    }

    public TextView getLockText() {
        return lockText;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * The dialog cannot be dismissed without a choice. Turn off clears the preference, swaps the
     * icon, notifies the listener and stops the service. Keep does nothing.
     */
    private void showTurnOffLockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivityContext());
                lockIcon.setImageResource(R.drawable.ic_unlock_home);
                lockStateListener.onLockChanged(false, "LOCK_HOME");
                stopLockService();
            }
        });
        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Turns taps on the location area and the title on or off together.
     */
    public void updateLoadingState(boolean isClickable) {
        locationLayout.setClickable(isClickable);
        titleLayout.setClickable(isClickable);
    }

    public View getAddLocationView() {
        return locationLayout;
    }

    public void setNavIcon(Drawable drawable) {
        toolbar.setNavigationIcon(drawable);
    }

    /**
     * Stores the title in currentTitle so that handleBack and toggleDrawer can restore it after a
     * fragment is popped.
     */
    public void setTitleText(String titleText) {
        this.titleText.setText(titleText);
        updateTitleMarquee();
        currentTitle = titleText;
    }

    /**
     * Resets the title to an end ellipsis and restarts the 3000 ms countdown to the marquee.
     * removeCallbacks ensures that quick title changes leave only one pending switch.
     */
    public void updateTitleMarquee() {
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setSingleLine(true);
        titleText.setFocusable(true);

        if (titleHandler == null) {
            titleHandler = new Handler();
        }
        titleHandler.removeCallbacks(marqueeRunnable);
        titleHandler.postDelayed(marqueeRunnable, 3000);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void applyBackground(int resId) {
        backgroundRes = resId;
        boolean isAutoChangeBg = preferenceHelper.getBooleanSPR("key_auto_change_bg", this, true);

        if (isAutoChangeBg) {
            homeIcon.setBackgroundResource(resId);
        } else {
            WeatherUtils.applyColorBackground(this, R.color.blue_background_2, homeIcon);
        }

        locationButton.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        optionLayout.setVisibility(View.GONE);
    }

    /**
     * A search screen gets its own background. Otherwise the last recorded weather background is
     * used, or bg1 when none has been recorded.
     */
    public void setHomeIconBackground(boolean isSearch) {
        if (!isSearch) {
            if (backgroundRes != 0) {
                homeIcon.setBackgroundResource(backgroundRes);
            } else {
                homeIcon.setBackgroundResource(R.drawable.bg1);
            }
        } else {
            homeIcon.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    /**
     * In auto mode this sets the image and records the resource for later restores. In manual mode
     * it applies the fixed blue color and leaves backgroundRes unchanged.
     */
    public void setWeatherBackground(int resId) {
        boolean isAutoChangeBg = preferenceHelper.getBooleanSPR("key_auto_change_bg", this, true);

        if (isAutoChangeBg) {
            backgroundRes = resId;
            homeIcon.setImageResource(resId);
        } else {
            WeatherUtils.applyColorBackground(this, R.color.blue_background_2, homeIcon);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean useCurrentLocation = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // 115 is the return from Wi-Fi settings. With a network, it closes the network dialog, may
        // prompt for GPS on the first run, then finds a current location or reselects the current
        // page. Without one, it shows the network dialog again.
        if (requestCode == 115) {
            Address currentAddress = ApplicationModules.getCurrentAddress(this);
            if (WeatherUtils.isNetworkAvailable(this)) {
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }
                boolean hasLocationPermission = RuntimePermissions.checkAccessLocationPermission(getActivityContext());
                if (hasLocationPermission && useCurrentLocation && !isGpsEnabled() && firstSettings) {
                    showGpsDialog();
                }
                // The GPS location service is used when location is available and permitted.
                // Otherwise the IP lookup is used.
                if ((currentAddress == null || currentAddress.getGeometry() == null) && useCurrentLocation) {
                    boolean isLocationAvailable = WeatherUtils.isLocationAvailable(getActivityContext());
                    if (isLocationAvailable && RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                        startLocating();
                    } else {
                        requestLocationIp(true);
                    }
                } else {
                    if (pagerAdapter != null) {
                        // Reselects the visible page so the adapter reloads it now that the
                        // network is back.
                        pagerAdapter.selectPage(viewPager.getCurrentItem());
                    }
                }
            } else {
                showNetworkDialog();
            }
        }
        // 110 is the return from the location list. A changed list is reloaded and the pager
        // rebuilt, with the indicator hidden while that happens, and the widgets are refreshed. A
        // chosen address then becomes the visible page.
        if (resultCode == RESULT_OK && requestCode == 110) {
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                refreshAddresses();
                if (pageIndicator != null) {
                    pageIndicator.setVisibility(View.GONE);
                }
                setupPager();
                if (pageIndicator != null) {
                    pageIndicator.setVisibility(View.VISIBLE);
                }
                WeatherUtils.refreshWidgets(this);
            }
            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                scrollToAddress(data.getStringExtra("KEY_FORMATTED_ADDRESS"));
            }
        }
        // 116 is the return from location settings. GPS is tried when it is now on, and the IP
        // lookup otherwise.
        if (requestCode == 116) {
            if (isGpsEnabled()) {
                showProgress(getString(R.string.alert_detecting_data));
                startLocating();
            } else {
                requestLocationIp(true);
            }
        }
        // 1102 applies the lock setting only when overlay drawing was granted. Otherwise it only
        // tells the listener the lock is off.
        if (requestCode == 1102) {
            boolean has = WeatherUtils.canDrawOverlays(this);
            if (!has) {
                lockStateListener.onLockChanged(false, "LOCK_HOME");
            } else {
                preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivityContext());
                lockIcon.setImageResource(R.drawable.ic_lock_home);
                lockStateListener.onLockChanged(true, "LOCK_HOME");
                Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockService();
            }
        }
        // 888 is the return from RadarScreen. It handles the list change in the same way as 110,
        // then scrolls to the address the radar screen returned.
        if (resultCode == RESULT_OK && requestCode == 888) {
            if (data.getExtras() != null && data.getExtras().containsKey("ADDRESS_NAME")) {
                if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    refreshAddresses();
                    if (pageIndicator != null) {
                        pageIndicator.setVisibility(View.GONE);
                    }
                    setupPager();
                    if (pageIndicator != null) {
                        pageIndicator.setVisibility(View.VISIBLE);
                    }
                    WeatherUtils.refreshWidgets(this);
                }
                scrollToAddress(data.getExtras().getString("ADDRESS_NAME"));
            }
        }
        // Lets WeatherUtils finish the setup once overlay permission has been granted.
        if (requestCode == RuntimePermissions.REQUEST_CODE_OVERLAY) {
            if (WeatherUtils.canDrawOverlays(this)) {
                WeatherUtils.onOverlayGranted(this);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reloads the stored list into the shared list with the ad card last. A current-address entry
     * at the head of the list without geometry triggers an IP lookup. The location button is then
     * shown or hidden to match the preference.
     */
    private void refreshAddresses() {
        List<Address> dbAddresses = ApplicationModules.getAddressList(getActivityContext());
        addresses.clear();
        addresses.addAll(dbAddresses);
        addAdCard(addresses);
        if (!addresses.isEmpty() && addresses.get(0).isCurrentAddress && addresses.get(0).getGeometry() == null) {
            requestLocationIp(true);
        }
        boolean useCurrentLocation = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext());
        if (useCurrentLocation) {
            locationButton.setVisibility(View.VISIBLE);
        } else {
            locationButton.setVisibility(View.GONE);
        }
    }

    /**
     * Setting the field to null makes repeated calls do nothing and lets showProgress start from a
     * clean state.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback used when the IP lookup fails. It takes the address list saved in Preference, keeps
     * the current entries if that list is null, then re-appends the ad card and rebuilds the
     * pager.
     */
    private void loadSavedAddresses() {
        try {
            dismissProgress();
            ArrayList<Address> addressList = Preference.getAddressList(this);
            if (addressList != null) {
                addresses.clear();
                addresses.addAll(addressList);
            }
            addAdCard(addresses);
            setupPager();
        } catch (Exception e) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        dismissProgress();
    }

    @Override
    public void onError(RequestType requestType, int responseCode, String message) {
        super.onError(requestType, responseCode, message);
        // Only IP lookup failures matter here, and only while the activity is alive.
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && alive) {
            dismissProgress();
            Address addressCurrent = PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
            }.getType(), getActivityContext());

            // When a current address with geometry is already stored, the failure passes silently.
            // Otherwise the saved list is shown along with the error message.
            if (addressCurrent == null || addressCurrent.getGeometry() == null) {
                loadSavedAddresses();
                UtilsLib.showToast(this, message);
            }
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String json, String strRequest) {
        super.onSuccess(requestType, json, strRequest);
        try {
            if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && alive) {

                // A response whose text does not contain country_code is ignored.
                if (json.contains("country_code")) {
                    locationButton.setVisibility(View.VISIBLE);
                    // If parsing returns null, the setters below throw, and the catch saves the
                    // existing address, named as the current location if it has no name, without
                    // new coordinates.
                    LocationNetwork locationNetwork = parseLocation(json);
                    Address address = ApplicationModules.getCurrentAddress(getActivityContext());
                    if (address == null) {
                        address = new Address();
                    }
                    try {
                        // The name is city and country joined by a bare comma, such as
                        // "Paris,France".
                        address.setFormatted_address(locationNetwork.getCity() + "," + locationNetwork.getCountry());
                        address.setGeometry(new Geometry(new com.sky.forecast.weather.radar.datamodel.location.Location(locationNetwork.getLatitude(),
                                locationNetwork.getLongitude())));
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", getActivityContext());
                    } catch (Exception e) {
                        if (address.getFormatted_address() == null || address.getFormatted_address().isEmpty()) {
                            address.setFormatted_address(getString(R.string.txt_current_location));
                        }
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", getActivityContext());
                    }

                    // Marks current weather as needing an update, so it is fetched for the new
                    // coordinates.
                    PreferenceHelper.saveKeyWeatherDataCurAllChange(getActivityContext(), ApplicationModules.IS_NEED_UPDATE_CURRENT);
                    List<Address> dbAddresses = ApplicationModules.getAddressList(getActivityContext());
                    addresses.clear();
                    addresses.addAll(dbAddresses);
                    addAdCard(addresses);
                    dismissProgress();
                    if (pagerAdapter == null) {
                        setupPager();
                    } else {
                        pagerAdapter.notifyDataSetChanged();
                    }
                    // This page-selection logic repeats the one in addressReceiver, so a location
                    // from either source lands on the first address.
                    if (viewPager != null && addresses.size() >= 2 && awaitingLocation) {
                        awaitingLocation = false;
                        viewPager.setCurrentItem(1);
                    }

                    if (viewPager.getCurrentItem() == 1) {
                        pagerAdapter.selectPage(1);
                    }

                    if (hasWidgetExtra) {
                        scrollToAddress(widgetLocation);
                    }
                    // Runs last, so if the country cannot be read, the throw caught by the outer
                    // catch skips only this logging.
                    AnalyticsHelper.logCountry(this, locationNetwork.getCountry());
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Parses in two steps, first to a generic JsonObject and then to LocationNetwork. Malformed
     * JSON is logged and gives null.
     */
    private LocationNetwork parseLocation(String jsonStr) {
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(jsonStr, JsonObject.class);
            return gson.fromJson(jsonObject,
                    new TypeToken<LocationNetwork>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces whatever is in fragment_container and can add the change to the back stack. commit
     * throws after onSaveInstanceState, and the catch then drops the transaction.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing unless ads are enabled and the ad is loaded. Only loaded-ad pops are counted,
     * and the ad shows on the 1st, 4th, 7th and later of those.
     */
    private void maybeShowFullScreenAd() {
        if (!AppSettings.adsEnabled) {
            return;
        }

        if (fullScreenAd == null || !fullScreenAd.isLoaded()) {
            return;
        }

        if (adShowCount == 0 || adShowCount % 3 == 0) {
            fullScreenAd.show();
            fullScreenAdShown = true;
        }

        adShowCount++;
    }

    @Override
    public synchronized void onBack() {
        handleBack();
    }

    /**
     * Handles three cases in order. With a fragment on the back stack, it pops it and restores the
     * pager. With the drawer open, it closes the drawer. Otherwise it runs the exit flow through
     * AppExitHelper, then the exit dialog or a direct finish.
     */
    public void handleBack() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                maybeShowFullScreenAd();

                WeatherUtils.setKeyboardVisible(this, false);

                // popBackStack is asynchronous, so the count still includes the entry being
                // popped. A count of 1 therefore means the last fragment is leaving, and the home
                // toolbar state is restored.
                if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    NaviDrawFrag.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setHomeIconBackground(false);
                    setTitleText(currentTitle);
                    setNavIcon(getResources().getDrawable(R.drawable.ic_menu));
                    updateNavState();
                    optionLayout.setVisibility(View.VISIBLE);
                    setLocationLocked(false);
                }

            } else if (NaviDrawFrag.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                NaviDrawFrag.drawerLayout.closeDrawer(NaviDrawFrag.drawerView);
            } else {
                // When AppExitHelper shows its own exit ad it returns true, and scheduleExit waits
                // for it to finish. When it returns false, this class's exit flow runs.
                if (!AppExitHelper.showExitAd(this, 1, AppGlobals.supportEmail, getString(R.string.app_name)
                        + " bggraph" + getString(R.string.version_code))) {
                    SharedPreferences prefs = getSharedPreferences("com.sky.forecast.weather.radar.EXIT_APP_PREF", MODE_PRIVATE);
                    // Set by the never-show-again checkbox in the exit dialog. When it is set, the
                    // app closes with no dialog or ad.
                    boolean neverShowAgain = prefs.getBoolean("EXIT_APP_SEL", false);
                    if (!neverShowAgain) {
                        showInterstitialOnExit();
                    } else {
                        finish();
                    }
                } else {
                    scheduleExit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks every 100 ms until AppExitHelper reports that it is exiting. It then clears that
     * flag, removes itself and finishes the activity.
     */
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppExitHelper.isExiting()) {
                AppExitHelper.setExiting(false);
                handler.removeCallbacks(exitRunnable);
                exitRunnable = null;
                handler = null;
                finish();
            } else {
                handler.postDelayed(this, 100L);
            }
        }
    };

    private void scheduleExit() {
        handler.postDelayed(exitRunnable, 100L);
    }

    /**
     * Restores the title and location button after a pop. The button is shown and enabled only in
     * current-location mode.
     */
    private void updateNavState() {
        titleLayout.setEnabled(true);
        boolean isEnabled = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (isEnabled) {
            locationButton.setEnabled(true);
            locationButton.setVisibility(View.VISIBLE);
        } else {
            locationButton.setVisibility(View.GONE);
        }
    }

    /**
     * The main banner also appears inside the exit dialog through AdUtils.showAd.
     */
    private void loadMainAdView() {
        if (!AppSettings.adsEnabled) {
            return;
        }

        if (UtilsLib.isNetworkConnect(getActivityContext())) {
            AppGlobals.mainAdView = AdUtils.createMainBanner(getActivityContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (AppGlobals.mainAdView != null) {
                        AppGlobals.mainAdView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (AppGlobals.mainAdView != null) {
                        AppGlobals.mainAdView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Places the main banner in the dialog. The checkbox writes EXIT_APP_SEL on every change, so
     * the last state of the box counts even if the user then answers No. Yes closes the dialog and
     * finishes 150 ms later.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);
        LayoutInflater factory = getLayoutInflater();
        final View view = factory.inflate(R.layout.quit_app_diag2, null);
        LinearLayout adParent = view.findViewById(R.id.ll_ads_container_exit);
        AdUtils.showAd(adParent, AppGlobals.mainAdView);
        CheckBox cb = view.findViewById(R.id.cb_never_show_again);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences prefs = getSharedPreferences("com.sky.forecast.weather.radar.EXIT_APP_PREF", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("EXIT_APP_SEL", isChecked);
                editor.apply();
            }
        });
        builder.setView(view);
        builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialog.dismiss();
                finishDelayed();
            }
        });

        builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        exitDialog = builder.create();
        exitDialog.show();
    }

    /**
     * Shows the interstitial when it is ready. Otherwise it creates a new one, which hides the
     * gift button until that ad loads.
     */
    public void showGiftAd() {
        if (!AppSettings.adsEnabled) {
            return;
        }

        if (!UtilsLib.isNetworkConnect(getActivityContext())) {
            return;
        }

        if (AppGlobals.interstitialAd != null && AppGlobals.interstitialAd.isLoaded()) {
            AppGlobals.interstitialAd.show();
        } else {
            loadInterstitial();
        }
    }

    private void finishDelayed() {
        // Finishing 150 ms later lets the exit dialog close first.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 150);
    }

    /**
     * Called from the toolbar navigation icon. With a back-stack entry it pops it without showing
     * an ad. With the drawer open it closes it, and otherwise it opens it. Because the count still
     * includes the popped entry, stack 3 keeps the back icon and stack 1 restores the menu icon
     * and home state.
     */
    public void toggleDrawer() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                homeIcon.setBackgroundResource(backgroundRes);

                WeatherUtils.setKeyboardVisible(this, false);

                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setNavIcon(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NaviDrawFrag.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setHomeIconBackground(false);
                    setNavIcon(getResources().getDrawable(R.drawable.ic_menu));
                    updateNavState();
                    setTitleText(currentTitle);
                    setLocationLocked(false);
                    optionLayout.setVisibility(View.VISIBLE);
                }

            } else if (NaviDrawFrag.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                NaviDrawFrag.drawerLayout.closeDrawer(NaviDrawFrag.drawerView);
            } else {
                NaviDrawFrag.drawerLayout.openDrawer(NaviDrawFrag.drawerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Item 0 opens the location list, with the same network check as the title click. Item 1 moves
     * the pager to the first address page. Item 2 does nothing here.
     */
    @Override
    public void onDrawerItemSelected(int position) {
        switch (position) {
            case 0:
                if (WeatherUtils.isNetworkAvailable(this)) {
                    Intent intent = new Intent(this, MyLocatScreen.class);
                    startActivityForResult(intent, 110);
                    this.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                    NaviDrawFrag.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkDialog();
                }
                break;
            case 1:
                break;
            case 2:
                break;
        }
        if (position == 1) {
            viewPager.setCurrentItem(1);
        }
    }

    public void onLocationClicked() {
        Intent intent = new Intent(this, MyLocatScreen.class);
        startActivityForResult(intent, 110);
        this.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
        NaviDrawFrag.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Same effect as updateLoadingState with the opposite flag.
     */
    public void setLocationLocked(boolean locked) {
        if (locked) {
            locationLayout.setClickable(false);
            titleLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleLayout.setClickable(true);
        }
    }

    /**
     * Moves the first ad entry found to the end, or appends a new one titled with the
     * advertisement label, so there is exactly one ad card at the end when the list had at most
     * one. Examples: [Ad, Home, Paris] becomes [Home, Paris, Ad], and [Home] becomes [Home, new
     * Ad]. A null argument only replaces the local reference, so the caller sees nothing added.
     */
    private void addAdCard(ArrayList<Address> list) {
        try {
            if (list == null) {
                list = new ArrayList<Address>();
            }

            Address adCard = null;
            for (int i = 0; i < list.size(); i++) {
                Address temp = list.get(i);
                if (temp.isAdView()) {
                    adCard = temp;
                    list.remove(i);
                    break;
                }
            }

            if (adCard != null) {
                list.add(adCard);
            } else {
                adCard = new Address(getString(R.string.txt_advertisement), true);
                list.add(adCard);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onLockChanged(boolean locked, String source) {
        if (locked) {
            lockIcon.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockIcon.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /**
     * Finds the address for the visible page through the adapter and opens RadarScreen with
     * request code 888. An empty list is reloaded first. The ad page, which is the last entry,
     * falls back to the first address. Example: with [Home, Paris, Ad] showing the ad, index 2
     * equals size - 1, so Home is sent.
     */
    public void openRadarMap() {
        if (pagerAdapter == null) {
            return;
        }

        try {
            int currentPagerPosition = pagerAdapter.addressIndex(viewPager.getCurrentItem());

            if (addresses != null && addresses.size() == 0) {
                List<Address> dbAddresses = ApplicationModules.getAddressList(getActivityContext());
                addresses.clear();
                addresses.addAll(dbAddresses);
                addAdCard(addresses);
            }
            Address address = addresses.get(currentPagerPosition);
            String formatAddress = "";
            try {
                formatAddress = addresses.get(currentPagerPosition).getFormatted_address();
                int viewsCount = addresses.size();
                if (currentPagerPosition == (viewsCount - 1) || (address.isAdView() && addresses.size() >= 2)) {
                    address = addresses.get(0);
                    formatAddress = addresses.get(0).getFormatted_address();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An address without coordinates is sent as latitude 0.0 and longitude 0.0, so the
            // radar screen always receives both extras.
            if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
                if (address == null) {
                    address = new Address();
                }
                com.sky.forecast.weather.radar.datamodel.location.Location location = new com.sky.forecast.weather.radar.datamodel.location.Location(0.0, 0.0);
                Geometry geometry = new Geometry(location);
                address.setGeometry(geometry);
            }

            Intent intent = new Intent(this.getActivityContext(), RadarScreen.class);
            intent.putExtra("ADDRESS_NAME", formatAddress);
            intent.putExtra("ADDRESS_LAT", address.getGeometry().getLocation().getLat());
            intent.putExtra("ADDRESS_LNG", address.getGeometry().getLocation().getLng());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.startActivityForResult(intent, 888);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Deferred version of connectivityReceiver's online branch, run from onResume. When still
     * offline it only closes progress and leaves networkPending set, so the next resume tries
     * again.
     */
    private void checkNetworkReconnect() {
        boolean hasNet = false;
        try {
            hasNet = WeatherUtils.isNetworkAvailable(this);
        } catch (Exception e) {
        }
        if (hasNet) {
            if (networkDialog != null && networkDialog.isShowing()) {
                networkDialog.dismiss();
            }
            boolean useCurrent = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
            if (ApplicationModules.getCurrentAddress(getActivityContext()) == null && useCurrent) {
                requestLocationIp(true);
            } else {
                ArrayList<Address> newList = new ArrayList<>(ApplicationModules.getAddressList(getActivityContext()));
                updateAddresses(newList);
            }

            networkPending = false;
        } else {
            dismissProgress();
        }
    }

    /**
     * The button icon reflects the setting. In auto mode, the HomeFragment on the visible page
     * redraws its own background. In manual mode, the fixed blue color is applied to the home
     * icon. The drawer refreshes in either case.
     */
    public void updateBackground() {
        if (autoChangeButton != null) {
            boolean isAutoChangeBg = preferenceHelper.getBooleanSPR("key_auto_change_bg", this, true);

            if (isAutoChangeBg) {
                autoChangeButton.setImageResource(R.drawable.ic_auto_change_bg);

                if (pagerAdapter != null) {
                    Fragment currentFragment = pagerAdapter.getItem(viewPager.getCurrentItem());

                    if (currentFragment instanceof HomeFragment) {
                        try {
                            ((HomeFragment) currentFragment).updateBackground();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                autoChangeButton.setImageResource(R.drawable.ic_auto_change_bg_on);
                WeatherUtils.applyColorBackground(this, R.color.blue_background_2, homeIcon);
            }
        }

        if (naviDrawFrag != null) {
            naviDrawFrag.refresh();
        }
    }

    /**
     * Only turns the setting off. Turning it back on happens directly in the button's click
     * listener.
     */
    private void toggleAutoChangeBg() {
        preferenceHelper.saveBooleanSPR("key_auto_change_bg", false, this);
        updateBackground();
    }

    /**
     * A failed load sets splashAd to null, and the timer then stops waiting. When the ad opens for
     * an exit request, the exit dialog is shown behind it. Closing the startup showing ends the
     * splash.
     */
    private void loadSplashAd() {
        if (!UtilsLib.isNetworkConnect(getActivityContext()) || !AppSettings.adsEnabled) {
            return;
        }

        splashAd = AdUtils.createSplashAd(getActivityContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                splashAd = null;
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (exitAdRequested) {
                    exitAdRequested = false;
                    showExitDialog();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (splashAdShowing) {
                    splashAdShowing = false;
                    loadingFrame.setVisibility(View.GONE);
                    onSplashDone();
                }
            }
        });
    }

    /**
     * Either ends the splash at once, or shows the ad and leaves onSplashDone to the ad's
     * onAdClosed. The splash view is hidden in both cases.
     */
    private void showSplashOrContinue() {
        if (skipSplashAd || splashAd == null || !splashAd.isLoaded()) {
            onSplashDone();
            loadingFrame.setVisibility(View.GONE);
        } else {
            splashAdShowing = true;
            splashAd.show();
        }
        splashView.setVisibility(View.GONE);
    }

    /**
     * Each tick, every 100 ms, waits while an ad object exists but is not loaded or the app is
     * inactive. It stops waiting once the ad is ready or gone. Example: in release mode, with the
     * ad still loading at an elapsed 2100 ms, the splash view hides but waiting continues until
     * 7000 ms. The timer is cancelled before continuing, so onFinish cannot run
     * showSplashOrContinue a second time.
     */
    private void startSplashTimer() {
        splashView.setVisibility(View.VISIBLE);
        long durationMs = splashDelayMs + (AppSettings.debugMode ? 0 : 5000);
        splashTimer = new CountDownTimer(durationMs, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (splashAd != null) {
                    if (splashAd == null || !splashAd.isLoaded() || !BaseApplication.isAppActive()) {
                        if ((durationMs - millisUntilFinished) >= splashDelayMs) {
                            splashView.setVisibility(View.GONE);
                        }
                        return;
                    }
                }
                splashTimer.cancel();
                showSplashOrContinue();
            }

            @Override
            public void onFinish() {
                showSplashOrContinue();
            }
        };
        splashTimer.start();
    }

    /**
     * Reuses the splash ad at exit if it is still loaded and no back-navigation ad has been shown.
     * The exit dialog then comes from the ad's onAdOpened. Otherwise the dialog shows directly.
     */
    public void showInterstitialOnExit() {
        if (splashAd != null && splashAd.isLoaded() && !fullScreenAdShown) {
            exitAdRequested = true;
            splashAd.show();
        } else {
            showExitDialog();
        }
    }

    /**
     * Finishes startup. Location is started only for a network that appeared during the splash.
     * Then the lock state, the settings-open request and, outside debug mode, the pro prompt are
     * handled.
     */
    private void onSplashDone() {
        boolean hasNetwork = WeatherUtils.isNetworkAvailable(this);
        // onCreate has started locating (or asked for the permission) when it had network, so
        // this runs only for a network that came after it.
        if (hasNetwork && !this.hasNetwork) {
            boolean hasLocationPermission = RuntimePermissions.checkAccessLocationPermission(getActivityContext());
            if (hasLocationPermission) {
                if (!isGpsEnabled() && firstSettings) {
                    firstSettings = false;
                    preferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
                    showGpsDialog();
                } else {
                    startLocating();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getActivityContext());
            }
        }
        updateLockState();
        checkOpenSettings();
        if (!AppSettings.debugMode) {
            checkProPrompt();
        }
    }

    /**
     * Waits 200 ms before acting. The public field can also be set from outside. With it set and
     * no fragment on the back stack, toggleDrawer opens the drawer.
     */
    public void checkOpenSettings() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
            openAppSettings = true;
        }

        new Handler().postDelayed(() -> {
            if(openAppSettings) {
                toggleDrawer();
            }
        }, 200L);
    }

    /**
     * Asks for overlay permission only while daily notifications are on and the permission is
     * missing, and never while the dialog is already showing. After two declines, a call with
     * finishApp true turns daily notifications off instead of asking. Cancel counts one more
     * decline.
     */
    public void showOverlayPermission(boolean finishApp) {
        if (DailyNotiHelper.isNotiEnabled(getActivityContext()) && !WeatherUtils.canDrawOverlays(this)) {
            if (overlayDialog != null) {
                if (overlayDialog.isShowing()) {
                    return;
                }
            }
            boolean countNotGranted = isOverlayDeclined();
            if (countNotGranted && finishApp) {
                DailyNotiHelper.setNotiEnabled(getActivityContext(),false);
                return;
            }

            overlayDialog = new MaterialDialog.Builder(getActivityContext())
                    .title(R.string.lbl_today_weather_news)
                    .content(R.string.lbl_description_today_weather_news_permission)
                    .negativeText(R.string.button_cancel).onNegative((dialog, which) -> incrementOverlayDeclined())
                    .positiveText(R.string.lbl_grant).onPositive((dialog, which) -> RuntimePermissions.requestOverlayPermission(this)).build();
            overlayDialog.show();
        }
    }

    /**
     * True after two or more cancels. For example, a count of 0 or 1 gives false and 2 gives true.
     */
    private boolean isOverlayDeclined() {
        return SharedPreference.getInt(this, "com.sky.forecast.weather.radar.froweatherCOUNT_CANCEL_OVERLAY_PERMISSION", 0) >= 2;
    }

    /**
     * Adds one each time the overlay dialog is cancelled. The count is never reset here.
     */
    private void incrementOverlayDeclined() {
        SharedPreference.setInt(this, "com.sky.forecast.weather.radar.froweatherCOUNT_CANCEL_OVERLAY_PERMISSION", SharedPreference.getInt(this, "com.sky.forecast.weather.radar.froweatherCOUNT_CANCEL_OVERLAY_PERMISSION", 0) + 1);
    }
}
