// Stand-in for the cjj MaterialRefreshLayout library's refresh listener.
package com.cjj;

public abstract class MaterialRefreshListener {
    /** The user pulled the content down past the top. */
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    /** The user pulled the content up past the end while load-more is on. */
    public abstract void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout);
}
