/*
 * A FrameLayout base class that places itself by a frame rectangle. The frame is stored in the
 * left and top margins and the size of its FrameLayout.LayoutParams, and small Point, Size and
 * Rect value types support it. The two-argument constructor runs the hooks initialize(tag),
 * loadView() and loadViewCompleted() in that order. loadView installs the LayoutParams that
 * setFrame later casts and edits, so setFrame must not run before it. setFrame keeps _frame and
 * _bounds in step, and when the size changes it calls customViewUpdateLayout and then the
 * listener. The load and visible flags are only stored.
 */
package com.alsator.p865.view.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class CustomView extends FrameLayout
{

    /**
     * Parent-relative rectangle from the last setFrame call. It stays null until then, and
     * getFrame hands out copies of it.
     */
    private Rect _frame;

    /**
     * Same size as _frame but at origin (0,0). setFrame compares against its size to decide
     * whether to notify.
     */
    private Rect _bounds;

    private boolean _isLoaded;
    private boolean _isVisible;


    public static class Point
    {

        public int x;
        public int y;

        public Point(int x, int y)
        {
            this.x = x;
            this.y = y;
        }

        public boolean pointEqualToPoint(Point value)
        {
            // A null argument gives false rather than throwing.
            return value != null && this.x == value.x && this.y == value.y;
        }
    }

    public static class Size
    {

        public int width;
        public int height;

        public Size(int width, int height)
        {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Right and bottom are origin plus size, so (10,20,30,40) has right 40 and bottom 60.
     */
    public static class Rect
    {

        public Point origin;
        public Size size;

        public Rect()
        {
            this(0, 0, 0, 0);
        }

        public Rect(Point origin, Size size)
        {
            this.origin = origin;
            this.size = size;
        }

        public Rect(int left, int top, int width, int height)
        {
            this(new Point(left, top), new Size(width, height));
        }

        /**
         * Goes through the int constructor, so the copy gets its own Point and Size, and later
         * edits to it do not reach rc.
         */
        public Rect(Rect rc)
        {
            this(rc.left(), rc.top(), rc.width(), rc.height());
        }

        public int left()
        {
            return this.origin.x;
        }

        public int top()
        {
            return this.origin.y;
        }

        public int width()
        {
            return this.size.width;
        }

        public int height()
        {
            return this.size.height;
        }

        public int bottom()
        {
            return this.origin.y + this.size.height;
        }

        public int right()
        {
            return this.origin.x + this.size.width;
        }

        public boolean contains(Point point)
        {
            // Inclusive on every edge, so for (0,0,10,10) the point (10,10) counts as inside.
            return (point.x >= this.left() && point.x <= this.right() && point.y >= this.top() && point.y <= this
                    .bottom());
        }

        public boolean isEqualToRect(Rect rect)
        {
            return (this.origin.x == rect.origin.x && this.origin.y == rect.origin.y && this.size.width == rect.size
                    .width && this.size.height == rect.size.height);
        }

        /**
         * Both offset overloads return a shifted copy and leave this rect unchanged.
         */
        public Rect offset(Point point)
        {
            Rect frame = new Rect(this);
            frame.origin = new Point(frame.left() + point.x, frame.top() + point.y);
            return frame;
        }

        public Rect offset(int deltaX, int deltaY)
        {
            Rect frame = new Rect(this);
            frame.origin = new Point(frame.left() + deltaX, frame.top() + deltaY);
            return frame;
        }

        /**
         * Shrinks the rect by size on each side, so (0,0,100,50) inset by (10,5) gives
         * (10,5,80,40). An inset over half the size yields a negative width or height.
         */
        public Rect inset(Size size)
        {
            Rect frame = new Rect(this);
            frame.origin.x += size.width;
            frame.origin.y += size.height;
            frame.size.width -= size.width * 2;
            frame.size.height -= size.height * 2;
            return frame;
        }

        public boolean intersects(Rect frame)
        {
            // Comparisons are inclusive, so rects that only share an edge count as intersecting.
            return (frame.left() <= this.right() && frame.top() <= this.bottom() && frame.right() >= this
                    .left() && frame.bottom() >= this.top());
        }

        /**
         * Returns the smallest rect covering both, so (0,0,10,10) with (5,5,10,10) gives
         * (0,0,15,15).
         */
        public Rect union(Rect frame)
        {
            Rect newFrame = new Rect();
            newFrame.origin.x = (this.left() < frame.left() ? this.left() : frame.left());
            newFrame.origin.y = (this.top() < frame.top() ? this.top() : frame.top());
            newFrame.size.width = (this.right() > frame.right() ? this.right() : frame.right()) - newFrame.left();
            newFrame.size.height = (this.bottom() > frame.bottom() ? this.bottom() : frame.bottom()) - newFrame.top();
            return newFrame;
        }

        /**
         * LayoutParams here is FrameLayout.LayoutParams. The origin goes into the left and top
         * margins.
         */
        public LayoutParams toLayoutParams()
        {
            LayoutParams layoutParams = new LayoutParams(this.width(), this.height());
            layoutParams.leftMargin = this.left();
            layoutParams.topMargin = this.top();

            return layoutParams;
        }

        /**
         * Inverse of toLayoutParams. Null params give an empty rect at (0,0), and params without
         * margins keep origin (0,0). Width and height are copied as stored, including negative
         * special values such as MATCH_PARENT.
         */
        public static Rect fromLayoutParams(ViewGroup.LayoutParams layoutParams)
        {
            Rect rc = new Rect();
            if (layoutParams == null)
            {
                return rc;
            }

            rc.size.width = layoutParams.width;
            rc.size.height = layoutParams.height;
            if (layoutParams instanceof MarginLayoutParams)
            {
                rc.origin.x = ((MarginLayoutParams) layoutParams).leftMargin;
                rc.origin.y = ((MarginLayoutParams) layoutParams).topMargin;
            }

            return rc;
        }
    }

    public interface ICustomViewListener
    {

        public void customViewDidUpdateBounds(CustomView sender);
    }

    protected void initialize(Object tag)
    {
    }

    public void dispose()
    {
    }

    /**
     * Passes a null context, and none of the load hooks run.
     */
    public CustomView()
    {
        super(null);
    }

    /**
     * initialize sees the tag before loadView builds subviews, and loadViewCompleted runs after
     * both.
     */
    public CustomView(Context context, Object tag)
    {
        super(context);

        initialize(tag);

        loadView();
        loadViewCompleted();
    }

    /**
     * Returns null when the view is detached or its parent is not a ViewGroup.
     */
    private ViewGroup getParentView()
    {
        if (this.getParent() == null || !(this.getParent() instanceof ViewGroup))
        {
            return null;
        }

        return (ViewGroup) this.getParent();
    }

    public void removeFromSuperview()
    {
        ViewGroup parentView = getParentView();
        if (parentView != null)
        {
            parentView.removeView(this);
        }
    }

    @Override
    public void bringToFront()
    {
        ViewGroup parentView = getParentView();
        if (parentView != null)
        {
            parentView.bringChildToFront(this);
        }
    }

    public void sendToBack()
    {
        ViewGroup parentView = getParentView();
        if (parentView == null)
        {
            return;
        }

        // Bring every other child to the front, so this view ends up at the back
        int ibase = 0;
        // Each pass moves the child at index ibase to the end. With children A, B and this view, A
        // and then B move to the end, and on the third pass this view sits at index 0, so ibase
        // just steps past it.
        for (int i = 0; i < parentView.getChildCount(); i++)
        {
            if (parentView.getChildAt(ibase) == this)
            {
                ibase++;
                continue;
            }

            parentView.bringChildToFront(parentView.getChildAt(ibase));
        }
    }

    public CustomView(Context context)
    {
        this(context, null);
    }


    protected void customViewUpdateLayout()
    {
    }

    public void load()
    {
        _isLoaded = true;
    }

    /**
     * Only records the flag and does not change the Android visibility of the view. Subclasses
     * extend it.
     */
    public void show()
    {
            _isVisible = true;
    }

    public void hide()
    {
        _isVisible = false;
    }

    public void unload()
    {
        _isLoaded = false;
    }

    /**
     * These zero-size FrameLayout params are the object setFrame casts and edits. Children are
     * clipped to this view's bounds.
     */
    protected void loadView()
    {
        this.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
		this.setClipChildren(true);
    }

    /**
     * The width is capped at maxWidth and the height is unbounded, so a wrapping TextView reports
     * the height its text needs at that width.
     */
    protected Size customViewMeasureViewWithMaxWidth(View view, int maxWidth)
    {
        int widthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);

        return new Size(view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    protected void loadViewCompleted()
    {
    }

    /**
     * Treats "" and null as the same text, so switching between them calls no setText. Returns
     * true only when the text was replaced.
     */
    protected boolean customViewSetTextToTextField(EditText textField, String text)
    {
        String oldText = textField.getText().toString();
        if (oldText != null && oldText.equals(""))
        {
            oldText = null;
        }

        if (text != null && text.equals(""))
        {
            text = null;
        }

        if (!TextUtils.equals(oldText, text))
        {
            textField.setText(text);

            return true;
        }

        return false;
    }

    public Rect getFrame()
    {
        return _frame != null ? new Rect(this._frame) : null;
    }

    /**
     * The existing params must be FrameLayout.LayoutParams, as loadView sets them, or the cast
     * fails. The old size is read before _bounds is replaced so the comparison below still sees
     * it.
     */
    public void setFrame(Rect frame)
    {
        Size oldSize = _bounds != null ? _bounds.size : null;
        this._frame = new Rect(frame);
        this._bounds = new Rect(0, 0, this._frame.size.width, this._frame.size.height);

        LayoutParams layoutParams = (LayoutParams) this.getLayoutParams();
        layoutParams.leftMargin = this._frame.origin.x;
        layoutParams.topMargin = this._frame.origin.y;
        layoutParams.width = this._frame.size.width;
        layoutParams.height = frame.size.height;

        this.setLayoutParams(layoutParams);

        this.setMinimumHeight(frame.height());
        this.setMinimumWidth(frame.width());

        // Notifies only on the first frame or when the size changes. A pure move, such as
        // setCenter, calls neither customViewUpdateLayout nor the listener.
        if (oldSize == null || !(oldSize.width == this._frame.width() && oldSize.height == frame.height()))
        {
            // Status refresh
            customViewUpdateLayout();

            // Callback listener
            if (_listener != null)
            {
                _listener.customViewDidUpdateBounds(this);
            }
        }
    }

    public Rect getBounds()
    {
        return _bounds != null ? new Rect(_bounds) : _bounds;
    }

    public Point getCenter()
    {
        // Integer halves round down, so frame (0,0,5,5) gives centre (2,2).
        if (getFrame() == null)
        {
            return null;
        }

        return new Point(getFrame().left() + (getFrame().width() / 2), getFrame().top() + (getFrame()
                .height() / 2));
    }

    /**
     * Needs a frame already set, since it reads getFrame(). A null value is ignored. The size
     * stays the same and the origin moves so that the centre lands on value.
     */
    public void setCenter(Point value)
    {
        if (value != null)
        {
            setFrame(new Rect(new Point(value.x - (getFrame().width() / 2), value.y - (getFrame()
                            .height() / 2)),
                    getFrame().size));
        }
    }

    public boolean getIsLoaded()
    {
        return _isLoaded;
    }

    public boolean getIsVisible()
    {
        return _isVisible;
    }

    /**
     * Called by setFrame only when the size changes.
     */
    protected ICustomViewListener _listener;

    public void setListener(ICustomViewListener listener)
    {
        _listener = listener;
    }

    /**
     * Returns a new list of the current children, so later adds and removes do not show up in it.
     */
    public ArrayList<View> getSubviews()
    {
        ArrayList<View> subviews = new ArrayList<View>();
        for (int i = 0; i < this.getChildCount(); i++)
        {
            subviews.add(this.getChildAt(i));
        }

        return subviews;
    }
}
