/*
 * Tests game creation, the titled games list, history, search, the game page for host and guest,
 * and editing, all against Parse rows the helpers write. user logs in a fresh anonymous user with
 * a profile and records its session token. startAs becomes that user and waits for the list
 * counts. game and register write Events and Registration rows and collect them in made, which the
 * @After method deletes after each test. Game times are stored as 20:30 wall clock in GMT on a day
 * offset from today, and gmt builds that same instant for the comparisons.
 */
package com.software.mizz.pokerfriends;

import static com.software.mizz.pokerfriends.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import bolts.Task;

@RunWith(RobolectricTestRunner.class)
public class GamesTest extends AppTestSupport {

    @Test
    public void createdGameIsSavedInGmtWallClockAndOpensByItself() throws Exception {
        MainActivity a = startAs(user("host"));
        String city = unique("city");
        a.findViewById(R.id.floatingAdd).performClick();
        assertTrue(shown(a, R.id.createPageLayoutNew));
        // In the creation spinner, index 2 gives the type that the title assertion below expects.
        a.gameTypeCreationSpinner.setSelection(2);
        a.mAutocompleteTextViewCity.setText(city);
        type(a, R.id.blindimTxtCS, "1/2");
        type(a, R.id.pritaTXTCS, "50");
        Calendar day = pickDay(a, R.id.pickDateBtnCS, 2);
        a.findViewById(R.id.pickTimeBtnCS).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(20, 30);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("20:30", ((TextView) a.findViewById(R.id.pickTimeBtnCS)).getText().toString());
        a.findViewById(R.id.saveGameBtnCS).performClick();

        waitUntil(() -> shown(a, R.id.gamePageLayout));
        assertEquals("פיינאפל ב" + city, text(a, R.id.gameTitleG));
        ParseObject saved = ParseQuery.getQuery("Events").get(a.currentEventOnGameScreen.objectID);
        made.add(saved);
        // The date picked two days ahead and 20:30 must be stored as that wall-clock time in GMT,
        // not shifted by the device's zone.
        assertEquals(gmt(day, 20, 30), saved.getDate("When"));
        assertEquals(50, saved.getInt("prita"));
        // No address was chosen, so latitude is saved as an empty string.
        assertEquals("", saved.getString("latitude"));
        assertEquals("creator", a.myEventsAndStatus.get(saved.getObjectId()));

        a.onBackPressed();
        // One hosted game gives the singular title "1  משחק", with two spaces.
        waitUntil(() -> "1  משחק".equals(title(a, "creator")));
        assertTrue(shown(a, R.id.event_list) && shown(a, R.id.menuButtons));
        assertFalse(shown(a, R.id.gamePageLayout));
    }

    @Test
    public void listHasTitleRowsWithCountsThatOpenTheirGames() throws Exception {
        ParseUser other = user("other");
        MainActivity first = signUp(unique("lister"));
        // A brand-new user has the plural zero title, and opening an empty category shows a toast
        // instead of a list.
        assertEquals("0  משחקים", title(first, "creator"));
        click(first, "creator");
        assertEquals("לא נמצאו משחקים", ShadowToast.getTextOfLatestToast());

        ParseUser me = ParseUser.getCurrentUser();
        String city = unique("c");
        ParseObject mine = game(me, "טקסס הולדם", city, 1, false);
        game(me, "פיינאפל", city, 2, false);
        register(game(other, "פיינאפל", city, 1, false), me, "accepted");
        register(game(other, "אומהה", city, 1, false), me, "invited");
        MainActivity a = startApp();
        waitUntil(() -> a.finishedCountCreated);
        assertEquals("2  משחקים", title(a, "creator"));
        assertEquals("1  משחק", title(a, "accepted"));
        assertEquals("1  משחק", title(a, "invited"));
        assertEquals("0  משחקים", title(a, "pending"));
        // The number of rows in the titles-only list, compared later to check that the list has
        // been restored.
        int titles = a.zEventAdapter.getCount();

        click(a, "creator");
        // Opening the creator category turns the list into 3 items, and the floating add button
        // hides while the category is open.
        assertEquals(3, a.zEventAdapter.getCount());
        assertFalse(shown(a, R.id.floatingAdd));
        click(a, mine.getObjectId());
        assertTrue(shown(a, R.id.gamePageLayout));
        assertEquals("טקסס הולדם ב" + city, text(a, R.id.gameTitleG));
        // The first back press leaves the game page for the open category. The second restores the
        // titles-only list.
        a.onBackPressed();
        assertTrue(shown(a, R.id.event_list) && !shown(a, R.id.gamePageLayout));
        assertEquals(3, a.zEventAdapter.getCount());
        a.onBackPressed();
        assertEquals(titles, a.zEventAdapter.getCount());
        assertTrue(shown(a, R.id.floatingAdd));
        click(a, "creator");
        // Clicking the same title twice opens and then closes the category.
        click(a, "creator");
        assertEquals(titles, a.zEventAdapter.getCount());
    }

