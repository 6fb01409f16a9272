/*
 * Describes one named property, used both as a template definition, with title, description, type,
 * default value, target and metadata, and as a concrete value stored on a container. Every setter
 * except setValue is package-private, so outside the package these fields can only be read.
 */
package content;

import java.util.Map;

public class ContentProperty {
	private int _propertyId;
	private String _name;
	private String _title;
	private String _description;
	private ContentPropertyTypes _type;
	private String _defaultValue;
	private String _target;
	private String _value;
	/**
	 * Extra constraint attributes such as MinLength or Regex; the handler leaves it null when none
	 * of its keys were given.
	 */
	private Map<String,String> _metadata;

	public int getPropertyId() {
		return _propertyId;
	}
	void setPropertyId(int value) {
		_propertyId = value;
	}
	
	public String getName() {
		return _name;
	}
	void setName(String name) {
		_name = name;
	}
	
	public String getTitle() {
		return _title;
	}
	void setTitle(String value) {
		_title = value;
	}

	public String getDescription() {
		return _description;
	}
	void setDescription(String value) {
		_description = value;
	}
	
	public ContentPropertyTypes getType() {
		return _type;
	}
	void setType(ContentPropertyTypes value) {
		_type = value;
	}

	public String getDefaultValue() {
		return _defaultValue;
	}
	void setDefaultValue(String value) {
		_defaultValue = value;
	}
	
	public String getTarget() {
		return _target;
	}
	void setTarget(String value) {
		_target = value;
	}
	
	public String getValue() {
		return _value;
	}
	public void setValue(String value) {
		_value = value;
	}
	
	public Map<String,String> getMetadata() {
		return _metadata;
	}
	void setMetadata(Map<String,String> value) {
		_metadata = value;
	}

	/**
	 * Unknown is a member, yet the handler's parser returns null rather than Unknown for unlisted
	 * type names.
	 */
	public enum ContentPropertyTypes {
		Unknown,
		String,
		DropZone,
		Boolean,
		Integer,
		Color,
		Text,
		Target,
		Information,
		SingleSelection,
		Password
	};
}
