/*
 * User data returned in a response: ids, login, mail and language fields, plus a list of projects.
 */
package jalredor.valueObjects;

import jalredor.FTResponse;

import java.util.List;

@SuppressWarnings("serial")
public class FTResponseUser extends FTResponse {

    /**
     * Reads the integer under key "Id"; returns 0 when absent.
     */
    public int getIdentifier() {
        return getPropertyInt("Id");
    }
    
    public void setIdentifier(int aIdentifier) {
        setPropertyInt("Id", aIdentifier);
    }
    
    public String getLoginIdentifier() {
        return getPropertyString("LoginIdentifier");
    }
    
    public void setLoginIdentifier(String aLoginIdentifier) {
        setPropertyString("LoginIdentifier", aLoginIdentifier);
    }
    
    public int getRoleId() {
        return getPropertyInt("RoleId");
    }
    
    public void setRoleId(int aRoleId) {
        setPropertyInt("RoleId", aRoleId);
    }
    
    public String getMail() {
        return getPropertyString("Mail");
    }
    
    public void setMail(String aMail) {
        setPropertyString("Mail", aMail);
    }
    
    public int getDeviceId() {
        return getPropertyInt("DeviceId");
    }
    
    public void setDeviceId(int aDeviceId) {
        setPropertyInt("DeviceId", aDeviceId);
    }
    
    public String getLanguageCode() {
        return getPropertyString("LanguageCode");
    }
    
    public void setLanguageCode(String aLanguageCode) {
        setPropertyString("LanguageCode", aLanguageCode);
    }
    
    /**
     * Returns null when absent, and the cast checks no elements. After decoding, items are
     * FTResponseProject only when each carried that ClassIdentifier, and plain HashMaps otherwise;
     * the mismatch fails only when an element is used as a project.
     */
    @SuppressWarnings("unchecked")
    public List<FTResponseProject> getProjects() {
        return (List<FTResponseProject>)getProperty("Projects");
    }
    
}
