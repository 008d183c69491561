/*
 * Shows the weather page for one saved address, or an ad page when the address is marked as an ad
 * slot. updateAddress starts LocalWeatherTask, which reads the cached entity stored under a
 * "lat,lng" key and either shows it or, when it is missing or older than 30 minutes, calls
 * loadWeather. LoadWeatherTask reads the same key again and requests fresh data through
 * WeatherFetcher unless the entry is under 15 minutes old. The reply reaches onSuccess, where
 * SaveWeatherTask parses it off the main thread, stores it and passes it to showWeather, which
 * fills the current, today and tomorrow views, rebuilds the hourly and daily lists and charts, and
 * may start the radar page. The radar WebView is governed by the radarLoading and radarLoaded
 * flags, which showWeather, setUserVisibleHint, the page-finished callback, the 15-second timeout
 * and onDestroy all share.
 */
package com.sky.forecast.weather.radar.pieces;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.ViewTreeObserver.OnScrollChangedListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.sky.forecast.weather.radar.AppSettings;
import com.sky.forecast.weather.radar.MainScreen;
import com.sky.forecast.weather.radar.adapter.DailyAdapter;
import com.sky.forecast.weather.radar.adapter.DailyBarAdapter;
import com.sky.forecast.weather.radar.adapter.HourlyAdapter;
import com.sky.forecast.weather.radar.datamodel.BarChartItem;
import com.sky.forecast.weather.radar.datamodel.location.Address;
import com.sky.forecast.weather.radar.datamodel.weather.Currently;
import com.sky.forecast.weather.radar.datamodel.weather.DataDay;
import com.sky.forecast.weather.radar.datamodel.weather.DataHour;
import com.sky.forecast.weather.radar.datamodel.weather.WeatherEntity;
import com.sky.forecast.weather.radar.db.ApplicationModules;
import com.sky.forecast.weather.radar.db.Preference;
import com.sky.forecast.weather.radar.db.PreferenceHelper;
import com.sky.forecast.weather.radar.forecast.AppGlobals;
import com.sky.forecast.weather.radar.forecast.ItemClickListener;
import com.sky.forecast.weather.radar.forecast.ItemTouchListener;
import com.sky.forecast.weather.radar.forecast.RequestCallback;
import com.sky.forecast.weather.radar.froweather.R;
import com.sky.forecast.weather.radar.internet.RequestType;
import com.sky.forecast.weather.radar.internet.WeatherApiUrls;
import com.sky.forecast.weather.radar.internet.WeatherFetcher;
import com.sky.forecast.weather.radar.myview.ChartValueFormatter;
import com.sky.forecast.weather.radar.myview.view.CircularSeekBar;
import com.sky.forecast.weather.radar.utils.AdUtils;
import com.sky.forecast.weather.radar.utils.AppActions;
import com.sky.forecast.weather.radar.utils.DateUtils;
import com.sky.forecast.weather.radar.utils.WeatherUtils;
import com.sky.forecast.weather.radar.utils.radar.RadarUrlBuilder;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One page of the weather pager. It is its own swipe-refresh, click and request callback, and the
 * hourly and daily adapters report row clicks and touches back to it through the item listener
 * interfaces.
 */
