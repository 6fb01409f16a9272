/*
 * Checks the app's social features against the run's backend: likes on a session and a timeline
 * post, search with its delayed term logging, the action log and its deletion after
 * acknowledgement, queueing while the backend is down, and Moments photo capture. Each test starts
 * logged in as Anna, and the backend acts for another user to create content to react to. Two
 * camera shadows, chosen per test with Config, give either a camera that delivers a real JPEG or
 * one that cannot be opened. Helpers find the views that carry no text by type, screen position or
 * width, because tapping by text cannot reach them.
 */
package com.alsator.p865;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.alsator.p865.globals.Globals;
import com.alsator.p865.model.Database;
import com.alsator.p865.view.controls.CustomButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** The social jobs (J23 to J26), run from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialJobsTest {
    private AppRun run;

    /**
     * The camera's stand-in: Robolectric's camera shadow, whose picture is a real JPEG frame (the shadow's own is
     * empty), as a device camera would deliver it.
     */
    @Implements(Camera.class)
    public static class CameraWithFrame extends ShadowCamera {
        /**
         * The Camera instance this shadow stands in for, handed back to the picture callback as a
         * device would.
         */
        @RealObject
        private Camera _camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // A 640 by 480 frame filled with one colour and compressed to JPEG at quality 90 gives
            // non-empty bytes. Only the jpeg callback is called, so callers must pass one; shutter
            // and raw are ignored.
            Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(200, 120, 40));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            jpeg.onPictureTaken(bytes.toByteArray(), _camera);
        }
    }

    /** The camera held by another app: opening it fails, as on a device. */
    @Implements(Camera.class)
    public static class CameraInUse extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Every open fails with a RuntimeException, as a device does when the camera is held
            // elsewhere.
            throw new RuntimeException("Fail to connect to camera service");
        }

        @Implementation
        protected static Camera open() {
            // The no-argument open delegates to open(0), so both ways of opening fail.
            return open(0);
        }
    }

    @After
    public void tearDown() {
        run.finish();
    }

    @Test
    public void likesOfASessionAndATimelinePostCountOthersAndSendEachChange() throws InterruptedException {
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        // The backend posts as user 2 and returns the post's identifier, which is then used as a
        // like target.
        String post = run.backend.postMessage(2, null, "Great start of the summit");
        run.backend.like(2, "session-keynote");
        run.backend.like(2, post);
        // Back in the app: RequestLikes brings Ben's likes.
        run.controller.pause();
        run.controller.resume();
        run.pass(2000);

        run.tap("Agenda");
        run.pass(1000);
        run.tap("Opening keynote");
        // Ben's like shows as "1 Like", and Anna's tap raises it to "2 Likes".
        assertTrue(run.waitFor(() -> run.shows("1 Like"), 5000));
        run.tap("1 Like");
        assertTrue(run.waitFor(() -> run.shows("2 Likes"), 3000));
        // A second tap within the same second is ignored: the user taps again a little later.
        Thread.sleep(1100);
        run.pass(100);
        run.tap("2 Likes");
        assertTrue(run.waitFor(() -> run.shows("1 Like"), 3000));

        run.tap("Feed");
        assertTrue(run.waitFor(() -> run.shows("Great start of the summit"), 5000));
        run.tap("1 Like");
        assertTrue(run.waitFor(() -> run.shows("2 Likes"), 3000));

        // Only the app's own changes are requests: keynote like, keynote unlike and post like, in
        // that order. Ben's likes were made on the backend directly and are not counted.
        assertTrue(run.waitFor(() -> run.backend.getRequests("RequestLike").size() == 3, 5000));
        List<Map<String, Object>> likes = run.backend.getRequests("RequestLike");
        assertLike(likes.get(0), "session-keynote", true);
        assertLike(likes.get(1), "session-keynote", false);
        assertLike(likes.get(2), post, true);
    }

    @SuppressWarnings("unchecked")
    private static void assertLike(Map<String, Object> request, String target, boolean isLike) {
        // The like is nested under "Like" in the request; the cast is unchecked, so a differently
        // shaped request fails with a ClassCastException.
        Map<String, Object> like = (Map<String, Object>) request.get("Like");
        assertEquals(target, like.get("TargetIdentifier"));
        assertEquals(isLike, like.get("IsLike"));
    }

    @Test
    public void searchFindsContentAndUsersAndLogsTheTermAfterAPause() {
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        navigationButtonRight().performClick();
        run.pass(500);
        EditText field = searchField();

        run.type(field, "keynote");
        run.pass(300);
        assertTrue(run.shows("Opening keynote"));
        // After 300 ms the results are shown but the term is not logged yet; by 1300 ms in total
        // it is.
        assertFalse(loggedTerms().contains("keynote"));
        run.pass(1000);
        assertTrue(loggedTerms().contains("keynote"));

        run.type(field, "venue");
        assertTrue(run.waitFor(() -> run.shows("Event guide"), 2000));
        // A new term replaces the earlier results instead of adding to them.
        assertFalse(run.shows("Opening keynote"));

        run.type(field, "Ben");
        assertTrue(run.waitFor(() -> run.shows("Ben Berger"), 2000));

        run.type(field, "");
        run.pass(1500);
        assertFalse(run.shows("Ben Berger"));
        // Clearing the field removes the results, and the empty term is never logged, even after
        // 1500 ms.
        assertFalse(loggedTerms().contains(""));
    }

    @Test
    public void theActionLogReachesTheBackendAndAcknowledgedRowsAreDeleted() {
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        run.tap("Agenda");
        run.pass(500);
        run.controller.pause();
        run.controller.resume();

        // The Actions table is empty only once the backend has acknowledged each row and the app
        // has deleted it.
        assertTrue(run.waitFor(() -> Database.getInstance().rowCount("Actions") == 0, 5000));
        List<String> received = new ArrayList<>();
        for (Map<String, Object> action : run.backend.getRequests("RequestAction")) {
            // Each action becomes "code target data"; string concatenation writes a missing target
            // as "null".
            received.add(((Number) action.get("Action")).intValue() + " " + action.get("TargetIdentifier") + " " + action.get("Data"));
        }
        // The whole list is the failure message, so a failing run shows which actions did arrive.
        assertTrue(received.toString(), received.contains("1001 language-en ContainerContent"));
        assertTrue(received.toString(), received.contains("1001 session-folder-agenda ContainerSessionFolder"));
        assertTrue(received.toString(), received.contains("1002 null applicationDidBecomeActive"));
        assertFalse(run.backend.getRequests("RequestList").isEmpty());
    }

    @Test
    public void likesAndActionsMadeWhileTheBackendIsUnreachableStayQueuedUntilItIsBack() throws Exception {
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        run.tap("Agenda");
        run.pass(1000);
        // The backend stops before the keynote is opened, so the like and the actions that follow
        // cannot be sent.
        run.backend.stop();
        run.tap("Opening keynote");
        assertTrue(run.waitFor(() -> run.shows("Like"), 5000));
        run.tap("Like");
        assertTrue(run.waitFor(() -> run.shows("1 Like"), 3000));
        run.controller.pause();
        run.controller.resume();
        run.pass(3000);
        // The like is kept as exactly one unsynced row, and the resume after it queued action rows
        // as well.
        assertEquals(1, Database.getInstance().rowCount("LikesUser", "isSynced=0"));
        assertTrue(Database.getInstance().rowCount("Actions", "action=1002") > 0);

        run.backend.start();
        run.controller.pause();
        run.controller.resume();
        // Restarting the backend and resuming again sends the queue: the actions are deleted and
        // the like is marked synced.
        assertTrue(run.waitFor(() -> Database.getInstance().rowCount("Actions") == 0, 5000));
        assertTrue(run.waitFor(() -> Database.getInstance().rowCount("LikesUser", "isSynced=0") == 0, 5000));
        // The queued like is sent once, and the count shown stays at one.
        assertEquals(1, run.backend.getRequests("RequestLike").size());
        assertTrue(run.shows("1 Like"));
    }

    @Test
    @Config(shadows = CameraWithFrame.class)
    public void aMomentIsCapturedWithItsOverlaySavedAndPostedToTheTimeline() {
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        openMoments();
        // The screen is too short for the square image and the capture bar: the image shrinks above the bar.
        assertTrue(((View) run.templateField("_viewImageSelected")).getBottom() <= ((View) run.templateField("_viewCapture")).getTop());

        captureButton().performClick();
        assertTrue(run.waitFor(() -> run.shows("Save"), 3000));
        assertTrue(run.shows("Share"));
        // After a capture, Save and Share are offered, but no Facebook or Twitter buttons.
        assertFalse(run.shows("Facebook"));
        assertFalse(run.shows("Twitter"));

        run.tap("Save");
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Save writes exactly one non-empty file to the public Pictures directory.
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertEquals("The photo was saved to your gallery.", ShadowToast.getTextOfLatestToast());

        // The first Post opens the composer and the second, after the text is typed, sends the
        // message.
        run.tap("Post");
        run.pass(500);
        run.type(only(EditText.class), "Our team at the booth");
        run.tap("Post");
        assertTrue(run.waitFor(() -> run.shows("Our team at the booth"), 5000));
        assertTrue(run.waitFor(() -> run.backend.getMessages().size() == 1, 5000));
        Map<String, Object> message = run.backend.getMessages().get(0);
        assertEquals(3, message.get("ReceiverRoleId"));
        // The posted message goes to receiver role 3 and carries the picture as a resource.
        assertNotNull(message.get("Resource"));
    }

    @Test
    @Config(shadows = CameraWithFrame.class)
    public void withoutItsFrameImagesMomentsTakesNoPicture() {
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        // The frame images are not on the device yet.
        new File(Globals.directoryFiles(), "965b3c2d4d9d0f3d2ae2e55955deefc16bd57e1c").delete();
        new File(Globals.directoryFiles(), "eae86f7ffc756b2a70081d63bdc3e5796236c680").delete();
        openMoments();
        captureButton().performClick();
        run.pass(500);
        assertTrue(run.shows("Moments"));
        // Without them the capture does nothing: the screen stays on Moments and Save never
        // appears.
        assertFalse(run.shows("Save"));
    }

    @Test
    @Config(shadows = CameraInUse.class)
    public void aCameraHeldByAnotherAppLeavesMomentsWithoutPreview() {
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        openMoments();
        captureButton().performClick();
        run.pass(500);
        assertTrue(run.shows("Moments"));
        // A camera that cannot be opened leaves the user on Moments with no Save step.
        assertFalse(run.shows("Save"));
    }

    /** Opens Moments from the menu with a back camera; the display creates the preview's surface (the host does not). */
    private void openMoments() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // A back-facing camera with orientation 90 is registered at index 0 before Moments opens,
        // so the app finds a camera.
        ShadowCamera.addCameraInfo(0, back);
        run.tabBarMenuButton().performClick();
        run.pass(1500);
        run.tap("Moments");
        run.pass(1000);
        assertTrue(run.shows("Moments"));
        SurfaceView preview = only(SurfaceView.class);
        // Each registered surface callback is called by hand, first surfaceCreated and then
        // surfaceChanged with the preview's size, since the host does not create the surface.
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
            callback.surfaceChanged(preview.getHolder(), 0, preview.getWidth(), preview.getHeight());
        }
    }

    // Helpers: the views a user taps that show no text

    private <T extends View> T only(Class<T> type) {
        T found = run.topmost(type);
        // The type's simple name is the failure message when nothing of that type is found.
        assertNotNull(type.getSimpleName(), found);
        return found;
    }

    /** The image button at the right end of the navigation bar (the search on the home content). */
    private View navigationButtonRight() {
        for (View view : run.views(View.class)) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // The first clickable CustomButton in the top 45 pixels and right of x 160 wins; the
            // order of run.views decides between matches.
            if (view instanceof CustomButton && view.hasOnClickListeners() && location[1] < 45 && location[0] > 160) {
                return view;
            }
        }
        throw new AssertionError("No navigation button on the right");
    }

    /** The largest image button on the moments screen: the trigger. */
    private View captureButton() {
        View found = null;
        for (View view : run.views(View.class)) {
            // The widest clickable CustomButton wins, and on equal widths the first one found is
            // kept; with no match the method returns null.
            if (view instanceof CustomButton && view.hasOnClickListeners() && (found == null || view.getWidth() > found.getWidth())) {
                found = view;
            }
        }
        return found;
    }

    private EditText searchField() {
        return only(EditText.class);
    }

    /** The search terms logged (action 1007): still in the Actions table or already received by the backend. */
    private List<String> loggedTerms() {
        List<String> terms = new ArrayList<>();
        // The search terms are read from the "data" column of action rows still waiting in the
        // table.
        for (android.content.ContentValues row : Database.getInstance().select("Actions", "action=1007")) {
            terms.add(row.getAsString("data"));
        }
        // Terms the backend has already received are added too, so a term counts whether it is
        // queued or sent.
        for (Map<String, Object> action : run.backend.getRequests("RequestAction")) {
            if (((Number) action.get("Action")).intValue() == 1007) {
                terms.add((String) action.get("Data"));
            }
        }
        return terms;
    }
}
