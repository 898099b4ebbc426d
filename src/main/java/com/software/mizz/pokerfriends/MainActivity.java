package com.software.mizz.pokerfriends;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends Activity implements AdapterView.OnItemSelectedListener {

    public interface Command { void execute(); }
    public interface CommandOnText { void execute(String text); }
    public enum SCREENS { EVENTS }

    public static String MyPREFERENCES = "POKER_FRIENDS";
    public String COUNTER = "countMsg";
    public String COUNTER_LAST_SEEN = "countMsgLastSeen";

    private static MainActivity runningInstance;
    private static boolean active = false;

    public DBFacade dbFacade;
    public groupsFacade myGroupsFacade;

    // profile
    public String currentUserNickname = "";
    public int currentUserAge;
    public int currentUserAvatar = -1;
    public String googlePersonPhotoURL = "";
    public EditText nickNameWelcomeTxt;
    public EditText ageWelcomeTxt;
    public boolean loginMode = true;
    public Bitmap[] avatars_BITMAPs;
    public int[] avatars_R_ID = {R.id.avatarImg0, R.id.avatarImg1, R.id.avatarImg2, R.id.avatarImg3, R.id.avatarImg4, R.id.avatarImg5};
    public Bitmap google_def_BMP;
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
    public ArrayList<eventBean> onlyTitles = new ArrayList<>();
    public eventBean titleOpen;
    public eventBean titleHost;
    public eventBean titleAccept;
    public eventBean titleinvited;
    public eventBean titlePending;
    public boolean after_clicl_title_event;
    public boolean showStarOnAccepted;
    public boolean showStarOnInvite;
    public eventAdapter zEventAdapter;
    public HashMap<String, String> myHostedFutureGames = new HashMap<>();
    public boolean iAmHostingAtLeastOneOpenGame;
    public int myCreatedGames;
    public boolean finishedCountCreated;
    public boolean openEventAfteCreating;
    public boolean openEventAfteClickMsgOrPush;
    public String openEventAfteCreatingObjectID = "";
    public boolean shouldDoFullBack;
    public View rememberLastEventClick;
    public boolean wasRedLineVisibleBefore;
    public String onBackPressedBahavior = "";
    public SCREENS currentScreen = SCREENS.EVENTS;
    public List<String> timeOutOperations = new ArrayList<>();

    // game page
    public eventBean currentEventOnGameScreen;
    public TextView hideForParticipentsLblG;
    public int gameScreenCurrentIndexPendingtPlayers;
    public int gameScreenCurrentIndexParticipentPlayers;
    public int gameScreenCurrentIndexHiddenPlayers;
    public HashMap<String, RegistrationBean> playersRegistered = new HashMap<>();
    public List<RegistrationBean> listPlayerBeanFull = new ArrayList<>();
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
    public boolean invitingFromGameScreen;
    public HashMap<ParseUser, String> pickUsersToInvite = new HashMap<>();
    public Collection<String> pickGroupsToInvite = new ArrayList<>();
    public boolean showingPlayersInGroupMode;
    public String showingPlayersInGroupModeGroupName = "";
    public boolean chooseAGroupToAddPlayerMode;
    public String chooseAGroupToAddPlayerModePlayerName = "";
    public String chooseAGroupToAddPlayerModePlayerNickName = "";
    public boolean clickedOnAddToGroupBtn;
    public boolean IAmInvitingNow_OK;
    public boolean IAmInvitingNow_OK_first_onback;
    public boolean singleFriendsInvitation;
    public boolean inviteAGroupInvitation;
    public String inviteAGroupInvitationGroupName = "";
    public ParseUser invitinee;
    public String invitineeName = "";

    private ProgressDialog spinningWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        runningInstance = this;

        dbFacade = new DBFacade(this);
        myGroupsFacade = new groupsFacade(this);

        days_of_week_hebrew = getResources().getStringArray(R.array.days_of_week_hebrew);
        month_hebrew = getResources().getStringArray(R.array.month_hebrew);
        five_cards_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.five1s);
        texas_holdem_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_holdems);
        omaha_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.omaha1s);
        pineapple_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pineapples);
        google_def_BMP = BitmapFactory.decodeResource(getResources(), R.drawable.google_def);
        initiateVatarBitmaps();
        hideForParticipentsLblG = (TextView) findViewById(R.id.hideForParticipentsLblG);

        nickNameWelcomeTxt = (EditText) findViewById(R.id.welcomeuserNicknameEdit);
        ageWelcomeTxt = (EditText) findViewById(R.id.welcomeuserAgeEdit);
        welcomeWatcher = new ageTxtWatcher(this);
        nickNameWelcomeTxt.addTextChangedListener(welcomeWatcher);
        ageWelcomeTxt.addTextChangedListener(welcomeWatcher);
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
                signInName = ((TextView) v).getText().toString();
                showSpinningwheel();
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
        findViewById(R.id.welcomeUserArrowNextLayout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSpinningwheel();
                dbFacade.saveMyProfile(true, signInName);
            }
        });
        findViewById(R.id.welcomeUpdateProileBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSpinningwheel();
                dbFacade.saveMyProfile(false, signInName);
            }
        });
        findViewById(R.id.profileImageBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showProfileForm(false);
                dbFacade.getLoggedUserDetails();
            }
        });

        // games list, game page, search and create (issue 4)

        // friends and groups (issue 5)

        // taking part in a game (issue 6)

        // messages (issue 7)

        // practice table (issue 3)
        findViewById(R.id.menuTableBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                findViewById(R.id.eventsPageLayout).setVisibility(View.GONE);
                findViewById(R.id.pokerTableLayout).setVisibility(View.VISIBLE);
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
                findViewById(R.id.spinner).performClick();
            }
        });

        if (ParseUser.getCurrentUser() == null) {
            findViewById(R.id.loginScreenLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.welcomeUpdateProfileLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.eventsPageLayout).setVisibility(View.VISIBLE);
            dbFacade.getLoggedUserDetails();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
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

    public static void blinkiMessages() {
    }

    /**
     * The welcome form: in login mode after sign-in (the next arrow saves a new profile), otherwise
     * the profile update form.
     */
    private void showProfileForm(boolean isLogin) {
        loginMode = isLogin;
        findViewById(R.id.eventsPageLayout).setVisibility(View.GONE);
        findViewById(R.id.loginScreenLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.welcomeFaceBookLogin).setVisibility(View.GONE);
        findViewById(R.id.googlebuttonLayout).setVisibility(View.GONE);
        findViewById(R.id.welcomeUpdateProfileLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.welcomeUserArrowNextLayout).setVisibility(View.GONE);
        findViewById(R.id.welcomeUpdateProileBtn).setVisibility(isLogin ? View.GONE : View.VISIBLE);
    }

    private void pickAvatar(int avatar) {
        currentUserAvatar = avatar;
        for (int i = 0; i < avatars_R_ID.length; i++)
            ((ImageView) findViewById(avatars_R_ID[i])).setAlpha(i == avatar ? 1.0f : 0.3f);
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
        if (findViewById(R.id.loginScreenLayout).getVisibility() == View.VISIBLE && !loginMode) {
            findViewById(R.id.loginScreenLayout).setVisibility(View.GONE);
            findViewById(R.id.eventsPageLayout).setVisibility(View.VISIBLE);
            hideKeyboard();
            return;
        }
        if (findViewById(R.id.pokerTableLayout).getVisibility() == View.VISIBLE) {
            findViewById(R.id.pokerTableLayout).setVisibility(View.GONE);
            findViewById(R.id.eventsPageLayout).setVisibility(View.VISIBLE);
            return;
        }
        super.onBackPressed();
    }

    public void saveGameLists() {
        acceptedPlayersforGame = new ArrayList<>();
        notAcceptedPlayersforGame = new ArrayList<>();
        hiddenPlayersforGame = new ArrayList<>();
        for (RegistrationBean rb : listPlayerBeanFull) {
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

    public void ShowDialog(String text, int drawable, final Command onClose) {
        new AlertDialog.Builder(this).setIcon(drawable).setMessage(text)
                .setPositiveButton("אישור", null)
                .setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                    public void onDismiss(android.content.DialogInterface dialog) {
                        if (onClose != null)
                            onClose.execute();
                    }
                }).show();
    }

    public void show_dialog_as_error(String text) {
        ShowDialog(text, R.drawable.button_cancel1, null);
    }

    public void GetTextLineDialog(String prompt, String buttonText, String initialText, final CommandOnText onOk) {
        final EditText line = new EditText(this);
        line.setSingleLine(true);
        line.setText(initialText);
        new AlertDialog.Builder(this).setTitle(prompt).setView(line)
                .setPositiveButton(buttonText, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        onOk.execute(line.getText().toString());
                    }
                })
                .setNegativeButton("ביטול", null).show();
    }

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
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    public boolean validPhoneNumber(String phone) {
        return phone != null && Patterns.PHONE.matcher(phone).matches();
    }

    // ---- games (issue 4) ----

    // ---- friends and groups (issue 5) ----

    // ---- taking part in a game (issue 6) ----

    // ---- messages (issue 7) ----

    // ---- practice table (issue 3) ----
    public int[] PlyaersTxtViewId = {R.id.player1MoneyTxt, R.id.player2MoneyTxt, R.id.player3MoneyTxt, R.id.player4MoneyTxt};
    public GameRunner gameRunner;
    public GameStepEnum gameStep;
    private IDeck deck;
    private List<Card> tableCards;
    private int[] seatMoney = new int[4];
    private String[] seatBet = new String[4];
    private boolean showAllCards;

    /** The human's move (seat 4): the spinner closes and the runner carries on. */
    private void playMyself(BetOperationEnum operation, int amount) {
        findViewById(R.id.spinner).setVisibility(View.GONE);
        OneOperationData op = new OneOperationData();
        op.operation = operation;
        op.amount = amount;
        gameRunner.continueGame(op);
    }

    /** Seat text: name, money, the two cards (only mine until the hand is shown) and the last move. */
    private void drawSeat(int i) {
        Player p = gameRunner.allPlayers.get(i);
        String cards = i == 3 || showAllCards ? p.cards[0] + " " + p.cards[1] : "?? ??";
        ((TextView) findViewById(PlyaersTxtViewId[i])).setText(p.playerName + " $" + seatMoney[i] + "  " + cards + "  " + seatBet[i]);
    }

    public void DrawTheMove(OneOperationData op) {
        if (op.operation == BetOperationEnum.CLEAR_LAST_BET) {
            for (playerLinq pl : gameRunner.playing)
                seatBet[pl.player.numberSequential - 1] = "";
        } else if (op.operation == BetOperationEnum.UPDATE_PLAYER_MONEY) {
            seatMoney[op.playerNumber - 1] = op.amount;
        } else if (op.operation == BetOperationEnum.FOLD) {
            seatBet[op.playerNumber - 1] = "Fold";
        } else if (op.operation == BetOperationEnum.GET_MONEY_FROM_TABLE_TO_PLAYER) {
            seatBet[op.playerNumber - 1] = "Won $" + op.amount;
        } else {
            seatBet[op.playerNumber - 1] = op.afterAnimationDisplay;
        }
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
            showAllCards = gameRunner.playing.size() > 1;
            gameRunner.GetWinnerAndMoneyForAll(winners);
            for (int i = 0; i < 4; i++)
                drawSeat(i);
            findViewById(R.id.nextHandBtn).setVisibility(View.VISIBLE);
            return;
        }
        if (gameStep == GameStepEnum.BEFORE_DEAL) {
            deck = new Deck();
            tableCards = new ArrayList<>();
            Card[][] hands = new Card[4][];
            for (int i = 0; i < 4; i++)
                hands[i] = new Card[]{deck.pop(), deck.pop()};
            gameRunner.SetPlayerCards(hands[0], hands[1], hands[2], hands[3]);
            showAllCards = false;
            for (int i = 0; i < 4; i++) {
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
            gameRunner.updatePlayerWithRankOfCards(pl.player.numberSequential, 9 - pl.player.getRankingEnum().ordinal());
        }
        gameRunner.updateTableCards(tableCards);
        ((TextView) findViewById(R.id.tableCardsTxt)).setText(android.text.TextUtils.join(" ", tableCards));
        for (int i = 0; i < 4; i++)
            drawSeat(i);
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

    public void restoreFriendsNotmalView() {
    }

    public void showIAMHOsting() {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String item = parent.getItemAtPosition(position).toString();
        if (item.startsWith("$"))
            playMyself(BetOperationEnum.RAISE, Integer.parseInt(item.substring(1)));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
