package com.alsator.p865.view.controls;

/**
 * A scroll view that reports its scrolling to one IObservableScrollViewListener and can be
 * scrolled from code with or without animation.
 */
public interface IObservableScrollView
{

    /**
     * With animated true, scrollEnded later reports animated true for this scroll.
     */
    public void scrollTo(int x, int y, boolean animated);

    public void setListener(IObservableScrollViewListener listener);
}