    @Test
    public void historyListsPastGamesIHostedOrWasAcceptedTo() throws Exception {
        ParseUser other = user("other");
        ParseUser me = user("me");
        String city = unique("h");
        ParseObject hosted = game(me, "טקסס הולדם", city, -3, false);
        ParseObject accepted = game(other, "טקסס הולדם", city, -2, false);
        register(accepted, me, "accepted");
        register(game(other, "טקסס הולדם", city, -2, false), me, "pending");
        game(me, "טקסס הולדם", city, 1, false);
        // startAs works only for the user made last, so "me" is created after "other".
        MainActivity a = startAs(me);

        a.findViewById(R.id.menuHistoryBtn).performClick();
        waitUntil(() -> shown(a, R.id.searchResultBar));
        assertEquals("היסטוריית משחקים", text(a, R.id.searchResultsBarText));
        assertEquals(ids(hosted, accepted), listed(a));
        a.findViewById(R.id.searchResultBarClose).performClick();
        assertFalse(shown(a, R.id.searchResultBar));
        // Closing the results bar reloads the normal list, which starts with a title row again.
        waitUntil(() -> a.zEventAdapter.getItem(0).iAM_Title);

        a.findViewById(R.id.menuHistoryBtn).performClick();
        waitUntil(() -> shown(a, R.id.searchResultBar));
        a.onBackPressed();
        assertFalse(shown(a, R.id.searchResultBar));
        waitUntil(() -> a.zEventAdapter.getItem(0).iAM_Title);
    }

    @Test
    public void searchFiltersByTypeCityDatesAndTournamentsOnly() throws Exception {
        ParseUser me = user("seeker");
        String city = unique("s");
        ParseObject soon = game(me, "טקסס הולדם", city, 1, false);
        ParseObject later = game(me, "טקסס הולדם", city, 10, false);
        ParseObject tournament = game(me, "אומהה", city, 3, true);
        MainActivity a = startAs(me);

        // Type index 1 with no end date matches the two games of that type in the city, at 1 and
        // 10 days, and not the tournament of the other type.
        search(a, 1, city, 0);
        assertEquals("תוצאות חיפוש", text(a, R.id.searchResultsBarText));
        assertEquals(ids(soon, later), listed(a));
        // Type index 0 with an end date 5 days out keeps the games at 1 and 3 days and drops the
        // one at 10.
        search(a, 0, city, 5);
        assertEquals(ids(soon, tournament), listed(a));
        ((CheckBox) a.findViewById(R.id.tourChkBoxSearch)).setChecked(true);
        search(a, 0, city, 0);
        assertEquals(ids(tournament), listed(a));
        // A city with no games yields an empty list, but the results bar stays shown.
        search(a, 0, unique("none"), 0);
        assertEquals(0, a.zEventAdapter.getCount());
        assertTrue(shown(a, R.id.searchResultBar));
        a.onBackPressed();
        assertFalse(shown(a, R.id.searchResultBar));
    }

