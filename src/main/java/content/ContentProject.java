/*
 * Adds project data to a container: a name, a numeric project id and an interface URL, with the
 * name settable only inside the package.
 */
package content;

public class ContentProject extends ContentContainer {
	private String _name;
	private int _projectId;
	private String _interfaceURL;
	
	public String getName() {
		return _name;
	}
	void setName(String name) {
		_name = name;
	}
	
	public int getProjectId() {
		return _projectId;
	}
	public void setProjectId(int value) {
		_projectId = value;
	}
	
	public String getInterfaceURL() {
		return _interfaceURL;
	}
	public void setInterfaceURL(String value) {
		_interfaceURL = value;
	}
}
