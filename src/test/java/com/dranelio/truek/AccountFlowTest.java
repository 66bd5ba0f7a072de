/*
 * Drives the account screens under Robolectric against the inherited stub server. Each test
 * reaches the login or register screen by clicking from MainActivity, fills the fields and clicks.
 * It then checks two things: which activity opens next, and what lands in the "Truek" shared
 * preferences. A success must open WelcomeActivity and store the user. A refused login or
 * registration must show the server's text in a dialog and leave IdUser unset. The register flow
 * also covers picking a picture and the request code 123 that TUtil.checkPermission uses.
 */
package com.dranelio.truek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.dranelio.truek.controllers.LoginActivity;
import com.dranelio.truek.controllers.MainActivity;
import com.dranelio.truek.controllers.RegisterUserActivity;
import com.dranelio.truek.controllers.WelcomeActivity;
import com.dranelio.truek.core.backend.TBackend;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest extends TruekTestSupport {

    /**
     * Reads the same preferences file the app writes the logged-in user to, so tests can check
     * IdUser, Name and Image after a flow.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Truek", Context.MODE_PRIVATE);
    }

    /**
     * No user is stored here, so the profile button leads to LoginActivity; BusinessFlowTest
     * stores a user first and gets ProfileActivity instead.
     */
    private static LoginActivity loginScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnProfile).performClick();
        return follow(main, LoginActivity.class);
    }

    /**
     * Reaches registration through the login screen's button, the same path a user takes.
     */
    private static RegisterUserActivity registerScreen() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.btnRegistrar).performClick();
        return follow(login, RegisterUserActivity.class);
    }

    @Test
    public void logInStoresTheUserAndOpensTheSplash() throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.editEmail, "ana@truek.mx");
        type(login, R.id.editPassword, "secreto");
        login.findViewById(R.id.btnLogin).performClick();
        follow(login, WelcomeActivity.class);
        // The id and name come from the stub's record for this email, not from anything typed.
        assertEquals("1", prefs().getString("IdUser", ""));
        assertEquals("Ana", prefs().getString("Name", ""));
        // The login screen finishes itself, so going back from the splash does not return to it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndStoresNothing() throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.editEmail, "ana@truek.mx");
        type(login, R.id.editPassword, "otra");
        login.findViewById(R.id.btnLogin).performClick();
        // The expected text is the server's own, so the app must pass it through to the dialog
        // unchanged.
        assertEquals("Correo o contraseña incorrectos", message(waitForDialog(null)));
        // Reading with a null default proves the key was never written, not just left empty.
        assertNull(prefs().getString("IdUser", null));
    }

    @Test
    public void registrationWithAGalleryPictureStoresTheUserAndServesThePicture() throws Exception {
        // Granted up front so that the picture choice goes straight to its intent instead of
        // stopping to ask with code 123.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RegisterUserActivity register = registerScreen();

        register.findViewById(R.id.picture).performClick();
        // Item 1 of the picture dialog opens a chooser, which the next assertion checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Robolectric does not return activity results by itself, so the chooser's result is fed
        // back by hand with a content URI for the activity to load into the picture view.
        shadowOf(register).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Bitmap picked = ((BitmapDrawable) ((ImageView) register.findViewById(R.id.picture)).getDrawable()).getBitmap();
        assertNotEquals(48, picked.getWidth());

        type(register, R.id.editName, "Luis");
        type(register, R.id.editApPaterno, "Pérez");
        type(register, R.id.editApMaterno, "Ruiz");
        type(register, R.id.editEmail, "luis@truek.mx");
        type(register, R.id.editPassword, "clave");
        register.findViewById(R.id.btnRegistrar).performClick();
        follow(register, WelcomeActivity.class);

        // The stored id must match the stub's record for the new email, and the picture must be
        // served from the path built from that id and the stored Image name. Together these prove
        // the upload used the same id and file name.
        String id = prefs().getString("IdUser", "");
        assertEquals(id, server.userByEmail("luis@truek.mx").get("id").getAsString());
        try (InputStream in = new URL(server.url() + "adjuntos//" + id + "/" + prefs().getString("Image", "")).openStream()) {
            // Comparing widths shows the served file is the picked image without needing
            // byte-for-byte equality.
            assertEquals(picked.getWidth(), BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void anEmailAlreadyUsedShowsTheServersError() throws Exception {
        RegisterUserActivity register = registerScreen();
        type(register, R.id.editName, "Ana");
        type(register, R.id.editEmail, "ana@truek.mx");
        type(register, R.id.editPassword, "nueva");
        register.findViewById(R.id.btnRegistrar).performClick();
        // The stub already holds this email, so registration is refused and its text shown.
        assertEquals("El correo ya está registrado", message(waitForDialog(null)));
        assertNull(prefs().getString("IdUser", null));
    }

    @Test
    public void permission123ResumesTheChosenActionOnlyWhenGranted() throws Exception {
        RegisterUserActivity register = registerScreen();
        register.findViewById(R.id.picture).performClick();
        // Item 0 opens the camera. The permission is not granted in this test, so
        // TUtil.checkPermission asks for it with code 123.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(123, shadowOf(register).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started activity; reading it here
        // consumes it, so the later checks see only what starts afterwards.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(register).getNextStartedActivity().getAction());

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // When the permission is denied, nothing may start.
        register.onRequestPermissionsResult(123, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(register).getNextStartedActivity());
        // Once the permission is granted, the camera intent that was chosen before the request
        // starts.
        register.onRequestPermissionsResult(123, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("android.media.action.IMAGE_CAPTURE", shadowOf(register).getNextStartedActivity().getAction());
    }

    @Test
    public void registerByFacebookStoresTheUser() throws Exception {
        LoginActivity login = loginScreen();
        // Calls the backend directly, with the login activity as its context, so the new user must
        // open WelcomeActivity from that activity and be stored under the id the stub gave.
        new TBackend(login).registerByFB("Eva", "Soto", "eva@truek.mx", "");
        follow(login, WelcomeActivity.class);
        assertEquals("Eva", prefs().getString("Name", ""));
        assertEquals(server.userByEmail("eva@truek.mx").get("id").getAsString(), prefs().getString("IdUser", ""));
    }
}
