/*
 * Exercises the profile and the users directory through an AppRun session. The tests cover editing
 * metadata and conditional questions, photos taken with the camera or picked from the gallery,
 * starting an external sign-in in a WebView, logging out, the sorted and searchable directory, and
 * an attendee who is not approved. MediaStoreStandIn is registered under the "media" authority, so
 * the app's media queries and camera requests reach a provider the test controls through its
 * static item field. Server effects are checked through the requests and users that run.backend
 * records.
 */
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
    /**
     * Assigned by each test or by openProfile, and finished after every test.
     */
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
        // The follow-up question stays hidden until the answer that needs it is chosen.
        assertFalse(run.shows("Which role do you have?"));

        // The profile's fields have no hints, so the job title field is found by its current
        // value.
        retype("Engineer", "Lead Engineer");
        run.tap("Other");
        assertTrue(run.shows("Which role do you have?"));
        List<EditText> fields = fields();
        // The follow-up field that just appeared is the last text field on the screen.
        run.type(fields.get(fields.size() - 1), "Architect");
        run.tap("Cloud");
        run.tap("Security");
        run.tap("Save");
        run.pass(2000);

        // Exactly one update request; the backend stores the new job title as user 1's metadata 8.
        assertEquals(1, run.backend.getRequests("RequestUserUpdate").size());
        assertEquals("Lead Engineer", run.backend.getUserMetadata(1, 8));
        Map<String, String> answers = answers(run.backend.getUser(1));
        assertEquals("a-role-other", answers.get("q-role"));
        assertEquals("Architect", answers.get("q-role-other"));
        // Several answers to one question are joined with "###" into one string.
        assertEquals("a-topics-cloud###a-topics-security", answers.get("q-topics"));
        // saved: back on the dashboard, its header shows the new job
        assertTrue(run.shows("Dashboard") && run.shows("Lead Engineer"));

        // a save the server does not answer
        run.tap("Anna Adler");
        run.pass(1000);
        // With the backend stopped, saving fails with the general error toast and the editor stays
        // open.
        run.backend.stop();
        run.tap("Save");
        run.pass(2000);
        assertEquals(run.activity.getString(R.string.GeneralCouldNotCompleteAction), ShadowToast.getTextOfLatestToast());
        assertTrue(run.shows("Log out"));
    }

    @Test
    public void aCapturedOrPickedPhotoIsShownUploadedAndSavedAndRemoveClearsIt() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        openProfile();
        run.tap("Take photo");
        Intent capture = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera writes its picture where the app asked
        writeImage(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 1600, 1200);
        shadowOf(run.activity).receiveResult(capture, Activity.RESULT_OK, null);
        run.pass(500);
        // The header shows the new picture before anything is saved.
        assertTrue(headerShowsAPhoto());

        run.tap("Save");
        run.pass(2000);
        assertEquals(1, run.backend.getRequests("RequestResourceUpload").size());
        Map<String, Object> photo = photoSent(0);
        assertNotNull(photo);
        // prepared before the upload: a JPEG no larger than 1024 pixels
        assertEquals("jpg", photo.get("Extension"));
        // Scaling keeps the aspect ratio, so the 1600 pixel width becomes 1024; the source was a
        // PNG, yet the upload is a JPEG.
        assertEquals(1024, ((Number) photo.get("PixelWidth")).intValue());
        assertNotNull(run.backend.getUser(1).get("Photo"));
        assertTrue(headerShowsAPhoto());

        // from the gallery: a media store item
        run.tap("Anna Adler");
        run.pass(1000);
        run.tap("Choose from gallery");
        Intent pick = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(run.activity.getCacheDir(), "DCIM_0001.png");
        writeImage(picked, 300, 200);
        MediaStoreStandIn.item = picked;
        // The app gets a media store URI rather than a file, and the provider's query answers with
        // the picked file's path.
        shadowOf(run.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        run.pass(500);
        run.tap("Save");
        run.pass(2000);
        assertEquals(2, run.backend.getRequests("RequestResourceUpload").size());
        // A 300 pixel wide picture is under the limit, so it is sent at its own width.
        assertEquals(300, ((Number) photoSent(1).get("PixelWidth")).intValue());

        // remove
        run.tap("Anna Adler");
        run.pass(1000);
        run.tap("Remove photo");
        assertFalse(headerShowsAPhoto());
        run.tap("Save");
        run.pass(2000);
        // After Remove photo, the third update carries no photo and the server's user loses its
        // photo.
        assertNull(photoSent(2));
        assertNull(run.backend.getUser(1).get("Photo"));

        // a gallery item the media store tells no file for: the screen stays
        run.tap("Anna Adler");
        run.pass(1000);
        run.tap("Choose from gallery");
        // With no item, the provider's query returns an empty cursor, so no file can be found.
        MediaStoreStandIn.item = null;
        shadowOf(run.activity).receiveResult(shadowOf(run.activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/2")));
        run.pass(500);
        assertTrue(run.shows("Save"));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> photoSent(int index) {
        return (Map<String, Object>) ((Map<String, Object>) run.backend.getRequests("RequestUserUpdate").get(index).get("User")).get("Photo");
    }

    private static void writeImage(File file, int width, int height) throws Exception {
        // A solid colour so that the picture is not empty; PNG is lossless and ignores the quality
        // of 100.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Whether the visible user header shows a picture rather than the default user icon. */
    private boolean headerShowsAPhoto() {
        // Takes the last ImageView in the topmost user header as its photo; the check fails if the
        // drawable is no bitmap or was made from the default user icon.
        List<ImageView> photos = AppRun.views(run.topmost(UserHeaderView.class), ImageView.class);
        ImageView photo = photos.get(photos.size() - 1);
        return photo.getDrawable() instanceof BitmapDrawable
                && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.icon_user_default;
    }

    /**
     * The device's media store, which the host lacks: the platform has it scan a file a camera is asked to write
     * (targets below R), and a gallery answers with one of its items, whose file it tells.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static so the test can set it while Robolectric creates the provider; each gallery
         * result uses the value current when it is delivered.
         */
        static File item;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has only the DATA column, with one row holding the item's absolute path,
            // or none when item is null.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            if (item != null) {
                cursor.addRow(new Object[] {item.getAbsolutePath()});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as ready when Robolectric creates it.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG image.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // insert, delete and update store nothing; they return null or zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void linkedInImportOpensItsSignInPageAndACancelClosesIt() {
        openProfile();
        run.tap("Import from LinkedIn");
        // The import opens its sign-in page in a WebView on top of the profile.
        WebView signIn = run.topmost(WebView.class);
        assertNotNull(signIn);
        Uri page = Uri.parse(shadowOf(signIn).getLastLoadedUrl());
        // The query is removed to compare the base address, then each parameter is checked against
        // the app's resource strings.
        assertEquals("https://www.linkedin.com/uas/oauth2/authorization", page.buildUpon().clearQuery().build().toString());
        assertEquals(run.activity.getString(R.string.SettingsLinkedInClientId), page.getQueryParameter("client_id"));
        assertEquals(run.activity.getString(R.string.SettingsLinkedInFallbackURL), page.getQueryParameter("redirect_uri"));
        assertEquals("r_basicprofile r_emailaddress", page.getQueryParameter("scope"));

        // the user cancels on the sign-in page: it comes back to the redirect address without a code
        shadowOf(signIn).getWebViewClient().shouldOverrideUrlLoading(signIn, page.getQueryParameter("redirect_uri")
                + "?error=user_cancelled_login&state=" + page.getQueryParameter("state"));
        run.idle();
        // The WebView is gone and the profile is shown again.
        assertNull(run.topmost(WebView.class));
        assertTrue(run.shows("Import from LinkedIn"));
    }

    @Test
    public void logOutAsksWipesTheLocalDataAndGoesBackToTheWizard() {
        openProfile();
        run.tap("Log out");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button keeps the user logged in and on the profile.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run.idle();
        assertTrue(run.shows("Log out"));

        run.tap("Log out");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.pass(1000);
        // After confirming, the set-up wizard asks for a token again and the main screens are
        // gone.
        assertTrue(run.find("Token").size() > 0);
        assertFalse(run.shows("Overview"));
        Database database = Database.getInstance();
        // The local project and metadata tables are emptied, and the user's own row is removed.
        assertEquals(0, database.rowCount("Projects"));
        assertEquals(0, database.rowCount("UsersMetadata"));
        assertEquals(0, database.rowCount("Users", "id=1"));
    }

    @Test
    public void theUsersDirectoryListsConfirmedAttendeesSearchesSortsAndOpensUsersAndSpeakers() throws Exception {
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        // Renames user 2 so that both attendees start with "A": by last name, Adler comes before
        // Berger, and by first name, Aaron comes before Anna.
        run.backend.setUserMetadata(2, 1, "Aaron");
        run.tap("Attendees");
        // leaving and coming back syncs the users
        run.controller.pause().resume();
        assertTrue(run.waitFor(() -> run.shows("Aaron Berger"), 5000));
        // Speakers and the concierge are not confirmed attendees, so the directory leaves them
        // out.
        assertFalse(run.shows("Clara Conrad") || run.shows("Concierge"));
        // last name first, then first name first
        assertTrue(run.texts().indexOf("Anna Adler") < run.texts().indexOf("Aaron Berger"));
        // The sort button shows no text, so it is clicked through the template's field.
        View sort = (View) AppRun.field(run.topmost(ContainerUsersTemplate.class), "_buttonSort");
        sort.performClick();
        run.idle();
        run.tap("Sort by first name");
        run.pass(500);
        // Choosing a sort order closes the menu.
        assertFalse(run.shows("Sort by last name"));
        assertTrue(run.texts().indexOf("Aaron Berger") < run.texts().indexOf("Anna Adler"));

        run.type(fields().get(0), "ADL");
        // The search "ADL" matches the last name Adler regardless of case.
        assertTrue(run.shows("Anna Adler"));
        assertFalse(run.shows("Aaron Berger"));
        run.pass(1500);
        ArrayList<ContentValues> logged = Database.getInstance().select("Actions", "action=1008");
        assertEquals(1, logged.size());
        // After a pause, the search is logged once in the local Actions table with the typed text.
        assertEquals("ADL", logged.get(0).getAsString("data"));
        // Clears the search, so the whole directory is listed again.
        run.type(fields().get(0), "");

        run.tap("Aaron Berger");
        run.pass(500);
        assertTrue(run.shows("Product Manager") && run.shows("Sample Ltd"));
        // The user page replaces the directory, so the other attendee's name is not shown.
        assertFalse(run.shows("Anna Adler"));
        run.activity.onBackPressed();
        run.pass(500);

        // an unconfirmed attendee leaves the directory
        run.backend.setUserConfirmed(2, false);
        run.controller.pause().resume();
        // Once the server marks the attendee unconfirmed, a resume's sync removes them while the
        // logged-in user stays.
        assertTrue(run.waitFor(() -> !run.shows("Aaron Berger"), 5000));
        assertTrue(run.shows("Anna Adler"));

        // a speaker's photo, missing here, was fetched from the server and is shown
        run.tap("Overview");
        run.pass(1000);
        run.tap("Speakers");
        run.pass(500);
        run.tap("Clara Conrad");
        run.pass(500);
        assertTrue(run.shows("Cloud Works"));
        // alone or grouped with other missing resources
        String photo = "b2f5a92d52439573e89878307d356d443c6f947c.png";
        // The photo may be fetched alone through RequestResource or within the Files list of a
        // RequestResources batch, so either passes.
        assertTrue(run.backend.getRequests("RequestResource").stream().anyMatch(request -> photo.equals(request.get("HashWithExtension")))
                || run.backend.getRequests("RequestResources").stream().anyMatch(request -> ((List<?>) request.get("Files")).contains(photo)));
        assertTrue(headerShowsAPhoto());
    }

    @Test
    public void anAttendeeNotYetApprovedIsToldSoInsteadOfSeeingTheDirectory() throws Exception {
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        run.backend.setUserConfirmed(1, false);
        // leaving and coming back later loads the user's own data (at most every 10 s)
        run.controller.pause();
        Thread.sleep(10_000);
        run.controller.resume();
        run.pass(1500);
        run.tap("Attendees");
        run.pass(500);
        // An unapproved user gets the not-approved toast, and the directory lists nobody.
        assertEquals(run.activity.getString(R.string.LoginNotApproved), ShadowToast.getTextOfLatestToast());
        assertFalse(run.shows("Anna Adler"));
        assertTrue(run.shows("Attendees"));
    }

    private void openProfile() {
        // Starts its own logged-in session, then opens the dashboard and the profile editor behind
        // the user's name.
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        run.tap("Profile");
        run.pass(500);
        run.tap("Anna Adler");
        run.pass(1000);
    }

    private List<EditText> fields() {
        return run.views(EditText.class);
    }

    /** Types into the text field showing the given text (the profile's fields have no hints). */
    private void retype(String shown, String text) {
        // The first field whose text equals the shown value exactly is retyped; no match fails
        // with an AssertionError.
        for (EditText field : fields()) {
            if (field.getText().toString().equals(shown)) {
                run.type(field, text);
                return;
            }
        }
        throw new AssertionError("No field shows " + shown);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> answers(Map<String, Object> user) {
        // Maps each question's Identifier to its Answer; a later duplicate identifier overwrites
        // an earlier one.
        java.util.HashMap<String, String> answers = new java.util.HashMap<>();
        for (Object question : (List<Object>) user.get("Questions")) {
            Map<String, Object> map = (Map<String, Object>) question;
            answers.put((String) map.get("Identifier"), (String) map.get("Answer"));
        }
        return answers;
    }
}