    private static void search(MainActivity a, int type, String city, int toDays) {
        a.findViewById(R.id.menuSearchBtn).performClick();
        assertTrue(shown(a, R.id.newSearchPageLayout) && !shown(a, R.id.eventsPageLayout));
        ((Spinner) a.findViewById(R.id.searchGameTypeSpinner)).setSelection(type);
        type(a, R.id.cityAutoCompleteTextViewSC, city);
        // A toDays of 0 leaves the end date unpicked.
        if (toDays > 0)
            pickDay(a, R.id.searchToBtnSC, toDays);
        a.findViewById(R.id.searchBtnSC).performClick();
        waitUntil(() -> shown(a, R.id.eventsPageLayout));
    }

    @Test
    public void hostSeesPlayerListsFourToAPage() throws Exception {
        List<ParseUser> players = new ArrayList<>();
        // Seven players: five accepted, one pending (all flags false) and one hidden.
        for (int i = 0; i < 7; i++)
            players.add(user("p"));
        ParseUser host = user("host");
        ParseObject g = game(host, "טקסס הולדם", unique("g"), 1, false);
        for (int i = 0; i < 5; i++)
            register(g, players.get(i), "accepted");
        register(g, players.get(5), "pending");
        register(g, players.get(6), "hidden");
        MainActivity a = startAs(host);
        click(a, "creator");
        click(a, g.getObjectId());
        // The hidden list filling with its one player marks that the game page has finished
        // loading.
        waitUntil(() -> a.getHiddenPlayersforGame().size() == 1);

        assertEquals("שחקנים משתתפים (5)", text(a, R.id.headersLblG));
        // Accepted players show four to a page, so five give pages of 4 and 1. On the last page
        // the right arrow shows and the left one hides.
        assertEquals(4, rows(a, R.id.player_accepted_list));
        assertEquals(1, rows(a, R.id.player_pending_list));
        a.findViewById(R.id.playersParticipentsImgleftButtonG).performClick();
        assertEquals(1, rows(a, R.id.player_accepted_list));
        assertTrue(shown(a, R.id.playersParticipentsImgrightButtonG) && !shown(a, R.id.playersParticipentsImgleftButtonG));
        a.findViewById(R.id.playersParticipentsImgrightButtonG).performClick();
        assertEquals(4, rows(a, R.id.player_accepted_list));

        // The hidden list starts folded. The participants label folds the full address and
        // switches its own text to "show".
        assertFalse(shown(a, R.id.player_hidden_list));
        a.findViewById(R.id.hideForHiddenPlayersLblG).performClick();
        assertTrue(shown(a, R.id.player_hidden_list));
        assertEquals(1, rows(a, R.id.player_hidden_list));
        assertTrue(shown(a, R.id.fullAddressG));
        a.hideForParticipentsLblG.performClick();
        assertFalse(shown(a, R.id.fullAddressG));
        assertEquals("הצג", a.hideForParticipentsLblG.getText().toString());

        a.findViewById(R.id.playersParticipentsImgleftButtonG).performClick();
        // A refresh resets paging to index 0, so four rows are shown again.
        a.findViewById(R.id.refreshGameG).performClick();
        waitUntil(() -> rows(a, R.id.player_accepted_list) == 4);
        assertEquals(0, a.gameScreenCurrentIndexParticipentPlayers);
    }

