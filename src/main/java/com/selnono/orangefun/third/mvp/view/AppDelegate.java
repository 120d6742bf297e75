/*
 * Holds the inflated root view of a screen and looks up its views by id, caching each lookup so
 * repeated get calls skip findViewById. create must run before any other method, because get, the
 * title helpers and the toolbar all read rootView or activity.
 */
package com.selnono.orangefun.third.mvp.view;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnono.orangefun.R;

/**
 * The view half of a screen: inflates its layout and finds and binds its views. The presenter
 * (an activity or fragment) handles the logic.
 */
public abstract class AppDelegate {
    private final SparseArray<View> views = new SparseArray<>();
    private View rootView;
    private Activity activity;
    private Toolbar toolbar;

    public abstract int getRootLayoutId();

    public void create(Activity activity, LayoutInflater inflater, ViewGroup container) {
        this.activity = activity;
        rootView = inflater.inflate(getRootLayoutId(), container, false);
    }

    public void initWidget() {
    }

    public View getRootView() {
        return rootView;
    }

    public Activity getActivity() {
        return activity;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T get(int id) {
        // A miss is cached too: the null result is put in the map. Since SparseArray returns null
        // for it, the next get for that id searches again.
        View view = views.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            views.put(id, view);
        }
        // Unchecked cast: asking for the wrong view type fails at the caller's assignment, not
        // here.
        return (T) view;
    }

    public <T extends View> T findViewById(int id) {
        return get(id);
    }

    public Toolbar getToolbar() {
        // Built once, on first use, around the layout_title view.
        if (toolbar == null) {
            toolbar = new Toolbar(get(R.id.layout_title));
        }
        return toolbar;
    }

    public void showBackButton() {
        View back = get(R.id.iv_title_back);
        back.setVisibility(View.VISIBLE);
        // Back goes through the activity's onBackPressed, so the screen's own back handling
        // applies.
        back.setOnClickListener(v -> activity.onBackPressed());
    }

    public void setTitle(String title) {
        this.<TextView>get(R.id.tv_title_title).setText(title);
    }

    public void setOnClickListener(View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            get(id).setOnClickListener(listener);
        }
    }

    /**
     * The screen's title bar.
     */
    public static class Toolbar {
        private final View bar;

        Toolbar(View bar) {
            this.bar = bar;
        }

        public void show() {
            bar.setVisibility(View.VISIBLE);
        }
    }
}
