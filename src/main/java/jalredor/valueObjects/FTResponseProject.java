/*
 * Project entry as sent in a response: database id, identifier, name and interface address.
 */
package jalredor.valueObjects;

import jalredor.FTResponse;

@SuppressWarnings("serial")
public class FTResponseProject extends FTResponse {

    /**
     * The database id is stored under key "Id", while getIdentifier reads the separate
     * "Identifier" key.
     */
    public static final String DbIdProperty = "Id";
    
    public int getDbId() {
        return getPropertyInt(DbIdProperty);
    }
    
    public void setDbId(int aProjectDbId) {
        setPropertyInt(DbIdProperty, aProjectDbId);
    }
    
    public String getIdentifier() {
        return getPropertyString("Identifier");
    }
    
    public void setIdentifier(String aIdentifier) {
        setPropertyString("Identifier", aIdentifier);
    }
    
    public String getName() {
        return getPropertyString("Name");
    }
    
    public void setName(String aName) {
        setPropertyString("Name", aName);
    }
    
    public String getInterfaceURL() {
        return getPropertyString("InterfaceURL");
    }
    
    public void setInterfaceURL(String aURL) {
        setPropertyString("InterfaceURL", aURL);
    }
    
}
