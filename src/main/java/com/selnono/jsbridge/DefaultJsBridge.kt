/*
 * Exposes native app functions to a web page through dsbridge-style JavaScript calls, each taking
 * a single argument. The functions report the user, version and cached Bazi data, pass JSON
 * strings to local storage, route pages, share content and save images. Android runs
 * JavascriptInterface methods off the main thread, so calls that touch the activity or its views
 * are posted with runOnUiThread. Saving an image takes two steps: savePic keeps the Base64 data
 * and handler in fields and checks the write permission, then savePicImpl decodes, writes and
 * reports the result.
 */
package com.selnono.jsbridge

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.webkit.JavascriptInterface
import com.util.json.JsonUtils
import com.selnono.orangefun.AppConstants
import com.selnono.orangefun.UApplication
import com.selnono.orangefun.activity.BaseActivity
import com.selnono.orangefun.util.DensityUtils
import com.selnono.orangefun.util.EventBusHelper
import com.selnono.orangefun.util.PermissionUtil
import com.selnono.orangefun.engine.cache.UserRelatedCache
import com.selnono.orangefun.engine.jsbridge.JsBridgeShareParam
import com.selnono.orangefun.engine.storage.JsStoragePreference
import com.selnono.orangefun.model.domain.Bazi
import com.selnono.orangefun.model.domain.JsStorage
import com.selnono.orangefun.model.domain.UserJsInfo
import com.selnono.orangefun.model.event.RefreshBaziEvent
import com.selnono.orangefun.model.event.ShareCallbackEvent
import com.selnono.orangefun.router.powerful.WebRouter
import com.uubee.socialshare.ShareManager
import wendu.dsbridge.CompletionHandler
import java.io.File
import java.text.SimpleDateFormat
import java.util.Random

@Suppress("unused")
class DefaultJsBridge(private var activity: BaseActivity, bridgeListener: BridgeListener) {

    /**
     * Kept as a nullable field so every callback can use a safe call, but the shown code only ever
     * sets it from the constructor.
     */
    private var bridgeListener: BridgeListener? = bridgeListener
    /**
     * Holds the pending savePic request between the permission check and savePicImpl; a later
     * savePic call overwrites an earlier pending one.
     */
    private var imgBase64: String? = null
    private var saveImgHandler: CompletionHandler<Int>? = null


    interface BridgeListener {
        // 隐藏顶部栏
        fun hideTitleBar(hide: Boolean)

        fun backToClose(arg: Boolean)
    }

    @JavascriptInterface
    fun hideTitleBar(arg: Any) {
        // Only the exact string "true" hides the bar; any other value, including a non-string,
        // shows it.
        activity.runOnUiThread { bridgeListener?.hideTitleBar("true" == arg) }

    }

    @JavascriptInterface
    fun getStatusBarHeight(arg: Any): Int {
        return DensityUtils.getStatusBarHeight(activity)
    }

    @JavascriptInterface
    fun routeTo(arg: Any) {
        // The argument must be a String route, or the cast throws ClassCastException.
        WebRouter.open(activity, arg as String)
    }

    @JavascriptInterface
    fun getUserPhone(arg: Any): String? {
        val userInfo = UApplication.getInstance().userInfo
        return userInfo?.userLogin
    }

    @JavascriptInterface
    fun getUserNo(arg: Any): String? {
        val userInfo = UApplication.getInstance().userInfo
        return userInfo?.oidUserNo
    }

    @JavascriptInterface
    fun getUserInfo(arg: Any): UserJsInfo? {
        val userInfo = UApplication.getInstance().userInfo
        // Wraps the app's user in UserJsInfo for the page, and returns null when no user is set.
        return if (userInfo == null) null else UserJsInfo(userInfo)
    }

    @JavascriptInterface
    fun getAppVersion(arg: Any): String {
        return AppConstants.VERSION_NAME
    }

    @JavascriptInterface
    fun getAppVersionCode(arg: Any): String {
        // The numeric version code goes to the page as a String.
        return AppConstants.VERSION_CODE.toString()
    }

    @JavascriptInterface
    fun getPackageName(arg: Any): String {
        return "com.selnono.orangefun"
    }

    @JavascriptInterface
    fun getBazi(arg: Any): Bazi? {
        return UserRelatedCache.getBazi()
    }

    @JavascriptInterface
    fun setBazi(arg: Any) {
        // Parses the page's JSON into a Bazi and caches it, which is the same value getBazi later
        // returns.
        UserRelatedCache.setBazi(JsonUtils.fromJson(arg as String, Bazi::class.java))
    }

