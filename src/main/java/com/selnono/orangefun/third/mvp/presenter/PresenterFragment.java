/*
 * Builds a fragment around a view delegate. onCreateView creates a fresh delegate and inflates its
 * layout against the container without attaching it. onViewCreated then runs initWidget and
 * bindEvenListener. createDelegate is shared with PresenterActivity.
 */
package com.selnono.orangefun.third.mvp.presenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnono.orangefun.fragment.BaseFragment;
import com.selnono.orangefun.third.mvp.view.AppDelegate;

/**
 * A fragment whose view is its delegate of getDelegateClass().
 */
public abstract class PresenterFragment<T extends AppDelegate> extends BaseFragment {
    protected T viewDelegate;

    protected abstract Class<T> getDelegateClass();

    protected void bindEvenListener() {
    }

    /**
     * Needs a public no-argument constructor; any reflection failure becomes an
     * IllegalStateException naming the class.
     */
    static <T extends AppDelegate> T createDelegate(Class<T> delegateClass) {
        try {
            return delegateClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Can't create " + delegateClass, e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes a new delegate on every view creation, so views cached by an earlier delegate are
        // not reused.
        viewDelegate = createDelegate(getDelegateClass());
        viewDelegate.create(getActivity(), inflater, container);
        return viewDelegate.getRootView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewDelegate.initWidget();
        bindEvenListener();
    }
}
