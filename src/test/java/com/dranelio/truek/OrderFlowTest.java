/*
 * Drives the app's search, detail, buy and order screens end to end under Robolectric, against the
 * in-memory StubServer inherited from TruekTestSupport, and checks views and the latest
 * AlertDialog. Each test builds its first activity with Robolectric and clicks a button.
 * Robolectric only records the started intent, so follow builds the next activity from it. Fetches
 * return on app threads, so assertions that need their results first wait through waitForRows or
 * waitForDialog. Orders sent by the app are read back from server.orders, which setUpDevice clears
 * before each test along with the rest of the seed data.
 */
package com.dranelio.truek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dranelio.truek.controllers.BuyActivity;
import com.dranelio.truek.controllers.DetailBusinessActivity;
import com.dranelio.truek.controllers.MainActivity;
import com.dranelio.truek.controllers.OrderDataActivity;
import com.dranelio.truek.controllers.SearchBusinessActivity;
import com.dranelio.truek.core.Pojos.Article;
import com.dranelio.truek.core.Pojos.Business;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest extends TruekTestSupport {

    /**
     * Casts to TextView, so it also reads EditText fields, and throws ClassCastException for any
     * other view.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void searchFiltersByNameOrTypeAndOpensTheDetail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnSearch).performClick();
        SearchBusinessActivity search = follow(main, SearchBusinessActivity.class);
        RecyclerView list = search.findViewById(R.id.rvBusiness);
        EditText query = search.findViewById(R.id.editBuscador);
        // Waits until four businesses are listed, so the filter assertions below run on the loaded
        // list and not on an adapter that is still missing or empty.
        waitForRows(list, 4);

        // The counts are read straight after setText with no wait, so these assertions require the
        // filter to apply synchronously inside the text change.
        query.setText("TAQUER");
        assertEquals(0, list.getAdapter().getItemCount());
        query.setText("restau");
        assertEquals(1, list.getAdapter().getItemCount());
        // "Papelería Norte" has no type, so even its name does not match.
        query.setText("papel");
        assertEquals(0, list.getAdapter().getItemCount());
        // An empty query must bring back all four rows.
        query.setText("");
        assertEquals(4, list.getAdapter().getItemCount());

        query.setText("caf");
        // After filtering, the list has to be measured and laid out again, which waitForRows does,
        // before getChildAt(0) has a row to click.
        waitForRows(list, 1);
        list.getChildAt(0).performClick();
        DetailBusinessActivity detail = follow(search, DetailBusinessActivity.class);
        assertEquals("Café Central", text(detail, R.id.tvName));
        // The expected text joins both opening periods of the seeded business, so any change to
        // how the detail screen formats hours breaks this line.
        assertEquals("Horario: 08:00 - 14:00, 16:00 - 21:00", text(detail, R.id.tvHorario));
    }

    @Test
    public void aSearchLeftBeforeItsFetchFailsShowsTheErrorOnlyWhereTheUserReturns() throws Exception {
        // While the stub is down, every request gets 503, so both searches below fail.
        StubServer.setDown(true);
        // Back: the screen is destroyed before the fetch returns.
        synchronized (server) {
            // Holding the server's monitor blocks StubServer.handle, which is synchronized on the
            // same instance. The fetch therefore cannot be answered until the screen has been
            // backed out and destroyed; without the lock, the 503 could arrive while the screen is
            // still alive.
            ActivityController<SearchBusinessActivity> left = Robolectric.buildActivity(SearchBusinessActivity.class).setup();
            left.get().onBackPressed();
            // onBackPressed only marks the activity as finishing, so the controller must run
            // pause, stop and destroy itself.
            left.pause().stop().destroy();
        }
        // This waits until no thread is in any SearchBusinessActivity method, meaning the failed
        // fetch is over; the idle then runs whatever it posted to the main looper.
        waitFor(() -> !running("com.dranelio.truek.controllers.SearchBusinessActivity"));
        shadowOf(Looper.getMainLooper()).idle();
        // A screen that was destroyed must show no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Home: the screen is stopped with its state saved, and the error waits for the return.
        ActivityController<SearchBusinessActivity> home;
        synchronized (server) {
            home = Robolectric.buildActivity(SearchBusinessActivity.class).setup();
            // Unlike the back case, the activity is only stopped after saving its state, so it
            // stays alive and must hold the error until it is resumed.
            home.pause().saveInstanceState(new Bundle()).stop();
        }
        waitFor(() -> !running("com.dranelio.truek.controllers.SearchBusinessActivity"));
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is only awaited after restart, start and resume, so it must not appear while
        // the screen is stopped.
        home.restart().start().resume();
        assertEquals("Hubo un problema al intentar obtener los negocios cercanos!!", message(waitForDialog(null)));
    }

    @Test
    public void chosenArticlesAreOrderedWithTheTypedQuantities() throws Exception {
        // Writes the preferences for user 1, because the stored order's id_usuario is checked
        // against "1" below.
        login("1", "Ana", "");
        // DetailBusinessActivity takes the business under the extra "negocio", while the later
        // tests give it to BuyActivity and OrderDataActivity under "business". Gson builds it from
        // the stub's seeded JSON for business 1.
        Intent intent = new Intent().putExtra("negocio", new Gson().fromJson(server.business("1"), Business.class));
        DetailBusinessActivity detail = Robolectric.buildActivity(DetailBusinessActivity.class, intent).setup().get();
        detail.findViewById(R.id.btnComprar).performClick();
        BuyActivity buy = follow(detail, BuyActivity.class);
        assertEquals("Café Central", text(buy, R.id.tvName));
        RecyclerView list = buy.findViewById(R.id.recyclerView);
        // Business 1 is seeded with two articles.
        waitForRows(list, 2);

        buy.findViewById(R.id.btnOrder).performClick();
        // Ordering with nothing checked must show this dialog instead of moving on.
        assertEquals("Necesitas seleccionar al menos un artículo!!", message(waitForDialog(null)));

        ((EditText) list.getChildAt(1).findViewById(R.id.etQuantity)).setText("2");
        ((CheckBox) list.getChildAt(1).findViewById(R.id.chbItem)).setChecked(true);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.chbItem)).setChecked(true);
        ((EditText) list.getChildAt(0).findViewById(R.id.etQuantity)).setText("3");
        // The quantity and check box were set in both orders (quantity first on row 1, check first
        // on row 0), so the order must use the typed quantity whichever was set first.
        buy.findViewById(R.id.btnOrder).performClick();
        OrderDataActivity order = follow(buy, OrderDataActivity.class);
        assertEquals("Total: $216.00", text(order, R.id.tvTotal));

        // Kept so that the next wait looks for a newer dialog; otherwise this one would satisfy
        // the wait at once.
        AlertDialog before = waitForDialog(null);
        order.findViewById(R.id.btnEnviar).performClick();
        // before is reassigned inside the assertion, so the success dialog below must be newer
        // still.
        assertEquals("Favor de ingresar la dirección de entrega!!", message(before = waitForDialog(before)));
        // The empty address field must also receive focus.
        assertTrue(order.findViewById(R.id.editDireccion).hasFocus());

        type(order, R.id.editDireccion, "Av. Vallarta 1000");
        type(order, R.id.editTelefono, "3312345678");
        order.findViewById(R.id.btnEnviar).performClick();
        AlertDialog sent = waitForDialog(before);
        assertEquals("Tu pedido fue enviado con éxito", message(sent));
        // server.orders holds the orderRequest JSON parsed as the app sent it, plus the id the
        // stub adds.
        JsonObject stored = server.orders.get(0);
        assertEquals("1", stored.get("id_usuario").getAsString());
        assertEquals("Av. Vallarta 1000", stored.get("direccion").getAsString());
        // The map is keyed by article id, so the check does not depend on the order in which the
        // articles were sent. HashMap lists "1" before "2" because their hash codes, 49 and 50,
        // fall in consecutive buckets.
        HashMap<String, Integer> quantities = new HashMap<>();
        stored.getAsJsonArray("articulos").forEach(a -> quantities.put(
                a.getAsJsonObject().get("id").getAsString(), a.getAsJsonObject().get("cantidad").getAsInt()));
        assertEquals("{1=3, 2=2}", quantities.toString());

        // Accepting the success dialog must lead back to MainActivity.
        sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow(order, MainActivity.class);
    }

    @Test
    public void aRecycledArticleRowShowsTheStateOfItsOwnArticle() throws Exception {
        // Business 3 is seeded with six articles; this test starts BuyActivity directly, without a
        // login.
        Intent intent = new Intent().putExtra("business", new Gson().fromJson(server.business("3"), Business.class));
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, intent).setup().get();
        RecyclerView list = buy.findViewById(R.id.recyclerView);
        waitForRows(list, 6);
        // The list is then shrunk to exactly one row's height, so only one row is on screen at a
        // time.
        int row = list.getChildAt(0).getHeight();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(row, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, row);
        View first = list.getChildAt(0);
        ((EditText) first.findViewById(R.id.etQuantity)).setText("3");
        ((CheckBox) first.findViewById(R.id.chbItem)).setChecked(true);

        // One row fits, so scrolling down binds the first row's holder to another article.
        for (int i = 1; i < 6; i++) {
            // Each scroll of one row height makes the RecyclerView rebind the holder that left the
            // screen, so a checked state or quantity that stayed on the view would show on the
            // next article.
            list.scrollBy(0, row);
            View shown = list.getChildAt(0);
            // Articles 2 to 6 were never touched, so each must show an unchecked box and an empty
            // quantity.
            assertEquals(false, ((CheckBox) shown.findViewById(R.id.chbItem)).isChecked());
            assertEquals("", ((EditText) shown.findViewById(R.id.etQuantity)).getText().toString());
        }
        // Scrolling back five rows returns to the first article, whose check and "3" must have
        // been kept apart from the recycled views.
        for (int i = 1; i < 6; i++) list.scrollBy(0, -row);
        assertEquals(true, ((CheckBox) list.getChildAt(0).findViewById(R.id.chbItem)).isChecked());
        assertEquals("3", ((EditText) list.getChildAt(0).findViewById(R.id.etQuantity)).getText().toString());
        buy.findViewById(R.id.btnOrder).performClick();
        OrderDataActivity order = follow(buy, OrderDataActivity.class);
        // $450.00 comes from the first article alone at quantity 3, so its seeded cost is 150; the
        // other five add nothing because none was checked.
        assertEquals("Total: $450.00", text(order, R.id.tvTotal));
    }

    @Test
    public void anOrderTheServerRefusesShowsItsErrorAndStays() throws Exception {
        // No business has id 999 in the seed, so order.php answers its "El negocio no existe"
        // error object.
        Business unknown = new Gson().fromJson("{\"id\": \"999\", \"nombre\": \"Cerrado\"}", Business.class);
        Article article = new Gson().fromJson("{\"id\": \"1\", \"articulo\": \"Café\", \"costo\": \"35\", \"cantidad\": 1}", Article.class);
        HashMap<String, Article> articles = new HashMap<>();
        articles.put("1", article);
        // Starts OrderDataActivity directly with the business and a map of chosen articles keyed
        // by article id, skipping BuyActivity.
        Intent intent = new Intent().putExtra("business", unknown).putExtra("articles", articles);
        OrderDataActivity order = Robolectric.buildActivity(OrderDataActivity.class, intent).setup().get();
        type(order, R.id.editDireccion, "Av. Vallarta 1000");
        type(order, R.id.editTelefono, "3312345678");
        order.findViewById(R.id.btnEnviar).performClick();

        assertEquals("El negocio no existe", message(waitForDialog(null)));
        assertEquals(0, server.orders.size());
        // The refused order must leave server.orders empty and keep the screen open.
        assertTrue(!order.isFinishing());
    }
}
