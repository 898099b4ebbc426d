package com.software.mizz.pokerfriends;

import static com.software.mizz.pokerfriends.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import bolts.Task;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    @Test
    public void createdGameIsSavedInGmtWallClockAndOpensByItself() throws Exception {
        MainActivity a = startAs(user("host"));
        String city = unique("city");
        a.findViewById(R.id.floatingAdd).performClick();
        assertTrue(shown(a, R.id.createPageLayoutNew));
        a.gameTypeCreationSpinner.setSelection(2);
        a.mAutocompleteTextViewCity.setText(city);
        type(a, R.id.blindimTxtCS, "1/2");
        type(a, R.id.pritaTXTCS, "50");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        a.findViewById(R.id.pickDateBtnCS).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.pickTimeBtnCS).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(20, 30);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("20:30", ((TextView) a.findViewById(R.id.pickTimeBtnCS)).getText().toString());
        a.findViewById(R.id.saveGameBtnCS).performClick();

        waitUntil(() -> shown(a, R.id.gamePageLayout));
        assertEquals("פיינאפל ב" + city, text(a, R.id.gameTitleG));
        ParseObject saved = ParseQuery.getQuery("Events").get(a.currentEventOnGameScreen.objectID);
        assertEquals(gmt(day, 20, 30), saved.getDate("When"));
        assertEquals(50, saved.getInt("prita"));
        assertEquals("", saved.getString("latitude"));
        assertEquals("creator", a.myEventsAndStatus.get(saved.getObjectId()));
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Date gmt(Calendar day, int hour, int minute) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        c.clear();
        c.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), hour, minute);
        return c.getTime();
    }

    /** A fresh signed-in user with a profile, made through the SDK. */
    private static ParseUser user(String nick) throws Exception {
        ParseUser.logOut();
        Task<ParseUser> login = ParseAnonymousUtils.logInInBackground();
        login.waitForCompletion();
        ParseUser u = login.getResult();
        u.put("Nickname", unique(nick));
        u.put("age", 30);
        u.put("avatar", 1);
        u.save();
        return u;
    }

    /** A later start of the app as u, its games list loaded. */
    private static MainActivity startAs(ParseUser u) throws Exception {
        ParseUser.become(u.getSessionToken());
        MainActivity a = startApp();
        waitUntil(() -> a.finishedCountCreated);
        return a;
    }
}