    @Test
    public void guestSeesAcceptedPlayersAndCanDialNavigateAndShare() throws Exception {
        ParseUser host = user("host");
        String city = unique("w");
        ParseObject g = game(host, "טקסס הולדם", city, 1, false);
        ParseUser guest = user("guest");
        register(g, guest, "accepted");
        MainActivity a = startAs(guest);
        click(a, "accepted");
        click(a, g.getObjectId());
        waitUntil(() -> a.zAvatarAdapter != null);

        // The guest's adapter holds one accepted row while the label counts 2 participants. The
        // edit icon is hidden for a non-host.
        assertEquals(1, a.zAvatarAdapter.getCount());
        assertEquals("מספר שחקנים משתתפים: 2", text(a, R.id.numberOfParOrInv));
        assertFalse(shown(a, R.id.updateIconG));
        a.findViewById(R.id.gameScreenCallBtn).performClick();
        Intent dial = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial, navigation and share intents are built from the Phone, latitude, longtitude
        // and City values that game() wrote.
        assertEquals("tel:0501234567", dial.getDataString());
        a.findViewById(R.id.gameScreenWazeBtn).performClick();
        assertEquals("waze://?ll=32.08,34.78&navigate=yes", Shadows.shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.gameScreenWhatsapp).performClick();
        assertTrue(Shadows.shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("עיר: " + city));

        a.findViewById(R.id.eventBackBtn).performClick();
        assertTrue(shown(a, R.id.event_list) && !shown(a, R.id.gamePageLayout));
        assertEquals(2, a.zEventAdapter.getCount());
    }

    @Test
    public void hostEditsGameAndAnEmptyPritaSaves() throws Exception {
        ParseUser host = user("editor");
        ParseObject g = game(host, "טקסס הולדם", unique("e"), 1, false);
        MainActivity a = startAs(host);
        click(a, "creator");
        click(a, g.getObjectId());
        a.findViewById(R.id.updateIconG).performClick();
        assertTrue(shown(a, R.id.createPageLayoutNew) && !shown(a, R.id.gamePageLayout));
        assertEquals(g.getString("City"), a.mAutocompleteTextViewCity.getText().toString());
        // The edit form is filled from the stored game, prita included, and back returns to the
        // game page without saving.
        assertEquals("40", text(a, R.id.pritaTXTCS));
        a.onBackPressed();
        assertTrue(shown(a, R.id.gamePageLayout));

        a.findViewById(R.id.updateIconG).performClick();
        String city = unique("n");
        a.mAutocompleteTextViewCity.setText(city);
        a.gameTypeCreationSpinner.setSelection(3);
        // An empty prita field is saved as 0, and a cleared address leaves latitude as an empty
        // string. The date is not edited, so When must stay unchanged.
        type(a, R.id.pritaTXTCS, "");
        a.mAutocompleteTextViewAddress.setText("");
        a.findViewById(R.id.saveGameBtnCS).performClick();
        waitUntil(() -> shown(a, R.id.gamePageLayout));
        assertEquals("אומהה ב" + city, text(a, R.id.gameTitleG));
        ParseObject saved = ParseQuery.getQuery("Events").get(g.getObjectId());
        assertEquals(city, saved.getString("City"));
        assertEquals(0, saved.getInt("prita"));
        assertEquals("", saved.getString("latitude"));
        assertEquals(g.getDate("When"), saved.getDate("When"));
    }

    /**
     * Static lists shared across the tests. made holds the rows to delete after each test, and
     * sessions maps a user's objectId to its session token for startAs.
     */
    private static final List<ParseObject> made = new ArrayList<>();
    private static final Map<String, String> sessions = new HashMap<>();

    @After
    public void deleteMadeObjects() throws Exception {
        // Registration rows sit at the front of made, so they are deleted before the Events rows
        // they point to.
        for (ParseObject o : made)
            o.delete();
        made.clear();
    }


