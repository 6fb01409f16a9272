/*
 * Holds the result of parsing a template file: the properties that container properties are
 * matched against by name, and the container types, each array left null when the file defines
 * none.
 */
package content;

public class ContentTemplate {
	private int _templateId;
	private String _name;
	private String _description;
	private ContentType[] _types;	
	private ContentProperty[] _properties;

	public int getTemplateId() {
		return _templateId;
	}
	void setTemplateId(int value) {
		_templateId = value;
	}
	
	public String getName() {
		return _name;
	}
	void setName(String name) {
		_name = name;
	}
	
	public String getDescription() {
		return _description;
	}
	void setDescription(String value) {
		_description = value;
	}

	public ContentProperty[] getProperties() {
		return _properties;
	}
	void setProperties(ContentProperty[] value) {
		_properties = value;
	}
	
	public ContentType[] getTypes() {
		return _types;
	}
	void setTypes(ContentType[] value) {
		_types = value;
	}
}
