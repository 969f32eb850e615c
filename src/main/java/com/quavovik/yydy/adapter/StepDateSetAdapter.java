/*
 * Shows the seven days of one Monday-to-Sunday week as date cells, each a quarter of the screen
 * wide, showing the date and the weekday name. setData must be called first: it builds the week
 * around the given date and selects that date's slot. A tap moves the selection, redraws every
 * cell so that only one is highlighted, and passes the tapped position and date to the listener.
 */
package com.quavovik.yydy.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavovik.yydy.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 步数日期选择Adapter 
 *
 */
public class StepDateSetAdapter extends RecyclerView.Adapter<StepDateSetAdapter.Holder> {

	private Context mContext;  
	private LayoutInflater mInflater;
	/**
	 * Both formatters use the default locale, and the weekday is printed as its full name.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
	private SimpleDateFormat weekFormat = new SimpleDateFormat("EEEE");
	private ArrayList<Date> mDateList;
	/**
	 * Index from 0 to 6 within mDateList, where Monday is 0.
	 */
	private int mSelectedId = 0;
	 //构造函数
    public StepDateSetAdapter(Context context){
         this.mContext=context;
         mInflater=LayoutInflater.from(context);
    }
    
    //获取被点击的Item
    public int getSelectedPosition(){
        return mSelectedId;
    }
  	 // 点击事件
  	 public interface OnItemClickListener {
  		 void onItemClick(int position, Date date);
  	 }
  	 private OnItemClickListener mListener; 
  	 public void setOnItemClickListener(OnItemClickListener li) {
  		 this.mListener = li;
  	 }
    
	private List<Date> getWeek(Date date)
    {
        List<Date> week = new ArrayList<Date>();
        Calendar calendar = Calendar.getInstance();  
        calendar.setTime(date);  
        
        // Steps back one day at a time until Monday. A Monday input stays put, and a Sunday input
        // goes back six days.
        while(calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY){  
            calendar.add(Calendar.DATE, -1); // 依次往前获取  
        }  
        
        // 退到周一的前一天，循环中逐日加一
        calendar.add(Calendar.DATE, -1);
        
        // 再循环数据，得到周一到周日。  
        for(int i = 0 ; i < 7; i++){  
        	// Adding to DAY_OF_WEEK moves forward one day, so starting from the Sunday before, the
        	// seven steps give Monday through Sunday. For example, a Wednesday input backs up to
        	// Monday, then to Sunday, then collects Monday to Sunday.
        	calendar.add(Calendar.DAY_OF_WEEK, 1);  
            week.add(calendar.getTime());  
        }  
 
        // Each date keeps the time of day of the input.
        return week;
    }
	
    //设置数据
	public void setData(Date data){
	     // The cast holds because getWeek builds an ArrayList. Nothing is notified, so callers
	     // must refresh the view themselves.
	     mDateList=(ArrayList<Date>) getWeek(data);
	     mSelectedId=getWeekPosition(data); 
	}
	//计算选中的id
	private int getWeekPosition(Date date) {
		Calendar calendar = Calendar.getInstance(); 
		calendar.setTime(date);  
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Shifting back two days turns Monday into
		// Saturday=7, which mod 7 is 0. Wednesday becomes Monday=2, and Sunday becomes Friday=6.
		calendar.add(Calendar.DATE, -2);
		int weekIndex = calendar.get(Calendar.DAY_OF_WEEK);
		// 周一对应位置0
		return weekIndex % 7;
	}
	
	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.item_step_date_setting, parent, false);
		// Requires the Context to be an Activity. Each cell is a quarter of the screen width, e.g.
		// 270 px on a 1080 px display.
		int screenWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽度（像素）
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(screenWidth/4, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		Holder viewHolder = new Holder(view);
          
        return viewHolder;
	}

	@Override
	public void onBindViewHolder(Holder holder,final int position) {
		holder.mDateText.setText(dateFormat.format(mDateList.get(position)));
		holder.mWeekText.setText(weekFormat.format(mDateList.get(position)));
		// The selected cell gets date_icon and common_back_color text; every other cell gets the
		// unselected icon and black text.
		if(mSelectedId==position){
		   holder.mDatePic.setImageResource(R.drawable.date_icon);
		   holder.mDateText.setTextColor(mContext.getResources().getColor(R.color.common_back_color));
	       holder.mWeekText.setTextColor(mContext.getResources().getColor(R.color.common_back_color));
		}else{
		   holder.mDatePic.setImageResource(R.drawable.date_icon_no_seleted);
		   holder.mDateText.setTextColor(mContext.getResources().getColor(R.color.black));
	       holder.mWeekText.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		holder.mItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectedId = position;
				// A full refresh is needed because the previously selected cell, wherever it is,
				// must lose its highlight.
				notifyDataSetChanged(); 
				if (mListener != null) {
					mListener.onItemClick(position, mDateList.get(position));
                }
			}
		});
	}

  
	@Override
	public int getItemCount() {
		// mDateList is null until setData runs, so setData must be called before the RecyclerView
		// asks for the count.
		return mDateList.size();
	}
	 
	class Holder extends RecyclerView.ViewHolder {
		private ImageView mDatePic;  
		private TextView mDateText,mWeekText;  
	    private View mItemView;
        public Holder(View itemView) {
        	super(itemView);
        	mDatePic=(ImageView) itemView.findViewById(R.id.iv_step_item_pic);
        	mDateText=(TextView) itemView.findViewById(R.id.tv_step_item_day);
       	   	mWeekText=(TextView) itemView.findViewById(R.id.tv_step_item_xq);
       	   	mItemView=itemView;
        }
	}

}
