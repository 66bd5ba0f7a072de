package com.dranelio.truek;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dranelio.truek.controllers.MainActivity;
import com.dranelio.truek.controllers.SearchRangeActivity;
import com.dranelio.truek.controllers.WelcomeActivity;
import com.dranelio.truek.uicomponents.CircularImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainFlowTest extends TruekTestSupport {

    @Test
    public void splashShowsStoredUserAndOpensMainAfterThreeSeconds() throws Exception {
        login("1", "Ana", "perfil.png");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("Ana ", ((TextView) welcome.findViewById(R.id.textNombre)).getText().toString());

        CircularImageView picture = welcome.findViewById(R.id.picture);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(welcome).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        follow(welcome, MainActivity.class);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 4);
    }

    @Test
    public void mainListsNearbyBusinessesAndReloadsWithTheChosenRange() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rvBusiness);
        waitForRows(list, 2);

        main.findViewById(R.id.btnRange).performClick();
        SearchRangeActivity range = follow(main, SearchRangeActivity.class);
        range.findViewById(R.id.btn15km).performClick();
        shadowOf(main).receiveResult(range.getIntent(), shadowOf(range).getResultCode(), shadowOf(range).getResultIntent());
        waitForRows(list, 3);
    }
}
