/*
 * Describes a container type by name, title, description and icon, with its own properties and the
 * types allowed beneath it. After a template load the sub-type array holds the same objects as the
 * template's type list, so types refer to one another directly rather than by name.
 */
package content;

public class ContentType {
	private int _typeId;
	private String _name;
	private String _title;
	private String _description;
	private String _icon;
	private ContentType[] _subTypes;
	private ContentProperty[] _properties;

	public int getTypeId() {
		return _typeId;
	}
	void setTypeId(int value) {
		_typeId = value;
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
	
	public String getIcon() {
		return _icon;
	}
	void setIcon(String value) {
		_icon = value;
	}
	
	public ContentType[] getSubTypes() {
		return _subTypes;
	}
	void setSubTypes(ContentType[] value) {
		_subTypes = value;
	}
	
	public ContentProperty[] getProperties() {
		return _properties;
	}
	void setProperties(ContentProperty[] value) {
		_properties = value;
	}
}
