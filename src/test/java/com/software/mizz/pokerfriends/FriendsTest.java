/*
 * Drives the friends screen end to end under Robolectric against the Parse backend. Each test
 * saves the users and the Friendships, Proposals, Events or Registration rows it needs, opens the
 * screen with a click, and checks the lists, the counters, the dialogs and the stored rows. The
 * private helpers wrap the common UI steps: menu clicks a row and returns the dialog it opens,
 * answer fills the latest text dialog and confirms it, and saying waits for an alert with an exact
 * message. Several tests switch users partway through, and each signUp or comeBack changes who is
 * signed in, so the order of the steps matters.
 */
package com.software.mizz.pokerfriends;

import static com.software.mizz.pokerfriends.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends AppTestSupport {

    @Test
    public void friendsScreenLoadsFoldsAndGoesBack() throws Exception {
        // The two other users are signed up before "me", so "me" ends up as the signed-in user and
        // me() returns its objectId in the save calls below.
        String friend = unique("fr"), proposer = unique("pr");
        String[] ids = others(friend, proposer);
        MainActivity a = signUp(unique("me"));
        save("Friendships", "player1", me(), "player2", ids[0]);
        // A proposal with rejected set to false is open, so it should be listed as a pending
        // request.
        save("Proposals", "author_id", ids[1], "Suggest_to", me(), "comment", "hello there", "rejected", false);
        click(a.findViewById(R.id.menuFriendsBtn));
        assertTrue(shown(a, R.id.freindsScreenLayout) && !shown(a, R.id.eventsPageLayout));
        // The lists fill asynchronously, so the test polls until both rows are bound. The pending
        // row carries the proposal's comment as well as the proposer's nickname, which the check a
        // few lines below relies on.
        waitUntil(() -> rowWith(a, R.id.my_friends_list, friend) != null && rowWith(a, R.id.requests_pending_list, "hello there") != null);
        assertEquals("מספר החברים שלי: 1", text(a, R.id.amountOfFreinds));
        assertEquals("מספר הצעות חברות ממתינות: 1", text(a, R.id.amountOfRequestedFriends));
        // No group was created, so the group counter reads 0.
        assertEquals("מספר קבוצות חברים: 0", text(a, R.id.amountOfcommentedFriendsHidden));
        assertNotNull(rowWith(a, R.id.requests_pending_list, proposer));

        // Each pair holds a fold button and the list it controls. The first click hides the list
        // and changes the label to the "show" text; the second click restores both.
        int[][] folds = {{R.id.hideFriendsblG, R.id.my_friends_list}, {R.id.hideForCommentedFriendsblG, R.id.requests_pending_list}};
        for (int[] f : folds) {
            click(a.findViewById(f[0]));
            assertFalse(shown(a, f[1]));
            assertEquals("הצג", text(a, f[0]));
            click(a.findViewById(f[0]));
            assertTrue(shown(a, f[1]));
            assertEquals("הסתר", text(a, f[0]));
        }
        // The flag is cleared before going back so that the wait afterwards sees the count reload
        // that the return to the events page starts, and not an earlier one.
        a.finishedCountCreated = false;
        a.onBackPressed();
        assertTrue(shown(a, R.id.eventsPageLayout) && !shown(a, R.id.freindsScreenLayout));
        waitUntil(() -> a.finishedCountCreated);
    }

    @Test
    public void friendshipOfferAcceptRejectEndAndNote() throws Exception {
        // Users b, c and a are signed up in that order. b and a are stored through keep() so that
        // comeBack can restart the app as them later.
        String bNick = unique("b"), cNick = unique("c"), aNick = unique("a");
        signUp(bNick);
        String bId = me(), bUser = keep();
        MainActivity c = signUp(cNick);
        String cId = me();
        // c's age is saved so that b's pending row can later show it in front of the note.
        ParseUser.getCurrentUser().put("age", 41);
        ParseUser.getCurrentUser().save();
        offer(c, bId, bNick, "from c");
        sent(c, bNick);
        MainActivity a = signUp(aNick);
        String aId = me(), aUser = keep();
        offer(a, bId, bNick, "let us play");
        sent(a, bNick);
        // A third offer from a to b, made from a fresh start, must be refused as already sent. The
        // query that follows checks that only the first proposal and its note were stored.
        offer(startApp(), bId, bNick, "again");
        saying("הצעת חברות ל-" + bNick + " כבר נשלחה בעבר");
        List<ParseObject> sent = ParseQuery.getQuery("Proposals").whereEqualTo("author_id", aId).whereEqualTo("Suggest_to", bId).find();
        assertEquals(1, sent.size());
        assertEquals("let us play", sent.get(0).getString("comment"));

        MainActivity b = openFriends(comeBack(bUser));
        waitUntil(() -> rowWith(b, R.id.requests_pending_list, "let us play") != null && rowWith(b, R.id.requests_pending_list, cNick) != null);
        View cRow = rowWith(b, R.id.requests_pending_list, cNick);
        click(menu(cRow).findViewById(R.id.commentPlayerLayout));
        rowWith(b, R.id.requests_pending_list, aNick); // another row is bound after c's
        // The note is shown on the row view captured before the menu opened, so that view is read
        // directly.
        answer("bluffs");
        assertEquals("גיל: 41. bluffs", ((TextView) cRow.findViewById(R.id.offeruserDetailsA)).getText().toString());
        // The row is looked up again because the list may have rebound its views since cRow was
        // taken.
        Dialog menu = menu(rowWith(b, R.id.requests_pending_list, cNick));
        click(menu.findViewById(R.id.deleteProposalLayout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonYesDialog));
        ok(saying("הצעת חברות מ" + cNick + " נדחתה."));
        waitUntil(() -> rowWith(b, R.id.requests_pending_list, cNick) == null);
        // Rejecting keeps the proposal row and sets its rejected flag. The row leaves the pending
        // list without being deleted.
        assertTrue(ParseQuery.getQuery("Proposals").whereEqualTo("author_id", cId).getFirst().getBoolean("rejected"));

        menu = menu(rowWith(b, R.id.requests_pending_list, aNick));
        assertEquals("הודעה מצורפת: let us play", ((TextView) menu.findViewById(R.id.showproposalTextLayoutTxt)).getText().toString());
        click(menu.findViewById(R.id.commentPlayerLayout));
        answer("plays tight");
        assertNotNull(rowWith(b, R.id.requests_pending_list, "plays tight"));
        // Accepting moves a from the pending list to the friends list, and the note written just
        // before goes with a.
        click(menu(rowWith(b, R.id.requests_pending_list, aNick)).findViewById(R.id.acceptFriendshipLayout));
        ok(saying("חברות עם " + aNick + " אושרה"));
        waitUntil(() -> rowWith(b, R.id.my_friends_list, aNick) != null && rowWith(b, R.id.requests_pending_list, aNick) == null);
        assertNotNull(rowWith(b, R.id.my_friends_list, "plays tight"));

        MainActivity a2 = openFriends(comeBack(aUser));
        waitUntil(() -> rowWith(a2, R.id.my_friends_list, bNick) != null);
        // Ending a friendship uses the same menu item as deleting a proposal, followed by the yes
        // button of the confirmation dialog.
        click(menu(rowWith(a2, R.id.my_friends_list, bNick)).findViewById(R.id.deleteProposalLayout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonYesDialog));
        waitUntil(() -> "מספר החברים שלי: 0".equals(text(a2, R.id.amountOfFreinds)));
        // The Friendships row may hold a in either column, so both columns are queried and the sum
        // must be 0.
        assertEquals(0, ParseQuery.getQuery("Friendships").whereEqualTo("player2", aId).find().size()
                + ParseQuery.getQuery("Friendships").whereEqualTo("player1", aId).find().size());
    }

    @Test
    public void messagesToOneFriendAndToAll() throws Exception {
        String f1 = unique("m"), f2 = unique("n"), meNick = unique("me");
        String[] ids = others(f1, f2);
        MainActivity a = signUp(meNick);
        // One friendship lists me as player1 and the other lists me as player2, so friends must be
        // found from both sides.
        save("Friendships", "player1", me(), "player2", ids[0]);
        save("Friendships", "player1", ids[1], "player2", me());
        String group = unique("grp");
        a.myGroupsFacade.createNewGroup(group);
        // The group holds only the second friend, which lets the group message be told apart from
        // the message to all friends.
        a.myGroupsFacade.addUserToGroup(group, ids[1]);
        final List<String> sent = new ArrayList<>();
        // The facade is replaced before the screen opens. Each send records "id:message" and then
        // still performs the real send, so the test sees the exact recipients and text.
        a.dbFacade = new DBFacade(a) {
            @Override
            public void sendMessageToPlayerOnlyID(String id, String message, String whom) {
                sent.add(id + ":" + message);
                super.sendMessageToPlayerOnlyID(id, message, whom);
            }
        };
        openFriends(a);
        waitUntil(() -> rowWith(a, R.id.my_friends_list, f1) != null && rowWith(a, R.id.my_friends_list, f2) != null);
        click(menu(rowWith(a, R.id.my_friends_list, f1)).findViewById(R.id.sendMsgLayout));
        answer("hi");
        // The message sent is the friend prefix with my nickname, then ": " and the typed text.
        assertEquals(List.of(ids[0] + ":הודעה מחבר " + meNick + ": hi"), sent);
        assertEquals("ההודעה נשלחה", ShadowToast.getTextOfLatestToast());

        sent.clear();
        click(a.findViewById(R.id.emailAllFriendsBtnG));
        answer("game tonight");
        // One message goes to each of the two friends. The order is not checked, so each message
        // is looked for with contains.
        assertEquals(2, sent.size());
        for (String id : ids)
            assertTrue(sent.contains(id + ":הודעה מחבר " + meNick + ": game tonight"));

        sent.clear();
        click(menu(rowWith(a, R.id.groups_players_list, group)).findViewById(R.id.sendMsgToGroupLayout));
        answer("group only");
        // Only the group's single member receives the group message.
        assertEquals(List.of(ids[1] + ":הודעה מחבר " + meNick + ": group only"), sent);
    }

    @Test
    public void groupsCreateRenameMembersDeleteAndKeep() throws Exception {
        String f = unique("g"), g1 = unique("grp"), g2 = unique("new");
        String fId = others(f)[0];
        MainActivity a = signUp(unique("me"));
        save("Friendships", "player1", me(), "player2", fId);
        openFriends(a);
        waitUntil(() -> rowWith(a, R.id.my_friends_list, f) != null);
        click(a.findViewById(R.id.groupsAddBtn));
        answer(g1);
        ok(saying("הקבוצה " + g1 + " נוצרה בהצלחה!"));
        click(a.findViewById(R.id.groupsAddBtn));
        answer(g1);
        // A second group with the same name is refused with the "already exists" alert, and the
        // counter below still reads 1.
        ok(saying("הקבוצה " + g1 + " כבר קיימת"));
        waitUntil(() -> rowWith(a, R.id.groups_players_list, g1) != null);
        assertEquals("מספר קבוצות חברים: 1", text(a, R.id.amountOfcommentedFriendsHidden));

        click(menu(rowWith(a, R.id.groups_players_list, g1)).findViewById(R.id.updateGroupNameLayout));
        answer(g2);
        ok(saying("שם הקבוצה עודכן ל- " + g2));
        assertNotNull(rowWith(a, R.id.groups_players_list, g2));

        // Add-to-group mode is two clicks: first a friend row, which shows the choose-group bar
        // and sets chooseAGroupToAddPlayerMode, then a group row, which adds the friend and ends
        // the mode.
        click(a.findViewById(R.id.addToGroupBtn));
        assertTrue(shown(a, R.id.showPickFriendsLayout));
        click(rowWith(a, R.id.my_friends_list, f));
        assertTrue(shown(a, R.id.chooseGroupBar) && a.chooseAGroupToAddPlayerMode);
        click(rowWith(a, R.id.groups_players_list, g2));
        ok(saying(f + " צורף בהצלחה לקבוצה- " + g2));
        assertFalse(shown(a, R.id.chooseGroupBar));

        MainActivity b = openFriends(startApp());
        // After a fresh start, the group row shows its member count of 1.
        waitUntil(() -> rowWith(b, R.id.groups_players_list, "מספר חברים בקבוצה : 1") != null);
        click(menu(rowWith(b, R.id.groups_players_list, g2)).findViewById(R.id.displayGroupFriendsLayout));
        // Showing a group's members hides the groups list and reuses my_friends_list to show only
        // that group's members.
        assertTrue(shown(b, R.id.showGroupFriendsListBar) && !shown(b, R.id.groups_players_list));
        assertNotNull(rowWith(b, R.id.my_friends_list, f));
        click(menu(rowWith(b, R.id.my_friends_list, f)).findViewById(R.id.removePlayerfromGroupLayout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonYesDialog));
        assertNull(rowWith(b, R.id.my_friends_list, f));
        assertEquals(0, b.myGroupsFacade.getGroupSizeByName(g2));
        b.onBackPressed();
        // Going back leaves group-members mode, and the full friends list reloads with the friend
        // in it again.
        assertTrue(shown(b, R.id.groups_players_list) && !shown(b, R.id.showGroupFriendsListBar) && !b.showingPlayersInGroupMode);
        waitUntil(() -> rowWith(b, R.id.my_friends_list, f) != null);

        Dialog menu = menu(rowWith(b, R.id.groups_players_list, g2));
        click(menu.findViewById(R.id.deleteThisGroupLayout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonYesDialog));
        ok(saying("הקבוצה- " + g2 + " נמחקה"));
        assertNull(rowWith(b, R.id.groups_players_list, g2));
        // A groupsFacade built on a new activity finds no group names, so the deletion holds
        // beyond the activity that made it.
        assertTrue(new groupsFacade(startApp()).getAllGroupsNames().isEmpty());
    }

    /** Signs up one user per nickname; returns their objectIds. */
    private static String[] others(String... nicks) {
        // Each signUp makes the new user current, so me() read right after it gives that user's
        // id. After the loop the last nickname is still signed in, which is why callers sign up
        // their own user afterwards.
        String[] ids = new String[nicks.length];
        for (int i = 0; i < nicks.length; i++) {
            signUp(nicks[i]);
            ids[i] = me();
        }
        return ids;
    }





    private static MainActivity openFriends(MainActivity a) {
        // The same activity is returned so that a start call and the opening of the screen can be
        // chained.
        click(a.findViewById(R.id.menuFriendsBtn));
        return a;
    }

    @Test
    public void playerMenuOffersToAcceptOnlyAnOpenProposal() throws Exception {
        // A player whose proposal to me is open should get the accept item in the game page's
        // player menu. A player whose proposal was rejected should get the offer item instead. The
        // third user only hosts the game.
        String pNick = unique("p"), rNick = unique("r");
        String[] ids = others(pNick, rNick, unique("h"));
        signUp(unique("me"));
        save("Proposals", "author_id", ids[0], "Suggest_to", me(), "comment", "", "rejected", false);
        save("Proposals", "author_id", ids[1], "Suggest_to", me(), "comment", "", "rejected", true);
        ParseObject game = new ParseObject("Events");
        game.put("Game_type", "טקסס הולדם");
        game.put("City", unique("עיר"));
        // 86400000 ms is one day, so the game lies one day ahead.
        game.put("When", new java.util.Date(System.currentTimeMillis() + 86400000L));
        game.put("author", ParseUser.createWithoutData(ParseUser.class, ids[2]));
        game.save();
        for (String id : new String[]{ids[0], ids[1], me()})
            save("Registration", "Event_ID", game, "author", ParseUser.createWithoutData(ParseUser.class, id), "accepted", true, "invited", false, "hide", false);

        MainActivity b = openFriends(startApp()); // the friends screen loads the proposals
        waitUntil(() -> rowWith(b, R.id.requests_pending_list, pNick) != null);
        // The flag is cleared before going back so that the wait observes the events counts
        // reloading after the friends screen.
        b.finishedCountCreated = false;
        b.onBackPressed();
        waitUntil(() -> b.finishedCountCreated);
        click(b, "accepted");
        click(b, game.getObjectId());
        waitUntil(() -> rowWith(b, R.id.player_accepted_list, rNick) != null && rowWith(b, R.id.player_accepted_list, pNick) != null);
        Dialog menu = menu(rowWith(b, R.id.player_accepted_list, rNick));
        assertTrue(menu.findViewById(R.id.friendshipPlayerLayout).getVisibility() == View.VISIBLE
                && menu.findViewById(R.id.acceptFriendshipLayout).getVisibility() == View.GONE);
        menu.dismiss();
        click(menu(rowWith(b, R.id.player_accepted_list, pNick)).findViewById(R.id.acceptFriendshipLayout));
        ShadowDialog.getLatestDialog().cancel(); // the notice is closed with back
        waitUntil(() -> "מספר החברים שלי: 1".equals(text(b, R.id.amountOfFreinds)));
        // The new Friendships row stores the proposer as player2.
        assertEquals(1, ParseQuery.getQuery("Friendships").whereEqualTo("player2", ids[0]).find().size());
        game.delete();
    }

    /** Offers friendship from the player's menu in the game page's player list. */
    private static void offer(MainActivity a, String id, String nick, String note) {
        // A one-player avatarAdapter replaces the accepted list's adapter, so the player menu can
        // be opened without loading a game. The menu item then opens a text dialog for the note.
        RegistrationBean rb = new RegistrationBean();
        rb.userIDObject = id;
        rb.userNickname = nick;
        List<RegistrationBean> players = new ArrayList<>(List.of(rb));
        a.zAvatarAdapter = new avatarAdapter(a, R.layout.avatar_list_view_layout, players, R.id.player_accepted_list);
        ((ListView) a.findViewById(R.id.player_accepted_list)).setAdapter(a.zAvatarAdapter);
        click(menu(rowWith(a, R.id.player_accepted_list, nick)).findViewById(R.id.friendshipPlayerLayout));
        answer(note);
    }

    /** Waits for the offer's confirmation and the reload of the lists that follows it. */
    private static void sent(MainActivity a, String nick) {
        // The sender still has no friends, so the count text settling at 0 marks the end of the
        // reload that follows the offer.
        saying("הצעת חברות נשלחה ל-" + nick);
        waitUntil(() -> "מספר החברים שלי: 0".equals(text(a, R.id.amountOfFreinds)));
    }


    private static Dialog menu(View row) {
        // click idles the looper, so the dialog the row opens is the latest one by the time it is
        // read.
        click(row);
        return ShadowDialog.getLatestDialog();
    }

    private static void click(View v) {
        // Idling the main looper runs whatever the click posted before the next lookup or
        // assertion.
        v.performClick();
        ShadowLooper.idleMainLooper();
    }


    /** Types into the latest text dialog and presses its positive button. */
    private static void answer(String line) {
        // The latest alert's custom view must be an EditText, or the cast fails.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(line);
        click(d.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static AlertDialog saying(String message) {
        // Polls until the latest alert is showing with exactly this message. It then returns that
        // alert so that ok can press its button.
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && shadowOf(d).getMessage() != null && message.equals(shadowOf(d).getMessage().toString());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog d) {
        // Presses the positive button of an alert that saying returned.
        click(d.getButton(AlertDialog.BUTTON_POSITIVE));
    }
}
