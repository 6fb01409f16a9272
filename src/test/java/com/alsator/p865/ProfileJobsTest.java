package com.alsator.p865;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.alsator.p865.model.Database;
import com.alsator.p865.view.controls.UserHeaderView;
import com.alsator.p865.view.templates.ContainerUsersTemplate;
import com.ibm.anzthink.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile and users jobs (J13 to J17), run from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {
    private AppRun run;

    @After
    public void tearDown() {
        run.finish();
    }

    @Test
    public void theProfileEditsMetadataAndConditionalQuestionsAndSaves() {
        openProfile();
        assertTrue(run.shows("First name") && run.shows("Last name") && run.shows("Job title") && run.shows("Company"));
        assertTrue(run.shows("What is your role?") && run.shows("When do you arrive?") && run.shows("Thank you, your answers"));
        assertFalse(run.shows("Which role do you have?"));

        retype("Engineer", "Lead Engineer");
        run.tap("Other");
        assertTrue(run.shows("Which role do you have?"));
        List<EditText> fields = fields();
        retype(fields.get(fields.size() - 1), "Architect");
        run.tap("Cloud");
        run.tap("Security");
        run.tap("Save");
        run.pass(2000);

        assertEquals(1, run.backend.getRequests("RequestUserUpdate").size());
        assertEquals("Lead Engineer", run.backend.getUserMetadata(1, 8));
        Map<String, String> answers = answers(run.backend.getUser(1));
        assertEquals("a-role-other", answers.get("q-role"));
        assertEquals("Architect", answers.get("q-role-other"));
        assertEquals("a-topics-cloud###a-topics-security", answers.get("q-topics"));
        // saved: back on the dashboard, its header shows the new job
        assertTrue(run.shows("Dashboard") && run.shows("Lead Engineer"));

        // a save the server does not answer
        run.tap("Anna Adler");
        run.pass(1000);
        run.backend.stop();
        run.tap("Save");
        run.pass(2000);
        assertEquals(run.activity.getString(R.string.GeneralCouldNotCompleteAction), ShadowToast.getTextOfLatestToast());
        assertTrue(run.shows("Log out"));
    }

    private void openProfile() {
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        run.tap("Profile");
        run.pass(500);
        run.tap("Anna Adler");
        run.pass(1000);
    }

    private List<EditText> fields() {
        ArrayList<EditText> found = new ArrayList<>();
        collectFields(run.activity.getWindow().getDecorView(), found);
        return found;
    }

    private static void collectFields(View view, List<EditText> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            found.add((EditText) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectFields(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Types into the text field showing the given text (the profile's fields have no hints). */
    private void retype(String shown, String text) {
        for (EditText field : fields()) {
            if (field.getText().toString().equals(shown)) {
                retype(field, text);
                return;
            }
        }
        throw new AssertionError("No field shows " + shown);
    }

    private void retype(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        run.idle();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> answers(Map<String, Object> user) {
        java.util.HashMap<String, String> answers = new java.util.HashMap<>();
        for (Object question : (List<Object>) user.get("Questions")) {
            Map<String, Object> map = (Map<String, Object>) question;
            answers.put((String) map.get("Identifier"), (String) map.get("Answer"));
        }
        return answers;
    }
}
