/*
 * Builds an in-memory content model from XML files with a SAX parser, using one handler object
 * both to start each parse and to receive its callbacks. loadProjectFromDirectory reads
 * project.xml, then system.xml as a template of properties and types, then data.xml as a tree of
 * containers. The order matters because container parsing looks up types and properties in
 * whatever template is current at that moment. Each load method sets the two mode flags that the
 * callbacks branch on, and the other fields hold parse state that startDocument resets and
 * endDocument clears or publishes.
 */
package content;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import content.ContentProperty.ContentPropertyTypes;

public class ContentHandler extends DefaultHandler implements IContentHandlerDataSource {
	private ContentProject _project;
	private ContentTemplate _template;
	private ArrayList<ContentProperty> _templateProperties;
	private ArrayList<ContentType> _templateTypes;
	/**
	 * Sub-type placeholders and properties of the top-level Type being read; they exist only
	 * between its start and end tags.
	 */
	private ArrayList<ContentType> _currentTypeSubTypes;
	private ArrayList<ContentProperty> _currentTypeProperties;
	private ContentContainer _rootContainer;
	private ContentContainer _currentContainer;
	private ContentType _currentType;
	private ContentType _currentSubType;
	/**
	 * Open Container elements, innermost on top; during a container load its top is mirrored in
	 * _currentContainer so a nested container knows its parent.
	 */
	private Stack<ContentContainer> _parents;
	/**
	 * Each load method sets exactly one of these two flags before parsing, and the SAX callbacks
	 * choose their behaviour from them.
	 */
	private boolean _isLoadingTemplate;
	private boolean _isLoadingContainer;
	
	/**
	 * Asked first for each new container; when it returns null the handler's own
	 * createContainerForType is used instead.
	 */
	private IContentHandlerDataSource _dataSource;
	
	/**
	 * Uses the handler's own factory, so a "Project" Type yields a ContentProject and every other
	 * Type a plain ContentContainer.
	 */
	public ContentHandler() {
		super();
		_dataSource = this;
	}
	
	public ContentHandler(IContentHandlerDataSource dataSource) {
		_dataSource = dataSource;
	}
	
	/**
	 * Returns the data.xml tree and keeps the project and template in fields for getProject and
	 * getTemplate. A missing system.xml sets the template to null, so data.xml properties are then
	 * kept by raw name and value. On a fresh handler project.xml is parsed before any template
	 * exists, so its properties are kept raw as well.
	 */
	public ContentContainer loadProjectFromDirectory(File directory) {
		_project = loadProjectFromFile(new File(directory,"project.xml"));
		_template = loadTemplateFromFile(new File(directory,"system.xml"));
		return loadContainerFromFile(new File(directory,"data.xml"));
	}
	
	public ContentProject loadProjectFromFile(File file) {
		ContentProject result = null;
		if(file.exists()) {
			// Swaps in the handler itself as data source so a Project root comes out as a
			// ContentProject for the cast, then restores the caller's source.
			IContentHandlerDataSource dataSource = _dataSource;
			_dataSource = this;
			result = (ContentProject)loadContainerFromFile(file);
			_dataSource = dataSource;
		}
		return result;
	}
	
	/**
	 * Returns null and leaves the current template untouched when the file is missing. Parse
	 * errors are only logged, and the template object begun for this file is still returned and
	 * kept.
	 */
	public ContentTemplate loadTemplateFromFile(File file) {
		ContentTemplate result = null;
		if(file.exists()) {
			_isLoadingTemplate = true;
			_isLoadingContainer = false;
			// Replaced before parsing; its properties and types arrays are filled in only at
			// endDocument.
			_template = new ContentTemplate();
			try {
	            SAXParserFactory spf = SAXParserFactory.newInstance();
	            // Without it a JDK parser leaves localName empty; Android's fills it either way.
	            spf.setNamespaceAware(true);
	            SAXParser sp = spf.newSAXParser();
	            XMLReader xr = sp.getXMLReader();
	            disableExternalEntities(xr);
	            xr.setContentHandler(this);
	            xr.parse(new InputSource(new FileInputStream(file)));
	        } catch (ParserConfigurationException pce) {
				Log.e( "SAX XML", "sax parse error", pce);
	        } catch (SAXException se) {
				Log.e( "SAX XML", "sax error", se);
	        } catch (IOException ioe) {
				Log.e( "SAX XML", "sax parse io error", ioe);
	        }		
			result = _template;
		}
		return result;
	}
	
