/*
 * Response base holding a status code and message as properties; the code is stored as a Double
 * and reads as 0 when absent, never null.
 */
package jalredor;

@SuppressWarnings("serial")
public class FTResponse extends FTMessage {
    
    public Integer getStatusCode() {
        return getPropertyInt("StatusCode");
    }
    
    public void setStatusCode(Integer aCode) {
        setPropertyInt("StatusCode", aCode);
    }
    
    public String getStatusMessage() {
        return getPropertyString("StatusMessage");
    }
    
    public void setStatusMessage(String aMessage) {
        setPropertyString("StatusMessage", aMessage);
    }
 
}
