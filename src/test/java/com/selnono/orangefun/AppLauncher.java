/*
 * Runs the app from its launcher entry under Robolectric with native graphics, against an
 * AppServer started for the run. It first builds the launcher activity and waits for it to start
 * the next screen. It then builds that HomeActivity, lets its main looper run for about three
 * seconds, prints every visible text and saves the drawn window as a PNG.
 */
package com.selnono.orangefun;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnono.orangefun.activity.HomeActivity;
import com.selnono.orangefun.net.ApiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does, against the app-server replacement on this machine: the
 * launcher activity, then after its second the HomeActivity it opened. Prints the texts on screen
 * and writes target/screenshots/home.png. Run: mvn test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The server's base URL goes into the system property before any activity is built, so the
        // app's requests reach this server.
        AppServer server = new AppServer(0);
        server.start();
        System.setProperty(ApiService.BASE_URL_PROPERTY, server.getBaseUrl());
        try {
            // The launcher activity is read from the manifest's launch intent rather than named
            // here, so the run follows whatever the manifest declares.
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            assertNotNull("no launcher activity", launcher);
            Activity loading = Robolectric.buildActivity(
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
            // This real-time wait must outlast the launcher's delay before it opens the next
            // screen; with a shorter wait, getNextStartedActivity returns null and the assertion
            // fails.
            Thread.sleep(1500);
            Intent next = shadowOf(loading).getNextStartedActivity();
            assertNotNull("the launcher opened nothing", next);
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

            Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            // Thirty rounds of idling plus 100 ms sleeps give about three seconds in which
            // background results can post to the main looper and be run.
            for (int i = 0; i < 30; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }
            View root = home.getWindow().getDecorView();
            System.out.println("Screen of " + home.getClass().getSimpleName() + ":");
            printTexts(root);

            // With the configured xhdpi qualifier, density is 2, so a full-window decor view of
            // 360 by 720 dp draws into a 720 by 1440 pixel bitmap.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screenshots/home.png");
            // mkdirs creates the screenshot folder on the first run.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            // The property is cleared and the server stopped even when an assertion fails, so
            // later tests do not reach a dead server.
            System.clearProperty(ApiService.BASE_URL_PROPERTY);
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first and prints the non-empty text of each TextView. A hidden
     * view is skipped together with its whole subtree.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
