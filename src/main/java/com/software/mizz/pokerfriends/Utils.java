/*
 * Helpers for GameRunner's betting loop that work on Player totals and on the players still in
 * play in gameRunner.playing. They find the largest and smallest game totals among winners for
 * splitting the pot. They reset per-round or per-game totals, test whether betting is level, and
 * draw percentage-based random decisions from the runner's Random.
 */
package com.software.mizz.pokerfriends;

import java.util.List;

public class Utils {
    GameRunner gameRunner=null;

    public Utils(GameRunner _gameRunner){
        gameRunner=_gameRunner;
    }

    /**
     * Largest game total among the winners, or 0 when the list is empty.
     */
    public int GetWinnersMaxBet(List<Player> winningPLayers){
        int winnerMoneyMax=0;
        for (Player pl : winningPLayers){
            if (pl.total_bet_this_game_for_split>winnerMoneyMax){
                winnerMoneyMax = pl.total_bet_this_game_for_split;
            }
        }
        return (winnerMoneyMax);

    }

    /**
     * Smallest game total among the winners. The list must hold at least one player, because the
     * first one seeds the minimum.
     */
    public int GetWinnersMinBet(List<Player> winningPLayers){
        int winnerMoneyMin=winningPLayers.get(0).total_bet_this_game_for_split;
        for (Player pl : winningPLayers){
            if (pl.total_bet_this_game_for_split<winnerMoneyMin){
                winnerMoneyMin = pl.total_bet_this_game_for_split;
            }
        }
        return (winnerMoneyMin);

    }


    /**
     * Per-game reset of round totals, game totals and the bluff flag for the given list.
     */
    public void CleanPlayers(List<Player> playersList){
        for (Player p : playersList){
            p.money_sum_for_this_round = 0;
            p.isBluffing=false;
            p.total_bet_this_game_for_split = 0;
        }

    }

    /**
     * Per-round reset that clears only the round totals of players still in play, so the game
     * totals used for splitting survive.
     */
    public void ClearLastBets(){
        for (playerLinq pq: gameRunner.playing){
            pq.player.money_sum_for_this_round = 0;
        }
    }



    /**
     * The round is complete when every player who still has money has put in the same amount this
     * round. The reference amount is the biggest one (not an all-in player's smaller amount), so
     * if nobody bet, a reference of 0 makes a round of checks complete.
     */
    public boolean iSRoundCompleted(){
        boolean isCompleted = true;
        int checkAmount = 0;
        for (playerLinq pl: gameRunner.playing){
            if (pl.player.money_sum_for_this_round > checkAmount )
            {
                checkAmount = pl.player.money_sum_for_this_round;
            }
        }
        // Example: round totals 200, 200 and 80, where the 80 player has 0 money left. The
        // reference is 200, the all-in player is exempt, and the round counts as complete.
        for (playerLinq plq: gameRunner.playing){

            if (checkAmount != plq.player.money_sum_for_this_round && plq.player.money>0)
            {
                isCompleted=false;
            }
        }
        return (isCompleted);
    }

    /**
     * Richest stack among the other players in play, found by reference inequality with zPlayer.
     * Returns 0 if no one else is in play.
     */
    public int GetMaxMoneyOfOtherPlayers(playerLinq zPlayer){
        int tmppay=0;
        for (int i = 0; i<gameRunner.playing.size(); i++){
            if (gameRunner.playing.get(i) != zPlayer){
                if ((gameRunner.playing.get(i).player.money)>tmppay){
                    tmppay = gameRunner.playing.get(i).player.money;
                }
            }
        }
        return (tmppay);
    }

    /**
     * nextInt(100)+1 draws from 1 to 100, so randomRange works as a percentage. A value of 30 is
     * true about 30% of the time, 0 or less is never true, and 100 or more is always true.
     */
    public boolean checkIfInsideRandomRange(int randomRange){
        boolean withinType = false;
        int num = gameRunner.random.nextInt(100) + 1;
        if (num<=randomRange) {withinType=true;}
        return withinType;
    }

}
