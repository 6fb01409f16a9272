/*
 * Builds a session preview row: a left column with the start time stacked over the duration, a
 * white 40dp circle holding the session icon and sitting on a 1dp vertical gray line, and a title
 * over a subtitle to its right. loadView creates every child in _viewContent and sizes the two
 * time labels to the widest text they could show. It then calls updateLayout, which places the
 * children left to right and sets the content and template heights from the tallest column.
 * initialize must run first, because the session texts are read from the ContainerSession cast
 * there. load puts the icon bitmap into the image view and unload swaps it for a transparent
 * color.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ContainerPreviewSessionTemplate extends ContainerPreviewBaseTemplate
{
	private ImageView _viewImage;
	private CustomView _viewCircle;
	
	private CustomView _viewSeparator;

	private TextView _labelTitle, _labelStartsOn, _labelDuration, _labelSubtitle;

	/**
	 * The widest-formatting time of day, shared by every instance and computed on the first layout
	 * request only, so the 1440-value scan in getTextStartsOn runs once while this class stays
	 * loaded.
	 */
	private static Date _dateStartsOnLayout;
	
	private ContainerSession _sessionContainer;

	protected boolean previewBaseTemplateHasColoredBar()
	{
		return false;
	}
	
	public ContainerPreviewSessionTemplate(ContainerBase container, Context context)
	{
		super(container, context);
	}


	@Override protected void initialize(Object object)
	{
		super.initialize(object);

		_sessionContainer = (ContainerSession)object;
	}

	/**
	 * Returns the start time formatted as a locale time of day, or null when there is no start
	 * date. With forLayout set, the real time is replaced by the cached time whose text measured
	 * widest, so a label sized from it fits any start time.
	 */
	private String getTextStartsOn(boolean forLayout)
	{
		String text = null;
		if(_sessionContainer.getStartsOn() != null)
		{
			Date dateStartsOn = _sessionContainer.getStartsOn();

			//force time for layout
			if(forLayout)
			{
				if(_dateStartsOnLayout == null)
				{
					// This label is used only for measuring; createLabelWithText adds it to
					// _viewContent, which is why it is removed again after the scan.
					TextView labelMaxWidth = createLabelWithText("", Styles.fontDefault(), Color.WHITE);

					int maxWidth = 0;
					Calendar c = Calendar.getInstance();

					// Tries every minute of the day, 24 times 60 = 1440 values, and keeps the one
					// whose text measures widest; the strict greater-than keeps the earliest time
					// on ties.
					for(int h=0; h<=23; h++)
					{
						for(int m=0; m<=59; m++)
						{
							c.set(2017, 12, 31, h, m);
							c.getTime();

							labelMaxWidth.setText(DateUtils.formatDateTime(getContext(), c.getTime().getTime(), DateUtils.FORMAT_SHOW_TIME));

							// The huge maximum width stops wrapping, so this is the single-line
							// text width.
							int width = customViewMeasureViewWithMaxWidth(labelMaxWidth, 9999999).width;
							if(width > maxWidth)
							{
								maxWidth = width;
								_dateStartsOnLayout = c.getTime();
							}
						}
					}

					_viewContent.removeView(labelMaxWidth);
				}
				dateStartsOn = _dateStartsOnLayout;
			}

			text = DateUtils.formatDateTime(getContext(), dateStartsOn.getTime(), DateUtils.FORMAT_SHOW_TIME);
		}

		return text;
	}
	
	/**
	 * Returns the hour count with the short hour string, a space, and the minute count with the
	 * short minute string, dropping a part that is zero. It returns null when either date is
	 * missing or both parts are zero. With forLayout set, it returns a fixed sample with two-digit
	 * minutes that is used only to size the label.
	 */
	private String getTextDuration(boolean forLayout)
	{
		String text = null;
		
		if(forLayout)
		{
			text = String.format("8 %s 55 %s", getContext().getString(R.string.DateDurationShortHour), getContext().getString(R.string.DateDurationShortMinute));
		}
		else
		{
			if(_sessionContainer.getStartsOn() != null && _sessionContainer.getEndsOn() != null)
			{
				text = "";
				
				Calendar c = Calendar.getInstance();
				c.setTimeZone(TimeZone.getTimeZone("UTC"));
				// The difference in milliseconds is read as a UTC time so the hour and minute
				// fields give the span with no time-zone shift; 5,400,000 ms (90 minutes) reads as
				// hour 1, minute 30. Only these two fields are read, so whole days are not shown.
				c.setTimeInMillis(_sessionContainer.getEndsOn().getTime() - _sessionContainer.getStartsOn().getTime());
				
				if(c.get(Calendar.HOUR_OF_DAY) > 0)
				{
					text += String.format("%d %s", c.get(Calendar.HOUR_OF_DAY), getContext().getString(R.string.DateDurationShortHour));
				}
				if(c.get(Calendar.MINUTE) > 0)
				{
					// The space is added only after an hour part, so a 45-minute span gives just
					// the minute part.
					if(c.get(Calendar.HOUR_OF_DAY) > 0)
						text += " ";
					
					text += String.format("%d %s", c.get(Calendar.MINUTE), getContext().getString(R.string.DateDurationShortMinute));
				}
				
				// An empty result, such as a span under one minute, becomes null.
				if(text.length() <= 0)
					text = null;
			}
		}
			
		return(text);
	}
	
	/**
	 * Places the children from left to right, then resizes the content and this view. It relies on
	 * the label sizes set by createLabelWithText, and on _viewContent already having its width,
	 * since the title and subtitle widths come from it.
	 */
	private void updateLayout()
	{
		int x = Styles.marginDefault();
		
		Rect frameLabelStartsOn = Rect.fromLayoutParams(_labelStartsOn.getLayoutParams());
		
		frameLabelStartsOn.origin = new Point(x, Styles.marginDefault());
		_labelStartsOn.setLayoutParams(frameLabelStartsOn.toLayoutParams());
		
		Rect frameLabelDuration = Rect.fromLayoutParams(_labelDuration.getLayoutParams());
		frameLabelDuration.origin = new Point(x, frameLabelStartsOn.bottom());
		_labelDuration.setLayoutParams(frameLabelDuration.toLayoutParams());
		
		// The circle starts one margin right of whichever time label is wider.
		x = Math.max(frameLabelStartsOn.right(), frameLabelDuration.right());
			
		x += Styles.marginDefault();
		_viewCircle.setFrame(_viewCircle.getBounds().offset(x, Styles.marginDefault()));
		x = _viewCircle.getFrame().right();
		
		x += Styles.marginDefault();
		// The title and subtitle fill the space from x to one margin before the content's right
		// edge, and their heights are measured at that width, so long text wraps.
		Rect frameLabelTitle = new Rect(x, Styles.marginDefault(), _viewContent.getBounds().width() - x - Styles.marginDefault(), 0);
		frameLabelTitle.size.height = customViewMeasureViewWithMaxWidth(_labelTitle, frameLabelTitle.width()).height;
		_labelTitle.setLayoutParams(frameLabelTitle.toLayoutParams());
		
		Rect frameLabelSubtitle = new Rect(x, frameLabelTitle.bottom(), _viewContent.getBounds().width() - x - Styles.marginDefault(), 0);
		frameLabelSubtitle.size.height = customViewMeasureViewWithMaxWidth(_labelSubtitle, frameLabelSubtitle.width()).height;
		_labelSubtitle.setLayoutParams(frameLabelSubtitle.toLayoutParams());
		
		//update content frame
		Rect frame = _viewContent.getFrame();
		// The content height is the bottom of the tallest of the three columns plus one bottom
		// margin.
		frame.size.height = Math.max(frameLabelDuration.bottom(), _viewCircle.getFrame().bottom());
		frame.size.height = Math.max(frame.height(), frameLabelSubtitle.bottom());
		frame.size.height += Styles.marginDefault();
		// The content frame is set before the separator so the separator takes the new content
		// height; its x at the circle's horizontal center runs the line through the circle.
		_viewContent.setFrame(frame);
		
		//update line separator
		_viewSeparator.setFrame(new Rect(_viewCircle.getFrame().left() + _viewCircle.getFrame().width() / 2, 0, _viewSeparator.getFrame().width(), _viewContent.getBounds().height()));
		
		//update this height
		frame = getFrame();
		frame.size.height = _viewContent.getFrame().bottom();
        setFrame(frame);
	}
	
	@Override
	public void load()
	{
		super.load();

		// The icon is decoded at the image view's size; with no icon path, the view keeps whatever
		// it already showed.
		if(_sessionContainer.getFilePathIcon() != null)
		{
			Rect frameImageView = Rect.fromLayoutParams(_viewImage.getLayoutParams());
			Bitmap bitmap = Styles.getBitmapFromFile(_sessionContainer.getFilePathIcon(), frameImageView.size);
			_viewImage.setImageBitmap(bitmap);
		}
	}

	@Override
	public void unload()
	{
		super.unload();

		// A transparent color replaces the bitmap, dropping the view's reference to the decoded
		// icon.
		_viewImage.setImageResource(android.R.color.transparent);
	}

	@Override
	protected void loadView()
	{
		super.loadView();
		
        //start time
		_labelStartsOn = createLabelWithText(getTextStartsOn(true), Styles.fontDefault(), Styles.colorTextAlternative1());
		// The label was measured with the widest layout text, and setting the real text does not
		// change its layout params, so its frame fits every possible start time.
		_labelStartsOn.setText(getTextStartsOn(false));
		
        //duration
		_labelDuration = createLabelWithText(getTextDuration(true), Styles.fontDefault(), Styles.color2());
		// This follows the same pattern as the start time: sized from the fixed sample, then given
		// the real duration, which may be null.
		_labelDuration.setText(getTextDuration(false));
        
        //title
        _labelTitle = createLabelWithText(_sessionContainer.getTitle(), Styles.fontDefault(), Styles.colorTextDefault());
        
        //subtitle
        _labelSubtitle = createLabelWithText(_sessionContainer.getPreviewSubtitle(), Styles.fontDefault(), Styles.colorTextAlternative1());
        
        //line separator
        _viewSeparator = new CustomView(getContext());
        // The separator is added before the circle, so the circle, drawn later, covers the line.
        _viewContent.addView(_viewSeparator);
        // The separator starts one dp wide with zero height; updateLayout gives it the full
        // content height.
        _viewSeparator.setFrame(new Rect(0, 0, Styles.ConvertDPToPX(1), 0));
        _viewSeparator.setBackgroundColor(Styles.colorGray());
        
        //view circle image
        _viewCircle = new CustomView(getContext());
        _viewContent.addView(_viewCircle);
        _viewCircle.setFrame(new Rect(0, 0, Styles.ConvertDPToPX(40), Styles.ConvertDPToPX(40)));
        
        GradientDrawable drawable = new GradientDrawable();
        // A corner radius of half the 40dp width turns the white square background into a circle.
        drawable.setCornerRadius(_viewCircle.getBounds().width() / 2);
        drawable.setColor(Color.WHITE);
        drawable.setStroke(0, 0);
        _viewCircle.setBackgroundDrawable(drawable);
        
        //image view
        _viewImage = new ImageView(getContext());
        _viewCircle.addView(_viewImage);
        // The icon sits inside the circle inset by 5dp, and CENTER_INSIDE scales it down to fit
        // without cropping.
        _viewImage.setLayoutParams(_viewCircle.getBounds().inset(new Size(Styles.ConvertDPToPX(5), Styles.ConvertDPToPX(5))).toLayoutParams());
        _viewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        
        // updateLayout can only run now, once every child it positions exists.
        updateLayout();
	}

	/**
	 * Creates a label in _viewContent with the default text size and sizes it to its unwrapped
	 * text; its origin is left for updateLayout to set.
	 */
	private TextView createLabelWithText(String text, Typeface font, int color)
	{
		TextView label = new TextView(getContext());
		_viewContent.addView(label);
		label.setTextColor(color);
		label.setTypeface(font);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
		label.setText(text);

        Rect frame = new Rect();
        frame.size = customViewMeasureViewWithMaxWidth(label, 9999999);
        label.setLayoutParams(frame.toLayoutParams());

		return(label);
	}
}
