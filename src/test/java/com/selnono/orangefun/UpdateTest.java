/*
 * Runs the in-app update flow under Robolectric against the local server. release() publishes a
 * newer version, openHome() recreates HomeActivity and waits for its check's sticky
 * NewVersionEvent, and update() opens UpgradeActivity from the offered intent and presses update.
 * Optional releases download in the background under a notification, and forced ones download
 * behind a progress dialog. Failures end in a toast, and SettingActivity checks on demand.
 */
package com.selnono.orangefun;

import android.app.*;
import android.content.*;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.*;

import com.selnono.orangefun.activity.*;
import com.selnono.orangefun.model.event.NewVersionEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestBase {
    private static final String FAILED = "更新遇到问题，请稍后再试";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private ActivityController<HomeActivity> home;
    private UpgradeActivity upgrade;

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider keeps the first test's cache dir statically.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, hence setAccessible. Emptying the map makes FileProvider rebuild
        // its roots from this test's application.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private void release(int newer, boolean forced, boolean withApk) throws Exception {
        // 50000 zero bytes is 48 KB by integer division by 1024, the figure the progress checks
        // expect. Without an apk, the server answers downloads with 404.
        File apk = withApk ? Files.write(Files.createTempFile("release", ".apk"), new byte[50000]).toFile() : null;
        server.setRelease(AppConstants.VERSION_CODE + newer, "v" + newer, "", forced, apk);
    }

    // Reopens HomeActivity; returns what it started after its update check.
    private Intent openHome() throws Exception {
        if (home != null) home.pause().stop().destroy();
        // Clearing the sticky event first makes the wait below see this check's event rather than
        // one left by an earlier check.
        EventBus.getDefault().removeStickyEvent(NewVersionEvent.class);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        waitUntil("update check", () -> EventBus.getDefault().getStickyEvent(NewVersionEvent.class) != null);
        // This is null when the check started nothing, as for an optional update that was already
        // offered.
        return shadowOf(home.get()).getNextStartedActivity();
    }

    private Dialog update(Intent offer, int laterVisibility) {
        assertEquals(UpgradeActivity.class.getName(), offer.getComponent().getClassName());
        upgrade = Robolectric.buildActivity(UpgradeActivity.class, offer).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The later button is visible for optional updates and gone for forced ones.
        assertEquals(laterVisibility, dialog.findViewById(R.id.btn_later).getVisibility());
        dialog.findViewById(R.id.btn_update).performClick();
        // For a forced update, this is the progress dialog that replaced the offer.
        return ShadowDialog.getLatestDialog();
    }

    private static void assertInstaller(Intent i) {
        assertEquals(Intent.ACTION_VIEW + " content://com.selnono.orangefun.fileprovider/update/update.apk application/vnd.android.package-archive",
                i.getAction() + " " + i.getDataString() + " " + i.getType());
    }

    @Test
    public void optionalUpdateOfferedOnceThenInBackground() throws Exception {
        release(1, false, true);
        Intent offer = openHome();
        assertNull("offered again", openHome());
        update(offer, View.VISIBLE);
        // The background download's notification cannot be swiped away.
        assertEquals(Notification.FLAG_NO_CLEAR, nm.getAllNotifications().get(0).flags & Notification.FLAG_NO_CLEAR);
        // Task by task, the clock past the notifier's 300 ms throttle, to see each progress.
        Notification last = null;
        Intent installer = null;
        // The loop ends when the application starts the installer or after 5000 rounds. The short
        // sleep gives the download thread time between rounds.
        for (int i = 0; i < 5000 && (installer = shadowOf(app).getNextStartedActivity()) == null; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(400));
            shadowOf(getMainLooper()).runOneTask();
            if (nm.size() > 0) last = nm.getAllNotifications().get(0);
            Thread.sleep(2);
        }
        assertNotNull("no installer", installer);
        assertInstaller(installer);
        assertEquals(0, nm.size());
        // The last notification shown reads 50000 bytes as 48k of 48k at 100 percent.
        assertEquals("48k/48k 100", last.extras.getCharSequence(Notification.EXTRA_TEXT) + " " + last.extras.getInt(Notification.EXTRA_PROGRESS));
    }

    @Test
    public void forcedUpdateShowsProgressAndInstalls() throws Exception {
        release(1, true, true);
        // Unlike an optional release, a forced one is offered on every check, so the second
        // openHome yields an offer as well.
        assertNotNull(openHome());
        Dialog progress = update(openHome(), View.GONE);
        // For forced updates, the installer is started from UpgradeActivity itself, not from the
        // application.
        waitUntil("installer", () -> shadowOf(upgrade).peekNextStartedActivity() != null);
        assertInstaller(shadowOf(upgrade).getNextStartedActivity());
        ProgressBar bar = progress.findViewById(R.id.pb_progress);
        assertEquals("48/48KB 48/48", ((TextView) progress.findViewById(R.id.tv_progress)).getText() + " " + bar.getProgress() + "/" + bar.getMax());
        View install = progress.findViewById(R.id.btn_install);
        assertEquals(View.VISIBLE, install.getVisibility());
        install.performClick();
        assertInstaller(shadowOf(upgrade).getNextStartedActivity());
    }

    @Test
    public void brokenDownloadEndsWithToast() throws Exception {
        release(1, true, false);
        Dialog progress = update(openHome(), View.GONE);
        // With no apk, the download gets a 404 and ends with the failure toast and the progress
        // dialog closed.
        waitUntil("toast", () -> FAILED.equals(latestToast()));
        assertFalse(progress.isShowing());

        release(2, false, false);
        update(openHome(), View.VISIBLE);
        waitUntil("second toast", () -> ShadowToast.shownToastCount() == 2);
        assertEquals(FAILED, latestToast());
        assertEquals(0, nm.size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void settingsChecksVersion() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View check = settings.findViewById(R.id.layout_check_version);
        TextView state = settings.findViewById(R.id.tv_new_version);
        server.stop();
        check.performClick();
        waitUntil("failed check to end", () -> state.getText().length() == 0);
        startServer();
        check.performClick();
        waitUntil("up to date", () -> "已是最新版本".contentEquals(state.getText()));
        release(1, false, false);
        check.performClick();
        waitUntil("new version", () -> "有版本更新".contentEquals(state.getText()));
        // Once a new version is known, a further click opens UpgradeActivity.
        check.performClick();
        assertEquals(UpgradeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
