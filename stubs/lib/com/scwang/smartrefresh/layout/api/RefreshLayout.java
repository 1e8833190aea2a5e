/* Stand-in for SmartRefreshLayout's RefreshLayout (the library is not served by any registry). */
package com.scwang.smartrefresh.layout.api;

/** A container that refreshes on a pull down and loads more at the end of its list. */
public interface RefreshLayout {
}
