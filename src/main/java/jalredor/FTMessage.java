/*
 * Base message whose constructor stores its runtime simple class name, such as "FTResponseUser",
 * under ClassIdentifier; the converter reads that name back to choose which class to build.
 */
package jalredor;

@SuppressWarnings("serial")
public class FTMessage extends FTProperties {

    public static final String ClassIdentifierProperty = "ClassIdentifier";
    
    public FTMessage () {
        setClassIdentifier(getClass().getSimpleName());
    }
    
    public String getClassIdentifier() {
        return getPropertyString(ClassIdentifierProperty);
    }
    
    public void setClassIdentifier(String aClassIdentifier) {
        setProperty(ClassIdentifierProperty, aClassIdentifier);
    }
    
}
