/*
 * Holds the one StubServer shared by every subclass and resets both the server and the device
 * before each test, so each test starts from the seed data with payments and cards declined. The
 * helpers cover what Robolectric does not do by itself. waitFor pumps the main looper while app
 * threads work. follow turns a recorded start intent into a built activity. waitForRows lays out a
 * RecyclerView so getChildAt has row views.
 */
package com.dranelio.truek;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.StubServer;

/**
 * Points the app at the stub backend on 127.0.0.1, gives the device a location near the seeded
 * businesses, and waits for the app's worker threads.
 */
public abstract class TruekTestSupport {

    /**
     * Shared by all subclasses; setUpDevice resets its data, but its port stays the same for the
     * whole JVM.
     */
    protected static final StubServer server;

    static {
        try {
            server = StubServer.get();
        } catch (Exception e) {
            // A failed start surfaces as an initializer error, so every subclass fails to load.
            throw new ExceptionInInitializerError(e);
        }
        // The two properties end in movil/ and adjuntos/, the paths StubServer.handle serves as
        // scripts and images.
        System.setProperty("truek.backend.url", server.url() + "movil/");
        System.setProperty("truek.images.url", server.url() + "adjuntos/");
    }

    @Before
    public void setUpDevice() throws Exception {
        // Every flag is reset here because StubServer and Token keep them in static fields that
        // outlive each test.
        server.reset();
        StubServer.setAcceptPayments(false);
        StubServer.setDown(false);
        io.conekta.conektasdk.Token.setAcceptCards(false);
        Context app = RuntimeEnvironment.getApplication();
        // The permission, an enabled GPS provider and a last known fix at 20.6736, -103.3440 give
        // the app a position with no real device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(20.6736);
        here.setLongitude(-103.3440);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    protected static void login(String id, String name, String image) {
        // commit writes synchronously, so the values are in place before the next activity reads
        // them.
        RuntimeEnvironment.getApplication().getSharedPreferences("Truek", Context.MODE_PRIVATE).edit()
                .putString("IdUser", id).putString("Name", name).putString("Image", image).commit();
    }

    protected static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Runs the main looper until cond holds, for at most 10 s. */
    protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Each pass idles the main looper, so callbacks that worker threads post to it run during
        // the wait; the 10 ms sleep gives those threads time to work.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            // Fails the test with "timed out" once 10,000 ms have passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Whether some thread is running a method whose full name starts with method. */
    protected static boolean running(String method) {
        // The prefix check also matches inner classes: for example, "...SearchBusinessActivity"
        // matches a frame "...SearchBusinessActivity$1.run".
        return Thread.getAllStackTraces().values().stream().anyMatch(trace -> Arrays.stream(trace)
                .anyMatch(f -> (f.getClassName() + "." + f.getMethodName()).startsWith(method)));
    }

    /** Waits for a dialog newer than before and returns it. */
    protected static AlertDialog waitForDialog(AlertDialog before) throws InterruptedException {
        // The comparison is by identity, so passing null accepts any dialog, and passing the last
        // one waits for a newer dialog even if the old one is still showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message(AlertDialog dialog) {
        // String.valueOf turns a dialog with no message into "null" instead of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Waits for the activity to start another one and starts it as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
        // peek does not consume the intent during the wait; getNextStartedActivity then removes
        // it, so a second follow from the same activity sees the next intent.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // On a mismatch, the failure message names the class that was actually started.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the list has count rows laid out. */
    protected static void waitForRows(RecyclerView list, int count) throws InterruptedException {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // Measures at a fixed 1080x1920 and lays the list out, so getChildAt returns row views
        // without relying on a layout pass of its own.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
