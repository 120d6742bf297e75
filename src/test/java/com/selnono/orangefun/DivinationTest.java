package com.selnono.orangefun;

import android.app.*;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.hardware.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import cc.sayaki.widget.PlumbTextView;
import com.selnono.orangefun.activity.*;
import com.selnono.orangefun.model.domain.Divination;
import com.selnono.orangefun.net.ApiService;
import com.selnono.orangefun.net.model.request.DivinationRequest;
import com.suke.widget.SwitchButton;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * End-to-end tests of the coin-casting flow and its settings on the local server. The first test
 * walks from the home product list through the menu and six casts to the reading screen. It checks
 * the reading against the server's own answer for the same lines, then checks the back navigation
 * and the menu's launch mode. The second test drives the shake setting with simulated
 * accelerometer events and sends feedback.
 */
public class DivinationTest extends AppTestBase {
    /**
     * Fields initialise per test instance; the accelerometer is added to the shadow sensor manager
     * only in the test that needs it.
     */
    private final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    /**
     * setup takes the activity through create, start and resume, so its views and listeners exist
     * on return.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Asserts which activity was started before building it, so a wrong navigation fails here with
     * both class names.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Each cast adds one child to this layout, so the child count is the number of lines cast.
     */
    private static int lines(Activity a) {
        return ((ViewGroup) a.findViewById(R.id.layout_lines)).getChildCount();
    }

    @Test
    public void castFromHomeProductToReading() throws Exception {
        Activity home = open(HomeActivity.class, null);
        ViewGroup products = home.findViewById(R.id.layout_products);
        // Both products come from the server, so the test waits for the list to fill before it
        // clicks one.
        waitUntil("products", () -> products.getChildCount() == 2);
        View coin = products.getChildAt(1);
        assertEquals("金钱卦", text(coin.findViewById(R.id.tv_title)));
        coin.performClick();
        Activity menu = next(home, JinqianguaActivity.class);
        menu.findViewById(R.id.tv_male_emotion).performClick();
        Activity start = next(menu, StartActivity.class);
        assertEquals("男性感情", text(start.findViewById(R.id.tv_type)));
        for (int i = 0; i < 6; i++) start.findViewById(R.id.btn_cast).performClick();
        assertEquals(6, lines(start));
        // The start screen finishes itself once the reading has been fetched.
        waitUntil("the reading", start::isFinishing);
        ViewGroup cast = start.findViewById(R.id.layout_lines);

        // the first cast is the bottom line
        List<Integer> shown = new ArrayList<>();
        // The list is built from the last child to the first, so it begins with child 5.
        for (int i = 5; i >= 0; i--) {
            // Each line's text is reduced to its two-character line kind. The kinds map in list
            // order to 6, 7, 8 and 9, so the third kind in the list becomes 6 + 2 = 8.
            String line = text(cast.getChildAt(i)).replaceAll(".*([老少][阴阳]).*", "$1");
            shown.add(6 + Arrays.asList("老阴", "少阳", "少阴", "老阳").indexOf(line));
        }
        DivinationRequest request = new DivinationRequest();
        request.type = 1;
        request.lines = shown;
        // The expected reading comes from the same server for the same lines, so the test never
        // hard-codes a result.
        Divination expected = ApiService.divination(request).blockingFirst().data;

        Activity explain = next(start, ExplainActivity.class);
        // The screen stacks the name vertically: split("") breaks it into single characters, which
        // are joined with newlines, so a two-character name becomes its first character, a newline
        // and its second.
        assertEquals(String.join("\n", expected.guaName.split("")), text(explain.findViewById(R.id.tv_gua)));
        // The widget keeps its text in a private field named "text", so the value is read by
        // reflection.
        Field desc = PlumbTextView.class.getDeclaredField("text");
        desc.setAccessible(true);
        assertEquals(expected.desc, desc.get(explain.findViewById(R.id.tv_desc)).toString());
        explain.findViewById(R.id.iv_title_back).performClick();
        next(explain, JinqianguaActivity.class);
        // that start returns to the open menu, clearing the reading above it, only as singleTask
        ActivityInfo info = home.getPackageManager().getActivityInfo(new ComponentName(home, JinqianguaActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
    }

    @Test
    public void settingsShakeAndFeedback() throws Exception {
        // The accelerometer is only registered here, so the screen can listen for shakes in this
        // test.
        shadowOf(sensors).addSensor(accelerometer);
        Intent money = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class).putExtra("TYPE", 13);
        Activity start = open(StartActivity.class, money);
        // While the shake setting is off, a strong shake must cast nothing.
        shake(30);
        assertEquals("off", 0, lines(start));

        Activity settings = open(JinqianguaSettingActivity.class, null);
        ((SwitchButton) settings.findViewById(R.id.sb_shake)).setChecked(true);
        // One second of looper time lets the switch's change be saved before the screen is
        // reopened to read it back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settings = open(JinqianguaSettingActivity.class, null);
        assertTrue(((SwitchButton) settings.findViewById(R.id.sb_shake)).isChecked());

        start = open(StartActivity.class, money);
        // A reading equal to standard gravity is a phone at rest and must not count as a shake.
        shake(SensorManager.GRAVITY_EARTH);
        assertEquals("at rest", 0, lines(start));
        shake(30);
        assertEquals(1, lines(start));
        shake(30);
        // A second shake straight after a cast is ignored. After 1100 ms more of looper time a
        // shake casts again, so the required gap is somewhere above zero and at most 1100 ms.
        assertEquals("too soon", 1, lines(start));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        shake(30);
        assertEquals(2, lines(start));

        settings.findViewById(R.id.layout_feedback).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText feedback = dialog.findViewById(R.id.et_feedback);
        // Text made only of spaces counts as empty and is refused with a toast, without any
        // request.
        feedback.setText("  ");
        dialog.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入反馈内容", latestToast());
        feedback.setText("卦象很准");
        dialog.findViewById(R.id.btn_send).performClick();
        waitUntil("thanks", () -> "感谢您的反馈".equals(latestToast()));
        // The server received exactly the one real message, so the blank attempt sent nothing.
        assertEquals(Arrays.asList("卦象很准"), server.feedbacks());
    }

    /**
     * Sends one accelerometer reading with x set and y and z at zero to every registered listener.
     */
    private void shake(float x) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, 0, 0}).build());
    }
}
