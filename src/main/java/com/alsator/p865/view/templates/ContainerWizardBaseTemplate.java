package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerWizardBase;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

/**
 * This class is used as a view template for ContainerWizardBase.<br>
 * <br>
 * It takes the respective ContainerWizardBase as its context.
 *
 */
public class ContainerWizardBaseTemplate extends ContainerBaseTemplate {

	//
	// MARK: private variables
	//
	private ContainerWizardBase _wizardContainer;

	//
	// MARK: protected variables
	//
	protected CustomButton _buttonNext;
	protected CustomButton _buttonSkip;
	
	//
	// MARK: constructor
	//
    /**
     * Instantiates the container wizard base template.
     *
     * @param containerBase the associated container
     * @param context the context
     */
    public ContainerWizardBaseTemplate(ContainerBase containerBase, Context context)
	{
		super(containerBase, context);

	}

	//
	// MARK: inits and loads

	@Override
	protected void initialize(Object context) {
		super.initialize(context);
		
		// save context
		_wizardContainer = (ContainerWizardBase)context;
		
	}

	//
	// MARK: events
	//
	
	@Override
	protected void buttonClicked(View sender) {
		super.buttonClicked(sender);
		
		if(sender == _buttonNext) {
			_wizardContainer.getCommandNext().execute(null);
		} else if(sender == _buttonSkip) {
			_wizardContainer.getCommandSkip().execute(null);
		}
		
	}
	
	//
	// MARK: load and unload
	//
	
	@Override
	protected void loadView() {
		super.loadView();
		
		Object content;
		
		int y = Styles.marginDefault();
		int i = 0;
		
		// The loop stops at the first null, so subclasses must return items at consecutive indices
		// starting at 0.
		while((content = wizardBaseTemplateGetContextAtIndex(i)) != null) {
			
			if(content instanceof BitmapDrawable) {
				// images start at the top
				y = 0;
				Bitmap image = ((BitmapDrawable)content).getBitmap();
				// create image view
				ImageView viewImage = new ImageView(getContext());
				_viewContent.addView(viewImage);
				
				CustomView.Rect frame = new CustomView.Rect(0, y, _viewContent.getBounds().width(), 0);
				
				// adjust height
				frame.size.height = (int)((double)frame.width()/(double)image.getWidth() * image.getHeight());
				
				// create layout params
				viewImage.setLayoutParams(frame.toLayoutParams());
				viewImage.setImageBitmap(image);
				// adjust y
				y = frame.bottom();
				
			} else if(content instanceof String) {
				y += Styles.marginDefault();
				
				String text = (String)content;
				// create label
				TextView label = baseTemplateCreateLabelHTML(_viewContent, text, Styles.marginDefault()*2);
				CustomView.Rect frame = CustomView.Rect.fromLayoutParams(label.getLayoutParams()).offset(0, y);
				label.setLayoutParams(frame.toLayoutParams());
				
				// adjust y
				y = frame.bottom();
				y += Styles.marginDefault();
				
			}
			
			// adjust y
			y += Styles.marginDefault();
			
			i++;
			
		}
		
		// buttons
		
		// next
		if(_wizardContainer.getCommandNext() != null && _wizardContainer.getCommandNext().canExecute(null)) {
			
			_buttonNext = baseViewCreateButtonWithText(wizardBaseTemplateGetButtonTextNext());
			_viewContent.addView(_buttonNext);
			
			_buttonNext.setFrame(_buttonNext.getFrame().offset(0, y));
			y = _buttonNext.getFrame().bottom();
			y += Styles.marginDefault();
			
		}

		// skip
		if(_wizardContainer.getCommandSkip() != null && _wizardContainer.getCommandSkip().canExecute(null)) {
			
			_buttonSkip = baseViewCreateButtonWithText(wizardBaseTemplateGetButtonTextSkip());
			_viewContent.addView(_buttonSkip);
			
			_buttonSkip.setFrame(_buttonSkip.getFrame().offset(0, y));
			_buttonSkip.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
			_buttonSkip.getTextLabel().setTextColor(Styles.colorTextDefault());
			
			y = _buttonSkip.getFrame().bottom();
			y += Styles.marginDefault();
			
		}
		
		// change content view height
		CustomView.Rect frameViewContent = _viewContent.getFrame();
		// The content height is the bottom of the last element plus one margin.
		frameViewContent.size.height = y;
		_viewContent.setFrame(frameViewContent);
				
	}
	
	//
	// MARK: templates
	//

	protected Object wizardBaseTemplateGetContextAtIndex(int index) {
		// aimed to be overriden by child classes, e.g. for different screens
		return null;
	}

	protected int wizardBaseTemplateGetButtonTextNext() {
		return R.string.WizardButtonNext;
	}
	
	protected int wizardBaseTemplateGetButtonTextSkip() {
		return R.string.WizardButtonSkip;
	}
	
	@Override
	protected void baseTemplateSetNavigationTitle() {
		_barNavigationLabelTitle.setText(R.string.WizardNavigationTitle);
	}
	
}
