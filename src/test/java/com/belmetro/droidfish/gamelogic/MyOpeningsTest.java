/*
 * Tests the MyOpenings singleton: matching move text to openings, counting moves left, the
 * PGN-hiding flag and explore and learn modes, and buying opening packs. All tests share one
 * instance through getInstance, so a flag one test changes is still set when the next test runs.
 * Pack purchases unlock openings for the finders, and toByteArray and fromByteArray save and
 * restore them.
 */
package com.belmetro.droidfish.gamelogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;

/** The openings store's calls: the finders, moves left, the mode flags and the packs. */
public class MyOpeningsTest {
    private final MyOpenings store = MyOpenings.getInstance();

    /**
     * A linear scan; it throws an AssertionError carrying the ECO code when no opening matches.
     */
    private MyOpenings.OPENING_DATA byEco(String eco) {
        for (int i = 0; i < store.getNumberOfOpeningFromDatabase(); i++) {
            if (store.getOpeningFromDatabase(i).eco.equals(eco))
                return store.getOpeningFromDatabase(i);
        }
        throw new AssertionError(eco);
    }

    @Test
    public void findersMatchTheGameToUnlockedOpenings() {
        // The deepest match wins, and the locked Poisoned Pawn line is passed over
        String najdorf = "1. e4 c5 2. Nf3 d6 3. d4 cxd4 4. Nxd4 Nf6 5. Nc3 a6";
        // The trailing result marker is accepted after the moves.
        assertEquals("B90", store.findClosestOpeningToPGN(najdorf + " 6. Bg5 e6 7. f4 Qb6 *").eco);
        assertEquals("", store.findClosestOpeningToPGN("").openingString);
        // Moves over several lines are read as one line
        assertEquals("B22", store.findClosestOpeningToPGNExact("1. e4\nc5\n2. c3").eco);
        // Lines are joined with single spaces and the trailing newline is dropped.
        assertEquals("1. e4 c5 2. Nf3", store.getStrippedPGN("1. e4\nc5\n2. Nf3\n"));
        ArrayList<MyOpenings.OPENING_DATA> next = store.findAllPossibleOpeningsForPGN(2, "1. e4 c6");
        assertEquals(1, next.size());
        assertEquals("B18", next.get(0).eco);
        assertTrue(store.findAllPossibleOpeningsForPGN(0, "*").isEmpty());
    }

    @Test
    public void movesLeftAndTheModeFlags() {
        store.setCurrentOpening(byEco("C60"));
        // C60 holds five half-moves, so 0 leaves 5 and 3 leaves 5 - 3 = 2.
        assertEquals(5, store.getNumberOfMovesLeft(0));
        assertEquals(2, store.getNumberOfMovesLeft(3));
        assertEquals("Bb5", store.getCurrentOpening().getNextMoveString(store.getCurrentOpening().openingString, 4));
        assertFalse(store.getCurrentOpening().isThereANextMoveInOpening(5));
        assertTrue(store.shouldHidePGN());
        store.toggleExploreMode();
        assertFalse(store.shouldHidePGN());
        store.setLearnMode();
        store.toggleShouldHidePGN();
        assertFalse(store.shouldHidePGN());
        // Toggling back restores the shared flag for later tests.
        store.toggleShouldHidePGN();
    }

    @Test
    public void aLockedOpeningStaysHiddenUntilItsPackIsBought() {
        String morphy = "1. e4 e5 2. Nf3 Nc6 3. Bb5 a6 4. Ba4 Nf6 5. O-O";
        // A snapshot of the store before any pack is bought, for restoring below.
        byte[] unbought = store.toByteArray();
        assertFalse(store.isOpeningItemIdBought("chess_openings_c"));
        assertNotEquals("C78", store.findClosestOpeningToPGNExact(morphy).eco);
        assertTrue(store.buyOpeningItemID("chess_openings_c"));
        assertEquals("C78", store.findClosestOpeningToPGNExact(morphy).eco);
        assertTrue(store.isOpeningItemIdBought("chess_openings_c"));
        // Only the exact item ID counts, so a longer ID with the same prefix is not bought.
        assertFalse(store.isOpeningItemIdBought("chess_openings_ce"));
        // The letter's GrandMaster openings and the other letters stay locked
        assertTrue(byEco("C89").isLocked());
        assertTrue(byEco("B33").isLocked());
        // An ID for a letter with no pack is refused.
        assertFalse(store.buyOpeningItemID("chess_openings_z"));
        // The bought packs come back with the saved state
        byte[] bought = store.toByteArray();
        store.fromByteArray(unbought);
        assertFalse(store.isOpeningItemIdBought("chess_openings_c"));
        store.fromByteArray(bought);
        assertTrue(store.isOpeningItemIdBought("chess_openings_c"));
    }
}
