/* Stand-in for SmartRefreshLayout's RefreshFooter (the library is not served by any registry). */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** What a refresh layout shows below its content while loading more, or at the end. */
public interface RefreshFooter {
    View getView();
}
