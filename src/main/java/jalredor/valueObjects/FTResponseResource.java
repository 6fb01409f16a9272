/*
 * Resource description in a response: id, hash, file name, extension, media type and type as
 * strings or ints, plus size, length and pixel dimensions.
 */
package jalredor.valueObjects;

import jalredor.FTResponse;

@SuppressWarnings("serial")
public class FTResponseResource extends FTResponse {

    /**
     * An Id read from a decoded message is the JSON number narrowed by intValue, so 12.0 gives 12.
     */
    public int getId() {
        return getPropertyInt("Id");
    }
    
    public void setId(int aId) {
        setPropertyInt("Id", aId);
    }
    
    public String getHash() {
        return getPropertyString("Hash");
    }
    
    public void setHash(String aHash) {
        setPropertyString("Hash", aHash);
    }
    
    public String getExtension() {
        return getPropertyString("Extension");
    }
    
    /**
     * Writes the Extension key.
     */
    public void setExtension(String aExtension) {
        setPropertyString("Extension", aExtension);
    }
    
    public String getFileName() {
        return getPropertyString("FileName");
    }
    
    public void setFileName(String aFileName) {
        setPropertyString("FileName", aFileName);
    }
    
    public String getMediaType() {
        return getPropertyString("MediaType");
    }
    
    public void setMediaType(String aMediaType) {
        setPropertyString("MediaType", aMediaType);
    }
    
    /**
     * Type is a separate key from MediaType; both hold free strings that are not checked here.
     */
    public String getType() {
        return getPropertyString("Type");
    }
    
    public void setType(String aType) {
        setPropertyString("Type", aType);
    }
    
    /**
     * Narrowing the stored Double follows Java rules: a size of 3000000000 reads as 2147483647,
     * and an absent key reads as 0.
     */
    public int getSize() {
        return getPropertyInt("Size");
    }
    
    public void setSize(int aSize) {
        setPropertyInt("Size", aSize);
    }
    
    public int getLength() {
        return getPropertyInt("Length");
    }
    
    public void setLength(int aLength) {
        setPropertyInt("Length", aLength);
    }
    
    /**
     * Width and height each read 0 when unset, so a missing dimension looks like zero pixels.
     */
    public int getPixelWidth() {
        return getPropertyInt("PixelWidth");
    }
    
    public void setPixelWidth(int aPixelWidth) {
        setPropertyInt("PixelWidth", aPixelWidth);
    }
    
    public int getPixelHeight() {
        return getPropertyInt("PixelHeight");
    }
    
    public void setPixelHeight(int aPixelHeight) {
        setPropertyInt("PixelHeight", aPixelHeight);
    }
    
}
