/*
 * Keeps beacon region monitoring in step with the beacon containers in the content tree and reacts
 * when the device is inside one of them. Changes to user state, project timestamp, app resume and
 * the beacon service connecting all call updateBeacons. It stops the regions stored on the
 * previous run and starts one region per beacon container, writing index-aligned lists to
 * SharedPreferences. Entry callbacks hop to the UI thread and call handleInsideRegion, which marks
 * the beacon's parent as handled and last-inside, unhides folders through loadFolder and shows a
 * dialog. Its positive button opens that parent via showLastBeacon. Logging out erases every
 * stored key.
 */
package com.alsator.p865.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alsator.p865.BeaconsBaseUtil;
import com.alsator.p865.MainActivity;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerBeacon;
import com.alsator.p865.valueObjects.ContainerFolder;
import com.alsator.p865.valueObjects.ContainerLogin;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.RequestAction;
import com.alsator.p865.valueObjects.RequestPush;
import com.ibm.anzthink.R;

import content.ContentContainer;
import content.ContentHandler;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

public class BeaconHandler extends BaseHandlerLocation
{
    /**
     * Name of the private preferences file; the constants below are the keys inside it.
     */
    public static final String 							SharedPreferencesKey = "BeaconHandlerSharedPreferencesKey";
	public static final String 							UserDefaultsKeyNotificationTexts = "notificationTexts";
	public static final String 		UserDefaultsKeyRegionIdentifiers = "regionIdentifiers";
	public static final String 				UserDefaultsKeyRegionAlreadyHandled = "regionHandled";
    public static final String 				UserDefaultsKeyBeaconLastInside = "beaconLastInside";
    public static final String 				UserDefaultsKeyBeaconContainerParentIds = "beaconContainerParentIds";
    public static final String 		UserDefaultsKeyBeaconsAlreadyHandled = "beaconsHandled";
    public static final String				UserDefaultsKeyBeacons = "beacons";
    public static final String 		UserDefaultsKeyBeaconIdentifierKey = "beaconIdentifier"; 

    private final int		AlertViewTagBeaconDetected = 1;

	/**
	 * Tells the shared onClick which dialog it is answering; 0 means none, and it is reset after
	 * every click.
	 */
	private int				_alertViewCurrent = 0;
    
    /**
     * Listens to user and project changes until dispose removes both listeners.
     */
    public BeaconHandler()
    {
    	_model.getUser().addPropertyChangeListener(this);
		_model.getProject().addPropertyChangeListener(this);
    }
	
	@Override
	public void dispose()
	{
		// locationServicesStop runs here and again in the superclass dispose; the second call
		// finds both fields null and does nothing.
		_model.getUser().removePropertyChangeListener(this);
		_model.getProject().removePropertyChangeListener(this);
		
		// stop location services when handler is removed
		locationServicesStop();
		super.dispose();
	}
    
	@Override
	protected void locationServicesStart()
	{
		// The superclass creates the beacon manager; binding then leads to onBeaconServiceConnect,
		// which finishes setup.
		super.locationServicesStart();
		
		if (_managerBeacon != null)
			_managerBeacon.bind(this);
	}
	
