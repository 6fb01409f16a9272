/*
 * Root view that holds the containers view and, added after it and so drawn on top, the dialog
 * view, both framed to its own bounds. The lifecycle calls load, show, hide and unload run on
 * itself first and then on both children. It infers the soft keyboard from its own height changes
 * and passes the shown or hidden height to every BaseView below it.
 */
package com.alsator.p865.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alsator.p865.view.controls.CustomView;

import java.util.ArrayList;

public class MainView extends BaseView{
	
	private ContainersView _viewControllerContainers;
	private CustomView _viewDialog;
	
	/**
	 * Height recorded before the first shrink; 0 until the first size change after the initial
	 * layout.
	 */
	private int _heightBeforeKeyboard = 0;
	
	/**
	 * Cached bounds returned by getBounds, replaced on each layout pass.
	 */
	private Rect _boundsLayout;
	
	public MainView(Context context) {
		super(context);
	}
	
	@Override
	protected void initialize(Object parameter) {
		super.initialize(parameter);
		
		_boundsLayout = new Rect();
	}
	
	@Override
	public void dispose() {
		
		// Only the dialog view is disposed here.
		_viewDialog.dispose();
		
		super.dispose();
	}
	
	@Override
	public void load() {
		super.load();
		
		_viewControllerContainers.load();
		_viewDialog.load();
	}
	
	@Override
	public void show() {
		super.show();
		
		_viewControllerContainers.show();
		_viewDialog.show();
	}
	
	@Override
	public void hide() {
		super.hide();
		
		_viewControllerContainers.hide();
		_viewDialog.hide();
	}
	
	@Override
	public void unload() {
		super.unload();
		
		_viewControllerContainers.unload();
		_viewDialog.unload();
	}
	
	@Override
	protected void loadView(){
		super.loadView();
		
		setLayoutParams(
				new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		
		_viewControllerContainers = new ContainersView(getContext());
		addView(_viewControllerContainers);
		_viewControllerContainers.setFrame(getBounds());
		
		_viewDialog = new DialogView(getContext());
		addView(_viewDialog);
		_viewDialog.setFrame(getBounds());
	}
	
	@Override
	protected void onSizeChanged(final int w,
			final int h,
			final int oldw,
			final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// A zero old width marks the first layout, which is not a keyboard change.
		if(oldw != 0){
			// Posted so the keyboard callbacks run after this size pass finishes.
			post(new Runnable() {
				
				@Override
				public void run() {
					
					if(_heightBeforeKeyboard == 0){
						_heightBeforeKeyboard = oldh;
					}
					
					// calling this in onSizeChanged is a bit wrong but it seems 
					// that there is no other event that is raised when the keyboard hides.
					// this can only causes problem if someone resizes these views by code
					
					if(oldh != _heightBeforeKeyboard){
						baseViewKeyboardDidHideWithHeight(_heightBeforeKeyboard - oldh);
					}
					
					// With a full height of 1000: shrinking to 600 reports a show of 400; growing
					// back from 600 reports a hide of 400; going from 600 to 550 reports a hide of
					// 400 and then a show of 450.
					if(h < _heightBeforeKeyboard){
						baseViewKeyboardDidShowWithHeight(_heightBeforeKeyboard - h);
					}
				}
			});
			
		}
	}
	
	@Override
	public Rect getBounds() {
		return _boundsLayout;
	}
	
	@Override
	protected void customViewUpdateLayout() {
		super.customViewUpdateLayout();
		
		// _boundsLayout is refreshed first, so the children are framed with this pass's bounds.
		_boundsLayout = super.getBounds();
		
		// Children are null until loadView creates them, so earlier layout passes skip them.
		if(_viewControllerContainers != null){
			_viewControllerContainers.setFrame(getBounds());
		}
		
		if(_viewDialog != null){
			_viewDialog.setFrame(getBounds());
		}
		
		setLayoutParams(
				new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public void baseViewKeyboardDidShowWithHeight(int keyboardHeight) {
		super.baseViewKeyboardDidShowWithHeight(keyboardHeight);
		
		// propagate change to all child base views
		
		ArrayList<BaseView> baseViews = baseViewGetAllSubViewsOfClass(BaseView.class);
		for(BaseView baseView : baseViews){
			baseView.baseViewKeyboardDidShowWithHeight(keyboardHeight);
		}
	}
	
	@Override
	public void baseViewKeyboardDidHideWithHeight(int keyboardHeight) {
		super.baseViewKeyboardDidHideWithHeight(keyboardHeight);
		
		// propagate change to all child base views
		
		ArrayList<BaseView> baseViews = baseViewGetAllSubViewsOfClass(BaseView.class);
		for(BaseView baseView : baseViews){
			baseView.baseViewKeyboardDidHideWithHeight(keyboardHeight);
		}
	}
}
