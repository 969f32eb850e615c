/*
 * Hosts the app's four main tabs (home, shop, discover and me) in a pager driven by the bottom
 * bar. A tap on a tab reaches onClick, which checks mActivityFlag and calls setPage. setPage
 * updates the flags, recolours the bar icons and text, and moves the pager without animation. A
 * separate my-sheep button opens one of two claim screens, chosen from the FreeSheep singleton's
 * claim state. Back must be pressed twice within two seconds to exit, and resume and pause are
 * reported to MobclickAgent.
 */
package com.quavovik.yydy.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.ClaimSheepInfo.ClaimSheepInfoActivity;
import com.quavovik.yydy.activity.claim.ClaimActivity;
import com.quavovik.yydy.fragment.BaseFragment;
import com.quavovik.yydy.fragment.DiscoverFragment;
import com.quavovik.yydy.fragment.homePage.HomeFragment;
import com.quavovik.yydy.fragment.mine.MeFragment;
import com.quavovik.yydy.fragment.shop.ShopFragment;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.views.MyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener,
	ViewPager.OnPageChangeListener{
	/**BottomBar*/
	private LinearLayout mTabTop,mTabShop,mTabDiscover,mTabMe;
	/**BottomBar图标、文字*/
	private ImageView ivTabTop,ivTabShop,ivTabDiscover,ivTabMe;
	private TextView tvTabTop,tvTabShop,tvTabDiscover,tvTabMe;
	
	/**Fragments*/
	private HomeFragment mTop;
	private ShopFragment mShop;
	private DiscoverFragment mDiscover;
	private MeFragment mMe;
	
	private MyViewPager mViewPager;
	
	private List<ImageView> mSelectImage = new ArrayList<ImageView>();
	private List<TextView> mSelectTv = new ArrayList<TextView>();
	/**
	 * One entry per tab, true only for the tab currently shown; onClick reads it so that tapping
	 * the open tab does nothing.
	 */
	private List<Boolean> mActivityFlag = new ArrayList<Boolean>();
	private RelativeLayout mySheepLayout;
	
	public static final String FROM_BUY_SUC_TAG = "buysuc";
	/**
	 * Read from the launching intent in onCreate; when true, initTabIndicator opens the shop tab
	 * at start.
	 */
	private boolean isFromBuySuc = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android refuses the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		winParams.flags |= bits;
		win.setAttributes(winParams);
		
		setContentView(R.layout.activity_main);
		
		// Starts with tab 0 (home) marked as current, matching the pager's first page.
		initActivityFlag();
		
		mTabTop = (LinearLayout) findViewById(R.id.tab_bottom_1);
		mTabShop = (LinearLayout) findViewById(R.id.tab_bottom_2);
		mTabDiscover = (LinearLayout) findViewById(R.id.tab_bottom_3);
		mTabMe = (LinearLayout) findViewById(R.id.tab_bottom_4);
		
			
		ivTabTop = (ImageView) findViewById(R.id.iv_bottom_home);
		ivTabShop = (ImageView) findViewById(R.id.iv_bottom_shop);
		ivTabDiscover = (ImageView) findViewById(R.id.iv_bottom_near);
		ivTabMe = (ImageView) findViewById(R.id.iv_bottom_me);

		tvTabTop = (TextView) findViewById(R.id.tv_bottom_home);
		tvTabShop = (TextView) findViewById(R.id.tv_bottom_shop);
		tvTabDiscover = (TextView) findViewById(R.id.tv_bottom_near);
		tvTabMe = (TextView) findViewById(R.id.tv_bottom_me);
		
		mViewPager = (MyViewPager)findViewById(R.id.main_view_pager);

		mySheepLayout = (RelativeLayout) findViewById(R.id.tab_my_sheep_layout);
		mViewPager.requestDisallowInterceptTouchEvent(false);
		// A limit of 4 covers all other pages, so once created, all four fragments stay alive
		// while switching tabs.
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setNoScroll(true);
		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		// Read before initTabIndicator, because that method uses it to click the shop tab.
		isFromBuySuc = getIntent().getBooleanExtra(FROM_BUY_SUC_TAG, false);
		initTabIndicator();
	}
	
	private void initTabIndicator(){
		mSelectImage.add(ivTabTop);
		mSelectImage.add(ivTabShop);
		mSelectImage.add(ivTabDiscover);
		mSelectImage.add(ivTabMe);
		
		mSelectTv.add(tvTabTop);
		mSelectTv.add(tvTabShop);
		mSelectTv.add(tvTabDiscover);
		mSelectTv.add(tvTabMe);
		
		mTabTop.setOnClickListener(this);
		mTabShop.setOnClickListener(this);
		mTabDiscover.setOnClickListener(this);
		mTabMe.setOnClickListener(this);
		
		mySheepLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isClaim = FreeSheep.getInstance().isClaim();
				boolean isFreeClaim = FreeSheep.getInstance().isFreeClaim();
                Bundle bundle = new Bundle();
                // isClaim takes precedence. For example, isClaim false and isFreeClaim true gives
                // status 1 and opens ClaimSheepInfoActivity with 1; both false leaves 0 and opens
                // ClaimActivity.
                int claimStatus = 0;
				if (isClaim) {
					claimStatus = 2;
				}else if (isFreeClaim){
					claimStatus = 1;
				}
				if (isClaim || isFreeClaim) {
					if (claimStatus != 0) {
						bundle.putInt("bundleKeyClaimFlagKey",
								claimStatus);
						StartActivityUtils.startActivity(MainActivity.this, ClaimSheepInfoActivity.class,
								bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					}
				}else {
					Bundle cbundle = new Bundle();
					cbundle.putInt("bundleKeyClaimFlagKey", claimStatus);
					// Sends claim type 2 alongside status 0 when neither claim flag is set.
					cbundle.putInt("bundleKeyClaimTypeKey", 2);
					StartActivityUtils.startActivity(MainActivity.this,
							ClaimActivity.class, cbundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}
			}
		});
		if (isFromBuySuc) {
			// Goes through onClick, so the shop page is set up exactly as if the user tapped it.
			mTabShop.performClick();
		}
	}
	/**去我的宠物*/
	public void toMySheep(){
		// Reuses the my-sheep click listener, so callers get the same claim-state routing.
		mySheepLayout.performClick();
	}
	
	private void initActivityFlag(){
		List<Boolean> flag = new ArrayList<Boolean>();
		for(int i=0;i<4;i++){
			if(i==0){
				flag.add(true);
			}else{
				flag.add(false);
			}
		}
		mActivityFlag = flag;
	}
	
	/**
	 * 
	 * @param position 切换到第i个Tab
	 */
	private void setPage(int position){
		// Updates the flags first so that onClick's guard sees the new tab; the second argument
		// false switches pages without a scroll animation.
		setFlag(position);
		setSelectLayout(position);
		mViewPager.setCurrentItem(position,false);
	}
	
	private void setFlag(int position){
		// A position of 4 or more leaves every flag unchanged.
		if(position < mActivityFlag.size()){
			for(int i=0;i<mActivityFlag.size();i++){
				if(i==position){
					mActivityFlag.set(i, true);
				}else{
					mActivityFlag.set(i, false);
				}
			}
		}
	}
	
	private void setSelectLayout(int num){
		/**Item*/
		for(int i=0;i<4;i++){
			if(i==num){
				mSelectImage.get(i).setImageResource(getTrueId(i));
				mSelectTv.get(i).setTextColor(Color.rgb(247, 74, 58));
			}else{
				mSelectImage.get(i).setImageResource(getFalserId(i));
				mSelectTv.get(i).setTextColor(Color.rgb(0, 0, 0));
			}
		}
	}
		
	private int getFalserId(int position){
		// Array order must match the tab order 0 to 3; any other position throws
		// ArrayIndexOutOfBoundsException.
		int [] src_false = new int []{
				R.drawable.ic_home,
				R.drawable.ic_shopping_basket,
				R.drawable.ic_near,
				R.drawable.ic_person};
		return src_false[position];
	}
	
	private int getTrueId(int position){
		// Highlighted counterparts of getFalserId's icons, in the same tab order.
		int [] src_true = new int []{
				R.drawable.ic_home_select,
				R.drawable.ic_shopping_basket_select,
				R.drawable.ic_near_select,
				R.drawable.ic_person_select};
		return src_true[position];
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tab_bottom_1:
				// Skips setPage when tab 0 is already current, so repeated taps do no work.
				if(!mActivityFlag.get(0)){
					setPage(0);
				}
				break;
			case R.id.tab_bottom_2:
				if(!mActivityFlag.get(1)){
					setPage(1);
				}
				break;
			case R.id.tab_bottom_3:
				if(!mActivityFlag.get(2)){
					setPage(2);
				}
				break;
			case R.id.tab_bottom_4:
				if(!mActivityFlag.get(3)){
					setPage(3);
				}
				break;
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter{
       /**
        * Its length (4) is the page count the pager uses, so it must stay in step with the cases
        * in getItem.
        */
       private final String[] titles = { "主页", "main_health_icon_true", "main_location_icon_true", 
    		   "main_mine_icon_false" };
        
        public MyPagerAdapter(FragmentManager fm){
            super(fm);
        }
        
        @Override
        public CharSequence getPageTitle(int position){
            return titles[position];
        }
        
        @Override
        public int getCount(){
            return titles.length;
        }

        @Override
        public Fragment getItem(int position){
        	// Each fragment is kept in an outer field and created only once, so setPage and other
        	// callers always see the instance the pager shows; a position outside 0 to 3 returns
        	// null.
        	BaseFragment fragment = null;
        	switch(position){
        		case 0:
        			if(mTop==null){
        				mTop = new HomeFragment();
        			}
        			fragment = mTop;
	        		break;
        		case 1:
        			if(mShop==null){
        				mShop = new ShopFragment();
        			}
        			fragment = mShop;
        			break;
        		case 2:
        			if(mDiscover == null){
        				mDiscover = new DiscoverFragment();
        			}
        			fragment = mDiscover;
        			break;
        		case 3:
        			if(mMe==null){
        				mMe = new MeFragment();
        			}
        			fragment = mMe;
        			break;
        	}
            return fragment;
        }
        
    }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Refreshes only the bottom-bar look; unlike setPage, it leaves mActivityFlag unchanged.
		setSelectLayout(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	/**
	 * Time of the last Back press that showed the exit toast; 0 means none yet.
	 */
	private long exitTime = 0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isPressed;
		if(keyCode == KeyEvent.KEYCODE_BACK
				&&event.getAction() == KeyEvent.ACTION_DOWN){
			// The first press always passes, since exitTime is 0. For example, a toast at t=10000
			// ms followed by Back at 11500 ms exits, while Back at 12500 ms shows the toast again
			// and resets exitTime.
			if((System.currentTimeMillis()-exitTime)>2000){
				ToastUtils.makeText(FreeSheep.getInstance(), 
						"再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime=System.currentTimeMillis();
				isPressed = true;
			}else{
				// Tells the analytics agent the process is ending before System.exit stops it.
				MobclickAgent.onKillProcess(this);
				System.exit(0);
				isPressed = super.onKeyDown(keyCode, event);
			}
		}else{
			isPressed = super.onKeyDown(keyCode, event);
		}
		return isPressed;
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	public void setShopPage() {
		// Routed through the tab's click so that the flag guard and page setup stay the same as a
		// user tap.
		mTabShop.performClick();
	}

}// end #MainActivity
