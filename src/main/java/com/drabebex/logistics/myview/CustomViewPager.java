/*
 * Decides per gesture who scrolls. On touch-down it stops the parent from intercepting. On each
 * move it keeps that block only while horizontal travel from the down point is at least the
 * vertical travel. On up or cancel it lifts the block.
 */
package com.drabebex.logistics.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager that keeps a horizontal swipe from the scrolling container it sits in. */
public class CustomViewPager extends ViewPager {

	private float downX;

	private float downY;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// With dx 30 and dy 10 the pager stays in charge; with dx 5 and dy 20 the parent may
			// take over.
			getParent().requestDisallowInterceptTouchEvent(
					Math.abs(ev.getX() - downX) >= Math.abs(ev.getY() - downY));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
