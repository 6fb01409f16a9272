/*
 * Robolectric tests open the logged-in home screen and check the content screens. They cover
 * package and resource downloads, folders with text, website, image, gallery, video, PDF, phone
 * and location tiles, quick links, a personalised website, recommendations valid now, banners,
 * help pages and an agreement checkbox. Helpers look for views in the shown template and scroll
 * its ScrollView until a text or a tile exists, because tiles are made as they scroll into view. A
 * tap goes to the nearest ancestor with a click listener. The sizes of Model's opened-container
 * stack show how many screens are open.
 */
package com.alsator.p865;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alsator.p865.globals.Globals;
import com.alsator.p865.model.Model;
import com.alsator.p865.valueObjects.ContainerDashboard;
import com.alsator.p865.valueObjects.ContainerInbox;
import com.alsator.p865.valueObjects.ContainerMoments;
import com.alsator.p865.valueObjects.ContainerProfile;
import com.alsator.p865.view.templates.ContainerBaseTemplate;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The content jobs (J8 to J12), run from the start by a logged-in user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentJobsTest {
    /**
     * Assigned at the start of every test; tearDown ends this run after each one.
     */
    private AppRun run;

    @After
    public void tearDown() {
        run.finish();
    }

    private void startHome() {
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        // The text comes from the newer package, so every test starts only after that package is
        // in place.
        assertTrue(run.waitFor(() -> run.shows("This text came with the latest project package."), 15000));
    }

    @Test
    public void theNewerProjectPackageAndTheMissingResourcesArrive() {
        startHome();
        List<Map<String, Object>> packages = run.backend.getRequests("RequestProjectPackage");
        // The last package request asks for its files.
        assertEquals(Boolean.TRUE, packages.get(packages.size() - 1).get("IsFileRequest"));
        assertTrue(run.waitFor(() -> new File(Globals.directoryFiles(), "4b96ffc0ec375c58b5b8ef188f55cbde3b0046a5").exists()
                && new File(Globals.directoryFiles(), "f924df6562b9aae1764badb264422a3ba9a3e682").exists(), 10000));
        // One file is fetched by a single request for its hash with extension, the other inside a
        // batched request.
        assertEquals("4b96ffc0ec375c58b5b8ef188f55cbde3b0046a5.mp4",
                run.backend.getRequests("RequestResource").get(0).get("HashWithExtension"));
        assertTrue(((List<?>) run.backend.getRequests("RequestResources").get(0).get("Files"))
                .contains("f924df6562b9aae1764badb264422a3ba9a3e682.pdf"));
    }

    @Test
    public void anIPadHomeOfACategoryTheUserLacksLeavesTheContentLoading() {
        startHome();
        assertTrue(run.shows("Event guide"));
        // The tablet home's text never shows; the ordinary home's tiles stay.
        assertFalse(run.shows("Tablet home"));
    }

    @Test
    public void aFolderItsTextAndWebsiteAndTheWaysBackAndHome() {
        startHome();
        tap("Event guide");
        assertTrue(run.shows("Three days of talks, workshops and networking at the Berlin venue."));
        tap("Event website");
        assertEquals("http://www.example.com/summit", shadowOf(find(WebView.class)).getLastLoadedUrl());
        // The bar's back button returns from the website to the folder, which holds My schedule.
        click("_barNavigationButtonBack");
        assertTrue(run.shows("My schedule"));
        run.activity.onBackPressed();
        run.pass(500);
        assertTrue(run.shows("Welcome, Anna!"));
        tap("Event guide");
        tap("Event website");
        // Tapping the title goes straight home, leaving only the home on the stack.
        click("_barNavigationLabelTitle");
        assertEquals(1, Model.getInstance().getOpenedContainers().size());
        assertTrue(run.shows("Welcome, Anna!"));
    }

    @Test
    public void imagesGalleryAndVideoShowInTheFolder() {
        startHome();
        tap("Event guide");
        assertNotNull(((ImageView) find(tile("image-venue"), ImageView.class)).getDrawable());
        assertNotNull(find(tile("video-welcome"), VideoView.class));
        // The gallery steps through its image, image and video.
        ContainerBaseTemplate gallery = tile("gallery-impressions");
        assertTrue(run.shows("Registration opens at 8:00."));
        ((View) AppRun.field(gallery, "_buttonNext")).performClick();
        run.pass(500);
        assertTrue(run.shows("Meet the partners in the exhibition hall."));
        ((View) AppRun.field(gallery, "_buttonNext")).performClick();
        run.pass(500);
        assertNotNull(find(gallery, VideoView.class));
        // A downloadable image: the first tap fetches the file, the next one opens it on its own.
        tap("Venue (full size)");
        assertTrue(run.waitFor(() -> new File(Globals.directoryFiles(), "a5c59afa1bc001f94b7de5a75dcd59c3f9c06a01").exists(), 5000));
        // The first tap only downloads; the stack still holds the home and the folder.
        assertEquals(2, Model.getInstance().getOpenedContainers().size());
        tap("Venue (full size)");
        // The second tap opens the image as a third container.
        assertEquals(3, Model.getInstance().getOpenedContainers().size());
        assertNotNull(((ImageView) find(run.shownTemplate(), ImageView.class)).getDrawable());
    }

    @Test
    public void pdfPhoneAndLocationHandOverToOtherApps() {
        startHome();
        // A line number is set on the device before the call tile is tapped.
        shadowOf((TelephonyManager) run.activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+4930999999");
        tap("Event guide");
        // A downloadable PDF: the first tap fetches the file, the next one hands it to a viewer.
        tap("Programme (PDF)");
        assertTrue(run.waitFor(() -> new File(Globals.directoryFiles(), "e4fad603ac530f9fe8932929fe82665441196b04").exists(), 5000));
        // The first tap starts no activity; it only fetches the file.
        assertEquals(null, shadowOf(run.activity).getNextStartedActivity());
        tap("Programme (PDF)");
        Intent pdf = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        // The PDF is only logged on the stack: the folder stays.
        assertEquals(2, Model.getInstance().getOpenedContainers().size());
        tap("Floor plan (PDF)");
        assertEquals("application/pdf", shadowOf(run.activity).getNextStartedActivity().getType());
        tap("Call the hotline");
        Intent call = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // For a tel: URI the scheme-specific part is the bare number.
        assertEquals("+4930123456", call.getData().getSchemeSpecificPart());
        tap("How to get there");
        // The coordinates appear with six decimal places in the maps query.
        assertEquals("http://maps.google.com/maps?q=52.520000,13.405000",
                shadowOf(run.activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void theQuickLinks() {
        startHome();
        tap("Quick links");
        tap("Speakers");
        assertTrue(run.shows("Clara Conrad"));
        run.activity.onBackPressed();
        run.pass(500);
        tap("Visit example.com");
        assertEquals("http://www.example.com", shadowOf(run.activity).getNextStartedActivity().getData().toString());
        tap("My QR code");
        assertTrue(run.shownTemplate().getContainer() instanceof ContainerDashboard);
        run.activity.onBackPressed();
        run.pass(500);
        tap("My agenda");
        assertTrue(run.shownTemplate().getContainer() instanceof ContainerDashboard);
        run.activity.onBackPressed();
        run.pass(500);
        tap("My profile");
        assertTrue(run.shownTemplate().getContainer() instanceof ContainerProfile);
        run.activity.onBackPressed();
        run.pass(500);
        tap("Moments");
        assertTrue(Model.getInstance().getOpenedContainers().peek() instanceof ContainerMoments);
        run.activity.onBackPressed();
        run.pass(500);
        tap("My messages");
        assertTrue(run.shownTemplate().getContainer() instanceof ContainerInbox);
        // The Overview tab returns home from the inbox without pressing back.
        click("_barTabButtonOverview");
        assertTrue(run.shows("Welcome, Anna!"));
        tap("Quick links");
        tap("Log out");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Log out only asks for confirmation here; the dialog is left open.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aPersonalisedWebsiteIsSentOnRequest() {
        startHome();
        tap("Event guide");
        tap("My schedule");
        // The user's and the project's identifiers are added as query parameters.
        assertEquals("http://www.example.com/summit/schedule?u=user-anna&p=project-1",
                shadowOf(find(WebView.class)).getLastLoadedUrl());
        tap("Send");
        assertTrue(run.waitFor(() -> !run.backend.getRequests("RequestContainer").isEmpty(), 5000));
        // Send requests the container by the website's identifier.
        assertEquals("website-schedule", run.backend.getRequests("RequestContainer").get(0).get("Identifier"));
        assertTrue(run.waitFor(() -> "The content has been sent to your mail address.".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void helpPagesRecommendationsInTheirTimeAndTheLiveBanner() {
        startHome();
        // Recommendation tiles: only the one valid now.
        scrollToShow("Recommended for you");
        assertTrue(run.shows("Start the summit with the keynote."));
        // Of the three recommendations, only the one whose time window covers now is shown.
        assertFalse(run.shows("Early bird offer"));
        assertFalse(run.shows("Next summit"));

        // The live banner fades to its next image every 5 s.
        ContainerBaseTemplate banner = tile("banner-live");
        Object shown = AppRun.field(banner, "_imageViewCurrent");
        run.pass(6000);
        // After 6 s, past the 5 s interval, a different image view is current.
        assertTrue(AppRun.field(banner, "_imageViewCurrent") != shown);
        assertNotNull(((ImageView) AppRun.field(banner, "_imageViewCurrent")).getDrawable());
        // A banner with one image keeps showing it.
        tap("Event guide");
        ContainerBaseTemplate single = tile("banner-guide");
        // Eleven one-second checks cover two intervals; the single image stays set throughout.
        for (int i = 0; i < 11; i++) {
            run.pass(1000);
            assertNotNull(((ImageView) AppRun.field(single, "_imageViewCurrent")).getDrawable());
        }
        run.activity.onBackPressed();
        run.pass(500);

        tap("Quick links");
        tap("Help");
        assertTrue(run.shows("Find your way"));
        HorizontalScrollView pages = find(HorizontalScrollView.class);
        // Scrolling by the first page's width moves one page on.
        pages.scrollTo(pages.getChildAt(0).getWidth(), 0);
        run.pass(500);
        assertTrue(pages.getScrollX() > 0);
        assertTrue(run.shows("Build your agenda"));
    }

    @Test
    public void theAgreementCheckboxStoresTheMetadataAndSendsIt() {
        startHome();
        scrollToShow("Yes, send me the summit newsletter.");
        CheckBox checkbox = find(CheckBox.class);
        assertFalse(checkbox.isChecked());
        checkbox.performClick();
        run.idle();
        // Key 20 holds "1" in the local user's metadata first; then the backend receives the same
        // value.
        assertEquals("1", Model.getInstance().getUser().getValueForMetadata(20));
        assertTrue(run.waitFor(() -> "1".equals(run.backend.getUserMetadata(1, 20)), 5000));
        assertFalse(run.backend.getRequests("RequestUserUpdate").isEmpty());
    }

    // Helpers: views in the shown template, its scroll view, tapping a tile that shows no text.

    private <T extends View> T find(Class<T> type) {
        return find(run.shownTemplate(), type);
    }

    private static <T extends View> T find(View in, Class<T> type) {
        List<T> found = AppRun.views(in, type);
        // Returns the first match, or null when there is none.
        return found.isEmpty() ? null : found.get(0);
    }

    /** Clicks a bar button or label of the top template (the back button has no text). */
    private void click(String field) {
        // The field is looked up by its name on the top template; the back button has no text to
        // find it by.
        run.templateField(field).performClick();
        run.idle();
        run.pass(500);
    }

    /** Scrolls the top template from its start until the text shows (tiles are made as they scroll into view). */
    private void scrollToShow(String text) {
        ScrollView scroll = find(ScrollView.class);
        if (scroll != null) {
            // Starting from the top makes the search independent of where an earlier step left the
            // view.
            scroll.scrollTo(0, 0);
            run.pass(300);
        }
        // At most 15 steps of 250 px, so texts below about 3750 px are not reached; without a
        // ScrollView nothing scrolls.
        for (int i = 0; i < 15 && !exact(text) && scroll != null; i++) {
            scroll.scrollBy(0, 250);
            run.pass(300);
        }
    }

    private boolean exact(String text) {
        for (View view : run.find(text)) {
            // Only views whose trimmed text equals the whole string count.
            if (((TextView) view).getText().toString().trim().equals(text)) {
                return true;
            }
        }
        return false;
    }

    private void tap(String text) {
        scrollToShow(text);
        for (View view : run.find(text)) {
            if (((TextView) view).getText().toString().trim().equals(text)) {
                tapView(view);
                return;
            }
        }
        // The message lists the texts on screen, to show what was there instead.
        throw new AssertionError("Nothing to tap: " + text + " in " + run.texts());
    }

    private ContainerBaseTemplate tile(String identifier) {
        ScrollView scroll = find(ScrollView.class);
        scroll.scrollTo(0, 0);
        run.pass(300);
        // Tiles are made as they scroll into view, so after each step of 250 px the search looks
        // at the template's tiles again, for up to 15 steps.
        for (int i = 0; i < 15; i++) {
            for (ContainerBaseTemplate tile : AppRun.views(run.shownTemplate(), ContainerBaseTemplate.class)) {
                // A tile without a container is skipped before its identifier is read.
                if (tile.getContainer() != null && identifier.equals(tile.getContainer().getIdentifier())) {
                    return tile;
                }
            }
            scroll.scrollBy(0, 250);
            run.pass(300);
        }
        throw new AssertionError("No tile " + identifier);
    }

    private void tapView(View view) {
        // The text view itself usually has no listener, so the click goes to its nearest ancestor
        // that has one.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        run.idle();
        run.pass(1000);
    }
}
