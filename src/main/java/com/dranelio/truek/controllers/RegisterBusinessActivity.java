/*
 * Drives one form for two jobs, chosen by whether a Business extra is present. onCreate finds the
 * views, prefills them in edit mode, starts loadData and wires the image pickers and the submit
 * button. loadData fills the country, state and province spinners and, in edit mode, selects the
 * stored ids and shows the current pictures. Images picked from the gallery return through
 * onActivityResult and replace the view's bitmap, which is what gets sent. Submit goes either to
 * registerBusiness, which first verifies the seller, or to editBusiness, and both read every field
 * through text and the spinner selections.
 */
package com.dranelio.truek.controllers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.dranelio.truek.R;
import com.dranelio.truek.core.Pojos.Business;
import com.dranelio.truek.core.Pojos.Country;
import com.dranelio.truek.core.Pojos.Province;
import com.dranelio.truek.core.Pojos.State;
import com.dranelio.truek.core.Pojos.TUser;
import com.dranelio.truek.core.TConstants;
import com.dranelio.truek.core.backend.TBackend;
import com.dranelio.truek.uicomponents.AlertDialogOk;
import com.dranelio.truek.utils.TImageUtils;
import com.dranelio.truek.utils.network.TNetworkUtil;

import java.io.IOException;
import java.util.List;

/**
 * Registers a new business after checking its seller, then leads to PaymentActivity. With a
 * Business under "negocio" (AdapterBusiness's logo tap) it edits that business instead.
 */
public class RegisterBusinessActivity extends AppCompatActivity {

    /**
     * Request codes of the gallery picks for the logo and the photo.
     */
    private int SELECT_LOGO = 6, SELECT_FOTO = 7;

