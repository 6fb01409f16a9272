package com.alsator.p865.view.controls;

/**
 * Listener of an IObservableScrollView: every scroll position change, and one call when the
 * scrolling has come to an end (animated tells whether it was an animated scrollTo).
 */
public interface IObservableScrollViewListener
{

    /**
     * Called on every position change with the new scroll offsets.
     */
    public void scrollChanged(IObservableScrollView scrollView, int x, int y);

    public void scrollEnded(IObservableScrollView scrollView, boolean animated);
}
