/*
 * A vertical ScrollView that reports every scroll position and one scrollEnded callback once
 * movement stops. Each scroll change stamps the time and, when no check is pending, starts a
 * Handler task. Every 100 ms that task tests whether 250 ms have passed since the last scroll;
 * then it re-enables the view, reports the end with the animated flag and clears its state. The
 * animated scrollTo disables the view while it smooth-scrolls. A separate flag blocks touch
 * interception.
 */
package com.alsator.p865.view.controls;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView implements IObservableScrollView {

	private boolean _isScrollDisabled;
	private IObservableScrollViewListener _listener;
	
	private boolean _animated;
	private long _lastScrollTimestamp;
	private Handler _timerHandler;
	/**
	 * If scrolling starts and stops at 0 ms, checks run at 100 and 200 ms, which repost, and at
	 * 300 ms, which is over 250, so the task finishes.
	 */
	private Runnable _timerTask = new Runnable() {
		@Override
		public void run() {
			if (System.currentTimeMillis() - _lastScrollTimestamp > 250) {
				((View) _scrollView).setEnabled(true);
				
				// Final callback
				if (_listener != null) {
					_listener.scrollEnded(_scrollView, _animated);
				}
				
				_animated = false;
				_timerHandler = null;
			} else {
				// Uses uptimeMillis because postAtTime measures on that clock. The elapsed test
				// above uses wall-clock time.
				_timerHandler.postAtTime(this, SystemClock.uptimeMillis() + 100);
			}
		}
	};
	
	public ObservableScrollView(Context context) {
		super(context);
	}
	
	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Always set to this view. The task uses it for the re-enable call and the callback.
	 */
	private IObservableScrollView _scrollView;
	
	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		
		_lastScrollTimestamp = System.currentTimeMillis();
		
		// Callback listener
		if (_listener != null) {
			_listener.scrollChanged(this, x, y);
		}
		
		// Animation status
		if (_timerHandler == null) {
			_scrollView = this;
			// A null _timerHandler means no check is pending. The new Handler uses the calling
			// thread's Looper.
			_timerHandler = new Handler();
			_timerHandler.removeCallbacks(_timerTask);
			_timerHandler.postDelayed(_timerTask, 100);
		}
	}
	
	@Override
	public void scrollTo(int x, int y, boolean animated) {
		_animated = animated;
		
		if (animated) {
			// Disabled until the end-of-scroll check turns it back on. The check starts here too,
			// so it also ends a scroll to where the view already is, which changes nothing.
			this.setEnabled(false);
			_lastScrollTimestamp = System.currentTimeMillis();
			if (_timerHandler == null) {
				_scrollView = this;
				_timerHandler = new Handler();
				_timerHandler.postDelayed(_timerTask, 100);
			}
			
			smoothScrollTo(x, y);
		}
		else {
			super.scrollTo(x, y);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The flag only stops this view from taking touch events away from its children. It is
		// separate from the setEnabled toggling used during animated scrolls.
		return _isScrollDisabled ? false : super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public void setListener(IObservableScrollViewListener listener) {
		_listener = listener;
	}
	
	public boolean getIsScrollEnabled ()
	{
		return !_isScrollDisabled;
	}
	
	public void setIsScrollEnabled (boolean isScrollEnabled)
	{
		_isScrollDisabled = !isScrollEnabled;
	}
}
