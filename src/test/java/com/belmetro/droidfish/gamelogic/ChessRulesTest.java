/*
 * Tests move legality and SAN text through two helpers: Game.playMove, which records moves for
 * createPGNList, and Position.makeMove fed by TextIO.stringToMove. Illegal or ambiguous text must
 * come back as null from stringToMove or false from playMove. The last test replays every opening
 * stored in the MyOpenings singleton, checking that each stored move string parses and prints back
 * unchanged.
 */
package com.belmetro.droidfish.gamelogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Moves as the rules allow them, and their SAN text. */
public class ChessRulesTest {
    /**
     * Fails the calling test at the first rejected move, using that move's text as the message.
     */
    private static Game play(String... moves) {
        Game game = new Game();
        for (String move : moves)
            assertTrue(move, game.playMove(move));
        return game;
    }

    private static Position position(String... moves) {
        Position pos = new Position();
        for (String move : moves)
            pos.makeMove(TextIO.stringToMove(pos, move));
        return pos;
    }

    @Test
    public void gameListsItsMovesInTheDatabaseNotation() {
        assertEquals("", new Game().createPGNList());
        // The input keeps the check and mate markers, but the expected list drops them from Nf6
        // and Qxf7.
        assertEquals("1. e4 e5 2. Qh5 Nc6 3. Bc4 Nf6 4. Qxf7", play("e4", "e5", "Qh5", "Nc6", "Bc4", "Nf6+", "Qxf7#").createPGNList());
        Game game = play("e4");
        // Black has no pawn that can reach e4, and the gibberish text is rejected; neither failure
        // adds to the list.
        assertFalse(game.playMove("e4"));
        assertFalse(game.playMove("hello"));
        assertEquals("1. e4", game.createPGNList());
    }

    @Test
    public void aFileOrRankOnlyWhereTwoPiecesCouldMove() {
        assertEquals("1. d4 d5 2. Nf3 Nf6 3. Nbd2", play("d4", "d5", "Nf3", "Nf6", "Nbd2").createPGNList());
        // Knights on b1 and f3 can both reach d2, so the bare text is ambiguous and parses to
        // null.
        assertNull(TextIO.stringToMove(position("d4", "d5", "Nf3", "Nf6"), "Nd2"));
        // After Nc3-e4-g5, the knights on g1 and g5 share the g-file, so the rank digit 1 picks
        // one.
        assertEquals("1. Nc3 a6 2. Ne4 a5 3. Ng5 a4 4. N1f3", play("Nc3", "a6", "Ne4", "a5", "Ng5", "a4", "N1f3").createPGNList());
        // A pinned knight cannot move, so the other one needs no file
        assertEquals("1. e4 e5 2. d3 Bb4 3. Nc3 a6 4. Ne2", play("e4", "e5", "d3", "Bb4", "Nc3", "a6", "Ne2").createPGNList());
        // The c3 knight sits between the b4 bishop and the king, so none of its moves parse.
        assertNull(TextIO.stringToMove(position("e4", "e5", "d3", "Bb4", "Nc3", "a6"), "Nd5"));
    }

    @Test
    public void castlingFollowsTheRules() {
        Game game = play("e4", "d5", "Nf3", "Qd6", "Bc4", "Bd7", "O-O", "Nc6", "d3", "O-O-O");
        assertEquals("1. e4 d5 2. Nf3 Qd6 3. Bc4 Bd7 4. O-O Nc6 5. d3 O-O-O", game.createPGNList());
        Position pos = position("e4", "d5", "Nf3", "Qd6", "Bc4", "Bd7", "O-O", "Nc6", "d3", "O-O-O");
        // Indices 6 and 5 hold the white king and rook after O-O, and 58 and 59 the black ones
        // after O-O-O.
        assertEquals(Position.KING, pos.getPiece(6));
        assertEquals(Position.ROOK, pos.getPiece(5));
        assertEquals(Position.KING + Position.BLACK, pos.getPiece(58));
        assertEquals(Position.ROOK + Position.BLACK, pos.getPiece(59));
        // Out of check, through an attacked square, into check, after the rook has moved
        assertNull(TextIO.stringToMove(position("e4", "Nc6", "Nf3", "Nb4", "Bc4", "Nxc2"), "O-O"));
        assertNull(TextIO.stringToMove(position("e4", "Nf6", "Nf3", "Nxe4", "Bc4", "Ng3"), "O-O"));
        assertNull(TextIO.stringToMove(position("e4", "e5", "f4", "Bc5", "Nf3", "d6", "Bc4", "Nc6"), "O-O"));
        // The rook went to g1 and back, so the squares match the start but the right is gone.
        assertNull(TextIO.stringToMove(position("e4", "e5", "Nf3", "Nf6", "Bc4", "Bc5", "Rg1", "Rg8", "Rh1", "Rh8"), "O-O"));
        assertNotNull(TextIO.stringToMove(position("e4", "e5", "Nf3", "Nf6", "Bc4", "Bc5"), "O-O"));
    }

    @Test
    public void enPassantAndPromotion() {
        Position pos = position("e4", "a6", "e5", "d5", "exd6");
        // The captured pawn's square (35) is emptied, and the capturing pawn lands on 43.
        assertEquals(Position.EMPTY, pos.getPiece(35));
        assertEquals(Position.PAWN, pos.getPiece(43));
        assertEquals("1. e4 a6 2. e5 d5 3. exd6", play("e4", "a6", "e5", "d5", "exd6").createPGNList());
        // Only right after the pawn's double step
        assertNull(TextIO.stringToMove(position("e4", "a6", "e5", "d5", "a3", "a5"), "exd6"));
        String[] toSeventh = {"h4", "g5", "hxg5", "h6", "gxh6", "e6", "h7", "Be7"};
        // A move to the last rank with no promotion piece is rejected.
        assertNull(TextIO.stringToMove(position(toSeventh), "hxg8"));
        pos = position(toSeventh);
        pos.makeMove(TextIO.stringToMove(pos, "hxg8=N"));
        assertEquals(Position.KNIGHT, pos.getPiece(62));
        assertEquals("1. h4 g5 2. hxg5 h6 3. gxh6 e6 4. h7 Be7 5. hxg8=Q",
                play("h4", "g5", "hxg5", "h6", "gxh6", "e6", "h7", "Be7", "hxg8=Q").createPGNList());
    }

    @Test
    public void everyDatabaseOpeningReplaysMoveByMove() {
        MyOpenings store = MyOpenings.getInstance();
        for (int i = 0; i < store.getNumberOfOpeningFromDatabase(); i++) {
            MyOpenings.OPENING_DATA opening = store.getOpeningFromDatabase(i);
            Position pos = new Position();
            for (int half = 0; opening.isThereANextMoveInOpening(half); half++) {
                Move move = opening.getNextMoveInOpening(pos, half);
                assertNotNull(opening.eco + " " + opening.openingString, move);
                // The move printed back as SAN must match the stored string for that half-move
                // exactly.
                assertEquals(opening.getNextMoveString(opening.openingString, half), TextIO.moveToString(pos, move));
                pos.makeMove(move);
            }
        }
    }
}
