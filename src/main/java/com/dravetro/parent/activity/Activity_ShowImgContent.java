/*
 * Full-screen image pager, opened with an intent that carries a serializable list of item maps
 * under "viewList" and a start index under "position". onCreate builds one indicator dot and one
 * inflated page view per item. It hands the page views and the data list to
 * ShowImgContent_PagerAdapter and jumps to the start page. A page-change listener then keeps one
 * dot highlighted and keeps curPage in step with the visible page.
 */
package com.dravetro.parent.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calsario.parent.R;
import com.dravetro.parent.widget.PhotoViewPager;
import com.dravetro.parent.widget.ShowImgContent_PagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalActivity;

public class Activity_ShowImgContent extends FinalActivity
{
	ArrayList<HashMap<String, Object>> dataList;
	ViewGroup mPointViewGroup;
	ViewGroup mViewGroup;
	PhotoViewPager mViewPager;
	ArrayList<View> viewList;
	/**
	 * Index of the page being shown; it is -1 only until onCreate reads the intent, and the intent
	 * read falls back to 0.
	 */
	int curPage = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		dataList = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("viewList");

		curPage = getIntent().getIntExtra("position", 0);
		mViewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.viewpager_imgcontent, null);
		mViewPager = (PhotoViewPager) mViewGroup.findViewById(R.id.ViewPager111);

		mPointViewGroup = (ViewGroup) mViewGroup.findViewById(R.id.ll_point_showimgcontent);
		final ImageView[] mImageViews = new ImageView[dataList.size()];
		for (int i = 0; i < dataList.size(); i++)
		{
			ImageView mPointImageView = new ImageView(this);
			// Dots are 20 by 20 raw pixels; only the start page's dot gets the highlighted
			// drawable at this point.
			mPointImageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			mPointImageView.setPadding(40, 0, 40, 0);
			if (i == curPage)
			{
				mPointImageView.setBackgroundResource(R.drawable.pointtrue);
			}
			else
			{
				mPointImageView.setBackgroundResource(R.drawable.heidian);
			}
			mImageViews[i] = mPointImageView;
			mPointViewGroup.addView(mPointImageView);
		}
		setContentView(mViewGroup);

		viewList = new ArrayList<View>();

		for (int i = 0; i < dataList.size(); i++)
		{
			View v = LayoutInflater.from(this).inflate(R.layout.view_showimgcontent, null);
			viewList.add(v);
		}
		
		ShowImgContent_PagerAdapter adapter = new ShowImgContent_PagerAdapter(this, viewList,dataList);

		// Keeps up to three pages on each side of the current one alive, so nearby images are not
		// rebuilt while swiping.
		mViewPager.setOffscreenPageLimit(3);
		
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(curPage);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				for (int i = 0; i < mImageViews.length; i++)
				{
					// Each pass through the loop re-marks the selected dot and resets the dot at
					// index i when it differs. For example, moving to page 2 of 4 leaves dot 2
					// highlighted and dots 0, 1 and 3 plain.
					mImageViews[position].setBackgroundResource(R.drawable.pointtrue);
					curPage = position;
					if (position != i)
					{
						mImageViews[i].setBackgroundResource(R.drawable.heidian);
					}
					
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}
		});

	}

	 @Override  
	    public void onResume() {  
	        super.onResume();  
	    }  
	 @Override  
	    public void onPause() {  
	        super.onPause();  
	    }  
}
