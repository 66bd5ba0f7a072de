/*
 * Lets the user pick a search range and returns it to the screen that started this one. Each of
 * four buttons puts its value, 2, 5, 15 or 20, into the int extra "range", sets RESULT_OK and
 * finishes. The caller must start this screen for a result to receive the value.
 */
package com.dranelio.truek.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.dranelio.truek.R;

public class SearchRangeActivity extends AppCompatActivity {

    private Button btn2km;
    private Button btn5km;
    private Button btn15km;
    private Button btn20km;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_range);

        btn2km=(Button)findViewById(R.id.btn2km);
        btn5km=(Button)findViewById(R.id.btn5km);
        btn15km=(Button)findViewById(R.id.btn15km);
        btn20km=(Button)findViewById(R.id.btn20km);

        btn2km.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses the launching intent, so any extras the caller put in come back alongside
                // "range".
                Intent intent=getIntent();
                intent.putExtra("range",2);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        btn5km.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=getIntent();
                // Same pattern as the 2 button, differing only in the value stored.
                intent.putExtra("range",5);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        btn15km.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=getIntent();
                intent.putExtra("range",15);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        btn20km.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=getIntent();
                intent.putExtra("range",20);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }
}
