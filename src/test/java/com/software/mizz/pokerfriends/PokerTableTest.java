/*
 * Tests the offline poker table: one test plays hands through the UI and the other two check how a
 * pot is split. waitTurn advances the main looper in steps so the computer players act on their
 * timers until my buttons or the next-hand button show. The play test raises once, folds in a
 * later hand, and after each hand checks that chips are conserved and the pot went to the lowest
 * cards_rank. table builds a fresh GameRunner with set bets and ranks, so GetWinnerAndMoneyForAll
 * can be called directly and the four stacks compared.
 */
package com.software.mizz.pokerfriends;

import static com.software.mizz.pokerfriends.AppTestSupport.*;
import static org.junit.Assert.*;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PokerTableTest extends AppTestSupport {


    private static int[] stacks(GameRunner g) {
        int[] m = new int[4];
        // Reads the first four players, the ones whose stacks the tests track.
        for (int i = 0; i < 4; i++) m[i] = g.allPlayers.get(i).money;
        return m;
    }

    /** Lets the computer players act, after their delays, until it is my turn or the hand is over. */
    private static void waitTurn(MainActivity a) {
        // Each pass moves time 1800 ms ahead. The cap of 200 passes ends the loop on a stuck hand
        // instead of hanging.
        for (int i = 0; i < 200 && !shown(a, R.id.checkBtn) && !shown(a, R.id.nextHandBtn); i++)
            ShadowLooper.idleMainLooper(1800, TimeUnit.MILLISECONDS);
    }

    @Test
    public void playHandsWithCheckRaiseFoldAndDealTheNext() {
        final MainActivity a = signUp(unique("table"));
        a.findViewById(R.id.menuTableBtn).performClick();
        assertTrue(shown(a, R.id.pokerTableLayout));
        assertFalse(shown(a, R.id.eventsPageLayout));
        GameRunner g = a.gameRunner;
        // Stacks for the first hand; each later hand starts from the stacks at the end of the
        // previous one.
        int[] start = {3000, 3300, 3500, 3000};
        boolean raised = false, folded = false;
        for (int hand = 0; hand < 8 && !folded; hand++) {
            if (hand > 0) {
                start = stacks(g);
                a.findViewById(R.id.nextHandBtn).performClick();
            }
            // Seat 4 is me and shows my two cards; seat 1's stay hidden as "?? ??".
            assertTrue(text(a, R.id.player4MoneyTxt).contains(g.playerMe.cards[0] + " " + g.playerMe.cards[1]));
            assertTrue(text(a, R.id.player1MoneyTxt).contains("?? ??"));
            int total = Arrays.stream(start).sum();
            boolean foldNow = raised;
            for (waitTurn(a); shown(a, R.id.checkBtn); waitTurn(a)) {
                // Mid-hand, the stacks plus the money on the table always add up to the starting
                // total.
                assertEquals(total, Arrays.stream(stacks(g)).sum() + g.moneyOnTable);
                if (!raised && shown(a, R.id.raiseBtn)) {
                    int expected = g.playerMe.money - (g.minimum + 50 - g.playerMe.money_sum_for_this_round);
                    a.findViewById(R.id.raiseBtn).performClick();
                    Spinner s = (Spinner) a.findViewById(R.id.spinner);
                    assertEquals("$50", s.getItemAtPosition(1));
                    s.setSelection(1);
                    // The selection's handler runs on the looper, so a short idle applies the
                    // raise before the check.
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                    assertFalse(shown(a, R.id.checkBtn));
                    assertEquals(expected, g.playerMe.money);
                    assertTrue(text(a, R.id.player4MoneyTxt).startsWith("Player Me $" + expected));
                    raised = true;
                } else if (foldNow && shown(a, R.id.foldBtn)) {
                    a.findViewById(R.id.foldBtn).performClick();
                    assertTrue(text(a, R.id.player4MoneyTxt).endsWith("Fold"));
                    folded = true;
                } else {
                    a.findViewById(R.id.checkBtn).performClick();
                }
            }
            assertTrue(shown(a, R.id.nextHandBtn));
            // The pot goes to the best rank among those still in; the folded lose what they bet.
            int best = 9, winners = 0;
            for (playerLinq pl : g.playing) best = Math.min(best, pl.player.cards_rank);
            for (playerLinq pl : g.playing)
                if (pl.player.cards_rank == best) {
                    winners++;
                    // Numbers are 1-based seats, hence the − 1 to index start and the text views.
                    assertTrue(pl.player.money >= start[pl.player.numberSequential - 1]);
                    assertTrue(text(a, a.PlyaersTxtViewId[pl.player.numberSequential - 1]).contains("Won $"));
                }
            for (int i = 0; i < 4; i++) {
                Player p = g.allPlayers.get(i);
                if (g.playing.stream().noneMatch(pl -> pl.player == p))
                    assertEquals(start[i] - p.total_bet_this_game_for_split, p.money);
            }
            // Chips are conserved apart from moneyOnTable % winners, the remainder an even split
            // among tied winners leaves over.
            assertEquals(total, Arrays.stream(stacks(g)).sum() + g.moneyOnTable % winners);
            // At a showdown the opponents' cards are revealed and all five table cards are dealt.
            if (g.playing.size() > 1) {
                assertFalse(text(a, R.id.player1MoneyTxt).contains("??"));
                assertEquals(5, text(a, R.id.tableCardsTxt).split(" ").length);
            }
        }
        assertTrue(raised && folded);
        // Cleared so the wait below sees the events list loaded again after going back.
        a.finishedCountCreated = false;
        a.onBackPressed();
        assertTrue(shown(a, R.id.eventsPageLayout));
        assertFalse(shown(a, R.id.pokerTableLayout));
        waitUntil(() -> a.finishedCountCreated);
    }

    private static GameRunner table(int[] bets, int[] ranks) {
        // Logs out before starting, so the table is built with no signed-in user.
        com.parse.ParseUser.logOut();
        MainActivity a = startApp();
        // The fresh runner replaces the activity's own, and Initiate sets up its players before
        // the stacks are overwritten.
        GameRunner g = a.gameRunner = new GameRunner(a);
        g.Initiate();
        for (int i = 0; i < 4; i++) {
            Player p = g.allPlayers.get(i);
            // Each player starts at 1000 with bets[i] already in; the pot is the sum of the bets.
            p.money = 1000 - bets[i];
            p.total_bet_this_game_for_split = bets[i];
            p.cards_rank = ranks[i];
            g.moneyOnTable += bets[i];
        }
        return g;
    }

    @Test
    public void tiedWinnersShareAfterTheBiggerBetGetsItsExtraBack() {
        // Pot 800; players 1 and 2 tie on rank 8. Player 1's 100 above player 2's 200 is matched
        // by no one, so it comes back, and the other 700 splits 350 each: 1150, 1150, 800, 900.
        GameRunner g = table(new int[]{300, 200, 200, 100}, new int[]{8, 8, 9, 9});
        g.GetWinnerAndMoneyForAll(Arrays.asList(g.player1, g.player2));
        assertArrayEquals(new int[]{700 + 100 + 350, 800 + 350, 800, 900}, stacks(g));
    }

    @Test
    public void loserStillInGetsBackWhatHeBetAboveTheWinner() {
        GameRunner g = table(new int[]{300, 200, 50, 100}, new int[]{9, 8, 9, 3});
        // Player 3 counts as folded and loses his 50.
        g.playing.remove(g.playerLinq3);
        g.GetWinnerAndMoneyForAll(Arrays.asList(g.playerMe));
        assertArrayEquals(new int[]{700 + 200, 800 + 100, 950, 900 + 350}, stacks(g));
        assertTrue(((TextView) g.activity.findViewById(R.id.player4MoneyTxt)).getText().toString().endsWith("Won $350"));
    }
}
