/*
 * The horizontal counterpart of ObservableScrollView, built on HorizontalScrollView with the same
 * end-of-scroll logic. Each onScrollChanged call stamps the time, passes the position to the
 * listener and, when no check is pending, posts a task on a new Handler. The task polls every 100
 * ms until 250 ms pass with no scroll, then re-enables the view, calls scrollEnded with the
 * animated flag and clears _animated and the handler. The isScrollEnabled property only controls
 * touch interception.
 */
package com.alsator.p865.view.controls;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class ObservableScrollViewHorizontal extends HorizontalScrollView implements IObservableScrollView
{

    private boolean _isScrollDisabled;
    private IObservableScrollViewListener _listener;

    private boolean _animated;
    private long _lastScrollTimestamp;
    private Handler _timerHandler;
    /**
     * The task finishes on the first check that comes more than 250 ms after the last scroll
     * change. If a scroll ends at 0 ms, that is the 300 ms check.
     */
    private Runnable _timerTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (System.currentTimeMillis() - _lastScrollTimestamp > 250)
            {
                ((View) _scrollView).setEnabled(true);

                // Final callback
                if (_listener != null)
                {
                    _listener.scrollEnded(_scrollView, _animated);
                }

                _animated = false;
                _timerHandler = null;
            } else
            {
                // Reposts on the uptime clock that postAtTime uses. The elapsed test uses
                // wall-clock time.
                _timerHandler.postAtTime(this, SystemClock.uptimeMillis() + 100);
            }
        }
    };

    public ObservableScrollViewHorizontal(Context context)
    {
        super(context);
    }

    public ObservableScrollViewHorizontal(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ObservableScrollViewHorizontal(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Always this view, set when a check is started.
     */
    private IObservableScrollView _scrollView;

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy)
    {
        super.onScrollChanged(x, y, oldx, oldy);

        _lastScrollTimestamp = System.currentTimeMillis();

        // Callback listener
        if (_listener != null)
        {
            _listener.scrollChanged(this, x, y);
        }

        // Animation status
        if (_timerHandler == null)
        {
            _scrollView = this;
            // A null handler marks that no check is pending. This Handler posts to the calling
            // thread's Looper.
            _timerHandler = new Handler();
            _timerHandler.removeCallbacks(_timerTask);
            _timerHandler.postDelayed(_timerTask, 100);
        }
    }

    @Override
    public void scrollTo(int x, int y, boolean animated)
    {
        // Recorded for the scrollEnded callback and cleared again by the task.
        _animated = animated;

        if (animated)
        {
            // Animated scrolls disable the view until the end-of-scroll task re-enables it.
            // Non-animated scrolls leave it enabled but still end with a scrollEnded callback. The
            // check starts here too, so it also ends a scroll to where the view already is.
            this.setEnabled(false);
            _lastScrollTimestamp = System.currentTimeMillis();
            if (_timerHandler == null)
            {
                _scrollView = this;
                _timerHandler = new Handler();
                _timerHandler.postDelayed(_timerTask, 100);
            }

            smoothScrollTo(x, y);
        } else
        {
            super.scrollTo(x, y);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Returning false keeps touches with the children instead of letting this view claim them
        // to scroll.
        return _isScrollDisabled ? false : super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setListener(IObservableScrollViewListener listener)
    {
        _listener = listener;
    }

    public boolean getIsScrollEnabled()
    {
        return !_isScrollDisabled;
    }

    public void setIsScrollEnabled(boolean isScrollEnabled)
    {
        _isScrollDisabled = !isScrollEnabled;
    }
}
