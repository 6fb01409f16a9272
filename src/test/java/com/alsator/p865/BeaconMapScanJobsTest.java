/*
 * Robolectric tests drive the whole logged-in app through AppRun and check beacon region entry,
 * the venue map's markers and QR-code scanning. The beacon tests reset the beacon library's static
 * singletons and bind its service before the app starts. They then enter a region by calling every
 * registered monitor notifier directly. Scanning encodes a real QR image with ZXing, passes its
 * path to the capture activity and feeds that activity's result back to the app. Logged actions
 * are checked by forcing a pause and resume, then filtering the RequestAction requests that
 * run.backend recorded by action code.
 */
package com.alsator.p865;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;

import com.alsator.p865.view.templates.ContainerWebsiteTemplate;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.BeaconService;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The event jobs J30 (beacons), J31 (map) and J32 (QR scan), run from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeaconMapScanJobsTest {
    /**
     * Assigned at the start of every test; tearDown ends this run after each one.
     */
    private AppRun run;

    @After
    public void tearDown() {
        run.finish();
    }

    @Test
    public void enteredBeaconRegionsLeadToTheirContainers() {
        // Bluetooth must be on and the service bound before the app starts, because the monitored
        // regions checked just below are already in place right after start.
        Application application = switchOnBluetooth();
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(application);
        // enterRegion looks regions up by these same unique ids.
        assertTrue(uniqueIds(beaconManager).contains("beacon-infopoint"));
        assertTrue(uniqueIds(beaconManager).contains("beacon-lounge"));

        // In the background the application's region bootstrap posts the notification; the container opens on resume.
        run.controller.pause();
        // The wait lets the pause settle, so the region entry below reaches an app in the
        // background.
        run.pass(500);
        enterRegion(beaconManager, "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6");
        List<Notification> notifications = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification: in the background the entry is announced this way, not by a
        // dialog.
        assertEquals(1, notifications.size());
        assertEquals("You are at the info point.", shadowOf(notifications.get(0)).getContentText().toString());
        run.controller.resume();
        // waitFor polls until the condition holds or 3000 ms pass; the info point's container
        // opens only after the resume.
        assertTrue(run.waitFor(() -> run.shows("Ask us anything about the summit."), 3000));

        // In the foreground the dialog asks, Show opens the parent, which stayed hidden until then.
        run.tap("Overview");
        run.pass(500);
        enterRegion(beaconManager, "beacon-lounge");
        // The latest AlertDialog is the app's beacon prompt, raised because the app is now in the
        // foreground.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("You have discovered a beacon. Do you want to see its content?", shadowOf(dialog).getMessage().toString());
        // The positive button is the one that opens the region's container.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(run.waitFor(() -> run.shows("Coffee and quiet work places for speakers."), 3000));
        // A parent is announced once.
        enterRegion(beaconManager, "beacon-lounge");
        // The same dialog instance is still the latest one, so the second entry of the same region
        // built no new prompt.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        flushActions(run);
        // Action code 1011 must name beacon-lounge exactly once, although the region was entered
        // twice.
        assertTrue(run.waitFor(() -> actions(run, 1011).contains("beacon-lounge"), 5000));
        assertEquals(1, java.util.Collections.frequency(actions(run, 1011), "beacon-lounge"));
    }

    @Test
    public void aBeaconTextHoldingTheListSeparatorIsNotifiedWhole() {
        Application application = switchOnBluetooth();
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        run.controller.pause();
        run.pass(500);
        // The unique id is a UUID string; only the matching monitored region is entered.
        enterRegion(BeaconManager.getInstanceForApplication(application), "8c1e6f0a-4b7d-4e52-9a3f-2d6b1c0e7f45");
        Notification notification = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        run.controller.resume();
        // The expected text holds a semicolon, so the content text must keep both halves rather
        // than end at it.
        assertEquals("Badges are handed out here; the cloakroom is next door.", shadowOf(notification).getContentText().toString());
    }

    @Test
    public void mapShowsItsPinAndTheUsersPosition() {
        Application application = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before start, so the map receives the fix simulated below.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        run.tap("Event guide");
        scrollTo(run, "Venue map");
        run.tap("Venue map");
        run.pass(1000);
        // A quarter of the way down (latitude) and three quarters across (longitude) the 200 x 150 map.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Worked numbers: three quarters across 200 px gives left 150, and a quarter of the way
        // down 150 px gives 37.5, which becomes 37.
        location.setLatitude(52.5225);
        location.setLongitude(13.4100);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        run.pass(1000);
        WebView web = run.topmost(WebView.class);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The map area is 200 x 150 px with its image as background.
        assertTrue(html, html.contains("width:200px; height:150px; background-image:url('0b2b73a63b18310ed1ab990e8cf5edce3971966c')"));
        // A second image is placed at the fixed offset 96 px, 71 px.
        assertTrue(html, html.contains("src=\"2b24253cebe0e2838c7f01b4c5fe334abc4ba457\" style=\"position:absolute; left:96px; top:71px\""));
        // The regex captures the pin's left and top offsets and also allows negative values.
        java.util.regex.Matcher marker = java.util.regex.Pattern.compile("src=\"icon_map_pin\" style=\"position:absolute; left:(-?\\d+)px; top:(-?\\d+)px\"").matcher(html);
        assertTrue(marker.find());
        // The marker image is centred on (150, 37).
        android.graphics.Bitmap pin = android.graphics.BitmapFactory.decodeFile(new File(application.getFilesDir(), "Files/icon_map_pin").getPath());
        assertEquals(150, Integer.parseInt(marker.group(1)) + pin.getWidth() / 2, 1);
        assertEquals(37, Integer.parseInt(marker.group(2)) + pin.getHeight() / 2, 1);

        // Outside the map's corners the marker goes (updates come at most every 3 s).
        run.pass(3100);
        location = new Location(location);
        location.setLatitude(52.5300);
        // Both time stamps move forward, so the new fix is later than the first one.
        location.setTime(location.getTime() + 3100);
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        run.pass(1000);
        // Reloaded HTML without the pin means the position fell outside the map's range.
        assertFalse(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("icon_map_pin"));
    }

    @Test
    public void scannedCodesOpenAWebsiteOrAContainer() {
        run = AppRun.startLoggedIn("token-anna", "anna-pass");
        // A code starting with http opens a website container that loads the address unchanged.
        scan(run, "http://www.example.com/stand");
        assertTrue(run.waitFor(() -> run.topmost(ContainerWebsiteTemplate.class) != null, 3000));
        assertTrue(run.shows("Scan"));
        WebView web = run.topmost(WebView.class);
        assertEquals("http://www.example.com/stand", shadowOf(web).getLastLoadedUrl());

        run.tap("Overview");
        run.pass(500);
        // A plain identifier opens the matching container, here a session with its agenda button.
        scan(run, "session-keynote");
        assertTrue(run.waitFor(() -> run.shows("Opening keynote") && run.shows("Add to agenda"), 3000));
        flushActions(run);
        // Both earlier codes are logged under action code 1012.
        assertTrue(run.waitFor(() -> actions(run, 1012).contains("session-keynote"), 5000));
        assertTrue(actions(run, 1012).contains("http://www.example.com/stand"));

        // A code that is neither an http address nor an identifier opens nothing, and is logged.
        run.tap("Overview");
        run.pass(500);
        // Without a scheme the text is neither an http address nor an identifier, so the home
        // screen stays.
        scan(run, "www.example.com/stand");
        run.pass(500);
        assertTrue(run.shows("Welcome, Anna!"));
        flushActions(run);
        assertTrue(run.waitFor(() -> actions(run, 1012).contains("www.example.com/stand"), 5000));
    }

    // region Helpers

    /** Opens the tab bar menu, taps Scan, lets the scanner stand-in read a QR code of the text and answers the app. */
    static void scan(AppRun run, String text) {
        // The tab bar menu must be open and settled, which is why the wait comes before Scan can
        // be tapped.
        run.tabBarMenuButton().performClick();
        run.idle();
        run.pass(1500);
        run.tap("Scan");
        // Tapping Scan must start CaptureActivity; the intent it started is reused to build that
        // activity.
        Intent started = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        // The extra gives the scanner an image file to read instead of a camera frame.
        started.putExtra(CaptureActivity.EXTRA_IMAGE_PATH, qrCodeImage(text).getPath());
        // Creating the activity is expected to set its result, which is read on the next line.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started).create().get();
        // The scanner's result code and intent are handed back to the app's activity as an
        // activity result.
        shadowOf(run.activity).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        run.pass(500);
    }

    private static File qrCodeImage(String text) {
        try {
            // ZXing returns a 240 x 240 matrix in which true marks a dark module.
            BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            Bitmap image = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < 240; y++) {
                for (int x = 0; x < 240; x++) {
                    // Dark modules become opaque black pixels and the rest opaque white pixels.
                    image.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
                }
            }
            // Every call writes the same cache file, replacing the previous code's image.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera-frame.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file;
        } catch (Exception e) {
            // Checked I/O and encoding failures are wrapped, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** The app sends its logged actions when it comes back to the foreground. */
    static void flushActions(AppRun run) {
        run.controller.pause();
        // The short waits let each lifecycle step finish before the next one starts.
        run.pass(300);
        run.controller.resume();
        run.pass(300);
    }

    /** The target identifiers of the actions with this code the backend received. */
    static List<String> actions(AppRun run, int action) {
        List<String> targets = new ArrayList<>();
        for (Map<String, Object> request : run.backend.getRequests("RequestAction")) {
            // The value is read as a Number, so any numeric type the request holds compares
            // correctly.
            if (((Number) request.get("Action")).intValue() == action) {
                // String.valueOf turns a missing target into the text "null" instead of failing.
                targets.add(String.valueOf(request.get("TargetIdentifier")));
            }
        }
        return targets;
    }

    static void scrollTo(AppRun run, String text) {
        // At most 30 steps of 200 px; if the text never appears it returns quietly, and the
        // following tap fails.
        for (int i = 0; i < 30 && run.find(text).isEmpty(); i++) {
            View scroll = run.topmost(android.widget.ScrollView.class);
            scroll.scrollBy(0, 200);
            run.pass(300);
        }
    }

    /**
     * A device with Bluetooth LE switched on, whose beacon service (the library's own) answers the binding. The
     * library's singletons are reset: they would keep an earlier test's application.
     */
    private static Application switchOnBluetooth() {
        Application application = RuntimeEnvironment.getApplication();
        try {
            // Passing null as the object sets the static fields, so the library builds new
            // singletons for this test's application.
            java.lang.reflect.Field client = BeaconManager.class.getDeclaredField("client");
            client.setAccessible(true);
            client.set(null, null);
            java.lang.reflect.Field status = MonitoringStatus.class.getDeclaredField("sInstance");
            status.setAccessible(true);
            status.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // A created BeaconService supplies the binder that the shadow returns when the app binds
        // to that component.
        android.os.IBinder binder = Robolectric.buildService(BeaconService.class).create().get().onBind(new Intent());
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, BeaconService.class), binder);
        return application;
    }

    private static List<String> uniqueIds(BeaconManager beaconManager) {
        List<String> ids = new ArrayList<>();
        for (Region region : beaconManager.getMonitoredRegions()) {
            ids.add(region.getUniqueId());
        }
        return ids;
    }

    /** What the library does when the device comes into a monitored region: tells the monitor notifiers. */
    private void enterRegion(BeaconManager beaconManager, String uniqueId) {
        // Both lists are copied, so a notifier that changes regions or notifiers during its
        // callback does not disturb the loops.
        for (Region region : new ArrayList<>(beaconManager.getMonitoredRegions())) {
            if (region.getUniqueId().equals(uniqueId)) {
                for (MonitorNotifier notifier : new ArrayList<>(beaconManager.getMonitoringNotifiers())) {
                    notifier.didEnterRegion(region);
                }
            }
        }
        // The wait runs even when no region matched, giving the app time to react.
        run.pass(500);
    }

    // endregion
}
