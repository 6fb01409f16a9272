/*
 * Shows a web page for the container's path in a WebView laid out with the scroll view's layout
 * params in the same parent, with an activity indicator centered over the content until a page
 * finishes loading. show starts loading the path and hide stops it, so each show reloads the page.
 * When the container offers a send command that can execute, a send button in the navigation bar
 * runs it, and its busy state follows the container's isLoading property through propertyChange
 * and updateState.
 */
package com.alsator.p865.view.templates;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerWebsite;
import com.alsator.p865.view.controls.CustomActivityIndicatorView;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import java.beans.PropertyChangeEvent;

/**
 * This class is used as a view template for ContainerWebsite.<br>
 * <br>
 * It takes the respective ContainerWebsite as its context.
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class ContainerWebsiteTemplate extends ContainerBaseTemplate {

	//
	// MARK: private variables
	//
	private ContainerWebsite _websiteContainer;

	private WebView _webView;
	private CustomActivityIndicatorView _viewActivityIndicator;
	private CustomButton _buttonSend;
	
	//
	// MARK: constructor
	//
    /**
     * Instantiates the container website template.
     *
     * @param containerBase the associated container website
     * @param context the context
     */
    public ContainerWebsiteTemplate(ContainerBase containerBase, Context context)
	{
		super(containerBase, context);

	}

	//
	// MARK: inits and loads

	@Override
	protected void initialize(Object context) {
		super.initialize(context);
		
		// save context
		_websiteContainer = (ContainerWebsite)context;
		
	}
	
	@Override
	protected void updateState() {
		super.updateState();
		
		// The send button only exists when the send command was available while the navigation bar
		// was built.
		if(_buttonSend != null) {
			_buttonSend.setIsBusy(_websiteContainer.getIsLoading());
		}
		
	}

	//
	// MARK: events
	//
	
	@Override
	protected void buttonClicked(View sender) {
		super.buttonClicked(sender);
		
		if(sender == _buttonSend) {
			_websiteContainer.getCommandSend().execute(null);
		}
		
	}
	
	//
	// MARK: load, show and hide
	//
	
	@Override
	public void load() {
		super.load();
		
		// Spins until the first onPageFinished call stops and detaches it.
		_viewActivityIndicator.setIsAnimating(true);
		
	}
	
	@Override
	public void show() {
		super.show();
		
		_webView.loadUrl(_websiteContainer.getPath());
		
	}
	
	@Override
	public void hide() {
		super.hide();
		
		_webView.stopLoading();
		
	}

	@Override
	protected void loadView() {
		super.loadView();

		// web view
		_webView = new WebView(getContext());
		((ViewGroup)_viewScroll.getParent()).addView(_webView, _viewScroll.getLayoutParams());

		// The WebView sits in the scroll view's parent with the same layout params, so it occupies
		// the scroll view's area.
		WebSettings webSettings = _webView.getSettings();
		// Together with the wide viewport and overview mode, the page opens zoomed out to its full
		// width, and pinch zoom lets the user enlarge it.
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setUseWideViewPort(true); //Enable to use the viewport of html file.
		webSettings.setBuiltInZoomControls(true); //Enable pinch zoom.
		webSettings.setJavaScriptEnabled(true);   //Enable JavaScript.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		_webView.getSettings().setLoadWithOverviewMode(true);
		_webView.getSettings().setUseWideViewPort(true);

		// Installing a WebViewClient keeps link navigation inside this WebView; its onPageFinished
		// ends the loading indicator.
		_webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// onPageFinished can run for every loaded page; after the first, the indicator has
				// no parent, so only its animation flag is set again.
				if(_viewActivityIndicator != null) {
					_viewActivityIndicator.setIsAnimating(false);
					// remove
					if(_viewActivityIndicator.getParent() != null) {
						((ViewGroup)_viewActivityIndicator.getParent()).removeView(_viewActivityIndicator);
					}
				}

			}
		});

		// activity indicator
		_viewActivityIndicator = new CustomActivityIndicatorView(getContext());
		_viewContent.addView(_viewActivityIndicator);
		_viewActivityIndicator.setStyle(CustomActivityIndicatorView.StyleSmallDark);
		_viewActivityIndicator.setCenter(new CustomView.Point(_viewContent.getBounds().width()/2, _viewContent.getBounds().height()/2));

	}

	//
	// MARK: template
	//

	@Override
	protected void baseTemplateLoadBarNavigation() {
		super.baseTemplateLoadBarNavigation();

		// send
		if(_websiteContainer.getCommandSend() != null && _websiteContainer.getCommandSend().canExecute(null)) {
			_buttonSend = baseViewCreateButtonWithText(R.string.WebsiteSend);
			_barNavigation.addView(_buttonSend);
			_buttonSend.getBusyIndicator().setStyle(CustomActivityIndicatorView.StyleSmallDark);
			_buttonSend.setBackgroundColor(Color.TRANSPARENT);
			_buttonSend.getTextLabel().setTextColor(Styles.colorWhite());
			_buttonSend.getTextLabel().setTypeface(Styles.fontName1());
			_buttonSend.sizeToFit();
			// Sits one margin from the bar's right edge, vertically centered.
			_buttonSend.setCenter(new CustomView.Point(_barNavigation.getBounds().width() - _buttonSend.getFrame().width()/2 - Styles.marginDefault(), _barNavigation.getFrame().height()/2));
		}

	}

	@Override
	public boolean baseViewHandlesKeyboard() {
		return true;
	}
	
	//
	// MARK: listener
	//
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		
		if(event.getSource() == _websiteContainer) {
			
			// Other container properties leave the send button unchanged.
			if(event.getPropertyName().equals("isLoading")) {
				updateState();
			}
			
		}
		
	}

}
