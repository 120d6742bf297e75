/*
 * Shows a profile tab that displays either a login prompt or the current user's avatar and member
 * id, reading the user from the application singleton. The fragment registers on the event bus
 * when its view is created and unregisters when the view is destroyed. Login and logout events
 * re-run refreshView, so the header follows session changes. Click handlers open the login or
 * settings screen, or hand fixed web pages to the web router. A lazily created map caches view
 * lookups by id and is emptied along with the view.
 */
package com.selnono.orangefun.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.selnono.orangefun.R
import com.selnono.orangefun.UApplication
import com.selnono.orangefun.activity.LoginActivity
import com.selnono.orangefun.activity.SettingActivity
import com.selnono.orangefun.util.EventBusHelper
import com.selnono.orangefun.utils.ImageLoader
import com.selnono.orangefun.utils.Intents
import com.selnono.orangefun.model.event.LoginEvent
import com.selnono.orangefun.model.event.LogoutEvent
import com.selnono.orangefun.router.powerful.WebRouter
import org.greenrobot.eventbus.Subscribe

class MineFragment : BaseFragment() {

    /**
     * These stay null until findView runs, so the safe calls in refreshView do nothing before the
     * view exists.
     */
    private var loginText: TextView? = null
    private var avatarImage: ImageView? = null
    private var nameText: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registration happens before refreshView, so a login event arriving after this point
        // still updates the header.
        EventBusHelper.register(this)
        findView(view)
        setTitle(view)
        setListener(view)
        refreshView()
    }

    override fun onDestroyView() {
        EventBusHelper.unregister(this)
        super.onDestroyView()
        // Cached views belong to the hierarchy just destroyed, so the map is emptied to avoid
        // returning them for the next view.
        clearViewCache()
    }

    @Subscribe
    fun onLoginEvent(event: LoginEvent) {
        refreshView()
    }

    @Subscribe
    fun onLogoutEvent(event: LogoutEvent) {
        refreshView()
    }

    private fun findView(view: View) {
        loginText = view.findViewById(R.id.tv_login)
        avatarImage = view.findViewById(R.id.iv_avater)
        nameText = view.findViewById(R.id.tv_name)
    }

    private fun setTitle(view: View) {
        view.findViewById<TextView>(R.id.tv_title_title).text = "我的"
    }

    private fun setListener(view: View) {
        loginText?.setOnClickListener {
            Intents.startActivity(activity!!, LoginActivity::class.java)
        }
        view.findViewById<View>(R.id.layout_my_report).setOnClickListener {
            WebRouter.open(activity,"https://webapp.example/orange_fun/my_report#Q#login=true")
        }
        view.findViewById<View>(R.id.layout_service).setOnClickListener {
            WebRouter.open(activity,"https://webchat.7moor.com/wapchat.html?accessId=YOUR_ACCESS_ID&fromUrl=橙子运势&urlTitle=橙子运势")
        }
        view.findViewById<View>(R.id.layout_about).setOnClickListener {
            WebRouter.open(activity,"https://img.example/pro/app/czylgywm.html")
        }
        view.findViewById<View>(R.id.layout_protocol).setOnClickListener {
            WebRouter.open(activity,"https://img.example/pro/app/czylyhxy.html")
        }
        view.findViewById<View>(R.id.layout_setting).setOnClickListener {
            // Settings need a logged-in user, otherwise go to login first
            if (UApplication.instance.userInfo != null) {
                Intents.startActivity(activity!!, SettingActivity::class.java)
            } else {
                Intents.startActivity(activity!!, LoginActivity::class.java)
            }
        }
    }

    private fun refreshView() {
        val userInfo = UApplication.instance.userInfo
        // A non-null user means logged in: the avatar is shown and the login prompt is hidden.
        if (userInfo != null) {
            avatarImage?.visibility = View.VISIBLE
            loginText?.visibility = View.GONE
            // With an empty headImage no load is made, so the avatar keeps whatever drawable it
            // already had.
            if (!TextUtils.isEmpty(userInfo.headImage)) {
                ImageLoader.load(activity, userInfo.headImage, avatarImage)
            }
            nameText?.text = userInfo.memberId
        } else {
            avatarImage?.visibility = View.GONE
            loginText?.visibility = View.VISIBLE
            // Blanking the name stops the previous user's member id from lingering after logout.
            nameText?.text = ""
        }
    }

    /**
     * The map stays null until the first findCachedView call creates it.
     */
    private var viewCache: HashMap<Int, View>? = null

    fun clearViewCache() {
        viewCache?.clear()
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A cached null counts as a miss, so an id not found in the layout is looked up again on
        // every call.
        var view = viewCache!![id]
        if (view == null) {
            // Without a fragment view this returns null and caches nothing.
            view = this.view ?: return null
            view = view.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    companion object {
        fun newInstance(): MineFragment = MineFragment()
    }
}