    @JavascriptInterface
    fun setStorage(arg: Any) {
        val jsStorage = JsonUtils.fromJson(arg as String, JsStorage::class.java)
        // The parsed JsStorage record is written through JsStoragePreference; getStorage reads a
        // value back by its key string.
        JsStoragePreference.getInstance(activity).setStorage(jsStorage)
    }

    @JavascriptInterface
    fun getStorage(arg: Any): String {
        return JsStoragePreference.getInstance(activity).getStorage(arg as String)
    }

    @JavascriptInterface
    fun closePage(arg: Any) {
        // finish must run on the UI thread, because bridge calls arrive on another thread.
        activity.runOnUiThread {
            activity.finish()
        }
    }

    @JavascriptInterface
    fun savePic(arg: Any, handler: CompletionHandler<Int>) {
        // The data and handler are stored before the permission check so savePicImpl can still
        // reach them if it runs later.
        this.imgBase64 = arg as String
        this.saveImgHandler = handler

        // When checkAndRequest returns false, the save runs at once; otherwise it waits for a
        // later call to savePicImpl.
        if (!PermissionUtil.checkAndRequest(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_CODE_WRITE_PERMISSION)) {
            savePicImpl()
        }

    }

    fun savePicImpl() {
        // With no pending image, it returns without completing any handler.
        val img = imgBase64 ?: return

        var success = true

        try {
            val bs = Base64.decode(img, Base64.NO_WRAP)
            // 时间戳加随机数命名, 避免重名
            if (Environment.isExternalStorageEmulated()) {
                var rand = Random().nextInt(1000)
                val format = SimpleDateFormat("yyyyMMddHHmmss")
                val time = format.format(System.currentTimeMillis())

                // The name is a timestamp to the second plus a three-digit suffix; for example,
                // rand 7 gives "007".
                val ran = String.format("%03d", rand)
                var imgFile = File(Environment.getExternalStorageDirectory().path + "/OrangeFun/img/" + time + ran + ".jpg")
                // If that name exists, the suffix is raised by one until a free name is found, so
                // 007 becomes 008.
                while (imgFile.exists()) {
                    rand += 1
                    val ranT = String.format("%03d", rand)
                    imgFile = File(Environment.getExternalStorageDirectory().path + "/OrangeFun/img/" + time + ranT + ".jpg")
                }
                if (!imgFile.parentFile.exists()) {
                    imgFile.parentFile.mkdirs()
                }
                imgFile.createNewFile()
                imgFile.writeBytes(bs)
                //update jpg to media
                activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imgFile)))
            } else {
                success = false
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
            success = false
        }
        // The page receives 0 on success, and -1 when decoding or writing throws or external
        // storage is not emulated.
        saveImgHandler?.complete(if (success) 0 else -1)
    }

    @JavascriptInterface
    fun goBack(arg: Any) {
        activity.runOnUiThread {
            activity.goBack()
        }
    }

    @JavascriptInterface
    fun backToClose(arg: Any) {
        // Unlike hideTitleBar, the listener is called directly on the bridge thread.
        bridgeListener?.backToClose("true" == arg)
    }

    @JavascriptInterface
    fun notify(arg: Any) {
        val event = arg as String
        // Only "refreshBazi" is recognized; other event names are ignored.
        when (event) {
            "refreshBazi" -> {
                EventBusHelper.post(RefreshBaziEvent())
            }
        }
    }

    /**
     * Shares a page (JsBridgeShareParam JSON); the result comes back as a ShareCallbackEvent.
     */
    @JavascriptInterface
    fun share(arg: Any) {
        val param = JsonUtils.fromJson(arg as String, JsBridgeShareParam::class.java)
        // Sharing starts on the UI thread, and its result reaches listeners through EventBus
        // rather than going back to the page.
        activity.runOnUiThread {
            ShareManager.share(activity, param.title, param.content, param.url, object : ShareManager.ShareListener {
                override fun onSuccess() = EventBusHelper.post(ShareCallbackEvent(ShareCallbackEvent.Type.SUCC))

                override fun onError() = EventBusHelper.post(ShareCallbackEvent(ShareCallbackEvent.Type.ERROR))

                override fun onCancel() = EventBusHelper.post(ShareCallbackEvent(ShareCallbackEvent.Type.CANCEL))
            })
        }
    }

    companion object {
        /**
         * The request code that savePic passes to PermissionUtil.
         */
        const val REQUEST_CODE_WRITE_PERMISSION = 201
    }
}
