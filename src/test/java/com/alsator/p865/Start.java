package com.alsator.p865;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test): `mvn -q test -Dtest=Start` runs the app in its host, prints the texts on the first screen
 * and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        AppRun run = AppRun.start();
        run.waitFor(() -> !run.texts().isEmpty(), 5000);
        for (String text : run.texts()) {
            System.out.println(text);
        }
        run.screenshot(new File("target/screen.png"));
    }
}
