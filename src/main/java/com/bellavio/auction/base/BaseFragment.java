/*
 * Base for the app's fragments. onAttach keeps the context in mContext, which startLogin uses to
 * build its Intent, so startLogin needs the fragment to be attached. The views are created once
 * per view lifecycle, so a fragment that is shown again is inflated and bound again.
 */
package com.bellavio.auction.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellavio.auction.ui.LoginActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's fragments: inflates getLayoutId(), binds it with ButterKnife, then initViews.
 * The bound fields are null again after onDestroyView.
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    /**
     * Holds the ButterKnife binding made in onCreateView; it is nulled after unbind, so a second
     * onDestroyView does nothing.
     */
    private Unbinder unbinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    public abstract int getLayoutId();

    public abstract void initViews(View root);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        // initViews runs after binding, so subclasses can already use their @BindView fields
        // there.
        initViews(view);
        return view;
    }

    public void startLogin() {
        startActivity(new Intent(mContext, LoginActivity.class));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
