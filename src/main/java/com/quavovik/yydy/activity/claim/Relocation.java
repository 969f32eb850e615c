/*
 * Hands the registered relocation listener a new SheepInfoBean carrying a fixed latitude and
 * longitude; with no listener set, relocation does nothing. The loading listener is only stored.
 */
package com.quavovik.yydy.activity.claim;

import com.quavovik.yydy.bean.SheepInfoBean;
import com.quavovik.yydy.fragment.homePage.inter.OnRelocationListener;
import com.quavovik.yydy.inter.OnLoadingListener;

public final class Relocation {

	private OnRelocationListener mListener;
	private OnLoadingListener mLoadingListener;

	public void relocation(){
		if(mListener != null){
			SheepInfoBean bean = new SheepInfoBean();
			// The coordinates are constants, so every call reports the same position.
			bean.setLatitude(40.12334);
			bean.setLongitude(119.54322);
			mListener.relocationListener(bean);
		}
	}

	public void setOnRelocationListener(OnRelocationListener listener){
		mListener = listener;
	}

	public void setOnLoadingListener(OnLoadingListener loadingListener){
		mLoadingListener = loadingListener;
	}
}
