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
import org.robolectric.shadows.ShadowDialog;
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
        final Object[] before = {list.getAdapter(), a.zHiddenPlayerAdapter, a.zAvatarAdapter};
        a.dbFacade.getAllEventTodayAndBeyondAndMyStatuses(a, list, null);
        waitUntil(() -> list.getAdapter() != before[0]);
        list.getAdapter().getView(0, null, list);
        waitUntil(() -> a.zHiddenPlayerAdapter != before[1] || a.zAvatarAdapter != before[2]);
        assertEquals(game.getObjectId(), a.currentEventOnGameScreen.objectID);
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

    private static boolean flag(ParseObject game, String userId, String key) {
        try {
            return ParseQuery.getQuery("Registration").whereEqualTo("Event_ID", game)
                    .whereEqualTo("author", ParseUser.createWithoutData(ParseUser.class, userId)).getFirst().getBoolean(key);
        } catch (ParseException e) {
            return false;
        }
    }

    /** Opens the menu of the user's row in a host's list and taps one of its items. */
    private static void rowMenu(MainActivity a, registrationAdapter list, int listId, String userId, int item) {
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItem(i).userIDObject.equals(userId))
                list.getView(i, null, (ListView) a.findViewById(listId)).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    private static void register(final MainActivity a, final ParseObject game) {
        openGame(a, game);
        a.findViewById(R.id.register_unregisterBtn).performClick();
        waitUntil(() -> "pending".equals(a.myEventsAndStatus.get(game.getObjectId())));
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

    @Test
    public void hostAcceptsHidesAndBringsBack() throws Exception {
        signUp(unique("host"));
        String host = keep();
        final ParseObject g1 = newGame(), g2 = newGame();
        register(signUp(unique("plr")), g1);
        String player = keep(), pId = ParseUser.getCurrentUser().getObjectId();
        MainActivity p2 = signUp(unique("pest"));
        String p2Id = ParseUser.getCurrentUser().getObjectId();
        register(p2, g1);
        register(p2, g2);

        final MainActivity h = again(host);
        openGame(h, g1);
        assertEquals(2, h.zPendingPlayerAdapter.getCount());
        rowMenu(h, h.zPendingPlayerAdapter, R.id.player_pending_list, p2Id, R.id.hidePlayerLayout);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonYesDialog).performClick(); // always
        waitUntil(() -> flag(g1, p2Id, "hide"));
        rowMenu(h, h.zPendingPlayerAdapter, R.id.player_pending_list, pId, R.id.hidePlayerLayout);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonNodialog).performClick(); // this game only
        waitUntil(() -> flag(g1, pId, "hide"));

        openGame(h, g1);
        assertEquals(2, h.zHiddenPlayerAdapter.getCount());
        rowMenu(h, h.zHiddenPlayerAdapter, R.id.player_hidden_list, pId, R.id.backWaitingLayout);
        waitUntil(() -> !flag(g1, pId, "hide"));
        openGame(h, g1);
        assertEquals(1, h.zPendingPlayerAdapter.getCount());
        rowMenu(h, h.zPendingPlayerAdapter, R.id.player_pending_list, pId, R.id.addInGameLayout);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonYesDialog).performClick();
        waitUntil(() -> flag(g1, pId, "accepted"));

        openGame(h, g2); // the always hidden player's request here is hidden by itself
        assertEquals(1, h.zHiddenPlayerAdapter.getCount());
        assertEquals(0, h.zPendingPlayerAdapter.getCount());
        assertTrue(flag(g2, p2Id, "hide"));

        final MainActivity p = again(player);
        openGame(p, g1);
        assertEquals("accepted", p.myEventsAndStatus.get(g1.getObjectId()));
        assertEquals("השתתפותך במשחק אושרה", text(p, R.id.eventStatusG));
        g1.delete();
        g2.delete();
    }
}
