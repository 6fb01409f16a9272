package com.alsator.p865;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import com.alsator.p865.model.Database;
import com.alsator.p865.model.Model;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.view.templates.ContainerBaseTemplate;
import com.ibm.anzthink.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;

/**
 * Runs the app in its host as a user would: starts the backend stand-in where the app's setting points, grants what
 * a user allows, starts MainActivity through its lifecycle, lets the app's clock go on, reads the texts on screen,
 * taps and types.
 */
public class AppRun {
    public BackendServer backend;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    private Bitmap frame;

    public static AppRun start() {
        Application application = RuntimeEnvironment.getApplication();
        // Granted up front, as by a user who allowed them, so the app's permission checks pass.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Must run before the activity starts, so the app opens this application's database.
        resetDatabase();
        // Robolectric otherwise runs view animations on its own clock and only clears a finished one: a template
        // ContainersView removes when its fade ends stays drawn as a "disappearing child". Real animations go on
        // while drawn (pass) and end as on a device.
        ShadowView.setUseRealViewAnimations(true);
        AppRun run = new AppRun();
        // The backend listens on the port of the app's interface URL and uses the app's key, so
        // the app talks to it unchanged.
        Uri interfaceURL = Uri.parse(application.getString(R.string.SettingsInterfaceURL));
        try {
            run.backend = new BackendServer(interfaceURL.getPort(), application.getString(R.string.SettingsInterfaceAESKey));
            // Another run on this machine may hold the port for a while: wait for it rather than talk to its backend.
            long end = System.currentTimeMillis() + 15 * 60 * 1000;
            while (true) {
                try {
                    run.backend.start();
                    break;
                } catch (java.net.BindException e) {
                    if (System.currentTimeMillis() > end) {
                        throw e;
                    }
                    Thread.sleep(200);
                }
            }
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
        run.startActivity();
        return run;
    }

    /** Starts MainActivity through its lifecycle in the running application, as the user starting the app would. */
    public void startActivity() {
        // setup takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs what those steps posted to the main looper.
        idle();
    }

    /** Starts the app and goes through the set-up as a new user would, skipping push consent, up to the home content. */
    public static AppRun startLoggedIn(String token, String password) {
        AppRun run = start();
        run.logIn(token, password);
        return run;
    }

    /** Goes through the set-up from the Terms page as a new user would, skipping push consent, up to the home content. */
    public void logIn(String token, String password) {
        waitFor(() -> shows("Terms of Use"), 5000);
        tap("Agree");
        waitFor(() -> shows("Privacy"), 5000);
        tap("Agree");
        waitFor(() -> find("Token").size() > 0, 5000);
        type("Token", token);
        type("Password", password);
        tap("Login");
        // Login waits on the backend, so this wait is longer than the others.
        waitFor(() -> shows("Allow notifications"), 15000);
        tap("Skip");
        waitFor(() -> shows("Get started"), 5000);
        tap("Get started");
        waitFor(() -> shows("Next"), 5000);
        tap("Next");
        // On failure the error lists the texts on screen.
        if (!waitFor(() -> shows("Overview"), 5000)) {
            throw new AssertionError("No home content: " + texts());
        }
    }

    /** The database singleton outlives a test's application; each start opens the new application's own. */
    static void resetDatabase() {
        try {
            // Setting the static field to null makes the next access open a new database.
            java.lang.reflect.Field instance = Database.class.getDeclaredField("_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public void finish() {
        // The activity is taken down first, then the backend frees its port for the next run.
        controller.pause().stop().destroy();
        backend.stop();
    }

    /** Runs what the main looper has due now. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the app's clock go on (timers) while background work (web requests) posts back, and draws a frame every
     * step as a display would: view animations only go on while drawn.
     */
    public void pass(long millis) {
        // Steps are 100 ms, so millis rounds up: pass(150) passes 200 ms, and pass(0) draws
        // nothing.
        for (long passed = 0; passed < millis; passed += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View root = activity.getWindow().getDecorView();
            // The bitmap is reused until the window size changes. The size is at least 1 because
            // createBitmap rejects a width or height of 0.
            if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
                frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            }
            // The stamp has to come before the draw, or the frame is drawn at the old time.
            frameTime(root);
            root.draw(new Canvas(frame));
            try {
                // A short real sleep lets background threads post their results back to the main
                // looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Drawing the decor view directly bypasses ViewRootImpl, which stamps each frame's time on the window
     * (AttachInfo.mDrawingTime); left at 0, a view animation never ends while drawn, and a template removed after
     * its fade stays drawn as a disappearing child. Stamps the app's clock as a display frame would.
     */
    private static void frameTime(View root) {
        try {
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            // Null before the view is attached to a window, which would throw below.
            Object info = attachInfo.get(root);
            Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            drawingTime.setLong(info, SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the condition holds; while the screen is still changing, a condition that fails to look counts as not yet. */
    public boolean waitFor(Callable<Boolean> condition, long millis) {
        // millis counts real time; each round also moves the app clock on by 100 ms.
        long end = System.currentTimeMillis() + millis;
        try {
            while (System.currentTimeMillis() < end) {
                pass(100);
                try {
                    if (condition.call()) {
                        return true;
                    }
                } catch (Exception | AssertionError e) {
                    // not there yet
                }
            }
            // A last check after the time runs out; a failure here is thrown instead of counted as
            // not yet.
            return condition.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps the topmost view that shows the given text and reacts to taps (itself or through an ancestor). */
    public void tap(String text) {
        button(text).performClick();
        idle();
    }

    /** The topmost view that shows the given text and reacts to taps: itself or the ancestor that takes its taps. */
    public View button(String text) {
        for (View view : find(text)) {
            // Climbs to the nearest ancestor that has a click listener.
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            // A match with no clickable ancestor is skipped, and the next match is tried.
            if (view.hasOnClickListeners()) {
                return view;
            }
        }
        throw new AssertionError("Nothing to tap: " + text + " in " + texts());
    }

    /** The middle button of the tab bar, between Feed and Profile (it shows no text). */
    public View tabBarMenuButton() {
        return ((ViewGroup) button("Inbox").getParent()).getChildAt(2);
    }

    /** Focuses the text field whose hint is the given text, as a tap on it would, and types into it. */
    public void type(String hint, String text) {
        // Takes the first, that is the topmost, match. The hint must match exactly, and the view
        // must be an EditText.
        type((EditText) find(hint).get(0), text);
    }

    /** Focuses the text field, as a tap on it would, and types into it. */
    public void type(EditText field, String text) {
        field.requestFocus();
        // setText fires the field's text watchers but sends no key events.
        field.setText(text);
        idle();
    }

    /** The visible views of the class in the window, in drawing order (a parent before its children). */
    public <T extends View> List<T> views(Class<T> type) {
        return views(activity.getWindow().getDecorView(), type);
    }

    /** The visible views of the class in the view (itself included), in drawing order. */
    public static <T extends View> List<T> views(View in, Class<T> type) {
        ArrayList<T> found = new ArrayList<>();
        collect(in, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // A view that is not VISIBLE hides its whole subtree; alpha and position on screen are not
        // checked.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** The visible view of the class drawn above the others (the last one drawn), or null. */
    public <T extends View> T topmost(Class<T> type) {
        List<T> found = views(type);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** The container opened last: the one on screen. */
    public ContainerBase top() {
        return Model.getInstance().getOpenedContainers().peek();
    }

    /** The template showing the top container (the topmost one while another is still fading). */
    public ContainerBaseTemplate shownTemplate() {
        List<ContainerBaseTemplate> templates = views(ContainerBaseTemplate.class);
        // Searched from the last drawn, so the topmost matching template wins.
        for (int i = templates.size() - 1; i >= 0; i--) {
            if (templates.get(i).getContainer() == top()) {
                return templates.get(i);
            }
        }
        throw new AssertionError("No template for " + top());
    }

    /** A view the shown template keeps in a field (buttons without text: back, menu, photo, bell, badges). */
    public View templateField(String name) {
        return (View) field(shownTemplate(), name);
    }

    /** A field of the object, declared by its class or a superclass. */
    public static Object field(Object object, String name) {
        // A subclass field shadows a superclass field of the same name.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field declared = type.getDeclaredField(name);
                declared.setAccessible(true);
                return declared.get(object);
            } catch (NoSuchFieldException e) {
                // declared by a superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("No field " + name + " in " + object.getClass());
    }

    /** The visible text views showing the text (text fields by their hint), topmost first. */
    public List<View> find(String text) {
        ArrayList<View> found = new ArrayList<>();
        find(activity.getWindow().getDecorView(), text, found);
        return found;
    }

    private static void find(View view, String text, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            // Later children are drawn above earlier ones.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Text fields match their hint exactly; other text views match any text that contains
            // the given text, so "Agree" also matches "I Agree".
            if (textView instanceof EditText ? textView.getHint() != null && textView.getHint().toString().equals(text)
                    : textView.getText().toString().contains(text)) {
                found.add(view);
            }
        }
    }

    /** Whether a visible text on screen contains the given text. */
    public boolean shows(String text) {
        for (String shown : texts()) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    public List<String> texts() {
        ArrayList<String> result = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), result);
        return result;
    }

    private static void collect(View view, List<String> result) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), result);
            }
        }
    }

    public void screenshot(File file) throws Exception {
        // Draws for 500 ms first, so a frame exists and short animations have ended.
        pass(500);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
