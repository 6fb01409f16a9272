/*
 * Starts and stops the platform location updates and an AltBeacon BeaconManager on behalf of a
 * handler, and supplies empty listener, monitor and consumer callbacks that subclasses override.
 * locationServicesStart and locationServicesStop share the two manager fields: a null field means
 * that service is off, so start only creates what is missing and stop can be called any number of
 * times. Location updates are requested only while the top opened container is a map container.
 * dispose shuts both services down before the base handler is disposed.
 */
package com.alsator.p865.controller;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.alsator.p865.valueObjects.ContainerMap;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

public class BaseHandlerLocation extends BaseHandler implements LocationListener, BeaconConsumer, MonitorNotifier
{
	protected LocationManager 	_managerLocation;
	protected BeaconManager 	_managerBeacon;
    protected String 			_provider;
	
	@Override
	public void dispose()
	{
		// stop location services when handler is removed
		locationServicesStop();
		super.dispose();
	}
	
	protected void locationServicesStart()
	{
		// Both guards keep repeated calls from requesting updates twice, and `instanceof` is false
		// when the stack is empty.
		if (_managerLocation == null && _model.getOpenedContainers().peek() instanceof ContainerMap)
		{
			_managerLocation = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
			{
	            Criteria criteria = new Criteria();
	            // An empty Criteria with enabledOnly false lets any provider qualify, including
	            // one that is currently disabled.
	            _provider = _managerLocation.getBestProvider(criteria, false);
	            // The last known fix is only checked so that its absence gets logged; it is not
	            // used afterwards.
	            Location location = _managerLocation.getLastKnownLocation(_provider);
	            if (location == null)
	            	Log.e("LocationManager", "Location not available");

				// Updates come at most every 3000 ms and only after 1 m of movement, delivered to
				// this object's onLocationChanged.
				_managerLocation.requestLocationUpdates( _provider, 3000, 1, this);
			}
		}
		
		if (_managerBeacon == null)
		{
			_managerBeacon = BeaconManager.getInstanceForApplication(getApplicationContext());
			_managerBeacon.getBeaconParsers().add( new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25") );
			
			// If the availability check throws, the field goes back to null, so the next start
			// creates the beacon manager again.
			try { _managerBeacon.checkAvailability(); }
			catch (Exception ex)
			{
				_managerBeacon = null;
				ex.printStackTrace(); 
			}
		}
	}
	
	/**
	 * Each field is nulled after release so a later locationServicesStart can create it anew.
	 */
	protected void locationServicesStop()
	{
		if (_managerLocation != null)
		{
	        _managerLocation.removeUpdates(this);
	        _managerLocation = null;
		}
		
		if (_managerBeacon != null)
		{
			_managerBeacon.unbind(this);
			_managerBeacon = null;
		}
	}
		
	@Override
	public void didDetermineStateForRegion(int state, Region region)
	{
	}

	@Override
	public void didEnterRegion(Region region)
	{
	}

	@Override
	public void didExitRegion(Region region)
	{
	}

	/**
	 * Base stubs for BeaconConsumer: binding reports failure and no context is given until a
	 * subclass overrides them.
	 */
	@Override
	public boolean bindService(Intent intent, ServiceConnection connection, int flags)
	{
		return false;
	}

	@Override
	public Context getApplicationContext()
	{
		return null;
	}

	@Override
	public void unbindService(ServiceConnection connection)
	{
	}

	@Override
	public void onBeaconServiceConnect()
	{
	}

	@Override
	public void onLocationChanged(Location location)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
	
	
	
}
