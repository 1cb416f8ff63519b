// Stands in for SmartRefreshLayout v1's listener.OnRefreshListener (not served in this package): told when a pull starts a refresh.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
