package com.belmetro.droidfish.gamelogic;

import java.util.ArrayList;

/**
 * A chess position: the pieces, the side to move, the castling rights and the en-passant square.
 * A white piece is its type (KING to PAWN); a black piece is its type plus BLACK.
 */
public class Position {
    /**
     * Types stay below BLACK, so piece & 7 gives the type and piece & BLACK the color.
     */
    public static final int EMPTY = 0, KING = 1, QUEEN = 2, ROOK = 3, BISHOP = 4, KNIGHT = 5, PAWN = 6;
    public static final int BLACK = 8;

    // The rook directions come first, then the bishop directions
    private static final int[][] DIRECTIONS = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}, {1, 1}, {-1, 1}, {-1, -1}, {1, -1}};
    private static final int[][] KNIGHT_STEPS = {{1, 2}, {2, 1}, {2, -1}, {1, -2}, {-1, -2}, {-2, -1}, {-2, 1}, {-1, 2}};

    private final int[] squares = new int[64];
    private boolean whiteMove = true;
    // A bit for each castling right: white queen side, white king side, black queen side, black king side
    private int castleMask = 15;
    // The square that a pawn passed over on the last move, or -1
    private int epSquare = -1;

    /** The initial position. */
    public Position() {
        int[] backRank = {ROOK, KNIGHT, BISHOP, QUEEN, KING, BISHOP, KNIGHT, ROOK};
        for (int x = 0; x < 8; x++) {
            squares[x] = backRank[x];
            squares[8 + x] = PAWN;
            squares[48 + x] = PAWN + BLACK;
            squares[56 + x] = backRank[x] + BLACK;
        }
    }

    public Position(Position other) {
        System.arraycopy(other.squares, 0, squares, 0, 64);
        whiteMove = other.whiteMove;
        castleMask = other.castleMask;
        epSquare = other.epSquare;
    }

    public int getPiece(int square) {
        return squares[square];
    }

    private boolean isOwn(int piece) {
        return piece != EMPTY && (piece < BLACK) == whiteMove;
    }

    /** Plays a move, which must be legal here. */
    public void makeMove(Move m) {
        int piece = squares[m.from];
        // En passant: the taken pawn stands beside the moving pawn, one rank behind the target
        // square. A square of -1 never matches.
        if ((piece & 7) == PAWN && m.to == epSquare)
            squares[m.to + (whiteMove ? -8 : 8)] = EMPTY;
        if ((piece & 7) == KING && Math.abs(m.to - m.from) == 2) {
            // Castling: the rook jumps to the square that the king passed over
            int rookFrom = m.to > m.from ? m.from + 3 : m.from - 4;
            squares[(m.from + m.to) / 2] = squares[rookFrom];
            squares[rookFrom] = EMPTY;
        }
        // Set only after a double pawn step, to the square passed over: 12 to 28 gives 20. Every
        // other move clears it.
        epSquare = ((piece & 7) == PAWN && Math.abs(m.to - m.from) == 16) ? (m.from + m.to) / 2 : -1;
        // A promoted piece keeps the pawn's color bit.
        squares[m.to] = m.promoteTo != EMPTY ? m.promoteTo + (piece & BLACK) : piece;
        squares[m.from] = EMPTY;
        // Both squares count, so moving a king or rook, or capturing on a rook's corner, drops the
        // matching rights.
        castleMask &= ~(castleBits(m.from) | castleBits(m.to));
        whiteMove = !whiteMove;
    }

    // The castling rights lost when a piece moves from or to the square
    private static int castleBits(int square) {
        // 1 and 2 are white queen and king side, 4 and 8 are black's. A king square clears both
        // rights of its side.
        switch (square) {
            case 0: return 1;
            case 4: return 3;
            case 7: return 2;
            case 56: return 4;
            case 60: return 12;
            case 63: return 8;
            default: return 0;
        }
    }

    /** True when a piece of the given side attacks the square. */
    boolean isAttacked(int square, boolean byWhite) {
        // The search works outward from the square, one kind of attacker at a time. The knight
        // steps and the eight directions share the loop index.
        int color = byWhite ? 0 : BLACK;
        int x0 = square % 8, y0 = square / 8;
        for (int d = 0; d < 8; d++) {
            int x = x0 + KNIGHT_STEPS[d][0], y = y0 + KNIGHT_STEPS[d][1];
            if (onBoard(x, y) && squares[x + 8 * y] == KNIGHT + color)
                return true;
            x = x0;
            y = y0;
            for (int dist = 1; ; dist++) {
                x += DIRECTIONS[d][0];
                y += DIRECTIONS[d][1];
                if (!onBoard(x, y))
                    break;
                int piece = squares[x + 8 * y];
                if (piece == EMPTY)
                    continue;
                // d < 4 is a rook line and the rest are bishop lines. The first piece met ends the
                // line, and a king counts only one step away.
                if (piece == QUEEN + color || piece == (d < 4 ? ROOK : BISHOP) + color || (piece == KING + color && dist == 1))
                    return true;
                break;
            }
        }
        // A white pawn attacks from the rank below the square, a black pawn from the rank above.
        int pawnY = y0 + (byWhite ? -1 : 1);
        for (int x = x0 - 1; x <= x0 + 1; x += 2) {
            if (onBoard(x, pawnY) && squares[x + 8 * pawnY] == PAWN + color)
                return true;
        }
        return false;
    }

    private static boolean onBoard(int x, int y) {
        return x >= 0 && x < 8 && y >= 0 && y < 8;
    }

    /** The moves of the side to move that leave its king out of check. */
    public ArrayList<Move> legalMoves() {
        ArrayList<Move> moves = new ArrayList<>();
        for (int from = 0; from < 64; from++) {
            if (!isOwn(squares[from]))
                continue;
            switch (squares[from] & 7) {
                case PAWN: addPawnMoves(moves, from); break;
                case KNIGHT: addSteps(moves, from, KNIGHT_STEPS, 0, 8, false); break;
                case BISHOP: addSteps(moves, from, DIRECTIONS, 4, 8, true); break;
                case ROOK: addSteps(moves, from, DIRECTIONS, 0, 4, true); break;
                case QUEEN: addSteps(moves, from, DIRECTIONS, 0, 8, true); break;
                // Only the king is left: one step in each of the eight directions. Castling is
                // added below.
                default: addSteps(moves, from, DIRECTIONS, 0, 8, false); break;
            }
        }
        // Castling: the rights are lost once the king or that rook moves or the rook is taken, so
        // both still stand on their squares; the king may not leave, pass or enter check.
        int home = whiteMove ? 4 : 60;
        // Shifting by 2 puts black's bits where white's are, so bit 2 is king side and bit 1 queen
        // side for either side.
        int rights = whiteMove ? castleMask : castleMask >> 2;
        if ((rights & 3) != 0 && !isAttacked(home, !whiteMove)) {
            if ((rights & 2) != 0 && squares[home + 1] == EMPTY && squares[home + 2] == EMPTY
                    && !isAttacked(home + 1, !whiteMove))
                moves.add(new Move(home, home + 2, EMPTY));
            // Queen side needs the b-file square empty too, but only the square the king passes
            // must be unattacked.
            if ((rights & 1) != 0 && squares[home - 1] == EMPTY && squares[home - 2] == EMPTY
                    && squares[home - 3] == EMPTY && !isAttacked(home - 1, !whiteMove))
                moves.add(new Move(home, home - 2, EMPTY));
        }
        int king = KING + (whiteMove ? 0 : BLACK);
        // Each move is tried on a copy and dropped if it leaves the mover's king attacked. After
        // the move, next.whiteMove is the opponent.
        moves.removeIf(m -> {
            Position next = new Position(this);
            next.makeMove(m);
            for (int sq = 0; sq < 64; sq++) {
                if (next.squares[sq] == king)
                    return next.isAttacked(sq, next.whiteMove);
            }
            // With no such king on the board, the move is kept.
            return false;
        });
        return moves;
    }

    private void addSteps(ArrayList<Move> moves, int from, int[][] steps, int first, int last, boolean slide) {
        for (int d = first; d < last; d++) {
            int x = from % 8, y = from / 8;
            while (true) {
                x += steps[d][0];
                y += steps[d][1];
                // A slide stops at the edge or at an own piece. An enemy piece can be taken and
                // then ends the slide.
                if (!onBoard(x, y) || isOwn(squares[x + 8 * y]))
                    break;
                moves.add(new Move(from, x + 8 * y, EMPTY));
                // Knights and the king take only one step per direction.
                if (!slide || squares[x + 8 * y] != EMPTY)
                    break;
            }
        }
    }

    private void addPawnMoves(ArrayList<Move> moves, int from) {
        int forward = whiteMove ? 8 : -8;
        int to = from + forward;
        if (squares[to] == EMPTY) {
            addPawnMove(moves, from, to);
            // A double step needs the pawn on its start rank and both squares ahead empty.
            if (from / 8 == (whiteMove ? 1 : 6) && squares[to + forward] == EMPTY)
                moves.add(new Move(from, to + forward, EMPTY));
        }
        for (int dx = -1; dx <= 1; dx += 2) {
            int x = from % 8 + dx;
            // Skips captures that would wrap around to the other edge of the board.
            if (x < 0 || x > 7)
                continue;
            int target = squares[to + dx];
            // The en-passant square is empty, so it is matched by square, not by piece.
            if ((target != EMPTY && !isOwn(target)) || to + dx == epSquare)
                addPawnMove(moves, from, to + dx);
        }
    }

    private void addPawnMove(ArrayList<Move> moves, int from, int to) {
        if (to / 8 == 0 || to / 8 == 7) {
            // One move per piece from QUEEN to KNIGHT, whose type numbers run consecutively.
            for (int promoteTo = QUEEN; promoteTo <= KNIGHT; promoteTo++)
                moves.add(new Move(from, to, promoteTo));
        } else {
            moves.add(new Move(from, to, EMPTY));
        }
    }
}
