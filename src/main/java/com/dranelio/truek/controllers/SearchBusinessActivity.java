/*
 * Lists businesses fetched from the backend and narrows the list as the user types. onCreate sets
 * up the toolbar, the list and the search box, then calls getBusiness. getBusiness checks
 * connectivity, downloads the full list on a worker thread and shows it on the UI thread. Each
 * text change builds a new adapter from either the full list or a filtered copy. negocios is the
 * state shared by the fetch and the filter, and a tapped row opens the detail screen with that
 * business attached.
 */
package com.dranelio.truek.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranelio.truek.R;
import com.dranelio.truek.adapters.AdapterSearchBusiness;
import com.dranelio.truek.core.Pojos.Business;
import com.dranelio.truek.core.backend.TBackend;
import com.dranelio.truek.uicomponents.AlertDialogOk;
import com.dranelio.truek.utils.network.TNetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchBusinessActivity extends AppCompatActivity implements AdapterSearchBusiness.OnItemClickListener {

    /**
     * Full list from the backend. It is null until the fetch finishes and stays null if the fetch
     * fails, so the filter and the UI callback both check it.
     */
    private List<Business> negocios;
    /**
     * Single result list that is reused: it is cleared and refilled on each non-empty query, then
     * handed to a fresh adapter.
     */
    private List<Business> negociosFiltrados=new ArrayList<Business>();
    private RecyclerView rvBusiness;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private EditText editBuscador;
    private Toolbar toolbar;
    private TextView toolbar_subtitle;
    ImageView btnSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_business);

        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar_subtitle=(TextView)findViewById(R.id.toolbar_subtitle);
        toolbar_subtitle.setText("Truek");
        // The up arrow shown here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        rvBusiness=(RecyclerView)findViewById(R.id.rvBusiness);
        editBuscador=(EditText)findViewById(R.id.editBuscador);

        rvBusiness.setHasFixedSize(true);
        mLayoutManager=new LinearLayoutManager(this);

        rvBusiness.setLayoutManager(mLayoutManager);
        editBuscador.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {

                // An empty box restores the full list, but only once it has loaded. Before that
                // the current adapter is left as it is.
                if (sequence.toString().isEmpty()){
                    if (negocios != null) {
                        mAdapter = new AdapterSearchBusiness(negocios, SearchBusinessActivity.this, SearchBusinessActivity.this::onItemClick);
                        rvBusiness.setAdapter(mAdapter);
                    }
                }
                else {
                    // Typing before the fetch completes leaves this list empty, so the screen
                    // shows no rows until getBusiness re-applies the query.
                    negociosFiltrados.clear();
                    //Recorrer lista total negocios y comparar
                    if (negocios != null) {
                        for (Business business : negocios) {
                            // Matching is a case-insensitive substring test on name or type. For
                            // example, the query "Caf" matches a business named "Café Sol" or one
                            // of type "cafetería". An entry with a null name or a null type is
                            // skipped even if the other field would match.
                            if (business != null && business.getNombre() != null && business.getTipo() != null &&
                                    (business.getNombre().toLowerCase().contains(sequence.toString().toLowerCase())
                                    || business.getTipo().toLowerCase().contains(sequence.toString().toLowerCase()))) {
                                negociosFiltrados.add(business);
                            }
                        }
                    }
                    // A new adapter is built on every keystroke instead of notifying the existing
                    // one.
                    mAdapter = new AdapterSearchBusiness(negociosFiltrados, SearchBusinessActivity.this, SearchBusinessActivity.this::onItemClick);
                    rvBusiness.setAdapter(mAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        getBusiness();
    }

    void getBusiness(){

        // When offline, only a dialog is shown. getBusiness is called only from onCreate, so this
        // screen makes no further attempt.
        if(TNetworkUtil.isConnected(this)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The network call runs on this worker thread. Views are touched only inside
                    // the runOnUiThread block below.
                    negocios=new TBackend(SearchBusinessActivity.this).getBusiness();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(negocios!=null) {
                                mAdapter=new AdapterSearchBusiness(negocios,SearchBusinessActivity.this, SearchBusinessActivity.this::onItemClick);
                                rvBusiness.setAdapter(mAdapter);
                                // A query typed while the fetch ran is applied again, now to the loaded list.
                                editBuscador.setText(editBuscador.getText());
                                // Puts the cursor after the restored query so typing continues at
                                // the end.
                                editBuscador.setSelection(editBuscador.length());
                            }else{
                                // The user may have left meanwhile: a stopped screen shows the
                                // error on return, a destroyed one drops it.
                                getFragmentManager().beginTransaction().add(AlertDialogOk.newInstance("Error", "Hubo un problema al intentar obtener los negocios cercanos!!"), "").commitAllowingStateLoss();
                            }
                        }
                    });
                }
            }).start();

        }else{
            AlertDialogOk.newInstance("Error", "No tiene conexión a Internet!!").show(getFragmentManager(),"");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like the system back button.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(Business business) {
        Intent intent=new Intent(this, DetailBusinessActivity.class);
        // The business travels as an Intent extra under the key "negocio", and the receiving
        // screen has to read that same key.
        intent.putExtra("negocio", business);
        startActivity(intent);
    }
}
