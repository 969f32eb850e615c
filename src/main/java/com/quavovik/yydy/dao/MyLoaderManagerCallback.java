/*
 * Keeps a PictureCursorAdapter filled with images from the device. onCreateLoader builds a
 * CursorLoader over external MediaStore images, onLoadFinished hands each delivered cursor to the
 * adapter, and onLoaderReset clears it. The column projection and the adapter come in through the
 * constructor and are shared by all three callbacks.
 */
package com.quavovik.yydy.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.quavovik.yydy.adapter.PictureCursorAdapter;

public class MyLoaderManagerCallback implements LoaderManager.LoaderCallbacks<Cursor> {
    private Context mContext;
    private String[] mProjects;
    private PictureCursorAdapter mAdapter;


    public MyLoaderManagerCallback(Context context, String[] projects, PictureCursorAdapter adapter) {
        mContext = context;
        mProjects = projects;
        mAdapter = adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String sortOrder = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";
        Uri imageUri = MediaStore.Images.Media.getContentUri("external");
        return new CursorLoader(mContext, imageUri, mProjects, null, null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.changeCursor(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops its cursor here because a reset loader's data must no longer be used.
        mAdapter.swapCursor(null);
    }
}