    private static Date gmt(Calendar day, int hour, int minute) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        // clear() zeroes the seconds and milliseconds, so the result can equal a stored date
        // exactly. The year, month and day come from day's own calendar. For example, a day two
        // days ahead gives that date at 20:30:00.000 GMT.
        c.clear();
        c.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), hour, minute);
        return c.getTime();
    }

    /** A fresh signed-in user with a profile, made through the SDK. */
    private static ParseUser user(String nick) throws Exception {
        // Logging out first makes the anonymous login create a new user instead of reusing the
        // current one.
        ParseUser.logOut();
        Task<ParseUser> login = ParseAnonymousUtils.logInInBackground();
        login.waitForCompletion();
        ParseUser u = login.getResult();
        u.put("Nickname", unique(nick));
        u.put("age", 30);
        u.put("avatar", 1);
        u.save();
        sessions.put(u.getObjectId(), u.getSessionToken());
        return u;
    }

    /** A later start of the app as u (the last user made: logging out ends a session), its games list loaded. */
    private static MainActivity startAs(ParseUser u) throws Exception {
        // Becomes the user again through the token recorded when it was made, then starts the app
        // and waits for the title counts.
        ParseUser.become(sessions.get(u.getObjectId()));
        MainActivity a = startApp();
        waitUntil(() -> a.finishedCountCreated);
        return a;
    }

    /** An Events row as SaveNewEvent writes it, at 20:30 wall-clock GMT, days from today. */
    private static ParseObject game(ParseUser author, String type, String city, int days, boolean tournament) throws Exception {
        // days may be negative for past games. The fixed fields are the values the tests assert
        // on, such as prita 40 and the phone and coordinates.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        ParseObject g = new ParseObject("Events");
        g.put("Game_type", type);
        g.put("City", city);
        g.put("Full_Address", "הרצל 1");
        g.put("latitude", "32.08");
        g.put("longtitude", "34.78");
        g.put("When", gmt(day, 20, 30));
        g.put("Blindim", "1/2");
        g.put("prita", 40);
        g.put("Phone", "0501234567");
        g.put("Comments", "");
        g.put("is_tournament", tournament);
        g.put("tournament_info", "");
        g.put("author", author);
        g.save();
        made.add(g);
        return g;
    }

    /** A Registration row as DBFacade writes it; status accepted, invited, hidden or pending. */
    private static void register(ParseObject game, ParseUser player, String status) throws Exception {
        ParseObject r = new ParseObject("Registration");
        r.put("Event_ID", game);
        r.put("author", player);
        // Exactly one flag matches accepted, invited or hidden. Any other status, such as
        // "pending", leaves all three false.
        r.put("accepted", status.equals("accepted"));
        r.put("invited", status.equals("invited"));
        r.put("hide", status.equals("hidden"));
        r.save();
        // Added at the front so that it is deleted before its game.
        made.add(0, r);
    }

    private static String title(MainActivity a, String type) {
        // Reads the title rows kept in onlyTitles and returns null when no title of that type
        // exists.
        for (eventBean b : a.onlyTitles)
            if (b.title_type.equals(type)) return b.title_string;
        return null;
    }

    private static Set<String> ids(Object... games) {
        Set<String> ids = new HashSet<>();
        for (Object g : games)
            ids.add(g instanceof ParseObject ? ((ParseObject) g).getObjectId() : ((eventBean) g).objectID);
        return ids;
    }

    private static Set<String> listed(MainActivity a) {
        Set<String> ids = new HashSet<>();
        // Collects every adapter item's objectID into a set, so the order of the list is ignored.
        for (int i = 0; i < a.zEventAdapter.getCount(); i++)
            ids.add(a.zEventAdapter.getItem(i).objectID);
        return ids;
    }

    private static int rows(MainActivity a, int listId) {
        // Counts the adapter's items rather than the child views, so paging is measured by the
        // data the adapter holds.
        return ((ListView) a.findViewById(listId)).getAdapter().getCount();
    }

    /** Picks the day that is days from today in the date dialog the button opens. */
    private static Calendar pickDay(MainActivity a, int buttonId, int days) {
        // The chosen day is returned so that callers can build the expected stored date from it.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        a.findViewById(buttonId).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's date listener update the button before the caller continues.
        ShadowLooper.idleMainLooper();
        return day;
    }
}
