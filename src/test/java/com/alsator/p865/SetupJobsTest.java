/*
 * Drives the app's first-run set-up through an AppRun host and checks what the user sees: the
 * Terms and Privacy wizard, the login rules and its failures, the password reset, picking one of
 * two projects, the synchronization screen, the push consent and the intro that leads home. Each
 * test starts its own run and reaches its screen by tapping visible texts, usually through
 * toLogin. Restarts reuse the same application, so only state the app persisted decides whether
 * the set-up screens come back. Requests are checked on run.backend, and model state on the Model
 * singleton.
 */
package com.alsator.p865;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.alsator.p865.model.Model;
import com.ibm.anzthink.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The set-up jobs (J1 to J7), run from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetupJobsTest {
    private AppRun run;

    @After
    public void tearDown() {
        // Every test assigns run as its first step, so teardown always has a run to finish.
        run.finish();
    }

    @Test
    public void firstStartShowsTheTermsWizard() {
        run = AppRun.start();
        assertTrue(run.waitFor(() -> run.shows("Terms of Use"), 5000));
        assertTrue(run.shows("Please read and accept the terms of use of this app."));
        assertTrue(run.shows("Agree"));
    }

    @Test
    public void aLoggedInUserWithOneProjectReachesTheHomeContent() {
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        assertTrue(run.shows("Welcome, Anna!"));
        assertTrue(run.shows("Feed"));
    }

    @Test
    public void termsAndPrivacyAreAgreedOnceAndDisagreeStays() {
        run = AppRun.start();
        assertTrue(run.waitFor(() -> run.shows("Terms of Use"), 5000));
        run.tap("Disagree");
        // The dialog text is compared with the string resource, not a literal, so the test follows
        // the app's own wording.
        assertEquals(string(R.string.WizardTermsDisagreeDialogText), lastDialogMessage());
        run.pass(500);
        // After the dialog, the wizard has not moved on: disagreeing keeps the user on the Terms
        // page.
        assertTrue(run.shows("Terms of Use"));
        run.tap("Agree");
        assertTrue(run.waitFor(() -> run.shows("Privacy"), 5000));
        run.tap("Agree");
        // The Login page is recognised by the presence of a "Token" field, since find returns a
        // list of matches.
        assertTrue(run.waitFor(() -> run.find("Token").size() > 0, 5000));

        restart();
        assertTrue(run.waitFor(() -> run.find("Token").size() > 0, 5000));
        // Agreeing is stored: after a restart, the app opens on Login directly and the Terms page
        // is not shown again.
        assertFalse(run.shows("Terms of Use"));
    }

    @Test
    public void logInNeedsBothFieldsTheRightPasswordAndTheServer() {
        run = toLogin();
        assertFalse(run.button("Login").isEnabled());
        run.type("Token", "token-anna");
        assertFalse(run.button("Login").isEnabled());
        run.type("Password", "wrong");
        // The button needs only both fields filled: a wrong password is enough to enable it.
        assertTrue(run.button("Login").isEnabled());

        run.tap("Login");
        assertTrue(run.waitFor(() -> string(R.string.LoginDataWrongText).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A rejected login leaves the user on the Login page.
        assertTrue(run.find("Token").size() > 0);

        run.backend.stop();
        run.type("Password", "anna-pass");
        run.tap("Login");
        // With the backend stopped, even the right password yields the server-not-available toast
        // rather than the wrong-data one.
        assertTrue(run.waitFor(() -> string(R.string.GeneralServerNotAvailable).equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void forgotPasswordSendsTheMailAndReturnsToLogin() {
        run = toLogin();
        run.tap("Forgot password?");
        assertTrue(run.waitFor(() -> run.find("Mail").size() > 0, 5000));
        assertFalse(run.button("Reset").isEnabled());
        run.type("Mail", "ben@example.com");
        run.tap("Reset");
        assertEquals(string(R.string.PasswordResetDialogText), lastDialogMessage());
        // Both must hold together: the app is back on Login and exactly one RequestPassword
        // reached the backend.
        assertTrue(run.waitFor(() -> run.find("Token").size() > 0 && run.backend.getRequests("RequestPassword").size() == 1, 10000));
        assertEquals("ben@example.com", run.backend.getRequests("RequestPassword").get(0).get("Mail"));
    }

    @Test
    public void anAttendeeWithTwoProjectsPicksOne() {
        run = toLogin();
        run.type("Token", "token-ben");
        run.type("Password", "ben-pass");
        run.tap("Login");
        assertTrue(run.waitFor(() -> run.shows("Partner Day"), 10000));
        assertTrue(run.shows("Autumn Summit"));
        // With two projects, login alone does not authenticate the user; that happens only once a
        // project is chosen.
        assertFalse(Model.getInstance().getUser().getIsAuthenticated());

        run.tap("Partner Day");
        assertTrue(run.waitFor(() -> run.shows("Synchronization"), 5000));
        assertTrue(Model.getInstance().getUser().getIsAuthenticated());
        assertEquals(Integer.valueOf(2), Model.getInstance().getProject().getProjectId());
    }

    @Test
    public void synchronizationGoesOnThreeSecondsAfterTheQueueDrains() {
        run = toLogin();
        run.type("Token", "token-anna");
        run.type("Password", "anna-pass");
        run.tap("Login");
        assertTrue(run.waitFor(() -> run.shows("Synchronization"), 10000));
        VideoView video = run.topmost(VideoView.class);
        // Only the end of the video URI is compared, so the scheme and package prefix do not
        // matter.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/2131099649"));

        assertTrue(run.waitFor(() -> Model.getInstance().getRequests().size() == 0, 15000));
        assertEquals(1, run.backend.getRequests("RequestUser").size());
        // Once the queue is empty, the screen still shows Synchronization after 2500 ms and has
        // moved on after another 1000 ms, which brackets the three-second delay.
        run.pass(2500);
        assertTrue(run.shows("Synchronization"));
        run.pass(1000);
        assertTrue(run.shows("Allow notifications"));
    }

    @Test
    public void pushConsentSendsTheTokenAndTheIntroLeadsHome() {
        run = toLogin();
        run.type("Token", "token-anna");
        run.type("Password", "anna-pass");
        run.tap("Login");
        assertTrue(run.waitFor(() -> run.shows("Allow notifications"), 15000));
        run.tap("Allow notifications");
        assertTrue(run.waitFor(() -> run.backend.getPushToken(1) != null, 10000));
        // The token must be the application's package name, a colon and then the rest.
        assertTrue(run.backend.getPushToken(1).startsWith(RuntimeEnvironment.getApplication().getPackageName() + ":"));

        assertTrue(run.waitFor(() -> run.shows("Get started"), 5000));
        run.tap("Get started");
        assertTrue(run.waitFor(() -> run.shows("Next"), 5000));
        run.tap("Next");
        assertTrue(run.waitFor(() -> run.shows("Overview"), 5000));
        assertTrue(run.shows("Welcome, Anna!") && run.shows("Feed") && run.shows("Inbox"));
        // Finishing the intro leaves the user's state at 70, and after the restart the app opens
        // on Overview, not on the set-up.
        assertEquals(70, (int) Model.getInstance().getUser().getState());

        restart();
        assertTrue(run.waitFor(() -> run.shows("Overview"), 5000));
        assertFalse(run.shows("Terms of Use"));
    }

    /** Goes from a first start through Terms and Privacy to the Login page. */
    private static AppRun toLogin() {
        // The waitFor results here are not asserted, so a step that does not arrive shows up in
        // the caller's next assertion.
        AppRun run = AppRun.start();
        run.waitFor(() -> run.shows("Terms of Use"), 5000);
        run.tap("Agree");
        run.waitFor(() -> run.shows("Privacy"), 5000);
        run.tap("Agree");
        run.waitFor(() -> run.find("Token").size() > 0, 5000);
        return run;
    }

    /** A later start of the app: the activity ends and a new one starts in the same application. */
    private void restart() {
        // Runs the activity lifecycle down in its normal order before a new activity starts; the
        // application object is kept.
        run.controller.pause().stop().destroy();
        run.startActivity();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String lastDialogMessage() {
        // String.valueOf turns the dialog's CharSequence message into a String, so assertEquals
        // compares text rather than object types.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
