package com.software.mizz.pokerfriends;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.parse.ParseUser;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.function.BooleanSupplier;

/** Drives MainActivity as a user does, against the running backend. */
class AppTestSupport {

    static void waitUntil(BooleanSupplier condition) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            main.idle();
            if (condition.getAsBoolean()) return;
            main.poll(100);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static boolean shown(MainActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void type(MainActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A first start: sign in, fill the welcome form and save it; returns the activity on the events page, its list loaded. */
    static MainActivity signUp(String nickname) {
        ParseUser.logOut();
        final MainActivity a = startApp();
        a.findViewById(R.id.welcomeFaceBookLogin).performClick();
        waitUntil(() -> shown(a, R.id.welcomeUpdateProfileLayout));
        type(a, R.id.welcomeuserNicknameEdit, nickname);
        type(a, R.id.welcomeuserAgeEdit, "30");
        a.findViewById(R.id.avatarImg2).performClick();
        a.findViewById(R.id.welcomeUserArrowNextLayout).performClick();
        waitUntil(() -> shown(a, R.id.eventsPageLayout) && a.finishedCountCreated);
        return a;
    }

    static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
    }
}
