/*
 * Registration form that sends the user's names, email, password, phone numbers and profile
 * picture to TBackend.register. The picture comes from the camera or the gallery. selectImage
 * stores the chosen option in userChoosenTask and starts the matching intent when
 * TUtil.checkPermission reports permission. Otherwise onRequestPermissionsResult replays the
 * stored choice once request 123 is granted. onActivityResult routes results by SELECT_FILE and
 * REQUEST_CAMERA to handlers that put the bitmap into the CircularImageView, which register later
 * reads back as Base64.
 */
package com.dranelio.truek.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dranelio.truek.R;
import com.dranelio.truek.core.backend.TBackend;
import com.dranelio.truek.uicomponents.AlertDialogOk;
import com.dranelio.truek.uicomponents.CircularImageView;
import com.dranelio.truek.utils.TImageUtils;
import com.dranelio.truek.utils.TUtil;
import com.dranelio.truek.utils.network.TNetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RegisterUserActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private CircularImageView picture;
    private EditText editName, editApPaterno, editApMaterno, editEmail, editPassword;
    private EditText editCelular, editTel;
    private Button btnRegistrar;

    /**
     * Request codes that tell gallery and camera results apart in onActivityResult; they must
     * differ from each other and from any other request code this activity uses.
     */
    private int SELECT_FILE = 4, REQUEST_CAMERA = 5;
    /**
     * Remembers the last chosen option so a later permission grant can resume it. It stays empty
     * until an option is picked and is not cleared after use.
     */
    private String userChoosenTask = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Truek");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        editName        = (EditText)findViewById(R.id.editName);
        editApPaterno   = (EditText)findViewById(R.id.editApPaterno);
        editApMaterno   = (EditText)findViewById(R.id.editApMaterno);
        editEmail       = (EditText)findViewById(R.id.editEmail);
        editPassword    = (EditText)findViewById(R.id.editPassword);
        editCelular     = (EditText)findViewById(R.id.editCelular);
        editTel         = (EditText)findViewById(R.id.editTel);
        btnRegistrar    = (Button)findViewById(R.id.btnRegistrar);
        picture = findViewById(R.id.picture);

        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read as typed, and the picture is encoded from whatever the image
                // view holds at click time, so a photo picked earlier is sent along.
                if (TNetworkUtil.isConnected(RegisterUserActivity.this))
                {
                    TBackend backend = new TBackend(RegisterUserActivity.this);

                    backend.register(
                            editName.getText().toString(),
                            editApPaterno.getText().toString(),
                            editApMaterno.getText().toString(),
                            editEmail.getText().toString(),
                            editPassword.getText().toString(),
                            editCelular.getText().toString(),
                            editTel.getText().toString(),
                            TImageUtils.imageViewToBase64(picture));
                }
                else
                {
                    AlertDialogOk
                            .newInstance("Error", "No tiene conexión a Internet!!")
                            .show(getFragmentManager(), "");
                }

            }
        });

        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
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

    private void selectImage() {
        final CharSequence[] items = {"Capturar fotografía", "Seleccionar desde galería", "Cancelar"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Agregar foto de perfil!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Permission is checked before the branch, so it also runs for Cancelar. Options
                // are matched by label, so the strings in items and in these comparisons must stay
                // identical.
                boolean result= TUtil.checkPermission(RegisterUserActivity.this);

                if (items[item].equals("Capturar fotografía")) {
                    // These task strings must match the ones tested in onRequestPermissionsResult.
                    userChoosenTask = "Take Photo";
                    // Without permission nothing starts now; if a grant later arrives under
                    // request code 123, onRequestPermissionsResult starts the intent.
                    if (result)
                        cameraIntent();
                }
                else if (items[item].equals("Seleccionar desde galería")) {
                    userChoosenTask = "Choose from Library";
                    if (result)
                        galleryIntent();
                }
                else if (items[item].equals("Cancelar")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // createChooser lets the user pick an app for the GET_CONTENT request, and the chosen
        // image comes back under SELECT_FILE.
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only code 123 is handled. A denial or an empty result array does nothing, and the
            // user has to pick the option again.
            case 123: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(userChoosenTask.equals("Take Photo"))
                        cameraIntent();
                    else if(userChoosenTask.equals("Choose from Library"))
                        galleryIntent();
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves the current picture as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);
        }
    }

    /**
     * If data is null or decoding throws, bm stays null and setImageBitmap(null) clears the image
     * view.
     */
    private void onSelectFromGalleryResult(Intent data) {
        Bitmap bm=null;
        if (data != null) {
            try {
                bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        picture.setImageBitmap(bm);
    }

    private void onCaptureImageResult(Intent data) {
        // With no output URI set on the camera intent, the image comes back only as a small bitmap
        // in the "data" extra.
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        // The JPEG, at quality 90, is saved under the external storage root with the current time
        // in milliseconds as its file name. The view still shows the in-memory thumbnail, not this
        // file.
        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");

        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                // The inner finally closes the stream even when the write fails. Any error is only
                // printed, and the thumbnail is shown anyway.
                fo.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        picture.setImageBitmap(thumbnail);
    }
}
