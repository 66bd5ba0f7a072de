/*
 * Holds the server base URLs, the endpoint paths the backend appends to them, and the
 * SharedPreferences file name and keys that store the signed-in user.
 */
package com.dranelio.truek.core;

/**
 * The endpoint paths below are relative to BACKEND_URL. The image paths are relative to
 * IMAGES_URL. The system properties truek.backend.url and truek.images.url point both elsewhere.
 */
public class TConstants {

    /**
     * Both base URLs are read once, when the class is first loaded, so setting the property
     * afterwards has no effect.
     */
    public static final String BACKEND_URL=System.getProperty("truek.backend.url", "https://marketplace.example/app/movil/");
    public static final String IMAGES_URL=System.getProperty("truek.images.url", "https://marketplace.example/app/adjuntos/");

    /**
     * These four share one script; the function parameter selects which list it returns.
     */
    public static final String GET_NEGOCIOS_URL="f.php?function=negocios";
    public static final String GET_PAISES_URL="f.php?function=paises";
    public static final String GET_PROVINCIAS_URL="f.php?function=provincias";
    public static final String GET_ESTADOS_URL="f.php?function=estados";
    public static final String LOGIN_URL="login.php";
    public static final String PAYMENT_URL="process_payment.php";
    public static final String REGISTER_URL="registrarusuario.php";
    public static final String REGISTERBYFB_URL="registrousuarioface.php";
    public static final String GET_DATOSUSUARIO_URL="datosusuario.php";
    public static final String REGISTER_BUSINESS_URL="registrarnegocio.php";
    public static final String EDIT_BUSINESS_URL="editarnegocio.php";
    public static final String GET_DATOSVENDEDOR_URL="verificarvendedor.php";
    public static final String MESSAGE_BUSINESS="message_business.php";
    /**
     * Ends in "?" so callers can append their query parameters directly.
     */
    public static final String GET_NEGOCIOSXKM_URL="negociosxrango.php?";
    public static final String GET_NEGOCIOSXUSUARIO_URL="negociosxusuario.php";
    public static final String GET_ARTICLES_BUSINESS="articulosxnegocio.php";
    public static final String POST_ORDER="order.php";


    /**
     * File name and keys used by WelcomeActivity as literal strings, so renaming one here without
     * changing it there makes stored values unreadable.
     */
    public static final String prefs = "Truek";
    public static final String name="Name";
    public static final String lastName="LastName";
    public static final String email="Email";
    public static final String idUser="IdUser";
    public static final String image="Image";
}
