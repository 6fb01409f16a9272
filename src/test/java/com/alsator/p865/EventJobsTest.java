/*
 * Drives the app end to end under Robolectric through an AppRun session. Each test logs a user in,
 * taps controls by their visible text, waits on conditions, and then checks both the screen and
 * the requests recorded by run.backend. The tests cover the agenda listed by day, adding a session
 * and getting it back after a reinstall, the rule that the latest agenda toggle wins, and the
 * dashboard's QR code, sessions and likes. They also cover badge dialogs, achievements and the
 * leaderboard. Private helpers search the view tree depth first, and reinstall wipes the app's
 * local data between two activities that share one backend.
 */
package com.alsator.p865;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alsator.p865.model.Database;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.GameBadgeView;
import com.alsator.p865.view.styles.Styles;
import com.alsator.p865.view.templates.ContainerPreviewBaseTemplate;
import com.alsator.p865.view.templates.DialogBadgeTemplate;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ibm.anzthink.R;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The event jobs J27 (agenda), J28 (dashboard) and J29 (achievements), run from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventJobsTest {
    /**
     * Assigned by each test's first step; the helpers reach the activity, its controller and the
     * backend through it.
     */
    private AppRun run;

    /**
     * Runs after every test, whether it passed or failed, and ends the session the test started.
     */
    @After
    public void tearDown() {
        run.finish();
    }

    @Test
    public void agendaIsKeptOnTheServerAndListedByDayAndStart() {
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        run.tap("Agenda");
        // waitFor polls the condition for up to the given number of milliseconds; wrapping it in
        // assertTrue makes a timeout fail the test.
        assertTrue(run.waitFor(() -> run.shows("Tue, Sep 15") && run.shows("Wed, Sep 16"), 3000));
        // On the first day, sessions are expected in start order; before compares their first
        // positions in the on-screen texts.
        assertTrue(before(run.texts(), "Opening keynote", "Cloud in practice"));
        // A session of the second day must not appear until that day's tab is chosen.
        assertFalse(run.shows("Security workshop"));
        run.tap("Wed, Sep 16");
        // Switching the day replaces the list, so a first-day session has to disappear.
        assertTrue(run.waitFor(() -> run.shows("Security workshop") && !run.shows("Opening keynote"), 3000));
        assertTrue(before(run.texts(), "Security workshop", "AI panel"));

        run.tap("Security workshop");
        run.waitFor(() -> run.shows("Add to agenda"), 3000);
        run.tap("Add to agenda");
        // The button flips to its removal label only after the add, and exactly one RequestEvent
        // must reach the server.
        assertTrue(run.waitFor(() -> run.shows("Remove from agenda"), 3000));
        assertTrue(run.waitFor(() -> run.backend.getRequests("RequestEvent").size() == 1, 5000));
        // The request body holds an Event map with the session's identifier and its agenda flag.
        Map<?, ?> event = (Map<?, ?>) run.backend.getRequests("RequestEvent").get(0).get("Event");
        assertEquals("session-security", event.get("Identifier"));
        assertEquals(true, event.get("IsInAgenda"));

        // The speaker page lists the speaker's sessions.
        run.tap("Clara Conrad");
        // The speaker page lists only this speaker's sessions, so a session by someone else must
        // stay absent.
        assertTrue(run.waitFor(() -> run.shows("Opening keynote") && run.shows("Security workshop") && !run.shows("AI panel"), 3000));

        // A reinstall (fresh app, same user) brings the agenda back from the server.
        reinstall();
        // After the reinstall nothing is stored locally, so the workshop in the dashboard's
        // Sessions tab proves the agenda came back from the server; the keynote was never added.
        run.tap("Profile");
        run.waitFor(() -> run.shows("Dashboard"), 3000);
        run.tap("Sessions");
        assertTrue(run.waitFor(() -> run.shows("Security workshop"), 5000));
        assertFalse(run.shows("Opening keynote"));
    }

    @Test
    public void theNewestAgendaChangeWins() {
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        addTheKeynoteToTheAgenda();
        assertTrue(run.waitFor(() -> run.shows("Remove from agenda"), 3000));
        // Lets more than a second pass, so the removal is clearly later than the addition.
        run.pass(1100);
        run.tap("Remove from agenda");
        assertTrue(run.waitFor(() -> run.shows("Add to agenda"), 3000));
        assertTrue(run.waitFor(() -> run.backend.getRequests("RequestEvent").size() == 2, 5000));
        // The second request carries the removal, with the agenda flag false.
        assertEquals(false, ((Map<?, ?>) run.backend.getRequests("RequestEvent").get(1).get("Event")).get("IsInAgenda"));
        run.tap("Profile");
        run.waitFor(() -> run.shows("Dashboard"), 3000);
        run.tap("Sessions");
        // Gives the list time to load, because an absence cannot be awaited with waitFor.
        run.pass(1000);
        assertFalse(run.shows("Opening keynote"));
    }

    @Test
    public void dashboardShowsTheQRCodeSessionsAndLikesAndOpensTheProfile() throws Exception {
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        addTheKeynoteToTheAgenda();
        // Likes the keynote on its session page, which is still open after the add.
        run.tap("Like");
        run.pass(500);
        run.tap("Profile");
        assertTrue(run.waitFor(() -> run.shows("Dashboard") && run.shows("Anna Adler"), 3000));

        run.tap("QR Code");
        run.pass(500);
        // The QR code is taken as the first visible ImageView whose bitmap is wider than 100
        // pixels, which passes over small icons.
        ImageView qrCode = visibleImageWithBitmapIn(run.activity.getWindow().getDecorView());
        assertNotNull(qrCode);
        // The pixels are decoded with ZXing, so the test checks the content of the code and not
        // only that an image is shown.
        assertEquals("QR-ANNA-0001", decode(((BitmapDrawable) qrCode.getDrawable()).getBitmap()));

        run.tap("Sessions");
        assertTrue(run.waitFor(() -> run.shows("Opening keynote"), 3000));
        run.tap("Likes");
        assertTrue(run.waitFor(() -> run.shows("Opening keynote"), 3000));

        run.tap("Anna Adler");
        // Tapping the user's name on the dashboard opens the profile editor, recognised by its
        // save and log-out buttons.
        assertTrue(run.waitFor(() -> run.shows("Save") && run.shows("Log out"), 3000));
    }

    @Test
    public void aNewBadgeOpensTheBadgeDialogAndTheAchievements() {
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        // Anna shared five contents (gold), Ben two: she leads the board.
        for (int i = 1; i <= 5; i++) {
            run.backend.addAction(1, 1, 1004, "text-share-" + i, "1");
        }
        run.backend.addAction(2, 1, 1004, "text-about", "1");
        run.backend.addAction(2, 1, 1004, "text-about", "2");
        // A beacon scan of the keynote opens its session page, using the scan helper of the beacon
        // tests.
        BeaconMapScanJobsTest.scan(run, "session-keynote");
        assertTrue(run.waitFor(() -> run.shows("Add to agenda"), 3000));
        // The dialog is awaited only after this pause and resume, with up to ten seconds allowed.
        run.controller.pause();
        run.pass(500);
        run.controller.resume();
        // Two new badges: one dialog after the other.
        assertTrue(run.waitFor(() -> run.shows("Congratulations!"), 10000));
        // Badge labels hold the badge name and its level on two lines, and the lookup needs an
        // exact match.
        GameBadgeView gold = badgeShowing(run.activity.getWindow().getDecorView(), "Social Sharer\nGold");
        assertNotNull(run.texts().toString(), gold);
        // The drawable is checked by the resource id that Robolectric records when it inflates the
        // image.
        assertEquals(R.drawable.badge_socialsharer_3, shadowOf(gold.getViewImage().getDrawable()).getCreatedFromResId());
        // The session's page under the dialog is hidden, and its tiles with it.
        List<ContainerPreviewBaseTemplate> tiles = AppRun.views(run.shownTemplate(), ContainerPreviewBaseTemplate.class);
        assertFalse(tiles.isEmpty());
        for (ContainerPreviewBaseTemplate tile : tiles) {
            assertFalse(tile.getIsVisible());
        }

        // The dialog's buttons show only images, so they are clicked through their fields; the
        // achievements button leaves the second badge's dialog showing over the achievements
        // screen.
        clickField(run, DialogBadgeTemplate.class, "_buttonArchievements");
        assertTrue(run.waitFor(() -> run.shows("Codebreaker\nBronze") && run.shows("Congratulations!"), 5000));
        clickField(run, DialogBadgeTemplate.class, "_buttonClose");
        assertTrue(run.waitFor(() -> !run.shows("Congratulations!"), 5000));
        assertTrue(run.shows("Achievements") && run.shows("Leaderboard"));
        assertTrue(run.shows("Codebreaker\nBronze") && run.shows("Social Sharer\nGold"));
        run.tap("Leaderboard");
        run.pass(500);
        assertTrue(run.shows("Rank 1"));
        assertTrue(run.shows("60 points"));
        assertTrue(run.shows("Ben Berger"));
        // The badge grid, taller than the screen, stays one margin below the tabs however often they change.
        run.tap("Badges");
        run.tap("Leaderboard");
        run.tap("Badges");
        // Switching tabs three times must not move the grid; its frame top must still equal the
        // default margin.
        assertEquals(Styles.marginDefault(), ((CustomView) run.templateField("_viewBadges")).getFrame().top());
    }

    /**
     * Searches depth first in child order and returns the first GameBadgeView whose label equals
     * the text exactly. A badge with another label ends that branch without a look inside it, and
     * the result is null when nothing matches.
     */
    private static GameBadgeView badgeShowing(View view, String text) {
        if (view instanceof GameBadgeView) {
            return text.equals(String.valueOf(((GameBadgeView) view).getLabelText().getText())) ? (GameBadgeView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GameBadgeView found = badgeShowing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // region Helpers

    /** Whether first shows above second in the list of texts. */
    static boolean before(List<String> texts, String first, String second) {
        // -1 means not found; each index keeps the first text that contains the string, so a
        // substring is enough to match.
        int indexFirst = -1;
        int indexSecond = -1;
        for (int i = 0; i < texts.size(); i++) {
            if (indexFirst < 0 && texts.get(i).contains(first)) {
                indexFirst = i;
            }
            if (indexSecond < 0 && texts.get(i).contains(second)) {
                indexSecond = i;
            }
        }
        // Example: texts ["Opening keynote 9:00", "Cloud in practice"] give 0 and 1, so the result
        // is true. The result is false when either string is missing, or when both match the same
        // text and the indices are equal.
        return indexFirst >= 0 && indexSecond > indexFirst;
    }

    /** Taps a button that shows only an image, held by the topmost visible view of the given template class. */
    static void clickField(AppRun run, Class<? extends View> templateClass, String fieldName) {
        // AppRun.field reads the named field from the topmost visible template of the class; a
        // null value fails with the field's name in the message.
        View button = (View) AppRun.field(run.topmost(templateClass), fieldName);
        assertNotNull(fieldName + " not shown", button);
        button.performClick();
        // Runs the pending main-thread work, so the click's effects are visible to the next check.
        run.idle();
    }

    /**
     * Stops at the first view that is not visible, so nothing under a hidden parent is returned;
     * otherwise the search is depth first, like badgeShowing.
     */
    private static ImageView visibleImageWithBitmapIn(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth() > 100) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = visibleImageWithBitmapIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // getPixels fills packed ARGB ints row by row, with the bitmap's width as the stride.
        // RGBLuminanceSource turns them into grey values and HybridBinarizer into black and white.
        // MultiFormatReader tries its known formats and throws when none of them decodes, which
        // fails the test.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /**
     * Reinstalls the app on the same backend: the old activity goes, the app's data (database, preferences, files)
     * is wiped, and the user goes through the set-up again.
     */
    private void addTheKeynoteToTheAgenda() {
        // Only starts the add and does not wait for its result, so callers wait for the button to
        // change themselves.
        run.tap("Agenda");
        run.waitFor(() -> run.shows("Opening keynote"), 3000);
        run.tap("Opening keynote");
        run.waitFor(() -> run.shows("Add to agenda"), 3000);
        run.tap("Add to agenda");
    }

    private void reinstall() {
        // Moves the activity through pause, stop and destroy in the lifecycle's order before its
        // data is removed.
        run.controller.pause().stop().destroy();
        Application application = RuntimeEnvironment.getApplication();
        // Resets the database through AppRun before its file is deleted.
        AppRun.resetDatabase();
        application.deleteDatabase("database.sqlite");
        // listFiles gives null when the folder does not exist, hence the check. Each store is
        // opened under its file name without ".xml" and cleared with commit, which writes at once
        // rather than later.
        File[] preferences = new File(application.getDataDir(), "shared_prefs").listFiles();
        if (preferences != null) {
            for (File file : preferences) {
                application.getSharedPreferences(file.getName().replace(".xml", ""), 0).edit().clear().commit();
            }
        }
        // Empties the files folder but keeps the folder itself.
        deleteContents(application.getFilesDir());
        // A new activity on the same backend, then the log-in of the same user that fresh installs
        // go through.
        run.startActivity();
        run.logIn("token-anna", "anna-pass");
    }

    /**
     * Recurses into subfolders before deleting them, because File.delete does not remove a folder
     * that still holds files. The given folder stays, and failed deletions are ignored.
     */
    private static void deleteContents(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteContents(file);
                }
                file.delete();
            }
        }
    }

    // endregion
}
