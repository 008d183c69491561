/*
 * Shows a radar page in a WebView for the coordinates passed in. The overlay and extra query
 * parameters come from RadarUrlBuilder, based on the saved radar style. On back it returns the
 * name it was given.
 */
package com.sky.forecast.weather.radar.screens.radar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sky.forecast.weather.radar.db.PreferenceHelper;
import com.sky.forecast.weather.radar.froweather.R;
import com.sky.forecast.weather.radar.utils.radar.RadarUrlBuilder;

/**
 * The radar page for ADDRESS_LAT/ADDRESS_LNG in a WebView; back returns RESULT_OK with ADDRESS_NAME.
 */
public class RadarScreen extends AppCompatActivity {
    private String addressName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radar_screen);
        addressName = getIntent().getStringExtra("ADDRESS_NAME");
        // Missing coordinates default to 0, so the page opens at latitude 0, longitude 0 instead
        // of failing.
        double lat = getIntent().getDoubleExtra("ADDRESS_LAT", 0);
        double lng = getIntent().getDoubleExtra("ADDRESS_LNG", 0);
        ((TextView) findViewById(R.id.tv_radar_title)).setText(addressName);
        // Lowercased before RadarUrlBuilder turns it into the overlay and extra parameters.
        String style = PreferenceHelper.getRadarHomeScreenType(this).toLowerCase();
        String url = "http://maps.vendor-app.example/en/radar-mobile?lat=" + lat + "&lng=" + lng
                + "&overlay=" + RadarUrlBuilder.getOverlayParam(style) + RadarUrlBuilder.getExtraParams(this, style);
        WebView webView = findViewById(R.id.wv_radar);
        // JavaScript is on for the page; the plain WebViewClient keeps followed links inside this
        // view instead of handing them to a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // The name is echoed back so the caller can keep showing the same place.
        setResult(RESULT_OK, new Intent().putExtra("ADDRESS_NAME", addressName));
        finish();
    }
}
