/*
 * Runs the whole app in one activity by showing and hiding layouts: sign-in and profile, the games
 * list, a game's page, create, edit and search, friends and groups, kept messages and a practice
 * poker table. onCreate wires every control, and the clicks call DBFacade and groupsFacade, which
 * are given this activity when built. Most state sits in public fields of this activity.
 * onBackPressed picks where to go from which layouts are visible and from mode flags such as
 * invitingFromGameScreen and after_clicl_title_event, so a screen that sets a flag must clear it
 * on the way out. On the practice table, realGamePlayStep deals and ranks the cards and starts
 * each betting round in GameRunner, while DrawTheMove redraws the seats from each move it is
 * given.
 */
package com.software.mizz.pokerfriends;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class MainActivity extends Activity implements AdapterView.OnItemSelectedListener {

    /**
     * Callback with no argument, run by ShowDialog when its dialog is dismissed.
     */
    public interface Command { void execute(); }
    /**
     * Callback that GetTextLineDialog gives the typed line when its positive button is pressed.
     */
    public interface CommandOnText { void execute(String text); }
    public enum SCREENS { EVENTS }

    /**
     * Name of the SharedPreferences file read by showUnseenCount, keptMessages and
     * showOpenedMessage for the message counters and the kept messages.
     */
    public static String MyPREFERENCES = "POKER_FRIENDS";
    /**
     * Preference key for the number of kept messages; keptMessages reads messages 1 up to this
     * count.
     */
    public String COUNTER = "countMsg";
    /**
     * Preference key for how many of the kept messages were already seen; the menu shows COUNTER
     * minus this.
     */
    public String COUNTER_LAST_SEEN = "countMsgLastSeen";

    /**
     * Set in onCreate so that the static blinkiMessages can reach the live activity; it stays null
     * until the first onCreate.
     */
    private static MainActivity runningInstance;
    /**
     * True between onStart and onStop, and read through isActive.
     */
    private static boolean active = false;

    public DBFacade dbFacade;
    public groupsFacade myGroupsFacade;

    // profile
    public String currentUserNickname = "";
    public int currentUserAge;
    /**
     * Index into avatars_R_ID and avatars_BITMAPs of the picked avatar; -1 until pickAvatar runs.
     */
    public int currentUserAvatar = -1;
    public String googlePersonPhotoURL = "";
    public EditText nickNameWelcomeTxt;
    public EditText ageWelcomeTxt;
    /**
     * True while the welcome form creates a new profile after sign-in, false while it updates one;
     * onBackPressed leaves the form only when this is false.
     */
    public boolean loginMode = true;
    public Bitmap[] avatars_BITMAPs;
    /**
     * The six avatar views are in the same order as the drawables decoded in initiateVatarBitmaps,
     * so index i means the same avatar in both arrays.
     */
    public int[] avatars_R_ID = {R.id.avatarImg0, R.id.avatarImg1, R.id.avatarImg2, R.id.avatarImg3, R.id.avatarImg4, R.id.avatarImg5};
    public Bitmap google_def_BMP;
    /**
     * Text of the sign-in control tapped last, passed to saveMyProfile when the profile is saved.
     */
    private String signInName = "";
    private ageTxtWatcher welcomeWatcher;

    public String[] days_of_week_hebrew;
    public String[] month_hebrew;
    public Bitmap five_cards_bmp;
    public Bitmap texas_holdem_bmp;
    public Bitmap omaha_bmp;
    public Bitmap pineapple_bmp;
    public int[] groups_icon_drawable = {R.drawable.group1, R.drawable.group2, R.drawable.group3};

    // events list
    public HashMap<String, String> myEventsAndStatus = new HashMap<>();
    public List<eventBean> lastEventsListQueryResults = new ArrayList<>();
    /**
     * Title rows that gamesBack puts back into the list after a single title's games were shown.
     */
    public ArrayList<eventBean> onlyTitles = new ArrayList<>();
    public eventBean titleOpen;
    public eventBean titleHost;
    public eventBean titleAccept;
    public eventBean titleinvited;
    public eventBean titlePending;
    /**
     * True while the list shows only one title's games, as set by showIAMHOsting; back then
     * restores onlyTitles instead of leaving.
     */
    public boolean after_clicl_title_event;
    public boolean showStarOnAccepted;
    public boolean showStarOnInvite;
    public eventAdapter zEventAdapter;
    public HashMap<String, String> myHostedFutureGames = new HashMap<>();
    /**
     * Checked by inviteAllfriendsBtn before any invitation may start.
     */
    public boolean iAmHostingAtLeastOneOpenGame;
    public int myCreatedGames;
    public boolean finishedCountCreated;
    public boolean openEventAfteCreating;
    public boolean openEventAfteClickMsgOrPush;
    /**
     * showOpenedMessage stores a game's id here, setting openEventAfteCreating and
     * openEventAfteClickMsgOrPush together with it.
     */
    public String openEventAfteCreatingObjectID = "";
    /**
     * Set when the host cancels the game on screen; backFromGamePage then reloads the list once
     * and clears the flag.
     */
    public boolean shouldDoFullBack;
    public View rememberLastEventClick;
    /**
     * Whether search results were showing when the game was opened; backFromGamePage brings the
     * result bar back from it.
     */
    public boolean wasRedLineVisibleBefore;
    /**
     * Empty normally; "eventsScreenRedBar" after returning to search results, so that the next
     * back reloads the full list.
     */
    public String onBackPressedBahavior = "";
    public SCREENS currentScreen = SCREENS.EVENTS;
    /**
     * Cleared whenever a query's progress dialog starts, and given "TIMEOUT" when that dialog is
     * still up after 30 seconds.
     */
    public List<String> timeOutOperations = new ArrayList<>();

    // game page
    public eventBean currentEventOnGameScreen;
    public TextView hideForParticipentsLblG;
    /**
     * First row shown on each of the three player pages; pagePlayers moves these by four, and
     * refreshGameG resets all of them to 0.
     */
    public int gameScreenCurrentIndexPendingtPlayers;
    public int gameScreenCurrentIndexParticipentPlayers;
    public int gameScreenCurrentIndexHiddenPlayers;
    public HashMap<String, RegistrationBean> playersRegistered = new HashMap<>();
    public List<RegistrationBean> listPlayerBeanFull = new ArrayList<>();
    /**
     * Filled from listPlayerBeanFull by saveGameLists, which replaces all three with new lists
     * each time.
     */
    private List<RegistrationBean> acceptedPlayersforGame = new ArrayList<>();
    private List<RegistrationBean> notAcceptedPlayersforGame = new ArrayList<>();
    private List<RegistrationBean> hiddenPlayersforGame = new ArrayList<>();
    public registrationAdapter zPlayerAdapter;
    public registrationAdapter zPendingPlayerAdapter;
    public registrationAdapter zHiddenPlayerAdapter;
    public avatarAdapter zAvatarAdapter;
    public boolean hideKeyboardScenario;
    public boolean sentFromMenu;

    // create / edit page
    public String wazeLatitude = "";
    /**
     * Both coordinates are kept as text, set by findAddressCoordinates and left empty when no
     * address is found.
     */
    public String wazeLongtitude = "";
    public AutoCompleteTextView mAutocompleteTextViewCity;
    public AutoCompleteTextView mAutocompleteTextViewAddress;
    public Spinner gameTypeCreationSpinner;

    // friends and groups
    public HashMap<String, friendsBean> allOfMyFriends = new HashMap<>();
    public HashMap<String, proposalBean> allOfMyReceivedProposals = new HashMap<>();
    public HashMap<String, proposalBean> allOfMyOutgoingProposals = new HashMap<>();
    public friendsAdapter zfriendsAdapter;
    public proposalAdapter zProposalAdapter;
    public groupAdapter zGroupAdapter;
    public ProgressDialog pickFriendsProgressDialog;
    /**
     * True while friends are being picked for the game on screen; onBackPressed then returns to
     * that game's page.
     */
    public boolean invitingFromGameScreen;
    /**
     * Users ticked for invitation; sendInvitePick invites each key to the game on screen.
     */
    public HashMap<ParseUser, String> pickUsersToInvite = new HashMap<>();
    /**
     * Groups ticked for invitation; sendInvitePick invites each one as a group.
     */
    public Collection<String> pickGroupsToInvite = new ArrayList<>();
    public boolean showingPlayersInGroupMode;
    public String showingPlayersInGroupModeGroupName = "";
    public boolean chooseAGroupToAddPlayerMode;
    public String chooseAGroupToAddPlayerModePlayerID = "";
    public String chooseAGroupToAddPlayerModePlayerNickName = "";
    public boolean clickedOnAddToGroupBtn;
    public boolean IAmInvitingNow_OK;
    public boolean IAmInvitingNow_OK_first_onback;
    public boolean singleFriendsInvitation;
    public boolean inviteAGroupInvitation;
    public String inviteAGroupInvitationGroupName = "";
    public ParseUser invitinee;
    public String invitineeName = "";

    /**
     * The single shared wait dialog; showSpinningwheel never opens a second while this one is up.
     */
    private ProgressDialog spinningWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Stored before anything else, so blinkiMessages reaches this instance from here on.
        runningInstance = this;

        // Both facades are built with this activity; the listeners below call into them.
        dbFacade = new DBFacade(this);
        myGroupsFacade = new groupsFacade(this);

        days_of_week_hebrew = getResources().getStringArray(R.array.days_of_week_hebrew);
        month_hebrew = getResources().getStringArray(R.array.month_hebrew);
        five_cards_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.five1s);
        texas_holdem_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_holdems);
        omaha_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.omaha1s);
        pineapple_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pineapples);
        google_def_BMP = BitmapFactory.decodeResource(getResources(), R.drawable.google_def);
        // The avatar bitmaps are decoded once, here, in the same order as avatars_R_ID.
        initiateVatarBitmaps();
        hideForParticipentsLblG = (TextView) findViewById(R.id.hideForParticipentsLblG);

        nickNameWelcomeTxt = (EditText) findViewById(R.id.welcomeuserNicknameEdit);
        ageWelcomeTxt = (EditText) findViewById(R.id.welcomeuserAgeEdit);
        // One watcher listens to both fields, so a change in either runs its check again;
        // pickAvatar also calls it directly.
        welcomeWatcher = new ageTxtWatcher(this);
        nickNameWelcomeTxt.addTextChangedListener(welcomeWatcher);
        ageWelcomeTxt.addTextChangedListener(welcomeWatcher);
        // Each avatar view gets its own index through the final copy, because an anonymous class
        // can only capture effectively final locals and the loop variable is not.
        for (int i = 0; i < avatars_R_ID.length; i++) {
            final int avatar = i;
            findViewById(avatars_R_ID[i]).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    pickAvatar(avatar);
                }
            });
        }

        // Facebook and Google sign-in are stand-ins here: both log in anonymously to Parse.
        View.OnClickListener signIn = new View.OnClickListener() {
            public void onClick(View v) {
                // The tapped control's text is kept and later passed to saveMyProfile as
                // signInName.
                signInName = ((TextView) v).getText().toString();
                showSpinningwheel();
                // The wait dialog stays up until the callback arrives; on success the form opens
                // in login mode, and on failure an error dialog shows.
                ParseAnonymousUtils.logIn(new LogInCallback() {
                    public void done(ParseUser user, ParseException e) {
                        removeSpinningWheel();
                        if (e == null)
                            showProfileForm(true);
                        else
                            show_dialog_as_error("ההתחברות נכשלה");
                    }
                });
            }
        };
        findViewById(R.id.welcomeFaceBookLogin).setOnClickListener(signIn);
        findViewById(R.id.googlebuttonLayout).setOnClickListener(signIn);
        // The next arrow saves a new profile (true), while the update button below saves changes
        // (false); both refresh the list only if the events page is on screen.
        findViewById(R.id.welcomeUserArrowNextLayout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSpinningwheel();
                dbFacade.saveMyProfile(true, signInName);
                if (findViewById(R.id.eventsPageLayout).isShown()) showEventsList();
            }
        });
        findViewById(R.id.welcomeUpdateProileBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSpinningwheel();
                dbFacade.saveMyProfile(false, signInName);
                if (findViewById(R.id.eventsPageLayout).isShown()) showEventsList();
            }
        });
        // Opens the form in update mode and asks DBFacade to fill it with the stored profile.
        findViewById(R.id.profileImageBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showProfileForm(false);
                dbFacade.getLoggedUserDetails();
            }
        });

        // games list, game page, search and create
        mAutocompleteTextViewCity = (AutoCompleteTextView) findViewById(R.id.cityAutoCompleteTextViewCS);
        mAutocompleteTextViewAddress = (AutoCompleteTextView) findViewById(R.id.addressAutoCompleteTextViewCS);
        gameTypeCreationSpinner = (Spinner) findViewById(R.id.gameTypeCreationSpinner);
        findViewById(R.id.menuHistoryBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showOnlyEventsPage();
                dbFacade.getEventsInThePastICreatorORAccepted(timeoutDialog());
            }
        });
        // The search page starts with no dates: null tags mean no bound, and both buttons get
        // their prompt text back.
        findViewById(R.id.menuSearchBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showOnlyEventsPage();
                findViewById(R.id.eventsPageLayout).setVisibility(View.GONE);
                findViewById(R.id.newSearchPageLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.searchFromBtnSC).setTag(null);
                findViewById(R.id.searchToBtnSC).setTag(null);
                ((Button) findViewById(R.id.searchFromBtnSC)).setText("מתאריך");
                ((Button) findViewById(R.id.searchToBtnSC)).setText("עד תאריך");
            }
        });
        // Each date button opens its picker at today's midnight, held as GMT wall-clock fields;
        // the chosen Date lands in the button's tag.
        View.OnClickListener searchDate = new View.OnClickListener() {
            public void onClick(View v) {
                pickDate(wallClockToday(false), (Button) v);
            }
        };
        findViewById(R.id.searchFromBtnSC).setOnClickListener(searchDate);
        findViewById(R.id.searchToBtnSC).setOnClickListener(searchDate);
        findViewById(R.id.searchBtnSC).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The range ends with the whole "to" day: the query wants When before the next day.
                Date to = (Date) findViewById(R.id.searchToBtnSC).getTag();
                // Example: picking the 5th as the "to" date stores the 5th 00:00 GMT, and adding
                // 24 hours passes the 6th 00:00, so games late on the 5th still match. A null tag
                // passes null, which means no bound.
                dbFacade.searchEvents(MainActivity.this, ((Spinner) findViewById(R.id.searchGameTypeSpinner)).getSelectedItem().toString(),
                        (Date) findViewById(R.id.searchFromBtnSC).getTag(), to == null ? null : new Date(to.getTime() + 24 * 3600 * 1000L),
                        ((AutoCompleteTextView) findViewById(R.id.cityAutoCompleteTextViewSC)).getText().toString().trim(), timeoutDialog());
            }
        });
        findViewById(R.id.searchResultBarClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showEventsList();
            }
        });
        // Creating passes null and editing passes the game on screen; openCreatePage sets
        // editingGame from that choice.
        findViewById(R.id.floatingAdd).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openCreatePage(null);
            }
        });
        findViewById(R.id.updateIconG).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openCreatePage(currentEventOnGameScreen);
            }
        });
        // The date and time pickers change the same pickedWhen calendar, so picking one keeps the
        // other.
        findViewById(R.id.pickDateBtnCS).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickDate(pickedWhen, (Button) v);
            }
        });
        findViewById(R.id.pickTimeBtnCS).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Opens in 24-hour mode at pickedWhen's time; the button shows the new time
                // formatted in GMT, because pickedWhen holds wall-clock fields.
                new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        pickedWhen.set(Calendar.HOUR_OF_DAY, hour);
                        pickedWhen.set(Calendar.MINUTE, minute);
                        ((Button) v).setText(gmtText(pickedWhen.getTime(), "HH:mm"));
                    }
                }, pickedWhen.get(Calendar.HOUR_OF_DAY), pickedWhen.get(Calendar.MINUTE), true).show();
            }
        });
        // Coordinates are looked up before either save. Editing shows the wait dialog and sends
        // only the time, while a new game is saved with its type, time, city and address.
        findViewById(R.id.saveGameBtnCS).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                findAddressCoordinates();
                if (editingGame) {
                    showSpinningwheel();
                    dbFacade.updateEvent(pickedWhen.getTime());
                } else
                    dbFacade.SaveNewEvent(gameTypeCreationSpinner.getSelectedItem().toString(), pickedWhen.getTime(),
                            mAutocompleteTextViewCity.getText().toString(), mAutocompleteTextViewAddress.getText().toString());
            }
        });
        findViewById(R.id.eventBackBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backFromGamePage();
            }
        });
        findViewById(R.id.refreshGameG).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSpinningwheel();
                gameScreenCurrentIndexParticipentPlayers = gameScreenCurrentIndexPendingtPlayers = gameScreenCurrentIndexHiddenPlayers = 0;
                dbFacade.getAllPlayersRegisterToEvent(MainActivity.this, currentEventOnGameScreen, "creator".equals(myEventsAndStatus.get(currentEventOnGameScreen.objectID)));
            }
        });
        // The arrows come in left-right pairs, one pair per list: index / 2 picks the list (0
        // accepted, 1 pending, 2 hidden), an even index (left) moves 4 rows on and an odd one
        // moves 4 back. For example, index 3 is the pending right arrow, so list 1 with step -4.
        int[] pagingArrows = {R.id.playersParticipentsImgleftButtonG, R.id.playersParticipentsImgrightButtonG, R.id.playersParticipentsPendingImgleftButtonG,
                R.id.playersParticipentsPendingImgrightButtonG, R.id.playersHiddenImgleftButtonG, R.id.playersHiddenImgrightButtonG};
        for (int i = 0; i < pagingArrows.length; i++) {
            final int arrow = i;
            findViewById(pagingArrows[i]).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    pagePlayers(arrow / 2, arrow % 2 == 0 ? 4 : -4);
                }
            });
        }
        hideForParticipentsLblG.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tag -1: no details to toggle; 0: hidden ("הצג"); 1: shown ("הסתר").
                if ((Integer) v.getTag() == -1) return;
                boolean show = (Integer) v.getTag() == 0;
                for (int id : new int[]{R.id.fullAddressG, R.id.phoneNumberG, R.id.commentsG})
                    findViewById(id).setVisibility(show ? View.VISIBLE : View.GONE);
                hideForParticipentsLblG.setText(show ? "הסתר" : "הצג");
                v.setTag(show ? 1 : 0);
            }
        });
        // The label's own text holds the state: when it reads "הצג", the hidden list and its
        // arrows appear and the text switches.
        findViewById(R.id.hideForHiddenPlayersLblG).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean show = ((TextView) v).getText().toString().equals("הצג");
                findViewById(R.id.player_hidden_list).setVisibility(show ? View.VISIBLE : View.GONE);
                findViewById(R.id.nextPrevLayoutHidden).setVisibility(show ? View.VISIBLE : View.GONE);
                ((TextView) v).setText(show ? "הסתר" : "הצג");
            }
        });
        findViewById(R.id.gameScreenCallBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the dialer with the game's phone number filled in; the user still places
                // the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + currentEventOnGameScreen.phone)));
            }
        });
        findViewById(R.id.gameScreenWazeBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("waze://?ll=" + currentEventOnGameScreen.addressLatitude + ","
                        + currentEventOnGameScreen.addressLongtitude + "&navigate=yes")));
            }
        });
        findViewById(R.id.gameScreenWhatsapp).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only visible fields go into the text, so address details hidden on the page are
                // not shared; any app that takes plain text can then be picked.
                String details = "";
                for (int id : new int[]{R.id.gameTitleG, R.id.gameTypeG, R.id.whenG, R.id.cityNameG, R.id.fullAddressG})
                    if (findViewById(id).getVisibility() == View.VISIBLE)
                        details += ((TextView) findViewById(id)).getText() + "\n";
                startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, details));
            }
        });

        // friends and groups
        findViewById(R.id.menuFriendsBtn).setOnClickListener(new View.OnClickListener() {
            // Resets the pending list label to match the visible list, restores the normal friends
            // view, lists the groups and loads friends and proposals under the wait dialog.
            public void onClick(View v) {
                findViewById(R.id.eventsPageLayout).setVisibility(View.GONE);
                findViewById(R.id.freindsScreenLayout).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.hideForCommentedFriendsblG)).setText("הסתר");
                restoreFriendsNotmalView();
                myGroupsFacade.DisplayAllGroupsInListView();
                showSpinningwheel();
                dbFacade.getAllOfMyProposalsAndFriends();
            }
        });
        findViewById(R.id.hideFriendsblG).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                foldList((TextView) v, R.id.my_friends_list);
            }
        });
        findViewById(R.id.hideForCommentedFriendsblG).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                foldList((TextView) v, R.id.requests_pending_list);
            }
        });
        findViewById(R.id.emailAllFriendsBtnG).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Empty text sends nothing; otherwise each friend in allOfMyFriends gets one
                // message, with my nickname in front.
                GetTextLineDialog("כתוב הודעה לכל החברים", "שלח", "", new CommandOnText() {
                    public void execute(String text) {
                        if (text.length() == 0)
                            return;
                        for (friendsBean fb : allOfMyFriends.values())
                            dbFacade.sendMessageToPlayerOnlyID(fb.player_id, "הודעה מחבר " + currentUserNickname + ": " + text, "");
                        Toast.makeText(MainActivity.this, "ההודעה נשלחה לכל החברים", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        findViewById(R.id.groupsAddBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myGroupsFacade.handleGroupsAddBtn();
            }
        });
        // Enters add-to-group mode; onBackPressed sees clickedOnAddToGroupBtn and restores the
        // normal view.
        findViewById(R.id.addToGroupBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickedOnAddToGroupBtn = true;
                findViewById(R.id.showPickFriendsLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.freindsGroupTitleBarG).setVisibility(View.GONE);
                findViewById(R.id.groups_players_list).setVisibility(View.GONE);
            }
        });

        // taking part in a game
        findViewById(R.id.register_unregisterBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The game is captured here, so the dialogs below act on this game even if
                // currentEventOnGameScreen changes before they close.
                final eventBean game = currentEventOnGameScreen;
                String status = myEventsAndStatus.get(game.objectID);
                // No status: register. Creator: ask for a cancel reason; a blank reason does
                // nothing, while otherwise the game and its registrations are removed and
                // shouldDoFullBack makes the next back reload the list. Any other status: ask for
                // confirmation, then unregister.
                if (status == null)
                    dbFacade.RegisterToEvent(game);
                else if (status.equals("creator"))
                    GetTextLineDialog("סיבת ביטול המשחק", "בטל משחק", "", new CommandOnText() {
                        public void execute(String text) {
                            if (!text.trim().isEmpty()) {
                                shouldDoFullBack = true;
                                dbFacade.RemoveEventAndRegisteredPlayers(game, text.trim());
                            }
                        }
                    });
                else
                    new AlertDialog.Builder(MainActivity.this).setMessage("האם לבטל את השתתפותך במשחק?")
                            .setPositiveButton("כן", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dbFacade.UnRegisterToEvent(game);
                                }
                            }).setNegativeButton("לא", null).show();
            }
        });
        findViewById(R.id.emailAllBtnG).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tag on the button names a single recipient, and the message is written as a
                // guest's; with no tag, the host writes to every accepted player.
                List<String> to = new ArrayList<>();
                if (v.getTag() != null)
                    to.add((String) v.getTag());
                else
                    for (RegistrationBean rb : getAcceptedPlayersforGame())
                        to.add(rb.userIDObject);
                writeAboutGame(to, v.getTag() == null);
            }
        });
        // The host's id is taken from this button's tag, and the message is written as a guest's.
        findViewById(R.id.msgotoHostUpper).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                writeAboutGame(Collections.singletonList((String) v.getTag()), false);
            }
        });
        findViewById(R.id.invite_top).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dbFacade.acceptMyselfToGameOnScreenEnvelope();
            }
        });
        findViewById(R.id.invitefriends2GameBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Enters invite-picking mode, clears earlier picks and opens the friends screen
                // with the controls unused for inviting hidden; onBackPressed has its own branch
                // for this mode.
                invitingFromGameScreen = true;
                pickUsersToInvite.clear();
                pickGroupsToInvite.clear();
                findViewById(R.id.gamePageLayout).setVisibility(View.GONE);
                findViewById(R.id.eventsPageLayout).setVisibility(View.GONE);
                findViewById(R.id.freindsScreenLayout).setVisibility(View.VISIBLE);
                for (int id : new int[]{R.id.inviteAllfriendsBtn, R.id.addToGroupBtn, R.id.emailAllFriendsBtnG, R.id.friendsPendingTitleBarG, R.id.requests_pending_list})
                    findViewById(id).setVisibility(View.GONE);
                pickFriendsProgressDialog = ProgressDialog.show(MainActivity.this, "", "טוען חברים...", true);
                dbFacade.getAllOfMyProposalsAndFriends();
            }
        });
        findViewById(R.id.sendInvitePick).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each picked user and group is invited; when the dialog closes, back runs and
                // returns to the game page through the invitingFromGameScreen branch.
                for (ParseUser user : pickUsersToInvite.keySet())
                    dbFacade.InviteToEvent(currentEventOnGameScreen, user, true);
                for (String group : pickGroupsToInvite)
                    dbFacade.InviteAGroupToEvent(currentEventOnGameScreen, group, true);
                ShowDialog("ההזמנות למשחק נשלחו", R.drawable.invite3, new Command() {
                    public void execute() {
                        onBackPressed();
                    }
                });
            }
        });
        findViewById(R.id.inviteAllfriendsBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!iAmHostingAtLeastOneOpenGame) {
                    show_dialog_as_error("עליך לארח לפחות משחק אחד בכדי להזמין");
                    return;
                }
                // Sets the invitation flags for inviting all friends and clears the single and
                // group ones, then leaves the friends screen through onBackPressed.
                IAmInvitingNow_OK = true;
                IAmInvitingNow_OK_first_onback = true;
                singleFriendsInvitation = false;
                inviteAGroupInvitation = false;
                onBackPressed();
            }
        });

        // messages
        findViewById(R.id.menuMessagesBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showMessagesScreen();
            }
        });

        // practice table
        findViewById(R.id.menuTableBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                findViewById(R.id.eventsPageLayout).setVisibility(View.GONE);
                findViewById(R.id.pokerTableLayout).setVisibility(View.VISIBLE);
                // The runner is made only on the first visit; later taps just show the table, so a
                // hand in progress stays as it was.
                if (gameRunner == null) {
                    gameRunner = new GameRunner(MainActivity.this);
                    gameRunner.Initiate();
                    gameStep = GameStepEnum.BEFORE_DEAL;
                    realGamePlayStep();
                }
            }
        });
        findViewById(R.id.nextHandBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button hides itself, the runner is reset for a new hand, and that hand is
                // dealt.
                v.setVisibility(View.GONE);
                gameRunner.prepareANewGame();
                gameStep = GameStepEnum.BEFORE_DEAL;
                realGamePlayStep();
            }
        });
        findViewById(R.id.checkBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playMyself(BetOperationEnum.CHECK, 0);
            }
        });
        findViewById(R.id.foldBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playMyself(BetOperationEnum.FOLD, 0);
            }
        });
        findViewById(R.id.raiseBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Raise opens the amount spinner; the chosen amount arrives through
                // onItemSelected.
                findViewById(R.id.spinner).performClick();
            }
        });

        // With no Parse user, the login screen shows and the profile form stays hidden until
        // sign-in; otherwise the games list loads along with my profile.
        if (ParseUser.getCurrentUser() == null) {
            findViewById(R.id.loginScreenLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.welcomeUpdateProfileLayout).setVisibility(View.GONE);
        } else {
            showEventsList();
            dbFacade.getLoggedUserDetails();
        }
        // Runs on each creation, but shows something only when a notification started the app.
        showOpenedMessage();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isActive reads this static flag.
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Does nothing before the first onCreate. Otherwise it refreshes the unseen count and fades
     * the messages button from 1.0 to 0.2 and back: 300 ms per pass with repeat count 5 gives 6
     * passes, 1.8 s in all.
     */
    public static void blinkiMessages() {
        if (runningInstance == null)
            return;
        runningInstance.showUnseenCount();
        AlphaAnimation blink = new AlphaAnimation(1.0f, 0.2f);
        blink.setDuration(300);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(5);
        runningInstance.findViewById(R.id.menuMessagesBtn).startAnimation(blink);
    }

    /**
     * The welcome form: in login mode after sign-in (the next arrow saves a new profile), otherwise
     * the profile update form.
     */
    private void showProfileForm(boolean isLogin) {
        // loginMode decides what onBackPressed does on this form; the sign-in controls are hidden
        // and the next arrow starts hidden.
        loginMode = isLogin;
        findViewById(R.id.eventsPageLayout).setVisibility(View.GONE);
        findViewById(R.id.loginScreenLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.welcomeFaceBookLogin).setVisibility(View.GONE);
        findViewById(R.id.googlebuttonLayout).setVisibility(View.GONE);
        findViewById(R.id.welcomeUpdateProfileLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.welcomeUserArrowNextLayout).setVisibility(View.GONE);
        findViewById(R.id.welcomeUpdateProileBtn).setVisibility(isLogin ? View.GONE : View.VISIBLE);
    }

    /**
     * The picked avatar is drawn at full alpha and the others at 0.3, then the watcher runs again
     * with the age text, so its check follows an avatar pick as it follows typing.
     */
    private void pickAvatar(int avatar) {
        currentUserAvatar = avatar;
        for (int i = 0; i < avatars_R_ID.length; i++)
            findViewById(avatars_R_ID[i]).setAlpha(i == avatar ? 1.0f : 0.3f);
        welcomeWatcher.onTextChanged(ageWelcomeTxt.getText(), 0, 0, 0);
    }

    public void initiateVatarBitmaps() {
        int[] drawables = {R.drawable.avatar0, R.drawable.avatar1, R.drawable.avatar2, R.drawable.avatar3, R.drawable.avatar4, R.drawable.avatar5};
        avatars_BITMAPs = new Bitmap[drawables.length];
        for (int i = 0; i < drawables.length; i++)
            avatars_BITMAPs[i] = BitmapFactory.decodeResource(getResources(), drawables[i]);
    }

    @Override
    public void onBackPressed() {
        // The checks run in this order and the first match returns. Messages come first, also when
        // a game was opened from a message or push, and back then lands on the games list.
        if (findViewById(R.id.messagesScreenLayout).getVisibility() == View.VISIBLE || openEventAfteClickMsgOrPush) {
            findViewById(R.id.messagesScreenLayout).setVisibility(View.GONE);
            showEventsList();
            showUnseenCount();
            return;
        }
        // Leaves the profile form only when updating; in login mode the key falls through to the
        // later checks.
        if (findViewById(R.id.loginScreenLayout).getVisibility() == View.VISIBLE && !loginMode) {
            findViewById(R.id.loginScreenLayout).setVisibility(View.GONE);
            findViewById(R.id.eventsPageLayout).setVisibility(View.VISIBLE);
            hideKeyboard();
            return;
        }
        if (findViewById(R.id.pokerTableLayout).getVisibility() == View.VISIBLE) {
            findViewById(R.id.pokerTableLayout).setVisibility(View.GONE);
            showEventsList();
            return;
        }
        // Must come before the general friends check below, since both match while the friends
        // screen is up; this one goes back to the game page and reloads its players through
        // refreshGameG.
        if (invitingFromGameScreen && findViewById(R.id.freindsScreenLayout).isShown()) {
            invitingFromGameScreen = false;
            findViewById(R.id.sendInvitePick).setVisibility(View.GONE);
            findViewById(R.id.freindsScreenLayout).setVisibility(View.GONE);
            findViewById(R.id.eventsPageLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.gamePageLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.refreshGameG).callOnClick();
            return;
        }
        if (findViewById(R.id.freindsScreenLayout).getVisibility() == View.VISIBLE) {
            // A group mode returns to the normal friends view and reloads it; otherwise the
            // friends screen closes and the list reloads.
            if (showingPlayersInGroupMode || chooseAGroupToAddPlayerMode || clickedOnAddToGroupBtn) {
                restoreFriendsNotmalView();
                dbFacade.getAllOfMyProposalsAndFriends();
            } else {
                findViewById(R.id.freindsScreenLayout).setVisibility(View.GONE);
                showEventsList();
            }
            return;
        }
        // Matches on the events page with no game open, when an invitation is under way or the
        // list itself is hidden; all invitation flags are cleared and the list reloads.
        if (findViewById(R.id.eventsPageLayout).isShown() && !findViewById(R.id.gamePageLayout).isShown()
                && (IAmInvitingNow_OK || !findViewById(R.id.event_list).isShown())) {
            // an invitation from the list of the games I host ended, or was given up
            IAmInvitingNow_OK = false;
            singleFriendsInvitation = false;
            inviteAGroupInvitation = false;
            removeSpinningWheel();
            showEventsList();
            return;
        }
        // The games pages are tried last; if none of them takes the key, the activity's default
        // back runs.
        if (gamesBack())
            return;
        super.onBackPressed();
    }

    public void saveGameLists() {
        acceptedPlayersforGame = new ArrayList<>();
        notAcceptedPlayersforGame = new ArrayList<>();
        hiddenPlayersforGame = new ArrayList<>();
        for (RegistrationBean rb : listPlayerBeanFull) {
            // Accepted is tested first, so a player both accepted and hidden counts as accepted;
            // hidden but not accepted goes to hidden, and the rest are pending.
            if (rb.accepted)
                acceptedPlayersforGame.add(rb);
            else if (rb.hide)
                hiddenPlayersforGame.add(rb);
            else
                notAcceptedPlayersforGame.add(rb);
        }
    }

    public List<RegistrationBean> getAcceptedPlayersforGame() {
        return acceptedPlayersforGame;
    }

    public List<RegistrationBean> getNotAcceptedPlayersforGame() {
        return notAcceptedPlayersforGame;
    }

    public List<RegistrationBean> getHiddenPlayersforGame() {
        return hiddenPlayersforGame;
    }

    /**
     * onClose runs on any dismissal, whether by the button or otherwise; null runs nothing.
     */
    public void ShowDialog(String text, int drawable, final Command onClose) {
        new AlertDialog.Builder(this).setIcon(drawable).setMessage(text)
                .setPositiveButton("אישור", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        if (onClose != null)
                            onClose.execute();
                    }
                }).show();
    }

    public void show_dialog_as_error(String text) {
        ShowDialog(text, R.drawable.button_cancel1, null);
    }

    /**
     * One-line input. onOk gets the raw, untrimmed text when the positive button is pressed, and
     * cancel calls nothing, so each caller checks for empty text itself.
     */
    public void GetTextLineDialog(String prompt, String buttonText, String initialText, final CommandOnText onOk) {
        final EditText line = new EditText(this);
        line.setSingleLine(true);
        line.setText(initialText);
        new AlertDialog.Builder(this).setTitle(prompt).setView(line)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onOk.execute(line.getText().toString());
                    }
                })
                .setNegativeButton("ביטול", null).show();
    }

    /**
     * Opens a wait dialog only if none is showing, so nested calls share one and a single
     * removeSpinningWheel closes it.
     */
    public void showSpinningwheel() {
        if (spinningWheel == null || !spinningWheel.isShowing())
            spinningWheel = ProgressDialog.show(this, "", "אנא המתן...", true);
    }

    public void removeSpinningWheel() {
        if (spinningWheel != null && spinningWheel.isShowing())
            spinningWheel.dismiss();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window's token, so the keyboard hides whichever view has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Null gives false; otherwise the whole string must match Android's phone pattern.
     */
    public boolean validPhoneNumber(String phone) {
        return phone != null && Patterns.PHONE.matcher(phone).matches();
    }

    // ---- games ----
    private boolean editingGame;
    /**
     * editingGame and pickedWhen are both set by openCreatePage; pickedWhen holds the chosen date
     * and time as wall-clock fields in a GMT calendar, and the save button reads both.
     */
    private Calendar pickedWhen;

    /** The events page with today's and later games, loaded again; the other pages of the games are closed. */
    public void showEventsList() {
        // Hides the search, create and game pages along with the result bar and back arrow, then
        // clears onBackPressedBahavior so that back no longer reloads.
        for (int id : new int[]{R.id.newSearchPageLayout, R.id.createPageLayoutNew, R.id.gamePageLayout, R.id.searchResultBar, R.id.eventBackBtn})
            findViewById(id).setVisibility(View.GONE);
        for (int id : new int[]{R.id.eventsPageLayout, R.id.event_list, R.id.adView})
            findViewById(id).setVisibility(View.VISIBLE);
        onBackPressedBahavior = "";
        // The 30-second timeout dialog covers this query.
        dbFacade.getAllEventTodayAndBeyondAndMyStatuses(this, (ListView) findViewById(R.id.event_list), timeoutDialog());
    }

    private void showOnlyEventsPage() {
        findViewById(R.id.newSearchPageLayout).setVisibility(View.GONE);
        findViewById(R.id.createPageLayoutNew).setVisibility(View.GONE);
        findViewById(R.id.eventsPageLayout).setVisibility(View.VISIBLE);
        // The add button is hidden on the history and search pages, and the title view is reset.
        findViewById(R.id.floatingAdd).setVisibility(View.GONE);
        after_clicl_title_event = false;
    }

    /** A progress dialog for a query; if it is still up after 30 s, "TIMEOUT" makes DBFacade.finalizeTimeOut drop the late result. */
    private ProgressDialog timeoutDialog() {
        // Clearing first means a timeout from an earlier query does not mark this one.
        timeOutOperations.clear();
        final ProgressDialog pd = ProgressDialog.show(this, "", "אנא המתן...", true);
        // The Handler is made on the calling thread, so the check runs on that thread after 30 s.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (pd.isShowing()) {
                    timeOutOperations.add("TIMEOUT");
                    pd.dismiss();
                    show_dialog_as_error("בעיה בגישה לשרת");
                }
            }
        }, 30000);
        return pd;
    }

    /** Back on the games pages; false when the key is not theirs. */
    private boolean gamesBack() {
        // Order: game page; edit page (back to the game); new-game or search page (list reloaded);
        // title view (all titles back); search results (list reloaded).
        if (findViewById(R.id.gamePageLayout).isShown())
            backFromGamePage();
        else if (findViewById(R.id.createPageLayoutNew).isShown() && editingGame) {
            findViewById(R.id.createPageLayoutNew).setVisibility(View.GONE);
            findViewById(R.id.gamePageLayout).setVisibility(View.VISIBLE);
        } else if (findViewById(R.id.createPageLayoutNew).isShown() || findViewById(R.id.newSearchPageLayout).isShown())
            showEventsList();
        else if (findViewById(R.id.eventsPageLayout).isShown() && after_clicl_title_event) {
            after_clicl_title_event = false;
            // Puts back the title rows kept in onlyTitles and shows the add button again.
            zEventAdapter.clear();
            zEventAdapter.addAll(onlyTitles);
            zEventAdapter.notifyDataSetChanged();
            findViewById(R.id.floatingAdd).setVisibility(View.VISIBLE);
        } else if (findViewById(R.id.eventsPageLayout).isShown() && onBackPressedBahavior.equals("eventsScreenRedBar"))
            showEventsList();
        else
            return false;
        // Every handled case hides the keyboard before returning true.
        hideKeyboard();
        return true;
    }

    /** Back to the list as it was when the game was opened, or loaded again after a game opened by itself. */
    private void backFromGamePage() {
        // Set after the host cancels a game, so the list is reloaded; the flag is cleared first,
        // so this happens only once.
        if (shouldDoFullBack) {
            shouldDoFullBack = false;
            showEventsList();
            return;
        }
        // Otherwise the list is shown as it was, with no new query.
        findViewById(R.id.gamePageLayout).setVisibility(View.GONE);
        findViewById(R.id.eventBackBtn).setVisibility(View.GONE);
        for (int id : new int[]{R.id.event_list, R.id.adView, R.id.menuButtons, R.id.menuButtons2})
            findViewById(id).setVisibility(View.VISIBLE);
        // If search results were up before, the bar comes back and the next back reloads the full
        // list.
        if (wasRedLineVisibleBefore) {
            findViewById(R.id.searchResultBar).setVisibility(View.VISIBLE);
            onBackPressedBahavior = "eventsScreenRedBar";
        }
    }

    /** Moves one of the host's player lists (0 accepted, 1 pending, 2 hidden) by step rows, four to a page. */
    private void pagePlayers(int list, int step) {
        // The index is moved before the page is built, and the returned adapter replaces the one
        // stored for that list.
        if (list == 0)
            zPlayerAdapter = showPlayersPage(getAcceptedPlayersforGame(), gameScreenCurrentIndexParticipentPlayers += step, R.id.player_accepted_list,
                    R.id.playersParticipentsImgleftButtonG, R.id.playersParticipentsImgrightButtonG);
        else if (list == 1)
            zPendingPlayerAdapter = showPlayersPage(getNotAcceptedPlayersforGame(), gameScreenCurrentIndexPendingtPlayers += step, R.id.player_pending_list,
                    R.id.playersParticipentsPendingImgleftButtonG, R.id.playersParticipentsPendingImgrightButtonG);
        else
            zHiddenPlayerAdapter = showPlayersPage(getHiddenPlayersforGame(), gameScreenCurrentIndexHiddenPlayers += step, R.id.player_hidden_list,
                    R.id.playersHiddenImgleftButtonG, R.id.playersHiddenImgrightButtonG);
    }

    // As on page 0 (DBFacade): the left arrow leads to later players, the right one back.
    private registrationAdapter showPlayersPage(List<RegistrationBean> players, int from, int listId, int leftId, int rightId) {
        // Copies rows from to from+3. Example with 10 players: from 0 shows 0-3 with left visible
        // and right hidden; from 4 shows 4-7 with both arrows; from 8 shows 8-9 with left hidden,
        // since 12 < 10 fails.
        registrationAdapter adapter = new registrationAdapter(this, R.layout.players_list_view_layout,
                new ArrayList<>(players.subList(from, Math.min(from + 4, players.size()))), listId);
        adapter.dbFacade = dbFacade;
        ((ListView) findViewById(listId)).setAdapter(adapter);
        findViewById(leftId).setVisibility(from + 4 < players.size() ? View.VISIBLE : View.GONE);
        findViewById(rightId).setVisibility(from > 0 ? View.VISIBLE : View.GONE);
        return adapter;
    }

    /** The create page, empty for a new game or filled with the game to edit. */
    private void openCreatePage(eventBean game) {
        // Any non-null game means editing; pickedWhen starts at now, or at the game's time when
        // editing.
        editingGame = game != null;
        pickedWhen = wallClockToday(true);
        if (editingGame)
            pickedWhen.setTime(game.whenPoker);
        // The spinner row is found by looking up the game's type in the game_types array; a new
        // game takes row 0.
        gameTypeCreationSpinner.setSelection(editingGame ? Arrays.asList(getResources().getStringArray(R.array.game_types)).indexOf(game.gameType) : 0);
        mAutocompleteTextViewCity.setText(editingGame ? game.city : "");
        mAutocompleteTextViewAddress.setText(editingGame ? game.address : "");
        ((EditText) findViewById(R.id.blindimTxtCS)).setText(editingGame ? game.blindim : "");
        ((EditText) findViewById(R.id.pritaTXTCS)).setText(editingGame && game.prita != 0 ? String.valueOf(game.prita) : "");
        ((EditText) findViewById(R.id.telephonCS)).setText(editingGame ? game.phone : "");
        ((EditText) findViewById(R.id.commentsCS)).setText(editingGame ? game.comments : "");
        ((CheckBox) findViewById(R.id.tourChkBox)).setChecked(editingGame && game.is_tournament);
        ((EditText) findViewById(R.id.tournamentInfoTxtCS)).setText(editingGame ? game.tournament_info : "");
        ((Button) findViewById(R.id.pickDateBtnCS)).setText(gmtText(pickedWhen.getTime(), "dd/MM/yyyy"));
        ((Button) findViewById(R.id.pickTimeBtnCS)).setText(gmtText(pickedWhen.getTime(), "HH:mm"));
        // Both the list and the game page are hidden; gamesBack shows the game page again when
        // editingGame is set.
        findViewById(R.id.eventsPageLayout).setVisibility(View.GONE);
        findViewById(R.id.gamePageLayout).setVisibility(View.GONE);
        findViewById(R.id.createPageLayoutNew).setVisibility(View.VISIBLE);
    }

    /** Today's local date (and time) as wall-clock fields in a GMT calendar, as "When" is stored and shown. */
    private Calendar wallClockToday(boolean withTime) {
        // Example: local time 21:30 on the 3rd gives a GMT calendar holding the 3rd at 21:30, not
        // the converted instant; with withTime false it holds the 3rd at 00:00.
        Calendar now = Calendar.getInstance();
        Calendar gmt = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        // clear() zeroes the seconds and milliseconds, which set() below leaves untouched.
        gmt.clear();
        gmt.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                withTime ? now.get(Calendar.HOUR_OF_DAY) : 0, withTime ? now.get(Calendar.MINUTE) : 0);
        return gmt;
    }

    private String gmtText(Date date, String pattern) {
        // A new format is made on each call, set to GMT so the wall-clock fields come out
        // unchanged.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    /** Lets the user pick a day into when and shows it on the button, whose tag then holds it. */
    private void pickDate(final Calendar when, final Button button) {
        // Only year, month and day change, so pickedWhen keeps its hour and minute; the picker
        // opens on the calendar's current day.
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                when.set(year, month, day);
                button.setText(gmtText(when.getTime(), "dd/MM/yyyy"));
                button.setTag(when.getTime());
            }
        }, when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** The address's coordinates for Waze, or "" when the address is empty or not found. */
    private void findAddressCoordinates() {
        wazeLatitude = "";
        wazeLongtitude = "";
        // A blank address means no lookup, and the coordinates stay empty.
        if (mAutocompleteTextViewAddress.getText().toString().trim().equals(""))
            return;
        try {
            // Looks up "address, city" and keeps only the first match; the call runs on this
            // thread, and an IOException leaves both values empty.
            List<Address> found = new Geocoder(this).getFromLocationName(mAutocompleteTextViewAddress.getText() + ", " + mAutocompleteTextViewCity.getText(), 1);
            if (found != null && found.size() > 0) {
                wazeLatitude = String.valueOf(found.get(0).getLatitude());
                wazeLongtitude = String.valueOf(found.get(0).getLongitude());
            }
        } catch (IOException e) {
        }
    }

    // ---- friends and groups ----
    private void foldList(TextView label, int listId) {
        // The list's visibility holds the state; once the list is folded, the label reads "הצג".
        boolean fold = findViewById(listId).getVisibility() == View.VISIBLE;
        findViewById(listId).setVisibility(fold ? View.GONE : View.VISIBLE);
        label.setText(fold ? "הצג" : "הסתר");
    }

    // ---- taking part in a game ----

    /** One line about the game on screen, sent to each id (the host's to his accepted players, a guest's to the host). */
    private void writeAboutGame(final List<String> to, final boolean fromHost) {
        // Blank or whitespace text sends nothing. The host's prefix depends on whether the game is
        // a tournament, while a guest's prefix carries the nickname; each message includes the
        // game's name and objectID.
        GetTextLineDialog(fromHost ? "הודעה לכל השחקנים המשתתפים" : "הודעה למארח", "שלח", "", new CommandOnText() {
            public void execute(String text) {
                if (text.trim().isEmpty())
                    return;
                String from = !fromHost ? "הודעה מ" + currentUserNickname + " בנושא המשחק"
                        : currentEventOnGameScreen.is_tournament ? "הודעה ממנהל טורניר" : "הודעה ממנהל משחק";
                for (String id : to) {
                    // Only userIDObject is set on the bean passed for each recipient.
                    RegistrationBean rb = new RegistrationBean();
                    rb.userIDObject = id;
                    dbFacade.sendMessageToPlayer(rb, from + " " + currentEventOnGameScreen.name + ": " + text, currentEventOnGameScreen.objectID);
                }
            }
        });
    }

    // ---- messages ----
    @Override
    protected void onResume() {
        // Refreshes the count each time the activity comes back to the front.
        super.onResume();
        showUnseenCount();
    }

    /** The messages control shows how many kept messages were not seen yet. */
    public void showUnseenCount() {
        SharedPreferences prefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Example: countMsg 7 and countMsgLastSeen 4 show 3 in brackets; zero or less shows the
        // plain label.
        int unseen = prefs.getInt(COUNTER, 0) - prefs.getInt(COUNTER_LAST_SEEN, 0);
        ((Button) findViewById(R.id.menuMessagesBtn)).setText(unseen > 0 ? "הודעות (" + unseen + ")" : "הודעות");
    }

    /** The kept messages "1".."countMsg" (moredata under "n_n"), newest first. */
    private List<messaegBean> keptMessages() {
        SharedPreferences prefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        List<messaegBean> beans = new ArrayList<>();
        // Counts down from countMsg, so the highest number comes first: a count of 3 reads keys
        // "3" and "3_3", then 2, then 1. Missing keys give empty strings, and a count of 0 gives
        // an empty list.
        for (int n = prefs.getInt(COUNTER, 0); n > 0; n--) {
            messaegBean bean = new messaegBean();
            bean.theMessage = prefs.getString(String.valueOf(n), "");
            bean.objectData = prefs.getString(n + "_" + n, "");
            beans.add(bean);
        }
        return beans;
    }

    private void showMessagesScreen() {
        findViewById(R.id.eventsPageLayout).setVisibility(View.GONE);
        findViewById(R.id.messagesScreenLayout).setVisibility(View.VISIBLE);
        ListView list = (ListView) findViewById(R.id.my_messages_new);
        // The adapter is given this activity twice, once as context and once as the activity.
        list.setAdapter(new newMessageAdapter(this, R.layout.new_message_row_layout, keptMessages(), this));
    }

    /** A notification opened while the app was not running, when it started the app: show its message once, and open the game it names. */
    private void showOpenedMessage() {
        SharedPreferences prefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        messaegBean bean = new messaegBean();
        bean.theMessage = prefs.getString("openAppMessage", "");
        bean.objectData = prefs.getString("openAppMessageData", "");
        // The keys are removed before any check, so the message can show at most once, and is
        // dropped even when it is not shown now.
        prefs.edit().remove("openAppMessage").remove("openAppMessageData").commit();
        // Shown only when there is text and the launching intent carries the Parse push extra.
        if (bean.theMessage.isEmpty() || !getIntent().hasExtra("com.parse.Data"))
            return;
        List<messaegBean> beans = new ArrayList<>();
        beans.add(bean);
        Dialog dialog = new Dialog(this);
        ListView list = new ListView(this);
        list.setAdapter(new messageAdapter(this, R.layout.message_row_layout, beans, dialog, this));
        dialog.setContentView(list);
        dialog.show();
        // A message that names a game stores its id with the open flags set; onBackPressed's first
        // branch also reads openEventAfteClickMsgOrPush.
        if (!bean.objectData.isEmpty()) {
            openEventAfteCreating = true;
            openEventAfteClickMsgOrPush = true;
            openEventAfteCreatingObjectID = bean.objectData;
        }
    }

    // ---- practice table ----
    public int[] PlyaersTxtViewId = {R.id.player1MoneyTxt, R.id.player2MoneyTxt, R.id.player3MoneyTxt, R.id.player4MoneyTxt};
    /**
     * Made on the first table visit and kept from then on.
     */
    public GameRunner gameRunner;
    /**
     * The next step of the hand: BEFORE_DEAL, BEFORE_FLOP, BEFORE_FOURTH, BEFORE_FIFTH,
     * BEFORE_WINNER, then AFTER_WINNER until the next hand.
     */
    public GameStepEnum gameStep;
    private IDeck deck;
    private List<Card> tableCards;
    /**
     * Index i is seat i + 1, since moves number players from 1; index 3 is the human.
     */
    private int[] seatMoney = new int[4];
    private String[] seatBet = new String[4];
    /**
     * False while a hand is played; true after a showdown with two or more players left.
     */
    private boolean showAllCards;

    /** The human's move (seat 4): the spinner closes and the runner carries on. */
    private void playMyself(BetOperationEnum operation, int amount) {
        // The human is seat 4; check and fold pass an amount of 0.
        findViewById(R.id.spinner).setVisibility(View.GONE);
        OneOperationData op = new OneOperationData();
        op.operation = operation;
        op.amount = amount;
        gameRunner.continueGame(op);
    }

    /** Seat text: name, money, the two cards (only mine until the hand is shown) and the last move. */
    private void drawSeat(int i) {
        Player p = gameRunner.allPlayers.get(i);
        // Seat index 3 is the human, who always sees their own two cards; the others show "?? ??"
        // until showAllCards.
        String cards = i == 3 || showAllCards ? p.cards[0] + " " + p.cards[1] : "?? ??";
        ((TextView) findViewById(PlyaersTxtViewId[i])).setText(p.playerName + " $" + seatMoney[i] + "  " + cards + "  " + seatBet[i]);
    }

    public void DrawTheMove(OneOperationData op) {
        // CLEAR_LAST_BET blanks only the players still in, so "Fold" and "Out" stay. Fold and
        // winnings get fixed text, and any other move shows its display text. playerNumber 1 to 4
        // maps to index 0 to 3.
        if (op.operation == BetOperationEnum.CLEAR_LAST_BET) {
            for (playerLinq pl : gameRunner.playing)
                seatBet[pl.player.numberSequential - 1] = "";
        } else if (op.operation == BetOperationEnum.UPDATE_PLAYER_MONEY) {
            // Changes only the shown amount in seatMoney.
            seatMoney[op.playerNumber - 1] = op.amount;
        } else if (op.operation == BetOperationEnum.FOLD) {
            seatBet[op.playerNumber - 1] = "Fold";
        } else if (op.operation == BetOperationEnum.GET_MONEY_FROM_TABLE_TO_PLAYER) {
            seatBet[op.playerNumber - 1] = "Won $" + op.amount;
        } else {
            seatBet[op.playerNumber - 1] = op.afterAnimationDisplay;
        }
        // All four seats are redrawn after every move, and the pot text with them.
        for (int i = 0; i < 4; i++)
            drawSeat(i);
        ((TextView) findViewById(R.id.potTxt)).setText("Pot $" + gameRunner.moneyOnTable);
    }

    /**
     * Called at the start of a hand and after each betting round: deals (two cards each, then the
     * flop, the turn and the river), ranks the hands and starts the next round; after the river
     * round, or when one player is left, pays the pot to the best rank number among those still in.
     */
    public void realGamePlayStep() {
        // Lowest rank number wins, and ties share. Example with three players still in, ranked 5,
        // 3, 3: 5 clears the list and is added with best 5; the first 3 clears it again and is
        // added with best 3; the second 3 is added too, so two players share the pot. If all but
        // one folded, the loop sees one player, who wins.
        if (gameRunner.playing.size() == 1 || gameStep == GameStepEnum.BEFORE_WINNER) {
            List<Player> winners = new ArrayList<>();
            int best = gameRunner.HIGH_CARD;
            for (playerLinq pl : gameRunner.playing) {
                if (pl.player.cards_rank < best)
                    winners.clear();
                if (pl.player.cards_rank <= best) {
                    best = pl.player.cards_rank;
                    winners.add(pl.player);
                }
            }
            gameStep = GameStepEnum.AFTER_WINNER;
            // With one player left, the other hands stay hidden; otherwise every hand is shown.
            showAllCards = gameRunner.playing.size() > 1;
            gameRunner.GetWinnerAndMoneyForAll(winners);
            for (int i = 0; i < 4; i++)
                drawSeat(i);
            findViewById(R.id.nextHandBtn).setVisibility(View.VISIBLE);
            return;
        }
        // BEFORE_DEAL starts a new shuffled deck and deals two cards per seat, 8 of the 52. Each
        // later step adds 3 table cards at the flop and 1 otherwise (turn, then river).
        if (gameStep == GameStepEnum.BEFORE_DEAL) {
            deck = new Deck();
            tableCards = new ArrayList<>();
            Card[][] hands = new Card[4][];
            for (int i = 0; i < 4; i++)
                hands[i] = new Card[]{deck.pop(), deck.pop()};
            // Hands go to the runner in seat order 1 to 4.
            gameRunner.SetPlayerCards(hands[0], hands[1], hands[2], hands[3]);
            showAllCards = false;
            for (int i = 0; i < 4; i++) {
                // Each hand marks every seat Out and then clears the players still in, so seats
                // with no place in the hand keep "Out"; money starts from the runner's stored
                // amounts.
                seatMoney[i] = gameRunner.allPlayers.get(i).money;
                seatBet[i] = "Out";
            }
            for (playerLinq pl : gameRunner.playing)
                seatBet[pl.player.numberSequential - 1] = "";
        } else {
            for (int i = gameStep == GameStepEnum.BEFORE_FLOP ? 3 : 1; i > 0; i--)
                tableCards.add(deck.pop());
        }
        for (playerLinq pl : gameRunner.playing) {
            RankingUtil.checkRanking(pl.player, tableCards);
            // Each hand is ranked with the table cards so far and passed on as HIGH_CARD minus the
            // ranking's ordinal, so a higher ordinal gives a smaller number, which the winner
            // check above treats as better.
            gameRunner.updatePlayerWithRankOfCards(pl.player.numberSequential, gameRunner.HIGH_CARD - pl.player.getRankingEnum().ordinal());
        }
        gameRunner.updateTableCards(tableCards);
        ((TextView) findViewById(R.id.tableCardsTxt)).setText(TextUtils.join(" ", tableCards));
        for (int i = 0; i < 4; i++)
            drawSeat(i);
        // Moves to the next step before the runner plays; BEFORE_FIFTH falls to default, so the
        // call after the river round pays the pot.
        switch (gameStep) {
            case BEFORE_DEAL:
                gameStep = GameStepEnum.BEFORE_FLOP;
                gameRunner.SetBigAndSmallBlinds();
                gameRunner.PlayFirstRoundBeforeFlopUntilMyTurn();
                break;
            case BEFORE_FLOP:
                gameStep = GameStepEnum.BEFORE_FOURTH;
                gameRunner.PlayAfterFlopUntilMyTurn();
                break;
            case BEFORE_FOURTH:
                gameStep = GameStepEnum.BEFORE_FIFTH;
                gameRunner.Play4ThCardUntilMyTurn();
                break;
            default:
                gameStep = GameStepEnum.BEFORE_WINNER;
                gameRunner.Play5ThCardUntilMyTurn();
        }
    }

    /**
     * Clears the three mode flags that onBackPressed checks and shows the groups and pending views
     * again.
     */
    public void restoreFriendsNotmalView() {
        showingPlayersInGroupMode = false;
        chooseAGroupToAddPlayerMode = false;
        clickedOnAddToGroupBtn = false;
        for (int id : new int[]{R.id.showGroupFriendsListBar, R.id.chooseGroupBar, R.id.showPickFriendsLayout})
            findViewById(id).setVisibility(View.GONE);
        for (int id : new int[]{R.id.freindsGroupTitleBarG, R.id.groups_players_list, R.id.groupsAddBtn, R.id.underGroupsViewLayout, R.id.friendsPendingTitleBarG})
            findViewById(id).setVisibility(View.VISIBLE);
    }

    public void showIAMHOsting() {
        List<eventBean> hosted = new ArrayList<>();
        hosted.add(titleHost);
        for (eventBean game : lastEventsListQueryResults)
            if ("creator".equals(game.myStatus))
                hosted.add(game);
        after_clicl_title_event = true;
        zEventAdapter.clear();
        zEventAdapter.addAll(hosted);
        zEventAdapter.notifyDataSetChanged();
        findViewById(R.id.floatingAdd).setVisibility(View.GONE);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only items starting with $ count: "$50" raises by 50, and anything else is ignored.
        String item = parent.getItemAtPosition(position).toString();
        if (item.startsWith("$"))
            playMyself(BetOperationEnum.RAISE, Integer.parseInt(item.substring(1)));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
