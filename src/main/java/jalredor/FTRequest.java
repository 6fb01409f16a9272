/*
 * Request message that also carries a data source, the matching response and a caller context in
 * plain fields. These sit outside the property map, so the converter neither writes nor restores
 * them.
 */
package jalredor;

@SuppressWarnings("serial")
public class FTRequest extends FTMessage {
    
    private FTMessageConverterDataSource _messageConverterDataSource;
    private FTResponse _response;
    private Object _context;
    
    public FTMessageConverterDataSource getMessageConverterDataSource() {
        return _messageConverterDataSource;
    }
    
    public void setMessageConverterDataSource(FTMessageConverterDataSource aDataSource) {
        _messageConverterDataSource = aDataSource;
    }
    
    public FTResponse getResponse() {
        return _response;
    }
    
    public void setResponse(FTResponse aResponse) {
        _response = aResponse;
    }
    
    public Object getContext() {
        return _context;
    }
    
    public void setContext(Object aContext) {
        _context = aContext;
    }
    
}
