/*
 * Shows the signed-in user's name and picture for three seconds, then replaces itself with
 * MainActivity. The name comes straight from the "Truek" SharedPreferences. The picture is
 * downloaded on a worker thread and posted to the view. The delay is independent of the download,
 * so the next screen can open before the picture arrives.
 */
package com.dranelio.truek.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dranelio.truek.R;
import com.dranelio.truek.core.TConstants;
import com.dranelio.truek.uicomponents.CircularImageView;
import com.dranelio.truek.utils.TImageUtils;

public class WelcomeActivity extends AppCompatActivity {


    private Toolbar toolbar;
    private CircularImageView picture;
    private TextView textNombre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Truek");
        setSupportActionBar(toolbar);

        picture=(CircularImageView)findViewById(R.id.picture);
        textNombre=(TextView)findViewById(R.id.textNombre);

        // Keys missing from the preferences read as "", so with no stored user the name line is a
        // single space.
        final SharedPreferences prefs = getSharedPreferences("Truek", Context.MODE_PRIVATE);
        final String image=prefs.getString("Image", "");
        textNombre.setText(prefs.getString("Name", "")+" "+prefs.getString("LastName", ""));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty image name means no picture is stored, so the layout's default image is
                // kept and nothing is downloaded.
                if(!"".equals(image)) {
                    // The URL is IMAGES_URL, "/", the user id, "/" and the file name. For example,
                    // id "42" and image "a.jpg" give IMAGES_URL + "/42/a.jpg".
                    final Bitmap bitmap = new TImageUtils(WelcomeActivity.this).getImageFromUrlString(TConstants.IMAGES_URL + "/" + prefs.getString("IdUser", "") + "/" + image);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            picture.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();

        // The Handler is created on the main thread, so this runnable fires on the main looper
        // after 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //Abrir actividad
                        Intent intent=new Intent(WelcomeActivity.this, MainActivity.class);
                        // These flags make MainActivity the root of a fresh task, so back does not
                        // return to this welcome screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                }).start();
            }
        }, 3000);
    }
}
