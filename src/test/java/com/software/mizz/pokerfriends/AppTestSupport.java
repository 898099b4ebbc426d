package com.software.mizz.pokerfriends;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Drives MainActivity as a user does, against the running backend. */
public class AppTestSupport {

    /** Lets the answers to a test's last requests come in while it still runs, not in the next test's set-up. */
    @After
    public void settle() {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        long quietSince = System.currentTimeMillis();
        // Returns only after a full second in which the main looper had nothing queued.
        while (System.currentTimeMillis() - quietSince < 1000) {
            if (!main.isIdle())
                quietSince = System.currentTimeMillis();
            main.idle();
            // Waits up to 100 ms for new messages, so background answers can land between idles.
            main.poll(100);
        }
    }

    static void waitUntil(BooleanSupplier condition) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            // Queued tasks run before each check, so the condition sees their effects.
            main.idle();
            if (condition.getAsBoolean()) return;
            main.poll(100);
        }
        // Checked once more after the 30-second deadline, so a late success still passes.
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
        // At most six base-36 digits from the low part of nanoTime; two calls can still repeat.
        return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row of the list that shows the text, or null. */
    static View rowWith(MainActivity a, int listId, String text) {
        ListView list = a.findViewById(listId);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A fresh row is built from the adapter, so off-screen rows are found too; matching is
            // by contained text, ignoring case.
            View row = list.getAdapter().getView(i, null, list);
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return row;
        }
        return null;
    }

    /** Clicks the list row of the title of that type, or of the game with that id. */
    static void click(MainActivity a, String titleTypeOrId) {
        for (int i = 0; i < a.zEventAdapter.getCount(); i++) {
            eventBean b = a.zEventAdapter.getItem(i);
            if (titleTypeOrId.equals(b.iAM_Title ? b.title_type : b.objectID)) {
                // The click goes to the row view itself, so only listeners set on it in getView
                // react.
                a.zEventAdapter.getView(i, null, (ListView) a.findViewById(R.id.event_list)).performClick();
                return;
            }
        }
        fail("no row " + titleTypeOrId);
    }

    static String me() {
        // Needs a signed-in user; signed out, getCurrentUser returns null and this throws.
        return ParseUser.getCurrentUser().getObjectId();
    }

    static void save(String cls, Object... keyValues) throws ParseException {
        ParseObject o = new ParseObject(cls);
        for (int i = 0; i < keyValues.length; i += 2)
            o.put((String) keyValues[i], keyValues[i + 1]);
        o.save();
    }

    /** Gives the signed-in user a password, so the test can come back as him after others sign up. */
    static String keep() throws ParseException {
        ParseUser u = ParseUser.getCurrentUser();
        // comeBack logs in with this same password.
        u.setPassword("pw");
        u.save();
        return u.getUsername();
    }

    static MainActivity comeBack(String user) throws ParseException {
        ParseUser.logOut();
        ParseUser.logIn(user, "pw");
        MainActivity a = startApp();
        waitUntil(() -> a.currentUserNickname.length() > 0);
        return a;
    }
}
