/*
 * Tests joining and leaving games, the host's handling of requests, messages between host and
 * players, cancelling a game and invitations, all against the live server. Tests switch users: the
 * value keep() returns is later handed to comeBack to act as that user again. openGame drives the
 * app's own event loading with its open-after-load fields, so the game page for a given objectId
 * opens. registrations and flag read "Registration" rows back from the server, and waitUntil polls
 * until asynchronous answers arrive.
 */
package com.software.mizz.pokerfriends;

import static com.software.mizz.pokerfriends.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParticipationTest extends AppTestSupport {



    private static ParseObject newGame() throws ParseException {
        ParseObject game = new ParseObject("Events");
        game.put("Game_type", "טקסס הולדם");
        game.put("City", unique("עיר"));
        game.put("Full_Address", "הרצל 1");
        // Three days ahead (3 × 86400000 ms), so the game is upcoming.
        game.put("When", new Date(System.currentTimeMillis() + 3 * 86400000L));
        // The current user at call time becomes the host.
        game.put("author", ParseUser.getCurrentUser());
        game.save();
        return game;
    }

    /** Opens the game's page as a tap on a message about it does. */
    private static void openGame(final MainActivity a, ParseObject game) {
        // The first load must finish, or it could consume the open flags below.
        waitUntil(() -> a.finishedCountCreated);
        // With these two fields set, loading and drawing the event list opens this game's page, as
        // the final assert checks.
        a.openEventAfteCreating = true;
        a.openEventAfteCreatingObjectID = game.getObjectId();
        final ListView list = (ListView) a.findViewById(R.id.event_list);
        // Adapter instances are kept so the waits below detect a fresh adapter by identity.
        final Object[] before = {list.getAdapter(), a.zHiddenPlayerAdapter, a.zAvatarAdapter};
        a.dbFacade.getAllEventTodayAndBeyondAndMyStatuses(a, list, null);
        waitUntil(() -> list.getAdapter() != before[0]);
        // Asking for the first row's view is what starts the open in this flow.
        list.getAdapter().getView(0, null, list);
        // A new hidden or avatar adapter means the game page has loaded its player lists.
        waitUntil(() -> a.zHiddenPlayerAdapter != before[1] || a.zAvatarAdapter != before[2]);
        assertEquals(game.getObjectId(), a.currentEventOnGameScreen.objectID);
    }

    private static List<ParseObject> registrations(ParseObject game) throws ParseException {
        return ParseQuery.getQuery("Registration").whereEqualTo("Event_ID", game).find();
    }

    private static void answer(String line, boolean yes) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A null line is for dialogs that only confirm; otherwise the dialog's view is an EditText
        // that takes the typed line.
        if (line != null)
            ((EditText) org.robolectric.Shadows.shadowOf(d).getView()).setText(line);
        d.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    private static boolean flag(ParseObject game, String userId, String key) {
        try {
            // getFirst throws when no row matches, so a missing registration reads as false and a
            // waiting caller keeps polling.
            return ParseQuery.getQuery("Registration").whereEqualTo("Event_ID", game)
                    .whereEqualTo("author", ParseUser.createWithoutData(ParseUser.class, userId)).getFirst().getBoolean(key);
        } catch (ParseException e) {
            return false;
        }
    }

    /** Opens the menu of the user's row in a host's list and taps one of its items. */
    private static void rowMenu(MainActivity a, registrationAdapter list, int listId, String userId, int item) {
        // Tapping the user's row opens its menu dialog; the item is then tapped in the latest
        // dialog.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItem(i).userIDObject.equals(userId))
                list.getView(i, null, (ListView) a.findViewById(listId)).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    private static void register(final MainActivity a, final ParseObject game) {
        openGame(a, game);
        a.findViewById(R.id.register_unregisterBtn).performClick();
        // "pending" appears once the server has stored the request.
        waitUntil(() -> "pending".equals(a.myEventsAndStatus.get(game.getObjectId())));
    }



    /** Lets two seconds of answers from the server come in. */
    private static void quiet() {
        // Waits on wall-clock time rather than the looper, giving late callbacks a chance to show
        // up before an absence is asserted.
        long until = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > until);
    }

    private static void toast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting clears the toast history, so the next toast() or shownToastCount starts from
        // nothing.
        ShadowToast.reset();
    }

    private static AlertDialog saying(String message) {
        // String.valueOf turns a null message into "null", so the wait keeps polling instead of
        // throwing.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the button's handler posted.
        ShadowLooper.idleMainLooper();
    }


    /** In the list of the games I host, taps the game (which invites to it). */
    private static void tapHosted(MainActivity a, ParseObject game) {
        // Both flags set means the list is in the mode where tapping a hosted game sends the
        // invitation.
        waitUntil(() -> a.after_clicl_title_event && a.IAmInvitingNow_OK);
        ListView list = a.findViewById(R.id.event_list);
        // With two hosted games the adapter holds three items (checked in the invite test), so
        // index 0 is not a game and is skipped.
        for (int i = 1; i < a.zEventAdapter.getCount(); i++)
            if (a.zEventAdapter.getItem(i).objectID.equals(game.getObjectId()))
                list.getAdapter().getView(i, null, list).performClick();
    }


    @Test
    public void registerLeaveAndHostCancels() throws Exception {
        signUp(unique("host"));
        String host = keep();
        // Made while the host is signed in, so the host is its author.
        final ParseObject game = newGame();
        final MainActivity p = signUp(unique("plr"));
        register(p, game);
        assertEquals("בקשתך למשחק נקלטה", ShadowToast.getTextOfLatestToast());
        assertEquals("סטטוס: ממתין לאישור המארח", text(p, R.id.eventStatusG));
        // The request is one "Registration" row on the server.
        assertEquals(1, registrations(game).size());

        p.findViewById(R.id.register_unregisterBtn).performClick();
        // Leaving asks for confirmation, with no text to type.
        answer(null, true);
        waitUntil(() -> !p.myEventsAndStatus.containsKey(game.getObjectId()));
        assertEquals("רישומך למשחק בוטל", ShadowToast.getTextOfLatestToast());
        // Registering again files a fresh pending request.
        p.findViewById(R.id.register_unregisterBtn).performClick();
        waitUntil(() -> "pending".equals(p.myEventsAndStatus.get(game.getObjectId())));

        final MainActivity h = comeBack(host);
        waitUntil(() -> h.finishedCountCreated);
        click(h, "creator");
        // These clicks are expected to lead to the game page, which the wait below checks.
        click(h, game.getObjectId());
        waitUntil(() -> shown(h, R.id.gamePageLayout) && h.currentEventOnGameScreen != null);
        h.findViewById(R.id.register_unregisterBtn).performClick();
        // A blank reason leaves the game in place, as the count then shows.
        answer(" ", true); // no reason, no cancel
        quiet();
        assertEquals(1, ParseQuery.getQuery("Events").whereEqualTo("objectId", game.getObjectId()).count());
        h.findViewById(R.id.register_unregisterBtn).performClick();
        answer("גשם", true);
        // A real reason cancels it: the game and all its registrations are removed.
        AlertDialog cancelled = saying("המשחק בוטל");
        waitUntil(() -> { try { return registrations(game).isEmpty(); } catch (ParseException e) { return false; } });
        assertEquals(0, ParseQuery.getQuery("Events").whereEqualTo("objectId", game.getObjectId()).count());
        // Cleared so the wait below sees the reload that follows the dialog.
        h.finishedCountCreated = false;
        ok(cancelled); // back to the games list, loaded again
        waitUntil(() -> shown(h, R.id.eventsPageLayout) && h.finishedCountCreated);
        for (int i = 0; i < h.zEventAdapter.getCount(); i++)
            assertNotEquals(game.getObjectId(), h.zEventAdapter.getItem(i).objectID);
        // The host title starts with the number of games he hosts.
        assertTrue(h.titleHost.title_string.startsWith("0 ")); // he hosts no game now
    }

    @Test
    public void hostAcceptsHidesAndBringsBack() throws Exception {
        signUp(unique("host"));
        String host = keep();
        final ParseObject g1 = newGame(), g2 = newGame();
        register(signUp(unique("plr")), g1);
        String player = keep(), pId = me();
        MainActivity p2 = signUp(unique("pest"));
        String p2Id = me();
        // p2 asks to join both games, so hiding him in all games can be seen reaching g2.
        register(p2, g1);
        register(p2, g2);

        final MainActivity h = comeBack(host);
        openGame(h, g1);
        // Both players' requests are pending.
        assertEquals(2, h.zPendingPlayerAdapter.getCount());
        rowMenu(h, h.zPendingPlayerAdapter, R.id.player_pending_list, p2Id, R.id.hidePlayerLayout);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonYesDialog).performClick(); // always
        waitUntil(() -> flag(g1, p2Id, "hide"));
        rowMenu(h, h.zPendingPlayerAdapter, R.id.player_pending_list, pId, R.id.hidePlayerLayout);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonNodialog).performClick(); // this game only
        // Hiding for this game only still moves the row, so the hidden list now holds both
        // players.
        waitUntil(() -> flag(g1, pId, "hide") && h.zHiddenPlayerAdapter.getCount() == 2);
        rowMenu(h, h.zHiddenPlayerAdapter, R.id.player_hidden_list, pId, R.id.backWaitingLayout);
        // Bringing the player back clears "hide" and returns him to pending.
        waitUntil(() -> !flag(g1, pId, "hide") && h.zPendingPlayerAdapter.getCount() == 1);
        rowMenu(h, h.zPendingPlayerAdapter, R.id.player_pending_list, pId, R.id.addInGameLayout);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonYesDialog).performClick();
        // Accepting sets "accepted" and moves the row to the accepted list, leaving pending empty.
        waitUntil(() -> flag(g1, pId, "accepted") && h.zPlayerAdapter.getCount() == 1);
        assertEquals(0, h.zPendingPlayerAdapter.getCount());

        openGame(h, g2); // the always hidden player's request here is hidden by itself
        assertEquals(1, h.zHiddenPlayerAdapter.getCount());
        assertEquals(0, h.zPendingPlayerAdapter.getCount());
        assertTrue(flag(g2, p2Id, "hide"));

        final MainActivity p = comeBack(player);
        openGame(p, g1);
        assertEquals("accepted", p.myEventsAndStatus.get(g1.getObjectId()));
        assertEquals("השתתפותך במשחק אושרה", text(p, R.id.eventStatusG));
        // The games are deleted on the server so runs do not pile them up.
        g1.delete();
        g2.delete();
    }

    @Test
    public void messagesToTheHostAndToThePlayers() throws Exception {
        signUp(unique("host"));
        String host = keep(), hostId = me();
        ParseObject game = newGame();
        final MainActivity p = signUp(unique("plr"));
        // The registration is saved already accepted, skipping the request flow.
        save("Registration", "Event_ID", game, "author", ParseUser.getCurrentUser(), "accepted", true, "hide", false, "invited", false);
        openGame(p, game);
        // Both message buttons carry the host's id as their tag.
        assertEquals(hostId, p.findViewById(R.id.msgotoHostUpper).getTag());
        assertEquals(hostId, p.findViewById(R.id.emailAllBtnG).getTag());
        p.findViewById(R.id.msgotoHostUpper).performClick();
        answer("מגיע בשמונה", true);
        toast("ההודעה נשלחה");
        p.findViewById(R.id.emailAllBtnG).performClick();
        // A blank line is not sent, so no toast appears in the quiet window.
        answer(" ", true); // an empty line is not sent
        quiet();
        assertEquals(0, ShadowToast.shownToastCount());
        p.findViewById(R.id.emailAllBtnG).performClick();
        answer("אביא קלפים", true);
        toast("ההודעה נשלחה");

        final MainActivity h = comeBack(host);
        openGame(h, game);
        h.findViewById(R.id.emailAllBtnG).performClick();
        answer("מתחילים בתשע", true);
        toast("ההודעה נשלחה");
        ListView accepted = h.findViewById(R.id.player_accepted_list);
        // Each accepted row has its own message button; this one messages that player.
        accepted.getAdapter().getView(0, null, accepted).findViewById(R.id.playerSendMsgBtn).performClick();
        answer("אל תאחר", true);
        toast("ההודעה נשלחה");
        h.findViewById(R.id.register_unregisterBtn).performClick();
        answer("חולה", true); // the accepted players are told
        // With accepted players the cancel notice also says they will be told.
        saying("המשחק בוטל. הודעת ביטול תישלח לכל השחקנים המשתתפים");
    }

    @Test
    public void hostInvitesPickedFriendsAndGroupAndThePlayerAccepts() throws Exception {
        String nick = unique("plr"), group = unique("grp");
        signUp(nick);
        String player = keep(), pId = me();
        signUp(unique("mem"));
        String memberId = me();
        final MainActivity h = signUp(unique("host"));
        // The two rows put the host once as player2 and once as player1, so both sides of a
        // friendship count.
        save("Friendships", "player1", me(), "player2", pId);
        save("Friendships", "player1", memberId, "player2", me());
        h.myGroupsFacade.createNewGroup(group);
        // The group holds the member, who is invited through it below.
        h.myGroupsFacade.addUserToGroup(group, memberId);
        final ParseObject game = newGame();
        openGame(h, game);
        h.findViewById(R.id.invitefriends2GameBtn).performClick();
        assertTrue(shown(h, R.id.freindsScreenLayout) && !shown(h, R.id.gamePageLayout));
        // Pick mode is ready when the progress dialog is gone and the send button shows;
        // invite-all and pending requests stay hidden.
        waitUntil(() -> h.pickFriendsProgressDialog == null && shown(h, R.id.sendInvitePick));
        assertFalse(shown(h, R.id.inviteAllfriendsBtn) || shown(h, R.id.requests_pending_list));
        rowWith(h, R.id.my_friends_list, nick).performClick();
        rowWith(h, R.id.groups_players_list, group).performClick();
        // One friend and one group are picked.
        assertEquals(1, h.pickUsersToInvite.size());
        assertEquals(1, h.pickGroupsToInvite.size());
        h.findViewById(R.id.sendInvitePick).performClick();
        // The invite reaches the picked friend and also the group's member.
        waitUntil(() -> flag(game, pId, "invited") && flag(game, memberId, "invited"));
        ok(saying("ההזמנות למשחק נשלחו"));
        assertTrue(shown(h, R.id.gamePageLayout) && !shown(h, R.id.freindsScreenLayout) && !shown(h, R.id.sendInvitePick));

        final MainActivity p = comeBack(player);
        waitUntil(() -> p.finishedCountCreated);
        // On the player's next load the game shows as "invited".
        assertEquals("invited", p.myEventsAndStatus.get(game.getObjectId()));
        openGame(p, game);
        assertTrue(shown(p, R.id.invite_top));
        // Tapping the invitation accepts it, and the button then hides.
        p.findViewById(R.id.invite_top).performClick();
        waitUntil(() -> flag(game, pId, "accepted"));
        assertEquals("accepted", p.myEventsAndStatus.get(game.getObjectId()));
        assertFalse(shown(p, R.id.invite_top));
        game.delete();
    }

    @Test
    public void inviteFromAFriendsMenuOrAllFriendsToAGameIHost() throws Exception {
        String nick = unique("plr");
        signUp(nick);
        String pId = me();
        MainActivity h = signUp(unique("host"));
        save("Friendships", "player1", me(), "player2", pId);
        h.findViewById(R.id.menuFriendsBtn).performClick();
        waitUntil(() -> shown(h, R.id.inviteAllfriendsBtn));
        h.findViewById(R.id.inviteAllfriendsBtn).performClick();
        // With no hosted game, inviting all friends is refused and invite mode stays off.
        ok(saying("עליך לארח לפחות משחק אחד בכדי להזמין"));
        assertFalse(h.IAmInvitingNow_OK);

        final ParseObject g1 = newGame(), g2 = newGame();
        final MainActivity a = startApp();
        waitUntil(() -> a.finishedCountCreated);
        a.findViewById(R.id.menuFriendsBtn).performClick();
        waitUntil(() -> rowWith(a, R.id.my_friends_list, nick) != null);
        rowWith(a, R.id.my_friends_list, nick).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.inviteToaGameLayout).performClick();
        tapHosted(a, g1);
        assertEquals(3, a.zEventAdapter.getCount());
        ok(saying("ההזמנה למשחק נשלחה בהצלחה ל-" + nick));
        assertTrue(flag(g1, pId, "invited"));
        // The flag clears once the invite is done, and invite mode ends with it.
        waitUntil(() -> !a.after_clicl_title_event);
        assertFalse(a.IAmInvitingNow_OK);

        a.findViewById(R.id.menuFriendsBtn).performClick();
        waitUntil(() -> shown(a, R.id.inviteAllfriendsBtn));
        // a friend who already asked to join g2 is accepted by the invitation
        save("Registration", "Event_ID", g2, "author", ParseUser.createWithoutData(ParseUser.class, pId), "accepted", false, "invited", false, "hide", false);
        a.findViewById(R.id.inviteAllfriendsBtn).performClick();
        tapHosted(a, g2);
        saying("הזמנות למשחק נשלחו לכל החברים");
        waitUntil(() -> flag(g2, pId, "accepted"));
        g1.delete();
        g2.delete();
    }
}
