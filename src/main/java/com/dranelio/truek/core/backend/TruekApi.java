/*
 * Wraps the app's backend as a Retrofit service, with every call declared as an annotated method
 * on TkInterface and answers decoded by Gson into the app's model types. The static builder fixes
 * the base URL and the Gson converter once. getClient then builds a new OkHttpClient with two
 * interceptors, attaches it to that shared builder, creates the proxy, stores it in tkInterface
 * and returns it. Callers run the returned Call objects themselves, synchronously or with enqueue.
 */
package com.dranelio.truek.core.backend;

import com.dranelio.truek.core.TConstants;
import com.dranelio.truek.core.Pojos.Article;
import com.dranelio.truek.core.Pojos.Business;
import com.dranelio.truek.core.Pojos.Country;
import com.dranelio.truek.core.Pojos.Province;
import com.dranelio.truek.core.Pojos.State;
import com.dranelio.truek.core.Pojos.TUser;
import com.dranelio.truek.core.backend.client.response.ResultEditBusiness;
import com.dranelio.truek.core.backend.client.response.ResultPayment;
import com.dranelio.truek.core.backend.client.response.ResultRegBusiness;
import com.dranelio.truek.core.backend.client.response.ResultSendOrder;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class TruekApi {

    /**
     * Shared by every getClient call; builder.client(...) replaces the client on this same
     * instance each time, so the most recently built OkHttpClient is the one used by later builds.
     */
    private static Retrofit.Builder builder = new Retrofit.Builder()
            .baseUrl(TConstants.BACKEND_URL)
            .addConverterFactory(GsonConverterFactory.create());
    /**
     * Overwritten on every getClient call with a fresh proxy.
     */
    private static TkInterface tkInterface;

    public interface TkInterface {

        /**
         * Sends the email and password as the correo and contrasena form fields, and the JSON
         * reply is mapped onto TUser.
         */
        @FormUrlEncoded
        @POST("login.php")
        Call<TUser> login(@Field("correo") String correo, @Field("contrasena") String contrasena);

        @FormUrlEncoded
        @POST("registrarusuario.php")
        Call<TUser> register(
                @Field("nombre") String nombre,
                @Field("apellido_pat") String apellido_pat,
                @Field("apellido_mat") String apellido_mat,
                @Field("correo") String correo,
                @Field("contrasena") String contrasena,
                @Field("celular") String celular,
                @Field("telefono") String telefono,
                @Field("img") String img);

        /**
         * The body still passes through the Gson converter, so it is read as JSON into the String
         * rather than taken as raw text.
         */
        @GET("message_business.php")
        Call<String> getMessageBusiness();

        /**
         * Sends a smaller field set than register: no maternal surname, password or phone fields.
         */
        @FormUrlEncoded
        @POST("registrousuarioface.php")
        Call<TUser> registerByFB(
                @Field("nombre") String nombre,
                @Field("apellido_pat") String apellido_pat,
                @Field("correo") String correo,
                @Field("img") String img);

        @FormUrlEncoded
        @POST("verificarvendedor.php")
        Call<TUser> getSellerData(@Field("id_usu") String id_usu, @Field("concesion") String concesion);

        /**
         * Every value goes as a string form field, coordinates and opening hours included, so
         * callers format numbers and times before the call.
         */
        @FormUrlEncoded
        @POST("registrarnegocio.php")
        Call<ResultRegBusiness> registerBusiness(
                @Field("id_usuario") String id_usuario,
                @Field("clavevend") String clavevend,
                @Field("nombre") String nombre,
                @Field("tipo") String tipo,
                @Field("tel") String tel,
                @Field("calle") String calle,
                @Field("numero") String numero,
                @Field("colonia") String colonia,
                @Field("cp") String cp,
                @Field("pais") String pais,
                @Field("estado") String estado,
                @Field("municipio") String municipio,
                @Field("hi1") String hi1,
                @Field("hf1") String hf1,
                @Field("hi2") String hi2,
                @Field("hf2") String hf2,
                @Field("hh") String hh,
                @Field("longitud") String longitud,
                @Field("latitud") String latitud,
                @Field("descripcion") String descripcion,
                @Field("logo") String logo,
                @Field("foto") String foto);

        @FormUrlEncoded
        @POST("editarnegocio.php")
        Call<ResultEditBusiness> editBusiness(
                @Field("id_usuario") String id_usuario,
                @Field("id_negocio") String id_negocio,
                @Field("nombre") String nombre,
                @Field("tipo") String tipo,
                @Field("tel") String tel,
                @Field("calle") String calle,
                @Field("numero") String numero,
                @Field("colonia") String colonia,
                @Field("cp") String cp,
                @Field("pais") String pais,
                @Field("estado") String estado,
                @Field("municipio") String municipio,
                @Field("hi1") String hi1,
                @Field("hf1") String hf1,
                @Field("hi2") String hi2,
                @Field("hf2") String hf2,
                @Field("hh") String hh,
                @Field("longitud") String longitud,
                @Field("latitud") String latitud,
                @Field("descripcion") String descripcion,
                @Field("logo") String logo,
                @Field("foto") String foto);

        @GET("negociosxrango.php?")
        Call<List<Business>> getBusinessByRange(
                @Query("lat") String lat,
                @Query("lng") String lng,
                @Query("radius") String range);

        /**
         * Hits the same script as getBusinessByRange but never sends a radius parameter.
         */
        @GET("negociosxrango.php?")
        Call<List<Business>> getBusinessByLocation(
                @Query("lat") String lat,
                @Query("lng") String lng);


        /**
         * The function selector is fixed in the relative URL's query string, so getCountries,
         * getStates, getProvinces and getBusiness share one script and differ only in that value.
         */
        @GET("f.php?function=paises")
        Call<List<Country>> getCountries();

        @GET("f.php?function=estados")
        Call<List<State>> getStates();

        @GET("f.php?function=provincias")
        Call<List<Province>> getProvinces();

        @GET("f.php?function=negocios")
        Call<List<Business>> getBusiness();

        @FormUrlEncoded
        @POST("negociosxusuario.php")
        Call<List<Business>> getBusinessByUser(@Field("id_usu") String id_usu);

        @FormUrlEncoded
        @POST("articulosxnegocio.php")
        Call<List<Article>> getArticlesByBusiness(@Field("id_negocio") String id_negocio);

        @FormUrlEncoded
        @POST("datosusuario.php")
        Call<TUser> getUserData(@Field("id_usu") String id_usu);

        /**
         * The whole order travels in the single orderRequest field, so the caller serializes it to
         * a string beforehand.
         */
        @FormUrlEncoded
        @POST("order.php")
        Call<ResultSendOrder> sendOrder(@Field("orderRequest") String orderRequest);

        @FormUrlEncoded
        @POST("process_payment.php")
        Call<ResultPayment> payment(
                @Field("token") String token,
                @Field("id_negocio") String id_negocio,
                @Field("id_vendedor") String id_vendedor,
                @Field("consecion") String consecion);
    }


    /**
     * Builds a new OkHttpClient, Retrofit instance and proxy on each call, so callers that keep
     * the returned interface avoid repeating that work.
     */
    public static TkInterface getClient() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // Rebuilds each request with its own method and body and forwards it, so as written the
        // request reaches the server unchanged.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();

                Request.Builder requestBuilder = original.newBuilder()
                        .method(original.method(), original.body());

                Request request = requestBuilder.build();
                // proceed hands the copy to the next interceptor, logging, and returns the
                // server's response back up the chain.
                return chain.proceed(request);
            }
        });

        // request bodies carry passwords and payment tokens, so they are not logged
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Added after the pass-through interceptor, so it logs the request that interceptor
        // produced.
        httpClient.addInterceptor(logging);

        OkHttpClient client = httpClient.build();
        Retrofit retrofit = builder.client(client).build();
        // Retrofit builds a dynamic proxy here; each method's annotations are parsed the first
        // time that method is called.
        tkInterface = retrofit.create(TkInterface.class);
        return tkInterface;
    }

}