	@SuppressWarnings("unchecked")
	private void updateBeacons()
	{
		// Monitoring is only configured once login has completed.
		if (_model.getUser().getState() == ContainerLogin.StateCompleted)
		{
			if (_managerBeacon == null)
				locationServicesStart();
			
			// The manager can still be null if the availability check failed, and then nothing is
			// updated.
			if (_managerBeacon != null)
			{
				SharedPreferences settings = getContext().getSharedPreferences(SharedPreferencesKey, Context.MODE_PRIVATE);
				// Holds the container identifiers of the regions monitored last time, joined with
				// ';'.
				String sBeaconIds = settings.getString(UserDefaultsKeyBeacons, null);
				ArrayList<String> beaconIds;
				if (sBeaconIds != null)
					beaconIds = new ArrayList<String>(Arrays.asList(TextUtils.split(sBeaconIds, ";")));
				else
				{
					beaconIds = new ArrayList<String>();
				}
				
				ArrayList<String> regionIdentifiers = new ArrayList<String>();    
				ArrayList<String> notificationTexts = new ArrayList<String>();
				ArrayList<String> beaconContainerParentIds = new ArrayList<String>();
				// Stops each stored region still being monitored and drops its id. remove deletes
				// only the first occurrence of a duplicate id.
				if (beaconIds.size() != 0)
				{
					Collection<Region> monitoredRegions = _managerBeacon.getMonitoredRegions();
					for (Region aRegion : monitoredRegions)
					{
						if (beaconIds.contains(aRegion.getUniqueId()))
						{
							try { _managerBeacon.stopMonitoringBeaconsInRegion(aRegion); }
							catch (RemoteException e) { e.printStackTrace(); }
							
							beaconIds.remove(aRegion.getUniqueId());
						}
					}
				}
				
				// Every beacon container anywhere under the content root is a candidate region.
				ArrayList<ContainerBeacon> containerBeaconList = ContentHandler.getAllContainerFromParent(_model.getContainerContent(), ContainerBeacon.class);
				for (ContainerBeacon containerBeacon : containerBeaconList)
				{
					String uniqueId = containerBeacon.getIdentifier();
					// Beacons with no identifier are skipped. So is every beacon while the service
					// is unavailable or no consumer is bound, so calls made before
					// onBeaconServiceConnect monitor nothing.
					if (containerBeacon.getBeaconIdentifier() != null && _managerBeacon.checkAvailability() == true && _managerBeacon.isAnyConsumerBound() == true)
					{
						if (beaconIds.contains(uniqueId) == false)
							beaconIds.add(uniqueId);
						
						Region aRegion;
						String monitoringString;
						// The region is as narrow as the positive values allow. Major 5 and minor
						// 3 give "id,5,3", major 5 with minor 0 gives "id,5", and major 0 with
						// minor 3 falls through to the id alone, ignoring the minor.
						if (containerBeacon.getMajor() > 0 && containerBeacon.getMinor() > 0)
						{
							aRegion = new Region(uniqueId, Identifier.parse(containerBeacon.getBeaconIdentifier()), Identifier.parse(containerBeacon.getMajorString()), Identifier.parse(containerBeacon.getMinorString()));
							monitoringString = containerBeacon.getBeaconIdentifier() + "," + containerBeacon.getMajorString() + "," +  containerBeacon.getMinorString();
						}
						else if (containerBeacon.getMajor() > 0)
						{
							aRegion = new Region(uniqueId, Identifier.parse(containerBeacon.getBeaconIdentifier()),Identifier.parse(containerBeacon.getMajorString()), null);
							monitoringString = containerBeacon.getBeaconIdentifier() + "," + containerBeacon.getMajorString();
						}
						else
						{
							aRegion = new Region(uniqueId, Identifier.parse(containerBeacon.getBeaconIdentifier()), null, null);
							monitoringString = containerBeacon.getBeaconIdentifier();
						}
							
						// These three lists stay index-aligned, so entry i of each describes the
						// same beacon. beaconIds is not aligned with them.
						regionIdentifiers.add(monitoringString);
						notificationTexts.add(Uri.encode(containerBeacon.getNotification()));
						
						beaconContainerParentIds.add(containerBeacon.getParent().getIdentifier());
							
						try { _managerBeacon.startMonitoringBeaconsInRegion(aRegion); }
						catch (RemoteException e) { e.printStackTrace(); }
					}
				}
				
				SharedPreferences.Editor editor = settings.edit();
				// Joined with ';'; the notification texts are stored URI-encoded, so a text holding
				// ';' stays one entry when read back.
				editor.putString(UserDefaultsKeyBeacons, TextUtils.join(";", beaconIds));
				editor.putString(UserDefaultsKeyRegionIdentifiers, TextUtils.join(";", regionIdentifiers));
				editor.putString(UserDefaultsKeyNotificationTexts, TextUtils.join(";", notificationTexts));
				editor.putString(UserDefaultsKeyBeaconContainerParentIds, TextUtils.join(";", beaconContainerParentIds));
				// commit writes synchronously, so readers later on this thread see the new values.
				editor.commit();
			}
		}
	}
	
