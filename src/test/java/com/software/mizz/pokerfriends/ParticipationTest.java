package com.software.mizz.pokerfriends;

import static com.software.mizz.pokerfriends.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParticipationTest {

    /** Gives the signed-in user a password, so that the test can sign him in again; returns his username. */
    private static String keep() throws ParseException {
        ParseUser.getCurrentUser().setPassword("pw");
        ParseUser.getCurrentUser().save();
        return ParseUser.getCurrentUser().getUsername();
    }

    private static MainActivity again(String username) throws ParseException {
        ParseUser.logOut();
        ParseUser.logIn(username, "pw");
        return startApp();
    }

    private static ParseObject newGame() throws ParseException {
        ParseObject game = new ParseObject("Events");
        game.put("Game_type", "טקסס הולדם");
        game.put("City", unique("עיר"));
        game.put("Full_Address", "הרצל 1");
        game.put("When", new Date(System.currentTimeMillis() + 3 * 86400000L));
        game.put("author", ParseUser.getCurrentUser());
        game.save();
        return game;
    }

    /** Opens the game's page as a tap on a message about it does. */
    private static void openGame(final MainActivity a, ParseObject game) {
        a.openEventAfteCreating = true;
        a.openEventAfteCreatingObjectID = game.getObjectId();
        final ListView list = (ListView) a.findViewById(R.id.event_list);
        a.dbFacade.getAllEventTodayAndBeyondAndMyStatuses(a, list, null);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list);
        waitUntil(() -> shown(a, R.id.gamePageLayout) && a.currentEventOnGameScreen != null);
    }

    private static List<ParseObject> registrations(ParseObject game) throws ParseException {
        return ParseQuery.getQuery("Registration").whereEqualTo("Event_ID", game).find();
    }

    private static void answer(String line, boolean yes) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (line != null)
            ((EditText) org.robolectric.Shadows.shadowOf(d).getView()).setText(line);
        d.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void registerLeaveAndHostCancels() throws Exception {
        signUp(unique("host"));
        String host = keep();
        final ParseObject game = newGame();
        final MainActivity p = signUp(unique("plr"));
        openGame(p, game);
        p.findViewById(R.id.register_unregisterBtn).performClick();
        waitUntil(() -> "pending".equals(p.myEventsAndStatus.get(game.getObjectId())));
        assertEquals("בקשתך למשחק נקלטה", ShadowToast.getTextOfLatestToast());
        assertEquals("סטטוס: ממתין לאישור המארח", text(p, R.id.eventStatusG));
        assertEquals(1, registrations(game).size());

        p.findViewById(R.id.register_unregisterBtn).performClick();
        answer(null, false);
        assertEquals("pending", p.myEventsAndStatus.get(game.getObjectId()));
        p.findViewById(R.id.register_unregisterBtn).performClick();
        answer(null, true);
        waitUntil(() -> !p.myEventsAndStatus.containsKey(game.getObjectId()));
        assertEquals("רישומך למשחק בוטל", ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.register_unregisterBtn).performClick();
        waitUntil(() -> "pending".equals(p.myEventsAndStatus.get(game.getObjectId())));

        final MainActivity h = again(host);
        openGame(h, game);
        h.findViewById(R.id.register_unregisterBtn).performClick();
        answer(" ", true);
        waitUntil(() -> true);
        assertEquals(1, ParseQuery.getQuery("Events").whereEqualTo("objectId", game.getObjectId()).count());
        h.findViewById(R.id.register_unregisterBtn).performClick();
        answer("גשם", true);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "המשחק בוטל".equals(String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(0, ParseQuery.getQuery("Events").whereEqualTo("objectId", game.getObjectId()).count());
        waitUntil(() -> { try { return registrations(game).isEmpty(); } catch (ParseException e) { return false; } });
    }
}
