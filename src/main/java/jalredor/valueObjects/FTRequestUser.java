/*
 * User request that keeps login, project and device details as named message properties. They are
 * encoded with the message and restored when the converter finds FTRequestUser in
 * jalredor.valueObjects.
 */
package jalredor.valueObjects;

import jalredor.FTRequest;

@SuppressWarnings("serial")
public class FTRequestUser extends FTRequest {
    
    public String getLoginIdentifier() {
        return getPropertyString("LoginIdentifier");
    }
    
    public void setLoginIdentifier(String aLoginIdentifier) {
        setPropertyString("LoginIdentifier", aLoginIdentifier);
    }
    
    /**
     * Stored as a Double; an absent ProjectId reads as 0.
     */
    public int getProjectId() {
        return getPropertyInt("ProjectId");
    }
    
    public void setProjectId(int aProjectId) {
        setPropertyInt("ProjectId", aProjectId);
    }
    
    public String getLoginName() {
        return getPropertyString("LoginName");
    }
    
    public void setLoginName(String aLoginName) {
        setPropertyString("LoginName", aLoginName);
    }
    
    public String getPassword() {
        return getPropertyString("Password");
    }
    
    /**
     * The password is an ordinary property, so it goes into the JSON that the converter encrypts;
     * setting null removes the key.
     */
    public void setPassword(String aPassword) {
        setPropertyString("Password", aPassword);
    }
    
    /**
     * Like ProjectId, an unset DeviceId reads as 0.
     */
    public int getDeviceId() {
        return getPropertyInt("DeviceId");
    }
    
    public void setDeviceId(int aDeviceId) {
        setPropertyInt("DeviceId", aDeviceId);
    }
    
    public String getDeviceToken() {
        return getPropertyString("DeviceToken");
    }
    
    /**
     * Null removes the key, and the getter then returns null; setting an equal value raises no
     * change event.
     */
    public void setDeviceToken(String aDeviceToken) {
        setPropertyString("DeviceToken", aDeviceToken);
    }
    
    public String getDeviceModel() {
        return getPropertyString("DeviceModel");
    }
    
    public void setDeviceModel(String aDeviceModel) {
        setPropertyString("DeviceModel", aDeviceModel);
    }
    
    public String getDeviceOSType() {
        return getPropertyString("DeviceOSType");
    }
    
    public void setDeviceOSType(String aDeviceOSType) {
        setPropertyString("DeviceOSType", aDeviceOSType);
    }
    
    public String getDeviceOSVersion() {
        return getPropertyString("DeviceOSVersion");
    }
    
    public void setDeviceOSVersion(String aDeviceOSVersion) {
        setPropertyString("DeviceOSVersion", aDeviceOSVersion);
    }
    
    public String getDeviceLanguageCode() {
        return getPropertyString("DeviceLanguageCode");
    }
    
    public void setDeviceLanguageCode(String aDeviceLanguageCode) {
        setPropertyString("DeviceLanguageCode", aDeviceLanguageCode);
    }
    
}
