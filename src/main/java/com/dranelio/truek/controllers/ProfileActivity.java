/*
 * Shows the user's profile data, photo and registered businesses, and opens business registration
 * after a notice is confirmed. The user id and image name come from the "Truek" shared preferences
 * and are passed to TBackend and the image URL. Each backend call or download runs on its own
 * thread and hands its result back with runOnUiThread, since views may only be touched on the UI
 * thread. User data and the photo load once in onCreate. The business list reloads in onResume, so
 * it refreshes each time the activity returns, for example after RegisterBusinessActivity closes.
 */
package com.dranelio.truek.controllers;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dranelio.truek.R;
import com.dranelio.truek.adapters.AdapterBusiness;
import com.dranelio.truek.core.TConstants;
import com.dranelio.truek.core.Pojos.Business;
import com.dranelio.truek.core.Pojos.TUser;
import com.dranelio.truek.core.backend.TBackend;
import com.dranelio.truek.uicomponents.AlertDialogOk;
import com.dranelio.truek.uicomponents.AlertDialogOkWHandler;
import com.dranelio.truek.uicomponents.CircularImageView;
import com.dranelio.truek.utils.TImageUtils;
import com.dranelio.truek.utils.network.TNetworkUtil;

import java.util.List;

public class ProfileActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private CircularImageView picture;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Opened in onCreate and only read here: "IdUser" feeds the backend calls and the photo URL,
     * and "Image" gives the photo file name.
     */
    private SharedPreferences prefs;
    private TextView textNombre, textCorreo, textCel, textTel;
    private Button btnRegistrarNegocio;
    /**
     * Written on the worker thread in getBusiness and read in the runnable it posts; each onResume
     * replaces it with a fresh list.
     */
    private List<Business> negocios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Truek");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        picture = findViewById(R.id.picture);
        textNombre = findViewById(R.id.textNombre);
        textCorreo = findViewById(R.id.textCorreo);
        textCel = findViewById(R.id.textCel);
        textTel = findViewById(R.id.textTel);
        btnRegistrarNegocio = findViewById(R.id.btnRegistrarNegocio);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // MODE_PRIVATE keeps the file private to this app; the keys read below must match those
        // written when the user data was saved.
        prefs = getSharedPreferences("Truek",MODE_PRIVATE);

        if (TNetworkUtil.isConnected(this)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    TBackend backend = new TBackend(ProfileActivity.this);
                    // Runs on the worker thread; the result is captured as final so the UI
                    // runnable can read it.
                    final TUser user = backend.getUserData(prefs.getString("IdUser",""));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null user leaves the labels unchanged with no alert. A user
                            // carrying an error text shows that text in a dialog instead of the
                            // fields.
                            if(user!=null)
                            {
                                if(user.getError()!=null)
                                {
                                    AlertDialogOk
                                            .newInstance("Error", user.getError())
                                            .show(getFragmentManager(), "");
                                }
                                else
                                {
                                    textCorreo.setText("Correo: "+user.getUsuario());
                                    textCel.setText("Cel: "+user.getCel());
                                    textTel.setText("Tel: "+user.getTel());
                                    // Full name is the given names, then the paternal and maternal
                                    // surnames, separated by single spaces.
                                    textNombre.setText(user.getNombres()+" "+user.getApe_pat()+" "+user.getApe_mat());
                                }
                            }
                        }
                    });

                    // The URL is IMAGES_URL, then "/", then the user id, then "/", then the image
                    // name; user 42 with a.jpg gives IMAGES_URL/42/a.jpg. It uses the same worker
                    // thread, so the photo update is posted after the text update.
                    final Bitmap bitmap = new TImageUtils(ProfileActivity.this).getImageFromUrlString(TConstants.IMAGES_URL + "/"+prefs.getString("IdUser","")+"/"+prefs.getString("Image",""));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            picture.setImageBitmap(bitmap);
                        }
                    });
                }
            });

            thread.start();
        } else {
            AlertDialogOk
                    .newInstance("Error", "No tiene conexión a Internet!!")
                    .show(getFragmentManager(), "");
        }

        // A click first fetches a notice from the backend, and only confirming it with OK opens
        // RegisterBusinessActivity.
        btnRegistrarNegocio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TNetworkUtil.isConnected(ProfileActivity.this)) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            TBackend backend = new TBackend(ProfileActivity.this);
                            final String message = backend.getMessageBusiness();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty message counts as a failed fetch and shows an error
                                    // instead of the notice.
                                    if(!message.isEmpty())
                                    {
                                        AlertDialogOkWHandler handler = AlertDialogOkWHandler
                                                .newInstance("Aviso!!", message);

                                        handler.setListener(new AlertDialogOkWHandler.AlertDialogListener() {
                                            @Override
                                            public void onClickOkButton(DialogFragment alert) {
                                                // Nothing here finishes this activity, so it stays
                                                // underneath; when the user comes back, onResume
                                                // calls getBusiness and the list shows the new
                                                // business.
                                                startActivity(new Intent(ProfileActivity.this, RegisterBusinessActivity.class));
                                            }
                                        });

                                        handler.show(getFragmentManager(), "");
                                    }
                                    else
                                    {
                                        AlertDialogOk
                                                .newInstance("Error", "Hubo un problema al intentar obtener el mensaje!!")
                                                .show(getFragmentManager(), "");
                                    }
                                }
                            });
                        }
                    });

                    thread.start();
                } else {
                    AlertDialogOk
                            .newInstance("Error", "No tiene conexión a Internet!!")
                            .show(getFragmentManager(), "");
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so this single call covers the first load as
        // well as every return to the screen.
        super.onResume();
        getBusiness();
    }

    /**
     * Fetches the user's businesses on a worker thread, then builds a new AdapterBusiness for each
     * result and sizes the RecyclerView to hold every row. A null list shows an error alert; an
     * empty list gives a view of zero height.
     */
    void getBusiness()
    {
        if (TNetworkUtil.isConnected(this)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    TBackend backend = new TBackend(ProfileActivity.this);
                    // The network call must stay off the UI thread; the list is stored in the
                    // field so the posted runnable can use it.
                    negocios = backend.getBusinessByUser(prefs.getString("IdUser",""));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(negocios!=null)
                            {
                                mAdapter = new AdapterBusiness(negocios, ProfileActivity.this);
                                mRecyclerView.setAdapter(mAdapter);

                                // Height is rows × 120dp converted to pixels by the display
                                // density, rounded by adding 0.5 before the int cast. For example,
                                // 3 businesses at density 2.0 give 3·120·2 + 0.5 = 720.5, which
                                // becomes 720 px. It assumes each row is about 120dp tall, so all
                                // rows fit without scrolling inside the list.
                                int h = (int) (negocios.size() * 120 * getResources().getDisplayMetrics().density + 0.5f);
                                ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
                                params.height = h;

                                mRecyclerView.setLayoutParams(params);
                            }
                            else
                            {
                                AlertDialogOk
                                        .newInstance("Error", "Hubo un problema al intentar obtener la lista de negocios!!")
                                        .show(getFragmentManager(), "");
                            }
                        }
                    });
                }
            });

            thread.start();
        } else {
            AlertDialogOk
                    .newInstance("Error", "No tiene conexión a Internet!!")
                    .show(getFragmentManager(), "");
        }
    }
}
