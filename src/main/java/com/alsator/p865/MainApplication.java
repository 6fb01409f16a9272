/*
 * Runs background beacon monitoring with the AltBeacon library while MainActivity is not in the
 * foreground. On pause it builds one RegionBootstrap for each region stored under
 * "regionIdentifiers". On resume it disables and drops them all, so _bootstrapRegions holds live
 * bootstraps only between those two calls. When a region is entered, it asks BeaconsBaseUtil
 * whether that region was already handled; if not, it records the region and posts its
 * notification.
 */
package com.alsator.p865;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class MainApplication extends Application implements BootstrapNotifier {
    private ArrayList<RegionBootstrap> _bootstrapRegions = null;

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        this._bootstrapRegions = new ArrayList<>();
    }

    public void onMainActivityPaused() {
        enableRegionsBootstrap();
    }

    public void onMainActivityResumed() {
        disableRegionsBootstrap();
    }

    private void disableRegionsBootstrap() {
        Iterator<RegionBootstrap> it = this._bootstrapRegions.iterator();
        while (it.hasNext()) {
            RegionBootstrap bootstrapRegion = it.next();
            bootstrapRegion.disable();
        }
        this._bootstrapRegions.clear();
    }

    /**
     * Disabling first keeps a repeated pause from leaving two bootstraps for the same region. Each
     * ';'-separated entry has the form 'uuid[,major[,minor]]'. For "X,5" the region gets unique id
     * "X", id1 X, id2 5 and a null id3, which the library treats as matching any minor.
     */
    private void enableRegionsBootstrap() {
        disableRegionsBootstrap();
        this._bootstrapRegions.clear();
        SharedPreferences sharedPreferences = getSharedPreferences("BeaconHandlerSharedPreferencesKey", Context.MODE_PRIVATE);
        String regionIdentifiersToBeaconsValueString = sharedPreferences.getString("regionIdentifiers", null);
        ArrayList<String> regionIdentifiersToBeaconsValueArray = new ArrayList<>();
        if (regionIdentifiersToBeaconsValueString != null) {
            regionIdentifiersToBeaconsValueArray.addAll(Arrays.asList(TextUtils.split(regionIdentifiersToBeaconsValueString, ";")));
        }
        for (String regionInfoString : regionIdentifiersToBeaconsValueArray) {
            ArrayList<String> regionInfoArray = new ArrayList<>(Arrays.asList(TextUtils.split(regionInfoString, ",")));
            Region region = new Region(regionInfoArray.get(0), Identifier.parse(regionInfoArray.get(0)), regionInfoArray.size() > 1 ? Identifier.parse(regionInfoArray.get(1)) : null, regionInfoArray.size() > 2 ? Identifier.parse(regionInfoArray.get(2)) : null);
            RegionBootstrap regionBootstrap = new RegionBootstrap(this, region);
            this._bootstrapRegions.add(regionBootstrap);
        }
    }

    @Override // org.altbeacon.beacon.startup.BootstrapNotifier
    public void didEnterRegion(Region region) {
        // Regions may be registered without major/minor, so those identifiers can be null
        String major = region.getId2() != null ? region.getId2().toString() : null;
        String minor = region.getId3() != null ? region.getId3().toString() : null;
        // The region is saved as handled before the notification, so each region notifies at most
        // once. Only the uuid reaches handleBeacon, so the notification text is chosen by uuid
        // alone.
        if (!BeaconsBaseUtil.isBeaconHandledAlready(this, region.getId1().toString(), major, minor)) {
            BeaconsBaseUtil.saveRegionAsHandled(this, region.getId1().toString(), major, minor);
            BeaconsBaseUtil.handleBeacon(this, region.getId1().toString());
        }
    }

    /**
     * Exits and state changes cause no action.
     */
    @Override // org.altbeacon.beacon.startup.BootstrapNotifier
    public void didExitRegion(Region region) {
    }

    @Override // org.altbeacon.beacon.startup.BootstrapNotifier
    public void didDetermineStateForRegion(int state, Region region) {
    }
}
