/*
 * A text footer for SmartRefreshLayout lists. It shows centered gray text with 12 dp of vertical
 * padding, and setStatus switches it between a loading message and an end-of-list message.
 */
package com.bellavio.auction.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bellavio.auction.R;
import com.bellavio.auction.utils.DeviceUtils;
import com.scwang.smartrefresh.layout.api.RefreshFooter;

/** The footer of the app's lists: loading, or the end of the list. */
public class LoadMoreFooterView extends TextView implements RefreshFooter {

    public enum Status {
        LOADING, THE_END
    }

    public LoadMoreFooterView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = DeviceUtils.dip2px(context, 12);
        setPadding(0, padding, 0, padding);
        setTextColor(getResources().getColor(R.color.color_999999));
        // Starts in the loading state.
        setStatus(Status.LOADING);
    }

    public void setStatus(Status status) {
        // Any status other than LOADING shows the end-of-list text.
        setText(status == Status.LOADING ? "正在加载…" : "没有更多了");
    }

    @Override
    public View getView() {
        // The footer is this TextView itself.
        return this;
    }
}