	/**
	 * Matches the region's unique id, which is the beacon container's identifier. The handled list
	 * is keyed by the parent's identifier, so any beacon under an already handled parent does
	 * nothing.
	 */
	private void handleInsideRegion(String anUniqueId)
	{
		SharedPreferences settings = getContext().getSharedPreferences(SharedPreferencesKey, Context.MODE_PRIVATE);
		
		ArrayList<String> beaconAlreadyHandled = getBeaconsAlreadyHandledFromPrefs();
		
		// check if known region id
		ArrayList<ContainerBeacon> containerBeaconList = ContentHandler.getAllContainerFromParent(_model.getContainerContent(), ContainerBeacon.class);
		for (ContainerBeacon containerBeacon : containerBeaconList)
		{
			if (containerBeacon.getIdentifier().equals(anUniqueId) == true)
			{
				ContentContainer parent = containerBeacon.getParent(); 
				if (beaconAlreadyHandled.contains(parent.getIdentifier()) == false)
				{
					// Sends an action request carrying the beacon container's identifier through
					// the user's command.
					_model.getUser().getCommandAction().execute(new RequestAction(1011, containerBeacon.getIdentifier(), null));
					
					beaconAlreadyHandled.add(parent.getIdentifier());
			    	
			    	String beaconIdentifer = containerBeacon.getBeaconIdentifier();
			    	// Major and minor are passed as decimal strings only when positive, and as
			    	// null otherwise.
			    	BeaconsBaseUtil.saveRegionAsHandled(getContext(), beaconIdentifer, containerBeacon.getMajor() > 0 ? "" + containerBeacon.getMajor() : null, containerBeacon.getMinor() > 0 ? ""  + containerBeacon.getMinor() : null);
					
			    	// This must be committed before loadFolder runs below, because loadFolder
			    	// rereads the handled list from preferences.
			    	SharedPreferences.Editor editor = settings.edit();
					editor.putString(UserDefaultsKeyBeaconLastInside, parent.getIdentifier());
					editor.putString(UserDefaultsKeyBeaconsAlreadyHandled, TextUtils.join(";", beaconAlreadyHandled));
					editor.commit();
					
					if (containerBeacon.isHidingParentUntilRegionIsEntered() == true)
					{	
						// Reloads each visible folder whose identifier is the beacon's
						// grandparent, so the now-handled parent can be unhidden in it.
						ArrayList<ContainerBase> containerList = getVisibleContainersWithIdentifier(containerBeacon.getParent().getParent().getIdentifier());
						for (ContainerBase aContainer : containerList)
							if (aContainer instanceof ContainerFolder)
								loadFolder((ContainerFolder)aContainer);
					}
					
					// The tag is set before show so onClick routes the button press to this
					// dialog.
					_alertViewCurrent = AlertViewTagBeaconDetected;
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setIcon(R.drawable.ic_launcher)
					.setMessage(getContext().getResources().getString(R.string.BeaconDiscovered))
					.setPositiveButton(getContext().getResources().getString(R.string.BeaconShowContent), this)
					.setNegativeButton(getContext().getResources().getString(R.string.Cancel), this)
					.show();
				}
			}
		}
	}
	
