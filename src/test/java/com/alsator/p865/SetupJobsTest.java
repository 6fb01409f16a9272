package com.alsator.p865;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The set-up jobs (J1 to J7), run from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetupJobsTest {
    private AppRun run;

    @After
    public void tearDown() {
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
}
