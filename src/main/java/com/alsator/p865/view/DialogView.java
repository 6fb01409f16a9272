/*
 * Shows the Model's current dialog as a single template that fades in over the app and fades out
 * when the dialog changes or clears. Model "dialog" property events drive updateStateAnimated with
 * animation, while load runs it once without. Replacing a dialog first detaches the old template,
 * so old and new can be on screen together until the old fade ends and that template is disposed.
 * The view itself is GONE whenever no dialog remains once a fade-out finishes.
 */
package com.alsator.p865.view;

import android.content.Context;
import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.alsator.p865.valueObjects.DialogBase;
import com.alsator.p865.view.controls.AlphaAnimation;
import com.alsator.p865.view.controls.SimplifiedAnimationListener;
import com.alsator.p865.view.selectors.DialogTemplateSelector;
import com.alsator.p865.view.templates.DialogBaseTemplate;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class DialogView extends BaseView implements PropertyChangeListener{
	
	private DialogBaseTemplate _visibleTemplate;
	
	public DialogView(Context context) {
		super(context);
	}
	
	private void updateStateAnimated(boolean animated){
		if(_model.getDialog() != null){
			if(_visibleTemplate != null){
				// The same dialog object is already on screen, so nothing is restarted.
				if(_visibleTemplate.getDialog() == _model.getDialog()){
					return;
				}else{
					hideVisibleTemplateAnimated(animated);
				}
			}
			
			showDialogAnimated(_model.getDialog(),
					animated);
		}else{
			hideVisibleTemplateAnimated(animated);
		}
	}
	
	private void showDialogAnimated(DialogBase dialog,
			final boolean animated){
		// Only one template is created at a time; when replacing one, the caller clears
		// _visibleTemplate beforehand.
		if(_visibleTemplate == null){
			setVisibility(VISIBLE);
			
			_visibleTemplate = DialogTemplateSelector.selectTemplateForDialog(
					dialog, 
					getContext());
			addView(_visibleTemplate);
			_visibleTemplate.setFrame(getBounds());
			_visibleTemplate.load();
			
			AlphaAnimation animation = new AlphaAnimation(_visibleTemplate, 1.0f);
			// A zero duration lets the non-animated path reach the template through the same end
			// callback.
			animation.setDuration(animated ? _visibleTemplate.getDefaultAnimationDuration() : 0);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.setAnimationListener(new SimplifiedAnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					_visibleTemplate.show();
					_visibleTemplate.showCompleted(animated);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			_visibleTemplate.startAnimation(animation);
		}
	}
	
	private void hideVisibleTemplateAnimated(boolean animated){
		if(_visibleTemplate != null){
			final DialogBaseTemplate visibleTemplate = _visibleTemplate;
			// Cleared before the fade so a following showDialogAnimated can create the next
			// template at once.
			_visibleTemplate = null;
			
			AlphaAnimation animation = new AlphaAnimation(visibleTemplate, 0.0f);
			animation.setDuration(animated ? visibleTemplate.getDefaultAnimationDuration() : 0);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.setAnimationListener(new SimplifiedAnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					visibleTemplate.hide();
					visibleTemplate.unload();
					visibleTemplate.dispose();
					
					// Checked at fade end because a new dialog may have arrived meanwhile, and
					// hiding this view would hide that one too.
					if(_model.getDialog() == null){
						setVisibility(GONE);
					}
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			visibleTemplate.startAnimation(animation);
		}
	}
	
	@Override
	public void load() {
		super.load();
		
		_model.addPropertyChangeListener(this);
		
		// Starts hidden; updateStateAnimated makes it visible again if a dialog is already set.
		setVisibility(GONE);
		
		updateStateAnimated(false);
	}
	
	@Override
	public void unload() {
		super.unload();
		
		_model.removePropertyChangeListener(this);
	}
	
	@Override
	protected void loadView() {
		super.loadView();
		
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if(event.getSource() == _model
				&& event.getPropertyName().equals("dialog")){
			updateStateAnimated(true);
		}
	}
}
