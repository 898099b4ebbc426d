/*
 * Accessors a player type offers: name, hole cards, high card, hand ranking and the card list
 * behind that ranking.
 */
package com.software.mizz.pokerfriends;

import java.util.List;

public interface IPlayer {
    public String getPLyaerName();
    public void setPLyaerName(String aPlayerName);
    public Card[] getCards();
    public void setCards(Card[] cards);
    public Card getHighCard();
    public void setHighCard(Card hCard);
    public RankingEnum getRankingEnum();
    public void setRankingEnum(RankingEnum aRankingEnum);
    public List<Card> getRankingList();
    public void setRankingList(List<Card> aList);
}
