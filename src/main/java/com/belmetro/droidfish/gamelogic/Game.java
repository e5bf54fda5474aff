package com.belmetro.droidfish.gamelogic;

import java.util.ArrayList;

/**
 * A game from the initial position: the moves played and the position they lead to.
 */
public class Game {
    private final Position pos = new Position();
    private final ArrayList<String> moves = new ArrayList<>();

    /** Plays a SAN move; false, with nothing changed, when it names no legal move here. */
    public boolean playMove(String san) {
        Move m = TextIO.stringToMove(pos, san.trim());
        if (m == null)
            return false;
        // The move's text is built before makeMove, because moveToString reads the position the
        // move is played from.
        moves.add(TextIO.moveToString(pos, m));
        pos.makeMove(m);
        return true;
    }

    /** The moves in the openings database's notation, "1. e4 c5 2. Nf3"; "" before the first. */
    public String createPGNList() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < moves.size(); i++) {
            // A number goes only before a white move: index 2 gives "2. ".
            if (i % 2 == 0)
                sb.append(i / 2 + 1).append(". ");
            sb.append(moves.get(i)).append(' ');
        }
        return sb.toString().trim();
    }
}
