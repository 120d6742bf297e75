/*
 * Process-wide Application that starts the app's SDKs and holds the signed-in user. onCreate
 * stores the instance for static access and reads the install channel once, passing it to both
 * crash reporting and analytics. It then starts sharing and restores the cached user. setUserInfo
 * keeps the crash reporter's user ID in step with the current user.
 */
package com.selnono.orangefun;

import android.app.Application;

import com.selnono.orangefun.engine.cache.UserRelatedCache;
import com.selnono.orangefun.engine.channel.ChannelReader;
import com.selnono.orangefun.model.domain.UserInfo;
import com.selnono.orangefun.util.AppInitializer;
import com.selnono.orangefun.util.AppLog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.QbSdk;
import com.uubee.socialshare.ShareManager;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UApplication extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null until onCreate has run.
     */
    public static UApplication instance;

    private UserInfo userInfo;
    public boolean enabled = true;

    public static UApplication getInstance() {
        return instance;
    }

    private static boolean uiHidden;

    public synchronized UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Passing null clears the field but leaves the crash reporter's last user ID unchanged.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        if (userInfo != null) {
            CrashReport.setUserId(userInfo.oidUserNo);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // One channel value is read here and reused by initCrashReport and initSensorsData, so
        // crash reports and analytics carry the same channel.
        String channel = ChannelReader.readChannel(this, true);

        AppInitializer.init();

        initX5WebView();
        //Bugly

        initCrashReport(channel);

        initSensorsData(channel);

        ShareManager.init(this);

        // This runs after initCrashReport, so the restored user's ID reaches an initialised crash
        // reporter.
        setUserInfo(UserRelatedCache.INSTANCE.getUserInfo());
    }


    private void initX5WebView() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean x5Inited) {
                AppLog.log("onViewInitFinished is " + x5Inited);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    private void initCrashReport(String channel) {
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(this);
        // 设置渠道
        userStrategy.setAppChannel(channel);
        userStrategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                // When a crash is being handled, the X5 WebView's crash message is attached under
                // the key x5crashInfo.
                String x5CrashInfo = WebView.getCrashExtraMessage(UApplication.this);
                map.put("x5crashInfo", x5CrashInfo);
                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                try {
                    return "Extra data.".getBytes(Charset.forName("UTF-8"));
                } catch (Exception e) {
                    return null;
                }
            }
        });
        CrashReport.initCrashReport(this, AppConstants.BUGLY_APP_ID, AppConstants.DEBUG, userStrategy);
    }

    private void initSensorsData(String channel) {
        // This call with the server address and debug mode sets up the analytics SDK. The
        // sharedInstance calls later in this method reuse that instance, so this call must come
        // first.
        SensorsDataAPI.sharedInstance(this, AppConstants.SENSORS_SERVER_URL,
                AppConstants.DEBUG ? SensorsDataAPI.DebugMode.DEBUG_ONLY : SensorsDataAPI.DebugMode.DEBUG_OFF);

        // 公共属性
        JSONObject properties = new JSONObject();
        try {
            properties.put("appname", "占卜大师");
            properties.put("bundleid", "com.example.orangefun");
            // Super properties are added to every event the SDK records from now on.
            SensorsDataAPI.sharedInstance(this).registerSuperProperties(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<SensorsDataAPI.AutoTrackEventType> eventTypeList = new ArrayList<>();
        // $AppStart
        eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_START);
        // $AppEnd
        eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_END);
        // $AppViewScreen
        eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_VIEW_SCREEN);
        // $AppClick
        eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_CLICK);
        // 打开自动埋点
        SensorsDataAPI.sharedInstance(this).enableAutoTrack(eventTypeList);
        // 激活事件，用以反映新增用户属性
        try {
            JSONObject propertiesInstall = new JSONObject();
            propertiesInstall.put("DownloadChannel", channel);
            // trackInstallation records AppInstall together with the channel. profileSetOnce
            // writes DownloadChannel to the user profile without overwriting a value that is
            // already there, so the first channel recorded is kept.
            SensorsDataAPI.sharedInstance(this).trackInstallation("AppInstall", propertiesInstall);
            SensorsDataAPI.sharedInstance().profileSetOnce(propertiesInstall);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the UI-hidden trim level sets the flag; other levels go only to the framework.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            uiHidden = true;
        }
    }
}
