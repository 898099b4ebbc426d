/*
 * Runs a four-seat poker table: it holds the seats, the pot and the current street, and leaves the
 * betting to PlayerActions and the bookkeeping to Utils, both of which get this object. Seats are
 * playerLinq nodes linked into a circular next/prev ring, and the playing list holds the nodes
 * still in the hand, so any removal must update both. Initiate builds the ring once.
 * SetBigAndSmallBlinds then starts a hand and the Play…UntilMyTurn methods move it forward street
 * by street, while PlayGame and RunMain play the streets in one synchronous pass. At showdown the
 * lowest cards_rank wins, excess bets are refunded and the pot is paid out, and money changes
 * reach the activity as OneOperationData records.
 */
package com.software.mizz.pokerfriends;

import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameRunner {

    /**
     * Blind sizes; bigBlind is also the smallest stack prepareANewGame lets keep a seat.
     */
    public int smallBlind = 25;
    public int bigBlind = 50;
    public int startingMOney = 1000;
    public int minimum = 0;
    /**
     * Pot for the current hand; refunds subtract from it and payouts read it, but only
     * prepareANewGame and RunMain set it back to zero.
     */
    public int moneyOnTable = 0;
    /**
     * Seats still in the current hand, in seat order; each node's next/prev links must agree with
     * this list.
     */
    public List<playerLinq> playing = new ArrayList<playerLinq>();
    /**
     * Every player still in the match, filled by Initiate; players leave it only in RunMain, when
     * their money drops below 200.
     */
    List<Player>allPlayers;
    /**
     * The third argument becomes numberSequential: seat 1–4, which updatePlayerWithRankOfCards
     * switches on and which, minus one, indexes PlyaersTxtViewId.
     */
    Player player1 = new Player("Player 1" , 3000 ,1);
    Player player2 = new Player("Player 2" , 3300 ,2);
    Player player3 = new Player("Player 3" , 3500 ,3);
    Player playerMe = new Player("Player Me" , 3000 ,4);
    /**
     * Initiate replaces all four of these nodes with fresh ones around the same Player objects.
     */
    playerLinq playerLinq1 = new playerLinq(player1);
    playerLinq playerLinq2 = new playerLinq(player2);
    playerLinq playerLinq3 = new playerLinq(player3);
    playerLinq playerLinqMe = new playerLinq(playerMe);
    /**
     * Set by SetBigAndSmallBlinds; the small blind is the big blind's previous node in the ring.
     */
    public playerLinq playerLinqBB;
    public playerLinq playerLinqSB;
    public String option;
    public int raise;
    public List<Card> table_cards;
    public BET actionMe;
    public Random random = new Random();
    public playerLinq currentPlayer;
    /**
     * Hand ranks: a lower number is a stronger hand, so showdown picks the minimum, and each value
     * indexes the ranks label array, so valid values are 0–9.
     */
    public int ROYAL_POKER = 0;
    public int POKER = 1;
    public int FOUR_KIND = 2;
    public int FULL_HOUSE = 3;
    public int FLUSH = 4;
    public int STRAIGHT = 5;
    public int THREE_OF_KIND = 6;
    public int TWO_PAIRS = 7;
    public int ONE_PAIR = 8;
    public int HIGH_CARD = 9;
    public String[] ranks = { "ROYAL POKER", "POKER", "FOUR_KIND", "FULL_HOUSE", "FLUSH", "STRAIGHT",
            "THREE_OF_KIND", "TWO_PAIRS", "ONE_PAIR", "HIGH_CARD" };

    public int CARD_JACK = 9;
    /**
     * Street indices stored in round_index; each also indexes round_name.
     */
    public int TWO_CARDS = 0;
    public int AFTER_FLOP = 1;
    public int AFTER_FOURTH = 2;
    public int AFTER_FIFTH = 3;
    public String[] round_name = {"TWO_CARDS" , "AFTER_FLOP" , "AFTER_FOURTH" , "AFTER_FIFTH" };
    public int round_index = 0;

    /**
     * These groups cover hand-rank values 0–8; HIGH_CARD (9) is in none of them.
     */
    int[] LIST_NEVER_THROW = {0,1,2,3};
    int[] LIST_HARDLY_THROW = {4};
    int[] LIST_REARLLY_THROW = {5};
    int[] LIST_COULD_THROW = {6};
    int[] LIST_THROW_IN_FEAR_ZUG = {7};
    int[] LIST_THROW_IN_FEAR_HIGH = {8};

    /**
     * Both helpers are built during field initialization, before the constructor body assigns
     * activity.
     */
    Utils myUtils = new Utils(this);
    PlayerActions playerActions = new PlayerActions(this);
    MainActivity activity;

    public GameRunner(MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Starts a hand: it picks a random big blind among the seats still playing and takes that
     * seat's ring predecessor as small blind. The playing list must not be empty, since
     * Random.nextInt(0) throws IllegalArgumentException. Example: with four seats and index 0,
     * player 1 is big blind and playerMe, its prev, is small blind.
     */
    public void SetBigAndSmallBlinds()
    {
        int randomBB =  random.nextInt(playing.size());
        playerLinqBB = playing.get(randomBB);
        playerLinqSB = playing.get(randomBB).prevPlayerLinq;
        Log.e("CONSOLE", "Big blind is = " + playerLinqBB.player.playerName );
        Log.e("CONSOLE", "Small blind is = " + playerLinqSB.player.playerName );

        // send operation to display the money number of all the players
        for (int i=0;i<playing.size();i++) {
            OneOperationData oneOperationData = new OneOperationData();
            oneOperationData.operation = BetOperationEnum.UPDATE_PLAYER_MONEY;
            oneOperationData.playerNumber = playing.get(i).player.numberSequential;
            oneOperationData.amount = playing.get(i).player.money;
            activity.DrawTheMove(oneOperationData);
        }
        playerActions.PutSmallBlindAndBigBlind();
        // Back to the pre-flop street for the new hand.
        round_index = TWO_CARDS;
    }
    /**
     * Unlike the three later street methods, this does not call ClearLastBets first, so what
     * SetBigAndSmallBlinds recorded is kept.
     */
    public void PlayFirstRoundBeforeFlopUntilMyTurn()
    {
        playerActions.PlayFirstRoundBeforeFlopUntilMyTurn();
    }

    /**
     * Each later street clears the previous street's last bets and sets round_index before running
     * PlayARoundUntilMyTurn; the fourth- and fifth-card methods follow the same steps.
     */
    public void PlayAfterFlopUntilMyTurn()
    {
        myUtils.ClearLastBets();
        round_index = AFTER_FLOP;
        playerActions.PlayARoundUntilMyTurn();
    }

    public void Play4ThCardUntilMyTurn()
    {
        myUtils.ClearLastBets();
        round_index = AFTER_FOURTH;
        playerActions.PlayARoundUntilMyTurn();
    }

    public void Play5ThCardUntilMyTurn()
    {
        myUtils.ClearLastBets();
        round_index = AFTER_FIFTH;
        playerActions.PlayARoundUntilMyTurn();
    }

    public void continueGame(OneOperationData oneoperationData)
    {
        playerActions.continueGame(oneoperationData);
    }

    /**
     * Stores a hand rank for seat 1–4 through that seat's node, and any other number is ignored.
     * The nodes wrap the same Player objects as player1…playerMe, so the rank can be read through
     * either.
     */
    public void updatePlayerWithRankOfCards(int playerNumber, int card_rank)
    {
        switch(playerNumber) {
            case 1: playerLinq1.player.cards_rank = card_rank; break;
            case 2: playerLinq2.player.cards_rank = card_rank; break;
            case 3: playerLinq3.player.cards_rank = card_rank; break;
            case 4: playerLinqMe.player.cards_rank = card_rank; break;
        }
    }

    public void updateTableCards(List<Card> tableCards)
    {
        // Keeps the caller's list reference, so later changes the caller makes to that list show
        // up here.
        table_cards = tableCards;
    }

    /**
     * Settles the pot for the given winners, then reports each seat's new stack to the activity.
     * Each winner's cards_rank indexes ranks, so it must be in 0–9.
     */
    public void GetWinnerAndMoneyForAll(List<Player>  winningPLayers )
    {
        int winnersMaxBet = myUtils.GetWinnersMaxBet(winningPLayers);
        for (playerLinq pl : this.playing) {
            // Snapshot used at the end to find which seats gained money.
            pl.player.moneyBeforeForWinLoop = pl.player.money;
            // A loser whose total exceeds winnersMaxBet gets the excess back. Example:
            // winnersMaxBet 300 and a loser total of 500 return 200, and moneyOnTable drops by
            // 200.
            if (!winningPLayers.contains(pl.player) && pl.player.total_bet_this_game_for_split > winnersMaxBet ){
                Log.e("CONSOLE", "Player " + pl.player.playerName + " got money back " + String.valueOf(pl.player.total_bet_this_game_for_split - winnersMaxBet) );

                pl.player.money += pl.player.total_bet_this_game_for_split - winnersMaxBet;
                Log.e("CONSOLE", "Player " + pl.player.playerName + " now has " + pl.player.money);
                moneyOnTable -= pl.player.total_bet_this_game_for_split - winnersMaxBet;
                Log.e("CONSOLE", "Money on table now = " + moneyOnTable );
            }
        }

        // With tied winners, each winner above winnersMinBet is refunded the excess first.
        // Example: totals 400 and 250 with winnersMinBet 250 return 150 to the first winner.
        if (winningPLayers.size() > 1) {
            int winnersMinBet = myUtils.GetWinnersMinBet(winningPLayers);
            for (Player pl : winningPLayers) {
                if (pl.total_bet_this_game_for_split > winnersMinBet) {
                    Log.e("CONSOLE", "Player " + pl.playerName + " got money back " + String.valueOf(pl.total_bet_this_game_for_split - winnersMinBet) );
                    pl.money += pl.total_bet_this_game_for_split - winnersMinBet;
                    Log.e("CONSOLE", "Player " + pl.playerName + " now has " + pl.money);
                    moneyOnTable -= pl.total_bet_this_game_for_split - winnersMinBet;
                    Log.e("CONSOLE", "Money on table now = " + moneyOnTable);
                }
            }
        }
        if (winningPLayers.size() > 1) {
            Log.e("CONSOLE", "DRAW!!!!\nWinners = ");
            for (Player pl : winningPLayers)
            {
                Log.e("CONSOLE", pl.playerName + " " +  ranks[pl.cards_rank]);
                // Integer division leaves the remainder unpaid: 1001 between two winners pays 500
                // each. moneyOnTable itself is not reduced by the payout.
                pl.money+= moneyOnTable / winningPLayers.size();
                Log.e("CONSOLE", pl.playerName + " money is now = " + pl.money);
            }
        } else
        {
            Log.e("CONSOLE", "Winner = ");
            for (Player pl : winningPLayers)
            {
                Log.e("CONSOLE", pl.playerName + " " +  ranks[pl.cards_rank]);
                // A single winner takes the whole pot; moneyOnTable is not zeroed here.
                pl.money+= moneyOnTable;
                Log.e("CONSOLE", pl.playerName + " money is now = " + pl.money);
            }
        }

        // For every seat the new stack is sent first, and a seat that ended above its snapshot
        // also gets a table-to-player move for the amount it gained.
        for (playerLinq pl : this.playing)
        {
            OneOperationData tempOneOpData = new OneOperationData();
            tempOneOpData.operation = BetOperationEnum.UPDATE_PLAYER_MONEY;
            tempOneOpData.amount = pl.player.money;
            tempOneOpData.playerNumber = pl.player.numberSequential;
            activity.DrawTheMove(tempOneOpData);

            if (pl.player.moneyBeforeForWinLoop < pl.player.money) {
                OneOperationData moneyOneOpData = new OneOperationData();
                moneyOneOpData.operation = BetOperationEnum.GET_MONEY_FROM_TABLE_TO_PLAYER;
                moneyOneOpData.amount = pl.player.money - pl.player.moneyBeforeForWinLoop;
                moneyOneOpData.playerNumber = pl.player.numberSequential;
                // Captures the seat's on-screen text before the move is drawn; numberSequential
                // 1–4 maps to PlyaersTxtViewId indices 0–3.
                moneyOneOpData.afterAnimationDisplay =  ((TextView)activity.findViewById(activity.PlyaersTxtViewId[pl.player.numberSequential-1])).getText().toString();
                activity.DrawTheMove(moneyOneOpData);
            }
        }
    }

    /**
     * Plays flop, turn and river in one call through PlayARound, stops early when only one seat is
     * left in playing, and otherwise settles a showdown. Unlike GetWinnerAndMoneyForAll, it sends
     * nothing to the activity and takes no money snapshot.
     */
    public void PlayGame() {
        // A lone remaining seat takes the whole pot; moneyOnTable keeps its value until the next
        // reset.
        if (playing.size() == 1)
        {
            Log.e("CONSOLE", "Player "+ playing.get(0).player.playerName + " won!!!" );
            playing.get(0).player.money = playing.get(0).player.money + this.moneyOnTable;
            Log.e("CONSOLE", playing.get(0).player.playerName + " money is now = " + playing.get(0).player.money );
        }else{

            myUtils.ClearLastBets();
            Log.e("CONSOLE", "FLopped cards!!!!!!!!!!!!" );
            round_index = AFTER_FLOP;
            playerActions.PlayARound();
            if (playing.size() == 1)
            {
                Log.e("CONSOLE", "Player "+ playing.get(0).player.playerName + " won!!!" );
                playing.get(0).player.money = playing.get(0).player.money + this.moneyOnTable;
                Log.e("CONSOLE", playing.get(0).player.playerName + " money is now = " + playing.get(0).player.money );
            }else{
                myUtils.ClearLastBets();
                Log.e("CONSOLE", "4 cards on table" );
                round_index = AFTER_FOURTH;
                playerActions.PlayARound();
                if (playing.size() == 1)
                {
                    Log.e("CONSOLE", "Player "+ playing.get(0).player.playerName + " won!!!" );
                    playing.get(0).player.money = playing.get(0).player.money + this.moneyOnTable;
                    Log.e("CONSOLE", playing.get(0).player.playerName + " money is now = " + playing.get(0).player.money );
                }else{
                    myUtils.ClearLastBets();
                    Log.e("CONSOLE", "5 cards on table");
                    round_index = AFTER_FIFTH;
                    playerActions.PlayARound();
                    Log.e("CONSOLE", "Completed! show cards!!!");

                    // Showdown: the lowest cards_rank wins and equal ranks tie. Example: with
                    // ranks 5,3,3,7, seat 0 starts at 5, seat 1 at 3 replaces it, seat 2 at 3
                    // joins, and rank 7 is ignored, so the winners are seats 1 and 2.
                    int max_hand = playing.get(0).player.cards_rank;
                    List<Player> winningPLayers = new ArrayList<Player>();

                    winningPLayers.add(playing.get(0).player);
                    for (int i=1;i<playing.size();i++)
                    {
                        if( playing.get(i).player.cards_rank == max_hand)
                        {
                            winningPLayers.add(playing.get(i).player);
                        }
                        else if (playing.get(i).player.cards_rank < max_hand)
                        {
                            winningPLayers.clear();
                            winningPLayers.add(playing.get(i).player);
                            max_hand = playing.get(i).player.cards_rank;
                        }
                    }

                    // Same refund and split rules as GetWinnerAndMoneyForAll, including the
                    // remainder that integer division leaves unpaid.
                    int winnersMaxBet = myUtils.GetWinnersMaxBet(winningPLayers);

                    for (playerLinq pl : this.playing) {
                        if (!winningPLayers.contains(pl.player) && pl.player.total_bet_this_game_for_split > winnersMaxBet ){
                            Log.e("CONSOLE", "Player " + pl.player.playerName + " got money back " + String.valueOf(pl.player.total_bet_this_game_for_split - winnersMaxBet) );

                            pl.player.money += pl.player.total_bet_this_game_for_split - winnersMaxBet;
                            Log.e("CONSOLE", "Player " + pl.player.playerName + " now has " + pl.player.money);
                            moneyOnTable -= pl.player.total_bet_this_game_for_split - winnersMaxBet;
                            Log.e("CONSOLE", "Money on table now = " + moneyOnTable );
                        }
                    }

                    if (winningPLayers.size() > 1) {
                        int winnersMinBet = myUtils.GetWinnersMinBet(winningPLayers);
                        for (Player pl : winningPLayers) {
                            if (pl.total_bet_this_game_for_split > winnersMinBet) {
                                Log.e("CONSOLE", "Player " + pl.playerName + " got money back " + String.valueOf(pl.total_bet_this_game_for_split - winnersMinBet) );
                                pl.money += pl.total_bet_this_game_for_split - winnersMinBet;
                                Log.e("CONSOLE", "Player " + pl.playerName + " now has " + pl.money);
                                moneyOnTable -= pl.total_bet_this_game_for_split - winnersMinBet;
                                Log.e("CONSOLE", "Money on table now = " + moneyOnTable);
                            }
                        }
                    }
                    if (winningPLayers.size() > 1) {
                        Log.e("CONSOLE", "DRAW!!!!\nWinners = ");
                        for (Player pl : winningPLayers)
                        {
                            Log.e("CONSOLE", pl.playerName + " " +  ranks[pl.cards_rank]);
                            pl.money+= moneyOnTable / winningPLayers.size();
                            Log.e("CONSOLE", pl.playerName + " money is now = " + pl.money);
                        }
                    } else
                    {
                        Log.e("CONSOLE", "Winner = ");
                        for (Player pl : winningPLayers)
                        {
                            Log.e("CONSOLE", pl.playerName + " " +  ranks[pl.cards_rank]);
                            pl.money+= moneyOnTable;
                            Log.e("CONSOLE", pl.playerName + " money is now = " + pl.money);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the match: all four players, a fresh node for each, and the ring 1→2→3→Me→1 with
     * matching prev links. It appends to playing without clearing it, so a second call leaves
     * eight entries. It must run before SetBigAndSmallBlinds, RunMain or prepareANewGame, which
     * need playing or allPlayers filled.
     */
    public void Initiate()
    {
        allPlayers = new ArrayList<Player>();
        allPlayers.add(player1); allPlayers.add(player2); allPlayers.add(player3); allPlayers.add(playerMe);

        playerLinq1 = new playerLinq(player1);
        playerLinq2 = new playerLinq(player2);
        playerLinq3 = new playerLinq(player3);
        playerLinqMe = new playerLinq(playerMe);

        playerLinq1.nextPlayerLinq = playerLinq2;
        playerLinq2.nextPlayerLinq = playerLinq3;
        playerLinq3.nextPlayerLinq = playerLinqMe;
        playerLinqMe.nextPlayerLinq = playerLinq1;
        playerLinq1.prevPlayerLinq = playerLinqMe;
        playerLinq2.prevPlayerLinq = playerLinq1;
        playerLinq3.prevPlayerLinq = playerLinq2;
        playerLinqMe.prevPlayerLinq = playerLinq3;

        playing.add(playerLinq1);
        playing.add(playerLinq2);
        playing.add(playerLinq3);
        playing.add(playerLinqMe);
    }

    /**
     * Stores each array reference on its player, whether or not that player is still playing.
     */
    public void SetPlayerCards(Card[] player1Cards, Card[] player2Cards, Card[] player3Cards, Card[] player4Cards)
    {
        player1.cards = player1Cards;
        player2.cards = player2Cards;
        player3.cards = player3Cards;
        playerMe.cards = player4Cards;
    }

    /**
     * Plays whole games back to back until at most one player is left in allPlayers. After each
     * game it drops anyone under 200 and rebuilds the ring from those who remain.
     */
    public void RunMain()
    {
        while (allPlayers.size() > 1)
        {
            PlayGame();
            Log.e("CONSOLE", "Game ended!\n");

            // Walks backwards so that removing index i does not shift entries not yet checked.
            for (int i = allPlayers.size()-1; i >=0 ; i--)
            {
                Player pl = allPlayers.get(i);
                Log.e("CONSOLE", "pl.playerName money = "+ pl.money);
                if (pl.money < 200)
                {
                    Log.e("CONSOLE", "Removing player! "+ pl.playerName);
                    allPlayers.remove(i);
                }
            }
            Log.e("CONSOLE", "\n\nPlayers left = ");
            for (Player pl : allPlayers)
            {
                Log.e("CONSOLE", pl.playerName + " money = "+ pl.money);
            }
            if (allPlayers.size() > 1)
            {
                Log.e("CONSOLE", "\n\nAnother game? click <enter>");
                myUtils.CleanPlayers(allPlayers);
                this.moneyOnTable = 0;
                minimum = 0;
                // Rebuilds the full ring, then unlinks seats no longer in allPlayers, so the ring
                // and playing agree again.
                playing.clear();
                playerLinq1.nextPlayerLinq = playerLinq2;
                playerLinq2.nextPlayerLinq = playerLinq3;
                playerLinq3.nextPlayerLinq = playerLinqMe;
                playerLinqMe.nextPlayerLinq = playerLinq1;
                playerLinq1.prevPlayerLinq = playerLinqMe;
                playerLinq2.prevPlayerLinq = playerLinq1;
                playerLinq3.prevPlayerLinq = playerLinq2;
                playerLinqMe.prevPlayerLinq = playerLinq3;

                playing.add(playerLinq1);
                playing.add(playerLinq2);
                playing.add(playerLinq3);
                playing.add(playerLinqMe);
                // Backwards again, so indexOf(p) equals i. Each splice joins the node's two
                // neighbours, which were already relinked by earlier splices. Adjacent dropped
                // seats therefore still leave a closed ring, and a single survivor ends up linked
                // to itself.
                for (int i=playing.size()-1; i >= 0;i--)
                {
                    playerLinq p = playing.get(i);
                    if (!allPlayers.contains(p.player) )
                    {
                        int index = playing.indexOf(p);
                        playing.get(index).prevPlayerLinq.nextPlayerLinq = playing.get(index).nextPlayerLinq;
                        playing.get(index).nextPlayerLinq.prevPlayerLinq = playing.get(index).prevPlayerLinq;
                        playing.remove(p);
                    }
                }
            }
        }
        // Reads index 0, so at least one player must remain when the loop ends.
        Log.e("CONSOLE", "The winnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnner = "+ allPlayers.get(0).playerName);
    }
    /**
     * Resets for the next hand. It passes allPlayers to Utils.CleanPlayers, zeroes the pot and
     * minimum, and rebuilds the ring and playing from allPlayers. It then also sits out anyone
     * below bigBlind. Those players stay in allPlayers, so every call checks them again.
     */
    public void prepareANewGame()
    {
        myUtils.CleanPlayers(allPlayers);
        this.moneyOnTable = 0;
        minimum = 0;
        playing.clear();
        playerLinq1.nextPlayerLinq = playerLinq2;
        playerLinq2.nextPlayerLinq = playerLinq3;
        playerLinq3.nextPlayerLinq = playerLinqMe;
        playerLinqMe.nextPlayerLinq = playerLinq1;
        playerLinq1.prevPlayerLinq = playerLinqMe;
        playerLinq2.prevPlayerLinq = playerLinq1;
        playerLinq3.prevPlayerLinq = playerLinq2;
        playerLinqMe.prevPlayerLinq = playerLinq3;

        playing.add(playerLinq1);
        playing.add(playerLinq2);
        playing.add(playerLinq3);
        playing.add(playerLinqMe);
        for (int i=playing.size()-1; i >= 0;i--)
        {
            playerLinq p = playing.get(i);
            if (!allPlayers.contains(p.player) )
            {
                int index = playing.indexOf(p);
                playing.get(index).prevPlayerLinq.nextPlayerLinq = playing.get(index).nextPlayerLinq;
                playing.get(index).nextPlayerLinq.prevPlayerLinq = playing.get(index).prevPlayerLinq;
                playing.remove(p);
            }
        }
        // Removal from playing waits until after the loop, because removing inside its for-each
        // would throw ConcurrentModificationException. The links can be spliced during the loop
        // since they are separate from the list. Example: a stack of 40 under a bigBlind of 50 is
        // sat out.
        List<playerLinq> removeList = new ArrayList<playerLinq>();
        for (playerLinq p : playing )
        {
            if (p.player.money < bigBlind)
            {
                p.prevPlayerLinq.nextPlayerLinq = p.nextPlayerLinq;
                p.nextPlayerLinq.prevPlayerLinq = p.prevPlayerLinq;
                removeList.add(p);
            }
        }
        for (playerLinq p : removeList )
        {
            playing.remove(p);
        }
    }
}