public class HomeFragment extends BaseWeatherFragment implements
        SwipeRefreshLayout.OnRefreshListener, OnClickListener, RequestCallback, ItemClickListener,
        ItemTouchListener {
    /**
     * Static, so every page shares one value. onCreateView overwrites both labels with the
     * localized string after removing its placeholder token, so the last page to create its view
     * sets the text all readers see.
     */
    public static String rainLabel = "Chance of Rain";
    public static String snowLabel = "Chance of Snow";
    /**
     * Static flag rewritten by each showWeather call from the summary preference, so it reflects
     * the page drawn most recently, not this page in particular.
     */
    public static boolean showSummary = false;
    /**
     * Static across all pages for the life of the process. The first showRadarMap call anywhere
     * only stores a location here, and only later calls build a WebView.
     */
    static String lastRadarLocation;
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private ArrayList<DataDay> dailyData = new ArrayList<>();
    private boolean destroyed = false;
    /**
     * Radar state: both false means no page is loading or loaded, so showWeather and
     * setUserVisibleHint may start one. radarLoading is true from showRadarMap until
     * onPageFinished or the timeout, and radarLoaded is true after the page finished. The timeout
     * and onDestroy put both back to false.
     */
    private boolean radarLoaded = false;
    private boolean radarLoading = false;
    /**
     * Milliseconds to add to UTC for this location's clock. showWeather derives it from the
     * entity's hour offset, and for the home address replaces it with the device zone's current
     * offset. It is passed to every time formatter and to the hourly and daily detail screens.
     */
    private int timeOffset = 0;
    /**
     * Page index from the arguments. Pages at index 4 or higher never load the radar WebView and
     * show only an underlined radar label instead.
     */
    int pageCount = 0;
    /**
     * Set only on API 19 in findViews. When true, showWeather and setUserVisibleHint never call
     * showRadarMap.
     */
    boolean radarUnsupported = false;
    /**
     * Non-null placeholders until showWeather replaces them. updateTemperatures and
     * updateBackground read currently and today even when no weather has been shown yet.
     */
    private Address address = new Address();
    private Currently currently = new Currently();
    private DataDay today = new DataDay();
    private DataDay tomorrow = new DataDay();
    View rootView;
    /**
     * The entity last drawn by showWeather, null until then. LoadWeatherTask shows cached data
     * only while it is null, and showRadarMap refuses to run without it, since it takes the radar
     * coordinates from it.
     */
    private WeatherEntity weather;
    private WeatherFetcher weatherFetcher;
    /**
     * Set by updateAddress. When true, showWeather stores the entity in preferences and replaces
     * timeOffset with the device's own zone offset, saving that under the home offset key.
     */
    private boolean saveToDatabase;
    private LinearLayout clickLocationLayout, nativeHomeLayout, adsTwoLayout;
    private LinearLayout nativeAdView, adBottomLayout, nativeAdBottomLayout;
    private RelativeLayout adsLayout;
    ScrollView mainScroll, adScroll;
    private TextView dateText, hourText, timeTypeText, temperatureText,
            temperatureUnitText, maxTempText, minTempText,
            windSpeedText, speedText, windText, summaryText, humidityText,
            minTempTopText, maxTempTopText, unitSymbolText, currentTimeText,
            todayMaxText, todayMinText, todayMaxSymbol, todayMinSymbol,
            todayWindText, todayCloudText, todayRainText,todayHumidityText, todaySummaryText,
            tomorrowMaxText, tomorrowMinText, tomorrowMaxSymbol,
            tomorrowMinSymbol, tomorrowWindText, tomorrowCloudText,
            tomorrowRainText, tomorrowHumidityText, tomorrowSummaryText;
    private LinearLayout radarContainer, websiteLayout, homeWeatherLayout;
    private FrameLayout radarFrame;
    private TextView radarLabel;
    private ImageView radarPlaceholder, radarAddressButton, rateButton, shareButton;
    private ProgressBar radarProgress;
    private ImageView mapTypeSwitch, precipIcon;
    private RecyclerView dailyRecycler, hourlyRecycler, chartDailyRecycler;
    private HourlyAdapter hourlyAdapter;
    private DailyAdapter dailyAdapter;
    private TextView radarOverlayText, sunriseText, sunsetText;
    private SwipeRefreshLayout swipeRefresh;
    private LineChart hourlyChart;
    private LinearLayout radarBgLayout;
    private CircularSeekBar sunProgress;
    /**
     * Created lazily on first use and shared by startRadarTimeout and onPageFinished, so
     * removeCallbacks in one cancels what the other posted.
     */
    private Handler radarHandler;
    /**
     * Kept so the next showWeather call can remove the scroll listener the previous call added
     * before adding a new one.
     */
    private OnScrollChangedListener scrollListener;

    private ImageView todayIcon, tomorrowIcon;
    private String timeZone;
    private WebView radarWebView;
    // Gives up on the radar page when it has not finished loading in time.
    private Runnable radarTimeout = new Runnable() {
        @Override
        public void run() {
            // Acts only while a load is still in flight. onPageFinished removes this runnable and
            // sets radarLoading false, so a page that finished in time is left alone. Resetting
            // both flags lets a later showWeather or visibility change try the radar again with a
            // new WebView.
            if (!radarLoaded && radarLoading && radarWebView != null) {
                radarLoading = false;
                radarLoaded = false;
                radarWebView.stopLoading();
                radarWebView.clearCache(true);
                radarWebView.destroy();

                // The placeholder image takes the place of the abandoned radar, and the spinner
                // that onPageStarted showed is hidden.
                radarPlaceholder.setVisibility(View.VISIBLE);
                radarProgress.setVisibility(View.GONE);
            }
        }
    };
    private boolean visibleAndResumed = false;
    private boolean visibleNotResumed = false;
    private boolean hasBeenVisible = false;

    /**
     * Kept so a newer load or save can cancel the one still running, and so its result is never
     * delivered after a newer request has started.
     */
    LoadWeatherTask loadTask;
    LocalWeatherTask localTask;
    private SaveWeatherTask saveTask;

    /**
     * Packs the address and page index into the arguments. onCreateView reads "Address" and
     * "IsPageCount" back from them, so the Address must be Serializable, as putSerializable
     * requires.
     */
    public static HomeFragment newInstance(
            Address address, boolean loadNow, int pageCount) {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("Load", loadNow);
        bundle.putSerializable("Address", address);
        bundle.putInt("IsPageCount", pageCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // findViews has to run straight after inflating, because every later step, including the
        // page-count branch below, writes to views it binds.
        rootView = inflater.inflate(R.layout.home_frag, container, false);
        findViews();
        List<Address> listAddress = Preference.getAddressList(getContext());
        // The add-location view is hidden once four or more addresses are saved and shown for
        // three or fewer. For example, 3 saved addresses keep it visible, while 4 hide it.
        if (listAddress != null && listAddress.size() > 3) {
            mainScreen.getAddLocationView().setVisibility(View.GONE);
        } else {
            mainScreen.getAddLocationView().setVisibility(View.VISIBLE);
        }
        // Replaces the empty default address with the one from newInstance. updateAddress may
        // replace it again later.
        address = (Address) getArguments().getSerializable("Address");
        pageCount = getArguments().getInt("IsPageCount");
        // Pages from index 4 on hide the radar frame and show an underlined italic label in its
        // place. The margins are raw pixels, not dp. Clicking the label still opens the full radar
        // screen through onClick.
        if (pageCount >= 4) {
            try {
                radarFrame.setVisibility(View.GONE);
                radarLabel.setText(Html.fromHtml("<u><i>Radar</i></u>"));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 20, 10, 20);
                radarBgLayout.setLayoutParams(params);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Registers this fragment as the callback, so results of requestWeather arrive in
        // onSuccess and failures in onError.
        weatherFetcher = new WeatherFetcher(this);
        rainLabel = getString(R.string.ChanceRain);
        snowLabel = getString(R.string.ChanceSnow);
        // The localized strings hold a "{rain}" or "{snow}" token. Removing it leaves just the
        // label text, and the null checks guard the replace calls.
        if (rainLabel != null) {
            rainLabel = rainLabel.replace("{rain}", "");
        }
        if (snowLabel != null) {
            snowLabel = snowLabel.replace("{snow}", "");
        }
        return rootView;
    }

    /**
     * Switches the page to an address and starts loading its weather. It needs the views from
     * onCreateView. The address must not be null, since isAdView is read from it before anything
     * else. saveWeather is stored for showWeather to use later.
     */
    public void updateAddress(Address address, boolean saveWeather) {
        this.address = address;
        this.saveToDatabase = saveWeather;
        boolean isAdView = this.address.isAdView();
        assert mainScreen != null;
        List<Address> listAddress = Preference.getAddressList(getContext());
        if (listAddress != null && listAddress.size() > 3) {
            mainScreen.getAddLocationView().setVisibility(View.GONE);
        } else {
            mainScreen.getAddLocationView().setVisibility(View.VISIBLE);
        }
        // A current-location entry without a formatted name gets the localized label, so the title
        // set next is never empty for it.
        if ((this.address.getFormatted_address() == null || this.address.getFormatted_address().isEmpty() )&& this.address.isCurrentAddress) {
            this.address.setFormatted_address(getString(R.string.txt_current_location));
        }
        mainScreen.setTitleText(this.address.getFormatted_address());
        // Ad slots show the two native ads and never load weather, so no cache read or network
        // request happens for them.
        if (isAdView) {
            homeWeatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            AdUtils.showAd(adsTwoLayout, AppGlobals.thirdAdView);
            AdUtils.showAd(nativeHomeLayout, AppGlobals.secondAdView);
            adScroll.fullScroll(View.FOCUS_UP);
        } else {
            homeWeatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            mainScroll.fullScroll(View.FOCUS_UP);
            // Without geometry no cache key can be built, so the page keeps whatever it showed
            // before and nothing is loaded.
            if (this.address == null || this.address.getGeometry() == null)
                return;
            // The key is the two doubles joined by a comma, for example "51.5,-0.12". loadWeather
            // and SaveWeatherTask build it the same way, so the cache is read and written under
            // one key per place.
            String cacheKey = this.address.getGeometry().getLocation()
                    .getLat()
                    + ","
                    + this.address.getGeometry().getLocation().getLng();
            // cancel(true) stops the older task's onPostExecute from running, so the cache result
            // for an address the page has left is never shown.
            if (localTask != null) {
                localTask.cancel(true);
            }
            localTask = new LocalWeatherTask(getContext(), cacheKey);
            localTask.execute("");
        }
    }

    /**
     * Returns without change when ads are disabled or the device is offline. An ad page fills both
     * native slots and scrolls to the top, while a weather page fills only the bottom slot.
     */
    public void showAds() {
        if (!AppSettings.adsEnabled) {
            return;
        }
        if (!UtilsLib.isNetworkConnect(getContext())) {
            return;
        }
        if (address.isAdView()) {
            homeWeatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            AdUtils.showAd(nativeHomeLayout, AppGlobals.secondAdView);
            AdUtils.showAd(adsTwoLayout, AppGlobals.thirdAdView);
            adScroll.fullScroll(View.FOCUS_UP);
        } else {
            AdUtils.showAd(adBottomLayout, AppGlobals.thirdAdView);
        }
    }

    /**
     * Returns quietly, stopping the refresh spinner, when the address has no coordinates. Any
     * earlier load is cancelled so only the newest result reaches onDbLoaded. Exceptions while
     * starting the task are swallowed.
     */
    private void loadWeather() {
        // Checks the location as well, so the getLat and getLng calls below cannot fail on a
        // missing location.
        if (address == null || address.getGeometry() == null
                || address.getGeometry().getLocation() == null) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        double lng = address.getGeometry().getLocation().getLng();
        final double lat = address.getGeometry().getLocation().getLat();

        DebugLog.loge("\nlatitude, longitude: " + lat + "," + lng);
        try {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            // Same "lat,lng" format as updateAddress and SaveWeatherTask, so LoadWeatherTask reads
            // the entry those wrote.
            String cacheKey = lat + "," + lng;
            loadTask = new LoadWeatherTask(getContext(), cacheKey, lng, lat);
            loadTask.execute("");
        } catch (Exception e) {
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is cleared again by loadWeather when there are no coordinates, by
        // LoadWeatherTask when cached data is used or the device is offline, and otherwise by
        // onSuccess or onError. A pull within 15 minutes of the last save is answered from the
        // cache and sends no request.
        swipeRefresh.setRefreshing(true);
        loadWeather();
        mainScreen.updateLoadingState(true);
    }

    /**
     * Binds every view and listener of the page, and must run before any method here that touches
     * a view. It also starts the main and ad scroll views at the top and hides the ad slots until
     * showAds or updateAddress fills them.
     */
    public void findViews() {
        clickLocationLayout = rootView.findViewById(R.id.ll_click_location);
        clickLocationLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mainScreen.onLocationClicked();
            }
        });
        nativeHomeLayout = rootView.findViewById(R.id.ll_native_home_page);
        adsTwoLayout = rootView.findViewById(R.id.ll_ads_two);
        nativeAdView = rootView.findViewById(R.id.ll_native_adview);
        adBottomLayout = rootView.findViewById(R.id.ll_AdView_Botton);
        nativeAdBottomLayout = rootView.findViewById(R.id.ll_native_adview_bottom);

        homeWeatherLayout = rootView.findViewById(R.id.ll_home_weather);
        adsLayout = rootView.findViewById(R.id.ll_adsview);
        homeWeatherLayout.setVisibility(View.VISIBLE);
        websiteLayout = rootView.findViewById(R.id.ll_website);

        radarContainer = rootView.findViewById(R.id.web_radar_address);
        radarBgLayout = rootView.findViewById(R.id.ll_bg_map);
        radarFrame = rootView.findViewById(R.id.fr_radar_map);
        radarLabel = rootView.findViewById(R.id.tv_radar);
        // Only on API 19 exactly: the radar area is hidden and radarUnsupported is set, so
        // showRadarMap is never reached from showWeather or setUserVisibleHint.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            radarBgLayout.setVisibility(View.GONE);
            radarUnsupported = true;
        }

        radarPlaceholder = rootView.findViewById(R.id.iv_fake_radar_map);
        radarProgress = rootView.findViewById(R.id.progress_bar_radar);
        radarAddressButton = rootView.findViewById(R.id.btn_radar_address);
        hourlyChart = rootView.findViewById(R.id.line_chart_hourly);
        chartDailyRecycler = rootView.findViewById(R.id.rvChartDaily);
        radarOverlayText = rootView
                .findViewById(R.id.tv_overlay_web_radar);
        swipeRefresh = rootView
                .findViewById(R.id.swipe_refresh_layout);
        // Pulling down calls onRefresh on this fragment.
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);

        mainScroll = rootView.findViewById(R.id.scrollWeather);
        adScroll = rootView.findViewById(R.id.scroll_page_ads);
        assert mainScreen != null;
        timeTypeText = rootView.findViewById(R.id.tv_type_time);
        dateText = rootView.findViewById(R.id.tvDate);
        hourText = rootView.findViewById(R.id.tvHour);

        temperatureText = rootView.findViewById(R.id.tvTemperature);
        temperatureUnitText = rootView.findViewById(R.id.tvTypeTemperature);
        maxTempText = rootView.findViewById(R.id.tvMaxTemperature);
        minTempText = rootView.findViewById(R.id.tvMinTemperature);
        windSpeedText = rootView.findViewById(R.id.tvWindSpeed);
        windText = rootView.findViewById(R.id.tvWind);
        speedText = rootView.findViewById(R.id.tvSpeed);
        summaryText = rootView.findViewById(R.id.tvSummary);
        precipIcon =  rootView.findViewById(R.id.ivPrecipType);
        rateButton =   rootView.findViewById(R.id.iv_rate_home);
        shareButton =    rootView.findViewById(R.id.iv_share_home);
        humidityText = rootView.findViewById(R.id.tvHumidity);
        mapTypeSwitch =rootView.findViewById(R.id.switch_map_type);
        dailyRecycler =  rootView.findViewById(R.id.rvDay);
        hourlyRecycler = rootView.findViewById(R.id.rvHour);
        // These two text views are only wired to onClick, which tells them apart by id, so no
        // field keeps them.
        TextView moreHourText = rootView.findViewById(R.id.llMoreHour);
        TextView moreDayText = rootView.findViewById(R.id.llMoreDay);

        sunriseText = rootView.findViewById(R.id.tv_sunrise_top);
        sunsetText = rootView.findViewById(R.id.tv_sunset_top);

        minTempTopText = rootView.findViewById(R.id.min_temp_top);
        maxTempTopText = rootView.findViewById(R.id.max_temp_top);
        unitSymbolText = rootView.findViewById(R.id.current_temp_unit_symbol);
        currentTimeText = rootView.findViewById(R.id.current_time_top);
        sunProgress =  rootView.findViewById(R.id.sun_progress);
        todayMaxText = rootView.findViewById(R.id.tvMaxTemperatureToday);
        todayMinText =  rootView.findViewById(R.id.tvMinTemperatureToday);
        todayMaxSymbol =  rootView.findViewById(R.id.tvMaxTempSymbolToday);
        todayMinSymbol  = rootView.findViewById(R.id.tvMinTempSymbolToday);
        todayWindText = rootView.findViewById(R.id.tvWindSpeedToday);
        todayCloudText = rootView.findViewById(R.id.tvImgCloudCoverToday);
        todayRainText = rootView.findViewById(R.id.tvImgChangeOfRainToday);
        todayHumidityText = rootView.findViewById(R.id.tvImgHumidityToday);
        todaySummaryText = rootView.findViewById(R.id.tvToday_Summary);
        todayIcon = rootView.findViewById(R.id.ivWeatherToday);

        tomorrowMaxText = rootView.findViewById(R.id.tvMaxTemperatureTomorrow);
        tomorrowMinText = rootView.findViewById(R.id.tvMinTemperatureTomorrow);
        tomorrowMaxSymbol = rootView.findViewById(R.id.tvMaxTempSymbolTomorrow);
        tomorrowMinSymbol = rootView.findViewById(R.id.tvMinTempSymbolTomorrow);
        tomorrowWindText = rootView.findViewById(R.id.tvWindSpeedTomorrow);
        tomorrowCloudText = rootView.findViewById(R.id.tvImgCloudCoverTomorrow);
        tomorrowRainText = rootView.findViewById(R.id.tvImgChangeOfRainTomorrow);
        tomorrowHumidityText = rootView.findViewById(R.id.tvImgHumidityTomorrow);
        tomorrowSummaryText = rootView.findViewById(R.id.tvTomorrow_Summary);
        tomorrowIcon = rootView.findViewById(R.id.ivWeatherTomorrow);

        // Makes the parent layout square once its width is known.
        final FrameLayout parentLayout = rootView.findViewById(R.id.layout_parent);
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed in its first callback, so the square sizing runs once. The cast
                        // requires the parent's parent to be a LinearLayout, since the layout
                        // params are LinearLayout.LayoutParams.
                        parentLayout.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        int width = parentLayout.getMeasuredWidth();
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parentLayout
                                .getLayoutParams();
                        params.height = width;
                        parentLayout.setLayoutParams(params);
                    }
                });

        // The ad slots start hidden, and showAds and updateAddress fill them later.
        nativeAdView.setVisibility(View.GONE);
        nativeAdBottomLayout.setVisibility(View.GONE);
        adBottomLayout.setVisibility(View.GONE);

        radarProgress.setVisibility(View.GONE);
        radarContainer.setBackgroundColor(Color.TRANSPARENT);
        // All these views share onClick. The four radar views open the full radar screen, and the
        // two recycler ids fall through to the default branch.
        radarBgLayout.setOnClickListener(this);

        moreHourText.setOnClickListener(this);
        moreDayText.setOnClickListener(this);

        hourlyRecycler.setOnClickListener(this);
        dailyRecycler.setOnClickListener(this);

        radarLabel.setOnClickListener(this);
        radarAddressButton.setOnClickListener(this);
        radarOverlayText.setOnClickListener(this);

        mainScroll.fullScroll(ScrollView.FOCUS_UP);
        adScroll.fullScroll(View.FOCUS_UP);

        // Lets the swipe layout intercept touches again. showWeather later replaces this listener
        // with one that does the opposite.
        mainScroll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                swipeRefresh.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // Pull-to-refresh works only while the scroll view is at its top: any scroll offset above
        // 0 disables it, and returning to 0 enables it again. showWeather adds a second listener
        // of the same kind through scrollListener.
        mainScroll.getViewTreeObserver().addOnScrollChangedListener(
                new OnScrollChangedListener() {

                    @Override
                    public void onScrollChanged() {
                        if (mainScroll.getScrollY() == 0) {
                            swipeRefresh.setEnabled(true);
                        } else {
                            swipeRefresh.setEnabled(false);
                        }
                    }
                });
        shareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppActions.shareApp(getActivity());
            }
        });

        rateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppActions.rateApp(getContext());
            }
        });

        websiteLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // The device's language code, for example "en", is appended to the site address,
                // so each locale opens its own page.
                String languageStr = Locale.getDefault().getLanguage();
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://vendor-site.example/"
                                + languageStr));
                startActivity(intent);
            }
        });
    }
    /**
     * Sets the chart's side margins to match the hourly list below it: 16 dp a side in 12-hour
     * mode and 7 dp in 24-hour mode, converted to pixels. drawHourlyChart calls it before each
     * redraw, so changing the time format is picked up there.
     */
    public void updateChartLayout() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hourlyChart
                .getLayoutParams();
        if (is12HourFormat()) {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(),
                    16);
            params.rightMargin = UtilsLib.convertDPtoPixel(
                    getContext(), 16);
        } else {
            params.leftMargin = UtilsLib.convertDPtoPixel(
                    getContext(), 7);
            params.rightMargin = UtilsLib.convertDPtoPixel(
                    getContext(), 7);
        }
        hourlyChart.setLayoutParams(params);
    }
    @Override
    public void onSuccess(RequestType type, String result, String url) {
        // Every reply first clears the loading dialog and the spinner, whatever its type.
        Log.e(getClass().getSimpleName(), "onSuccess: "+address.getFormatted_address() );
        WeatherUtils.dismissLoading();
        swipeRefresh.setRefreshing(false);
        // Only weather replies are checked, stored and shown here. Replies of other types go
        // straight to the superclass.
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            // url is the requested URL. The reply to a request for an address this page has left
            // since (its own request is dropped while that one is in flight) is neither stored
            // nor shown: the current address is loaded instead.
            if (address.getGeometry() == null || address.getGeometry().getLocation() == null
                    || !url.equals(WeatherApiUrls.buildForecastUrl(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng()))) {
                // Requests the current address instead of storing the reply. loadWeather may
                // answer from the cache when that address already has fresh data.
                loadWeather();
                return;
            }
            // A newer reply replaces a save still in progress. cancel(true) keeps the older one's
            // onPostExecute from showing its result.
            if (saveTask != null) {
                saveTask.cancel(true);
                saveTask = null;
            }
            saveTask = new SaveWeatherTask(result);
            saveTask.execute("");
        }
        // The superclass sees every reply, weather replies included, after the save task has been
        // started but before it finishes.
        super.onSuccess(type, result, url);
    }

    /**
     * First-stage read when an address is selected. It loads the cached entity off the main thread
     * and decides on the main thread whether to show it or reload. The context field is stored but
     * unused: the read goes through the fragment's getContext().
     */
    private class LocalWeatherTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private String key;

        public LocalWeatherTask(Context context, String key) {
            this.context = context;
            this.key = key;
        }

        @Override
        protected WeatherEntity doInBackground(String... arg0) {
            return loadFromDb(arg0);
        }


        protected WeatherEntity loadFromDb(String... arg0) {
            return ApplicationModules.getInstance().getWeatherData(getContext(), key);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            // Runs on the main thread, and only when the task was not cancelled.
            onLocalLoaded(weatherEntity);
        }

        // Shows cached data, reloading it when it is older than 30 minutes.
        protected void onLocalLoaded(WeatherEntity weather) {
            if (weather != null) {
                // The background follows the cached icon even when the data is stale, so the page
                // does not show the default background while the reload runs.
                mainScreen.setWeatherBackground(WeatherUtils.getBackgroundResource(weather
                        .getCurrently().getIcon()));
                // 30 * 60 * 1000 is 1,800,000 ms. An entry saved 31 minutes ago triggers
                // loadWeather, while one saved 20 minutes ago is shown as it is.
                if (System.currentTimeMillis() - weather.getUpdatedTime() > 30 * 60 * 1000) {
                    loadWeather();
                } else {
                    showWeather(weather);
                }
            } else {
                loadWeather();
            }
        }
    }
    /**
     * Second-stage read used by loadWeather. It takes the cache again with a shorter 15-minute
     * window and requests the network when that fails, so the coordinates are carried for the
     * request.
     */
    private  class LoadWeatherTask  extends AsyncTask<String, Void, WeatherEntity> {
         private Context context;
         private String key;
        double longitude , latitude;

        public LoadWeatherTask(Context ctx, String key, double longitude, double latitude) {
            this.context = ctx;
            this.key = key;
            this.longitude = longitude;
            this.latitude = latitude;
        }

        @Override
        protected WeatherEntity doInBackground(String...args) {
            return loadFromDb(args);
        }
        protected WeatherEntity loadFromDb(String... args) {
            // Unlike LocalWeatherTask, this read uses the context passed in at construction.
            return ApplicationModules.getInstance().getWeatherData(context,key);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            onDbLoaded(weatherEntity);
        }
        // Uses stored data younger than 15 minutes, otherwise requests fresh data.
         protected void onDbLoaded(WeatherEntity weatherEntity) {
             // 15 * 60 * 1000 is 900,000 ms. An entry saved 10 minutes ago is used, while one
             // saved 20 minutes ago leads to a request, even though LocalWeatherTask would still
             // have shown it.
             if (weatherEntity != null && System.currentTimeMillis()
                     - weatherEntity.getUpdatedTime() < 15 * 60 * 1000) {
                 DebugLog.loge("\nUse data in DB - Data updated: "
                         + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                 // Fresh cached data is drawn only when nothing is on screen yet. A
                 // pull-to-refresh within the window keeps the current view and just stops the
                 // spinner.
                 if (weather == null) {
                     showWeather(weatherEntity);
                 }
                 swipeRefresh.setRefreshing(false);
                 mainScreen.updateLoadingState(true);
             } else {
                 if (WeatherUtils.isNetworkAvailable(context)) {
                     // The dialog opened here is closed in onSuccess or onError when the request
                     // ends.
                     WeatherUtils.showLoading(context, context.getString(R.string.alert_loading_data));
                     weatherFetcher.requestWeather(latitude, longitude, 0L);
                 } else {
                     // Offline with no fresh cache: the default background and a toast replace the
                     // request, and the page keeps whatever it showed before.
                     mainScreen.setWeatherBackground(R.drawable.bg1);
                     swipeRefresh.setRefreshing(false);
                     UtilsLib.showToast(
                             context,
                             context.getString(R.string.network_not_found));
                 }
             }
         }
    }
    /**
     * Turns a raw reply into an entity off the main thread, stamps it with the address name and
     * the save time, and stores it under the address's cache key. The main thread then shows it
     * and stops the spinner.
     */
    private class SaveWeatherTask extends AsyncTask<String, Void, Boolean> {
        private String response;

        SaveWeatherTask(String response) {
            this.response = response;
        }
        /**
         * Written in the background and read in onSaved. onSaved's parameter of the same name
         * hides it, hence this.result there.
         */
        private WeatherEntity result = null;
        @Override
        protected Boolean doInBackground(String... params) {
            return fetchAndCache(params);
        }

        protected Boolean fetchAndCache(String... params) {
            // A reply that cannot be parsed stores nothing, shows nothing and sends no update
            // notice. onSaved still stops the spinner.
            result = WeatherUtils.parseWeather(response);
            if (result != null) {
                result.setAddressFormatted(address.getFormatted_address());
                // This time is what the 15- and 30-minute checks in the two load tasks compare
                // against.
                result.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    try {
                        String cacheKey = address
                                .getGeometry().getLocation()
                                .getLat()
                                + ","
                                + address.getGeometry()
                                .getLocation().getLng();
                        // A failed save is only printed. The parsed entity is still shown by
                        // onSaved.
                        ApplicationModules.getInstance().saveWeatherData(getContext(), cacheKey, result);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                WeatherUtils.notifyWeatherUpdated(getContext());
            }
            // Always true, and onSaved does not read the value.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSaved(result);
        }

        protected void onSaved(Boolean result) {
            // Only a successfully parsed entity is drawn, and the loading state is reported either
            // way.
            if (this.result != null) {
                showWeather(this.result);
            }
            swipeRefresh.setRefreshing(false);
            mainScreen.updateLoadingState(true);
        }
    }
    /**
     * Draws a whole entity into the page and records it in weather, currently, today, tomorrow,
     * hourlyData, dailyData, timeZone and timeOffset for the other methods. It needs at least two
     * daily entries, since it reads index 0 and 1 without a check. After drawing, it may start the
     * radar.
     */
    private void showWeather(WeatherEntity weather) {
        if (saveToDatabase) {
            PreferenceHelper.saveObjectSPR(weather,
                    "KEY_ADD_DATABASE_WEATHER", getContext());
        }
        if (weather == null) {
            return;
        }
        DebugLog.loge("updateUI");
        this.weather = weather;
        try {
            // The offset is in hours, as text, and may be fractional. For example, "5.5" gives 5.5
            // * 3600000 = 19,800,000 ms, and "-3" gives -10,800,000. Text that is not a number
            // keeps the previous timeOffset.
            timeOffset = (int) (3600000 * Float.parseFloat(weather.getOffset()));
        } catch (NumberFormatException e) {
        }
        mainScroll.fullScroll(ScrollView.FOCUS_UP);
        adScroll.fullScroll(View.FOCUS_UP);
        currently = weather.getCurrently();
        timeZone = weather.getTimezone();
        if (saveToDatabase) {
            // For the home address the device's zone wins: its raw offset, plus the DST savings
            // while daylight time is in effect. A zone of UTC+1 during a one-hour DST gives
            // 3,600,000 + 3,600,000 = 7,200,000 ms. That value is also saved for other screens.
            int tempOffset = TimeZone.getDefault().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(
                    Calendar.getInstance().getTime())) {
                tempOffset = tempOffset
                        + TimeZone.getDefault().getDSTSavings();
            }
            if (timeOffset != tempOffset) {
                timeOffset = tempOffset;
            }
            PreferenceHelper.saveIntSPR("KEY_HOME_ADDRESS_OFFSET",
                    timeOffset, getContext());
        }

        // Data times are Unix seconds, hence the * 1000L to get milliseconds. The date line joins
        // a short weekday name with the formatted date.
        String dateString = DateUtils.
                formatLocalized(currently.getTime() * 1000L,timeOffset, "EEE", getContext());

        dateText.setText(dateString+" "+DateUtils.
                formatDate(currently.getTime() * 1000L,timeOffset, getContext()));
        hourText.setText(DateUtils.formatTime(currently.getTime() * 1000L, timeOffset, "HH:mm"));
        // This shows the data's own time, but updateTimeText overwrites it a few steps below with
        // the current clock for the same offset.
        currentTimeText.setText(DateUtils.formatTime(currently.getTime() * 1000L,timeOffset, "HH:mm"));

        summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(),getContext()));
        summaryText.setSelected(true);


        hourlyData = weather.getHourly().getData();
        dailyData = weather.getDaily().getData();
        // The first two daily entries are treated as today and tomorrow, and the top min/max and
        // sun progress also come from entry 0.
        today = dailyData.get(0);
        tomorrow = dailyData.get(1);
        // 24-hour mode uses "HH:mm", for example 06:12 and 19:48. 12-hour mode uses "hh:mm" with
        // no marker and upper-cases the result.
        if (!is12HourFormat()) {
           String sunRise = DateUtils.formatTime(
                    weather.getDaily().getData().get(0).getSunriseTime() * 1000L,
                    timeOffset, "HH:mm");
            String sunSet = DateUtils.formatTime(
                    weather.getDaily().getData().get(0).getSunsetTime() * 1000L,
                    timeOffset, "HH:mm");
            sunriseText.setText(sunRise);
            sunsetText.setText(sunSet);
        } else {
            String sunRise = DateUtils.formatTime(
                    weather.getDaily().getData().get(0).getSunriseTime() * 1000L,
                    timeOffset, "hh:mm");
            String sunSet = DateUtils.formatTime(
                    weather.getDaily().getData().get(0).getSunsetTime() * 1000L,
                    timeOffset, "hh:mm");
            sunriseText.setText(sunRise.toUpperCase());
            sunsetText.setText(sunSet.toUpperCase());
        }
        updateTimeText();
        // Source temperatures are Fahrenheit. The Fahrenheit branch rounds them as they are, while
        // the other converts with fahrenheitToCelsius first, for example 68.4 F giving 20. The
        // maximum texts carry two leading spaces, and the degree sign sits in separate views.
        if (isFahrenheit()) {
            String unitSymbol = "\u00B0"
                    + getContext().getString(R.string.F);
            temperatureText.setText(Math.round(currently
                    .getTemperature())+"");
            unitSymbolText.setText(unitSymbol);

            minTempTopText.setText(Math.round(today.getTemperatureMin())+"\u00B0");
            maxTempTopText.setText(Math.round(today.getTemperatureMax())+"\u00B0");
            todayMaxText.setText("  "+Math.round(today
                    .getTemperatureMax() ));
            todayMinText.setText(Math.round(today
                    .getTemperatureMin())+"");
            todayMaxSymbol.setText("\u00B0");
            todayMinSymbol.setText("\u00B0");

            tomorrowMaxText.setText("  "+Math.round(tomorrow
                    .getTemperatureMax()));
            tomorrowMinText.setText(Math.round(tomorrow
                    .getTemperatureMin()) +"");
            tomorrowMaxSymbol.setText("\u00B0");
            tomorrowMinSymbol.setText("\u00B0");

        } else {
            String unitSymbol = "\u00B0"
                    + getContext().getString(R.string.C);
            temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))
                    + "");
            unitSymbolText.setText(unitSymbol);
            minTempTopText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin()))+"\u00B0");
            maxTempTopText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax()))+"\u00B0");
            todayMaxText.setText("  "+Math.round(WeatherUtils.fahrenheitToCelsius(today
                    .getTemperatureMax())));
            todayMinText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today
                    .getTemperatureMin())) + "");
            todayMaxSymbol.setText("\u00B0");
            todayMinSymbol.setText("\u00B0");

            tomorrowMaxText.setText("  "+Math.round(WeatherUtils.fahrenheitToCelsius(tomorrow
                    .getTemperatureMax())));
            tomorrowMinText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(tomorrow
                    .getTemperatureMin())) + "");
            tomorrowMaxSymbol.setText("\u00B0");
            tomorrowMinSymbol.setText("\u00B0");
        }

        // Source wind speeds are mph. Preference 0, the default, converts to km/h, 1 keeps mph,
        // and any other value converts to m/s. The current, today and tomorrow values all use the
        // same unit.
        int windUnit = PreferenceHelper.getIntSPR(
                "key_wind_speed_unit", getContext(), 0);
        if (windUnit == 0) {
            windSpeedText.setText(Math.round(WeatherUtils
                    .mphToKmh(currently.getWindSpeed())) + " "
                    + getContext().getString(R.string.distance_km));

            todayWindText.setText(Math.round(WeatherUtils
                    .mphToKmh(today.getWindSpeed())) + " "
                    + getContext().getString(R.string.distance_km));
            tomorrowWindText.setText(Math.round(WeatherUtils
                    .mphToKmh(tomorrow.getWindSpeed())) + " "
                    + getContext().getString(R.string.distance_km));
        } else if (windUnit == 1) {
            windSpeedText.setText(Math
                    .round(currently.getWindSpeed())
                    + " "
                    + getContext().getString(R.string.MPH));

            todayWindText.setText(Math.round(today.getWindSpeed())
                    + " " + getContext().getString(R.string.MPH));
            tomorrowWindText.setText(Math.round(tomorrow.getWindSpeed())
                    + " " + getContext().getString(R.string.MPH));
        } else {
            windSpeedText.setText(String.valueOf(Math.round(WeatherUtils
                    .mphToMps(currently.getWindSpeed())))
                    + " "
                    + getContext().getString(R.string.distance_mpers));

            todayWindText.setText(Math.round(WeatherUtils.mphToMps(today
                    .getWindSpeed()))
                    + " "
                    + getContext().getString(R.string.distance_mpers));
            tomorrowWindText.setText(Math.round(WeatherUtils.mphToMps(tomorrow
                    .getWindSpeed()))
                    + " "
                    + getContext().getString(R.string.distance_mpers));
        }




        // Values are fractions from 0 to 1, scaled to percent and rounded. For example, 0.73 shows
        // as "73%", and as "%73" in right-to-left layouts, where the sign goes first.
        if (isRtl()) {
            todayCloudText
                    .setText("%"+Math.round(today.getCloudCover() * 100));
            tomorrowCloudText
                    .setText("%"+Math.round(tomorrow.getCloudCover() * 100));
            todayHumidityText
                    .setText("%"+Math.round(today.getHumidity() * 100));
            tomorrowHumidityText.setText("%"+Math.round(tomorrow.getHumidity()
                    * 100));
            todayRainText.setText("%"
                    + Math.round(today.getPrecipProbability() * 100));
            tomorrowRainText.setText("%"
                       + Math.round(tomorrow.getPrecipProbability() * 100));
        } else {
            todayCloudText
                    .setText(Math.round(today.getCloudCover() * 100)+"%");
            tomorrowCloudText
                    .setText(Math.round(tomorrow.getCloudCover() * 100)+"%");
            todayHumidityText
                    .setText(Math.round(today.getHumidity() * 100)+"%");
            tomorrowHumidityText.setText(Math.round(tomorrow.getHumidity()
                    * 100)+"%");
            todayRainText.setText(Math.round(today.getPrecipProbability() * 100)+"%");
            tomorrowRainText.setText(Math.round(tomorrow.getPrecipProbability() * 100)+"%");
        }

        todayIcon.setImageResource(WeatherUtils.getIconResource(today.getIcon()));
        tomorrowIcon.setImageResource(WeatherUtils.getIconResource(tomorrow
                .getIcon()));
        // The summary preference decides both the visibility of the two day summaries and the
        // shared showSummary flag the adapters can read.
        if (WeatherUtils.isShowSummary(getContext())) {
            showSummary = true;
            todaySummaryText.setText(today.getSummary());
            tomorrowSummaryText.setText(tomorrow.getSummary());
            todaySummaryText.setVisibility(View.VISIBLE);
            tomorrowSummaryText.setVisibility(View.VISIBLE);
        } else {
            todaySummaryText.setVisibility(View.GONE);
            tomorrowSummaryText.setVisibility(View.GONE);
            showSummary = false;
        }

        humidityText.setText(Math.round(currently.getHumidity() * 100) + "%");
        // Both lists are rebuilt from the fields just set, so they must come after hourlyData,
        // dailyData, timeOffset and timeZone are assigned.
        setupHourlyList();
        setupDailyList();


        windText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), getContext()));
        WeatherUtils.getWindDirectionName(currently.getWindBearing(), getContext());
        precipIcon.setImageResource(WeatherUtils.getIconResource(currently.getIcon()));
        mainScreen.setWeatherBackground(WeatherUtils.getBackgroundResource(currently.getIcon()));
        mainScroll.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                swipeRefresh.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        // A view keeps one touch listener, so this one replaces the one set just above and the one
        // from findViews. From here on each touch on the scroll view asks the swipe layout not to
        // intercept it, and returning false lets the scroll view handle the touch as usual.
        mainScroll.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                swipeRefresh.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // One such listener a view: the one an earlier showWeather added is removed first.
        mainScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        mainScroll.getViewTreeObserver().addOnScrollChangedListener(
                scrollListener = new OnScrollChangedListener() {

                    @Override
                    public void onScrollChanged() {
                        if (mainScroll.getScrollY() == 0) {
                            swipeRefresh.setEnabled(true);
                        } else {
                            swipeRefresh.setEnabled(false);
                        }
                    }
                });
        // Position of the current time between sunrise and sunset, in percent.
        DataDay day = dailyData.get(0);
        // Times are Unix seconds. With sunrise at t, sunset at t + 43200 and the current time at t
        // + 21600, the result is 100 * 21600 / 43200 = 50. The product is computed in long,
        // because currentProgress is a long. A zero-length day gives 0.
        int totalTime =(int) (day.getSunsetTime() -  day.getSunriseTime());
        long currentProgress =weather.getCurrently().getTime();
        int percent;
        if (totalTime !=0) {
            percent = (int)(100*(currentProgress- day.getSunriseTime())/totalTime);
        }else {
            percent = 0;
        }
        sunProgress.setMax(100);
        // Clamps to 0 to 100: before sunrise the percentage is negative and shows 0, and after
        // sunset it is above 100 and shows 100.
        if (percent >=0 && percent<=100) {
            sunProgress.setProgress(percent);
        }else if (percent >100) {
            sunProgress.setProgress(100);
        }
        if (percent <0) {
            sunProgress.setProgress(0);
        }
        // Starts the radar only on the first four pages, when no load is running or finished and
        // the device is not API 19. Exceptions from showRadarMap, such as unparsable coordinates,
        // are printed and the page carries on.
        if (pageCount < 4) {
            if (!radarLoaded && !radarLoading) {
                try {
                    if (!radarUnsupported) {
                        showRadarMap();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Keeps the radar WebView's timers and scripts in step with the fragment lifecycle.
        // onPause pauses it before the superclass call, and onResume resumes it after.
        if (radarWebView != null) {
            radarWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (radarWebView != null) {
            radarWebView.onPause();
        }
        super.onPause();
    }

    /**
     * Builds and loads the embedded radar page for the shown weather's coordinates. It does
     * nothing while offline or before showWeather has set weather. The coordinates come from the
     * entity's latitude and longitude strings, so text that does not parse throws
     * NumberFormatException to the caller.
     */
    public void showRadarMap() {
        if (!UtilsLib.isNetworkConnect(getContext()) || weather == null) {
            Log.d("showRadarMapCheck", UtilsLib.isNetworkConnect(getContext()) + " " + weather );
            return;
        }

        Log.d("showRadarMap", "showRadarMap");
        double lat = Double.parseDouble(weather.getLatitude());
        double lng = Double.parseDouble(weather.getLongitude());
        String currentLocation = lat + "," + lng;
        // The first call only remembers the location without loading the map.
        if (lastRadarLocation == null) {
            lastRadarLocation = lat + "," + lng;
        } else {

                // Set before the WebView exists, so showWeather and setUserVisibleHint do not
                // start a second load while this one runs, and so radarTimeout treats it as in
                // flight.
                radarLoading = true;
            // Each load makes a fresh WebView and empties the container first, so only one radar
            // view is ever attached to it.
            radarWebView = new WebView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            radarWebView.setLayoutParams(params);
            radarContainer.removeAllViews();
            radarContainer.addView(radarWebView);


            WeatherUtils.getRadarAnimation(getContext());
            // The saved radar style is lower-cased, then mapped to the overlay parameter and any
            // extra parameters, which are appended after the coordinates.
            String style = PreferenceHelper.getRadarHomeScreenType(getContext()).toLowerCase();
            String url = "http://maps.vendor-app.example/en/radar-mobile?lat=" + lat + "&lng="
                    + lng + "&overlay=" + RadarUrlBuilder.getOverlayParam(style) + RadarUrlBuilder.getExtraParams(getContext(), style);
            // The placeholder stays up until onPageFinished hides it, or for good if radarTimeout
            // fires first.
            radarPlaceholder.setVisibility(View.VISIBLE);
            // The 15-second timeout is armed before loading begins, so a page that never reports
            // finished is torn down.
            startRadarTimeout();
            radarWebView.getSettings().setJavaScriptEnabled(true);
            radarWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            radarWebView.loadUrl(url);
            radarWebView.getSettings().setBuiltInZoomControls(true);
            radarWebView.getSettings().setSupportZoom(true);
            radarWebView.getSettings().setAllowContentAccess(true);
            // The chrome client only logs loading progress. It has no effect on the radar state.
            radarWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    DebugLog.loge(progress + "%");
                }
            });
            radarWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The spinner shows when loading starts and is hidden again by onPageFinished
                    // or radarTimeout.
                    radarProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (radarHandler == null) {
                        radarHandler = new Handler();
                    }
                    // Cancelling the pending timeout first keeps radarTimeout from destroying a
                    // page that has just loaded.
                    radarHandler.removeCallbacks(radarTimeout);
                    radarLoaded = true;
                    radarLoading = false;

                    radarPlaceholder.setVisibility(View.GONE);

                    if (radarProgress != null) {
                        radarProgress.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Keeps at most one timeout pending: any earlier one is removed before a new one is posted
     * 15,000 ms (15 seconds) ahead on the main thread's handler.
     */
    private void startRadarTimeout() {
        if (radarHandler == null) {
            radarHandler = new Handler();
        }
        radarHandler.removeCallbacks(radarTimeout);
        radarHandler.postDelayed(radarTimeout, 15000);
    }

    /**
     * Builds one bar item per day, holding the day's span, minimum and maximum in the display
     * unit, and then stamps every item with the extremes over all days. For example, days of 70/50
     * F and 80/55 F give spans 20 and 25, so each item gets progressMax 25, tempMax 80 and tempMin
     * 50.
     */
    public void updateDailyBars() {
        if (weather == null || weather.getDaily() == null || weather.getDaily().getData().isEmpty()) {
            return;
        }
        ArrayList<BarChartItem> dailySeeker = new ArrayList<>();
        // -5000 and 5000 lie beyond any real temperature, so the first day always replaces both.
        long maxTemp = -5000;
        long minTemp = 5000;
        int maxSubTemp = 0;
        for (DataDay day : weather.getDaily().getData()) {
            long currMaxTemp = Math.round(day.getTemperatureMax());
            long currMinTemp = Math.round(day.getTemperatureMin());
            if (!isFahrenheit()) {
                currMaxTemp = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()));
                currMinTemp = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()));
            }
            // abs keeps the span non-negative even if a day's minimum exceeds its maximum.
            int currSubTemp = (int) Math.abs(currMaxTemp - currMinTemp);
            if (maxSubTemp < currSubTemp) {
                maxSubTemp = currSubTemp;
            }
            if (maxTemp < currMaxTemp) {
                maxTemp = currMaxTemp;
            }
            if (minTemp > currMinTemp) {
                minTemp = currMinTemp;
            }
            BarChartItem item = new BarChartItem(currSubTemp, (int) currMinTemp, (int) currMaxTemp);
            dailySeeker.add(item);
        }
        // A second pass is needed, because the overall extremes are only known once every day has
        // been read.
        for (int i = 0; i < dailySeeker.size(); i++) {
            dailySeeker.get(i).progressMax = maxSubTemp;
            dailySeeker.get(i).tempMax = (int) maxTemp;
            dailySeeker.get(i).tempMin = (int) minTemp;
        }
        setupDailyBars(dailySeeker);
    }
    /**
     * Fills the horizontal daily bar list. The adapter also gets the dailyData and timeZone
     * fields, so they must already hold the shown weather. On API 24 and above the list is given
     * 56 dp per day as its minimum width, for example 8 days giving 448 dp.
     */
    public void setupDailyBars(ArrayList<BarChartItem> dailyList) {
        DailyBarAdapter dailyAdapter = new DailyBarAdapter(getContext(), dailyList, dailyData, timeZone, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        chartDailyRecycler.setLayoutManager(layoutManager);
        chartDailyRecycler.setItemAnimator(new DefaultItemAnimator());
        chartDailyRecycler.setAdapter(dailyAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            chartDailyRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
        }
    }





    /**
     * Turns each hour's temperature into a rounded integer in the display unit, Celsius via
     * fahrenheitToCelsius when not Fahrenheit, and passes the list to the chart in the same hour
     * order.
     */
    public void prepareHourlyTemps(ArrayList<DataHour> hourList) {
        ArrayList<Integer> tempList = new ArrayList<>();
        for (DataHour hour : hourList) {
            int temperature = (int) Math.round(hour.getTemperature());
            if (!isFahrenheit()) {
                temperature = (int) Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()));
            }
            tempList.add(temperature);
        }
        drawHourlyChart(tempList);
    }






    /**
     * Sizes the y axis to the data: 2 above the highest value and 5 below the lowest. For example,
     * hours from 12 to 20 give an axis from 7 to 22. Sorting a copy keeps the caller's order, and
     * an empty list leaves the axis as it was.
     */
    private void setChartAxisRange(ArrayList<Integer> values, YAxis yAxis) {
        ArrayList<Integer> yVals = new ArrayList<>(values);
        Collections.sort(yVals);
        if (!yVals.isEmpty()) {
            float bias = 2f;
            float range = 5f;
            float max = yVals.get(yVals.size() -1) + bias;
            float min = yVals.get(0) - range;
            yAxis.setAxisMaximum(max);
            yAxis.setAxisMinimum(min);
        }
    }
    /**
     * Draws the hourly temperature line as a fixed, non-interactive picture. It returns at once
     * without a chart or data. In right-to-left layouts the values are reversed so the first hour
     * sits at the right, for example [10, 12, 15] drawn as [15, 12, 10], matching the mirrored
     * list above it.
     */
    public void drawHourlyChart(ArrayList<Integer> hourlyList) {
        Log.d("initChartHourly", hourlyList.size() +"");
        if (hourlyChart == null || hourlyList.isEmpty()) return;
        updateChartLayout();
        hourlyChart.getDescription().setEnabled(false);
        hourlyChart.setDragEnabled(false);
        hourlyChart.setScaleEnabled(false);
        hourlyChart.setPinchZoom(false);
        hourlyChart.setTouchEnabled(false);
        hourlyChart.setDrawGridBackground(false);
        hourlyChart.setDragDecelerationEnabled(false);
        if (isRtl()) {
            ArrayList<Integer> rtlList = new ArrayList<>();
            for (int i = hourlyList.size() -1; i >= 0; i--) {
                rtlList.add(hourlyList.get(i));
            }
            drawHourlyLine(rtlList);
        } else {
            drawHourlyLine(hourlyList);
        }


        // The legend and the whole x axis are hidden, so the chart shows just the filled line.
        hourlyChart.getLegend().setEnabled(false);
        XAxis xAxis = hourlyChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setLabelCount(0);
        hourlyChart.getXAxis().setEnabled(false);
    }

    /**
     * Sets the axis range, then maps each value to an entry at x = its index. When the chart
     * already has a data set, that set is refilled in place so its styling is kept; otherwise a
     * styled set is built once. The final invalidate triggers the redraw.
     */
    public void drawHourlyLine(ArrayList<Integer> hourList) {
        YAxis yAxisLeft = hourlyChart.getAxisLeft();
        setChartAxisRange(hourList, yAxisLeft);
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setEnabled(false);
        hourlyChart.getAxisRight().setEnabled(false);

        ArrayList<Entry> yVals = new ArrayList<>();
        for (int i = 0; i < hourList.size(); i ++) {
            yVals.add(new Entry(i, hourList.get(i), null));
        }

        int lineColor = Color.parseColor("#ead709");
        int circleColor = Color.WHITE;
        LineData lineData;

        // The chart must be told both that its data and its data set changed, or it keeps drawing
        // the old values.
        if (hourlyChart.getData() != null && hourlyChart.getData().getDataSetCount() > 0) {
            LineDataSet set = (LineDataSet) hourlyChart.getData().getDataSetByIndex(0);
            set.setValues(yVals);
            hourlyChart.getData().notifyDataChanged();
            hourlyChart.notifyDataSetChanged();
        } else {
            LineDataSet lineDataSet = new LineDataSet(yVals, "");
            lineDataSet.setDrawCircles(false);
            lineDataSet.setDrawFilled(true);
            lineDataSet.setColor(lineColor);
            lineDataSet.setLineWidth(2f);
            lineDataSet.setValueTextSize(14f);
            lineDataSet.setCircleColor(circleColor);
            lineDataSet.setValueFormatter(new ChartValueFormatter(getContext()));
            // A gradient drawable fill is used from API 18 on, and a plain white fill on older
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                lineDataSet.setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.fade_white));
            } else {
                lineDataSet.setFillColor(Color.WHITE);
            }
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(lineDataSet);

            lineData = new LineData(dataSets);
            lineData.setDrawValues(false);
            hourlyChart.setData(lineData);

        }
        hourlyChart.invalidate();
    }

    /**
     * Shows the next 25 hours in the horizontal list and in the chart. With fewer than 25 hours
     * the loop throws, the catch below logs it, and neither the list nor the chart is rebuilt.
     */
    public void setupHourlyList() {
        try {
            ArrayList<DataHour> hourList = new ArrayList<>();
            for (int i = 0; i < 25; i++) {
                hourList.add(hourlyData.get(i));
            }
            // The adapter copies the current offset, unit and time-format settings, so a later
            // change of any of them needs this method run again. This fragment receives its row
            // clicks and touches.
            hourlyAdapter = new HourlyAdapter(getContext(), hourList, timeOffset, isFahrenheit(), is12HourFormat(), this, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            hourlyRecycler.setLayoutManager(layoutManager);
            hourlyRecycler.setItemAnimator(new DefaultItemAnimator());
            hourlyRecycler.setAdapter(hourlyAdapter);
        prepareHourlyTemps(hourList);
            // From API 24, the minimum width is 60 dp per hour in 12-hour mode and 50 dp in
            // 24-hour mode. With 25 hours that gives 1500 dp or 1250 dp.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (is12HourFormat()) {
                    hourlyRecycler.setMinimumWidth(hourList.size() * UtilsLib.convertDPtoPixel(getContext(), 60));
                } else {
                    hourlyRecycler.setMinimumWidth(hourList.size() * UtilsLib.convertDPtoPixel(getContext(), 50));
                }

            }
        } catch (Exception ignored) {
            DebugLog.loge(ignored);
        }
        try {
            // In right-to-left layouts the first hour is at the right end. The scroll is deferred
            // 100 ms rather than run during this call, and any failure is ignored.
            final HorizontalScrollView scrollView = rootView.findViewById(R.id.scroll_view24_hour);
            if (isRtl()) {
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView.fullScroll(ScrollView.FOCUS_RIGHT);
                        } catch (Exception ignored) {
                        }
                    }
                }, 100);
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Reads the layout direction of the fragment's current configuration, so it needs the fragment
     * to be attached to a context.
     */
    public boolean isRtl() {
        return getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
    /**
     * Rebuilds the daily list and then the daily bar chart from dailyData and timeZone, which
     * showWeather sets first. From API 24 the list is 56 dp per day at minimum. Errors are logged
     * and the rest of the page is left as it is.
     */
    public void setupDailyList() {
        try {
            dailyAdapter = new DailyAdapter(getContext(), dailyData, timeZone, this, false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dailyRecycler.setLayoutManager(layoutManager);
            dailyRecycler.setItemAnimator(new DefaultItemAnimator());
            dailyRecycler.setAdapter(dailyAdapter);

            updateDailyBars();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dailyRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
            }
        } catch (Exception ignored) {
            DebugLog.loge(ignored);
        }
        try {
            // Same deferred right-end scroll as the hourly list, for the daily row in
            // right-to-left layouts.
            final HorizontalScrollView scrollView = rootView.findViewById(R.id.scroll_view7_day);
            if (isRtl()) {
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView.fullScroll(ScrollView.FOCUS_RIGHT);
                        } catch (Exception ignored) {
                        }
                    }
                }, 100);
            }
        } catch (Exception ignored) {
        }
    }



    /**
     * Redraws the shown weather in the current unit (the unit symbol and the day values are drawn
     * only by showWeather), then rewrites the temperatures and rebuilds both lists, which carry
     * their own unit-dependent text.
     */
    @Override
    public void updateTemperatures() {
        super.updateTemperatures();
        if (weather != null) showWeather(weather);
        // These reads fall back to the placeholder currently and today objects when no weather has
        // been shown yet, so they do not throw before the first load.
        if (isFahrenheit()) {
            temperatureText.setText(""
                    + Math.round(currently.getTemperature()));
            minTempText.setText(""
                    + Math.round(today.getTemperatureMin()));
            maxTempText.setText(""
                    + Math.round(today.getTemperatureMax()));
            // These are literal letters, not localized strings, unlike the unit symbol showWeather
            // sets.
            temperatureUnitText.setText("F");
        } else {
            minTempText.setText(""
                    + Math.round(WeatherUtils.fahrenheitToCelsius(today
                    .getTemperatureMin())));
            maxTempText.setText(""
                    + Math.round(WeatherUtils.fahrenheitToCelsius(today
                    .getTemperatureMax())));
            temperatureUnitText.setText("C");
            // Celsius values from 1 to 9 get a leading zero, for example 5 showing as "05". Zero,
            // negative and two-digit values are shown as they are, for example -3 as "-3" and 12
            // as "12".
            if (((Math.round(WeatherUtils.fahrenheitToCelsius(currently
                    .getTemperature())) < 10) & (Math

                    .round(WeatherUtils.fahrenheitToCelsius(currently
                            .getTemperature())) > 0))) {
                temperatureText.setText("0"
                        + Math.round(WeatherUtils.fahrenheitToCelsius(currently
                        .getTemperature())));
            } else {
                temperatureText.setText(""
                        + Math.round(WeatherUtils.fahrenheitToCelsius(currently
                        .getTemperature())));
            }
        }
        setupHourlyList();
        setupDailyList();

    }

    /**
     * Redraws the shown weather in the current unit (today's and tomorrow's wind are drawn only by
     * showWeather), then rewrites the current wind with the same unit mapping as showWeather: 0 is
     * km/h, 1 is mph, and anything else is m/s.
     */
    @Override
    public void updateWindText() {
        super.updateWindText();
        if (weather != null) showWeather(weather);
        int windUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit",
                getContext(), 0);
        if (windUnit == 0) {
            windSpeedText.setText(Math.round(WeatherUtils
                    .mphToKmh(currently.getWindSpeed())) + " "
                    + getContext().getString(R.string.distance_km));
        } else if (windUnit == 1) {
            windSpeedText.setText(Math
                    .round(currently.getWindSpeed())
                    + " "
                    + getContext().getString(R.string.MPH));
        } else {
            windSpeedText.setText(String.valueOf(Math.round(WeatherUtils
                    .mphToMps(currently.getWindSpeed())))
                    + " "
                    + getContext().getString(R.string.distance_mpers));
        }
    }

    /**
     * Only refreshes when a weather entity has been shown, since timeZone is set solely by
     * showWeather. It then redraws the clock and the hourly list, whose adapter holds the time
     * format.
     */
    @Override
    public void reloadViews() {
        super.reloadViews();
        if (timeZone != null) {
            updateTimeText();
            setupHourlyList();
        }
    }

    @Override
    public void onError(RequestType type, int errorCode, String errorMsg) {
        WeatherUtils.dismissLoading();
        swipeRefresh.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: "+address.getFormatted_address() );
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            weatherFetcher.setRequesting(false);
            mainScreen.updateLoadingState(true);
            if (errorCode != -101) {
                mainScreen.setWeatherBackground(R.drawable.bg1);
            }
            swipeRefresh.setRefreshing(false);

            if (!errorMsg.isEmpty()) {
                showErrorMessage(errorMsg);
            }
        }

        super.onError(type, errorCode, errorMsg);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        mainScreen.setWeatherBackground(R.drawable.bg1);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Handles the page's own buttons. Both "more" entries return until showWeather has filled the
     * lists, since it sets hourlyData and dailyData in the same call. The detail screens get the
     * list, zone name, offset and address name, and the navigation drawer is locked closed while
     * they show.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMoreDay:
                if (hourlyData.size() == 0) {
                    return;
                }
                mainScreen.dailyFragment = new DailyForecastFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("KEY_DAY", dailyData);
                bundle2.putString("KEY_TIMEZONE", timeZone);
                bundle2.putInt("KEY_OFFSET", timeOffset);
                bundle2.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainScreen.dailyFragment.setArguments(bundle2);
                NaviDrawFrag.drawerLayout
                        .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainScreen.showFragment(mainScreen.dailyFragment, true);
                break;
            case R.id.llMoreHour:
                if (hourlyData.size() == 0) {
                    return;
                }
                mainScreen.hourlyFragment = new HourlyForecastFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("KEY_HOURLY", hourlyData);
                bundle1.putString("KEY_TIMEZONE", timeZone);
                bundle1.putInt("KEY_OFFSET", timeOffset);
                bundle1.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainScreen.hourlyFragment.setArguments(bundle1);
                NaviDrawFrag.drawerLayout
                        .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainScreen.showFragment(mainScreen.hourlyFragment, true);
                break;

            // All four radar views open the full radar screen, but only when the hosting activity
            // is MainScreen. Otherwise the click does nothing.
            case R.id.ll_bg_map:
                if (getContext() instanceof MainScreen) {
                    ((MainScreen)getContext()).openRadarMap();
                }
                break;

            case R.id.tv_overlay_web_radar:
                if (getContext() instanceof MainScreen) {
                    ((MainScreen)getContext()).openRadarMap();
                }
                break;
            case R.id.tv_radar:
                if (getContext() instanceof MainScreen) {
                    ((MainScreen)getContext()).openRadarMap();
                }
                break;
            case R.id.btn_radar_address:
                if (getContext() instanceof MainScreen) {
                    ((MainScreen)getContext()).openRadarMap();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewClick(View view, boolean isDetail) {
        int id = view.getId();
        if (id != R.id.ll_day) {
            if (id == R.id.ll_hour) {
                mainScreen.hourlyFragment = new HourlyForecastFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("KEY_HOURLY", hourlyData);
                bundle1.putString("KEY_TIMEZONE", timeZone);
                bundle1.putInt("KEY_OFFSET", timeOffset);
                bundle1.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainScreen.hourlyFragment.setArguments(bundle1);
                NaviDrawFrag.drawerLayout
                        .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainScreen.showFragment(mainScreen.hourlyFragment, true);
            }
        } else {
            mainScreen.dailyFragment = new DailyForecastFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putSerializable("KEY_DAY", dailyData);
            bundle2.putString("KEY_TIMEZONE", timeZone);
            bundle2.putInt("KEY_OFFSET", timeOffset);
            bundle2.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
            mainScreen.dailyFragment.setArguments(bundle2);
            NaviDrawFrag.drawerLayout
                    .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mainScreen.showFragment(mainScreen.dailyFragment, true);
        }
    }

    @Override
    public void onDayClick(View view, int position, boolean isDetail) {
        if (view.getId() == R.id.rl_day_of_week_below) {
            try {
                if (weather != null) {
                    String addressName = address.getFormatted_address();
                    double lat = address.getGeometry().getLocation().getLat();
                    double lng = address.getGeometry().getLocation().getLng();
                    long time = weather.getDaily().getData()
                            .get(position).getTime();
                    mainScreen.dayDetailFragment = DayDetailFactory.newInstance(addressName, timeZone, lat, lng, time);
                    NaviDrawFrag.drawerLayout
                            .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainScreen.showFragment(mainScreen.dayDetailFragment, true);
                }
            }catch (Exception ex) {
                DebugLog.loge(ex);
            }
        }
    }

    @Override
    public void onItemTouch(View view, int pos) {
        int id = view.getId();
        if (id != R.id.ll_day) {
            if (id == R.id.ll_hour) {
                mainScreen.getPager().requestDisallowInterceptTouchEvent(true);
            }
        } else {
            mainScreen.getPager().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (radarWebView != null && (radarLoading || radarLoaded)) {
                radarWebView.stopLoading();
                radarWebView.clearCache(true);
                radarWebView.destroy();
            }
            destroyed = true;
            radarLoading = false;
            radarLoaded = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void updateTimeText() {
        try {
            if (!is12HourFormat()) {
                currentTimeText
                        .setText(DateUtils.formatNow(timeOffset, "HH:mm"));
            } else {
                String am_pm = DateUtils.formatNow(timeOffset, "a");
                am_pm = am_pm.replaceAll("\\.", "");
                am_pm = am_pm.toUpperCase();
                currentTimeText
                        .setText(DateUtils.formatNow(timeOffset, "hh:mm") + " "
                                + am_pm);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Picks the background from the current icon, and the default background when no icon is
     * known, for example before any weather has been shown.
     */
    public void updateBackground() {
        if (mainScreen != null && currently != null
                && currently.getIcon() != null) {
            mainScreen.setWeatherBackground(WeatherUtils.getBackgroundResource(currently.getIcon()));
        } else {
            mainScreen.setWeatherBackground(R.drawable.bg1);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            visibleAndResumed = true;
            visibleNotResumed = false;
            hasBeenVisible = true;
            if (pageCount < 4) {
                if (!radarLoaded && !radarLoading) {
                    try {
                        if (!radarUnsupported) {
                            showRadarMap();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else if (isVisibleToUser) {
            visibleAndResumed = false;
            visibleNotResumed = true;
            hasBeenVisible = true;
        } else if (!isVisibleToUser && hasBeenVisible) {
            visibleNotResumed = false;
            visibleAndResumed = false;
        }
    }
}
