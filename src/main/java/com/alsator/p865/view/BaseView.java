/*
 * Root class for the app's full-screen views: it fetches the shared Model on initialize and drops
 * it on dispose, sizes itself in loadView to a static screen size that setScreenSize must have
 * stored first, and builds buttons whose clicks all come back through onClick to the overridable
 * buttonClicked. It also offers a recursive search for descendant views of a given class, and
 * keyboard hooks that do nothing here and that subclasses override.
 */
package com.alsator.p865.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.alsator.p865.model.Model;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;

import java.util.ArrayList;

public abstract class BaseView extends CustomView implements View.OnClickListener{
	
	/**
	 * Shared by every instance; loadView dereferences it, so it must be set before the first view
	 * loads.
	 */
	private static Size _screenSize;
	
	protected Model _model;
	
	public BaseView(Context context) {
		super(context);
	}
	
	public BaseView(Context context, Object parameter) {
		super(context, parameter);
	}
	
	@Override
	protected void initialize(Object parameter) {
		super.initialize(parameter);
		
		_model = Model.getInstance();
	}
	
	@Override
	public void dispose() {
		
		// null references of members
		
		_model = null;
		
		super.dispose();
	}
	
	protected void updateState(){
		
	}
	
	protected void buttonClicked(View view){
	}
	
	/**
	 * Returns matches in depth-first order, each parent before its children, and never includes
	 * this view itself; an empty list means no descendant matched.
	 */
	protected <T extends View> ArrayList<T> baseViewGetAllSubViewsOfClass(Class<T> class_){
		
		ArrayList<T> result = new ArrayList<T>();
		getAllSubViewsOfClass(class_,
				this, 
				result);
		return result;
	}
	
	private <T extends View> void getAllSubViewsOfClass(Class<T> class_,
			View parentView,
			ArrayList<T> result){
		if(parentView != this
				&& class_.isInstance(parentView)){
			result.add(class_.cast(parentView));
		}
		
		// Recursion enters every ViewGroup whether or not it matched, so matches nested inside
		// other matches are collected too.
		if(parentView instanceof ViewGroup){
			ViewGroup parentViewGroup =(ViewGroup)parentView;
			for(int count = 0; count < parentViewGroup.getChildCount(); count++){
				getAllSubViewsOfClass(
						class_, 
						parentViewGroup.getChildAt(count), 
						result);
			}
			return;
		}
	}
	
	@Override
	protected void loadView(){
		super.loadView();
		
		// set frame
		
		setFrame(new Rect(0, 0, _screenSize.width, _screenSize.height));
		
		// set background
		
		setBackgroundColor(Styles.colorBackgroundWindow());
	}
	
	protected CustomButton baseViewCreateButtonWithImage(int imageResource){
		// The resource must decode to a BitmapDrawable or the cast throws.
		return baseViewCreateButtonWithImage((BitmapDrawable)getContext().getResources().getDrawable(
				imageResource));
	}
	
	protected CustomButton baseViewCreateButtonWithImage(BitmapDrawable drawable){
		return baseViewCreateButtonWithImage(drawable.getBitmap());
	}
	
	protected CustomButton baseViewCreateButtonWithImage(Bitmap bitmap){
		CustomButton customButton = new CustomButton(getContext());
		// The button takes the bitmap's pixel size and sits at the origin.
		customButton.setFrame(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
		customButton.setBackgroundImage(bitmap);
		customButton.setOnClickListener(this);
		return customButton;
	}
	
	protected CustomButton baseViewCreateButtonWithText(int stringResource){
		return baseViewCreateButtonWithText(getContext().getResources().getString(stringResource));
	}
	
	protected CustomButton baseViewCreateButtonWithText(String text){
		CustomButton customButton = new CustomButton(getContext());
		// Inset by one default margin and narrowed by two, so a 320-wide frame with a margin of 10
		// gives 10 and 300.
		customButton.setFrame(new Rect(
				Styles.marginDefault(), 
				0, 
				getFrame().width() - Styles.marginDefault() * 2, 
				Styles.heightDefault1()));
		customButton.setText(text);
		customButton.setOnClickListener(this);
		return customButton;
	}
	
	public boolean baseViewHandlesKeyboard(){
		return false;
	}
	
	public void baseViewKeyboardDidShowWithHeight(int keyboardHeight){
		
	}
	
	public void baseViewKeyboardDidHideWithHeight(int keyboardHeight){
		
	}
	
	@Override
	public void onClick(View v) {
		buttonClicked(v);
	}
	
	public static void setScreenSize(Size screenSize){
		_screenSize = screenSize;
	}

}
