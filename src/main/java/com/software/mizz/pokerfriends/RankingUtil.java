package com.software.mizz.pokerfriends;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Hold'em hand ranking: the best five of a player's two cards and the 0 to 5 table cards.
 * Card.equals compares the rank only, so cards are told apart here by rank and suit.
 */
public class RankingUtil {

    /**
     * Sets the player's RankingEnum, the cards that make that ranking (no kickers) and his high
     * card (the higher of his two cards).
     */
    public static void checkRanking(IPlayer player, List<Card> tableCards){
        Card[] hole = player.getCards();
        List<Card> all = new ArrayList<Card>(tableCards);
        all.addAll(Arrays.asList(hole));
        // Highest rank first; the sort is stable, so every list below keeps this order.
        Collections.sort(all, (a, b) -> b.getRankToInt() - a.getRankToInt());

        // Cards of one rank together, bigger groups first, the higher rank first among equal sizes.
        List<List<Card>> groups = new ArrayList<List<Card>>();
        for (Card c : all){
            // Relies on the rank sort: equal ranks are adjacent, so a new group starts where the
            // rank changes.
            if (groups.isEmpty() || groups.get(groups.size() - 1).get(0).getRank() != c.getRank()){
                groups.add(new ArrayList<Card>());
            }
            groups.get(groups.size() - 1).add(c);
        }
        Collections.sort(groups, (a, b) -> b.size() - a.size());
        List<Card> first = groups.get(0);
        List<Card> second = groups.size() > 1 ? groups.get(1) : new ArrayList<Card>();

        List<Card> suited = null;
        for (CardSuitEnum suit : CardSuitEnum.values()){
            // Seven cards at most, so only one suit can reach five; its cards stay highest first.
            if (suitedOf(all, suit).size() >= 5) suited = suitedOf(all, suit);
        }
        List<Card> flush = suited == null ? null : suited.subList(0, 5);
        List<Card> straightFlush = suited == null ? null : straight(suited);
        List<Card> straight = straight(all);

        RankingEnum ranking;
        List<Card> cards = new ArrayList<Card>(first);
        if (straightFlush != null){
            // A wheel straight flush starts with the five, so only ten to ace is royal.
            ranking = straightFlush.get(0).getRank() == CardRankEnum.ACE ? RankingEnum.ROYAL_FLUSH : RankingEnum.STRAIGHT_FLUSH;
            cards = straightFlush;
        } else if (first.size() == 4){
            ranking = RankingEnum.FOUR_OF_A_KIND;
        } else if (first.size() == 3 && second.size() >= 2){
            // A second three of a kind gives the pair of a full house.
            ranking = RankingEnum.FULL_HOUSE;
            cards.addAll(second.subList(0, 2));
        } else if (flush != null){
            ranking = RankingEnum.FLUSH;
            cards = flush;
        } else if (straight != null){
            ranking = RankingEnum.STRAIGHT;
            cards = straight;
        } else if (first.size() == 3){
            ranking = RankingEnum.THREE_OF_A_KIND;
        } else if (first.size() == 2 && second.size() == 2){
            ranking = RankingEnum.TWO_PAIR;
            cards.addAll(second);
        } else if (first.size() == 2){
            ranking = RankingEnum.ONE_PAIR;
        } else {
            ranking = RankingEnum.HIGH_CARD;
        }
        player.setRankingEnum(ranking);
        player.setRankingList(cards);
        // The high card comes from the hole cards only; getCards must hold at least two.
        player.setHighCard(hole[1].getRankToInt() > hole[0].getRankToInt() ? hole[1] : hole[0]);
    }

    private static List<Card> suitedOf(List<Card> cards, CardSuitEnum suit){
        List<Card> suited = new ArrayList<Card>();
        for (Card c : cards){
            if (c.getSuit() == suit) suited.add(c);
        }
        return suited;
    }

    /**
     * The highest five cards in sequence, highest first, or null; an ace also counts low, so
     * A-2-3-4-5 is a straight to the five.
     */
    private static List<Card> straight(List<Card> cards){
        Card[] byRank = new Card[13];
        for (Card c : cards){
            // getRankToInt must be 0 to 12; a later card of the same rank replaces the earlier
            // one, which no straight minds.
            byRank[c.getRankToInt()] = c;
        }
        for (int top = 12; top >= 3; top--){
            List<Card> run = new ArrayList<Card>();
            // (r + 13) % 13 maps r = -1 to 12, the ace, so top = 3 reads 5-4-3-2-A; a missing rank
            // ends the run.
            for (int r = top; r > top - 5 && byRank[(r + 13) % 13] != null; r--){
                run.add(byRank[(r + 13) % 13]);
            }
            if (run.size() == 5) return run;
        }
        return null;
    }
}
