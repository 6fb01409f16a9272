/*
 * Shows the container's HTML text as one label in the content view, one margin below the top, and
 * sizes the content and this template to fit it.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.widget.TextView;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerText;
import com.alsator.p865.view.styles.Styles;

public class ContainerPreviewTextTemplate extends ContainerPreviewBaseTemplate
{
	public ContainerText _textContainer;

	@Override protected boolean previewBaseTemplateHasColoredBar()
	{
		return false;
	}

	public ContainerPreviewTextTemplate(ContainerBase container, Context context)
	{
		super(container, context);
	}

	@Override protected void initialize(Object object)
	{
		super.initialize(object);

		_textContainer = (ContainerText)object;
	}

	@Override protected void loadView()
	{
		super.loadView();

		Rect frame = _viewContent.getFrame();
		// The height starts at zero, so a null or empty text leaves the content with no height.
		frame.size.height = 0;

		//html text
		if(_textContainer.getText() != null && _textContainer.getText().length() > 0)
		{
			TextView label = baseTemplateCreateLabelHTML(_viewContent, _textContainer.getText(), Styles.marginDefault() * 2);

			// The label is pushed down one margin; with the margin added below, the text gets
			// equal space above and below.
			Rect frameLabel = Rect.fromLayoutParams(label.getLayoutParams()).offset(0, Styles.marginDefault());
			label.setLayoutParams(frameLabel.toLayoutParams());

			frame.size.height = frameLabel.bottom();
			frame.size.height += Styles.marginDefault();//margin
		}

        //update content size
        _viewContent.setFrame(frame);

        //update this height
		frame = getFrame();
		frame.size.height = _viewContent.getFrame().bottom();
        setFrame(frame);
	}
}
