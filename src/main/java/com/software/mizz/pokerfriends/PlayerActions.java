/*
 * Runs the betting turns of a poker hand. It posts the blinds, picks a randomized action for each
 * computer player, applies checks, raises and folds to the pot and to player money, and sends
 * every move to the activity through DrawTheMove. Two loops drive play: one for the first round
 * before the flop and one for later rounds. Each moves gameRunner.currentPlayer around a doubly
 * linked ring of playerLinq and schedules the next turn on a Handler after TURN_SPEED ms. A loop
 * stops when the human player must act, where buttons and a raise spinner are prepared, or when
 * Utils reports the round completed, where realGamePlayStep takes over. The human's choice returns
 * through continueGame, which applies it and restarts the loop named in whereWasI. The shared
 * state on GameRunner includes minimum (the per-player amount to match this round), moneyOnTable,
 * the playing list and currentPlayer.
 */
package com.software.mizz.pokerfriends;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PlayerActions {
    /**
     * Names the loop that handed the turn to the human, so ExecutePlayMyself knows which loop to
     * restart. While it is still empty, ExecutePlayMyself applies the move but schedules no
     * further turn.
     */
    String whereWasI = "";
    /**
     * Delay in milliseconds between automated turns, passed to Handler.postDelayed, so moves are
     * drawn one at a time.
     */
    int TURN_SPEED = 1800;
    /**
     * Reset by PlayFirstRoundBeforeFlopUntilMyTurn. While false, the first-round loop keeps giving
     * out turns even when iSRoundCompleted already reports true, so the big blind is reached at
     * least once.
     */
    boolean alreadyPlayedBB1Round = false; // small hack for big blind always Playing once without fold as an option (no one put me on fold for example).
    /**
     * Set only the first time the big blind's turn comes while minimum still equals bigBlind
     * (nobody raised). It is passed on as the no-fold flag and cleared after the next automated
     * turn.
     */
    boolean bigBlindFirstRoundNoFold1Round = false; // small hack - Shoud I Get to check but not fold (for first round when I am big blind only).
    /**
     * Becomes true when counter reaches zero, that is once every player counted at the start of
     * the round has had a turn. Until then the later-round loop ignores iSRoundCompleted.
     */
    boolean roundCompletedGoingOnce = false; // hack that use used so we would do Playing at least once;
    /**
     * Set to playing.size() by PlayARoundUntilMyTurn and decremented once per turn, in both
     * branches of PlayARoundUntilMyTurnLoop. With 3 players it goes 3, 2, 1, 0, and the third turn
     * sets roundCompletedGoingOnce.
     */
    int counter = 0;

    GameRunner  gameRunner;
    Utils       myUtils;
    /**
     * Keeps the shared GameRunner and builds a Utils bound to that same runner, so both read and
     * change one table state.
     */
    public PlayerActions(GameRunner _gameRunner){
        gameRunner = _gameRunner;
        myUtils = new Utils(_gameRunner);
    }

    /**
     * Logs only the current pot total; it changes nothing.
     */
    public void PrintHowMuchMOneyOnTable(){
        Log.e("CONSOLE","moneyOnTable = " + gameRunner.moneyOnTable);
    }

    /**
     * Pre-flop decision for a computer player. It never returns RAISE, only CHECK or FOLD. A
     * pocket pair or a highest hole card at CARD_JACK or above always checks; other hands are
     * decided by comparing minimum with bigBlind and with the player's remaining money.
     */
    public BET GetRandomActionBeforeFlop(playerLinq zPlayer) {
        BET bet;
        if(zPlayer.player.cards[0].getRank() == zPlayer.player.cards[1].getRank()){
            Log.e("CONSOLE",zPlayer.player.playerName + " has a pair in hand!!");
            bet = BET.CHECK;
        }
        else if(zPlayer.player.HighestCard() >= gameRunner.CARD_JACK){
            Log.e("CONSOLE",zPlayer.player.playerName + " has JACK and higher - check");
            bet = BET.CHECK;
        }
        else{
            bet = BET.CHECK;
            // Nobody has raised past the big blind and this player already has money in this
            // round, such as a posted blind, so the player simply calls.
            if(gameRunner.minimum == gameRunner.bigBlind && zPlayer.player.money_sum_for_this_round > 0){
                Log.e("CONSOLE",zPlayer.player.playerName + " check ");
                bet = BET.CHECK;
            }
            else if(gameRunner.minimum > gameRunner.bigBlind && gameRunner.minimum > zPlayer.player.money * 3 / 10){
                Log.e("CONSOLE",zPlayer.player.playerName + " more than 30% dilema ");
                // nextInt(100) yields 0..99. Values 70..99 are 30 outcomes, so the player checks
                // 30% of the time and folds the other 70%.
                if(gameRunner.random.nextInt(100) >= 70) { // 30%
                    Log.e("CONSOLE",zPlayer.player.playerName + " is in the 70% and therefor check ");
                    bet = BET.CHECK;
                } else
                { // 70%
                    Log.e("CONSOLE",zPlayer.player.playerName + " is NOT in the 70% and therefor fold ");
                     bet = BET.FOLD;
                }
            }else {
                // nextInt(10) yields 0..9. Outcomes 0..7 check (80%) and 8..9 fold (20%); bet
                // already holds CHECK from above if no case sets it.
                switch (gameRunner.random.nextInt(10)) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        Log.e("CONSOLE",zPlayer.player.playerName + " in CASE 70% and check ");
                        bet = BET.CHECK;
                        break;
                    case 8:
                    case 9:
                        Log.e("CONSOLE",zPlayer.player.playerName + " in CASE 80-90% and fold ");
                        bet = BET.FOLD;
                        break;
                    default:
                        break;
                }
            }
        }
        return  bet;
    }
    // bluf Chance is out of 100 and could be from 1 to 100.
    public boolean ShouldBluff(playerLinq zPlayer, int blufChance){
        boolean shouldBluff = true;
        if(zPlayer.player.isBluffing == false){ // start Bluffing
            int randomNumber = gameRunner.random.nextInt(100) + 1;
            if(randomNumber <= blufChance){
                zPlayer.player.isBluffing = true;
            }
            else{
                shouldBluff = false;
            }
        }
        return shouldBluff;
    }
    /**
     * Chooses a computer player's action. Before the flop (round_index equals TWO_CARDS) it uses
     * GetRandomActionBeforeFlop. After the flop it checks when money is short, when no opponent
     * can still bet, or when already bluffing. With nothing bet yet it may raise, and when facing
     * a bet it weighs calling against folding.
     */
    public BET GetRandomAction(playerLinq zPlayer){
        BET bet;
        if (gameRunner.round_index == gameRunner.TWO_CARDS){
            bet = GetRandomActionBeforeFlop(zPlayer);
        }
        else{
        // 50 is also the raise step used by playGeneric, so a player below it could not make even
        // the smallest raise.
        if(zPlayer.player.money < 50){ // dont wanna do this for less thank 50 $ - easier
            Log.e("CONSOLE",zPlayer.player.playerName + " has less than 50 money auto check ");
            bet = BET.CHECK;
        }
        else{
            // Looks at every other player still in the hand; a single opponent with at least 50 is
            // enough to keep betting open.
            boolean anyOneElseHasMoneyBesideMe = false;
            for(playerLinq pl : gameRunner.playing){
                if(pl != zPlayer && pl.player.money >= 50){
                    anyOneElseHasMoneyBesideMe = true;
                }
            }
            if(anyOneElseHasMoneyBesideMe == false){ // no one else can still bet - always check
                Log.e("CONSOLE",zPlayer.player.playerName + " has check - anyOneElseHasMoneyBesideMe ");
                bet = BET.CHECK;
            }
            else if(zPlayer.player.isBluffing){ // if I am bluffing - continue to check
                Log.e("CONSOLE",zPlayer.player.playerName + " is bluffing - check continues ");
                bet = BET.CHECK;
            }
            else if(gameRunner.minimum == 0) {
                final int bluf = 5;
                int chanceToRaise = 0;
                // cards_rank is compared with <=, so ranks at or below THREE_OF_KIND count as
                // three of a kind or stronger. Such hands raise 35% of the time and the ONE_PAIR
                // range 15%; weaker hands keep chanceToRaise at 0.
                if (zPlayer.player.cards_rank <= gameRunner.THREE_OF_KIND) { // raise more with three of kind or better
                    chanceToRaise = 35;
                    Log.e("CONSOLE", zPlayer.player.playerName + " THREE_OF_KIND 35% to raise");
                } else if (zPlayer.player.cards_rank <= gameRunner.ONE_PAIR) { // raise when hot
                    chanceToRaise = 15;
                    Log.e("CONSOLE", zPlayer.player.playerName + " ONE_PAIR 15% to raise");
                }

                if (zPlayer.player.isBluffing) {
                    Log.e("CONSOLE", zPlayer.player.playerName + " is bluffing and check continue");
                    bet = BET.CHECK;
                } else if (ShouldBluff(zPlayer,bluf)) { // start bluffing with a 5% chance
                    Log.e("CONSOLE", zPlayer.player.playerName + " is STARTING to bluf - inside " + String.valueOf(bluf) + "%");
                    bet = BET.RAISE;
                } else if (myUtils.checkIfInsideRandomRange(chanceToRaise)) {
                    Log.e("CONSOLE", zPlayer.player.playerName + " had " + String.valueOf(chanceToRaise) + " chance to raise and did so!");
                    bet = BET.RAISE;
                } else {
                    bet = BET.CHECK;
                }
            }
            else{
                if (zPlayer.player.isBluffing) {
                    Log.e("CONSOLE", zPlayer.player.playerName + " is bluffing and check continue");
                    bet = BET.CHECK;
                }else if(zPlayer.player.cards_rank <= gameRunner.TWO_PAIRS){
                    Log.e("CONSOLE", zPlayer.player.playerName + " has two pairs or better so check");
                    bet = BET.CHECK;
                } else{
                    int chanceToCheckToTheRaise = 50; // out of 100
                    // Applies when a raise above the big blind costs more than half the remaining
                    // money. For money 400 the limit is 200, so minimum 250 qualifies. If the
                    // highest hole card is also below CARD_JACK, the chance to call drops from 50
                    // to 20.
                    if(gameRunner.minimum > gameRunner.bigBlind && gameRunner.minimum > zPlayer.player.money * 5 / 10) { // raising by high
                        Log.e("CONSOLE", zPlayer.player.playerName + " in more than 50% zone.");
                        if(zPlayer.player.HighestCard() < gameRunner.CARD_JACK){ // if the high card is not jack or higher
                            chanceToCheckToTheRaise = 20;
                            Log.e("CONSOLE", zPlayer.player.playerName + " has lower than Jack and therefor 20% check to raise");
                        }
                    }

                    // Rolls against chanceToCheckToTheRaise, which is 50 by default and 20 in the
                    // costly low-card case above.
                    if(myUtils.checkIfInsideRandomRange(chanceToCheckToTheRaise)){ //but sometimes check to a raise - to make it less obvious and harder to read
                        Log.e("CONSOLE",zPlayer.player.playerName + " has hit the 20% to check to a raise");
                        bet = BET.CHECK;
                    }
                    else{ //raising big has a chance to risk the low cards
                        // When it won't call the raise, the player still stays in if one of its
                        // hole cards is on the table that is a jack or higher.
                        if(gameRunner.table_cards.contains(zPlayer.player.cards[0]) && zPlayer.player.cards[0].getRank().ordinal() >= gameRunner.CARD_JACK){ // high card that is also on the table
                            bet = BET.CHECK;
                        }
                        else if(gameRunner.table_cards.contains(zPlayer.player.cards[1]) && zPlayer.player.cards[1].getRank().ordinal() >= gameRunner.CARD_JACK){// high card that is also on the table
                            bet = BET.CHECK;
                        }
                        else { // dont expose the low card owner to such a high damage.
                            // Reached when neither hole card is a jack-or-higher card that also
                            // appears on the table.
                            bet = BET.FOLD;
                        }
                    }
                }}
        }
        }
        return bet;
    }
    /**
     * Posts the small blind and then the big blind. For each one, PutMoneyOnTable returns the new
     * pot total, a placement move is drawn, and then an UPDATE_PLAYER_MONEY move is drawn. The
     * update reads player.money after the blind is taken, so it shows the reduced balance.
     */
    public void PutSmallBlindAndBigBlind()
    {
        Log.e("CONSOLE","Small blind");
        gameRunner.moneyOnTable = gameRunner.playerLinqSB.player.PutMoneyOnTable(gameRunner.moneyOnTable, gameRunner.smallBlind);
        OneOperationData oneOperationData = new OneOperationData();
        oneOperationData.amount = gameRunner.smallBlind; oneOperationData.playerNumber = gameRunner.playerLinqSB.player.numberSequential;
        oneOperationData.operation = BetOperationEnum.PLACE_SMALL_BLIND; oneOperationData.afterAnimationDisplay = "Small $" + String.valueOf(gameRunner.smallBlind);
        gameRunner.activity.DrawTheMove(oneOperationData);
        OneOperationData tempOneOpData = new OneOperationData();
        tempOneOpData.operation = BetOperationEnum.UPDATE_PLAYER_MONEY; tempOneOpData.amount = gameRunner.playerLinqSB.player.money; tempOneOpData.playerNumber = gameRunner.playerLinqSB.player.numberSequential;
        gameRunner.activity.DrawTheMove(tempOneOpData);
        PrintHowMuchMOneyOnTable();

        Log.e("CONSOLE", "Big blind");
        gameRunner.moneyOnTable = gameRunner.playerLinqBB.player.PutMoneyOnTable(gameRunner.moneyOnTable, gameRunner.bigBlind);
        OneOperationData oneOperationDataBB = new OneOperationData();
        oneOperationDataBB.amount = gameRunner.bigBlind; oneOperationDataBB.playerNumber = gameRunner.playerLinqBB.player.numberSequential;
        oneOperationDataBB.operation = BetOperationEnum.PLACE_BIG_BLIND; oneOperationDataBB.afterAnimationDisplay = "Big $" + String.valueOf(gameRunner.bigBlind);
        gameRunner.activity.DrawTheMove(oneOperationDataBB);
        OneOperationData tempOneOpDataBB = new OneOperationData();
        tempOneOpDataBB.operation = BetOperationEnum.UPDATE_PLAYER_MONEY; tempOneOpDataBB.amount = gameRunner.playerLinqBB.player.money; tempOneOpDataBB.playerNumber = gameRunner.playerLinqBB.player.numberSequential;
        gameRunner.activity.DrawTheMove(tempOneOpDataBB);
        PrintHowMuchMOneyOnTable();
    }
    /**
     * Prepares the human player's controls and then waits; the chosen move comes back later
     * through continueGame. The noFoldOption flag hides the fold button. actionMe and raise are
     * reset to CHECK and 0 before any choice is made.
     */
    public void PreparePlayMyself(boolean noFoldOption){
        Log.e("CONSOLE", "PreparePlayMyself");
        // When one player or none is left there is nothing to choose, so no controls are shown.
        if(gameRunner.playing.size() <= 1){
            Log.e("CONSOLE", "Only me left - proceed to WIN");
        }
        else
        {

            boolean canRaise;
            // Money left after covering minimum plus what is already in this round must be at
            // least 50. For money 300, minimum 200 and 100 already in: 300 - 300 = 0, so canRaise
            // is false. The visibility set next is overridden below by the maximumRaise test.
            if(gameRunner.currentPlayer.player.money - (gameRunner.minimum + gameRunner.currentPlayer.player.money_sum_for_this_round) >= 50) { // make sure that I have enough money to put on table
                canRaise = true;
            }
            else{
                canRaise = false;
            }
            Log.e("CONSOLE", "PreparePlayMyself can raise = " + String.valueOf(canRaise));
            gameRunner.activity.findViewById(R.id.raiseBtn).setVisibility(canRaise? View.VISIBLE:View.GONE);

            if(noFoldOption){
                gameRunner.activity.findViewById(R.id.foldBtn).setVisibility(View.GONE);
            }
            else {
                gameRunner.activity.findViewById(R.id.foldBtn).setVisibility(View.VISIBLE);
            }
            gameRunner.actionMe = BET.CHECK;
            gameRunner.raise = 0;
            gameRunner.activity.findViewById(R.id.checkBtn).setVisibility(View.VISIBLE);

            // The human's raise ceiling is the money left after paying the amount still owed. For
            // money 300, minimum 200 and 100 already in: 300 - 100 = 200.
            int maximumRaise = gameRunner.currentPlayer.player.money - (gameRunner.minimum - gameRunner.currentPlayer.player.money_sum_for_this_round); // update for maximum possible raise
            int maxMoneyOfOthers = myUtils.GetMaxMoneyOfOtherPlayers(gameRunner.currentPlayer);
            // Caps the ceiling at the most money any other player holds. A ceiling of 200 against
            // opponents' best of 120 becomes 120.
            if((gameRunner.currentPlayer.player.money - (gameRunner.minimum - gameRunner.currentPlayer.player.money_sum_for_this_round)) > maxMoneyOfOthers && maximumRaise > maxMoneyOfOthers ){
                maximumRaise = maxMoneyOfOthers; //no need to raise more than what others have. scenario: is someone has 100$ and I have 1000$. no reason to go all in, when someone has only 100$;
            }
            Log.e("CONSOLE", "PreparePlayMyself maximumRaise = " + String.valueOf(maximumRaise));
            final Spinner spinner = (Spinner) gameRunner.activity.findViewById(R.id.spinner);

            // Under 50 not even one raise step fits, so both the spinner and the raise button are
            // hidden, whatever canRaise said.
            if(maximumRaise < 50){
                spinner.setVisibility(View.GONE);
                gameRunner.activity.findViewById(R.id.raiseBtn).setVisibility(View.GONE);
            }
            else {
                gameRunner.activity.findViewById(R.id.raiseBtn).setVisibility(View.VISIBLE);

                // Selection events from the spinner are delivered to the activity, which
                // implements the listener.
                spinner.setOnItemSelectedListener(gameRunner.activity);

                // Entries are a "Raise" header, every multiple of 50 up to maximumRaise, then
                // maximumRaise itself if it is not a multiple, then "Cancel". Ceiling 120 gives
                // Raise, $50, $100, $120, Cancel. Ceiling 100 gives Raise, $50, $100, Cancel,
                // because hitMax stops the duplicate.
                List<String> categories = new ArrayList<String>();
                categories.add("Raise");
                boolean hitMax = false;
                for (int raiseAmount = 50; raiseAmount <= maximumRaise; raiseAmount += 50) {
                    categories.add("$" + String.valueOf(raiseAmount));
                    if(raiseAmount == maximumRaise){
                        hitMax = true;
                    }
                }
                if(hitMax == false) {
                    categories.add("$" + String.valueOf(maximumRaise));
                }
                categories.add("Cancel");

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(gameRunner.activity, android.R.layout.simple_spinner_item, categories);
                dataAdapter.setDropDownViewResource(R.layout.spinner_item);

                // make the dropdown size bigger
                Field popup = null;
                try {
                    // Uses reflection to read Spinner's private mPopup field; when the field is
                    // absent, popup stays null and the height tweak is skipped.
                    popup = Spinner.class.getDeclaredField("mPopup");
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                // Where the platform hides the field, the dropdown keeps its own height.
                if (popup != null) {
                    // The field is private, so access must be enabled before its value can be
                    // read.
                    popup.setAccessible(true);
                    ListPopupWindow popupWindow = null; // Get private mPopup member variable and try cast to ListPopupWindow
                    try {
                        popupWindow = (ListPopupWindow) popup.get(spinner);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    // ListPopupWindow.setHeight takes pixels, so the dropdown is 550 pixels tall
                    // whatever its entry count.
                    popupWindow.setHeight(550);
                }

                // The adapter is attached and the spinner shown only after the popup height is
                // set.
                spinner.setAdapter(dataAdapter);
                spinner.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Applies the human player's chosen move. The operation and amount come from the activity. It
     * hides all three buttons so the move cannot be sent twice, moves the pot and money the same
     * way playGeneric does for computer players, advances currentPlayer, and restarts the loop
     * named in whereWasI after TURN_SPEED ms.
     */
    public void ExecutePlayMyself(OneOperationData oneoperationData){
        gameRunner.activity.findViewById(R.id.raiseBtn).setVisibility(View.GONE);
        gameRunner.activity.findViewById(R.id.foldBtn).setVisibility(View.GONE);
        gameRunner.activity.findViewById(R.id.checkBtn).setVisibility(View.GONE);

        // Stored before the branch because the RAISE branch adds it to minimum.
        gameRunner.raise = oneoperationData.amount;

        OneOperationData tempOneOpData = new OneOperationData();

        if (oneoperationData.operation == BetOperationEnum.CHECK) {
            Log.e("CONSOLE", gameRunner.currentPlayer.player.playerName + " CHECK");

            // A positive minimum means something must be matched; with minimum 0 a check moves no
            // money.
            if(gameRunner.minimum > 0){
                // Money 0 means everything is already in, so no money moves and nothing is drawn.
                if(gameRunner.currentPlayer.player.money == 0){
                    Log.e("CONSOLE", gameRunner.currentPlayer.player.playerName + " is already all in! -- check (do nothing regarding raise)");
                }
                else if(gameRunner.minimum - gameRunner.currentPlayer.player.money_sum_for_this_round >= gameRunner.currentPlayer.player.money){ // check here if I have enough to check on
                    Log.e("CONSOLE", "All in!");
                    OneOperationData oneOperationData = new OneOperationData();
                    oneOperationData.amount = gameRunner.currentPlayer.player.money; oneOperationData.playerNumber = gameRunner.currentPlayer.player.numberSequential;
                    oneOperationData.operation = BetOperationEnum.ALL_INN; oneOperationData.afterAnimationDisplay = "ALL IN $" + String.valueOf(gameRunner.currentPlayer.player.money);
                    gameRunner.moneyOnTable = gameRunner.currentPlayer.player.PutMoneyOnTable(gameRunner.moneyOnTable, gameRunner.currentPlayer.player.money);
                    gameRunner.activity.DrawTheMove(oneOperationData);
                    // Balance is drawn as 0 because the player's whole stack was just put in.
                    tempOneOpData.operation = BetOperationEnum.UPDATE_PLAYER_MONEY; tempOneOpData.amount = 0; tempOneOpData.playerNumber = gameRunner.currentPlayer.player.numberSequential;
                    gameRunner.activity.DrawTheMove(tempOneOpData);
                }
                else {
                    OneOperationData oneOperationData = new OneOperationData();
                    // The call pays only the difference. For minimum 300 with 100 already in, 200
                    // is added, while the label shows the full 300.
                    oneOperationData.amount = gameRunner.minimum - gameRunner.currentPlayer.player.money_sum_for_this_round;
                    oneOperationData.playerNumber = gameRunner.currentPlayer.player.numberSequential;
                    oneOperationData.operation = BetOperationEnum.CHECK; oneOperationData.afterAnimationDisplay = "Check $" + String.valueOf(gameRunner.minimum);
                    gameRunner.moneyOnTable = gameRunner.currentPlayer.player.PutMoneyOnTable(gameRunner.moneyOnTable, gameRunner.minimum - gameRunner.currentPlayer.player.money_sum_for_this_round);
                    gameRunner.activity.DrawTheMove(oneOperationData);
                    tempOneOpData.operation = BetOperationEnum.UPDATE_PLAYER_MONEY; tempOneOpData.amount = gameRunner.currentPlayer.player.money; tempOneOpData.playerNumber = gameRunner.currentPlayer.player.numberSequential;
                    gameRunner.activity.DrawTheMove(tempOneOpData);
                }
            }
            else{
                Log.e("CONSOLE", "Check when bet is zero");
                OneOperationData oneOperationData = new OneOperationData();
                oneOperationData.operation = BetOperationEnum.CHECK;
                oneOperationData.amount = 0;
                oneOperationData.playerNumber = gameRunner.currentPlayer.player.numberSequential;
                oneOperationData.afterAnimationDisplay = "Check";
                gameRunner.activity.DrawTheMove(oneOperationData);
            }
            PrintHowMuchMOneyOnTable();
        }
        else if (oneoperationData.operation == BetOperationEnum.RAISE) {
            Log.e("CONSOLE", gameRunner.currentPlayer.player.playerName + " RAISE");

            // The raise is added on top of the current minimum. For minimum 100 and a raise of 50,
            // minimum becomes 150, and a player with 100 already in pays 50 more.
            gameRunner.minimum = gameRunner.minimum + gameRunner.raise;

            OneOperationData oneOperationData = new OneOperationData();
            oneOperationData.amount = gameRunner.minimum - gameRunner.currentPlayer.player.money_sum_for_this_round; oneOperationData.playerNumber = gameRunner.currentPlayer.player.numberSequential;
            oneOperationData.operation = BetOperationEnum.RAISE; oneOperationData.afterAnimationDisplay = "Raise $" + String.valueOf(gameRunner.minimum);
            gameRunner.moneyOnTable = gameRunner.currentPlayer.player.PutMoneyOnTable(gameRunner.moneyOnTable, gameRunner.minimum - gameRunner.currentPlayer.player.money_sum_for_this_round);
            gameRunner.activity.DrawTheMove(oneOperationData);
            tempOneOpData.operation = BetOperationEnum.UPDATE_PLAYER_MONEY; tempOneOpData.amount = gameRunner.currentPlayer.player.money; tempOneOpData.playerNumber = gameRunner.currentPlayer.player.numberSequential;
            gameRunner.activity.DrawTheMove(tempOneOpData);
            PrintHowMuchMOneyOnTable();
        }
        else if (oneoperationData.operation == BetOperationEnum.FOLD) {
            Log.e("CONSOLE", gameRunner.currentPlayer.player.playerName + " FOLD");
            // Unlinks the folded node from the ring so later next-pointer walks skip it. The node
            // keeps its own nextPlayerLinq, which lets currentPlayer still advance from it below.
            gameRunner.currentPlayer.prevPlayerLinq.nextPlayerLinq = gameRunner.currentPlayer.nextPlayerLinq; // remove this link ( = skip foldded player)
            gameRunner.currentPlayer.nextPlayerLinq.prevPlayerLinq = gameRunner.currentPlayer.prevPlayerLinq; //remove this link ( = skip foldded player)
            gameRunner.playing.remove(gameRunner.currentPlayer);
            oneoperationData.operation = BetOperationEnum.FOLD; oneoperationData.playerNumber = 4;
            gameRunner.activity.DrawTheMove(oneoperationData);
            Log.e("CONSOLE", "Player " + gameRunner.currentPlayer.player.playerName + " has fold!");
        }

        // Advancing happens for every move type, including a fold, because the folded node's next
        // pointer was left intact.
        gameRunner.currentPlayer = gameRunner.currentPlayer.nextPlayerLinq;

        // whereWasI is only ever given string literals, and identical literals share one interned
        // instance, so this == comparison matches the value set by the loop.
        if(whereWasI == "PlayFirstRoundBeforeFlopUntilMyTurnLoop") {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    PlayFirstRoundBeforeFlopUntilMyTurnLoop();
                }
            }, TURN_SPEED);
        }
        else if(whereWasI == "PlayARoundUntilMyTurnLoop") {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    PlayARoundUntilMyTurnLoop();
                }
            }, TURN_SPEED);
        }
    }

    public void PlayMyself(boolean noFoldOption) {
    }

    /**
     * Plays one computer turn for zPlayer. It draws a random action, applies overrides in a fixed
     * order, then moves money and draws the result. It makes zPlayer the currentPlayer but does
     * not advance it; the calling loop does that.
     */
    public void playGeneric(playerLinq zPlayer, boolean bigBlindFirstRoundNoFoldOnCheck){
        OneOperationData tempOneOpData = new OneOperationData();
        gameRunner.currentPlayer = zPlayer;
        BET action = GetRandomAction(zPlayer);

        // The no-fold flag turns a fold into a check, for example for the unraised big blind
        // before the flop or when nothing has been bet.
        if(action == BET.FOLD && bigBlindFirstRoundNoFoldOnCheck){
            action = BET.CHECK;
        }

        // A player with 0 money has already gone all in, so a fold is turned into a zero-cost
        // check instead.
        if(action == BET.FOLD && zPlayer.player.money == 0){ // you cant fold if other plays and you have 0 money , just check. this is a corner case
            action = BET.CHECK;
        }

        // Below 50 the smallest raise step cannot be paid, so the raise becomes a check.
        if(action == BET.RAISE && zPlayer.player.money < 50) {
            action = BET.CHECK;
        }

        if (action == BET.CHECK) {
            Log.e("CONSOLE", gameRunner.currentPlayer.player.playerName + " CHECK");

            if(gameRunner.minimum > 0) {
                // All in already: a zero check is drawn so the turn is still shown, but no money
                // moves.
                if(zPlayer.player.money == 0){
                    Log.e("CONSOLE", gameRunner.currentPlayer.player.playerName + " is already all in! -- check (do nothing regarding raise)");
                    OneOperationData oneOperationData = new OneOperationData();
                    oneOperationData.operation = BetOperationEnum.CHECK;
                    oneOperationData.amount = 0;
                    oneOperationData.playerNumber = gameRunner.currentPlayer.player.numberSequential;
                    oneOperationData.afterAnimationDisplay = "Check";
                    gameRunner.activity.DrawTheMove(oneOperationData);
                }
                else if (gameRunner.minimum - zPlayer.player.money_sum_for_this_round >= zPlayer.player.money) { // i dont have the money to place so all in!
                    Log.e("CONSOLE", "All in!");
                    OneOperationData oneOperationData = new OneOperationData();
                    oneOperationData.amount = zPlayer.player.money;
                    oneOperationData.playerNumber = zPlayer.player.numberSequential;
                    oneOperationData.operation = BetOperationEnum.ALL_INN;
                    oneOperationData.afterAnimationDisplay = "ALL IN $" + String.valueOf(zPlayer.player.money);
                    gameRunner.moneyOnTable = gameRunner.currentPlayer.player.PutMoneyOnTable(gameRunner.moneyOnTable, zPlayer.player.money);
                    gameRunner.activity.DrawTheMove(oneOperationData);
                    tempOneOpData.operation = BetOperationEnum.UPDATE_PLAYER_MONEY;
                    tempOneOpData.amount = 0;
                    tempOneOpData.playerNumber = zPlayer.player.numberSequential;
                    gameRunner.activity.DrawTheMove(tempOneOpData);
                }
                else {
                    // Normal call: the difference between minimum and what is already in moves to
                    // the pot, and the label shows the full minimum.
                    OneOperationData oneOperationData = new OneOperationData();
                    oneOperationData.amount = gameRunner.minimum - zPlayer.player.money_sum_for_this_round;
                    oneOperationData.playerNumber = zPlayer.player.numberSequential;
                    oneOperationData.operation = BetOperationEnum.CHECK;
                    oneOperationData.afterAnimationDisplay = "Check $" + String.valueOf(gameRunner.minimum);
                    gameRunner.moneyOnTable = gameRunner.currentPlayer.player.PutMoneyOnTable(gameRunner.moneyOnTable, gameRunner.minimum - zPlayer.player.money_sum_for_this_round);
                    gameRunner.activity.DrawTheMove(oneOperationData);
                    tempOneOpData.operation = BetOperationEnum.UPDATE_PLAYER_MONEY;
                    tempOneOpData.amount = zPlayer.player.money;
                    tempOneOpData.playerNumber = zPlayer.player.numberSequential;
                    gameRunner.activity.DrawTheMove(tempOneOpData);
                }
            }
            else{
                Log.e("CONSOLE", "Check when bet is zero");
                OneOperationData oneOperationData = new OneOperationData();
                oneOperationData.operation = BetOperationEnum.CHECK;
                oneOperationData.amount = 0;
                oneOperationData.playerNumber = gameRunner.currentPlayer.player.numberSequential;
                oneOperationData.afterAnimationDisplay = "Check";
                gameRunner.activity.DrawTheMove(oneOperationData);
            }


            PrintHowMuchMOneyOnTable();
        }
        else if (action == BET.RAISE) {
            Log.e("CONSOLE", gameRunner.currentPlayer.player.playerName + " RAISE");

            // nextInt(5) + 1 gives 1..5, times 50, so the raise is 50, 100, 150, 200 or 250.
            int raisingBy = (gameRunner.random.nextInt(5) + 1) * 50; // 50 to 250

            int maxMoneyOfOthers = myUtils.GetMaxMoneyOfOtherPlayers(zPlayer);
            // Caps the new minimum at the richest opponent's money. For minimum 100, a roll of 250
            // and opponents' best of 200, raisingBy becomes 100.
            if(gameRunner.minimum + raisingBy > (maxMoneyOfOthers)){
                raisingBy = maxMoneyOfOthers - gameRunner.minimum; // no need to raise more than what others have. scenario: is someone has 100$ and I have 1000$. no reason to go all in, when someone has only 100$;
            }

            // Caps the new minimum at the player's own money. For minimum 100, raisingBy 150 and
            // money 200: 250 >= 200, so raisingBy becomes 100 and minimum ends at 200.
            if (gameRunner.minimum + raisingBy >= zPlayer.player.money) {
                Log.e("CONSOLE", "All in!");
                raisingBy = zPlayer.player.money - gameRunner.minimum;
            }

            gameRunner.minimum = gameRunner.minimum + raisingBy;

            OneOperationData oneOperationData = new OneOperationData();
            // The player pays the new minimum minus what is already in, and unlike the human's
            // raise the label shows that paid amount.
            oneOperationData.amount = gameRunner.minimum - zPlayer.player.money_sum_for_this_round;
            oneOperationData.playerNumber = zPlayer.player.numberSequential;
            oneOperationData.operation = BetOperationEnum.RAISE;
            oneOperationData.afterAnimationDisplay = "Raise $" + String.valueOf(gameRunner.minimum - zPlayer.player.money_sum_for_this_round);
            gameRunner.moneyOnTable = gameRunner.currentPlayer.player.PutMoneyOnTable(gameRunner.moneyOnTable, gameRunner.minimum - zPlayer.player.money_sum_for_this_round);
            gameRunner.activity.DrawTheMove(oneOperationData);
            tempOneOpData.operation = BetOperationEnum.UPDATE_PLAYER_MONEY;
            tempOneOpData.amount = zPlayer.player.money;
            tempOneOpData.playerNumber = zPlayer.player.numberSequential;
            gameRunner.activity.DrawTheMove(tempOneOpData);
            PrintHowMuchMOneyOnTable();
        } else if (action == BET.FOLD) {
            Log.e("CONSOLE", gameRunner.currentPlayer.player.playerName + " FOLD");
            // Same unlinking as the human's fold: neighbours skip this node, and the node's own
            // next pointer still lets the caller advance.
            gameRunner.currentPlayer.prevPlayerLinq.nextPlayerLinq = gameRunner.currentPlayer.nextPlayerLinq; // remove this link ( = skip foldded player)
            gameRunner.currentPlayer.nextPlayerLinq.prevPlayerLinq = gameRunner.currentPlayer.prevPlayerLinq; //remove this link ( = skip foldded player)
            gameRunner.playing.remove(gameRunner.currentPlayer);
            Log.e("CONSOLE", "Player " + gameRunner.currentPlayer.player.playerName + " has fold!");
            OneOperationData oneOperationData = new OneOperationData();
            oneOperationData.playerNumber = zPlayer.player.numberSequential;
            oneOperationData.operation = BetOperationEnum.FOLD;
            gameRunner.activity.DrawTheMove(oneOperationData);
        }
    }

    /**
     * Entry point for the human player's chosen move; it only forwards to ExecutePlayMyself.
     */
    public void continueGame(OneOperationData oneoperationData){
        ExecutePlayMyself(oneoperationData);
    }

    /**
     * Handles one turn of the first betting round per call and reschedules itself for computer
     * players. It goes on while the current player is not the human and either the round is
     * incomplete or the big blind has not yet acted. When both are satisfied it clears the
     * last-bet display and calls realGamePlayStep; otherwise it is the human's turn.
     */
    public void PlayFirstRoundBeforeFlopUntilMyTurnLoop(){
        if(gameRunner.currentPlayer.player.playerName != "Player Me" && (!myUtils.iSRoundCompleted() || alreadyPlayedBB1Round == false)) { // if round not completed and not myself
            // The first visit to the big blind with minimum still at bigBlind grants one no-fold
            // turn, and every visit marks the big blind as having acted.
            if(gameRunner.currentPlayer == gameRunner.playerLinqBB){
                if(alreadyPlayedBB1Round == false && gameRunner.minimum == gameRunner.bigBlind){ // only the first time that we pass by
                    bigBlindFirstRoundNoFold1Round = true;
                }
                alreadyPlayedBB1Round = true; // the hack for making it work
            }

            if(gameRunner.currentPlayer.player.playerName == "Player Me") {
                this.whereWasI = "PlayFirstRoundBeforeFlopUntilMyTurnLoop";
                PreparePlayMyself(bigBlindFirstRoundNoFold1Round);
            }
            else{
                playGeneric(gameRunner.currentPlayer,bigBlindFirstRoundNoFold1Round);
                // The no-fold grant is used by exactly one automated turn.
                bigBlindFirstRoundNoFold1Round = false;
                gameRunner.currentPlayer = gameRunner.currentPlayer.nextPlayerLinq;

                // Handler() binds to the looper of the calling thread, so the next turn runs on
                // that same thread after TURN_SPEED ms.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        PlayFirstRoundBeforeFlopUntilMyTurnLoop();
                    }
                }, TURN_SPEED);
            }
        }
        else{
            // Ends the round only after the big blind has acted, even if the bets were already
            // level.
            if(myUtils.iSRoundCompleted() && alreadyPlayedBB1Round == true ){
                Log.e("CONSOLE","Round completed!");
                OneOperationData oneOperationData = new OneOperationData();
                oneOperationData.operation = BetOperationEnum.CLEAR_LAST_BET;
                gameRunner.activity.DrawTheMove(oneOperationData);
                gameRunner.activity.realGamePlayStep();
            }
            else{// my turn
                // The human player as big blind gets the same one-time no-fold grant as a computer
                // big blind.
                if(gameRunner.currentPlayer == gameRunner.playerLinqBB){
                    if(alreadyPlayedBB1Round == false && gameRunner.minimum == gameRunner.bigBlind){ // only the first time that we pass by
                        bigBlindFirstRoundNoFold1Round = true;
                    }
                    alreadyPlayedBB1Round = true; // the hack for making it work
                }
                // Records this loop so ExecutePlayMyself restarts it after the human acts.
                this.whereWasI = "PlayFirstRoundBeforeFlopUntilMyTurnLoop";
                PreparePlayMyself(bigBlindFirstRoundNoFold1Round);
            }

        }
    }

    /**
     * Starts the first betting round. minimum is set to bigBlind, the player after the big blind
     * acts first, and both big-blind flags are cleared before the first turn.
     */
    public void PlayFirstRoundBeforeFlopUntilMyTurn(){
        Log.e("CONSOLE","Starting to play first round before flop");
        for(playerLinq pl: gameRunner.playing){
            Log.e("CONSOLE","Playing: " + pl.player.playerName + " " + gameRunner.ranks[pl.player.cards_rank]);
        }
        gameRunner.minimum = gameRunner.bigBlind;
        gameRunner.currentPlayer = gameRunner.playerLinqBB.nextPlayerLinq;
        alreadyPlayedBB1Round = false;
        bigBlindFirstRoundNoFold1Round = false;
        PlayFirstRoundBeforeFlopUntilMyTurnLoop();
    }

    /**
     * Same turn-by-turn pattern as the first-round loop, but for later rounds. Completion waits
     * for counter to reach zero instead of for the big blind, and the no-fold flag is true exactly
     * when minimum is 0.
     */
    public void PlayARoundUntilMyTurnLoop(){
        if(gameRunner.currentPlayer.player.playerName != "Player Me" && (!myUtils.iSRoundCompleted() || roundCompletedGoingOnce == false)) { // if round not completed and not myself
            // Every automated turn counts toward the full lap required before the round may end.
            counter--;
            if(counter == 0){
                roundCompletedGoingOnce = true;
            }
            if(gameRunner.currentPlayer.player.playerName == "Player Me") {
                this.PreparePlayMyself(gameRunner.minimum != 0?false:true);
            }
            else{
                playGeneric(gameRunner.currentPlayer,gameRunner.minimum != 0?false:true); // no fold option when nothing was bet
                gameRunner.currentPlayer = gameRunner.currentPlayer.nextPlayerLinq;

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        PlayARoundUntilMyTurnLoop();
                    }
                }, TURN_SPEED);
            }
        }
        else{
            // Ends the round only after each player counted at the start has had a turn and Utils
            // reports the bets settled.
            if(myUtils.iSRoundCompleted() && roundCompletedGoingOnce == true){
                Log.e("CONSOLE","Round completed!");
                OneOperationData oneOperationData = new OneOperationData();
                oneOperationData.operation = BetOperationEnum.CLEAR_LAST_BET;
                gameRunner.activity.DrawTheMove(oneOperationData);
                gameRunner.activity.realGamePlayStep();
            }
            else { // my turn
                // The human's turn counts toward the lap as well.
                counter--;
                if(counter == 0){
                    roundCompletedGoingOnce = true;
                }
                this.whereWasI = "PlayARoundUntilMyTurnLoop";
                this.PreparePlayMyself(gameRunner.minimum != 0?false:true); // when self can always check - because no need press on fold even as option
            }
        }
    }

    /**
     * Starts a later betting round. minimum is reset to 0 and counter is set to the number of
     * players still in, and the walk begins after the big blind.
     */
    public void PlayARoundUntilMyTurn(){
        for(playerLinq pl: gameRunner.playing){
            Log.e("CONSOLE","Still Playing: " + pl.player.playerName);
        }
        gameRunner.minimum = 0;
        gameRunner.currentPlayer = gameRunner.playerLinqBB.nextPlayerLinq;
        // The node after the big blind may have folded; folded nodes keep their next pointers, so
        // the walk moves on until it reaches a node still in playing.
        while(gameRunner.playing.contains(gameRunner.currentPlayer) == false){
            gameRunner.currentPlayer = gameRunner.currentPlayer.nextPlayerLinq;
        }
        roundCompletedGoingOnce = false;
        counter = gameRunner.playing.size();
        PlayARoundUntilMyTurnLoop();
    }

    public void PlayARound(){
    }
}
