/*
 * Beacon container whose identifier, major, minor and notification text come from stored
 * properties. Int major and minor fields are kept alongside them and set separately.
 */
package com.alsator.p865.valueObjects;

public class ContainerBeacon extends ContainerBase {
    public String getBeaconIdentifier() {
        return readProperty("UUID");
    }

    public String getMajorString() {
        return readProperty("Major");
    }

    public String getMinorString() {
        return readProperty("Minor");
    }

    private int _minor;
    public int getMinor() {
        return _minor;
    }
    public void setMinor( int minor ) {
        _minor = minor;
    }
    private int _major;
    public int getMajor() {
        return _major;
    }
    public void setMajor( int major ) {
        _major = major;
    }


    public String getNotification() {
        return readProperty( "Text" );
    }


    /**
     * True only for the exact stored text "1". A missing property or any other text gives false.
     */
    public boolean isHidingParentUntilRegionIsEntered() {
        return "1".equals(readProperty("IsHidingParentUntilRegionIsEntered"));
    }
}
