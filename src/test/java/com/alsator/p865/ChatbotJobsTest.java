/*
 * Robolectric tests drive the chatbot conversation through the UI. Each opens it from the inbox or
 * the tab bar menu, answers with option, star-rating and text answers, and then ends the
 * conversation or follows a link. They then inspect the RequestChatbotUpdate requests recorded by
 * run.backend. answerUpToTheLastQuestion walks the same message script each time. touch sends real
 * down and up events, so disabled views ignore them. The last test logs in as a user with two
 * projects and has the backend report a play-once conversation as finished.
 */
package com.alsator.p865;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import com.alsator.p865.model.Model;
import com.alsator.p865.valueObjects.ContainerChatbotConversation;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.templates.ContainerBaseTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The chatbot job (J33), run from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatbotJobsTest {
    /**
     * Assigned at the start of every test; tearDown ends this run after each one.
     */
    private AppRun run;

    @After
    public void tearDown() {
        run.finish();
    }

    @Test
    public void aConversationTakesOptionStarAndTextAnswersAndEndsOrFollowsALink() {
        run = AppRun.startLoggedIn("token-anna", "anna-pass");

        // From the inbox's chatbot row, to the end of the conversation.
        run.tap("Inbox");
        run.pass(500);
        run.tap("Event assistant");
        answerUpToTheLastQuestion();
        run.tap("No, thanks");
        assertTrue(run.waitFor(() -> run.shows("Enjoy the summit, Anna!"), 5000));
        // Ending the conversation sends exactly one update.
        assertTrue(run.waitFor(() -> run.backend.getRequests("RequestChatbotUpdate").size() == 1, 5000));
        Map<String, Object> update = run.backend.getRequests("RequestChatbotUpdate").get(0);
        Map<?, ?> session = (Map<?, ?>) ((List<?>) update.get("Sessions")).get(0);
        assertEquals("chat-feedback", session.get("IdentifierConversation"));
        assertNotNull(session.get("EndedOn"));
        // Answers are grouped by the session's identifier.
        List<?> answers = (List<?>) ((Map<?, ?>) update.get("Answers")).get(session.get("Identifier"));
        List<String> values = new ArrayList<>();
        for (Object answer : answers) {
            values.add(((Map<?, ?>) answer).get("IdentifierAnswer") + "=" + ((Map<?, ?>) answer).get("Value"));
        }
        // Option answers store their label. The fourth star (index 3) stores "****", and the text
        // answer stores what was typed, in the order given.
        assertEquals(List.of("chat-a-great=Great!", "chat-a-star-4=****", "chat-a-improve=More coffee", "chat-a-no=No, thanks"), values);

        // Back, and again from the menu: a link answer leaves the conversation for the agenda.
        run.activity.onBackPressed();
        run.pass(1000);
        run.tabBarMenuButton().performClick();
        run.pass(1500);
        run.tap("Chatbot");
        answerUpToTheLastQuestion();
        run.tap("Show me the agenda");
        assertTrue(run.waitFor(() -> run.shows("Cloud in practice"), 5000));
        // The link answer replaced the conversation at the top of the opened-container stack.
        assertFalse(Model.getInstance().getOpenedContainers().peek() instanceof ContainerChatbotConversation);
        // The second conversation sends its own update.
        assertTrue(run.waitFor(() -> run.backend.getRequests("RequestChatbotUpdate").size() == 2, 5000));
    }

    @Test
    public void anAnswerGivenJustBeforeTheScreenHidesShowsOnceAndAnOptionBesideTheTextFieldTakesItsOwnWay() {
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        run.tap("Inbox");
        run.pass(500);
        run.tap("Event assistant");
        assertTrue(run.waitFor(() -> run.shows("It is okay."), 8000));
        // The screen hides and shows again (as under a dialog) while the answer and the next message are on their way.
        run.tap("Great!");
        ContainerBaseTemplate conversation = run.shownTemplate();
        // Hiding and showing again right after the tap, while the reply is pending, must not
        // repeat the reply.
        conversation.hide();
        conversation.show();
        assertTrue(run.waitFor(() -> run.shows("How would you rate the sessions?"), 8000));
        run.pass(1500);
        // Index 3 is the fourth rating star.
        touch(answerButtons().get(3));
        assertTrue(run.waitFor(() -> run.shows("What could we do better?"), 8000));
        // The question appears once, although the screen was shown twice.
        assertEquals(1, run.find("How would you rate the sessions?").size());
        // This option sits beside the text field and ends the conversation without a typed answer.
        assertTrue(run.waitFor(() -> run.shows("Nothing to add"), 8000));
        run.tap("Nothing to add");
        assertTrue(run.waitFor(() -> run.shows("Enjoy the summit, Anna!"), 5000));
    }

    @Test
    public void aConversationEndedWhileItsOpenSessionIsBeingSentIsUploadedWithItsEnd() {
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        run.tap("Inbox");
        run.pass(500);
        run.tap("Event assistant");
        answerUpToTheLastQuestion();
        // A resume sends the open session; the conversation ends before the answer comes.
        run.controller.pause();
        run.controller.resume();
        run.tap("No, thanks");
        assertTrue(run.waitFor(() -> run.backend.getRequests("RequestChatbotUpdate").size() == 2, 5000));
        List<?> sessions = (List<?>) run.backend.getRequests("RequestChatbotUpdate").get(1).get("Sessions");
        // The second update, at index 1, must carry the end time.
        assertNotNull(((Map<?, ?>) sessions.get(0)).get("EndedOn"));
    }

    @Test
    public void aConversationPlayableOnceIsNotOfferedAfterTheBackendReportsItFinished() {
        run = AppRun.start();
        logInToPartnerDay();
        // The chatbot container arrives after set-up, so the inbox is only opened once it exists.
        assertTrue(run.waitFor(() -> Model.getInstance().getContainerChatbot() != null, 10000));
        run.tap("Inbox");
        assertTrue(run.waitFor(() -> run.shows("Partner assistant"), 5000));

        // Ben finishes it on another device; back in this app RequestChatbot brings the session.
        run.backend.finishChatbotSession(2, 2, "p2-chat-once");
        // The count is taken before the resume, so the wait notices a new RequestChatbot.
        int requests = run.backend.getRequests("RequestChatbot").size();
        run.controller.pause();
        run.controller.resume();
        assertTrue(run.waitFor(() -> run.backend.getRequests("RequestChatbot").size() > requests, 5000));
        run.pass(1000);
        // Switching tabs rebuilds the inbox from the updated model.
        run.tap("Overview");
        run.pass(500);
        run.tap("Inbox");
        run.pass(1000);
        // The other conversation is still listed; only the finished play-once one is gone.
        assertTrue(run.shows("Event Concierge"));
        assertFalse(run.shows("Partner assistant"));
        run.tabBarMenuButton().performClick();
        run.pass(1500);
        run.tap("Chatbot");
        run.pass(1000);
        // The menu entry no longer opens the finished conversation.
        assertFalse(Model.getInstance().getOpenedContainers().peek() instanceof ContainerChatbotConversation);
    }

    /** Ben has two projects: the set-up lists them and he chooses the Partner Day. */
    private void logInToPartnerDay() {
        // Each screen is awaited before its button is tapped; choosing the project takes the
        // longest waits.
        assertTrue(run.waitFor(() -> run.shows("Terms of Use"), 5000));
        run.tap("Agree");
        assertTrue(run.waitFor(() -> run.shows("Privacy"), 5000));
        run.tap("Agree");
        assertTrue(run.waitFor(() -> run.find("Token").size() > 0, 5000));
        run.type("Token", "token-ben");
        run.type("Password", "ben-pass");
        run.tap("Login");
        assertTrue(run.waitFor(() -> run.shows("Partner Day"), 10000));
        run.tap("Partner Day");
        assertTrue(run.waitFor(() -> run.shows("Allow notifications"), 15000));
        run.tap("Skip");
        assertTrue(run.waitFor(() -> run.shows("Get started"), 5000));
        run.tap("Get started");
        assertTrue(run.waitFor(() -> run.shows("Next"), 5000));
        run.tap("Next");
        assertTrue(run.waitFor(() -> run.shows("Overview"), 5000));
    }

    /** Option, star and text answers, each giving the next message; an empty text is not sent. */
    private void answerUpToTheLastQuestion() {
        assertTrue(run.waitFor(() -> run.shows("How do you like the summit so far?") && run.shows("It is okay."), 8000));
        assertTrue(run.shows("Hi Anna, I am Eve, your event assistant."));
        run.tap("Great!");
        assertTrue(run.waitFor(() -> run.shows("How would you rate the sessions?"), 8000));
        // The pause lets the rating buttons be laid out before they are collected.
        run.pass(1500);
        List<View> stars = answerButtons();
        // Exactly five stars.
        assertEquals(5, stars.size());
        touch(stars.get(3));
        assertTrue(run.waitFor(() -> run.shows("What could we do better?"), 8000));
        assertTrue(run.waitFor(() -> run.find("Your message").size() > 0, 8000));
        EditText field = (EditText) run.find("Your message").get(0);
        View send = sendButton(field);
        assertEquals("", field.getText().toString());
        // Touching send with an empty field must not produce the next message within 2 s.
        touch(send);
        run.pass(2000);
        assertFalse(run.shows("Thank you! Would you like to see the agenda?"));
        run.type("Your message", "More coffee");
        touch(send);
        assertTrue(run.waitFor(() -> run.shows("Thank you! Would you like to see the agenda?") && run.shows("No, thanks"), 8000));
    }

    /** A finger's tap: a disabled view takes no click. */
    private void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events hit the view's centre, with the up event 50 ms after the down event, so the
        // view's own enabled and clickable checks apply.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        // Idling runs the click work that was posted.
        run.idle();
    }

    /** The image buttons in the conversation's scrolling content: the rating stars. */
    private List<View> answerButtons() {
        List<View> buttons = new ArrayList<>();
        for (CustomButton button : run.views(CustomButton.class)) {
            // Only buttons inside a ScrollView count, which leaves out the input bar's send
            // button.
            if (button.isClickable() && button.hasOnClickListeners() && inScrollView(button)) {
                buttons.add(button);
            }
        }
        return buttons;
    }

    private static boolean inScrollView(View view) {
        // Climbs parents until one is not a View, which is the window root, and stops at the first
        // ScrollView.
        while (view.getParent() instanceof View) {
            view = (View) view.getParent();
            if (view instanceof ScrollView) {
                return true;
            }
        }
        return false;
    }

    /** The image button beside the text field of the input bar. */
    private static View sendButton(EditText field) {
        ViewGroup bar = (ViewGroup) field.getParent();
        // Returns the first CustomButton among the field's siblings and fails the test if there is
        // none.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof CustomButton) {
                return bar.getChildAt(i);
            }
        }
        throw new AssertionError("No send button");
    }
}
