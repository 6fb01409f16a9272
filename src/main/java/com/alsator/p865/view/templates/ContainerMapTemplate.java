/*
 * Shows a map container as an HTML page in a WebView. The map image is the background of a sized
 * div, with optional image tags for a fixed pin and for the user's position layered on top. Map
 * and pin files go through getResourceForValue before use. The page loads with a base URL in the
 * files directory, so bare file names resolve there. show rebuilds the page, hide stops loading,
 * and a userCenter change on the container rebuilds it.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alsator.p865.globals.Globals;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerMap;
import com.alsator.p865.view.controls.CustomView;

import content.ContentResource;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.Locale;

public class ContainerMapTemplate extends ContainerBaseTemplate {
    private WebView                 _viewWeb;
    private ContainerMap            _mapContainer;

    public ContainerMapTemplate(ContainerBase containerBase, Context context) {
        super(containerBase, context);
    }

    @Override
    protected void initialize(Object arguments) {
        super.initialize(arguments);
        _mapContainer = (ContainerMap)arguments;
    }

    // Map
    private ContentResource getResourceForValue(String valueIdentifier) {
        ContentResource resource = null;
        if (valueIdentifier != null) {
            resource = (ContentResource)_mapContainer.getPropertyWithValue(valueIdentifier);
            if (resource != null) {
                if (resource.getValue() == null) {
                    resource = null;
                } else if (resource.getPixelWidth() == 0 || resource.getPixelHeight() == 0) {
                    resource = null;
                } else {
                    File fileValue = new File(resource.getValue());
                    if (!fileValue.exists())
                        resource = null;
                }
            }
        }
        return resource;
    }
    private void updateMap() {
        // No page is built without a map path and a usable map resource, and then the WebView
        // keeps whatever it last showed.
        if (_mapContainer.getFilePathMap() != null) {
            ContentResource resourceMap = this.getResourceForValue(_mapContainer.getFilePathMap());
            if (resourceMap != null && resourceMap.getPixelWidth() != 0) {
                ContentResource resourcePin = this.getResourceForValue(_mapContainer.getFilePathPin());
                // The user pin is a fixed file name in the files directory and does not come from
                // the container.
                File fileUserPin = new File(Globals.directoryFiles(), "icon_map_pin");
                String htmlIndexText =
                        "<div style=\"width:%dpx; height:%dpx; background-image:url('%s')\">";
                // Only the map file's name goes into the HTML, and it resolves against the base
                // URL set below.
                String htmlContent = String.format(Locale.getDefault(), htmlIndexText, resourceMap.getPixelWidth(),
                                                   resourceMap.getPixelHeight(),
                                                   (new File(resourceMap.getValue())).getName());
                if (resourcePin != null && _mapContainer.getPinCenter() != null) {
                    String htmlPin =
                            "<img src=\"%s\" style=\"position:absolute; left:%dpx; top:%dpx\"/>";
                    // The pin is offset by a quarter of its size from the pin centre, so a 40×40
                    // pin at (100, 100) lands at left 90, top 90.
                    htmlContent = htmlContent +
                                  String.format(Locale.getDefault(), htmlPin,
                                                (new File(resourcePin.getValue())).getName(),
                                                _mapContainer.getPinCenter().x -
                                                resourcePin.getPixelWidth() / 4,
                                                _mapContainer.getPinCenter().y -
                                                resourcePin.getPixelHeight() / 4);
                }
                // The user marker is skipped when the pin file is missing or when the user centre
                // is null or (0, 0).
                if (fileUserPin.exists() && _mapContainer.getUserCenter() != null &&
                    !(new CustomView.Point(0, 0).pointEqualToPoint(_mapContainer.getUserCenter()))) {
                    Bitmap bitmapUserPin = BitmapFactory.decodeFile(fileUserPin.getAbsolutePath());
                    String htmlPin =
                            "<img src=\"%s\" style=\"position:absolute; left:%dpx; top:%dpx\"/>";
                    // The marker is centred on the user point, so a 40×60 bitmap at (200, 150)
                    // lands at left 180, top 120.
                    htmlContent = htmlContent +
                                  String.format(Locale.getDefault(), htmlPin, fileUserPin.getName(),
                                                _mapContainer.getUserCenter().x -
                                                bitmapUserPin.getWidth() / 2,
                                                _mapContainer.getUserCenter().y -
                                                bitmapUserPin.getHeight() / 2);
                }
                htmlContent = htmlContent + "</div>";
                // The trailing slash makes the bare file names above load from the files
                // directory.
                String baseURL = "file://" + Globals.directoryFiles().getPath() + "/";
                _viewWeb.loadDataWithBaseURL(baseURL, htmlContent, "text/html", "utf-8", null);
            }
        }
    }

    // ContainerBaseTemplates
    @Override
    public void show() {
        super.show();
        this.updateMap();
    }
    @Override
    public void hide() {
        super.hide();
        // Stops any page load in progress; the next show rebuilds the page.
        _viewWeb.stopLoading();
    }
    @Override
    protected void loadView() {
        super.loadView();
        _viewWeb = new WebView(this.getContext());
        // The WebView takes the base scroller's layout params, so it covers the same area.
        this.addView(_viewWeb, _viewScroll.getLayoutParams());
        WebSettings settings = _viewWeb.getSettings();
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        // A wide viewport with overview mode opens the page zoomed out to fit, and the built-in
        // controls allow zooming in.
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        _viewWeb.getSettings().setLoadWithOverviewMode(true);
        _viewWeb.getSettings().setUseWideViewPort(true);
    }

    // Observer object changes
    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        // Only a userCenter change on this container rebuilds the page. The event is not passed on
        // to the base class here.
        if (propertyChangeEvent.getSource() == _mapContainer) {
            if (propertyChangeEvent.getPropertyName().equals("userCenter"))
                this.updateMap();
        }
    }
}
