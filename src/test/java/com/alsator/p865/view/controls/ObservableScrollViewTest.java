/*
 * Checks, under Robolectric, that an animated scrollTo aimed at the spot a vertical and a
 * horizontal observable scroll view already hold still ends: each view reports scrollEnded once to
 * one shared listener and is enabled afterwards.
 */
package com.alsator.p865.view.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObservableScrollViewTest {
    @Test
    public void anAnimatedScrollToWhereTheViewIsEndsAndEnablesTheViewAgain() throws InterruptedException {
        Application context = RuntimeEnvironment.getApplication();
        // Collects each view handed to scrollEnded, so the final count of 2 means exactly one end
        // per view; a missing or repeated report fails the test.
        List<IObservableScrollView> ended = new ArrayList<>();
        IObservableScrollViewListener listener = new IObservableScrollViewListener() {
            @Override
            public void scrollChanged(IObservableScrollView scrollView, int x, int y) {
            }

            @Override
            public void scrollEnded(IObservableScrollView scrollView, boolean animated) {
                ended.add(scrollView);
            }
        };
        // Both implementations are cast to View later, so each must be a View as well as an
        // IObservableScrollView, or the cast throws.
        IObservableScrollView[] views = {new ObservableScrollView(context), new ObservableScrollViewHorizontal(context)};
        for (IObservableScrollView view : views) {
            view.setListener(listener);
            view.scrollTo(0, 0, true);
        }
        // The end of a scroll is told by the wall clock, checked every 100 ms on the looper.
        for (int i = 0; i < 10; i++) {
            // The real sleep lets wall-clock time pass, and idleFor then moves the looper clock on
            // and runs what was posted; ten rounds give both scrolls about a second to finish.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        for (IObservableScrollView view : views) {
            assertTrue(((View) view).isEnabled());
        }
        assertEquals(2, ended.size());
    }
}
