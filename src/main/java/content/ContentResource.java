/*
 * Extends a property with data about a resource file: media type, file name, hash and extension
 * taken from the value, a size, a length and pixel dimensions. Unlike the parent class its setters
 * are public, and the numeric fields stay 0 until set.
 */
package content;

public class ContentResource extends ContentProperty {
	private int _resourceId;
	private String _mediaType;
	private String _fileName;
	/**
	 * The handler sets it to the lowercased value with its extension removed.
	 */
	private String _hash;
	private String _extension;
	private int _size;
	private int _length;
	private int _pixelWidth;
	private int _pixelHeight;
	
	public int getResourceId() {
		return _resourceId;
	}
	public void setResourceId(int value) {
		_resourceId = value;
	}
	
	public String getMediaType() {
		return _mediaType;
	}
	public void setMediaType(String value) {
		_mediaType = value;
	}
	
	public String getFileName() {
		return _fileName;
	}
	public void setFileName(String value) {
		_fileName = value;
	}

	public String getHash() {
		return _hash;
	}
	public void setHash(String value) {
		_hash = value;
	}
	
	public String getExtension() {
		return _extension;
	}
	public void setExtension(String value) {
		_extension = value;
	}
	
	public int getSize() {
		return _size;
	}
	public void setSize(int value) {
		_size = value;
	}
	
	public int getLength() {
		return _length;
	}
	public void setLength(int value) {
		_length = value;
	}

	public int getPixelWidth() {
		return _pixelWidth;
	}
	public void setPixelWidth(int value) {
		_pixelWidth = value;
	}

	public int getPixelHeight() {
		return _pixelHeight;
	}
	public void setPixelHeight(int value) {
		_pixelHeight = value;
	}
}
