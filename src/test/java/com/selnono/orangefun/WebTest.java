/*
 * Tests WebActivity's hosting of a page and the JavaScript bridge it registers under "_dsbridge".
 * call() plays the page: it invokes the bridge's call method by reflection with the "OrangeFun."
 * namespace and a fresh callback name, asserts code 0 and returns the data. web() reaches the
 * shadowed system WebView, whose last loaded URL carries asynchronous answers and page
 * notifications as javascript: URLs. Each test opens the page first.
 */
package com.selnono.orangefun;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;
import com.selnono.orangefun.activity.*;
import com.selnono.orangefun.model.event.RefreshBaziEvent;
import org.greenrobot.eventbus.*;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebTest extends AppTestBase {
    private static final String PAGE = "https://web.example/luck.html";
    private final Application app = RuntimeEnvironment.getApplication();
    private WebActivity page;
    /**
     * Numbers the callback stubs cb1, cb2 and so on within a test. An answer given later is loaded
     * as javascript:cbN(...), which is how savePic's answers are matched.
     */
    private int calls;

    private ShadowWebView web() {
        ViewGroup root = page.findViewById(R.id.layout_root);
        // Child 1 of the root is the wrapper web view. Its getView() gives the underlying
        // android.webkit.WebView that Robolectric shadows.
        return shadowOf((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) root.getChildAt(1)).getView());
    }

    private Object call(String method, Object data) throws Exception {
        Object bridge = web().getJavascriptInterface("_dsbridge");
        Method m = bridge.getClass().getMethod("call", String.class, String.class);
        m.setAccessible(true);
        String args = new JSONObject().put("data", data).put("_dscbstub", "cb" + ++calls).toString();
        JSONObject answer = new JSONObject((String) m.invoke(bridge, "OrangeFun." + method, args));
        // Any code other than 0 fails, with the whole answer as the message.
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        return answer.get("data");
    }

    private void openPage() {
        page = Robolectric.buildActivity(WebActivity.class, WebActivity.createIntent(app, PAGE, "运势")).setup().get();
    }

    private Intent started(Class<?> type) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void pageOpensWithTitleAndCloses() throws Exception {
        openPage();
        assertEquals(PAGE, web().getLastLoadedUrl());
        assertEquals("运势", ((TextView) page.findViewById(R.id.tv_title_title)).getText().toString());
        call("routeTo", "orangefun://jinqiangua");
        // An app-scheme route opens the matching native activity.
        started(JinqianguaActivity.class);
        // A page calls the bridge on the web view's thread, not on the main one.
        View title = page.findViewById(R.id.layout_title);
        for (boolean hide : new boolean[]{true, false}) {
            // Each call runs on its own thread and is awaited for at most ten seconds. Idling the
            // main looper afterwards runs anything the bridge posted there before the visibility
            // is checked.
            FutureTask<Object> pageCall = new FutureTask<>(() -> call("hideTitleBar", String.valueOf(hide)));
            new Thread(pageCall).start();
            pageCall.get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(hide, !title.isShown());
        }
        TextView close = page.findViewById(R.id.tv_title_right);
        assertTrue(close.isShown());
        close.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void loginAskedByPageReachesPage() throws Exception {
        openPage();
        // With no user logged in, the answer's data is JSON null.
        assertEquals(JSONObject.NULL, call("getUserInfo", null));
        // The part after #Q# carries options: login=true makes the route require a login first,
        // and title and notitle become extras of the WebActivity it opens.
        String route = PAGE + "#Q#login=true&title=详批&notitle=true";
        call("routeTo", route);
        Activity login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
        String phone = "13800138000";
        ((TextView) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.btn_vcode).performClick();
        waitUntil("sms", () -> server.lastSmsCode(phone) != null);
        ((TextView) login.findViewById(R.id.et_vcode)).setText(server.lastSmsCode(phone));
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.btn_submit).performClick();
        waitUntil("login", login::isFinishing);

        String notified = web().getLastLoadedUrl();
        // After the login, the page is told through a notifyLogin call carrying the user's data.
        assertTrue(notified, notified.startsWith("javascript:notifyLogin(") && notified.contains(phone));
        assertEquals(phone, new JSONObject((String) call("getUserInfo", null)).getString("userLogin"));

        call("routeTo", route);
        // Now that the user is logged in, the same route opens WebActivity with PAGE as its URL,
        // with the #Q# part removed.
        Intent web = started(WebActivity.class);
        assertEquals(PAGE, web.getStringExtra(WebActivity.EXTRA_URL));
        assertEquals("详批", web.getStringExtra(WebActivity.EXTRA_TITLE));
        assertEquals("true", web.getStringExtra(WebActivity.EXTRA_NO_TITLE));
    }

    /**
     * The subscriber method is public, as EventBus requires. n counts the events delivered.
     */
    public static class Listener {
        int n;
        @Subscribe public void on(RefreshBaziEvent e) { n++; }
    }

    @Test
    public void bridgeAnswersPageCalls() throws Exception {
        openPage();
        call("setBazi", "{\"name\":\"张三\",\"sex\":\"1\"}");
        assertEquals("张三", new JSONObject((String) call("getBazi", null)).getString("name"));
        call("setStorage", "{\"key\":\"lucky\",\"value\":\"7\"}");
        assertEquals("7", call("getStorage", "lucky"));
        assertEquals("", call("getStorage", "other"));
        assertEquals("19073101", call("getAppVersionCode", null));
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        call("notify", "refreshBazi");
        // The count is already 1 when call returns, so the event reaches subscribers before the
        // bridge answers.
        assertEquals(1, listener.n);

        call("share", "{\"title\":\"好运\",\"content\":\"今日运势\",\"url\":\"" + PAGE + "\"}");
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text joins content and URL with a newline, and the title is not part of it.
        assertEquals("今日运势\n" + PAGE, send.getStringExtra(Intent.EXTRA_TEXT));
        page.onActivityResult(chooser.requestCode, Activity.RESULT_OK, null);
        // Returning RESULT_OK for the chooser's request makes the page get onShareCallback(1).
        assertEquals("javascript:onShareCallback(1)", web().getLastLoadedUrl());
    }

    @Test
    public void savePicAsksPermissionThenSaves() throws Exception {
        ShadowEnvironment.setIsExternalStorageEmulated(true);
        File dir = new File(Environment.getExternalStorageDirectory(), "OrangeFun/img");
        byte[] jpg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        String img = Base64.encodeToString(jpg, Base64.NO_WRAP);
        openPage();
        call("savePic", img);
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertArrayEquals(write, asked.requestedPermissions);
        // -1 is PERMISSION_DENIED: the activity shows a dialog and writes nothing.
        page.onRequestPermissionsResult(asked.requestCode, write, new int[]{-1});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(dir.exists());
        // 0 is PERMISSION_GRANTED: the pending picture is saved and callback cb1 gets data 0.
        page.onRequestPermissionsResult(asked.requestCode, write, new int[]{0});
        assertEquals("javascript:cb1({\"code\":0,\"data\":0})", web().getLastLoadedUrl());
        assertArrayEquals(jpg, Files.readAllBytes(dir.listFiles()[0].toPath()));

        // With the permission already held, the second save writes directly and answers cb2
        // without asking.
        shadowOf(app).grantPermissions(write);
        call("savePic", img);
        assertEquals(2, dir.listFiles().length);
        assertEquals("javascript:cb2({\"code\":0,\"data\":0})", web().getLastLoadedUrl());
    }
}
