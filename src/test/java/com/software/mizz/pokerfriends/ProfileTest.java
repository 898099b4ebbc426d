/*
 * Tests signing in for the first time, reading the profile on later starts and editing it, all
 * saved on the server. The first test starts signed out, taps a sign-in button and fills the
 * welcome form, checking that the next arrow shows only for an accepted age and nickname. The
 * others use signUp's stored profile and read the saved user back with a server query to confirm
 * "Nickname", "age" and "avatar". Editing is shown to refuse a nickname another user already
 * holds.
 */
package com.software.mizz.pokerfriends;

import static com.software.mizz.pokerfriends.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.ImageButton;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestSupport {

    @Test
    public void signInCreatesProfileOnServer() throws Exception {
        // Signed out, the app opens on the login screen.
        ParseUser.logOut();
        final MainActivity a = startApp();
        assertTrue(shown(a, R.id.loginScreenLayout));
        assertTrue(shown(a, R.id.welcomeFaceBookLogin) && shown(a, R.id.googlebuttonLayout));
        a.findViewById(R.id.googlebuttonLayout).performClick();
        waitUntil(() -> shown(a, R.id.welcomeUpdateProfileLayout));
        // loginMode is true for a first sign-in and false when editing (see the edit test).
        assertTrue(a.loginMode);

        String nick = unique("nick");
        // Picking the third avatar is saved as avatar 3.
        a.findViewById(R.id.avatarImg3).performClick();
        // Age 17 and the non-number "4a" keep the arrow hidden, while 18 shows it; an empty
        // nickname hides it again.
        type(a, R.id.welcomeuserAgeEdit, "17");
        type(a, R.id.welcomeuserNicknameEdit, nick);
        assertFalse(shown(a, R.id.welcomeUserArrowNextLayout));
        type(a, R.id.welcomeuserAgeEdit, "4a");
        assertFalse(shown(a, R.id.welcomeUserArrowNextLayout));
        type(a, R.id.welcomeuserAgeEdit, "18");
        assertTrue(shown(a, R.id.welcomeUserArrowNextLayout));
        type(a, R.id.welcomeuserNicknameEdit, "");
        assertFalse(shown(a, R.id.welcomeUserArrowNextLayout));
        type(a, R.id.welcomeuserNicknameEdit, nick);

        a.findViewById(R.id.welcomeUserArrowNextLayout).performClick();
        waitUntil(() -> shown(a, R.id.eventsPageLayout));
        assertFalse(shown(a, R.id.loginScreenLayout));
        assertNotNull(((ImageButton) a.findViewById(R.id.profileImageBtn)).getDrawable());

        // Read back from the server, so the check covers what was stored, not only local state.
        ParseUser saved = ParseUser.getQuery().get(ParseUser.getCurrentUser().getObjectId());
        assertEquals(nick, saved.getString("Nickname"));
        assertEquals(18, saved.getInt("age"));
        assertEquals(3, saved.getInt("avatar"));
    }

    @Test
    public void laterStartGoesToEventsWithProfileReadBack() {
        String nick = unique("back");
        signUp(nick);
        final MainActivity again = startApp();
        assertTrue(shown(again, R.id.eventsPageLayout));
        assertFalse(shown(again, R.id.loginScreenLayout));
        waitUntil(() -> nick.equals(again.currentUserNickname));
        // Age 30 and avatar 2 are the profile values signUp stores.
        assertEquals(30, again.currentUserAge);
        assertEquals(2, again.currentUserAvatar);
    }

    @Test
    public void editProfileSavesAndRefusesTakenNickname() throws Exception {
        String taken = unique("taken");
        signUp(taken);
        final MainActivity a = signUp(unique("edit"));
        a.findViewById(R.id.profileImageBtn).performClick();
        assertFalse(a.loginMode);
        assertTrue(shown(a, R.id.welcomeUpdateProileBtn));
        // The form fills asynchronously, so the test waits for the stored age before typing.
        waitUntil(() -> "30".equals(a.ageWelcomeTxt.getText().toString()));

        type(a, R.id.welcomeuserNicknameEdit, taken);
        a.findViewById(R.id.welcomeUpdateProileBtn).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // A taken nickname is refused with an error, and the form stays open.
        assertEquals("שם משתמש תפוס!", shadowOf(error).getMessage().toString());
        assertTrue(shown(a, R.id.loginScreenLayout));

        String renamed = unique("renamed");
        type(a, R.id.welcomeuserNicknameEdit, renamed);
        type(a, R.id.welcomeuserAgeEdit, "44");
        a.findViewById(R.id.welcomeUpdateProileBtn).performClick();
        waitUntil(() -> shown(a, R.id.eventsPageLayout));
        // After the edit, the server holds the new nickname and age.
        ParseUser saved = ParseUser.getQuery().get(ParseUser.getCurrentUser().getObjectId());
        assertEquals(renamed, saved.getString("Nickname"));
        assertEquals(44, saved.getInt("age"));
    }

    /**
     * Returns the Robolectric shadow used to read the dialog's message.
     */
    private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog d) {
        return org.robolectric.Shadows.shadowOf(d);
    }
}