    private Toolbar toolbar;
    private EditText editIdVendedor, editConcesion, editNombre, editTipo, editTel, editCalle, editNumero;
    private EditText editColonia, editCp, editHi1, editHf1, editHi2, editHf2, editHh, editLongitud;
    private EditText editLatitud, editDescripcion;
    private Spinner spPais, spEstado, spMunicipio;
    private ImageView imgLogo, imgFoto;
    private Button btnRegistrar;
    /**
     * The app's "Truek" preferences, read for the stored "IdUser" when the form is submitted.
     */
    private SharedPreferences prefs;
    /**
     * Null in create mode and the business being edited otherwise; this field decides the mode
     * everywhere in the class.
     */
    private Business negocio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_business);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Truek");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        editIdVendedor = (EditText) findViewById(R.id.editIdVendedor);
        editConcesion = (EditText) findViewById(R.id.editConcesion);
        editNombre = (EditText) findViewById(R.id.editNombre);
        editTipo = (EditText) findViewById(R.id.editTipo);
        editTel = (EditText) findViewById(R.id.editTel);
        editCalle = (EditText) findViewById(R.id.editCalle);
        editNumero = (EditText) findViewById(R.id.editNumero);
        editColonia = (EditText) findViewById(R.id.editColonia);
        editCp = (EditText) findViewById(R.id.editCp);
        editHi1 = (EditText) findViewById(R.id.editHi1);
        editHf1 = (EditText) findViewById(R.id.editHf1);
        editHi2 = (EditText) findViewById(R.id.editHi2);
        editHf2 = (EditText) findViewById(R.id.editHf2);
        editHh = (EditText) findViewById(R.id.editHh);
        editLongitud = (EditText) findViewById(R.id.editLongitud);
        editLatitud = (EditText) findViewById(R.id.editLatitud);
        editDescripcion = (EditText) findViewById(R.id.editDescripcion);
        spPais = (Spinner) findViewById(R.id.spPais);
        spEstado = (Spinner) findViewById(R.id.spEstado);
        spMunicipio = (Spinner) findViewById(R.id.spMunicipio);
        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        imgFoto = (ImageView) findViewById(R.id.imgFoto);
        btnRegistrar = (Button) findViewById(R.id.btnRegistrar);
        prefs = getSharedPreferences("Truek", MODE_PRIVATE);

        // A missing extra gives null, which selects create mode.
        negocio = getIntent().getParcelableExtra("negocio");
        if (negocio != null) {
            // An existing business keeps its seller, so only its own fields are shown.
            editIdVendedor.setVisibility(View.GONE);
            editConcesion.setVisibility(View.GONE);
            // Only the label changes; the click handler decides by negocio, not by the label.
            btnRegistrar.setText("Guardar");
            editNombre.setText(negocio.getNombre());
            editTipo.setText(negocio.getTipo());
            editTel.setText(negocio.getTel());
            editCalle.setText(negocio.getCalle());
            editNumero.setText(negocio.getNumero());
            editColonia.setText(negocio.getColonia());
            editCp.setText(negocio.getCp());
            editHi1.setText(negocio.getHi1());
            editHf1.setText(negocio.getHf1());
            editHi2.setText(negocio.getHi2());
            editHf2.setText(negocio.getHf2());
            editHh.setText(negocio.getHh());
            // Coordinates and hours are shown exactly as the stored strings.
            editLongitud.setText(negocio.getLongitud());
            editLatitud.setText(negocio.getLatitud());
            editDescripcion.setText(negocio.getDescripcion());
        }

        // Has to run after negocio is set, because loadData reads it to pick the stored ids and to
        // fetch the pictures.
        loadData();

        // Each picture view opens the gallery with its own request code, so the result lands in
        // the right view.
        imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryIntent(SELECT_LOGO);
            }
        });
        imgFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryIntent(SELECT_FOTO);
            }
        });

        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks in order: connection, then a selected province. No selected province also
                // covers lists that failed to load, since the spinner gets its adapter only when
                // all lists arrive.
                if (!TNetworkUtil.isConnected(RegisterBusinessActivity.this)) {
                    AlertDialogOk.newInstance("Error", "No tiene conexión a Internet!!").show(getFragmentManager(), "");
                } else if (spMunicipio.getSelectedItem() == null) {
                    AlertDialogOk.newInstance("Error", "Favor de seleccionar país, estado y municipio!!").show(getFragmentManager(), "");
                } else if (negocio != null) {
                    editBusiness();
                } else {
                    registerBusiness();
                }
            }
        });
    }

    /**
     * Fills the country, state and province lists on a worker thread and, when editing, fetches
     * the business's logo and photo from the addresses the server serves.
     */
    private void loadData() {
        // When offline, nothing is fetched and the spinners stay empty, which later blocks submit
        // through the province check.
        if (!TNetworkUtil.isConnected(this)) {
            AlertDialogOk.newInstance("Error", "No tiene conexión a Internet!!").show(getFragmentManager(), "");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                TBackend backend = new TBackend(RegisterBusinessActivity.this);
                // The three lists are fetched one after another on the same thread.
                final List<Country> countries = backend.getCountries();
                final List<State> states = backend.getStates();
                final List<Province> provinces = backend.getProvinces();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // All or nothing: a single null list leaves every spinner without an
                        // adapter.
                        if (countries == null || states == null || provinces == null) {
                            AlertDialogOk.newInstance("Error", "Hubo un problema al intentar obtener los países, estados y municipios!!").show(getFragmentManager(), "");
                            return;
                        }
                        // ArrayAdapter shows each item's toString, so that is the text the user
                        // reads.
                        spPais.setAdapter(new ArrayAdapter<Country>(RegisterBusinessActivity.this, android.R.layout.simple_spinner_item, countries));
                        spEstado.setAdapter(new ArrayAdapter<State>(RegisterBusinessActivity.this, android.R.layout.simple_spinner_item, states));
                        spMunicipio.setAdapter(new ArrayAdapter<Province>(RegisterBusinessActivity.this, android.R.layout.simple_spinner_item, provinces));
                        if (negocio != null) {
                            // A linear scan that matches ids with equals. With a duplicate id the
                            // last match wins, and with no match the spinner keeps its first item.
                            for (int i = 0; i < countries.size(); i++)
                                if (countries.get(i).getId().equals(negocio.getPais())) spPais.setSelection(i);
                            for (int i = 0; i < states.size(); i++)
                                if (states.get(i).getId().equals(negocio.getEstado())) spEstado.setSelection(i);
                            for (int i = 0; i < provinces.size(); i++)
                                if (provinces.get(i).getId().equals(negocio.getMunicipio())) spMunicipio.setSelection(i);
                        }
                    }
                });
                // This runs on the worker thread right after the spinner work is posted, so the
                // pictures are fetched even when the lists failed.
                if (negocio != null) {
                    // Uses the same folder layout as the detail screen:
                    // IMAGES_URL/userId/businessId/, followed by the stored file name.
                    String folder = TConstants.IMAGES_URL + "/" + negocio.getIdUsuario() + "/" + negocio.getId() + "/";
                    TImageUtils imageUtils = new TImageUtils(RegisterBusinessActivity.this);
                    final Bitmap logo = imageUtils.getImageFromUrlString(folder + negocio.getLogo());
                    final Bitmap foto = imageUtils.getImageFromUrlString(folder + negocio.getFoto());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A picture that could not be fetched keeps the placeholder.
                            if (logo != null) imgLogo.setImageBitmap(logo);
                            if (foto != null) imgFoto.setImageBitmap(foto);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Checks the seller's id and concession on a worker thread, then registers the business.
     */
    private void registerBusiness() {
        // The seller fields are read on the UI thread before the thread starts. The other fields
        // are read later, inside the posted runnable, after the seller check.
        final String idVendedor = editIdVendedor.getText().toString();
        final String concesion = editConcesion.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null seller is treated as a failed call, and a seller carrying error text as a
                // refusal whose text is shown as it is.
                final TUser seller = new TBackend(RegisterBusinessActivity.this).getSellerData(idVendedor, concesion);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (seller == null) {
                            AlertDialogOk.newInstance("Error", "Hubo un problema al intentar verificar al vendedor!!").show(getFragmentManager(), "");
                        } else if (seller.getError() != null) {
                            AlertDialogOk.newInstance("Error", seller.getError()).show(getFragmentManager(), "");
                        } else {
                            // The progress dialog is passed into the backend call rather than
                            // dismissed here.
                            ProgressDialog dialog = ProgressDialog.show(RegisterBusinessActivity.this, "", "Registrando negocio...");
                            // The id arguments are the selected spinner items' getId values. Both
                            // pictures go as Base64 of whatever bitmap the views currently show.
                            new TBackend(RegisterBusinessActivity.this).registerBusiness(
                                    prefs.getString("IdUser", ""), idVendedor, concesion,
                                    text(editNombre), text(editTipo), text(editTel), text(editCalle), text(editNumero),
                                    text(editColonia), text(editCp),
                                    ((Country) spPais.getSelectedItem()).getId(),
                                    ((State) spEstado.getSelectedItem()).getId(),
                                    ((Province) spMunicipio.getSelectedItem()).getId(),
                                    text(editHi1), text(editHf1), text(editHi2), text(editHf2), text(editHh),
                                    text(editLongitud), text(editLatitud), text(editDescripcion),
                                    TImageUtils.imageViewToBase64(imgLogo), TImageUtils.imageViewToBase64(imgFoto),
                                    dialog);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the edited fields for negocio's id. The seller id and concession, hidden in this mode,
     * are not sent.
     */
    private void editBusiness() {
        new TBackend(this).editBusiness(
                prefs.getString("IdUser", ""), negocio.getId(),
                text(editNombre), text(editTipo), text(editTel), text(editCalle), text(editNumero),
                text(editColonia), text(editCp),
                ((Country) spPais.getSelectedItem()).getId(),
                ((State) spEstado.getSelectedItem()).getId(),
                ((Province) spMunicipio.getSelectedItem()).getId(),
                text(editHi1), text(editHf1), text(editHi2), text(editHf2), text(editHh),
                text(editLongitud), text(editLatitud), text(editDescripcion),
                TImageUtils.imageViewToBase64(imgLogo), TImageUtils.imageViewToBase64(imgFoto));
    }

    /**
     * Returns the field as typed, untrimmed; an empty field gives an empty string.
     */
    private static String text(EditText editText) {
        return editText.getText().toString();
    }

    /**
     * Opens a chooser over any app that can return an image. The request code comes back in
     * onActivityResult.
     */
    private void galleryIntent(int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks, a missing result and unrelated request codes.
        if (resultCode == Activity.RESULT_OK && data != null && (requestCode == SELECT_LOGO || requestCode == SELECT_FOTO)) {
            try {
                // Loads the full-size bitmap from the returned content URI. This is the bitmap
                // that is later encoded and sent.
                Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                (requestCode == SELECT_LOGO ? imgLogo : imgFoto).setImageBitmap(bm);
            } catch (IOException e) {
                // A read failure only logs the stack trace, so the view keeps its previous
                // picture.
                e.printStackTrace();
            }
        }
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
