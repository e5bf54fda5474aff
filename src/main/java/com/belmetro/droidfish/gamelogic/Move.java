package com.belmetro.droidfish.gamelogic;

/**
 * A move from one square to another; squares are numbered 0 (a1) to 63 (h8), file + 8 * rank.
 */
public class Move {
    public final int from;
    public final int to;
    /** The piece a pawn becomes on the last rank, or Position.EMPTY. */
    public final int promoteTo;

    /**
     * Nothing is checked here. The moves that Game plays come from Position.legalMoves.
     */
    public Move(int from, int to, int promoteTo) {
        this.from = from;
        this.to = to;
        this.promoteTo = promoteTo;
    }
}
