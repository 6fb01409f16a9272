/*
 * Builds and fills one timeline card: an icon with an overlay, a title, up to two subtitles, a
 * relative date, a separator, an optional image with a loading indicator, and optional HTML text
 * with tappable links. initialize stores the container and loads the shared overlay drawable,
 * whose bitmap size loadView then uses for the icon frame. loadView stacks the views from top to
 * bottom with a running `top` offset and finally sizes the content view and the template frame to
 * the total height. show fills the icon and the photo and refreshes the date, hide clears the
 * images, and an isLoading change on the container re-runs showPhoto. Subclasses supply the
 * content by overriding the timelineBaseTemplateGet* hooks.
 */
package com.alsator.p865.view.templates;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerTimelineBase;
import com.alsator.p865.view.controls.CustomActivityIndicatorView;
import com.alsator.p865.view.controls.CustomImageView;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import content.ContentResource;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.Date;
import java.util.Locale;

public class ContainerTimelineBaseTemplate extends ContainerPreviewBaseTemplate
{
    /**
     * Static, so it is shared by every instance and loaded only once; its bitmap width and height
     * set the icon frame in loadView.
     */
    private static BitmapDrawable _imageOverlay;

    protected CustomImageView _imageViewIcon;
    private ImageView _imageViewIconOverlay;
    /**
     * Created only when timelineBaseTemplateGetImageSize returns a size at layout time, so it may
     * stay null.
     */
    protected ImageView _imageViewResource;
    /**
     * Created together with _imageViewResource, so it is non-null exactly when that view is.
     */
    private CustomActivityIndicatorView _imageViewResourceLoadingIndicator;
    private TextView _labelTitle;
    private TextView _labelSubtitle1;
    private TextView _labelSubtitle2;
    /**
     * Created only when the date is positive at layout time; updateState skips the date text while
     * it is null.
     */
    private TextView _labelDate;
    private TextView _labelText;

    private ContainerTimelineBase _timelineContainer;

    public ContainerTimelineBaseTemplate(ContainerBase container, Context context)
    {
        super(container, context);
    }

    @Override
    protected void initialize(Object container)
    {
        super.initialize(container);

        // A container that is not a ContainerTimelineBase fails here with a ClassCastException.
        _timelineContainer = (ContainerTimelineBase)container;

        // The overlay is decoded only for the first template; later instances reuse the static
        // drawable.
        if(_imageOverlay == null)
        {
            _imageOverlay = (BitmapDrawable)getContext().getResources().getDrawable(R.drawable.icon_layer);
        }
    }

    @Override
    protected void updateState()
    {
        super.updateState();

        if(_labelDate != null)
        {
            // The date is treated as seconds since the epoch, so the current time is converted
            // from milliseconds to seconds to match.
            int date = timelineBaseTemplateGetDate();
            int now = (int)(new Date().getTime() / 1000);
            int interval = now - date;

            String value;

            // Under five minutes the "now" text is shown; for example an interval of 120 seconds
            // lands here.
            if(interval < 300)
            {
                value = getContext().getResources().getString(R.string.TimelineDateNow);
            }
            else if(interval < 3600)
            {
                // Whole minutes, rounded down: an interval of 1000 seconds gives 16.
                int minutes = interval / 60;
                value = String.format(Locale.getDefault(), getContext().getResources().getString(R.string.TimelineDateMinutes), minutes);
            }
            else if(interval < 86400)
            {
                // Whole hours, rounded down: 3600 to 7199 seconds gives 1 and uses the singular
                // string, while 7200 seconds gives 2.
                int hours = interval / 3600;
                if(hours == 1)
                {
                    value = getContext().getResources().getString(R.string.TimelineDateHoursOne);
                }
                else
                {
                    value = String.format(Locale.getDefault(), getContext().getResources().getString(R.string.TimelineDateHours), hours);
                }
            }
            else
            {
                // From one day on, an absolute date and time is shown; the cast to long before
                // multiplying by 1000 keeps the milliseconds from overflowing int.
                value = DateUtils.formatDateTime(getContext(), (long) date * 1000, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
            }

            _labelDate.setText(value);
        }
    }

    private void showIcon()
    {
        // A transparent background replaces the green layout placeholder and any round background
        // left from an earlier show.
        _imageViewIconOverlay.setImageDrawable(_imageOverlay);
        _imageViewIcon.setBackgroundColor(Color.TRANSPARENT);

        Bitmap bitmap = timelineBaseTemplateGetIcon();

        // With no icon bitmap, the default timeline icon is drawn over a filled rounded rectangle
        // whose eight corner radii all equal half the icon width, which gives a circle when the
        // icon is square.
        if(bitmap == null)
        {
            bitmap = ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.icon_timeline)).getBitmap();

            int radius = _imageViewIcon.getLayoutParams().width / 2;
            float[] outerRadi = {radius, radius, radius, radius, radius, radius, radius, radius};
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(outerRadi, null, null));
            shapeDrawable.getPaint().setColor(Styles.color2());

