/*
 * Base for observable models: each instance owns a PropertyChangeSupport, and subclasses call
 * notify, which routes the event through propertyChange to registered listeners. Because the class
 * is itself a PropertyChangeListener, one instance can be registered on another and re-fires the
 * received events, with their original source, to its own listeners.
 */
package jalredor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Enables PropertyChangeListener functionality for model classes 
 */

public abstract class FTObservable implements PropertyChangeListener {
    
    private PropertyChangeSupport _propertyChangeSupport;
    
    public FTObservable () {
        _propertyChangeSupport = new PropertyChangeSupport(this);
    }
    
    protected void notify(String aPropertyName) {
        // With both values null, PropertyChangeSupport never suppresses the event.
        notify(aPropertyName, null, null);
    }
    
    protected void notify(String aPropertyName, Object aOldValue, Object aNewValue) {
            propertyChange(new PropertyChangeEvent(this, aPropertyName, aOldValue, aNewValue));
    }
    
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _propertyChangeSupport.addPropertyChangeListener(listener);
    }
    
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        _propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _propertyChangeSupport.removePropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        _propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Handles both own changes and forwarded ones. PropertyChangeSupport drops an event whose old
     * and new values are equal and non-null.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        _propertyChangeSupport.firePropertyChange(evt);
    }
    
    public boolean isListener(PropertyChangeListener aListener) {
        boolean hasListener = false;
        // Listeners added for a single property name come back wrapped in a
        // PropertyChangeListenerProxy, so the identity test matches only listeners added without a
        // name.
        PropertyChangeListener[] listenerList = _propertyChangeSupport.getPropertyChangeListeners();
        if (listenerList != null) {
            for (PropertyChangeListener listener : listenerList) {
                if (listener == aListener) {
                    hasListener = true;
                    break;
                }
            }
        }
        return hasListener;
    }
    
    public boolean isListener(String propertyName, PropertyChangeListener aListener) {
        boolean hasListener = false;
        // Returns only the listeners registered under this name, not those added for all
        // properties.
        PropertyChangeListener[] listenerList = _propertyChangeSupport.getPropertyChangeListeners(propertyName);
        if (listenerList != null) {
            for (PropertyChangeListener listener : listenerList) {
                if (listener == aListener) {
                    hasListener = true;
                    break;
                }
            }
        }
        return hasListener;
    }

}
