/*
 * Tests how pushed messages are stored, counted, listed and acted on, running the app under
 * Robolectric against the server. The push helper broadcasts an intent whose "com.parse.Data"
 * extra is a JSON object with "alert" and "moredata", then idles the main looper so the receiver's
 * work lands before any assertion. Checks read back the "POKER_FRIENDS" shared preferences and the
 * label of the messages button, and follow taps through dialogs to the friends and game screens.
 * Tests that open a game first save an "Events" row, so its objectId can travel in "moredata".
 */
package com.software.mizz.pokerfriends;

import static com.software.mizz.pokerfriends.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTestSupport {

    /** A push as Parse delivers it: to the manifest's receiver. */
    private static void push(String action, String alert, String moredata) throws Exception {
        // "alert" is the text the user sees; "moredata" carries a game objectId or is empty when
        // the message points to no game.
        JSONObject data = new JSONObject().put("alert", alert).put("moredata", moredata);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra("com.parse.Data", data.toString()));
        // Running the queued main-looper work here means preferences and views are already updated
        // when the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static SharedPreferences prefs() {
        // Name and mode must match what the app itself opens, or the test would read a separate,
        // empty store.
        return RuntimeEnvironment.getApplication().getSharedPreferences("POKER_FRIENDS", Context.MODE_PRIVATE);
    }

    private static String messagesControl(MainActivity a) {
        // The label carries the unread count, as in "הודעות (2)", and is plain "הודעות" when
        // nothing is unread.
        return ((Button) a.findViewById(R.id.menuMessagesBtn)).getText().toString();
    }

    private static ParseObject newGame() throws Exception {
        ParseObject game = new ParseObject("Events");
        game.put("author", ParseUser.getCurrentUser());
        // 86400000 ms is one day, so the game lies a day in the future.
        game.put("When", new Date(System.currentTimeMillis() + 86400000L));
        game.put("Game_type", "טקסס הולדם");
        game.put("City", unique("city"));
        // save() blocks until the server answers, so getObjectId() is already set when the game is
        // returned.
        game.save();
        return game;
    }

    @Test
    public void pushIsKeptAndCountedOnEventsPage() throws Exception {
        signUp(unique("push"));
        push("com.parse.push.intent.RECEIVE", "קיבלת הצעת חברות מ-דני", "");
        push("com.parse.push.intent.RECEIVE", "הוזמנת להשתתף במשחק בחיפה", "g1");
        // Each RECEIVE push raises countMsg. The second message's text sits under key "2" and its
        // moredata under "2_2".
        assertEquals(2, prefs().getInt("countMsg", 0));
        assertEquals("הוזמנת להשתתף במשחק בחיפה", prefs().getString("2", null));
        assertEquals("g1", prefs().getString("2_2", null));
        // A fresh start reads the stored count into the button label.
        assertEquals("הודעות (2)", messagesControl(startApp()));
    }

    @Test
    public void messagesScreenListsMarksSeenAndOffersFriends() throws Exception {
        final MainActivity a = signUp(unique("screen"));
        push("com.parse.push.intent.RECEIVE", "קיבלת הצעת חברות מ-דני", "");
        push("com.parse.push.intent.RECEIVE", "בוטל המשחק בחיפה", "");
        a.findViewById(R.id.menuMessagesBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(a, R.id.messagesScreenLayout));
        assertFalse(shown(a, R.id.eventsPageLayout));
        ListView list = (ListView) a.findViewById(R.id.my_messages_new);
        // Rows come newest first: the cancel message pushed second is row 0, and the friend
        // request is row 1.
        assertEquals(2, list.getChildCount());
        // The row title "משחק בוטל" is not the pushed text, so the screen derives a heading from
        // the message.
        assertEquals("משחק בוטל", ((TextView) list.getChildAt(0).findViewById(R.id.newMessagesNameA)).getText().toString());
        assertEquals(R.drawable.button_cancel1, Shadows.shadowOf(list.getChildAt(0).findViewById(R.id.newMessagesImageA).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.star1, Shadows.shadowOf(list.getChildAt(1).findViewById(R.id.newMessagesImageA).getBackground()).getCreatedFromResId());

        // Going back marks the messages as seen, so the label loses its count.
        a.onBackPressed();
        assertTrue(shown(a, R.id.eventsPageLayout));
        assertEquals("הודעות", messagesControl(a));

        a.findViewById(R.id.menuMessagesBtn).performClick();
        ShadowLooper.idleMainLooper();
        // Row 1 is the friend request; confirming its dialog leads to the friends screen, which
        // appears asynchronously, hence the wait.
        list.getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !shown(a, R.id.messagesScreenLayout));
        assertTrue(shown(a, R.id.freindsScreenLayout));
    }

    @Test
    public void gameMessageOpensThatGame() throws Exception {
        final MainActivity a = signUp(unique("game"));
        ParseObject game = newGame();
        // moredata holds the game's objectId, which is what lets tapping the message open that
        // game.
        push("com.parse.push.intent.RECEIVE", "הוזמנת להשתתף במשחק", game.getObjectId());
        a.findViewById(R.id.menuMessagesBtn).performClick();
        ShadowLooper.idleMainLooper();
        ((ListView) a.findViewById(R.id.my_messages_new)).getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shown(a, R.id.gamePageLayout));
        assertFalse(shown(a, R.id.messagesScreenLayout));
        // The city is unique per run, so a match proves the right game was opened.
        assertTrue(((TextView) a.findViewById(R.id.cityNameG)).getText().toString().contains(game.getString("City")));
    }

    @Test
    public void openedNotificationStartsAppShowsMessageAndOpensGame() throws Exception {
        signUp(unique("open"));
        ParseObject game = newGame();
        // Set up, paused and stopped, the activity is no longer active, so an OPEN push has to
        // start a new one.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        assertFalse(MainActivity.isActive());
        push("com.parse.push.intent.OPEN", "הוזמנת להשתתף במשחק בעכו", game.getObjectId());
        // The receiver started MainActivity. The captured intent is what builds the next activity,
        // so the message reaches it.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        final MainActivity a = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // Matching the exact class Dialog skips AlertDialogs. The message dialog's content view
        // holds the list as its first child.
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d.getClass() == Dialog.class).findFirst().get();
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("הוזמנת להשתתף במשחק בעכו", ((TextView) list.getChildAt(0).findViewById(R.id.messageTxt)).getText().toString());
        // After being shown, the "openAppMessage" entry is removed, so the message is not shown
        // again.
        assertFalse(prefs().contains("openAppMessage"));
        waitUntil(() -> shown(a, R.id.gamePageLayout));
        assertTrue(((TextView) a.findViewById(R.id.cityNameG)).getText().toString().contains(game.getString("City")));
    }

    @Test
    public void openedNotificationWhileRunningBlinks() throws Exception {
        MainActivity a = signUp(unique("blink"));
        push("com.parse.push.intent.RECEIVE", "הודעה מחבר: שלום", "");
        push("com.parse.push.intent.OPEN", "הודעה מחבר: שלום", "");
        // With the app running, OPEN starts no activity; instead the messages button animates and
        // the count stays.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(Shadows.shadowOf((android.view.View) a.findViewById(R.id.menuMessagesBtn)).getAnimations().isEmpty());
        assertEquals("הודעות (1)", messagesControl(a));

        // A later start finds nothing pending, so no plain Dialog is shown.
        startApp(); // a later plain start shows it no more
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.getClass() == Dialog.class));
    }
}
