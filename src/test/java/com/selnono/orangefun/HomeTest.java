/*
 * Tests the home screen against the local server. It checks the date, almanac and product cards a
 * new user sees and the switching between the two bottom tabs. It also edits birth data on
 * EditBaziActivity and checks the luck card that then appears. ask queries the server directly, so
 * expected values come from the same source the app used.
 */
package com.selnono.orangefun;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.*;
import android.widget.*;

import com.alibaba.fastjson.*;
import com.selnono.orangefun.activity.*;
import com.selnono.orangefun.fragment.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.*;
import java.time.LocalDate;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {
    /**
     * Returns the root view of the first attached fragment of the given class, or null when there
     * is none.
     */
    static View fragment(FragmentActivity a, Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        return null;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Enabling output makes the connection send a POST with the JSON body. The Scanner delimiter
     * "\\A" reads the whole reply as one token, and only its "data" object is returned.
     */
    JSONObject ask(String path, String body) throws Exception {
        URLConnection c = new URL(server.getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        return JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
    }

    /**
     * Asks the server for the daily luck of a fixed month and day and joins the money, love and
     * work values in that order, matching the order of the card's fields.
     */
    String luck() throws Exception {
        JSONObject l = ask("luck/daily", "{\"month\":\"05\",\"day\":\"17\"}");
        return l.getString("money") + l.getString("love") + l.getString("work");
    }

    /**
     * getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday, so subtracting 1 indexes
     * the seven-character weekday string; a Sunday takes its seventh character.
     */
    static String day(LocalDate d) {
        return String.format("%d年%02d月%02d日 星期%c", d.getYear(), d.getMonthValue(), d.getDayOfMonth(),
                "一二三四五六天".charAt(d.getDayOfWeek().getValue() - 1));
    }

    @Test
    public void newUserSeesTodayAndTabs() throws Exception {
        LocalDate d = LocalDate.now();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View v = fragment(home, HomeFragment.class), mine = fragment(home, MineFragment.class);
        ViewGroup products = v.findViewById(R.id.layout_products);
        // The wait covers the date text, both products and the second product's image, which
        // ImageLoader sets later on the main thread.
        waitUntil("home data", () -> text(v, R.id.tv_date).length() > 0 && products.getChildCount() == 2
                && ((ImageView) products.getChildAt(1).findViewById(R.id.iv_image)).getDrawable() != null);
        // If the shown date differs, the clock may have passed midnight during the wait, so the
        // date is read again before comparing.
        if (!text(v, R.id.tv_date).equals(day(d))) d = LocalDate.now(); // midnight passed
        assertEquals(day(d), text(v, R.id.tv_date));
        JSONObject almanac = ask("almanac/query", "{\"solarDate\":\"" + d + " 00:00:00\"}");
        List<String> zhu = almanac.getJSONArray("zhuList").toJavaList(String.class);
        // The hour pillar is matched by pattern, because two non-space characters followed by the
        // hour marker depend on the time the screen was drawn.
        assertTrue(text(v, R.id.tv_bazi).matches(zhu.get(0) + "年 " + zhu.get(1) + "月 " + zhu.get(2) + "日 \\S\\S时"));
        assertEquals(almanac.getString("yi") + almanac.getString("ji"), text(v, R.id.tv_yi) + text(v, R.id.tv_ji));
        View p0 = products.getChildAt(0);
        assertEquals("八字命理详批 12345人查看 金钱卦", text(p0, R.id.tv_title) + " " + text(p0, R.id.tv_heat)
                + " " + text(products.getChildAt(1), R.id.tv_title));
        // A user with no saved birth data sees the empty card, not the record card.
        assertTrue(v.findViewById(R.id.layout_norecord).isShown() && !v.findViewById(R.id.layout_record).isShown());

        View homeBtn = home.findViewById(R.id.btn_home_btm_home), mineBtn = home.findViewById(R.id.btn_home_btm_mine);
        assertTrue(!mine.isShown() && homeBtn.isSelected());
        mineBtn.performClick();
        // The tab switch is checked through visibility after the looper runs, and then through
        // each button's selected state.
        waitUntil("mine tab", () -> mine.isShown() && !v.isShown());
        assertTrue(mineBtn.isSelected() && !homeBtn.isSelected());
        homeBtn.performClick();
        waitUntil("home tab", () -> v.isShown() && !mine.isShown());
        assertTrue(homeBtn.isSelected() && !mineBtn.isSelected());
    }

    @Test
    public void editBazi() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View v = fragment(home, HomeFragment.class);
        v.findViewById(R.id.layout_edit).performClick();
        EditBaziActivity edit = next(home, EditBaziActivity.class);
        View e = edit.getWindow().getDecorView(), submit = e.findViewById(R.id.btn_submit);
        // An empty name is refused first; only after a name is set does the missing gender produce
        // the next message.
        submit.performClick();
        assertEquals("姓名不能为空", latestToast());
        ((TextView) e.findViewById(R.id.et_name)).setText("张三");
        submit.performClick();
        assertEquals("请选择性别", latestToast());
        ((RadioButton) e.findViewById(R.id.rb_male)).setChecked(true);

        e.findViewById(R.id.layout_birth).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker dayPicker = picker.findViewById(R.id.np_day);
        ((NumberPicker) picker.findViewById(R.id.np_year)).setValue(1988);
        ((NumberPicker) picker.findViewById(R.id.np_month)).setValue(5);
        ((NumberPicker) picker.findViewById(R.id.np_hour)).setValue(8);
        // Day 31 is set before switching to the lunar calendar, which must clamp it to 30.
        dayPicker.setValue(31);
        picker.findViewById(R.id.rb_lunar).performClick();
        assertEquals(30, dayPicker.getValue()); // a lunar month has at most 30 days
        dayPicker.setValue(17);
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals("农历 1988年05月17日 08时", text(e, R.id.tv_birth));

        // Luck is read both before and after the save, so the test passes even if the server's
        // answer changes in between.
        String before = luck();
        submit.performClick();
        waitUntil("bazi saved", edit::isFinishing);
        assertTrue(v.findViewById(R.id.layout_record).isShown() && !v.findViewById(R.id.layout_norecord).isShown());
        assertEquals("张三 1988年05月17日08时", text(v, R.id.tv_name) + " " + text(v, R.id.tv_birth));
        // A percent sign is added after each shown value so the text matches the server's
        // concatenated values.
        String shown = text(v, R.id.tv_wealth) + "%" + text(v, R.id.tv_love) + "%" + text(v, R.id.tv_work) + "%";
        assertTrue(shown, shown.equals(before) || shown.equals(luck()));
    }
}
