/*
 * Checks how the app starts and how it reports the network. The splash shows the stored user and
 * opens MainActivity only after three seconds. MainActivity lists nearby businesses and reloads
 * when SearchRangeActivity returns a range. A connectivity broadcast reaches ObservableNetwork
 * observers as a TNetworkUtil code. Results that arrive on background threads are awaited with
 * waitFor and waitForRows rather than asserted at once.
 */
package com.dranelio.truek;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dranelio.truek.controllers.MainActivity;
import com.dranelio.truek.controllers.SearchRangeActivity;
import com.dranelio.truek.controllers.WelcomeActivity;
import com.dranelio.truek.uicomponents.CircularImageView;
import com.dranelio.truek.utils.network.ObservableNetwork;
import com.dranelio.truek.utils.network.TNetworkUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainFlowTest extends TruekTestSupport {

    @Test
    public void splashShowsStoredUserAndOpensMainAfterThreeSeconds() throws Exception {
        login("1", "Ana", "perfil.png");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("Ana ", ((TextView) welcome.findViewById(R.id.textNombre)).getText().toString());

        CircularImageView picture = welcome.findViewById(R.id.picture);
        // At 2.9 s nothing has started yet; another 0.2 s passes the 3 s mark, and then
        // MainActivity must start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(welcome).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        follow(welcome, MainActivity.class);
        // picture belongs to the splash, so its bitmap must finish loading even after MainActivity
        // has started.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 4);
        // Under wrap_content the picture measures to its bitmap, pass after pass.
        int wrap = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST);
        picture.measure(wrap, wrap);
        picture.measure(wrap, wrap);
        assertEquals(4, picture.getMeasuredWidth());
    }

    @Test
    public void mainListsNearbyBusinessesAndReloadsWithTheChosenRange() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rvBusiness);
        // The default range gives two rows.
        waitForRows(list, 2);

        main.findViewById(R.id.btnRange).performClick();
        SearchRangeActivity range = follow(main, SearchRangeActivity.class);
        range.findViewById(R.id.btn15km).performClick();
        // Robolectric does not carry results between activities, so the range screen's code and
        // intent are handed to MainActivity by hand.
        shadowOf(main).receiveResult(range.getIntent(), shadowOf(range).getResultCode(), shadowOf(range).getResultIntent());
        // The 15 km range brings in a third business.
        waitForRows(list, 3);

        // Back from the range screen returns RESULT_CANCELED and the list stays as it is.
        main.findViewById(R.id.btnRange).performClick();
        range = follow(main, SearchRangeActivity.class);
        range.onBackPressed();
        shadowOf(main).receiveResult(range.getIntent(), shadowOf(range).getResultCode(), shadowOf(range).getResultIntent());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(range).getResultCode());
        // The looper runs, then a short real sleep gives any background reload time to finish,
        // then the looper runs again, so a wrong reload would have had the chance to change the
        // count.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void connectivityBroadcastReachesObserversWithTheStatusCode() {
        List<Object> seen = new ArrayList<>();
        // Records every value passed to notifyObservers.
        Observer observer = (observable, value) -> seen.add(value);
        ObservableNetwork.getInstance().addObserver(observer);
        try {
            Application app = RuntimeEnvironment.getApplication();
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, TNetworkUtil reports TYPE_NOT_CONNECTED.
            shadowOf(cm).setActiveNetworkInfo(null);
            // The app must turn this broadcast into one updateValue call carrying that code.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList((Object) TNetworkUtil.TYPE_NOT_CONNECTED), seen);
        } finally {
            // The singleton outlives the test, so the observer is removed even when an assertion
            // fails; otherwise later broadcasts would keep adding to this list.
            ObservableNetwork.getInstance().deleteObserver(observer);
        }
    }
}
