/*
 * Fills a read-only detail screen from the Business extra. onCreate wires the toolbar and views,
 * copies the business's fields into text views, starts a background load of the logo and hooks the
 * order button. The same Business object is read by the logo thread and by the click listener, so
 * it has to be set before either of them runs.
 */
package com.dranelio.truek.controllers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranelio.truek.R;
import com.dranelio.truek.core.Pojos.Business;
import com.dranelio.truek.core.TConstants;
import com.dranelio.truek.utils.TImageUtils;

/**
 * Shows the business passed under "negocio" and leads to BuyActivity to order its articles.
 */
public class DetailBusinessActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView toolbar_subtitle, tvName, tvTipo, tvDesc, tvDomicilio, tvTel, tvHorario;
    private ImageView imgLogo;
    private Button btnComprar;
    /**
     * Set once from the intent in onCreate and shared by the logo thread and the order button.
     */
    private Business negocio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_business);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar_subtitle = (TextView) findViewById(R.id.toolbar_subtitle);
        toolbar_subtitle.setText("Truek");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tvName = (TextView) findViewById(R.id.tvName);
        tvTipo = (TextView) findViewById(R.id.tvTipo);
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        tvDomicilio = (TextView) findViewById(R.id.tvDomicilio);
        tvTel = (TextView) findViewById(R.id.tvTel);
        tvHorario = (TextView) findViewById(R.id.tvHorario);
        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        btnComprar = (Button) findViewById(R.id.btnComprar);

        // Has to come before any use of negocio below. MainActivity.onItemClick puts the Business
        // under this same key.
        negocio = getIntent().getParcelableExtra("negocio");
        tvName.setText(negocio.getNombre());
        tvTipo.setText(negocio.getTipo());
        tvDesc.setText(negocio.getDescripcion());
        // Builds one line such as "Calle: X   Número: 12   Colonia: Y   CP: 01000", with three
        // spaces between the parts.
        tvDomicilio.setText("Calle: " + negocio.getCalle() + "   Número: " + negocio.getNumero() +
                "   Colonia: " + negocio.getColonia() + "   CP: " + negocio.getCp());
        tvTel.setText("Tel: " + negocio.getTel());
        // Shows two opening ranges, the first pair and then the second, e.g. "Horario: 9 - 14, 16
        // - 20".
        tvHorario.setText("Horario: " + negocio.getHi1() + " - " + negocio.getHf1() + ", " + negocio.getHi2() + " - " + negocio.getHf2());

        // The logo is fetched on a worker thread from the address AdapterBusiness builds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The logo address joins IMAGES_URL, the owner's user id, the business id and the
                // logo file name with slashes. This network read is why the work runs off the UI
                // thread.
                final Bitmap logo = new TImageUtils(DetailBusinessActivity.this).getImageFromUrlString(TConstants.IMAGES_URL + "/" + negocio.getIdUsuario() + "/" + negocio.getId() + "/" + negocio.getLogo());
                // When the fetch returns null, nothing is posted and the image view keeps what the
                // layout set.
                if (logo != null) {
                    // Views may only be touched on the UI thread, so the bitmap is handed back
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imgLogo.setImageBitmap(logo);
                        }
                    });
                }
            }
        }).start();

        btnComprar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailBusinessActivity.this, BuyActivity.class);
                // BuyActivity receives the business under "business", not under "negocio" as this
                // screen does.
                intent.putExtra("business", negocio);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, acts like the back button; other items get
        // the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
