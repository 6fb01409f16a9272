/*
 * A node in a content tree that notifies observers, through the inherited notify calls, when its
 * title, children or named properties change. Properties live in two places, a ContentProperty
 * list and a map of simple strings. Reads check the map first, and setProperty writes only to the
 * map, so a map value hides a list entry with the same name. clone makes a shallow copy with a
 * fresh random identifier, the same parent and the simple properties, but without children or list
 * properties.
 */
package content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ContentContainer extends ContentObservable
{
	final public static String PropertyTitle = "title";
	final public static String ChildrenProperty = "children";
	
	// Public Properties.
	private int _containerId;
	private String _identifier;
	public int getContainerId()
	{
		return _containerId;
	}
	
	public void setContainerId(int value)
	{
		_containerId = value;
	}
	
	public String getIdentifier()
	{
		return _identifier;
	}
	
	public void setIdentifier(String value)
	{
		_identifier = value;
	}
	
	private String _title;
	public String getTitle()
	{
		return _title;
	}
	
	public void setTitle(String value)
	{
		// The check compares references, so an equal but distinct string still triggers a
		// notification.
		if (value != _title)
		{
			_title = value;
			notify(PropertyTitle);
		}
	}
	
	private ContentType _contentType;
	public ContentType getContentType()
	{
		return _contentType;
	}
	
	public void setContentType(ContentType value)
	{
		_contentType = value;
	}
	
	private double _version;
	public double getVersion()
	{
		return _version;
	}
	
	public void setVersion(double value)
	{
		_version = value;
	}
	
	private boolean _isHidden;
	public boolean getIsHidden()
	{
		return _isHidden;
	}
	
	/**
	 * The parameter is boxed, so passing null throws NullPointerException when it is unboxed.
	 */
	public void setIsHidden(Boolean value)
	{
		_isHidden = value;
	}
	
	private ContentContainer _parent;
	public ContentContainer getParent()
	{
		return _parent;
	}
	
	public void setParent(ContentContainer value)
	{
		_parent = value;
	}
	
	private ArrayList<ContentContainer> _children;
	public ArrayList<ContentContainer> getChildren()
	{
		return _children;
	}
	
	public void setChildren(ArrayList<ContentContainer> value)
	{
		// A null argument becomes an empty list, so _children is never null.
		if (value == null)
			value = new ArrayList<ContentContainer>();
		
		// No notification is sent for the same instance or for two empty lists; for example,
		// replacing 2 children with a different 2-element list does notify.
		if (value != _children && (value.size() != _children.size() || value.size() > 0))
		{
			ArrayList<ContentContainer> oldValue = _children;
			_children = value;
			notify(ChildrenProperty, oldValue, _children);
		}
	}
	
	private ArrayList<ContentProperty> _properties;
	public ArrayList<ContentProperty> getProperties()
	{
		return _properties;
	}
	
	public void setProperties(ArrayList<ContentProperty> value)
	{
		_properties = value;
	}

	private Map<String, String> _simpleProperties = new HashMap<String, String>();
	
    // Constructor
    public ContentContainer()
    {
    	super();
    	
        _children = new ArrayList<ContentContainer>();
        _properties = new ArrayList<ContentProperty>();
    }
    
    public ContentProperty getPropertyWithName(String propertyName)
    {
    	if (_properties != null)
	    	for(ContentProperty property : _properties)
	    		if (property.getName().equals(propertyName))
	    			return property;
    	return null;
    }
    
    public ContentProperty getPropertyWithValue(String value)
    {
    	for (String keyName : _simpleProperties.keySet())
    	{
    		String keyValue = _simpleProperties.get(keyName);
    		// A map hit returns the list entry with that key's name, which is null when the key
    		// exists only in the map; list values are searched only if no map value matches.
    		if (keyValue != null && keyValue.equals(value))
    			return getPropertyWithName(keyName);
    	}
    	
    	if (_properties != null)
	    	for(ContentProperty property : _properties)
	    		if (property.getValue().equals(value))
	    			return property;
    	
    	return null;
    }
    
    public String readProperty(String propertyName)
    {
    	// Presence of the key wins even when it maps to null, which hides any list value of that
    	// name.
    	if (!_simpleProperties.containsKey(propertyName))
    	{
	    	if (_properties != null)
		    	for(ContentProperty property : _properties)
		    		if (property.getName().equals(propertyName))
		    			return property.getValue();
	    	return null;
    	}
    	else
    		return _simpleProperties.get(propertyName);
    }
    
    /**
     * Setting null removes the simple entry, or keeps null there to hide a list entry of that name;
     * observers get old and new values only when the value actually changes.
     */
    public void setProperty(String propertyName, String newValue)
    {
        String oldValue = readProperty(propertyName);

        if (oldValue != null || newValue != null) // Don't set if both are null.
        {
            // The old value may come from the list, so setting a list property to its current
            // value does nothing.
            if (oldValue == null || !oldValue.equals(newValue))
            {
                if (newValue == null && getPropertyWithName(propertyName) == null)
                {
                    // Remove the property.
                    _simpleProperties.remove(propertyName);
                }
                else
                {
                    _simpleProperties.put(propertyName, newValue);
                }

                // Inform observers that the property has changed.
                notify(propertyName, oldValue, newValue);
            }
        }
    }
    
    public ContentContainer clone()
    {
    	ContentContainer copy;
    	
		try
		{
			// This needs an accessible no-arg constructor on the runtime class; if that fails,
			// clone returns null.
			copy = getClass().newInstance();
		}
		catch (Exception e)
		{
			return null;
		}
		
    	copy.setIdentifier(UUID.randomUUID().toString());
    	copy.setTitle(this.getTitle());
    	copy.setContentType(getContentType());
    	// The parent is shared, but the copy is not added to the parent's children.
    	copy.setParent(this.getParent());
    	// A key mapped to null is skipped on the copy, because the copy reads null and the new
    	// value is also null.
    	for (String keyName : _simpleProperties.keySet())
    		copy.setProperty(keyName, _simpleProperties.get(keyName));
    	
    	return copy;
    }
}
