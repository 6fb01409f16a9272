/*
 * Marks the user's position on the map image shown by the top opened ContainerMap. Loading a map
 * starts location services and places the user once, each location update places the user again,
 * and unloading stops location services. The position is the last known location interpolated
 * linearly between the map's corner coordinates and scaled to the image's pixel size. It stays (0,
 * 0) when there is no fix, a corner is exactly (0, 0) or the user is outside the map's box.
 */
package com.alsator.p865.controller;

import android.location.Location;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerMap;
import com.alsator.p865.view.controls.CustomView;

import content.ContentResource;

public class MapHandler extends BaseHandlerLocation
{
	// Methods
	private void updateUserPosition()
	{
		// Get opened map
		if (_model.getOpenedContainers().peek() instanceof ContainerMap)
		{
			// Get map
			ContainerMap map = (ContainerMap)_model.getOpenedContainers().peek();
			
			// Get content resource
			ContentResource contentResource = (ContentResource)map.getPropertyWithValue(map.getFilePathMap());
			
			// Get point on map
			if (contentResource != null)
			{
				// Calculate userCenter
				CustomView.Point userCenter = new CustomView.Point(0, 0);
				
				// Get estimate
				if (_managerLocation != null && _managerLocation.getLastKnownLocation(_provider) != null && (map.getCoordinateUpperLeft().getLatitude() != 0 || map.getCoordinateUpperLeft().getLongitude() != 0) && (map.getCoordinateLowerRight().getLatitude() != 0 || map.getCoordinateLowerRight().getLongitude() != 0))
				{
					// Get location
					Location location = _managerLocation.getLastKnownLocation(_provider);
					
					// Estimate
					if (map.getCoordinateUpperLeft().getLatitude() >= location.getLatitude() && map.getCoordinateLowerRight().getLatitude() <= location.getLatitude() && (map.getCoordinateUpperLeft().getLongitude() <= location.getLongitude() && map.getCoordinateLowerRight().getLongitude() >= location.getLongitude()))
					{
						// Calculate top-level coordinates
						double mapHeight = Math.abs(map.getCoordinateUpperLeft().getLatitude() - map.getCoordinateLowerRight().getLatitude());
						// Spans are in degrees and offsets are measured from the upper-left
						// corner, so x grows eastward and y grows as latitude falls.
						double mapWidth = Math.abs(map.getCoordinateUpperLeft().getLongitude() - map.getCoordinateLowerRight().getLongitude());
						double locationHeight = Math.abs(map.getCoordinateUpperLeft().getLatitude() - location.getLatitude());
						double locationWidth = Math.abs(map.getCoordinateUpperLeft().getLongitude() - location.getLongitude());
						
						// Get user on map
						userCenter.x = (int)((locationWidth / mapWidth) * contentResource.getPixelWidth());
						// Each pixel coordinate is the offset's share of the span times the image
						// size; e.g. a longitude span of 0.01 with the user 0.0025 east of the
						// left edge on an 800-pixel-wide image gives x = 200.
						userCenter.y = (int)((locationHeight / mapHeight) * contentResource.getPixelHeight());
					}
				}
				
				// Set user on map
				if (!userCenter.pointEqualToPoint(map.getUserCenter()))
					map.setUserCenter(userCenter);
			}
		}
	}
	/**
	 * Location services start before the first placement so that later fixes arrive through
	 * onLocationChanged.
	 */
	private void loadMap(ContainerMap map)
	{
		// Start location manager
		locationServicesStart();
		
		// Move user
		updateUserPosition();
	}
	private void unloadMap(ContainerMap map)
	{
		// Stop location manager
		locationServicesStop();
	}
	
	// Methods.BaseHandler
	protected void loadContainer(ContainerBase container)
	{
		// Call super
		super.loadContainer(container);
		
		// Load items
		if (container instanceof ContainerMap)
			loadMap((ContainerMap)container);
	}
	/**
	 * Leaving a map stops location services started when it loaded.
	 */
	protected void unloadContainer(ContainerBase container)
	{
		// Call super
		super.unloadContainer(container);
		
		// Unload items
		if (container instanceof ContainerMap)
			unloadMap((ContainerMap)container);
	}
	
	// Methods.LocationListener
	public void onLocationChanged(Location location)
	{
		// Update user position
		updateUserPosition();
	}
}