            _imageViewIcon.setBackground(shapeDrawable);
        }

        _imageViewIcon.setImageBitmap(bitmap);
    }

    protected void showPhoto()
    {
        // Templates laid out without an image have no image view, so there is nothing to update.
        if(_imageViewResource != null)
        {
            Bitmap image = timelineBaseTemplateGetImage();

            // A null image keeps whatever bitmap the view already shows.
            if (image != null)
            {
                _imageViewResource.setImageBitmap(image);
            }

            // The indicator spins only while no image is available and the container still reports
            // loading.
            _imageViewResourceLoadingIndicator.setIsAnimating(
                    (image == null) && _timelineContainer.getIsLoading()
            );
        }
    }

    @Override
    public void load()
    {
        super.load();

        // The relative date is refreshed after the base load.
        updateState();
    }

    @Override
    public void show()
    {
        super.show();

        // The icon and photo are decoded only on show, and the date is refreshed last.
        showIcon();
        showPhoto();

        updateState();
    }

    @Override
    public void hide()
    {
        super.hide();

        // The shown images are replaced with a transparent color; show puts them back.
        _imageViewIconOverlay.setImageResource(android.R.color.transparent);

        _imageViewIcon.setImageResource(android.R.color.transparent);
        if(_imageViewResource != null)
        {
            _imageViewResource.setImageResource(android.R.color.transparent);
        }
    }

    @Override
    protected void loadView()
    {
        super.loadView();

        // The content frame is narrowed horizontally by the default margin before anything is
        // placed in it.
        _viewContent.setFrame(_viewContent.getFrame().inset(new CustomView.Size(Styles.marginDefault(), 0)));

        int margin = Styles.marginDefault();

        int top = 0;
        // The icon frame takes the overlay bitmap's size. The icon view is inset by the margin
        // inside it, while the overlay view covers the whole frame.
        CustomView.Rect imageIconFrame = new CustomView.Rect(0, top, _imageOverlay.getBitmap().getWidth(), _imageOverlay.getBitmap().getHeight());
        _imageViewIcon = new CustomImageView(getContext());
        _viewContent.addView(_imageViewIcon);
        _imageViewIcon.setLayoutParams(imageIconFrame.inset(new CustomView.Size(margin, margin)).toLayoutParams());
        _imageViewIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // This green background is a placeholder; showIcon replaces it.
        _imageViewIcon.setBackgroundColor(Color.GREEN);

        _imageViewIconOverlay = new ImageView(getContext());
        _viewContent.addView(_imageViewIconOverlay);
        _imageViewIconOverlay.setLayoutParams(imageIconFrame.toLayoutParams());
        _imageViewIconOverlay.setVisibility(View.GONE);


        // The text column starts one margin below the top of the icon frame.
        top += margin;
        _labelTitle = new TextView(getContext());
        _viewContent.addView(_labelTitle);
        // The title starts at the icon frame's right edge and fills the rest of the content width
        // less one margin. For example, a content width of 300, an icon frame 60 wide and a margin
        // of 10 give a width of 230.
        CustomView.Rect rectangle = new CustomView.Rect(imageIconFrame.right(), top, 0, 0);
        rectangle.size.width = _viewContent.getBounds().width() - rectangle.left() - margin;
        _labelTitle.setTextColor(Styles.colorTextDefault());
        _labelTitle.setTypeface(Styles.fontMedium());
        _labelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
        _labelTitle.setText(timelineBaseTemplateGetTitle());
        // The height is measured at that fixed width, so wrapped titles push the following labels
        // down.
        rectangle.size.height = customViewMeasureViewWithMaxWidth(_labelTitle, rectangle.width()).height;
        _labelTitle.setLayoutParams(rectangle.toLayoutParams());
        top = rectangle.bottom();

        String subtitle1 = timelineBaseTemplateGetSubtitle1();
        // A null or empty subtitle creates no label and leaves `top` unchanged.
        if(subtitle1 != null && subtitle1.length() > 0)
        {
            _labelSubtitle1 = new TextView(getContext());
            _viewContent.addView(_labelSubtitle1);
            // The title's x position is reused so the subtitle lines up under it, and the subtitle
            // is placed at the current `top`.
            rectangle = CustomView.Rect.fromLayoutParams(_labelTitle.getLayoutParams());
            rectangle.size.width = _viewContent.getBounds().width() - rectangle.left() - margin;
            rectangle.origin.y = top;
            _labelSubtitle1.setTextColor(Styles.color2());
            _labelSubtitle1.setTypeface(Styles.fontDefault());
            _labelSubtitle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
            _labelSubtitle1.setText(subtitle1);
            rectangle.size.height = customViewMeasureViewWithMaxWidth(_labelSubtitle1, rectangle.width()).height;
            _labelSubtitle1.setLayoutParams(rectangle.toLayoutParams());
            top = rectangle.bottom();
        }

        String subtitle2 = timelineBaseTemplateGetSubtitle2();
        if(subtitle2 != null && subtitle2.length() > 0)
        {
            _labelSubtitle2 = new TextView(getContext());
            _viewContent.addView(_labelSubtitle2);
            // The second subtitle also aligns with the title, not with the first subtitle, so it
            // stays aligned whether or not subtitle 1 exists.
            rectangle = CustomView.Rect.fromLayoutParams(_labelTitle.getLayoutParams());
            rectangle.size.width = _viewContent.getBounds().width() - rectangle.left() - margin;
            rectangle.origin.y = top;
            _labelSubtitle2.setTextColor(Styles.colorTextAlternative1());
            _labelSubtitle2.setTypeface(Styles.fontDefault());
            _labelSubtitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
            _labelSubtitle2.setText(subtitle2);
            rectangle.size.height = customViewMeasureViewWithMaxWidth(_labelSubtitle2, rectangle.width()).height;
            _labelSubtitle2.setLayoutParams(rectangle.toLayoutParams());
            top = rectangle.bottom();
        }

        int timelineDate = timelineBaseTemplateGetDate();
        // A date of zero or less creates no date label, and updateState then leaves the date
        // alone.
        if(timelineDate > 0)
        {
            _labelDate = new TextView(getContext());
            _viewContent.addView(_labelDate);
            // Unlike the title, the date spans the full content width inside the margins and is
            // right-aligned.
            rectangle = new CustomView.Rect(Styles.marginDefault(), top, _viewContent.getBounds().width() - Styles.marginDefault() * 2, 0);
            _labelDate.setSingleLine();
            _labelDate.setTextColor(Styles.colorTextAlternative1());
            _labelDate.setTypeface(Styles.fontDefault());
            _labelDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
            _labelDate.setGravity(Gravity.RIGHT);
            // placeholder text, only used to measure the height of a single line
            _labelDate.setText("MEASURE");
            rectangle.size.height = customViewMeasureViewWithMaxWidth(_labelDate, rectangle.width()).height;

            // A date that would end above the icon is pushed down so the two bottoms line up. For
            // example, an icon bottom of 60 and a date at y 40 with height 14 (bottom 54) shift
            // the date by 6 to y 46.
            if(rectangle.bottom() < imageIconFrame.bottom())
            {
                rectangle.origin.y += imageIconFrame.bottom() - rectangle.bottom();
            }

            _labelDate.setLayoutParams(rectangle.toLayoutParams());
            top = rectangle.bottom();
        }

        // The separator goes below whichever ends lower, the text stack or the icon, plus two
        // default margins.
        if(imageIconFrame.bottom() > top)
        {
            top = imageIconFrame.bottom();
        }
        top += margin;

        top += Styles.marginDefault();

        CustomView viewSeparator = new CustomView(getContext());
        _viewContent.addView(viewSeparator);
        // The separator spans the full content width and is marginSeparator tall.
        viewSeparator.setFrame(new CustomView.Rect(0, top, _viewContent.getBounds().width(), Styles.marginSeparator()));
        viewSeparator.setBackgroundColor(Styles.colorSeparator());

        top = viewSeparator.getFrame().bottom() + margin;

        CustomView.Size timelineImageResourceSize = timelineBaseTemplateGetImageSize();
        if(timelineImageResourceSize != null)
        {
            _imageViewResource = new ImageView(getContext());
            _viewContent.addView(_imageViewResource);
            int imageWidth = _viewContent.getBounds().width();
            // The image fills the content width and keeps the resource's aspect ratio. For
            // example, width 300 and a 600x400 resource give a height of 300 / 600 * 400 = 200.
            int imageHeight = (int)((float)imageWidth / (float)timelineImageResourceSize.width * (float)timelineImageResourceSize.height);
            rectangle = new CustomView.Rect(0, top, imageWidth, imageHeight);

            _imageViewResource.setLayoutParams(rectangle.toLayoutParams());

            _imageViewResourceLoadingIndicator = new CustomActivityIndicatorView(getContext());
            _viewContent.addView(_imageViewResourceLoadingIndicator);
            _imageViewResourceLoadingIndicator.setStyle(CustomActivityIndicatorView.StyleSmallDark);
            // The indicator is centered on the image's rectangle.
            _imageViewResourceLoadingIndicator.setCenter(new CustomView.Point(rectangle.origin.x + rectangle.size.width / 2, rectangle.origin.y + rectangle.size.height / 2));
            top = rectangle.bottom();
        }

        top += margin;

        String messageText = timelineBaseTemplateGetText();
        if(messageText != null && messageText.length() > 0)
        {
            _labelText = new TextView(getContext());
            _viewContent.addView(_labelText);
            _labelText.setTextColor(Styles.colorTextDefault());
            _labelText.setLinkTextColor(Styles.colorDefaultDark());
            // Html.fromHtml collapses raw newlines, so they are turned into <br/> tags first; tabs
            // are dropped.
            _labelText.setText(Html.fromHtml(messageText.replace("\n", "<br/>").replace("\t", "")));
            _labelText.setTypeface(Styles.fontDefault());
            _labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
            // forwards taps on links inside the text to the link spans
            _labelText.setOnTouchListener(new View.OnTouchListener()
            {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Defaults to not consuming, so touches that miss a link fall through to the
                    // view's normal handling.
                    boolean returnValue = false;

                    CharSequence text = ((TextView)v).getText();
                    // A Spannable over the displayed text lets the link spans be queried by
                    // character offset.
                    Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
                    TextView widget = (TextView)v;
                    int action = event.getAction();

                    // Only down and up are examined: down claims a touch on a link, and up fires
                    // it.
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
                    {
                        int x = (int) event.getX();
                        int y = (int) event.getY();

                        // Subtracting the padding and adding the scroll turns view coordinates
                        // into coordinates in the text layout.
                        x -= widget.getTotalPaddingLeft();
                        y -= widget.getTotalPaddingTop();

                        x += widget.getScrollX();
                        y += widget.getScrollY();

                        Layout layout = widget.getLayout();
                        // This maps the point to a line and then to the character offset nearest
                        // the touch on that line.
                        int line = layout.getLineForVertical(y);
                        int off = layout.getOffsetForHorizontal(line, x);

                        // With start and end both at the offset, this returns the clickable spans
                        // that cover that character.
                        ClickableSpan[] link = stext.getSpans(off, off, ClickableSpan.class);

                        if (link.length != 0)
                        {
                            // The link fires only on release; the first span is used when several
                            // overlap.
                            if (action == MotionEvent.ACTION_UP)
                            {
                                link[0].onClick(widget);
                            }
                            // Touches on a link are consumed on both down and up.
                            returnValue = true;
                        }
                    }

                    return returnValue;
                }
            });

            rectangle = new CustomView.Rect(Styles.marginDefault(), top, _viewContent.getBounds().width() - Styles.marginDefault() * 2, 0);
            rectangle.size.height = customViewMeasureViewWithMaxWidth(_labelText, rectangle.width()).height;
            _labelText.setLayoutParams(rectangle.toLayoutParams());
            top = rectangle.bottom();

            top += Styles.marginDefault();
        }

        // The content view's height becomes the total stacked height.
        rectangle = _viewContent.getFrame();
        rectangle.size.height = top;
        _viewContent.setFrame(rectangle);

        // When the social bar is visible, its height is added to the template frame but not to the
        // content view.
        if(_barSocial != null && _barSocial.getVisibility() == View.VISIBLE)
        {
            top += _barSocial.getFrame().size.height;
        }

        rectangle = getFrame();
        rectangle.size.height = top;
        setFrame(rectangle);
    }

    /**
     * Falls back to the container's general title when the timeline title is null or empty.
     */
    protected String timelineBaseTemplateGetTitle()
    {
        String text = _timelineContainer.getTimelineTitle();

        if(text == null || text.length() <= 0)
        {
            text = _timelineContainer.getTitle();
        }

        return text;
    }

    /**
     * The base has no first subtitle; subclasses return one to add the label.
     */
    protected String timelineBaseTemplateGetSubtitle1()
    {
        return null;
    }

    /**
     * Falls back to the preview subtitle when the timeline subtitle is null or empty.
     */
    protected String timelineBaseTemplateGetSubtitle2()
    {
        String text = _timelineContainer.getTimelineSubtitle();

        if(text == null || text.length() <= 0)
        {
            text = _timelineContainer.getPreviewSubtitle();
        }

        return text;
    }

    /**
     * Seconds since the epoch as read by updateState; zero or less hides the date label.
     */
    protected int timelineBaseTemplateGetDate()
    {
        return _timelineContainer.getTimelineDateShow();
    }

    protected String timelineBaseTemplateGetText()
    {
        return _timelineContainer.getTimelineText();
    }

    /**
     * Decodes the icon from its file path at the icon view's layout size, and returns null when
     * there is no resource, no path or no file, which makes showIcon use the default round icon.
     */
    protected Bitmap timelineBaseTemplateGetIcon()
    {
        Bitmap bitmap = null;

        ContentResource resource = _timelineContainer.getTimelineResourceIcon();

        if(resource != null && resource.getValue() != null)
        {
            File file = new File(resource.getValue());
            if (file.exists())
            {
                bitmap = Styles.getBitmapFromFile(resource.getValue(), CustomView.Rect.fromLayoutParams(_imageViewIcon.getLayoutParams()).size);
            }
        }

        return bitmap;
    }

    /**
     * Returns the resource's pixel size, or null when there is no image resource, in which case
     * loadView creates no image view.
     */
    protected CustomView.Size timelineBaseTemplateGetImageSize()
    {
        return (_timelineContainer.getTimelineResourceImage() != null)
                ? new CustomView.Size(_timelineContainer.getTimelineResourceImage().getPixelWidth(), _timelineContainer.getTimelineResourceImage().getPixelHeight())
                : null;
    }

    /**
     * Decodes at the image view's layout size and returns null while the file is absent, which
     * keeps the loading indicator eligible to spin.
     */
    protected Bitmap timelineBaseTemplateGetImage()
    {
        Bitmap bitmap = null;

        ContentResource resource = _timelineContainer.getTimelineResourceImage();

        if(resource != null && resource.getValue() != null)
        {
            File file = new File(resource.getValue());
            if (file.exists())
            {
                bitmap = Styles.getBitmapFromFile(file, CustomView.Rect.fromLayoutParams(_imageViewResource.getLayoutParams()).size);
            }
        }

        return bitmap;
    }

    @Override
    protected boolean baseTemplateLoadsBarSocial()
    {
        // Turns on the social bar, whose height loadView adds to the frame when it is visible.
        return true;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        super.propertyChange(event);

        // Reacts only to isLoading on this card's own container, so the image appears and the
        // indicator stops once loading ends.
        if (event.getSource() == _timelineContainer && event.getPropertyName().equals("isLoading"))
        {
            showPhoto();
        }
    }
}
