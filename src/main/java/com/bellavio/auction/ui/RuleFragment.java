/*
 * Shows a rule text, passed in as HTML when the fragment is created, inside a single TextView.
 * newInstance stores the string in the arguments Bundle under "rule" and onCreate reads it back
 * into a field. initViews renders it with Html.fromHtml so its markup appears as styled text.
 */
package com.bellavio.auction.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.bellavio.auction.R;
import com.bellavio.auction.base.BaseFragment;

public class RuleFragment extends BaseFragment {

    @BindView(R.id.content_tv)
    TextView contentTv;
    private String rule;

    /**
     * Fragment arguments are kept by the framework when the fragment is recreated, so the rule
     * survives configuration changes.
     */
    public static RuleFragment newInstance(String rule) {
        Bundle args = new Bundle();
        args.putString("rule", rule);
        RuleFragment fragment = new RuleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            rule = bundle.getString("rule");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_rule;
    }

    @Override
    public void initViews(View rootView) {
        contentTv.setText(Html.fromHtml(rule));
    }
}
