/*
 * Builds the home list of businesses. onCreate wires the search, radius and profile buttons. Once
 * location permission is granted, either already or through the permission callback, it calls
 * getBusiness with no range. A radius chosen in SearchRangeActivity comes back through
 * onActivityResult and calls getBusiness again with that range. getBusiness reads a last known
 * location, fetches on a worker thread and replaces the RecyclerView's adapter on the UI thread,
 * and tapping a row opens DetailBusinessActivity with that business.
 */
package com.dranelio.truek.controllers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.dranelio.truek.R;
import com.dranelio.truek.adapters.AdapterSearchBusiness;
import com.dranelio.truek.core.Pojos.Business;
import com.dranelio.truek.core.backend.TBackend;
import com.dranelio.truek.uicomponents.AlertDialogOk;
import com.dranelio.truek.utils.network.TNetworkUtil;

import java.util.List;

/**
 * Lists the businesses near the device's last known location and leads to search, search radius,
 * profile (or log-in) and a business's detail.
 */
public class MainActivity extends AppCompatActivity implements AdapterSearchBusiness.OnItemClickListener {

    /**
     * Request codes that tell the range result apart from the location permission reply; they only
     * need to differ from each other.
     */
    private static final int REQUEST_RANGE = 1, REQUEST_LOCATION = 2;

    /**
     * Written by the worker thread in getBusiness and read by the UI-thread runnable that thread
     * posts; each load replaces it.
     */
    private List<Business> negocios;
    private RecyclerView rvBusiness;
    private RecyclerView.Adapter mAdapter;
    private Toolbar toolbar;
    private Button btnSearch, btnRange, btnProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Truek");
        setSupportActionBar(toolbar);

        rvBusiness = (RecyclerView) findViewById(R.id.rvBusiness);
        // A vertical list. Its adapter is set only after a load succeeds.
        rvBusiness.setLayoutManager(new LinearLayoutManager(this));
        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnRange = (Button) findViewById(R.id.btnRange);
        btnProfile = (Button) findViewById(R.id.btnProfile);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SearchBusinessActivity.class));
            }
        });
        btnRange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, SearchRangeActivity.class), REQUEST_RANGE);
            }
        });
        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a stored user the profile entry leads to the log-in screen.
                boolean loggedIn = !getSharedPreferences("Truek", MODE_PRIVATE).getString("IdUser", "").isEmpty();
                startActivity(new Intent(MainActivity.this, loggedIn ? ProfileActivity.class : LoginActivity.class));
            }
        });

        // With the permission already held, the first load starts at once; otherwise it waits for
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getBusiness(null);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or cancelled request (empty grantResults) leaves the list empty and shows no
        // message.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getBusiness(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving SearchRangeActivity with back returns RESULT_CANCELED and keeps the list.
        if (requestCode == REQUEST_RANGE && resultCode == RESULT_OK) {
            // The radius arrives as the int extra "range" and is passed on as text, so 5 becomes
            // "5"; a missing extra gives "0".
            getBusiness(String.valueOf(data.getIntExtra("range", 0)));
        }
    }

    /**
     * Loads the businesses around the last known location, within the range in km when one is
     * given, on a worker thread, and shows them on the UI thread.
     */
    @SuppressLint("MissingPermission")
    void getBusiness(final String range) {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = null;
        // Takes the first enabled provider, in getProviders order, that has a cached fix. Later
        // providers are still iterated but no longer queried once one is found.
        for (String provider : locationManager.getProviders(true)) {
            if (location == null) {
                location = locationManager.getLastKnownLocation(provider);
            }
        }
        // No new fix is requested here, so when no location is cached the user only sees this
        // dialog.
        if (location == null) {
            AlertDialogOk.newInstance("Error", "No se pudo obtener su ubicación!!").show(getFragmentManager(), "");
            return;
        }
        // Coordinates travel to the backend as decimal strings, e.g. "19.4326" and "-99.1332".
        final String lat = String.valueOf(location.getLatitude());
        final String lng = String.valueOf(location.getLongitude());

        if (TNetworkUtil.isConnected(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    TBackend backend = new TBackend(MainActivity.this);
                    // A null range picks the plain location query; any range, even "0", picks the
                    // range query.
                    negocios = range == null ? backend.getBusinessByLocation(lat, lng) : backend.getBusinessByRange(lat, lng, range);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null result from the backend call is treated as a failure. An
                            // empty list still installs an adapter and simply shows no rows.
                            if (negocios != null) {
                                // A fresh adapter replaces any earlier one, and its rows report
                                // taps to onItemClick.
                                mAdapter = new AdapterSearchBusiness(negocios, MainActivity.this, MainActivity.this::onItemClick);
                                rvBusiness.setAdapter(mAdapter);
                            } else {
                                AlertDialogOk.newInstance("Error", "Hubo un problema al intentar obtener los negocios cercanos!!").show(getFragmentManager(), "");
                            }
                        }
                    });
                }
            }).start();
        } else {
            AlertDialogOk.newInstance("Error", "No tiene conexión a Internet!!").show(getFragmentManager(), "");
        }
    }

    @Override
    public void onItemClick(Business business) {
        Intent intent = new Intent(this, DetailBusinessActivity.class);
        // DetailBusinessActivity reads the business back under this same key.
        intent.putExtra("negocio", business);
        startActivity(intent);
    }
}
