/*
 * Exercises the messaging features through an AppRun session: the inbox, a chat with text and
 * photos, sends that fail while the backend is stopped, syncing with unread badges, push
 * notifications and the feed. Sync progress is measured by counting the RequestMessages requests
 * the backend has recorded. waitForSync waits until that count exceeds a snapshot taken before the
 * trigger. Controls that show no text are reached through the named fields of the shown template,
 * and photos are picked by answering the app's gallery intent with a generated image.
 */
package com.alsator.p865;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alsator.p865.globals.Globals;
import com.alsator.p865.valueObjects.ContainerChat;
import com.alsator.p865.valueObjects.ContainerTimeline;
import com.alsator.p865.view.controls.CustomView;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The message jobs (J18 to J22), run from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesJobsTest {
    /**
     * Assigned by each test or by openConciergeChat, and finished after every test.
     */
    private AppRun run;

    @After
    public void tearDown() {
        run.finish();
    }

    /**
     * Clicks the named view of the shown template, then runs pending main-thread work so the
     * result is visible.
     */
    private void tapView(String field) {
        run.templateField(field).performClick();
        run.idle();
    }

    /**
     * Gives the count label's text only while the badge is visible and an empty string otherwise,
     * so a hidden badge never equals "1".
     */
    private String badge(String field) {
        View badge = run.templateField(field);
        return badge.getVisibility() == View.VISIBLE ? ((TextView) AppRun.field(badge, "_labelCount")).getText().toString() : "";
    }

    /** Picks a photo from the gallery through the screen's photo button. */
    /** Anna opens the concierge chat from the inbox. */
    private void openConciergeChat() {
        // Starts its own logged-in session, so a test calling it must not start one first.
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        run.tap("Inbox");
        run.pass(1000);
        run.tap("Concierge");
        run.pass(1000);
    }

    private void pickPhoto() throws Exception {
        // Waits up to ten seconds for the photo button to become enabled before clicking it.
        run.waitFor(() -> run.templateField("_buttonResource").isEnabled(), 10000);
        tapView("_buttonResource");
        run.pass(500);
        run.tap("Choose from gallery");
        // The gallery is not launched; its ACTION_PICK intent is captured by the activity's
        // shadow.
        Intent pick = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(run.activity.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The picked picture is a blank 64 by 48 JPEG written to the cache folder.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Hands the result to the activity as a gallery would, with the picture's file URI as the
        // data.
        shadowOf(run.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        run.pass(500);
    }

    private int syncs() {
        return run.backend.getRequests("RequestMessages").size();
    }

    private void waitForSync(int before) {
        // The wait is long because some syncs come from a timer rather than from the step that
        // triggers them.
        assertTrue(run.waitFor(() -> syncs() > before, 40000));
        // An extra second lets the synced data reach the screen.
        run.pass(1000);
    }

    @Test
    public void inboxListsTheChatbotAndTheConciergeAndTheMenuChatOpensTheConcierge() throws Exception {
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        run.tap("Inbox");
        assertTrue(run.waitFor(() -> run.shows("Eve") && run.shows("Concierge"), 5000));
        run.tap("Overview");
        tapView("_barTabButtonMenu");
        run.pass(2000);
        run.tap("Chat");
        run.pass(1000);
        // Chat in the menu must open a chat screen aimed at the concierge.
        assertTrue(run.top() instanceof ContainerChat);
        assertEquals("concierge", ((ContainerChat) run.top()).getTargetIdentifier());
        assertTrue(run.shows("Messages"));
    }

    @Test
    public void aChatSendsTextAPhotoOrBothAndTheConciergesAnswerArrivesBySync() throws Exception {
        openConciergeChat();
        // The message list ends where the bar with the text field begins.
        assertEquals(((CustomView) run.templateField("_barFunctions")).getFrame().top(),
                CustomView.Rect.fromLayoutParams(run.templateField("_viewScroll").getLayoutParams()).bottom());
        // Post stays disabled while there is neither text nor a photo.
        assertFalse(run.button("Post").isEnabled());
        run.type("Your message", "Hello there");
        assertTrue(run.button("Post").isEnabled());
        run.tap("Post");
        assertTrue(run.waitFor(() -> run.shows("Hello there"), 5000));
        pickPhoto();
        // A photo alone is enough to enable Post, and it is sent as the second message.
        assertTrue(run.button("Post").isEnabled());
        run.tap("Post");
        assertTrue(run.waitFor(() -> run.backend.getMessages().size() == 2, 5000));
        pickPhoto();
        run.type("Your message", "With a photo");
        run.tap("Post");
        assertTrue(run.waitFor(() -> run.shows("With a photo"), 5000));
        assertTrue(run.waitFor(() -> run.backend.getMessages().size() == 3, 5000));
        List<Map<String, Object>> sent = run.backend.getMessages();
        // Each of the two photos is uploaded once, and the messages at index 1 and 2 carry a
        // Resource; the first message is text only.
        assertEquals(2, run.backend.getRequests("RequestResourceUpload").size());
        assertTrue(sent.get(1).get("Resource") != null && sent.get(2).get("Resource") != null);
        assertEquals("concierge", sent.get(2).get("Receiver"));
        // the answer comes with the sent messages in one sync
        run.backend.postMessage(3, "user-anna", "Welcome, how can I help?");
        // The answer is awaited for the full sync time and found by a part of its text.
        assertTrue(run.waitFor(() -> run.shows("how can I help"), 40000));
    }

    @Test
    public void aMessageOrPhotoThatFailsToSendEndsTheLoadingAndTheSyncGoesOn() throws Exception {
        openConciergeChat();
        ContainerChat chat = (ContainerChat) run.top();
        // The backend is stopped before typing, so each send and upload fails, and each step must
        // still end the chat's loading state.
        run.backend.stop();
        run.type("Your message", "Hello there");
        assertTrue(run.waitFor(() -> !chat.getIsLoading(), 5000));
        run.tap("Post");
        assertTrue(run.waitFor(() -> !chat.getIsLoading(), 5000));
        pickPhoto();
        assertTrue(run.waitFor(() -> !chat.getIsLoading(), 5000));
        run.tap("Post");
        assertTrue(run.waitFor(() -> !chat.getIsLoading(), 5000));
        run.backend.start();
        // Snapshot taken after the restart, so only a sync made after the failures counts.
        int before = syncs();
        run.controller.pause().resume();
        waitForSync(before);
    }

    @Test
    public void messagesSyncOnResumeAndOnTheTimerWithBadgesAndTheNotificationsListOpensItsTarget() throws Exception {
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        run.backend.postMessage(2, "user-anna", "Hi Anna");
        int before = syncs();
        // Pausing and resuming triggers a sync, which brings the waiting message in and sets the
        // inbox badge to one.
        run.controller.pause().resume();
        waitForSync(before);
        assertEquals("1", badge("_barTabButtonInboxBadge"));
        run.backend.postNotification("user-anna", "The keynote moved", Map.of("2", "website-event"));
        // The snapshot is taken right after posting, so this sync comes from the timer rather than
        // from a resume.
        waitForSync(syncs());
        assertEquals("1", badge("_barNavigationButtonNotificationsBadge"));
        tapView("_barNavigationButtonNotifications");
        assertTrue(run.waitFor(() -> run.shows("The keynote moved"), 5000));
        run.tap("The keynote moved");
        run.pass(1000);
        // Tapping the notification opens the screen whose identifier is named in its data map.
        assertEquals("website-event", run.top().getIdentifier());
    }

    @Test
    public void aPushMessageShowsTheNotificationSyncsAndOpensItsTargetOnResume() throws Exception {
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        Bundle data = new Bundle();
        data.putString("message", "The keynote moved");
        data.putString("data", "{\"2\":\"website-event\"}");
        // GoogleCloudMessaging.deliver hands the bundle to the app, which is expected to start the
        // listener service; the intent it started is read back from the application's shadow.
        GoogleCloudMessaging.deliver(run.activity, NotificationListenerService.class, Globals.GoogleCloudMessagingSenderId(), data);
        Intent delivered = shadowOf(run.activity.getApplication()).getNextStartedService();
        int before = syncs();
        // Robolectric does not run started services itself, so the service is built and run with
        // the delivered intent.
        Robolectric.buildService(NotificationListenerService.class, delivered).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) run.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("The keynote moved", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
        // The raw data string is kept in shared preferences, where the next resume reads it to
        // open the target.
        assertEquals("{\"2\":\"website-event\"}", run.activity.getSharedPreferences(Globals.sharedPreferencesKey(), 0).getString(Globals.notificationDataKey(), null));
        waitForSync(before);
        run.controller.pause().resume();
        run.pass(1000);
        // After the resume, the target named in the push data is the top screen.
        assertEquals("website-event", run.top().getIdentifier());
    }

    @Test
    public void theFeedListsPostsNewestFirstAndPostComposesAPost() throws Exception {
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        run.backend.postMessage(2, null, "Older post by Ben");
        // Real time passes between the posts so that they get different times; a null receiver
        // makes the message a feed post.
        Thread.sleep(1100);
        run.backend.postMessage(2, null, "Newer post by Ben");
        int before = syncs();
        run.controller.pause().resume();
        waitForSync(before);
        run.tap("Feed");
        assertTrue(run.waitFor(() -> run.shows("Newer post by Ben"), 5000));
        String texts = String.join("|", run.texts());
        // Joins the texts with "|", so a smaller index means higher on the screen; the newer post
        // must come first.
        assertTrue(texts.indexOf("Newer post by Ben") < texts.indexOf("Older post by Ben"));
        // A post made moments ago shows a relative "Now" time.
        assertTrue(run.shows("Now"));
        run.tap("Overview");
        tapView("_barTabButtonMenu");
        run.pass(2000);
        run.tap("Post");
        run.pass(1000);
        run.type("Your message", "Anna's first post");
        run.tap("Post");
        assertTrue(run.waitFor(() -> run.shows("Anna's first post"), 10000));
        Map<String, Object> posted = run.backend.getMessages().get(2);
        // Index 2 is Anna's post, after Ben's two; the post goes to role 3 rather than to one
        // receiver.
        assertEquals(3, ((Number) posted.get("ReceiverRoleId")).intValue());
        // After posting, the app returns to the feed, where the post button must be shown before
        // it is tapped.
        assertTrue(run.waitFor(() -> run.top() instanceof ContainerTimeline && run.templateField("_buttonPost").isShown(), 5000));
        tapView("_buttonPost");
        run.pass(1000);
        pickPhoto();
        run.tap("Post");
        // The feed's post button also takes a photo, sent as the fourth message with a Resource.
        assertTrue(run.waitFor(() -> run.backend.getMessages().size() == 4, 10000));
        assertTrue(run.backend.getMessages().get(3).get("Resource") != null);
    }
}
