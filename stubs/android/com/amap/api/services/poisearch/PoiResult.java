// Stand-in for the AMap search SDK's page of search results.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public final class PoiResult {
    private final ArrayList<PoiItem> mPois;

    public PoiResult(ArrayList<PoiItem> pois) {
        mPois = pois;
    }

    public ArrayList<PoiItem> getPois() {
        return mPois;
    }
}
