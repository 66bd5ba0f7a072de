/*
 * Wraps the Truek REST client from TruekApi.getClient() and turns each server call into app
 * behaviour. The account and business-editing methods (login, register, registerByFB,
 * registerBusiness, editBusiness) run asynchronously through enqueue and return nothing. They act
 * on the outcome themselves: they show error dialogs, write the user profile into the "Truek"
 * shared preferences, and start or finish activities. The lookup methods, plus payment and
 * sendOrder, use execute, which blocks the calling thread until the reply arrives. Each returns
 * the parsed body, or null or false when the request fails. All screen and storage work goes
 * through the single Activity held in context.
 */
package com.dranelio.truek.core.backend;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.dranelio.truek.controllers.PaymentActivity;
import com.dranelio.truek.controllers.ProfileActivity;
import com.dranelio.truek.controllers.WelcomeActivity;
import com.dranelio.truek.core.Pojos.Article;
import com.dranelio.truek.core.Pojos.Business;
import com.dranelio.truek.core.Pojos.Country;
import com.dranelio.truek.core.Pojos.Province;
import com.dranelio.truek.core.Pojos.State;
import com.dranelio.truek.core.Pojos.TUser;
import com.dranelio.truek.core.backend.client.request.OrderRequest;
import com.dranelio.truek.core.backend.client.response.ResultEditBusiness;
import com.dranelio.truek.core.backend.client.response.ResultPayment;
import com.dranelio.truek.core.backend.client.response.ResultRegBusiness;
import com.dranelio.truek.core.backend.client.response.ResultSendOrder;
import com.dranelio.truek.uicomponents.AlertDialogOk;
import com.dranelio.truek.uicomponents.AlertDialogOkWHandler;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TBackend {

    /**
     * The Activity that supplies the shared preferences and the fragment manager for dialogs, and
     * that launches and finishes screens. Only the one-argument constructor sets it.
     */
    Activity context;

    public TBackend(Activity context){

        this.context =context;
    }

    /**
     * Leaves context null. An instance built this way suits only the lookups that never read
     * context, such as getStates or getBusiness.
     */
    public TBackend(){

    }

    /**
     * Sends the credentials asynchronously and returns at once. The result reaches the user only
     * through side effects: an error dialog, or a saved profile followed by a move to
     * WelcomeActivity. Nothing is returned to the caller.
     */
    public void login(String email, String password){
        Call<TUser> call = TruekApi.getClient().login(email, password);
        call.enqueue(new Callback<TUser>() {
            @Override
            public void onResponse(Call<TUser> call, Response<TUser> response) {
                Log.d("SP","Status Code = " + response.code());
                // isSuccessful covers HTTP 2xx only. A 2xx reply can still report a failure
                // through the body's error field, which is checked next.
                if(response.isSuccessful()) {
                    Log.d ("Truek", String.valueOf (response.body ()));
                    TUser user = response.body();

                    // The server reports rejected logins inside a normal body. Any non-null error
                    // text is shown to the user exactly as received.
                    if(user.getError() != null){
                        AlertDialogOk alertDialogOk = AlertDialogOk.newInstance("Error", user.getError());
                        alertDialogOk.show(context.getFragmentManager(),"");
                    }else{
                        // Other screens read these keys from the "Truek" file, so the key names
                        // must stay in step with them.
                        SharedPreferences sharedPref = context.getSharedPreferences("Truek", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("Email", user.getUsuario());
                        editor.putString("Name", user.getNombres());
                        editor.putString("LastName", user.getApe_pat());
                        editor.putString("IdUser", user.getId());
                        editor.putString("Image",user.getImagen());
                        // commit writes synchronously and returns only after the values are saved,
                        // so they are stored before the next screen is launched below.
                        editor.commit();

                        Intent intent = new Intent(context, WelcomeActivity.class);
                        context.startActivity(intent);
                        // Finishing removes this screen from the back stack, so pressing Back on
                        // the welcome screen does not return here.
                        context.finish();
                    }
                } else {
                    Log.d ("Truek", " request not successful");
                    // For a non-2xx status, the raw text of the error body is what the dialog
                    // displays.
                    ResponseBody responseBody = response.errorBody();
                    try {
                        AlertDialogOk alertDialogOk = AlertDialogOk.newInstance("Error", responseBody.string());
                        alertDialogOk.show(context.getFragmentManager(),"");
                        Log.d("Sp", responseBody.string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<TUser> call, Throwable t) {
                // Transport failures such as no connection or a timeout are only logged. No dialog
                // appears, and the user stays on this screen.
                Log.e("SP",t.getMessage());
            }
        });
    }

    /**
     * Follows the same flow as login, with the registration fields as input. On success it stores
     * the same five preference keys and opens WelcomeActivity.
     */
    public void register(String name, String lastName, String apeMat, String email, String password, String cellPhone, String phone, String image){
        Call<TUser> call = TruekApi.getClient().register(name,lastName,apeMat,email,password,cellPhone,phone,image);
        call.enqueue(new Callback<TUser>() {
            @Override
            public void onResponse(Call<TUser> call, Response<TUser> response) {
                Log.d("SP","Status Code = " + response.code());
                if(response.isSuccessful()) {
                    TUser user = response.body();

                    if(user.getError() != null){
                        AlertDialogOk alertDialogOk = AlertDialogOk.newInstance("Error", user.getError());
                        alertDialogOk.show(context.getFragmentManager(),"");
                    }else{
                        SharedPreferences sharedPref = context.getSharedPreferences("Truek", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("Email", user.getUsuario());
                        editor.putString("Name", user.getNombres());
                        editor.putString("LastName", user.getApe_pat());
                        editor.putString("IdUser", user.getId());
                        editor.putString("Image",user.getImagen());
                        editor.commit();

                        Intent intent = new Intent(context, WelcomeActivity.class);
                        context.startActivity(intent);
                        context.finish();
                    }
                } else {
                    Log.d ("Truek", " request not successful");
                    ResponseBody responseBody = response.errorBody();
                    try {
                        AlertDialogOk alertDialogOk = AlertDialogOk.newInstance("Error", responseBody.string());
                        alertDialogOk.show(context.getFragmentManager(),"");
                        Log.d("Sp", responseBody.string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<TUser> call, Throwable t) {
                Log.e("SP",t.getMessage());
            }
        });
    }

    /**
     * Blocks until the reply arrives and has three outcomes. A 2xx body is returned whether or not
     * its error is set. A non-2xx status returns a synthetic user carrying only the error text. An
     * I/O failure returns null. Callers should test for null first and then getError.
     */
    public TUser getUserData(String idUser){
        Call<TUser> call = TruekApi.getClient().getUserData(idUser);
        try {
            Response<TUser> response = call.execute();
            if(response.isSuccessful()) {
                TUser user = response.body();

                if(user.getError() == null){
                    // Refreshes the stored profile only when the server reports no error. IdUser
                    // is not rewritten here, so the stored id stays as it was.
                    SharedPreferences sharedPref = context.getSharedPreferences("Truek", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("Email", user.getUsuario());
                    editor.putString("Name", user.getNombres());
                    editor.putString("LastName", user.getApe_pat());
                    editor.putString("Image",user.getImagen());
                    editor.commit();
                }
                return user;
            } else {
                // Wraps an HTTP error in an empty TUser so that callers handle it through
                // getError, the same way as a server-reported error.
                TUser user = new TUser();
                ResponseBody responseBody = response.errorBody();
                try {
                    user.setError(responseBody.string());
                    Log.d("Sp", responseBody.string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return user;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blocking fetch of the state list. It returns the parsed list on 2xx, or null on an HTTP
     * error (after logging the error body) or on an I/O failure.
     */
    public List<State> getStates(){
        Call<List<State>> call = TruekApi.getClient().getStates();
        try {
            Response<List<State>> response = call.execute();
            if(response.isSuccessful()) {
                List<State> states = response.body();
                return  states;
            } else {
                ResponseBody responseBody = response.errorBody();
                try {
                    Log.d("Sp", responseBody.string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blocking fetch of the country list, with the same null-on-failure contract as getStates.
     */
    public List<Country> getCountries(){
        Call<List<Country>> call = TruekApi.getClient().getCountries();
        try {
            Response<List<Country>> response = call.execute();
            if(response.isSuccessful()) {
                List<Country> countries = response.body();
                return countries;
            } else {
                ResponseBody responseBody = response.errorBody();
                try {
                    Log.d("Sp", responseBody.string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blocking fetch of the province list, with the same null-on-failure contract as getStates.
     */
    public List<Province> getProvinces(){
        Call<List<Province>> call = TruekApi.getClient().getProvinces();
        try {
            Response<List<Province>> response = call.execute();
            if(response.isSuccessful()) {
                List<Province> provinces = response.body();
                return provinces;
            } else {
                ResponseBody responseBody = response.errorBody();
                try {
                    Log.d("Sp", responseBody.string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Registers a business asynchronously. The caller passes in the progress dialog, and this
     * method dismisses it in whichever callback runs. idVendedor and consecion are read inside the
     * callback, so they must not be reassigned in this method.
     */
    public void registerBusiness(String idUser, String idVendedor, String consecion, String name,
                                 String category, String phone, String street, String number, String neighborhood,
                                 String cp, String idCountry, String idState, String idProvince, String hi1, String hf1,
                                 String hi2, String hf2, String hh, String longitud, String latitud,
                                 String description, String logo, String photo, final ProgressDialog dialog){
        // The server receives the seller id and the concession joined by a hyphen in one field. For
        // example, "12" and "3" are sent as "12-3".
        Call<ResultRegBusiness> call = TruekApi.getClient().registerBusiness(idUser, idVendedor+"-"+consecion, name,
                category,phone, street, number, neighborhood, cp,
                idCountry,idState,idProvince,hi1,hf1,
                hi2,hf2, hh,longitud,latitud,
                description,logo,photo);

        // Both callbacks dismiss the progress dialog first, so the spinner is closed before any
        // error dialog or new screen appears.
        call.enqueue(new Callback<ResultRegBusiness>() {
            @Override
            public void onResponse(Call<ResultRegBusiness> call, Response<ResultRegBusiness> response) {
                Log.d("SP","Status Code = " + response.code());
                // Skips the dismiss when the dialog is no longer showing.
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                if(response.isSuccessful()) {
                    ResultRegBusiness result = response.body();

                    if(result.getError() != null){
                        AlertDialogOk alertDialogOk = AlertDialogOk.newInstance("Error", result.getError());
                        alertDialogOk.show(context.getFragmentManager(),"");
                    }else{
                        // PaymentActivity reads these three extra keys, so their spelling must
                        // match on both sides. The seller id and concession are passed separately
                        // here, not in the joined form.
                        Intent intent = new Intent(context, PaymentActivity.class);
                        // The business id comes from the server's reply, not from this method's
                        // arguments.
                        intent.putExtra("idNegocio", result.getIdnegocio());
                        intent.putExtra("idVendedor", idVendedor);
                        intent.putExtra("consecion", consecion);
                        context.startActivity(intent);
                        context.finish();
                    }
                } else {
                    Log.d ("Truek", " request not successful");
                    ResponseBody responseBody = response.errorBody();
                    try {
                        AlertDialogOk alertDialogOk = AlertDialogOk.newInstance("Error", responseBody.string());
                        alertDialogOk.show(context.getFragmentManager(),"");
                        Log.d("Sp", responseBody.string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Unlike the error paths in onResponse, a transport failure only closes the spinner
            // and logs. The user sees no message.
            @Override
            public void onFailure(Call<ResultRegBusiness> call, Throwable t) {
                Log.e("SP",t.getMessage());
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Blocking fetch of the businesses that belong to idUser. It returns null on an HTTP error or
     * I/O failure.
     */
    public List<Business> getBusinessByUser(String idUser){
        Call<List<Business>> call = TruekApi.getClient().getBusinessByUser(idUser);
        try {
            Response<List<Business>> response = call.execute();
            if(response.isSuccessful()) {
                List<Business> listBusiness = response.body();
                return listBusiness;
            } else {
                ResponseBody responseBody = response.errorBody();
                try {
                    Log.d("Sp", responseBody.string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Passes the coordinates and range to the server as strings, unchanged. No filtering happens
     * here, so the list is exactly what the server returns, or null on failure.
     */
    public List<Business> getBusinessByRange(String latitud, String longitud, String range){
        Call<List<Business>> call = TruekApi.getClient().getBusinessByRange(latitud, longitud, range);
        try {
            Response<List<Business>> response = call.execute();
            if(response.isSuccessful()) {
                List<Business> listBusiness = response.body();
                return listBusiness;
            } else {
                ResponseBody responseBody = response.errorBody();
                try {
                    Log.d("Sp", responseBody.string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Blocking fetch of businesses for a coordinate pair, with no range argument. It returns null
     * on failure.
     */
    public List<Business> getBusinessByLocation(String latitud, String longitud){
        Call<List<Business>> call = TruekApi.getClient().getBusinessByLocation(latitud, longitud);
        try {
            Response<List<Business>> response = call.execute();
            if(response.isSuccessful()) {
                List<Business> listBusiness = response.body();
                return listBusiness;
            } else {
                ResponseBody responseBody = response.errorBody();
                try {
                    Log.d("Sp", responseBody.string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blocking fetch of every business the endpoint returns, with no filter arguments. It returns
     * null on failure.
     */
    public List<Business> getBusiness(){
        Call<List<Business>> call = TruekApi.getClient().getBusiness();
        try {
            Response<List<Business>> response = call.execute();
            if(response.isSuccessful()) {
                List<Business> listBusiness = response.body();
                return listBusiness;
            } else {
                ResponseBody responseBody = response.errorBody();
                try {
                    Log.d("Sp", responseBody.string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Registers or signs in through a Facebook id. On success it stores the same five preference
     * keys as login and moves to WelcomeActivity.
     */
    public void registerByFB(String idFacebook, String email, String name, String image){
        Call<TUser> call = TruekApi.getClient().registerByFB(idFacebook,email, name,image);
        call.enqueue(new Callback<TUser>() {
            @Override
            public void onResponse(Call<TUser> call, Response<TUser> response) {
                Log.d("SP","Status Code = " + response.code());
                if(response.isSuccessful()) {
                    TUser user = response.body();

                    if(user.getError() != null){
                        AlertDialogOk alertDialogOk = AlertDialogOk.newInstance("Error", user.getError());
                        alertDialogOk.show(context.getFragmentManager(),"");
                    }else{
                        SharedPreferences sharedPref = context.getSharedPreferences("Truek", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("Email", user.getUsuario());
                        editor.putString("Name", user.getNombres());
                        editor.putString("LastName", user.getApe_pat());
                        editor.putString("IdUser", user.getId());
                        editor.putString("Image",user.getImagen());
                        editor.commit();

                        Intent intent = new Intent(context, WelcomeActivity.class);
                        context.startActivity(intent);
                        context.finish();
                    }
                } else {
                    Log.d ("Truek", " request not successful");
                    ResponseBody responseBody = response.errorBody();
                    try {
                        AlertDialogOk alertDialogOk = AlertDialogOk.newInstance("Error", responseBody.string());
                        alertDialogOk.show(context.getFragmentManager(),"");
                        Log.d("Sp", responseBody.string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<TUser> call, Throwable t) {
                Log.e("SP",t.getMessage());
            }
        });
    }

    /**
     * Asynchronous update of an existing business identified by idNegocio. Unlike
     * registerBusiness, it takes no progress dialog and no seller or concession values. Success is
     * judged by the row count the server reports.
     */
    public void editBusiness(String idUser, String idNegocio, String name,
                                 String category, String phone, String street, String number, String neighborhood,
                                 String cp, String idCountry, String idState, String idProvince, String hi1, String hf1,
                                 String hi2, String hf2, String hh, String longitud, String latitud,
                                 String description, String logo, String photo){
        Call<ResultEditBusiness> call = TruekApi.getClient().editBusiness(idUser, idNegocio, name,
                category,phone, street, number, neighborhood, cp,
                idCountry,idState,idProvince,hi1,hf1,
                hi2,hf2, hh,longitud,latitud,
                description,logo,photo);
        call.enqueue(new Callback<ResultEditBusiness>() {
            @Override
            public void onResponse(Call<ResultEditBusiness> call, Response<ResultEditBusiness> response) {
                Log.d("SP","Status Code = " + response.code());
                if(response.isSuccessful()) {
                    ResultEditBusiness result = response.body();

                    if(result.getError() != null){
                        AlertDialogOk alertDialogOk = AlertDialogOk.newInstance("Error", result.getError());
                        alertDialogOk.show(context.getFragmentManager(),"");
                    }else{
                        // The changed-row count arrives as text and is parsed here. For example,
                        // "1" finishes the screen, while "0" shows the update-failed dialog.
                        int num_rows = Integer.parseInt(result.getNum_rows());
                        if(num_rows > 0){
                            // Finishing returns the user to the previous screen. No result is
                            // passed back.
                            context.finish();
                        }else{
                            AlertDialogOk alertDialogOk = AlertDialogOk.newInstance("Error", "Error al actualizar el negocio!!");
                            alertDialogOk.show(context.getFragmentManager(),"");
                        }
                    }
                } else {
                    Log.d ("Truek", " request not successful");
                    ResponseBody responseBody = response.errorBody();
                    try {
                        AlertDialogOk alertDialogOk = AlertDialogOk.newInstance("Error", responseBody.string());
                        alertDialogOk.show(context.getFragmentManager(),"");
                        Log.d("Sp", responseBody.string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultEditBusiness> call, Throwable t) {
                Log.e("SP",t.getMessage());
            }
        });
    }


    /**
     * Blocking lookup of a seller. The id and concession are sent as two separate values, not in
     * the hyphen-joined form that registerBusiness uses. The three-way result matches getUserData,
     * but preferences are never written.
     */
    public TUser getSellerData(String idVendedor, String consecion){
        Call<TUser> call = TruekApi.getClient().getSellerData(idVendedor,consecion);
        try {
            Response<TUser> response = call.execute();
            if(response.isSuccessful()) {
                TUser user = response.body();
                return user;
            } else {
                TUser user = new TUser();
                ResponseBody responseBody = response.errorBody();
                try {
                    user.setError(responseBody.string());
                    Log.d("Sp", responseBody.string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return user;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blocks until the reply arrives and then shows its outcome in a dialog. Nothing is returned.
     * An I/O failure is only logged, so the user sees no message in that case.
     */
    public void payment(String token, String idNegocio, String idVendedor, String consecion){
        Call<ResultPayment> call = TruekApi.getClient().payment(token, idNegocio, idVendedor, consecion);
        try {
            Response<ResultPayment> response = call.execute();
            if(response.isSuccessful()) {
                ResultPayment result = response.body();
                // Exact, case-sensitive match. Any other value, for example "declined", is shown
                // verbatim as the error text.
                if(result.getResult().equals("paid")){
                    AlertDialogOkWHandler dialog = AlertDialogOkWHandler.newInstance("Suscrpición pagada!!", "Pago de la suscripción realizada con éxito");
                    // Navigation waits until the user taps OK, so the success message stays
                    // visible before the screen changes.
                    dialog.setListener(new AlertDialogOkWHandler.AlertDialogListener() {
                        @Override
                        public void onClickOkButton(DialogFragment dialog) {
                            Intent intent = new Intent(context, ProfileActivity.class);
                            // If a ProfileActivity is already in the task, CLEAR_TOP closes the
                            // activities above it and brings it forward instead of stacking a
                            // second copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            context.finish();
                        }
                    });
                    dialog.show(context.getFragmentManager(),"");
                }else{
                    AlertDialogOk alertDialog = AlertDialogOk.newInstance("Error!!", result.getResult());
                    alertDialog.show(context.getFragmentManager(),"");
                }
            } else {
                ResponseBody responseBody = response.errorBody();
                try {
                    AlertDialogOk alertDialog = AlertDialogOk.newInstance("Error!!", responseBody.string());
                    alertDialog.show(context.getFragmentManager(),"");
                    Log.d("Sp", responseBody.string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking fetch of a message string. It returns the body on 2xx, the error body's text on a
     * non-2xx status, and null on an I/O failure. On the error path, callers receive the error
     * text in place of the message.
     */
    public String getMessageBusiness(){
        Call<String> call = TruekApi.getClient().getMessageBusiness();
        try {
            Response<String> response = call.execute();
            if(response.isSuccessful()) {
                String messageBusiness= response.body();
                return messageBusiness;
            } else {
                ResponseBody responseBody = response.errorBody();
                String messageBusiness = "";
                try {
                    messageBusiness = responseBody.string();
                    Log.d("Sp", responseBody.string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return messageBusiness;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blocking fetch of the articles for one business id. It returns null on an HTTP error or I/O
     * failure.
     */
    public List<Article> getArticlesByBusiness(String idBusiness){
        Call<List<Article>> call = TruekApi.getClient().getArticlesByBusiness(idBusiness);
        try {
            Response<List<Article>> response = call.execute();
            if(response.isSuccessful()) {
                List<Article> listArticles = response.body();
                return listArticles;
            } else {
                ResponseBody responseBody = response.errorBody();
                try {
                    Log.d("Sp", responseBody.string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Serializes the whole order to one JSON string with Gson and sends it as a single parameter.
     * The method returns true only when four conditions all hold: a 2xx status, a non-null body,
     * no error, and a non-empty order field. The two server-side rejections show a dialog, while
     * HTTP and I/O failures only log and return false.
     */
    public boolean sendOrder(OrderRequest orderRequest){
        Gson gson = new Gson();
        String json = gson.toJson(orderRequest);
        Call<ResultSendOrder> call = TruekApi.getClient().sendOrder(json);
        try {
            Response<ResultSendOrder> response = call.execute();
            if(response.isSuccessful()) {
                ResultSendOrder resultSendOrder = response.body();
                // Error is checked before order, so a reply that carries both an error and an
                // order counts as a failure.
                if(resultSendOrder != null && resultSendOrder.getError() != null){
                    AlertDialogOk alertDialog = AlertDialogOk.newInstance("Error", resultSendOrder.getError());
                    alertDialog.show(context.getFragmentManager(),"");
                    return false;
                }else{
                    // A null body fails both checks and ends in the generic send-failed dialog, as
                    // does a reply whose order field is empty.
                    if(resultSendOrder != null && !resultSendOrder.getOrder().isEmpty()){
                        return true;
                    }else{
                        AlertDialogOk alertDialog = AlertDialogOk.newInstance("Error", "Error al enviar el pedido!!");
                        alertDialog.show(context.getFragmentManager(),"");
                        return false;
                    }
                }
            } else {
                ResponseBody responseBody = response.errorBody();
                try {
                    Log.d("Sp", responseBody.string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
