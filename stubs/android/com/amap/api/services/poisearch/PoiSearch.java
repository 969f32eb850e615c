// Stand-in for the AMap search SDK's PoiSearch: searches places.txt beside it, nearest first, with no network.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    /** The code the SDK gives a successful search. */
    private static final int CODE_SUCCESS = 1000;
    private static List<Place> sPlaces;

    private final Query mQuery;
    private SearchBound mBound;
    private OnPoiSearchListener mListener;

    /**
     * The context is ignored, unlike the SDK, which needs it to search over the network.
     */
    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void setBound(SearchBound bound) {
        mBound = bound;
    }

    /**
     * Keeps the places that match the keyword (in name or address), the type code (a code ending in
     * "00" pairs covers its whole group), the city code and the bound, nearest first, and answers the
     * query's page on the main thread.
     */
    public void searchPOIAsyn() {
        List<Place> found = new ArrayList<>();
        for (Place place : places()) {
            if (matches(place)) {
                found.add(place);
            }
        }
        if (mBound != null) {
            Collections.sort(found, new Comparator<Place>() {
                @Override
                public int compare(Place a, Place b) {
                    return Double.compare(distance(a.item.getLatLonPoint()), distance(b.item.getLatLonPoint()));
                }
            });
        }
        final ArrayList<PoiItem> page = new ArrayList<>();
        int from = (Math.max(mQuery.mPageNum, 1) - 1) * mQuery.mPageSize;
        for (int i = from; i < found.size() && i < from + mQuery.mPageSize; i++) {
            page.add(found.get(i).item);
        }
        final OnPoiSearchListener listener = mListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Only the success code 1000 is ever reported, unlike the SDK, which returns
                    // other codes for failed searches.
                    listener.onPoiSearched(new PoiResult(page), CODE_SUCCESS);
                }
            }
        });
    }

    private boolean matches(Place place) {
        String keyword = mQuery.mQuery == null ? "" : mQuery.mQuery.trim();
        String type = mQuery.mCategory == null ? "" : mQuery.mCategory.replaceAll("(00)+$", "");
        return (keyword.isEmpty() || place.item.getTitle().contains(keyword) || place.item.getSnippet().contains(keyword))
                && place.typeCode.startsWith(type)
                && (mQuery.mCity == null || mQuery.mCity.isEmpty() || mQuery.mCity.equals(place.cityCode))
                && (mBound == null || distance(place.item.getLatLonPoint()) <= mBound.mRadius);
    }

    /** Great-circle distance in metres from the bound's centre. */
    private double distance(LatLonPoint p) {
        LatLonPoint c = mBound.mCenter;
        double dLat = Math.toRadians(p.getLatitude() - c.getLatitude());
        double dLon = Math.toRadians(p.getLongitude() - c.getLongitude());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(c.getLatitude()))
                * Math.cos(Math.toRadians(p.getLatitude())) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Reads places.txt (type code|latitude|longitude|name|address|province|city|city code|district) once. */
    private static synchronized List<Place> places() {
        if (sPlaces != null) {
            return sPlaces;
        }
        List<Place> places = new ArrayList<>();
        InputStream in = PoiSearch.class.getResourceAsStream("places.txt");
        if (in == null) {
            throw new IllegalStateException("places.txt is not on the class path beside " + PoiSearch.class.getName());
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|");
                PoiItem item = new PoiItem(new LatLonPoint(Double.parseDouble(f[1]), Double.parseDouble(f[2])), f[3], f[4]);
                item.setProvinceName(f[5]);
                item.setCityName(f[6]);
                item.setAdName(f[8]);
                places.add(new Place(f[0], f[7], item));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        sPlaces = places;
        return places;
    }

    private static final class Place {
        final String typeCode;
        final String cityCode;
        final PoiItem item;

        Place(String typeCode, String cityCode, PoiItem item) {
            this.typeCode = typeCode;
            this.cityCode = cityCode;
            this.item = item;
        }
    }

    public static class Query {
        private final String mQuery;
        private final String mCategory;
        private final String mCity;
        private int mPageSize = 20;
        private int mPageNum = 1;

        /**
         * @param query keyword, or "" for none
         * @param ctgr  type code, or "" for any
         * @param city  city code, or "" for any
         */
        public Query(String query, String ctgr, String city) {
            mQuery = query;
            mCategory = ctgr;
            mCity = city;
        }

        public void setPageSize(int pageSize) {
            mPageSize = pageSize;
        }

        /** Pages start at 1. */
        public void setPageNum(int pageNum) {
            mPageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint mCenter;
        private final int mRadius;

        /** A circle of radiusInMeters around center. */
        public SearchBound(LatLonPoint center, int radiusInMeters) {
            mCenter = center;
            mRadius = radiusInMeters;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
