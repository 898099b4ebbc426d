/*
 * Checks RankingUtil.checkRanking by turning short card strings into Card lists, giving the first
 * string to a Player as hole cards and the second as table cards, then comparing the resulting
 * ranking and ranking cards, as text, with expected hands from royal flush down to high card; the
 * last test checks getHighCard.
 */
package com.software.mizz.pokerfriends;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RankingUtilTest {

    /** Cards as "AS TD 2C": rank 23456789TJQKA, suit CDHS. */
    private static List<Card> cards(String text){
        List<Card> list = new ArrayList<Card>();
        for (String s : text.trim().split(" +")){
            // An empty table string still yields one empty token after trim and split, so it is
            // skipped here; the one-pair test depends on this.
            if (s.isEmpty()) continue;
            // Indexing values() by position in the rank and suit strings assumes the enums are
            // declared in that same order; an unknown character gives index -1 and throws.
            list.add(new Card(CardRankEnum.values()["23456789TJQKA".indexOf(s.charAt(0))],
                    CardSuitEnum.values()["CDHS".indexOf(s.charAt(1))]));
        }
        return list;
    }

    /** Ranks hole cards against table cards; returns "RANKING [ranking cards]". */
    private static String rank(String hole, String table){
        Player p = new Player("p", 0, 1);
        p.setCards(cards(hole).toArray(new Card[0]));
        RankingUtil.checkRanking(p, cards(table));
        // The expected strings join the enum name with the list's bracketed, comma-separated form.
        return p.getRankingEnum() + " " + p.getRankingList();
    }

    @Test
    public void straightFlushes(){
        assertEquals("ROYAL_FLUSH [A♠, K♠, Q♠, J♠, 10♠]", rank("AS KS", "QS JS TS 9S 2C"));
        assertEquals("STRAIGHT_FLUSH [K♥, Q♥, J♥, 10♥, 9♥]", rank("AD KH", "QH JH TH 9H 8C"));
        // The ace-low straight lists the ace last, after 5 4 3 2.
        assertEquals("STRAIGHT_FLUSH [5♣, 4♣, 3♣, 2♣, A♣]", rank("AC 2C", "3C 4C 5C KD KH"));
    }

    @Test
    public void fourOfAKindAndFullHouseFromTwoTrips(){
        assertEquals("FOUR_OF_A_KIND [7♥, 7♠, 7♣, 7♦]", rank("7C 7D", "7H 7S AC AD AH"));
        // With sevens and kings both tripled, the kings stay as three and only two sevens fill the
        // pair.
        assertEquals("FULL_HOUSE [K♥, K♦, K♠, 7♦, 7♥]", rank("7C KS", "7D KH 7H KD 2C"));
    }

    @Test
    public void flushBeatsStraightAndTakesTopFive(){
        assertEquals("FLUSH [K♦, J♦, 9♦, 8♦, 4♦]", rank("KD 8D", "9D TC JD 7S 4D"));
        assertEquals("FLUSH [A♥, Q♥, 9♥, 7♥, 5♥]", rank("AH QH", "9H 7H 5H 3H 2H"));
    }

    @Test
    public void straightsIncludingWheelAndBestOfSeven(){
        assertEquals("STRAIGHT [5♦, 4♣, 3♥, 2♠, A♣]", rank("AC 2S", "3H 4C 5D KD 9H"));
        assertEquals("STRAIGHT [9♦, 8♣, 7♥, 6♠, 5♣]", rank("4C 5C", "6S 7H 8C 9D KH"));
        assertEquals("STRAIGHT [A♦, K♣, Q♥, J♠, 10♣]", rank("AD KC", "QH JS TC 2D 2H"));
    }

    @Test
    public void setsAndPairs(){
        assertEquals("THREE_OF_A_KIND [8♥, 8♣, 8♦]", rank("8C 8D", "8H 2S KC 5D JH"));
        assertEquals("TWO_PAIR [K♦, K♣, 9♥, 9♠]", rank("KC 9S", "KD 9H 4C 4D AS"));
        assertEquals("ONE_PAIR [Q♥, Q♠]", rank("QH QS", ""));
        assertEquals("HIGH_CARD [A♠]", rank("AS 3D", "7C 9H JD 4S 2C"));
    }

    @Test
    public void highCardIsTheHigherHoleCard(){
        Player p = new Player("p", 0, 1);
        p.setCards(cards("4S JD").toArray(new Card[0]));
        RankingUtil.checkRanking(p, cards("AC AD 7H"));
        // The board pair of aces is not reported; the expected J♦ is the higher of the two hole
        // cards 4♠ and J♦.
        assertEquals("J♦", p.getHighCard().toString());
    }
}
