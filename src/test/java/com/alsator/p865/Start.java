package com.alsator.p865;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test): `mvn -q test -Dtest=Start` runs the app in its host, writes target/screen.png of the first
 * screen and prints its texts; with `-Dlogin=token:password` it first logs in through the set-up and shows the home
 * content.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        String login = System.getProperty("login", "");
        // The value is split at the first colon, so the password may itself contain colons.
        // Without a colon the app starts as on a first run.
        AppRun run = login.contains(":")
                ? AppRun.startLoggedIn(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1))
                : AppRun.start();
        // The wait result is ignored. The screenshot and texts are written even if no text
        // appeared.
        run.waitFor(() -> !run.texts().isEmpty(), 5000);
        run.screenshot(new File("target/screen.png"));
        for (String text : run.texts()) {
            System.out.println(text);
        }
        run.finish();
    }
}
