/*
 * Base class for the app's Robolectric tests. Before each test it starts an AppServer and
 * publishes its URL in the system property. After each test it waits for analytics work to end,
 * clears the property, stops the server and drops the default EventBus. It also offers waitUntil,
 * which runs the main looper until a condition holds, and latestToast to read the newest toast.
 */
package com.selnono.orangefun;

import android.os.Looper;

import com.selnono.orangefun.net.ApiService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import appserver.AppServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh app-server replacement on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Subclasses use this to read what the app sent, such as SMS codes and feedback.
     */
    protected AppServer server;

    @Before
    public void startServer() {
        server = new AppServer(0);
        server.start();
        System.setProperty(ApiService.BASE_URL_PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopServer() throws Exception {
        // An analytics task still writing its preferences as a test ends hangs the next app's start.
        Thread.sleep(20);
        // The condition holds once no live thread's stack shows an analytics worker running a pool
        // task. It is polled through waitUntil, so a stuck worker fails the test after ten
        // seconds.
        waitUntil("analytics", () -> Thread.getAllStackTraces().values().stream().map(Arrays::toString)
                .noneMatch(s -> s.matches(".*com\\.sensorsdata.*ThreadPoolExecutor\\.runWorker.*")));
        System.clearProperty(ApiService.BASE_URL_PROPERTY);
        server.stop();
        // Screens of this test stay registered on the default bus; the next test gets a new one.
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds, or fails after ten seconds.
     */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // The condition is checked after every idle even past the deadline, so it fails only when
        // still false after about ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round runs every task already queued on the main looper, so posted results and
            // UI updates happen before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop.
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
