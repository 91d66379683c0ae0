/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): the refresh layout as handed
 * to OnRefreshListener.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout finishRefresh();
}
