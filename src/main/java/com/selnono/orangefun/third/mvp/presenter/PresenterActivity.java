/*
 * Builds an activity around a view delegate. onCreate creates the delegate by reflection, inflates
 * its layout with no parent and sets it as the content view. It then runs initWidget and
 * bindEvenListener in that order, so listeners attach to views that are already set up.
 */
package com.selnono.orangefun.third.mvp.presenter;

import android.os.Bundle;

import com.selnono.orangefun.activity.BaseActivity;
import com.selnono.orangefun.third.mvp.view.AppDelegate;

/**
 * An activity whose view is its delegate of getDelegateClass().
 */
public abstract class PresenterActivity<T extends AppDelegate> extends BaseActivity {
    protected T viewDelegate;

    protected abstract Class<T> getDelegateClass();

    protected void bindEvenListener() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewDelegate = PresenterFragment.createDelegate(getDelegateClass());
        viewDelegate.create(this, getLayoutInflater(), null);
        setContentView(viewDelegate.getRootView());
        viewDelegate.initWidget();
        bindEvenListener();
    }
}
