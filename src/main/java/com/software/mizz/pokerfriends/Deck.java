/*
 * Builds one card for each suit and rank pair, shuffles them once in the constructor, and deals
 * them from the end of the list.
 */
package com.software.mizz.pokerfriends;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The 52 cards, shuffled once when made; pop takes the next one.
 */
public class Deck implements IDeck {
    private List<Card> cards = new ArrayList<Card>();

    public Deck(){
        for (CardSuitEnum suit : CardSuitEnum.values()){
            for (CardRankEnum rank : CardRankEnum.values()){
                cards.add(new Card(rank, suit));
            }
        }
        Collections.shuffle(cards);
    }

    public Card pop(){
        // Popping an empty deck throws.
        return cards.remove(cards.size() - 1);
    }
}
