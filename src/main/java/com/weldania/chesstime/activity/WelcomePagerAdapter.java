/*
 * Feeds the welcome screen's ViewPager with one page per entry in the activity's pageLayouts
 * array. Each page is inflated on demand and added to the container. The View itself is returned
 * as the page key, so isViewFromObject is a plain identity test and destroyItem can remove the key
 * directly.
 */
package com.weldania.chesstime.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class WelcomePagerAdapter extends PagerAdapter {

	final WelcomeActivity activity;
	
	public WelcomePagerAdapter(WelcomeActivity activity) {
		this.activity = activity;
	}
	
	 @Override
	 public int getCount() {
		 return this.activity.pageLayouts.length;
	 }
	 
	 // setup layout for each page
	 private LayoutInflater inflater;

	 @Override
	 public Object instantiateItem(ViewGroup container, int position) {
	  
	  // inflate the layout for the page at 'position' 
	  inflater = (LayoutInflater)
		  this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  // attachToRoot is false so the view can be added explicitly below; attaching here as well
	  // would add it to the container twice.
	  View view =
		  inflater.inflate(this.activity.pageLayouts[position],
				container, false);

	  // add view to container
	  container.addView(view);

	  return view;
	 }

	 @Override
	 public void destroyItem(ViewGroup container, int position, Object object) {
	  // object is the View that instantiateItem returned for this position.
	  container.removeView((View)object);
	 }

	 @Override
	 public boolean isViewFromObject(View view, Object object) {
	  return view == object;
	 }


}