	/**
	 * Returns the root Container of the file, or null when the file is missing or holds no
	 * Container. Errors are logged rather than thrown, so a file that fails midway can return a
	 * partly built tree.
	 */
	public ContentContainer loadContainerFromFile(File file) {
		ContentContainer result = null;
		if(file.exists()) {
			_isLoadingTemplate = false;
			_isLoadingContainer = true;
			// Cleared so a file without any Container returns null rather than the previous file's
			// root.
			_rootContainer = null;
			try {
	            SAXParserFactory spf = SAXParserFactory.newInstance();
	            // Without it a JDK parser leaves localName empty; Android's fills it either way.
	            spf.setNamespaceAware(true);
	            SAXParser sp = spf.newSAXParser();
	            XMLReader xr = sp.getXMLReader();
	            disableExternalEntities(xr);
	            xr.setContentHandler(this);
	            xr.parse(new InputSource(new FileInputStream(file)));
	        } catch (ParserConfigurationException pce) {
				Log.e( "SAX XML", "sax parse error", pce);
	        } catch (SAXException se) {
				Log.e( "SAX XML", "sax error", se);
	        } catch (IOException ioe) {
				Log.e( "SAX XML", "sax parse io error", ioe);
	        }		
			result = _rootContainer;
		}
		return result;
	}
	
