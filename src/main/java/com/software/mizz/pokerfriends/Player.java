/*
 * Holds one seat's chips, two hole cards and the results of hand evaluation for the poker game.
 * PutMoneyOnTable moves chips from the stack into the pot and adds the same amount to two running
 * totals. Utils reads those totals to decide when a betting round is finished and how much each
 * winner can claim. Utils also resets the totals between rounds and games.
 */
package com.software.mizz.pokerfriends;

import android.util.Log;

import java.util.List;
import java.util.Random;

public class Player implements IPlayer {
    public String playerName = "";
    public int money = 10000;

    public int moneyBeforeForWinLoop = 0;

    /**
     * Amount put in during the current betting round. Utils.ClearLastBets zeroes it and
     * Utils.iSRoundCompleted compares it across players.
     */
    public int money_sum_for_this_round = 0;
    public int total_bet_this_game_for_split = 0;
    public boolean isBluffing = false;
    public int cards_rank = 1;

    public Random random = new Random();
    public Card[] cards = new Card[2];
    public int numberSequential;
    public Card highCard;
    public RankingEnum rankingEnum;
    public List<Card> rankingList;

    public Player(String name, int mon, int num){
        playerName = name;
        money =mon;
        // total amount bet during the whole game, used when calculating side bets at showdown
        total_bet_this_game_for_split = 0;
        numberSequential= num;
    }

    /**
     * Takes willPut off the stack, adds it to both the round total and the game total, and returns
     * the new pot. For example, a pot of 100 and a willPut of 50 returns 150 and lowers money by
     * 50.
     */
    public int PutMoneyOnTable(int moneyOnTable, int willPut){
        money = money-willPut;
        Log.e("CONSOLE", "Player"+playerName+" has placed "+willPut+ " on the table");
        Log.e("CONSOLE", "Player "+playerName+" money left = "+money);
        money_sum_for_this_round = money_sum_for_this_round + willPut;
        total_bet_this_game_for_split =total_bet_this_game_for_split + willPut;
        return (moneyOnTable +willPut);
    }


    /**
     * Returns the larger integer rank of the two hole cards, or cards[0]'s rank on a tie. Both
     * array slots must be filled before calling.
     */
    public int HighestCard() {
        int HighCard = cards[0].getRankToInt();
        if (cards[1].getRankToInt() > HighCard)
        {
            HighCard = cards[1].getRankToInt();
        }
        return HighCard;

    }

    public String getPLyaerName() { return playerName; }
    public void setPLyaerName(String aPlayerName) { playerName = aPlayerName; }
    public Card[] getCards() { return cards; }
    public void setCards(Card[] cards) { this.cards = cards; }
    public Card getHighCard() { return highCard; }
    public void setHighCard(Card hCard) { highCard = hCard; }
    public RankingEnum getRankingEnum() { return rankingEnum; }
    public void setRankingEnum(RankingEnum aRankingEnum) { rankingEnum = aRankingEnum; }
    public List<Card> getRankingList() { return rankingList; }
    public void setRankingList(List<Card> aList) { rankingList = aList; }

}
