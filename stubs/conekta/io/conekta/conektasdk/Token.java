// Stand-in for the Conekta Android SDK's tokenizer (billing service stand-in). It reaches no
// payment service: every card is declined with an "error" object unless a test's own call to
// setAcceptCards(true) makes it answer a "token" object. See README.md, "Stand-ins".
package io.conekta.conektasdk;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Token {

    public interface CreateToken {
        void onCreateTokenReady(JSONObject data);
    }

    private static boolean acceptCards = false;

    private final Activity activity;
    private CreateToken listener;

    public Token(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: whether create answers a token instead of the decline. */
    public static void setAcceptCards(boolean accept) {
        acceptCards = accept;
    }

    public void onCreateTokenListener(CreateToken listener) {
        this.listener = listener;
    }

    /** Answers the listener on the main thread, as the SDK does. */
    public void create(Card card) {
        // The card is never read. With setAcceptCards(true), any number, CVC or expiry gets a
        // token, whereas the real SDK sends the card to Conekta, which can refuse it.
        final JSONObject data = new JSONObject();
        try {
            if (acceptCards) {
                data.put("object", "token").put("id", "tok_" + UUID.randomUUID().toString().replace("-", ""));
            } else {
                data.put("object", "error")
                        .put("message_to_purchaser", "Tu tarjeta fue rechazada: no hay servicio de pagos disponible.");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onCreateTokenReady(data);
            }
        });
    }
}
