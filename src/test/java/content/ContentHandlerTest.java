/*
 * Loads content projects from folders with ContentHandler and checks the container tree it builds.
 * The tests cover the shipped assets, the dropping of properties the system file does not declare,
 * and loading against sparse system and data files.
 */
package content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentHandlerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theShippedProjectLoadsIntoContainers() {
        ContentHandler handler = new ContentHandler();
        // The relative path resolves against the working directory, so the test expects to run
        // from the folder holding src/main/assets.
        ContentContainer root = handler.loadProjectFromDirectory(new File("src/main/assets"));
        assertEquals("Autumn Summit", handler.getProject().getTitle());
        // The root's first child is taken as the language container; its TwoDigitISOCode must be
        // "en".
        ContentContainer language = root.getChildren().get(0);
        assertEquals("en", language.readProperty("TwoDigitISOCode"));
        // If no child has the identifier "folder-guide", guide stays null and the next assertion
        // throws NullPointerException instead of failing cleanly.
        ContentContainer guide = null;
        for (ContentContainer child : language.getChildren()) {
            if ("folder-guide".equals(child.getIdentifier())) {
                guide = child;
            }
        }
        assertEquals("Event guide", guide.getTitle());
        // Checks that the first child's parent link leads back to the guide container.
        assertEquals(guide, guide.getChildren().get(0).getParent());
    }

    @Test
    public void onlyPropertiesTheSystemDeclaresAreKept() throws Exception {
        write("project.xml", "<Container Type=\"Project\" Id=\"p\" IdDB=\"1\" Version=\"1\" IsHidden=\"0\" Title=\"P\"/>");
        // The system declares only the property Text and the type Text, so of the two properties
        // in data.xml only Text may survive.
        write("system.xml", "<System Name=\"S\" Version=\"1\"><Property Name=\"Text\" Title=\"Text\" Type=\"Text\"/>"
                + "<Type Name=\"Text\" Title=\"Text\"/></System>");
        write("data.xml", "<Container Type=\"Text\" Id=\"t\" IdDB=\"2\" Version=\"1\" IsHidden=\"0\" Title=\"T\">"
                + "<Property Name=\"Text\" Value=\"kept\"/><Property Name=\"Unknown\" Value=\"dropped\"/></Container>");
        // The result is used directly as the Text container from data.xml.
        ContentContainer text = new ContentHandler().loadProjectFromDirectory(folder.getRoot());
        assertNotNull(text.getPropertyWithName("Text"));
        assertEquals("kept", text.readProperty("Text"));
        assertNull(text.getPropertyWithName("Unknown"));
    }

    @Test
    public void dataLoadsAgainstSparseSystemsAndANullPropertyReadsBackNull() throws Exception {
        // No project.xml is written, and data.xml omits IdDB, Version, IsHidden and Title; loading
        // must still succeed.
        write("system.xml", "<System Name=\"S\" Version=\"1\"><Property Name=\"File\" Title=\"File\" Type=\"DropZone\"/></System>");
        write("data.xml", "<Container Type=\"Text\" Id=\"t\"><Property Name=\"File\" Value=\"Readme\"/></Container>");
        ContentContainer text = new ContentHandler().loadProjectFromDirectory(folder.getRoot());
        // The DropZone property becomes a ContentResource, and the value "Readme" reads back with
        // the hash "readme".
        assertEquals("readme", ((ContentResource) text.getPropertyWithName("File")).getHash());
        text.setProperty("File", null);
        assertNull(text.readProperty("File"));

        // Overwrites the files, with the property declared inside the Type element rather than at
        // the top level; only the container identifier is checked.
        write("system.xml", "<System Name=\"S\" Version=\"1\"><Type Name=\"Text\"><Property Name=\"Text\" Title=\"Text\" Type=\"Text\"/></Type></System>");
        write("data.xml", "<Container Type=\"Text\" Id=\"t\"><Property Name=\"Text\" Value=\"x\"/></Container>");
        assertEquals("t", new ContentHandler().loadProjectFromDirectory(folder.getRoot()).getIdentifier());
    }

    private void write(String name, String xml) throws Exception {
        // Prefixes each document with a UTF-8 XML declaration and writes the bytes in that
        // encoding.
        Files.write(new File(folder.getRoot(), name).toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
    }
}
