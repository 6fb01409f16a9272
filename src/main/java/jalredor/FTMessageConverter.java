/*
 * Turns FTMessage trees into encrypted strings and back again. Encoding runs complexToSimple,
 * which swaps every FTProperties for its property map and copies arrays, lists and maps into
 * ArrayList and HashMap. Gson then writes the result as JSON, and the JSON is AES-encrypted with
 * _encryptionKey. Decoding decrypts with the same field and lets Gson parse the text into plain
 * maps, lists, strings, Doubles and Booleans. simpleToComplex then rebuilds messages from the maps
 * that carry a ClassIdentifier. The key and the optional data source are read on each call, so set
 * them before converting.
 */
package jalredor;

import aescrypt.AESCrypt;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FTMessageConverter {
    
    private String _encryptionKey;
    private Gson _gson;
    private FTMessageConverterDataSource _dataSource;
    
    public FTMessageConverter () {
        _gson = new Gson();
    }
    
    /**
     * Numbers come out as doubles: an int property 3 is written as 3.0, because FTProperties
     * stores whole numbers as Double.
     */
    public String convertMessageToString(FTMessage aMessage) {
        Object simpleObject = complexToSimple(aMessage);
        String jsonString = _gson.toJson(simpleObject);
        return encryptString(jsonString);
    }
    
    /**
     * Returns null for null or empty input, and for anything that does not decode to an FTMessage,
     * such as a top-level JSON array.
     */
    public FTMessage convertStringToMessage(String aString) {
        return (FTMessage)convertStringToMessage(aString, FTMessage.class);
    }
    
    /**
     * aClass only filters the result; the decoded type always comes from the string's
     * ClassIdentifier. Decoding an FTResponseUser while asking for FTRequest.class therefore
     * yields null.
     */
    public Object convertStringToMessage(String aString, Class<?> aClass) {
        Object complexObject = null;
        if (aString != null && !aString.equals("")) {
            String decryptedJson = decryptString(aString);
            // Parsing into Object.class makes Gson return LinkedTreeMap for JSON objects,
            // ArrayList for arrays and Double for numbers, which are the shapes simpleToComplex
            // tests for.
            Object simpleObject = _gson.fromJson(decryptedJson, Object.class);
            complexObject = simpleToComplex(simpleObject);
            if (!aClass.isInstance(complexObject)) {
                complexObject = null; // This value object does not match the specified class
            }
        }
        return complexObject;
    }
    
    /**
     * Rebuilds values recursively. A map with a ClassIdentifier becomes a message, a map without
     * one becomes a HashMap, and a list becomes an ArrayList. Strings, Doubles, Booleans and null
     * pass through unchanged.
     */
    @SuppressWarnings("unchecked")
    private Object simpleToComplex(Object aSimpleObject) {
        Object complexObject = aSimpleObject;
        if (aSimpleObject instanceof LinkedTreeMap) {
            LinkedTreeMap<Object, Object> ltm = (LinkedTreeMap<Object, Object>)aSimpleObject;
            HashMap<String, Object> m = null;
            FTMessage message = null;
            String classIdentifier = (String)ltm.get(FTMessage.ClassIdentifierProperty);
            if (classIdentifier != null) {
                if (_dataSource != null) {
                    message = _dataSource.createMessageForClassIdentifier(classIdentifier);
                }
                // handle generic FTRequest and FTResponse instantiation
                if (message == null) {
                    Class<?> messageClass = null;
                    try {
                        // Tried in jalredor first, then jalredor.valueObjects; a class with the same
                        // simple name in jalredor wins.
                        messageClass = Class.forName("jalredor." + classIdentifier);
                    } catch (Exception e) {
                    }
                    // try to instantiate generic classes from jalredor.valueObjects namespace
                    if (messageClass == null) {
                        try {
                            messageClass = Class.forName("jalredor.valueObjects." + classIdentifier);
                        } catch (Exception e) {
                        }
                    }
                    Object messageInstance = null;
                    if (messageClass != null) {
                        try {
                            // newInstance needs an accessible no-argument constructor; any
                            // exception here is swallowed and leaves messageInstance null.
                            messageInstance = messageClass.newInstance();
                        } catch (Exception e) {
                        }
                    }
                    if (messageInstance != null && messageInstance instanceof FTMessage) {
                        message = (FTMessage)messageInstance;
                    }
                }
                // The fallback keeps the data: an unknown identifier such as "FTFoo" yields a
                // plain FTMessage, and the copy loop below then sets its ClassIdentifier property
                // to "FTFoo".
                if (message == null) {
                    message = new FTMessage();
                }
                m = (HashMap<String, Object>)message.getProperties();
                complexObject = message;
            } else {
                m = new HashMap<String, Object>();
                complexObject = m;
            }
            // For messages each value goes through setProperty. The transmitted ClassIdentifier
            // therefore overwrites the one set by the constructor, numbers stay Double, and a null
            // value leaves no key.
            for (Object key : ltm.keySet()) {
                Object value = simpleToComplex(ltm.get(key));
                if (message != null) {
                    message.setProperty((String)key, value);
                } else {
                    m.put((String)key, value);
                }
            }
        } else if (aSimpleObject instanceof List) {
            List<?> simpleList = (List<?>)aSimpleObject;
            ArrayList<Object> complexList = new ArrayList<Object>();
            complexObject = complexList;
            for (int i = 0 ; i < simpleList.size() ; i++) {
                Object object = simpleList.get(i);
                complexList.add(simpleToComplex(object));
            }
        }
        return complexObject;
    }
    
    /**
     * Nested objects lose their Java class here, and only the ClassIdentifier property carries
     * their type to the decoder. An FTProperties becomes its property map, which the Map branch
     * then copies. Map keys are cast to String, so a map with other key types throws
     * ClassCastException.
     */
    @SuppressWarnings("unused")
    private Object complexToSimple(Object aComplexObject) {
        Object simpleObject;
        if (aComplexObject instanceof FTProperties) {
            simpleObject = complexToSimple(((FTProperties)aComplexObject).getProperties());
        } else if (aComplexObject instanceof List) {
            List<?> complexList = (List<?>)aComplexObject;
            ArrayList<Object> simpleList = new ArrayList<Object>();
            simpleObject = simpleList;
            for (int i = 0 ; i < complexList.size() ; i++) {
                Object object = complexList.get(i);
                simpleList.add(complexToSimple(object));
            }
        } else if (aComplexObject.getClass().isArray()) {
            ArrayList<Object> simpleList = new ArrayList<Object>();
            simpleObject = simpleList;
            for (int i = 0 ; i < Array.getLength(aComplexObject) ; i++) {
                simpleList.add(complexToSimple(Array.get(aComplexObject, i)));
            }
        } else if (aComplexObject instanceof Map) {
            HashMap<?, ?> complexMap = (HashMap<?, ?>)aComplexObject;
            HashMap<String, Object> simpleMap = new HashMap<String, Object>();
            for (Object key : complexMap.keySet()) {
                Object object = complexMap.get(key);
                simpleMap.put((String)key, complexToSimple(object));
            }
            simpleObject = simpleMap;
        } else {
            simpleObject = aComplexObject;
        }
        return simpleObject;
    }

    
    // encryption methods
    
    private String encryptString(String value) {
        return AESCrypt.encrypt(value, _encryptionKey);
    }
    
    private String decryptString(String value) {
        return AESCrypt.decrypt(value, _encryptionKey);
    }
    
    
    /**
     * Returns aParent first, then every FTProperties reached below it, depth-first; a null or
     * non-FTProperties parent gives an empty list.
     */
    public static ArrayList<FTProperties> getAllMessagesFromParent(FTProperties aParent) {
        ArrayList<FTProperties> list = new ArrayList<FTProperties>();
        addAllMessagesFromParent(aParent, list);
        return list;
    }
    
    /**
     * Follows property values that are FTProperties, plus the items of arrays, maps and lists held
     * directly in a property. An item that is itself a list or map is not opened further. Sibling
     * order follows HashMap iteration, and an object reachable by two paths is added twice.
     */
    @SuppressWarnings("unchecked") 
    public static void addAllMessagesFromParent(Object aParent, ArrayList<FTProperties> aList) {
        if (aParent != null && aParent instanceof FTProperties) {
            FTProperties ft = (FTProperties)aParent;
            aList.add(ft);
            Collection<Object> v = ft.getProperties().values();
            for (Object o : v) {
                if (o instanceof FTProperties) {
                    addAllMessagesFromParent(o, aList);
                } else {
                    if (o.getClass().isArray()) {
                        for (int i = 0 ; i < Array.getLength(o) ; i++) {
                            addAllMessagesFromParent(Array.get(o, i), aList);
                        }
                    } else if (o instanceof Map) {
                        HashMap<?, ?> map = (HashMap<?, ?>)o;
                        for (Object key : map.keySet()) {
                            addAllMessagesFromParent(map.get(key), aList);
                        }
                    } else if (o instanceof List) {
                        for (Object item : (List<?>)o) {
                            addAllMessagesFromParent(item, aList);
                        }
                    }
                }
            }
        }
    }
    
    public String getEncryptionKey() {
        return _encryptionKey;
    }

    /**
     * The same field serves encryption and decryption, and a change applies to every later call in
     * both directions.
     */
    public void setEncryptionKey(String aKey) {
        _encryptionKey = aKey;
    }
    
   /**
    * Optional; when null only the jalredor and jalredor.valueObjects name lookups are used.
    */
   public FTMessageConverterDataSource getDataSource() {
        return _dataSource;
    }

    public void setDataSource(FTMessageConverterDataSource aDataSource) {
        _dataSource = aDataSource;
    }
    
}
