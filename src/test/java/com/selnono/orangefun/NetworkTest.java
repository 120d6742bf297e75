/*
 * Checks the network layer against the local test server: computed almanac, luck and divination
 * answers, refusal of a wrong SMS code, downloads that leave the whole file or none, the message
 * shown when no server answers, base-URL extraction, and the global RxJava error handler. Requests
 * are read with blockingFirst. Downloads end on their own and signal through a subject that
 * download() waits on.
 */
package com.selnono.orangefun;

import com.selnono.orangefun.net.*;
import com.selnono.orangefun.net.download.DownloadTask;
import com.selnono.orangefun.net.model.request.*;
import com.selnono.orangefun.net.model.response.BaseResponse;
import com.selnono.orangefun.util.*;

import org.junit.Test;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subjects.PublishSubject;

import static org.junit.Assert.*;

public class NetworkTest extends AppTestBase {

    @Test
    public void callsReturnComputedData() {
        QueryAlmanacRequest day = new QueryAlmanacRequest();
        day.solarDate = "2024-02-10 12:00:00";
        List<String> first = ApiService.queryAlmanac(day).blockingFirst().data.zhuList;
        day.solarDate = "2024-02-11 12:00:00";
        // Index 2 is the day pillar. Moving one day shifts the server's epoch-day offset by one,
        // which changes both its stem and its branch.
        assertNotEquals(first.get(2), ApiService.queryAlmanac(day).blockingFirst().data.zhuList.get(2));

        QueryDailyLuckRequest birth = new QueryDailyLuckRequest();
        birth.month = "1";
        birth.day = "5";
        assertEquals("摩羯座", ApiService.queryDailyLuck(birth).blockingFirst().data.star);
        birth.month = "8";
        assertEquals("狮子座", ApiService.queryDailyLuck(birth).blockingFirst().data.star);

        DivinationRequest d = new DivinationRequest();
        d.type = 1;
        d.lines = Arrays.asList(7, 7, 7, 7, 7, 7);
        assertEquals("乾为天", ApiService.divination(d).blockingFirst().data.guaName);
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        GetVCodeRequest sms = new GetVCodeRequest();
        sms.userLogin = "13800138000";
        assertTrue(ApiService.sendSms(sms).blockingFirst().isSuccess());
        LoginRequest login = new LoginRequest();
        login.userLogin = sms.userLogin;
        // The leading letter makes the code mismatch while it is still pending and unexpired, so
        // only the comparison can refuse it.
        login.verifyCode = "x" + server.lastSmsCode(sms.userLogin);
        BaseResponse<?> res = ApiService.verifyLogin(login).blockingFirst();
        assertEquals("false 验证码错误", res.isSuccess() + " " + res.msg);
    }

    /**
     * Entries are {read, total, 1 if done else 0}. They accumulate across downloads in one test,
     * so the last one belongs to the latest download.
     */
    private final List<long[]> reports = new ArrayList<>();

    // Returns the download's error, or null when it completed.
    private Throwable download(String url, File file) throws Exception {
        PublishSubject<Object> end = PublishSubject.create();
        new DownloadTask(DensityUtils.getBaseUrl(url), (read, total, done) -> reports.add(new long[]{read, total, done ? 1 : 0}))
                .download(url, file, end);
        // The download ends asynchronously, and either terminal state of the subject ends the
        // wait.
        waitUntil("download", () -> end.hasComplete() || end.hasThrowable());
        return end.getThrowable();
    }

    @Test
    public void downloadLandsWholeOrNotAtAll() throws Exception {
        byte[] bytes = new byte[30000];
        new Random(7).nextBytes(bytes);
        server.setRelease(2, "2", "", false, Files.write(Files.createTempFile("release", ".apk"), bytes).toFile());
        String url = server.getBaseUrl() + "download/update.apk";
        File dir = Files.createTempDirectory("dl").toFile();

        File got = new File(dir, "a.apk");
        assertNull(download(url, got));
        assertArrayEquals(bytes, Files.readAllBytes(got.toPath()));
        assertArrayEquals(new long[]{30000, 30000, 1}, reports.get(reports.size() - 1));

        // Without an apk file, the server answers the download path with 404.
        server.setRelease(2, "2", "", false, null);
        Throwable e = download(url, new File(dir, "b.apk"));
        assertEquals("服务器错误(404)", NetUtils.getErrorMessage(e));
        // The failed download left nothing in the folder, not even a partial b.apk.
        assertArrayEquals(new String[]{"a.apk"}, dir.list());
    }

    @Test
    public void noServerGivesConnectionMessage() {
        server.stop();
        // Completable.blockingGet returns the terminal error instead of throwing it.
        Throwable e = ApiService.checkUpdate().ignoreElements().blockingGet();
        assertEquals("网络连接失败，请检查网络", NetUtils.getErrorMessage(e));
    }

    @Test
    public void baseUrlOfDownloadAddress() {
        assertEquals(server.getBaseUrl(), DensityUtils.getBaseUrl(server.getBaseUrl() + "download/update.apk"));
        assertEquals("https://cdn.example/", DensityUtils.getBaseUrl("https://cdn.example/a/b.apk?v=2"));
        assertEquals("", DensityUtils.getBaseUrl("not a url"));
    }

    @Test
    public void undeliverableErrorIsOnlyLogged() {
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler old = main.getUncaughtExceptionHandler();
        // RxJava hands an error with no handler to the current thread's uncaught-exception
        // handler, so this handler turns such a crash into a failure.
        main.setUncaughtExceptionHandler((t, e) -> fail("crashed: " + e));
        // Clearing earlier handlers makes the one AppInitializer installs the only one under test.
        RxJavaPlugins.reset();
        AppInitializer.init();
        try {
            RxJavaPlugins.onError(new IOException("after dispose"));
        } finally {
            main.setUncaughtExceptionHandler(old);
        }
    }
}
