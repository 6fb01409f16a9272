package com.alsator.p865.view;

import android.content.Context;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ObservableStack;
import com.alsator.p865.view.controls.SimplifiedAnimationListener;
import com.alsator.p865.view.selectors.ContainerTemplateSelector;
import com.alsator.p865.view.templates.ContainerBaseTemplate;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

/**
 * Keeps one template per opened container, in stack order, and shows only the top one; templates
 * being animated out wait in _templatesRemoved until they are detached.
 */
public class ContainersView extends BaseView implements ObservableStack.IObservableStackListener<ContainerBase>, PropertyChangeListener {
	
	private ArrayList<ContainerBaseTemplate> _templates = new ArrayList<ContainerBaseTemplate>();
	private ArrayList<ContainerBaseTemplate> _templatesRemoved = new ArrayList<ContainerBaseTemplate>();
	
	private Handler _timerUpdateTemplates;
	
	public ContainersView(Context context) {
		super(context);
	}
	
	private void updateTemplatesAfterStackUpdate(){
		
		// update templates shortly after the opened containers have been modified
		
		if(_timerUpdateTemplates != null){
			// Cancels any pending update so a burst of stack changes results in a single template
			// refresh.
			_timerUpdateTemplates.removeCallbacksAndMessages(null);
			_timerUpdateTemplates = null;
		}
		
		_timerUpdateTemplates = new Handler();
		_timerUpdateTemplates.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				_timerUpdateTemplates = null;
				timerUpdateTemplatesEllapsed();
			}
		}, 10);
	}
	
	private void timerUpdateTemplatesEllapsed(){
		updateTemplates(getIsVisible());
	}
	
	private void updateTemplates(boolean animated){
		// Both indices start past the end, meaning nothing to add and nothing to remove, and are
		// lowered at the first position where the stack and templates stop matching by identity.
		int indexStartForContainersToAdd = _model.getOpenedContainers().size();
		int indexEndForTemplatesToRemove = _templates.size();
		
		// detect new containers to add, if a container is not at the same
		// position as before we remove all containers from this position
		
		for(int countForContainers = 0; countForContainers < _model.getOpenedContainers().size(); countForContainers++){
			ContainerBase openedContainer = _model.getOpenedContainers().get(countForContainers);
			if(_templates.size() > countForContainers){
				if(_templates.get(countForContainers).getContainer() != openedContainer){
					indexStartForContainersToAdd = countForContainers;
					break;
				}
			}else{
				indexStartForContainersToAdd = countForContainers;
				break;
			}
		}
		
		// detect old containers to remove, if a container is not at the same
		// position as before we remove all containers from this position
		
		for(int templateToRemoveCount = 0; templateToRemoveCount < _templates.size(); templateToRemoveCount++){
			ContainerBaseTemplate containerTemplate = _templates.get(templateToRemoveCount);
			if(_model.getOpenedContainers().size() > templateToRemoveCount){
				if(_model.getOpenedContainers().get(templateToRemoveCount) != containerTemplate.getContainer()){
					indexEndForTemplatesToRemove = templateToRemoveCount;
					break;
				}
			}else{
				indexEndForTemplatesToRemove = templateToRemoveCount;
				break;
			}
		}
		
		if(indexStartForContainersToAdd < _model.getOpenedContainers().size()
				|| indexEndForTemplatesToRemove < _templates.size()){
		
			// first animation and then delete templates if required
			
			ContainerBaseTemplate lastVisibleTemplate = null;
			if(_templates.size() > 0){
				lastVisibleTemplate = _templates.get(_templates.size() - 1);
			}
			
			// Removing at the same index repeatedly drops the tail; the views stay attached until
			// updateTemplatesVisibility detaches them after any animation.
			while(_templates.size() > indexEndForTemplatesToRemove){
				ContainerBaseTemplate lastTemplateToRemove = _templates.get(indexEndForTemplatesToRemove);
				_templates.remove(lastTemplateToRemove);
				_templatesRemoved.add(lastTemplateToRemove);
			}
			
			if(indexStartForContainersToAdd < _model.getOpenedContainers().size()){
				for(int countAdd = indexStartForContainersToAdd; countAdd < _model.getOpenedContainers().size(); countAdd++){
					ContainerBase containerToAdd = _model.getOpenedContainers().get(countAdd);
					ContainerBaseTemplate containerTemplate = ContainerTemplateSelector.selectTemplateForContainer(
							containerToAdd, 
							getContext());
					_templates.add(containerTemplate);
					addView(containerTemplate);
					// New templates start GONE so only the one chosen for the animation, or the
					// final visibility pass, becomes visible.
					containerTemplate.setFrame(getBounds());
					containerTemplate.setVisibility(GONE);
				}
				
				// show template with animation now
				
				if(animated){
					// we need the animation on the last template only, or it is mostly not
					// visible because it is behind the new added template
					showTemplate(_templates.get(_templates.size() - 1), 
							lastVisibleTemplate);
				}else{
					updateTemplatesVisibility();
				}
			}else{
				if(_templatesRemoved.size() > 0){
					
					// hide template with animation now
					
					if(animated){
						// we need the animation on the last template only, or it is mostly not
						// visible because it is behind the new added template
						// An emptied stack leaves no template to show below.
						hideTemplate(lastVisibleTemplate,
								_templates.isEmpty() ? null : _templates.get(_templates.size() - 1));
					}else{
						updateTemplatesVisibility();
					}
				}
			}
		}else{
			updateTemplatesVisibility();
		}
	}
	
	/**
	 * Detaches and unloads templates that are queued for removal, then makes only the last
	 * template visible, loaded and shown, matching this view's own loaded and visible state.
	 */
	private void updateTemplatesVisibility(){
		
		// we need to delete templates after the animation has ended on them or they are not visible anymore
		
		while(_templatesRemoved.size() > 0){
			ContainerBaseTemplate removedTemplate = _templatesRemoved.get(0);
			
			if(removedTemplate.getIsVisible()){
				removedTemplate.hide();
			}
			
			removedTemplate.removeFromSuperview();
			
			if(removedTemplate.getIsLoaded()){
				removedTemplate.unload();
			}
			
			_templatesRemoved.remove(removedTemplate);
		}
		
		// update all templates now
		
		for(int countTemplate = 0; countTemplate < _templates.size(); countTemplate++){
			ContainerBaseTemplate containerBaseTemplate = _templates.get(countTemplate);
			
			if(countTemplate < _templates.size() - 1){
				
				// not last container
				
				// always hide this container, because the last container is on top
				
				if(containerBaseTemplate.getIsVisible()
						&& (!getIsVisible()
								|| countTemplate < _templates.size() - 1)){
					// hide container if visible and not last one
					containerBaseTemplate.hide();
				}
				
				if(containerBaseTemplate.getVisibility() != GONE){
					containerBaseTemplate.setVisibility(GONE);
				}
				
				if(containerBaseTemplate.getIsLoaded()
						&& (!getIsLoaded()
									|| countTemplate < _templates.size() - 1)){
					// unload container if not the last one
					containerBaseTemplate.unload();
				}
			}
			
			if(countTemplate == _templates.size() - 1){
				
				// last container
				
				if(getIsLoaded()
						&& !containerBaseTemplate.getIsLoaded()){
					containerBaseTemplate.load();
				}
				
				if(containerBaseTemplate.getVisibility() == GONE){
					containerBaseTemplate.setVisibility(VISIBLE);
				}
				
				// show the last container now
				
				if(getIsVisible()
						&& !containerBaseTemplate.getIsVisible()){
					// show container
					containerBaseTemplate.show();
				}
			}
		}
	}
	
	private void showTemplate(final ContainerBaseTemplate templateToShow,
			final ContainerBaseTemplate templateToHide){
		
		// The incoming template is made visible and loaded before its fade so its content exists
		// while its alpha rises from 0 to 1.
		if(templateToShow.getVisibility() != VISIBLE){
			templateToShow.setVisibility(VISIBLE);
		}
		
		if(templateToHide != null
				&& templateToHide.getIsVisible()){
			templateToHide.hide();
		}
		
		if(templateToShow.getIsLoaded() == false){
			templateToShow.load();
		}
		
		// create animations and start them now
		
		AlphaAnimation animationAlpha = new AlphaAnimation(0.0f, 1.0f);
	    animationAlpha.setDuration(300);
	    animationAlpha.setAnimationListener(new SimplifiedAnimationListener() {
	    	@Override
	    	public void onAnimationEnd(Animation animation) {
	    		completeShowAnimation(templateToShow,
	    				templateToHide);
	    	}
	    });
	    templateToShow.startAnimation(animationAlpha);
	    
	    if(templateToHide != null){
	    	AlphaAnimation animationAlphaHide = new AlphaAnimation(1.0f, 0.0f);
		    animationAlphaHide.setDuration(300);
		    templateToHide.startAnimation(animationAlphaHide);
	    }
	}
	
	/**
	 * Runs when the fade-in ends; the covered template is unloaded and a final visibility pass
	 * settles the stack.
	 */
	private void completeShowAnimation(ContainerBaseTemplate templateToShow,
			ContainerBaseTemplate templateToHide){
		
		// unload template that was below the animate one
		
		if(templateToHide != null
				&& templateToHide.getIsLoaded()){
			templateToHide.unload();
		}
		
		// show template that we animated once the one below is not visible
		
		if(templateToHide == null
				|| !templateToHide.getIsVisible()){
			templateToShow.show();
		}
		
		// update visibility after we settled
		
		updateTemplatesVisibility();
	}
	
	/**
	 * Fades out the old top while the next one below fades in over the same 300 ms.
	 */
	private void hideTemplate(final ContainerBaseTemplate templateToHide,
			final ContainerBaseTemplate templateToShow){
		
		if(templateToHide.getIsVisible()){
			templateToHide.hide();
		}
		
		// create animations and start them now
		
		AlphaAnimation animationAlpha = new AlphaAnimation(1.0f, 0.0f);
	    animationAlpha.setDuration(300);
	    animationAlpha.setAnimationListener(new SimplifiedAnimationListener() {
	    	@Override
	    	public void onAnimationEnd(Animation animation) {
	    		completeHideAnimation(templateToShow,
	    				templateToHide);
	    	}
	    });
	    templateToHide.startAnimation(animationAlpha);
	    
	    if(templateToShow != null){
	    	if(templateToShow.getVisibility() != VISIBLE){
				templateToShow.setVisibility(VISIBLE);
			}
	    	
	    	if(templateToShow.getIsLoaded() == false){
				templateToShow.load();
			}
	    	
	    	AlphaAnimation animationAlphaShow = new AlphaAnimation(0.0f, 1.0f);
		    animationAlphaShow.setDuration(300);
		    templateToShow.startAnimation(animationAlphaShow);
	    }
	}
	
	private void completeHideAnimation(ContainerBaseTemplate templateToShow,
			ContainerBaseTemplate templateToHide){
		
		// unload template that we animated out
		
		if(templateToHide.getIsLoaded()){
			templateToHide.unload();
		}
		
		// show the remaining template once the hidden one is not visible
		
		if(templateToShow != null
				&& !templateToHide.getIsVisible()){
			templateToShow.show();
		}
		
		// update visibility after we settled
		
		updateTemplatesVisibility();
	}
	
	@Override
	public void load(){
		super.load();
		
		_model.addPropertyChangeListener(this);
		_model.getOpenedContainers().addListener(this);
		
		// Syncs with the current stack without animation, since templates may already be opened
		// before this view loads.
		updateTemplates(false);
		
	}
	
	@Override
	public void show(){
		super.show();
		
		updateTemplatesVisibility();
	}
	
	@Override
	public void hide(){
		super.hide();
		
		updateTemplatesVisibility();
	}
	
	@Override
	public void unload(){
		super.unload();
		
		_model.removePropertyChangeListener(this);
		_model.getOpenedContainers().removeListener(this);
		
		updateTemplatesVisibility();
	}
	
	@Override
	public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
		updateTemplatesAfterStackUpdate();
	}
	
	@Override
	public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
		updateTemplatesAfterStackUpdate();
	}
	
	@Override
	public void stackDidPopToObject(ObservableStack<ContainerBase> stack, ContainerBase object,
			ArrayList<ContainerBase> popedObjects) {
		updateTemplatesAfterStackUpdate();
	}
	
	@Override
	public void stackDidClear(ObservableStack<ContainerBase> stack) {
		updateTemplatesAfterStackUpdate();
	}
	
	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		// Only the top child is affected; it is hidden while a dialog is open and reloaded and
		// shown again when the dialog becomes null.
		if(evt.getSource() == _model
				&& evt.getPropertyName().equals("dialog") == true
				&& getChildCount() > 0){
			
			// hide last template if we display a dialog and show it back again
			// if we hide dialog
			
			ContainerBaseTemplate containerBaseTemplate = (ContainerBaseTemplate)getChildAt(getChildCount() - 1);
			if(containerBaseTemplate != null){
				if(evt.getNewValue() == null){
					// show last container
					
					if(!containerBaseTemplate.getIsLoaded()){
						containerBaseTemplate.load();
					}
					if(!containerBaseTemplate.getIsVisible()){
						containerBaseTemplate.show();
					}
				}else{
					if(containerBaseTemplate.getIsVisible()){
						containerBaseTemplate.hide();
					}
				}
			}
		}
	}
}
