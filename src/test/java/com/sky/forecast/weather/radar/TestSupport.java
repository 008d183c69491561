/*
 * Shared launch and wait helpers for the Robolectric tests. A local weather service is started on
 * first use on a loopback port, and its origin is published in the weather.api.url system
 * property, which tests may re-point and restore by calling startService. launch builds MainScreen
 * and waits until the app settles. It judges that by counting requests on the app's Volley queue
 * through a listener, and by checking the AsyncTask pool and the main looper.
 */
package com.sky.forecast.weather.radar;

import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;

import com.android.volley.RequestQueue;
import com.sky.forecast.weather.radar.forecast.AppGlobals;
import com.sky.forecast.weather.radar.froweather.R;
import com.sky.forecast.weather.radar.internet.BaseApplication;
import com.weatherapp.api.WeatherApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Starts the weather service stand-in and runs MainScreen as the launcher does. */
public class TestSupport {
    private static WeatherApiServer server;
    /**
     * Queue the listener was last attached to; a different queue gets a new listener and a reset
     * count.
     */
    private static RequestQueue watchedQueue;
    /**
     * Queued minus finished requests on watchedQueue; zero means none pending.
     */
    private static final AtomicInteger inFlight = new AtomicInteger();
    /** The controller of the MainScreen that launch started last. */
    public static ActivityController<MainScreen> controller;

    /** Starts the service once on a free loopback port and points the app at it. */
    public static void startService() {
        if (server == null) {
            try {
                WeatherApiServer s = new WeatherApiServer();
                // Port 0 lets the system choose a free port; server is assigned only after start
                // succeeds, so a failed start is tried again on the next call.
                s.start(0);
                server = s;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // Set on every call, so calling it restores the property after a test changed it.
        System.setProperty("weather.api.url", server.origin());
    }

    public static void idle(long ms) {
        // The condition never holds, so this drains the looper and sleeps in 10 ms steps for the
        // whole ms given.
        idleUntil(() -> false, ms);
    }

    /** Counts sleeps rather than reading the clock, which Robolectric holds still. */
    public static boolean idleUntil(BooleanSupplier cond, long maxMs) {
        // i counts 10 ms steps of real sleep, which let request and pool threads progress while
        // the looper is drained each step. The condition is checked before the limit, so maxMs 0
        // still runs one check, and 5000 allows up to 501 checks.
        for (long i = 0; ; i += 10) {
            shadowOf(getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (i >= maxMs) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * Launches MainScreen with the launcher intent (plus extras), ends the splash and idles until
     * the pager is set up and no request, background task or main-looper message is pending.
     */
    public static MainScreen launch(Intent extrasOrNull) {
        startService();
        // Cleared so each launch fetches from the service instead of reusing weather cached by an
        // earlier test.
        AppGlobals.weatherCache.clear();
        RequestQueue queue = BaseApplication.getRequestQueue();
        // Attaching only to a new queue keeps one listener per queue, so requests aren't counted
        // twice.
        if (queue != watchedQueue) {
            watchedQueue = queue;
            inFlight.set(0);
            queue.addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    inFlight.incrementAndGet();
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    inFlight.decrementAndGet();
                }
            });
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), MainScreen.class));
        if (extrasOrNull != null) {
            intent.putExtras(extrasOrNull);
        }
        controller = Robolectric.buildActivity(MainScreen.class, intent).setup();
        MainScreen activity = controller.get();
        // Advances the looper's clock 8 seconds so delayed posts, such as the end of the splash,
        // run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        // The quiet state must hold on 5 polls in a row; any busy poll resets the count, so a
        // reply that starts another request isn't taken for the end. After 20000 ms launch returns
        // anyway.
        int[] quiet = {0};
        idleUntil(() -> {
            ViewPager pager = activity.findViewById(R.id.pager);
            quiet[0] = pager != null && pager.getAdapter() != null && isQuiet() ? quiet[0] + 1 : 0;
            return quiet[0] >= 5;
        }, 20000);
        return activity;
    }

    private static boolean isQuiet() {
        // Running and queued AsyncTask work both count as busy.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return inFlight.get() == 0 && pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(getMainLooper()).isIdle();
    }
}
