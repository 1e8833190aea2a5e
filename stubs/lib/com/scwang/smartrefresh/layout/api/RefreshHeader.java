/* Stand-in for SmartRefreshLayout's RefreshHeader (the library is not served by any registry). */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** What a refresh layout shows above its content while refreshing. */
public interface RefreshHeader {
    View getView();
}
