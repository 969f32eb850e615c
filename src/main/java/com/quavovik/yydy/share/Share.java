/*
 * Builds a web-link share card (title, description and a thumbnail loaded from a picture URL) and
 * opens the share SDK's panel, limited to four platforms. The two share methods differ only in the
 * page URL, title and description. Each attaches the listener set through setUMShareListener, if
 * one was set before the call.
 */
package com.quavovik.yydy.share;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class Share {
	
	/**
	 * Must be an Activity, because both share methods cast it to Activity to build the
	 * ShareAction.
	 */
	private Context mContext;
	/**
	 * Optional; while it is null the panel opens with no callback attached.
	 */
	private UMShareListener mShareLister;
	
	public Share(Context context) {
		mContext = context;
	}
	
	/**
	 * 分享友迹
	 * 
	 * @param text
	 * @param picUrl
	 * @param id
	 */
	public void shareWeb(String text,String picUrl,String id) {
		UMImage image = new UMImage(mContext, picUrl);
		String webUrl = "http://www.share-one.example/sheeps/singlecircle.html?id="+id;
		UMWeb web = new UMWeb(webUrl);
		web.setTitle("一起体验我的快乐");
		web.setDescription(text);
		web.setThumb(image);
		ShareAction shareAction = new ShareAction((Activity)mContext);
		shareAction.withMedia(web);
		shareAction.setDisplayList(SHARE_MEDIA.SINA,
				SHARE_MEDIA.QQ,
				SHARE_MEDIA.WEIXIN, 
				SHARE_MEDIA.WEIXIN_CIRCLE);
		// The listener is read when the share method runs, so it must be set before calling to
		// receive this share's results.
		if(mShareLister != null) {
			shareAction.setCallback(mShareLister);
		}
		shareAction.open();
		
	}
	
	/**
	 * 分享商品
	 * 
	 * @param picUrl
	 * @param id
	 */
	public void shareProduct(String picUrl,String id) {		
		UMImage image = new UMImage(mContext, picUrl);
		String webUrl = "http://www.shop-two.example/sheeps/goodsxq.html?id=" + id + "&source=";
		UMWeb web = new UMWeb(webUrl);
		web.setTitle("大吉大利，今年吃羊");
		web.setDescription("半只羊礼盒，分享立减200元");
		web.setThumb(image);
		ShareAction shareAction = new ShareAction((Activity)mContext);
		shareAction.withMedia(web);
		shareAction.setDisplayList(SHARE_MEDIA.SINA,
				SHARE_MEDIA.QQ,
				SHARE_MEDIA.WEIXIN, 
				SHARE_MEDIA.WEIXIN_CIRCLE);
		if(mShareLister != null) {
			shareAction.setCallback(mShareLister);
		}
		shareAction.open();
	}
	
	public void setUMShareListener(UMShareListener umShareLister) {
		mShareLister = umShareLister;
	}
}
