/*
 * Sets up the log-in form and its toolbar, then reacts to two buttons. Log-in hands the typed
 * e-mail and password to TBackend, but only when a connection is present. Register opens the
 * sign-up screen. Nothing here handles what follows the log-in call; that is left to TBackend.
 */
package com.dranelio.truek.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dranelio.truek.R;
import com.dranelio.truek.core.backend.TBackend;
import com.dranelio.truek.uicomponents.AlertDialogOk;
import com.dranelio.truek.utils.network.TNetworkUtil;

/**
 * Logs in with e-mail and password; a successful log-in goes through WelcomeActivity to
 * MainActivity. Also leads to RegisterUserActivity.
 */
public class LoginActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private EditText editEmail, editPassword;
    private Button btnLogin, btnRegistrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Truek");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        editEmail = (EditText) findViewById(R.id.editEmail);
        editPassword = (EditText) findViewById(R.id.editPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnRegistrar = (Button) findViewById(R.id.btnRegistrar);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, so an offline tap shows a dialog and never
                // reaches the backend.
                if (TNetworkUtil.isConnected(LoginActivity.this)) {
                    // Both fields are read at tap time and passed as typed, with no trimming or
                    // emptiness check here.
                    new TBackend(LoginActivity.this).login(editEmail.getText().toString(), editPassword.getText().toString());
                } else {
                    // The dialog is shown through the platform fragment manager with an empty tag,
                    // as the other screens here do.
                    AlertDialogOk
                            .newInstance("Error", "No tiene conexión a Internet!!")
                            .show(getFragmentManager(), "");
                }
            }
        });

        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterUserActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate behaves like back; other items go to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
