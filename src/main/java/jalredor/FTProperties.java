/*
 * Property bag behind every message: values live in one HashMap keyed by name. setProperty is the
 * single write path; it normalises numbers and fires change events through FTObservable. Typed
 * getters cast the stored value and turn an absent key into null for objects, or 0, 0.0 or false
 * for primitives. Integer, Short and Long values are stored as Double, the type Gson produces for
 * JSON numbers, so a value reads the same way before and after a round trip through the converter.
 */
package jalredor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Simple base class for FT messages. Stores properties in a HashMap. Notifies property change listeners in case
 * of value change.
 */

@SuppressWarnings("serial")
public class FTProperties extends FTObservable {

    private HashMap<String, Object> _properties;
    
    public FTProperties () {
        _properties = new HashMap<String, Object>();
    }
    
    /**
     * Returns the live map; writes made through it skip both the number conversion and the change
     * events.
     */
    public Map<String, Object> getProperties() {
        return _properties;
    }
    
    public Object getProperty(String aPropertyName) {
        return (_properties.containsKey(aPropertyName) ? _properties.get(aPropertyName) : null);
    }
 
    /**
     * Does nothing when old and new are both null or are equal; a null value removes the key. The
     * equality test runs before conversion, so setting Integer 5 over a stored Double 5.0 counts
     * as a change. 5.0 is stored again and an event with old and new 5.0 is raised, which
     * PropertyChangeSupport then drops.
     */
    public void setProperty(String aPropertyName, Object aValue) {
        Object oldValue = getProperty(aPropertyName);
        if ((oldValue != null || aValue != null)
                && (aValue == null
                        || oldValue == null
                        || !aValue.equals(oldValue))) {
            if (aValue == null) {
                _properties.remove(aPropertyName);
            } else {
                // fix data types so that they are correctly deserializable
                if (aValue instanceof Integer) {
                    aValue = Double.valueOf(((Integer)aValue).intValue());
                } else if (aValue instanceof Long) {
                    aValue = Double.valueOf(((Long)aValue).longValue());
                } else if (aValue instanceof Short) {
                    aValue = Double.valueOf(((Short)aValue).shortValue());
                }
                _properties.put(aPropertyName, aValue);
            }
            notify(aPropertyName, oldValue, aValue);
        }
    }
    
    
    public String getPropertyString(String aPropertyName) {
        return (String)getProperty(aPropertyName);
    }
    
    public void setPropertyString(String aPropertyName, String aValue) {
        setProperty(aPropertyName, aValue);
    }

    public Date getPropertyDate(String aPropertyName) {
        return (Date)getProperty(aPropertyName);
    }
    
    public void setPropertyDate(String aPropertyName, Date aValue) {
        setProperty(aPropertyName, aValue);
    }

    public Integer getPropertyInteger(String aPropertyName) {
        Integer value;
        Double storedValue = (Double)getProperty(aPropertyName);
        if (storedValue != null) {
            value = Integer.valueOf(storedValue.intValue());
        } else {
            value = null;
        }
        return value;
    }
    
    /**
     * intValue truncates toward zero, so a stored 2.9 reads as 2, and an absent key reads as 0
     * just like a stored 0.
     */
    public int getPropertyInt(String aPropertyName) {
        int value;
        Double storedValue = (Double)getProperty(aPropertyName);
        if (storedValue != null) {
            value = storedValue.intValue();
        } else {
            value = 0;
        }
        return value;
    }
    
    public void setPropertyInt(String aPropertyName, int aValue) {
        setProperty(aPropertyName, Double.valueOf(aValue));
    }

    public long getPropertyLong(String aPropertyName) {
        long value;
        Double storedValue = (Double)getProperty(aPropertyName);
        if (storedValue != null) {
            value = storedValue.longValue();
        } else {
            value = 0L;
        }
        return value;
    }
    
    /**
     * A long passes through Double, so it stays exact only up to 2^53 in magnitude.
     */
    public void setPropertyLong(String aPropertyName, long aValue) {
        setProperty(aPropertyName, Double.valueOf(aValue));
    }
 
    public double getPropertyDouble(String aPropertyName) {
        double value;
        Double storedValue = (Double)getProperty(aPropertyName);
        if (storedValue != null) {
            value = storedValue.doubleValue();
        } else {
            value = 0.0;
        }
        return value;
    }
    
    public void setPropertyDouble(String aPropertyName, double aValue) {
        setProperty(aPropertyName, Double.valueOf(aValue));
    }
    
    public boolean getPropertyBoolean(String aPropertyName) {
        boolean value;
        Boolean storedValue = (Boolean)getProperty(aPropertyName);
        if (storedValue != null) {
            value = storedValue.booleanValue();
        } else {
            value = false;
        }
        return value;
    }
    
    public void setPropertyBoolean(String aPropertyName, boolean aValue) {
        setProperty(aPropertyName, Boolean.valueOf(aValue));
    }
 
}