	// Turns off resolving of external entities where the parser supports it.
	private static void disableExternalEntities(XMLReader xr) {
		// Each feature gets its own try, so a parser that rejects the first one still gets the
		// second applied.
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXException e) {
			// feature not supported by this parser
		}
		try {
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// feature not supported by this parser
		}
	}
	
	/**
	 * Builds a template property from a Property element's attributes. A Type of DropZone yields a
	 * ContentResource, so container properties copied from it become resources too. Unrecognised
	 * attribute names are ignored. Example: MaxLength="20" and Regex="x" give metadata
	 * {MaxLength=20, Regex=x}; with none of the five metadata names present, getMetadata stays
	 * null.
	 */
	private ContentProperty getPropertyFromAttributes(Attributes atts) {
		Map<String,String> metadata = new HashMap<String,String>();
		ContentProperty result;
		String type = atts.getValue("Type");
		if(type != null && type.equals("DropZone"))
			result = new ContentResource();
		else
			result = new ContentProperty();
		for(int i=0; i<atts.getLength(); i++) {
			String name = atts.getLocalName(i);
			String value = atts.getValue(i);
			if(name.equals("Name")) {
				result.setName(value);
			}
			else if(name.equals("Title")) {
				result.setTitle(value);
			}
			else if(name.equals("Description")) {
				result.setDescription(value);
			}				
			else if(name.equals("Type")) {
				result.setType(getPropertyTypeFromString(value));
			}
			else if(name.equals("DefaultValue")) {
				result.setDefaultValue(value);
			}
			else if(
					name.equals("MinLength") || 
					name.equals("MaxLength") || 
					name.equals("Regex") || 
					name.equals("Filter") ||
					name.equals("Text")) {
				metadata.put(name, value);
			}
			else if(name.equals("Target")) {
				result.setTarget(value);
			}
		}

		if(metadata.size() > 0) {
			result.setMetadata(metadata);
		}
		return result;
	}

	/**
	 * Matching is case-sensitive, and any name not listed here gives null rather than Unknown.
	 */
	private ContentPropertyTypes getPropertyTypeFromString(String value) {
		ContentPropertyTypes result = null;
		if(value.equals("String")) {
			result = ContentPropertyTypes.String;
		}
		else if(value.equals("DropZone")) {
			result = ContentPropertyTypes.DropZone;
		}
		else if(value.equals("Boolean")) {
			result = ContentPropertyTypes.Boolean;
		}
		else if(value.equals("Integer")) {
			result = ContentPropertyTypes.Integer;
		}
		else if(value.equals("Color")) {
			result = ContentPropertyTypes.Color;
		}
		else if(value.equals("Text")) {
			result = ContentPropertyTypes.Text;
		}
		else if(value.equals("Target")) {
			result = ContentPropertyTypes.Target;
		}
		else if(value.equals("Information")) {
			result = ContentPropertyTypes.Information;
		}
		else if(value.equals("SingleSelection")) {
			result = ContentPropertyTypes.SingleSelection;
		}
		else if(value.equals("Password")) {
			result = ContentPropertyTypes.Password;
		}
		return result;
	}
	
	/**
	 * Walks the tree depth-first, parent before children, collecting every node that is an
	 * instance of containerType, the parent included. Example: a Project root with plain
	 * containers A and B as children, where A holds C, gives [root, A, C, B] for
	 * ContentContainer.class and [root] for ContentProject.class. A null parent gives an empty
	 * list.
	 */
	public static <T extends ContentContainer> ArrayList<T> getAllContainerFromParent(ContentContainer parent, Class<T> containerType) {
		ArrayList<T> result = new ArrayList<T>();
		addAllContainerFromParentToList(parent, result, containerType);
		return result;
	}
	
	private static <T> void addAllContainerFromParentToList(ContentContainer parent, ArrayList<T> containers, Class<T> containerType) {
		if(parent != null && containers != null) {
			if(containerType.isInstance(parent)) {
				containers.add(containerType.cast(parent));
			}
			if(parent.getChildren() != null && parent.getChildren().size() > 0) {
				for(ContentContainer c : parent.getChildren()) {
					addAllContainerFromParentToList(c, containers, containerType);
				}
			}
		}
	}
	
	public ContentProject getProject() {
		return _project;
	}
	
	public ContentTemplate getTemplate() {
		return _template;
	}
	
	@Override
	public void startDocument() {
		// Resets only the state of the current mode; the other mode's fields are left as they
		// were.
		if(_isLoadingContainer) {
			_parents = new Stack<ContentContainer>();
			_currentContainer = null;
		}
		else if(_isLoadingTemplate) {
			_templateProperties = new ArrayList<ContentProperty>();
			_templateTypes = new ArrayList<ContentType>();
		}
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if(localName.equals("Container")) {
			String typeName = atts.getValue("Type");
			ContentContainer container = _dataSource.createContainerForType(typeName);
			if(container == null)
				container = createContainerForType(typeName);
			// Template lookup is by exact Type name, and the first matching template type wins.
			if(_template != null && _template.getTypes() != null) {
				for(ContentType t : _template.getTypes()) {
					if(t.getName().equals(typeName)) {
						container.setContentType(t);
						break;
					}
				}
			}
			// No template, or no type of this name: a bare type carrying just the name is made, so
			// every container leaves here with a non-null content type.
			if(container.getContentType() == null) {
				ContentType t = new ContentType();
				t.setName(typeName);
				container.setContentType(t);
			}
			for(int i=0; i<atts.getLength(); i++) {
				String name = atts.getLocalName(i);
				String value = atts.getValue(i);
				if(name.equals("Type")) {
					// Type was already used above to pick the class and content type.
					;
				}
				else if(name.equals("Id")) {
					container.setIdentifier(value);
				}
				else if(name.equals("IdDB")) {
					container.setContainerId(Integer.parseInt(value));
				}
				else if(name.equals("Version")) {
					container.setVersion(Double.parseDouble(value));
				}
				else if(name.equals("IsHidden")) {
					// Only the exact text "1" makes a container hidden.
					container.setIsHidden(value != null && value.equals("1"));
				}
				else if(name.equals("Title")) {
					container.setTitle(value);
				}
			}
			// A Container with no open parent becomes the root; if several top-level Containers
			// appear, each replaces it and the last is returned. A hidden one below the root is
			// not attached, yet it is still pushed, so its children attach to it and the whole
			// hidden subtree drops out of the returned tree.
			if(_currentContainer == null) {
				_rootContainer = container;
			}
			else if(!container.getIsHidden()) {
				_currentContainer.getChildren().add(container);
				container.setParent(_currentContainer);
			}
			_parents.push(container);
			_currentContainer = container;
		}
		else if(localName.equals("Property")) {
			// A Property inside a Type, including inside a nested sub-type, belongs to the
			// top-level type; one outside any Type is template-wide.
			if(_isLoadingTemplate) {
				if(_currentType != null) {
					_currentTypeProperties.add(this.getPropertyFromAttributes(atts));
				}
				else {
					_templateProperties.add(this.getPropertyFromAttributes(atts));
				}				
			}
			else if(_isLoadingContainer) {
				// Property elements must sit inside a Container here, since the result is added to
				// _currentContainer.
				String name = atts.getValue("Name");
				String value = atts.getValue("Value");
				if(_template == null) {
					ContentProperty cp = new ContentProperty();
					cp.setName(name);
					cp.setValue(value);
					_currentContainer.getProperties().add(cp);
				}
				else if(_template.getProperties() != null) {
					for(ContentProperty p : _template.getProperties()) {
						if(p.getName().equals(name)) {
							ContentProperty cp;
							if(p instanceof ContentResource) {
								cp = new ContentResource();
							}
							else {
								cp = new ContentProperty();
							}
							cp.setPropertyId(p.getPropertyId());
							cp.setName(name);
							cp.setValue(value);
							if(cp instanceof ContentResource) {
								ContentResource cr = (ContentResource)cp;
								// Example: "AB12.JPG" gives value "ab12.jpg", hash "ab12", extension
								// "jpg"; without a dot the hash is the whole value and the extension
								// empty, and a missing value leaves all three null.
								cr.setValue(StringUtils.lowerCase(value, Locale.GERMANY));
								cr.setHash(FilenameUtils.removeExtension(cr.getValue()));
								cr.setExtension(FilenameUtils.getExtension(cr.getValue()));
								// Size, Length, Width and Height are optional; absent ones leave
								// the int fields at 0.
								cr.setMediaType(atts.getValue("MediaType"));
								String val = atts.getValue("Size");
								if(val != null) {
									cr.setSize(Integer.parseInt(val));
								}
								val = atts.getValue("Length");
								if(val != null) {
									cr.setLength(Integer.parseInt(val));
								}
								val = atts.getValue("Width");
								if(val != null) {
									cr.setPixelWidth(Integer.parseInt(val));
								}
								val = atts.getValue("Height");
								if(val != null) {
									cr.setPixelHeight(Integer.parseInt(val));
								}
							}
							_currentContainer.getProperties().add(cp);
						}
					}
				}
			}
		}
		else if(localName.equals("Type")) {
			// A Type with none open starts a top-level type; a Type nested in it only records a
			// sub-type name, which endDocument resolves.
			if(_currentType == null) {
				_currentTypeSubTypes = new ArrayList<ContentType>();
				_currentTypeProperties = new ArrayList<ContentProperty>();
				_currentType = new ContentType();
				_templateTypes.add(_currentType);
				_currentType.setName(atts.getValue("Name"));
				_currentType.setTitle(atts.getValue("Title"));
				_currentType.setIcon(atts.getValue("Icon"));
				_currentType.setDescription(atts.getValue("Description"));
			}
			else {
				_currentSubType = new ContentType();
				_currentTypeSubTypes.add(_currentSubType);
				_currentSubType.setName(atts.getValue("Name"));
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		if(localName.equals("Container")) {
			// Restores the enclosing container as current, or null once the outermost one closes.
			_parents.pop();
			_currentContainer = _parents.empty() ? null : _parents.peek();
		}
		else if(localName.equals("Type")) {
			// _currentSubType is null when the top-level type itself is closing. Its arrays are
			// set only when non-empty, so a type without sub-types or properties keeps null there.
			if(_currentSubType == null) {
				if(_currentTypeSubTypes.size() > 0) {
					_currentType.setSubTypes(_currentTypeSubTypes.toArray(new ContentType[0]));
				}
				if(_currentTypeProperties.size() > 0) {
					_currentType.setProperties(_currentTypeProperties.toArray(new ContentProperty[0]));
				}
				_currentTypeSubTypes = null;
				_currentTypeProperties = null;
				_currentType = null;
			}
			else {
				_currentSubType = null;
			}
		}
	}
	
	@Override
	public void endDocument() {
		if(_isLoadingContainer) {
			_currentContainer = null;
			_parents = null;
		}
		else if(_isLoadingTemplate) {
			// Replaces each sub-type placeholder with the top-level type of the same name, first
			// match only. Example: Page listing Image and Note, where only Image is defined as a
			// type, ends with subTypes holding the Image type alone; if neither is defined it gets
			// an empty array rather than null.
			for(ContentType t : _templateTypes) {
				if(t.getSubTypes() != null) {
					ArrayList<ContentType> listSubTypes = new ArrayList<ContentType>();
					for(ContentType st : t.getSubTypes()) {
						for(ContentType templateType : _templateTypes) {
							if(st.getName().equals(templateType.getName())) {
								listSubTypes.add(templateType);
								break;
							}
						}
					}
					t.setSubTypes(listSubTypes.toArray(new ContentType[0]));
				}
			}
			// The template-wide arrays likewise stay null when nothing was read.
			if(_templateProperties.size() > 0)
				_template.setProperties(_templateProperties.toArray(new ContentProperty[0]));
			if(_templateTypes.size() > 0)
				_template.setTypes(_templateTypes.toArray(new ContentType[0]));
			_templateProperties = null;
			_templateTypes = null;
		}
	}
	
	@Override
	public ContentContainer createContainerForType(String type) {
		if(type.equals("Project")) {
			return new ContentProject();
		}
		else {
			return new ContentContainer();
		}
	}
}
