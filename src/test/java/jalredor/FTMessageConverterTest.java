/*
 * Exercises FTMessageConverter on messages built from value objects. The tests cover the round
 * trip to the encrypted wire string and back, including a nested message held in a list property.
 * They also cover collecting a parent with its nested messages, and the null result for a wrong
 * key or an unexpected class.
 */
package jalredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import aescrypt.AESCrypt;
import jalredor.valueObjects.FTRequestUser;
import jalredor.valueObjects.FTResponseProject;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FTMessageConverterTest {
    /**
     * The same 16-character key is set on the converter and given to AESCrypt.decrypt, so both
     * sides must agree on it.
     */
    private static final String KEY = "0123456789abcdef";

    @Test
    public void requestSurvivesTheWireBothWaysWithNestedMessagesAndLists() {
        FTMessageConverter converter = new FTMessageConverter();
        converter.setEncryptionKey(KEY);
        FTRequestUser request = new FTRequestUser();
        request.setLoginName("anna");
        request.setProjectId(7);
        FTResponseProject project = new FTResponseProject();
        project.setProperty("Name", "Summit");
        // The nested project sits in an ArrayList<Object>; decoding must restore it as an
        // FTResponseProject, not a generic map.
        request.setProperty("Projects", new ArrayList<Object>(Arrays.asList(project)));

        String wire = converter.convertMessageToString(request);
        // The wire form is encrypted: the plain JSON is only readable with the key.
        assertTrue(AESCrypt.decrypt(wire, KEY).contains("\"ClassIdentifier\":\"FTRequestUser\""));

        FTRequestUser back = (FTRequestUser) converter.convertStringToMessage(wire);
        assertEquals("anna", back.getLoginName());
        // The numeric project id must come back as the int 7.
        assertEquals(7, back.getProjectId());
        Object nested = ((ArrayList<?>) back.getProperty("Projects")).get(0);
        assertEquals(FTResponseProject.class, nested.getClass());
        assertEquals("Summit", ((FTResponseProject) nested).getProperty("Name"));
    }

    @Test
    public void messagesInAListAreCollected() {
        FTRequestUser request = new FTRequestUser();
        FTResponseProject project = new FTResponseProject();
        request.setProperty("Projects", new ArrayList<Object>(Arrays.asList(project)));
        // The list must be the parent first, then the message found inside its Projects list.
        assertEquals(Arrays.asList(request, project), FTMessageConverter.getAllMessagesFromParent(request));
    }

    @Test
    public void wrongKeyOrWrongClassGivesNoMessage() {
        FTMessageConverter converter = new FTMessageConverter();
        converter.setEncryptionKey(KEY);
        String wire = converter.convertMessageToString(new FTRequestUser());
        // The wire string holds an FTRequestUser, so asking for FTResponse gives null rather than
        // an exception.
        assertNull(converter.convertStringToMessage(wire, FTResponse.class));
        FTMessageConverter other = new FTMessageConverter();
        // A different key of the same length must make decoding give null instead of throwing.
        other.setEncryptionKey("another key 1234");
        assertNull(other.convertStringToMessage(wire));
    }
}