	private void showLastBeacon()
	{
		if (_model.getUser().getState() == ContainerLogin.StateCompleted)
		{
			SharedPreferences settings = getContext().getSharedPreferences(SharedPreferencesKey, Context.MODE_PRIVATE);
			// Holds the identifier of the parent container stored by handleInsideRegion.
			String beaconLastInside = settings.getString(UserDefaultsKeyBeaconLastInside, null);
			if (beaconLastInside != null)
			{
				// The key is removed before navigating, so each recorded entry opens at most once.
				SharedPreferences.Editor editor = settings.edit();
				editor.remove(UserDefaultsKeyBeaconLastInside);
				editor.commit();
				
				// check if known region id
				ArrayList<ContentContainer> containerIdList = ContentHandler.getAllContainerFromParent(_model.getContainerContent(), ContentContainer.class);
				for (ContentContainer aContainer : containerIdList)
				{
					if (beaconLastInside.equals(((ContainerBase)aContainer).getIdentifier()) == true)
					{
						// if the same container was already loaded skip this
						if (_model.getOpenedContainers().peek() != (ContainerBase)aContainer)
						{
							if (_model.getOpenedContainers().contains((ContainerBase)aContainer) == false)
								_model.getOpenedContainers().push((ContainerBase)aContainer);
							else
								_model.getOpenedContainers().popTo((ContainerBase)aContainer);
						}
						
						// Only the first container with a matching identifier is opened.
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Looks at each hidden child of the folder that has an identifier and checks that child's
	 * direct beacon children. The handled list is read from preferences at most once per call.
	 */
	private void loadFolder(ContainerFolder folder)
	{
		ArrayList<String> beaconAlreadyHandled = null;
		boolean didChangeSomething = false;
		
		for (ContentContainer aInnerContainer : folder.getChildren())
		{
			ContainerBase aInnerContainerBase = (ContainerBase)aInnerContainer;
			
			if (aInnerContainerBase.getIsHidden() && aInnerContainerBase.getIdentifier() != null)
			{
				for (ContentContainer aSubContainer : aInnerContainerBase.getChildren())
				{
					ContainerBase aSubContainerSub = (ContainerBase)aSubContainer;
					if (aSubContainerSub instanceof ContainerBeacon)
					{
						ContainerBeacon containerBeacon = (ContainerBeacon)aSubContainerSub;
						
						if (containerBeacon.isHidingParentUntilRegionIsEntered() == true)
						{
							if (beaconAlreadyHandled == null)
								beaconAlreadyHandled = getBeaconsAlreadyHandledFromPrefs();
							
							if (beaconAlreadyHandled != null)
							{
								// A child kept hidden by its beacon is shown only after
								// handleInsideRegion has recorded it as handled.
								if (beaconAlreadyHandled.contains(aInnerContainerBase.getIdentifier()) == true)
								{
									aInnerContainerBase.setIsHidden(false);
									didChangeSomething = true;
									// The child is already visible, so the rest of its children
									// are not checked.
									break;
								}
							}
						}
						else
							aInnerContainerBase.setIsHidden(false);
					}
				}
			}
		}
	
		// A single "children" notification covers all the children unhidden above.
		if (didChangeSomething == true)
			folder.notify("children");
	}
	
	/**
	 * Returns a new, mutable list, which is empty when nothing has been stored yet.
	 */
	private ArrayList<String> getBeaconsAlreadyHandledFromPrefs()
	{
		SharedPreferences settings = getContext().getSharedPreferences(SharedPreferencesKey, Context.MODE_PRIVATE);
		String beaconAlreadyHandledString = settings.getString(UserDefaultsKeyBeaconsAlreadyHandled, null);
		ArrayList<String> beaconAlreadyHandled = null;
		if (beaconAlreadyHandledString != null)
			beaconAlreadyHandled = new ArrayList<String>(Arrays.asList(TextUtils.split(beaconAlreadyHandledString, ";")));
		else
			beaconAlreadyHandled = new ArrayList<String>();
		return beaconAlreadyHandled;
	}	
	
	@Override
	protected void loadContainer(ContainerBase container)
	{
		super.loadContainer(container);
		
		// After the base load, folders get their hidden children re-evaluated against the handled
		// list.
		if (container instanceof ContainerFolder)
			loadFolder((ContainerFolder)container);
	}
	
	@Override
	public void applicationDidResume()
	{
		super.applicationDidResume();
		
		// Opens the container recorded while the app was in the background before monitoring is
		// refreshed.
		showLastBeacon();
		updateBeacons();
	}
	
	@Override
	public void observableCollectionDidAddObject(ObservableCollection<Object> list, Object o)
	{
		super.observableCollectionDidAddObject(list, o);
		
		// Push requests are removed from the completed list after the superclass has seen them.
		if (list == _model.getCompletedRequests() && o instanceof RequestPush)
			list.remove(o);
	}
	
	@Override
	public void didEnterRegion(final Region region)
	{
		// Runs on the UI thread because handleInsideRegion changes the model and builds a dialog.
		MainActivity.getSharedActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				handleInsideRegion(region.getUniqueId());
			}
		});
	}

	@Override
	public void didExitRegion(Region region)
	{
	}

	@Override
	public void didDetermineStateForRegion(int state, final Region region)
	{
		// An INSIDE state takes the same path as an entry. A repeat for the same parent is stopped
		// by the handled list.
		if(state == MonitorNotifier.INSIDE)
		{
        	MainActivity.getSharedActivity().runOnUiThread(new Runnable()
		    {
				public void run()
				{
					handleInsideRegion(region.getUniqueId());
				}
		    });
		}
	}

	@Override
	public void onLocationChanged(Location location)
	{
	}
	
	@Override
	public boolean bindService(Intent intent, ServiceConnection connection, int flags)
	{
		return getContext().bindService(intent, connection, flags);
	}

	@Override
	public void unbindService(ServiceConnection connection)
	{
		getContext().unbindService(connection);
	}

	@Override
	public Context getApplicationContext()
	{
		return MainActivity.getSharedActivity().getApplicationContext();
	}
	
	@Override
	public void onBeaconServiceConnect()
	{
		// The notifier is registered only once the service is connected. updateBeacons now passes
		// the bound-consumer check and starts monitoring.
		_managerBeacon.setMonitorNotifier(this);
		
		updateBeacons();
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		super.propertyChange(evt);
		
		if (_model != null)
		{
			if (evt.getSource() == _model.getUser())
			{
				if (evt.getPropertyName().equals("isAuthenticated") == true)
				{
					// When the user logs out, every stored beacon key is removed, so the next
					// login starts with nothing marked handled.
					if (_model.getUser().getIsAuthenticated() == false)
					{
						SharedPreferences settings = getContext().getSharedPreferences(SharedPreferencesKey, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.remove(UserDefaultsKeyBeacons);
						editor.remove(UserDefaultsKeyBeaconsAlreadyHandled);
						editor.remove(UserDefaultsKeyBeaconLastInside);
						editor.remove(UserDefaultsKeyRegionIdentifiers);
						editor.remove(UserDefaultsKeyRegionAlreadyHandled);
						editor.remove(UserDefaultsKeyNotificationTexts);
						editor.remove(UserDefaultsKeyBeaconContainerParentIds);
						editor.commit();
					}
				}
				else if (evt.getPropertyName().equals("state") == true)
				{
					updateBeacons();
				}
			}
			else if (evt.getSource() == _model.getProject())
			{
				if (evt.getPropertyName().equals("timestamp") == true)
				{
					// A new project timestamp means new content: monitoring is rebuilt and hidden
					// folders under the root are re-evaluated. The root must be a ContainerFolder
					// for this cast.
					updateBeacons();
					loadFolder((ContainerFolder)_model.getContainerContent());
				}
				
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (_alertViewCurrent)
		{
		case AlertViewTagBeaconDetected:
			// Any button other than the negative one opens the container recorded for the last
			// beacon.
			if (which != DialogInterface.BUTTON_NEGATIVE)
				showLastBeacon();
			break;
		default:
			break;
		}
		
		_alertViewCurrent = 0;
	}
}
