/*
 * Collects card details, turns them into a Conekta token, and hands that token to the backend
 * together with the business, seller and concession ids. onCreate reads the three ids from the
 * launching intent and configures the Conekta SDK. It registers the token listener before wiring
 * the pay button. The button checks the fields and calls token.create, and the SDK answers later
 * through onCreateTokenReady. A token reply is posted with TBackend.payment on a background
 * thread, while an error reply shows the purchaser message in a dialog.
 */
package com.dranelio.truek.controllers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dranelio.truek.R;
import com.dranelio.truek.core.backend.TBackend;
import com.dranelio.truek.uicomponents.AlertDialogOk;
import com.dranelio.truek.utils.network.TNetworkUtil;

import io.conekta.conektasdk.Card;
import io.conekta.conektasdk.Conekta;
import io.conekta.conektasdk.Token;

import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView toolbar_subtitle;
    /**
     * Set from the intent extras in onCreate and read later by the payment thread, which only
     * starts after a token reply, so they are already filled by then.
     */
    String idNegocio, idVendedor, consecion;
    EditText editTextNombre, editTextNumTarjeta, editTextMes, editTextAnio, editTextCodSeg;
    Button btnPagar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar_subtitle = (TextView) findViewById(R.id.toolbar_subtitle);
        toolbar_subtitle.setText("Truek");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        editTextNumTarjeta = findViewById(R.id.editTextNumTarjeta);
        editTextMes        = findViewById(R.id.editTextMes);
        editTextAnio       = findViewById(R.id.editTextAnio);
        editTextCodSeg     = findViewById(R.id.editTextCodSeg);
        editTextNombre     = findViewById(R.id.editTextNombre);

        btnPagar = findViewById(R.id.btnPagar);

        // Each id is read as a string extra; Bundle.getString gives null for a key the launching
        // intent did not put.
        Bundle parametros = this.getIntent().getExtras();
        idNegocio = parametros.getString("idNegocio");
        idVendedor = parametros.getString("idVendedor");
        consecion = parametros.getString("consecion");

        //Initialize Conekta Token Object
        Conekta.setPublicKey("key_YOUR_CONEKTA_PUBLIC_KEY");
        // The key and API version are set on the static Conekta object before the Token below is
        // built and used by the pay button.
        Conekta.setApiVersion("0.3.0");
        Conekta.collectDevice(this);
        // Declared final so both anonymous listeners share this one Token: create at the click
        // sends the request, and the listener registered next receives its reply.
        final Token token = new Token(this);

        // The reply's "object" field picks the branch: "token" means success with the token in
        // "id", "error" means failure with text in "message_to_purchaser", and any other value
        // does nothing.
        token.onCreateTokenListener(new Token.CreateToken() {
            @Override
            public void onCreateTokenReady(JSONObject data) {
                try {
                    // optString does not throw on a missing field, but the getString calls below
                    // do, and their JSONException lands in the catch at the end.
                    Log.d("json", data.optString("object"));
                    if (data.getString("object").equals("token")) {
                        final String tokenId = data.getString("id");
                        // Aquí se publica el token
                        if (TNetworkUtil.isConnected(PaymentActivity.this)) {
                            // The payment request runs on a new thread so the network call stays
                            // off the UI thread; nothing from it is handed back to this activity.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    TBackend backend = new TBackend(PaymentActivity.this);
                                    backend.payment(tokenId,idNegocio,idVendedor,consecion);

                                }
                            });

                            thread.start();
                        } else {
                            AlertDialogOk
                                    .newInstance("Error", "No tiene conexión a Internet!!")
                                    .show(getFragmentManager(), "");
                        }
                    } else if (data.getString("object").equals("error")) {
                        AlertDialogOk
                                .newInstance("Error", data.getString("message_to_purchaser"))
                                .show(getFragmentManager(), "");
                    }
                } catch (Exception e) {
                    // Any exception in the callback, including a missing JSON field, is only
                    // logged under the tag "Error c".
                    Log.d("Error c", "Error: " + e.toString());
                }
            }
        });

        // Fields are checked in this order: number, name, CVC, month, year. Only the first empty
        // one gets focus and an alert. For example, with number and name filled but CVC empty,
        // focus moves to CVC and month is never checked. Only emptiness is tested here, and bad
        // values come back through the token listener's error branch.
        btnPagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TNetworkUtil.isConnected(PaymentActivity.this)) {
                    if (editTextNumTarjeta.getText().toString().isEmpty()) {
                        editTextNumTarjeta.requestFocus();
                        AlertDialogOk
                                .newInstance("Error", "Favor de ingresar el número de tarjeta!!")
                                .show(getFragmentManager(), "");
                    } else if (editTextNombre.getText().toString().isEmpty()) {
                        editTextNombre.requestFocus();
                        AlertDialogOk
                                .newInstance("Error", "Favor de ingresar el nombre!!")
                                .show(getFragmentManager(), "");
                    } else if (editTextCodSeg.getText().toString().isEmpty()) {
                        editTextCodSeg.requestFocus();
                        AlertDialogOk
                                .newInstance("Error", "Favor de ingresar el código de seguridad (cvc)!!")
                                .show(getFragmentManager(), "");
                    } else if (editTextMes.getText().toString().isEmpty()) {
                        editTextMes.requestFocus();
                        AlertDialogOk
                                .newInstance("Error", "Favor de ingresar el mes de vencimiento!!")
                                .show(getFragmentManager(), "");
                    } else if (editTextAnio.getText().toString().isEmpty()) {
                        editTextAnio.requestFocus();
                        AlertDialogOk
                                .newInstance("Error", "Favor de ingresar el año de vencimiento!!")
                                .show(getFragmentManager(), "");
                    } else {
                        // Argument order here is name, number, CVC, month, year, which differs
                        // from the check order above, so keep it matched to the Card constructor
                        // when editing.
                        Card tarjeta = new Card(
                                editTextNombre.getText().toString(),
                                editTextNumTarjeta.getText().toString(),
                                editTextCodSeg.getText().toString(),
                                editTextMes.getText().toString(),
                                editTextAnio.getText().toString()
                                );

                        // create returns no result here; the outcome arrives through the listener
                        // registered in onCreate.
                        token.create(tarjeta);
                    }
                }
                else
                {
                    AlertDialogOk
                            .newInstance("Error", "No tiene conexión a Internet!!")
                            .show(getFragmentManager(), "");
                }
            }
        });

        }

        @Override
        public boolean onOptionsItemSelected (MenuItem item){
            // The toolbar's up arrow, enabled in onCreate, acts like the back button; other items
            // fall through to the default handling.
            int id = item.getItemId();
            if (id == android.R.id.home) {
                onBackPressed();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

    }
