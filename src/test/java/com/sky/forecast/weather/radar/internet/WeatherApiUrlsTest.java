/*
 * Checks the URL builders of WeatherApiUrls and the path a reply takes to a RequestCallback. A
 * built service URL is the API prefix followed by a URL-safe Base64 payload. request() strips the
 * prefix and decodes it, so the plain request text can be compared. The second test drives
 * BaseApplication.get and WeatherFetcher against the local service and an unreachable port,
 * recording each callback in calls in arrival order.
 */
package com.sky.forecast.weather.radar.internet;

import android.util.Base64;

import com.android.volley.VolleyError;
import com.sky.forecast.weather.radar.TestSupport;
import com.sky.forecast.weather.radar.forecast.RequestCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The service URLs and how service replies reach the callbacks. */
@RunWith(RobolectricTestRunner.class)
public class WeatherApiUrlsTest {
    private static final String API = "https://wtapi.weatherapp.example/api.php?param=";
    /**
     * Start of every decoded payload, followed by the request type number, the app field and the
     * wrapped request.
     */
    private static final String HEAD = "version=1&type=";
    /**
     * Callbacks in arrival order as short strings; the last assertion compares the whole list.
     */
    private final List<String> calls = new ArrayList<>();
    private final RequestCallback callback = new RequestCallback() {
        public void onSuccess(RequestType type, String result, String msg) {
            calls.add("success " + type);
        }

        public void onError(RequestType type, int errorCode, String errorMsg) {
            calls.add("error " + type + " " + errorCode + " " + errorMsg);
        }

        public void onErrorResponse(VolleyError error) {
            calls.add("failure");
        }
    };

    @After
    public void tearDown() {
        // Restores weather.api.url to the local service after a test pointed it elsewhere.
        TestSupport.startService();
    }

    private static String request(String url) {
        assertTrue(url, url.startsWith(API));
        // Fails with the URL as message when the prefix is wrong, before any decoding.
        return new String(Base64.decode(url.substring(API.length()), Base64.URL_SAFE), StandardCharsets.UTF_8);
    }

    @Test
    public void eachBuilderEncodesItsDocumentedRequest() {
        String app = "&app_id=YOUR_APP_ID&request=";
        String maps = "https://maps.googleapis.com/maps/api/geocode/json?";
        String forecast = "https://api.forecast.io/forecast/TOH_KEY/";
        // Type numbers: 1 for the IP lookup, 2 forecast, 5 forecast at a time, 4 both geocode
        // forms. Forecast coordinates keep two decimals (40.7 becomes 40.70), reverse geocoding
        // keeps the digits given, and the place name is form-encoded as UTF-8, so ã becomes %C3%A3
        // and spaces become +.
        assertEquals(HEAD + 1 + app + "https://ipfind.co/me?auth=TOH_KEY", request(WeatherApiUrls.buildIpUrl()));
        assertEquals(HEAD + 2 + app + forecast + "40.70,-74.00", request(WeatherApiUrls.buildForecastUrl(40.7, -74.0)));
        assertEquals(HEAD + 5 + app + forecast + "40.70,-74.00,1500000000",
                request(WeatherApiUrls.buildForecastTimeUrl(40.7, -74.0, 1500000000L)));
        assertEquals(HEAD + 4 + app + maps + "address=S%C3%A3o+Paulo%2C+BR&key=TOH_KEY",
                request(WeatherApiUrls.buildGeocodeUrl("S\u00e3o Paulo, BR")));
        assertEquals(HEAD + 4 + app + maps + "latlng=51.5074,-0.1278&key=TOH_KEY",
                request(WeatherApiUrls.buildReverseGeocodeUrl(51.5074, -0.1278)));
        // The IP lookup URL on its own, unwrapped, with the given key.
        assertEquals("https://ipfind.co/me?auth=K1", WeatherApiUrls.buildIpFindUrl("K1"));
    }

    @Test
    public void serviceErrorReachesOnErrorAndNetworkFailureOnErrorResponse() {
        TestSupport.startService();
        // A payload that is not a valid request gets a 400 reply, which must arrive through
        // onError with its code and message rather than as a failure.
        BaseApplication.get(API + "bm90LWEtcmVxdWVzdA", RequestType.WEATHER_REQUEST, callback, () -> { });
        assertTrue(TestSupport.idleUntil(() -> calls.size() == 1, 10000));
        assertEquals("error WEATHER_REQUEST 400 Bad param: no request", calls.get(0));

        // Nothing is expected to listen on loopback port 1, so the fetch fails at the network
        // level and reaches onErrorResponse.
        System.setProperty("weather.api.url", "http://127.0.0.1:1");
        WeatherFetcher fetcher = new WeatherFetcher(callback);
        fetcher.requestWeather(48.85, 2.35, 0L);
        // The duplicate call must not add a second failure, as the final list shows.
        fetcher.requestWeather(48.85, 2.35, 0L);
        assertTrue(TestSupport.idleUntil(() -> calls.size() == 2, 10000));
        assertEquals("failure", calls.get(1));
        // The fetcher is free again after a failure: the next request goes out.
        TestSupport.startService();
        fetcher.requestWeather(48.85, 2.35, 0L);
        assertTrue(TestSupport.idleUntil(() -> calls.size() == 3, 10000));
        // The extra idle lets any late callback arrive, so the final list also proves nothing was
        // duplicated.
        TestSupport.idle(200);
        assertEquals("[error WEATHER_REQUEST 400 Bad param: no request, failure, success WEATHER_REQUEST]",
                calls.toString());
    }
}
