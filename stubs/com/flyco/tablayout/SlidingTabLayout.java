// Stand-in for FlycoTabLayout (not served): a simple tab strip bound to a ViewPager.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout strip;
    private ViewPager pager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager vp) {
        pager = vp;
        strip.removeAllViews();
        // A null pager or adapter just leaves the strip empty here, while FlycoTabLayout's
        // setViewPager throws IllegalStateException.
        PagerAdapter adapter = vp == null ? null : vp.getAdapter();
        if (adapter == null) return;
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad / 2, pad, pad / 2);
            tab.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) { pager.setCurrentItem(index); }
            });
            strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) { mark(position); }
        });
        mark(vp.getCurrentItem());
    }

    /**
     * No indicator line is drawn. The selected tab shows only through a white background and bold
     * text.
     */
    private void mark(int current) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            boolean on = i == current;
            tab.setSelected(on);
            tab.setTextColor(0xFF333333);
            tab.setBackgroundColor(on ? 0xFFFFFFFF : 0);
            tab.setTypeface(null, on ? Typeface.BOLD : Typeface.NORMAL);
        }
        View v = strip.getChildAt(current);
        if (v != null) smoothScrollTo(v.getLeft(), 0);
    }
}
