/*
 * Tests the sign-in flows against the local server. The first test logs in with an SMS code from
 * the Mine tab, checks the user is restored after a restart and logs out. The second registers an
 * account, then tries password login, password reset and password change, each with a wrong input
 * before the right one. SMS codes are read back from the server.
 */
package com.selnono.orangefun;

import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.selnono.orangefun.activity.*;
import com.selnono.orangefun.engine.cache.UserRelatedCache;
import com.selnono.orangefun.fragment.*;
import com.selnono.orangefun.model.domain.Bazi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import static com.selnono.orangefun.HomeTest.*;
import static org.junit.Assert.*;

public class LoginTest extends AppTestBase {
    static final String PHONE = "13800000001";

    static void type(View root, int id, String s) {
        ((TextView) root.findViewById(id)).setText(s);
    }

    /**
     * Waits rather than asserting at once, because these toasts appear only after a server reply.
     */
    static void toast(String msg) throws Exception {
        waitUntil(msg, () -> msg.equals(latestToast()));
    }

    /**
     * The last code is read before the request, and the wait runs until it changes. This way a
     * second request in the same test cannot return the code from the first.
     */
    String code(View root) throws Exception {
        String old = server.lastSmsCode(PHONE);
        root.findViewById(R.id.btn_vcode).performClick();
        waitUntil("sms", () -> !Objects.equals(old, server.lastSmsCode(PHONE)));
        return server.lastSmsCode(PHONE);
    }

    @Test
    public void vcodeLoginMineAndLogout() throws Exception {
        // Saved birth data makes the home screen show the luck card, which logout must later hide
        // again.
        Bazi bazi = new Bazi();
        bazi.birth = "1990-05-17 08:30";
        UserRelatedCache.INSTANCE.setBazi(bazi);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View mine = fragment(home, MineFragment.class), card = fragment(home, HomeFragment.class);
        waitUntil("luck card", () -> card.findViewById(R.id.layout_record).isShown());
        home.findViewById(R.id.btn_home_btm_mine).performClick();
        mine.findViewById(R.id.tv_login).performClick();
        LoginActivity login = next(home, LoginActivity.class);

        ViewGroup tabs = (ViewGroup) ((ViewGroup) login.findViewById(R.id.tab_layout)).getChildAt(0);
        // The tab strip's first child holds one view per tab, so both tab labels are read from it.
        assertEquals("验证码登录/注册|密码登录", ((TextView) tabs.getChildAt(0)).getText() + "|" + ((TextView) tabs.getChildAt(1)).getText());
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) login.findViewById(R.id.view_pager)).getCurrentItem());

        View v = fragment(login, LoginWithVcodeFragment.class), submit = v.findViewById(R.id.btn_submit);
        TextView vcodeBtn = v.findViewById(R.id.btn_vcode);
        CheckBox agree = v.findViewById(R.id.cb_agree);
        // A ten-digit number fails the eleven-digit phone check, so no code is requested.
        type(v, R.id.et_phone, "1380000000");
        vcodeBtn.performClick();
        assertEquals(login.getString(R.string.tip_invalid_phone), latestToast());
        type(v, R.id.et_phone, PHONE);
        String code = code(v);
        // Once a code is sent, the button is disabled while it counts down, and one second of
        // looper time later its label reads "59s".
        assertFalse(vcodeBtn.isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("59s", vcodeBtn.getText().toString());

        agree.setChecked(true);
        assertFalse(submit.isEnabled());
        // A wrong code of the same length is built by changing only the first digit: a code
        // "123456" becomes "923456", and a code starting with 9 gets a 0. The submit button must
        // then be enabled, because it depends only on the filled fields and the agreement box.
        type(v, R.id.et_vcode, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        assertTrue(submit.isEnabled());
        agree.setChecked(false);
        assertFalse(submit.isEnabled());
        agree.setChecked(true);
        submit.performClick();
        toast("验证码错误");
        type(v, R.id.et_vcode, code);
        submit.performClick();
        waitUntil("login", login::isFinishing);
        assertEquals("M910001", text(mine, R.id.tv_name));
        assertFalse(mine.findViewById(R.id.tv_login).isShown());

        // Clearing the user in memory and rerunning onCreate must bring the user back from what
        // was saved at login.
        UApplication app = UApplication.getInstance(); // a restart restores the saved user
        app.setUserInfo(null);
        app.onCreate();
        assertEquals("M910001", app.getUserInfo().memberId);

        mine.findViewById(R.id.layout_setting).performClick();
        SettingActivity setting = next(home, SettingActivity.class);
        setting.findViewById(R.id.btn_logout).performClick();
        // The first tap only opens a confirm dialog, so the user is still logged in until it is
        // confirmed.
        assertNotNull(app.getUserInfo()); // asks first
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertNull(app.getUserInfo());
        // Logout also clears the cached user and birth data, and the home card returns to its
        // empty state.
        assertNull(UserRelatedCache.INSTANCE.getUserInfo());
        assertNull(UserRelatedCache.INSTANCE.getBazi());
        assertTrue(mine.findViewById(R.id.tv_login).isShown());
        assertEquals("", text(mine, R.id.tv_name));
        assertEquals(View.VISIBLE, card.findViewById(R.id.layout_norecord).getVisibility());
    }

    @Test
    public void passwordAccounts() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View p = fragment(login, LoginWithPwdFragment.class), submit = p.findViewById(R.id.btn_submit);
        p.findViewById(R.id.btn_regist).performClick();
        RegistActivity reg = next(login, RegistActivity.class);
        View r = reg.getWindow().getDecorView();
        type(r, R.id.et_phone, PHONE);
        // The account is registered with "secret123". This password is later reset, which is why
        // the change-password step below first fails with it.
        type(r, R.id.et_vcode, code(r));
        type(r, R.id.et_pwd, "secret123");
        r.findViewById(R.id.btn_submit).performClick();
        waitUntil("registered", reg::isFinishing);

        type(p, R.id.et_phone, PHONE);
        // "short" has five characters, below the eight-character minimum.
        type(p, R.id.et_pwd, "short");
        ((CheckBox) p.findViewById(R.id.cb_agree)).setChecked(true);
        submit.performClick();
        assertEquals("请输入8-16位的正确密码", latestToast());
        type(p, R.id.et_pwd, "wrongpass1");
        submit.performClick();
        toast("密码错误");

        p.findViewById(R.id.btn_forget).performClick();
        ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
        View f = forget.getWindow().getDecorView();
        type(f, R.id.et_phone, PHONE);
        type(f, R.id.et_vcode, code(f));
        type(f, R.id.et_pwd, "newpass99");
        f.findViewById(R.id.btn_submit).performClick();
        toast("密码已重置，请重新登录");
        // Only the password is retyped; the phone number is still filled in from before.
        type(p, R.id.et_pwd, "newpass99");
        submit.performClick();
        waitUntil("password login", login::isFinishing);

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.layout_modify_pwd).performClick();
        View m = next(setting, ModifyPwdActivity.class).getWindow().getDecorView();
        type(m, R.id.et_old_pwd, "secret123");
        type(m, R.id.et_new_pwd, "another88");
        m.findViewById(R.id.btn_submit).performClick();
        // The old password was replaced by the reset, so it must now be rejected, and the reset
        // password is accepted.
        toast("原密码错误");
        type(m, R.id.et_old_pwd, "newpass99");
        m.findViewById(R.id.btn_submit).performClick();
        toast("密码修改成功");
    }
}
