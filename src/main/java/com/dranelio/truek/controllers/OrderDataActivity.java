/*
 * Shows an order summary and sends it. onCreate reads the business and the article map from the
 * intent, then prints one line per article and their total. When Send is tapped, it checks
 * connectivity, address and phone before building an OrderRequest. sendOrder runs the backend call
 * off the UI thread and, on success, shows a dialog whose OK returns to MainActivity and closes
 * this screen.
 */
package com.dranelio.truek.controllers;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dranelio.truek.R;
import com.dranelio.truek.core.Pojos.Article;
import com.dranelio.truek.core.Pojos.Business;
import com.dranelio.truek.core.backend.TBackend;
import com.dranelio.truek.core.backend.client.request.OrderRequest;
import com.dranelio.truek.uicomponents.AlertDialogOk;
import com.dranelio.truek.uicomponents.AlertDialogOkWHandler;
import com.dranelio.truek.utils.network.TNetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the articles chosen in BuyActivity with their total, takes the delivery address and phone
 * and sends the order.
 */
public class OrderDataActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView toolbar_subtitle, tvName, tvArticles, tvTotal;
    private EditText editDireccion, editTelefono;
    private Button btnEnviar;
    private Business negocio;
    /**
     * Articles keyed by a string, as passed in by the previous screen. Only the values are used
     * here, for both the summary and the request.
     */
    private HashMap<String, Article> articles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_data);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar_subtitle = (TextView) findViewById(R.id.toolbar_subtitle);
        toolbar_subtitle.setText("Truek");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tvName = (TextView) findViewById(R.id.tvName);
        tvArticles = (TextView) findViewById(R.id.tvArticles);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        editDireccion = (EditText) findViewById(R.id.editDireccion);
        editTelefono = (EditText) findViewById(R.id.editTelefono);
        btnEnviar = (Button) findViewById(R.id.btnEnviar);

        negocio = getIntent().getParcelableExtra("business");
        // The map arrives as a Serializable extra, so this cast is unchecked.
        articles = (HashMap<String, Article>) getIntent().getSerializableExtra("articles");

        tvName.setText(negocio.getNombre());
        StringBuilder lines = new StringBuilder();
        double total = 0;
        // HashMap keeps no order, so the lines may come out in any order rather than the order the
        // articles were chosen.
        for (Article article : articles.values()) {
            lines.append(article.getArticulo()).append("   x").append(article.getCantidad())
                    .append("   $").append(article.getCosto()).append("\n");
            // The cost is a per-unit string that gets parsed here, so 3 units at "12.50" add 37.5.
            // A cost that is not a number throws NumberFormatException at this point.
            total += article.getCantidad() * Double.parseDouble(article.getCosto());
        }
        tvArticles.setText(lines.toString());
        // Shows two decimals, so 37.5 becomes "Total: $37.50". String.format uses the default
        // locale, so the decimal separator may be a comma.
        tvTotal.setText(String.format("Total: $%.2f", total));

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order and stop at the first failure; a failing field also
                // gets the focus.
                if (!TNetworkUtil.isConnected(OrderDataActivity.this)) {
                    AlertDialogOk.newInstance("Error", "No tiene conexión a Internet!!").show(getFragmentManager(), "");
                } else if (editDireccion.getText().toString().isEmpty()) {
                    editDireccion.requestFocus();
                    AlertDialogOk.newInstance("Error", "Favor de ingresar la dirección de entrega!!").show(getFragmentManager(), "");
                } else if (editTelefono.getText().toString().isEmpty()) {
                    editTelefono.requestFocus();
                    AlertDialogOk.newInstance("Error", "Favor de ingresar el teléfono!!").show(getFragmentManager(), "");
                } else {
                    // The user id comes from the "Truek" preferences and is empty when none is
                    // stored. The article values are copied into a new list for the request.
                    sendOrder(new OrderRequest(negocio.getId(),
                            getSharedPreferences("Truek", MODE_PRIVATE).getString("IdUser", ""),
                            editDireccion.getText().toString(),
                            editTelefono.getText().toString(),
                            new ArrayList<Article>(articles.values())));
                }
            }
        });
    }

    /**
     * Sends the order on a worker thread. When the server refuses it, TBackend has already shown
     * its error and the screen stays as it is.
     */
    private void sendOrder(final OrderRequest orderRequest) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result is captured as final so the UI runnable can read it.
                final boolean sent = new TBackend(OrderDataActivity.this).sendOrder(orderRequest);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a successful send shows anything here. A false result leaves the
                        // form as it is, so it can be sent again.
                        if (sent) {
                            AlertDialogOkWHandler dialog = AlertDialogOkWHandler.newInstance("Pedido enviado!!", "Tu pedido fue enviado con éxito");
                            dialog.setListener(new AlertDialogOkWHandler.AlertDialogListener() {
                                @Override
                                public void onClickOkButton(DialogFragment dialog) {
                                    Intent intent = new Intent(OrderDataActivity.this, MainActivity.class);
                                    // When MainActivity is already in the task, CLEAR_TOP brings
                                    // it back and drops the screens above it, so back does not
                                    // return to the order. finish also closes this screen.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            dialog.show(getFragmentManager(), "");
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
