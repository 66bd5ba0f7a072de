/*
 * Covers the business screens under Robolectric against the inherited stub server: the profile
 * with its user and business list, registering and editing a business, and paying the
 * subscription. Before each test types and submits, newBusinessForm waits until the municipio
 * spinner has an adapter. Each test checks both what the screen shows and what the server stored,
 * through server.business and server.image. The payment test flips Token.setAcceptCards and then
 * StubServer.setAcceptPayments to walk from a card rejection to a paid subscription.
 */
package com.dranelio.truek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranelio.truek.adapters.AdapterBusiness;
import com.dranelio.truek.controllers.MainActivity;
import com.dranelio.truek.controllers.PaymentActivity;
import com.dranelio.truek.controllers.ProfileActivity;
import com.dranelio.truek.controllers.RegisterBusinessActivity;
import com.dranelio.truek.uicomponents.CircularImageView;
import com.google.gson.JsonObject;

import io.conekta.conektasdk.Token;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BusinessFlowTest extends TruekTestSupport {

    private static ProfileActivity profile() throws Exception {
        // Storing a user before MainActivity starts makes the profile button open ProfileActivity
        // instead of login. The picture name stored here is the one the profile then loads.
        login("1", "Ana", "perfil.png");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnProfile).performClick();
        return follow(main, ProfileActivity.class);
    }

    private static RegisterBusinessActivity newBusinessForm() throws Exception {
        login("1", "Ana", "");
        RegisterBusinessActivity form = Robolectric.buildActivity(RegisterBusinessActivity.class).setup().get();
        waitFor(() -> ((Spinner) form.findViewById(R.id.spMunicipio)).getAdapter() != null);
        type(form, R.id.editNombre, "Panadería Sol");
        type(form, R.id.editTipo, "Panadería");
        // Coordinates are typed as text; Business keeps them as Strings.
        type(form, R.id.editLatitud, "20.6700");
        type(form, R.id.editLongitud, "-103.3400");
        return form;
    }

    @Test
    public void profileShowsTheUserAndBusinessesAndTheNoticeLeadsToRegistration() throws Exception {
        ProfileActivity profile = profile();
        TextView correo = profile.findViewById(R.id.textCorreo);
        CircularImageView picture = profile.findViewById(R.id.picture);
        RecyclerView list = profile.findViewById(R.id.recyclerView);
        // All three load asynchronously, so they are polled together rather than asserted once.
        waitFor(() -> correo.getText().toString().equals("Correo: ana@truek.mx")
                && picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 4);
        assertEquals("Ana López García", ((TextView) profile.findViewById(R.id.textNombre)).getText().toString());
        // Rows 0 and 3 check two different status texts, which the adapter derives from each
        // business's est.
        waitForRows(list, 4);
        assertEquals("Aprobada", ((TextView) list.getChildAt(0).findViewById(R.id.textStatus)).getText().toString());
        assertEquals("Vencida", ((TextView) list.getChildAt(3).findViewById(R.id.textStatus)).getText().toString());

        profile.findViewById(R.id.btnRegistrarNegocio).performClick();
        // Registering a new business first shows a notice whose text comes from the server. Only
        // its OK button leads on to the form.
        AlertDialog notice = waitForDialog(null);
        assertEquals(server.seedMessage(), message(notice));
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow(profile, RegisterBusinessActivity.class);
    }

    @Test
    public void aLogoThatArrivesAfterItsRowWasReboundIsDropped() throws Exception {
        ProfileActivity profile = profile();
        RecyclerView list = profile.findViewById(R.id.recyclerView);
        waitForRows(list, 4);
        ImageView logo = list.getChildAt(0).findViewById(R.id.imgLogo);
        waitFor(() -> logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 6);
        // Waits until no AdapterBusiness code is running, so the only logo load in flight later is
        // the one this test starts.
        waitFor(() -> !running("com.dranelio.truek.adapters.AdapterBusiness"));
        AdapterBusiness.ViewHolder holder = (AdapterBusiness.ViewHolder) list.getChildViewHolder(list.getChildAt(0));
        ConnectivityManager cm = (ConnectivityManager) profile.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Café Central's logo is held at the server while the row is rebound, offline, to Tacos Don Pepe.
        synchronized (server) {
            ((AdapterBusiness) list.getAdapter()).onBindViewHolder(holder, 0);
            // Holding the server's monitor keeps the stub's handler from answering, so binding
            // position 0 leaves its logo request pending.
            waitFor(() -> running("backend.StubServer.handle"));
            // Offline, the bind to position 1 leaves the logo with a null bitmap, which the next
            // wait checks.
            shadowOf(cm).setActiveNetworkInfo(null);
            ((AdapterBusiness) list.getAdapter()).onBindViewHolder(holder, 1);
            waitFor(() -> ((BitmapDrawable) logo.getDrawable()).getBitmap() == null);
        }
        // Leaving the block releases the held response. Once the load thread ends and the main
        // looper runs, the late logo must have replaced neither the empty image nor the new name.
        waitFor(() -> !running("com.dranelio.truek.adapters.AdapterBusiness"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tacos Don Pepe", holder.textNombre.getText().toString());
        assertNull(((BitmapDrawable) logo.getDrawable()).getBitmap());
    }

    @Test
    public void aBusinessWithAValidSellerIsStoredAndGoesToPayment() throws Exception {
        RegisterBusinessActivity form = newBusinessForm();
        type(form, R.id.editIdVendedor, "100");
        type(form, R.id.editConcesion, "C-2024");
        form.findViewById(R.id.btnRegistrar).performClick();
        // A valid registration moves on to payment, with the new business id, the seller and the
        // concession passed as extras.
        PaymentActivity payment = follow(form, PaymentActivity.class);

        String id = payment.getIntent().getStringExtra("idNegocio");
        assertEquals("100", payment.getIntent().getStringExtra("idVendedor"));
        assertEquals("C-2024", payment.getIntent().getStringExtra("consecion"));
        JsonObject stored = server.business(id);
        assertEquals("Panadería Sol", stored.get("nombre").getAsString());
        assertEquals("1", stored.get("id_usuario").getAsString());
        // A new business is stored with est 0 under the logged-in user's id.
        assertEquals("0", stored.get("est").getAsString());
        assertEquals("39", stored.get("municipio").getAsString());
        // No logo was chosen in the form, yet an image is still uploaded under the user and
        // business ids, and it must decode at width 48.
        assertEquals(48, android.graphics.BitmapFactory.decodeByteArray(
                server.image("1/" + id + "/logo.png"), 0, server.image("1/" + id + "/logo.png").length).getWidth());
    }

    @Test
    public void aWrongSellerShowsTheDialogAndRegistersNothing() throws Exception {
        RegisterBusinessActivity form = newBusinessForm();
        type(form, R.id.editIdVendedor, "100");
        type(form, R.id.editConcesion, "C-1999");
        form.findViewById(R.id.btnRegistrar).performClick();
        assertEquals("Clave de vendedor o concesión no válida", message(waitForDialog(null)));
        // The stub must hold no business under that id afterwards.
        assertNull(server.business("1000"));
    }

    @Test
    public void editingFromTheProfileUpdatesTheBusinessAndCloses() throws Exception {
        ProfileActivity profile = profile();
        RecyclerView list = profile.findViewById(R.id.recyclerView);
        waitForRows(list, 4);
        // Clicking a row's logo opens the form filled from that row's business.
        list.getChildAt(1).findViewById(R.id.imgLogo).performClick();
        RegisterBusinessActivity form = follow(profile, RegisterBusinessActivity.class);
        assertEquals("Tacos Don Pepe", ((EditText) form.findViewById(R.id.editNombre)).getText().toString());
        Spinner municipio = form.findViewById(R.id.spMunicipio);
        waitFor(() -> municipio.getAdapter() != null);

        type(form, R.id.editNombre, "Tacos Don Pepe II");
        form.findViewById(R.id.btnRegistrar).performClick();
        // A successful edit closes the form instead of showing a dialog. Fields that were not
        // typed over, such as estado, keep their stored values.
        waitFor(form::isFinishing);
        assertEquals("Tacos Don Pepe II", server.business("2").get("nombre").getAsString());
        assertEquals("14", server.business("2").get("estado").getAsString());
    }

    @Test
    public void anEditThatMatchesNothingShowsTheDialog() throws Exception {
        // The user is logged in as 2 while editing business 1, so the stub's update changes
        // nothing and the form must report failure.
        login("2", "Otro", "");
        // The business goes in as the negocio extra and is parcelled through its JSON form, just
        // as when the profile opens it.
        Intent intent = new Intent().putExtra("negocio",
                new com.google.gson.Gson().fromJson(server.business("1"), com.dranelio.truek.core.Pojos.Business.class));
        RegisterBusinessActivity form = Robolectric.buildActivity(RegisterBusinessActivity.class, intent).setup().get();
        waitFor(() -> ((Spinner) form.findViewById(R.id.spMunicipio)).getAdapter() != null);
        type(form, R.id.editNombre, "Robado");
        form.findViewById(R.id.btnRegistrar).performClick();
        assertEquals("Error al actualizar el negocio!!", message(waitForDialog(null)));
        // The stored name must be unchanged.
        assertEquals("Café Central", server.business("1").get("nombre").getAsString());
    }

    @Test
    public void paymentChecksTheCardAndOnlyAPaidSubscriptionReachesTheProfile() throws Exception {
        // Logged in, so the profile that the payment ends on loads without an error dialog.
        login("1", "Ana", "");
        Intent intent = new Intent().putExtra("idNegocio", "4").putExtra("idVendedor", "100").putExtra("consecion", "C-2024");
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        payment.findViewById(R.id.btnPagar).performClick();
        AlertDialog dialog = waitForDialog(null);
        // An empty card number is caught first, with the app's own message.
        assertEquals("Favor de ingresar el número de tarjeta!!", message(dialog));

        type(payment, R.id.editTextNumTarjeta, "4242424242424242");
        type(payment, R.id.editTextNombre, "Ana López");
        type(payment, R.id.editTextCodSeg, "123");
        type(payment, R.id.editTextMes, "12");
        type(payment, R.id.editTextAnio, "2030");
        payment.findViewById(R.id.btnPagar).performClick();
        dialog = waitForDialog(dialog);
        // Token does not accept cards yet, so the card step fails and its rejection is shown.
        assertEquals("Tu tarjeta fue rechazada: no hay servicio de pagos disponible.", message(dialog));

        Token.setAcceptCards(true);
        payment.findViewById(R.id.btnPagar).performClick();
        dialog = waitForDialog(dialog);
        assertEquals("Pago rechazado: el servicio de cobro no está disponible", message(dialog));
        // The card is now accepted, but the stub refuses the charge, so est stays 4.
        assertEquals("4", server.business("4").get("est").getAsString());

        StubServer.setAcceptPayments(true);
        payment.findViewById(R.id.btnPagar).performClick();
        dialog = waitForDialog(dialog);
        assertEquals("Pago de la suscripción realizada con éxito", message(dialog));
        // Once the charge succeeds, est becomes 1.
        assertEquals("1", server.business("4").get("est").getAsString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // OK on the success dialog leads to the profile.
        follow(payment, ProfileActivity.class);
    }
}
