package com.software.mizz.pokerfriends;

/**
 * A playing card. Equality compares the rank only, so table_cards.contains(card) finds a table
 * card of the same rank (PlayerActions); tell cards apart by rank and suit where it matters.
 */
public class Card {
    /**
     * Rank and suit are both used in toString, but equals and hashCode look at the rank alone.
     */
    private CardRankEnum rank;
    private CardSuitEnum suit;

    public Card(CardRankEnum aRank, CardSuitEnum aSuit){
        rank = aRank;
        suit = aSuit;
    }

    public CardRankEnum getRank(){
        return rank;
    }

    public int getRankToInt(){
        return rank.ordinal();
    }

    public CardSuitEnum getSuit(){
        return suit;
    }

    @Override
    public boolean equals(Object o){
        return o instanceof Card && ((Card) o).rank == rank;
    }

    @Override
    public int hashCode(){
        // Built from the rank alone to agree with equals, so a hash set treats two same-rank cards
        // as one.
        return rank.hashCode();
    }

    /**
     * Rank then suit sign, e.g. "A♠" or "10♥".
     */
    @Override
    public String toString(){
        int r = rank.ordinal();
        // For ordinals 0..8 the number is ordinal + 2 (TEN, ordinal 8, gives "10"); JACK..ACE
        // (9..12) take one letter of "JQKA". The suit sign is indexed by suit ordinal, so charAt
        // throws for a fifth suit.
        return (r < 9 ? String.valueOf(r + 2) : "JQKA".substring(r - 9, r - 8)) + "♣♦♥♠".charAt(suit.ordinal());
    }
}
