package com.belmetro.droidfish.gamelogic;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts between moves and their SAN text, such as "e4", "Nbd7", "exd5", "O-O" or "e8=Q".
 */
public class TextIO {
    // A piece's letter stands at the index of its type; a pawn has none
    private static final String PIECE_LETTERS = " KQRBN";
    /**
     * Groups: 1 is the piece letter, 2 and 3 the from-file and from-rank, 4 the target square, and
     * 6 the promotion piece. The = is optional.
     */
    private static final Pattern SAN = Pattern.compile("([KQRBN])?([a-h])?([1-8])?x?([a-h][1-8])(=?([QRBN]))?");

    /**
     * The legal move that the SAN string names in pos, or null when it names none, or more than
     * one. A trailing + or # is allowed.
     */
    public static Move stringToMove(Position pos, String str) {
        // Check marks are dropped before matching, so "c5+" reads as "c5".
        str = str.replaceAll("[+#]+$", "");
        // Castling is written with the letter O. "0-0" fails the pattern and names no move.
        boolean castle = str.equals("O-O") || str.equals("O-O-O");
        Matcher san = SAN.matcher(str);
        if (!castle && !san.matches())
            return null;
        Move found = null;
        for (Move m : pos.legalMoves()) {
            int piece = pos.getPiece(m.from) & 7;
            boolean named;
            if (castle) {
                // "O-O" (three characters) moves the king two squares up the board's numbering,
                // and "O-O-O" two down.
                named = piece == Position.KING && m.to - m.from == (str.length() == 3 ? 2 : -2);
            } else {
                // No letter means a pawn. File and rank hints narrow the origin, so "Nbd7" needs
                // the knight on the b-file.
                named = piece == (san.group(1) == null ? Position.PAWN : PIECE_LETTERS.indexOf(san.group(1)))
                        && (san.group(2) == null || m.from % 8 == san.group(2).charAt(0) - 'a')
                        && (san.group(3) == null || m.from / 8 == san.group(3).charAt(0) - '1')
                        && m.to == squareOf(san.group(4))
                        && m.promoteTo == (san.group(6) == null ? Position.EMPTY : PIECE_LETTERS.indexOf(san.group(6)));
            }
            if (named) {
                // A string that fits two legal moves, such as "Nd7" when two knights reach d7,
                // names none.
                if (found != null)
                    return null;
                found = m;
            }
        }
        return found;
    }

    /** The SAN text of a legal move in pos, without check marks. */
    public static String moveToString(Position pos, Move m) {
        int piece = pos.getPiece(m.from) & 7;
        if (piece == Position.KING && Math.abs(m.to - m.from) == 2)
            return m.to > m.from ? "O-O" : "O-O-O";
        // An en-passant capture lands on an empty square, so a pawn that changes file also counts
        // as a capture.
        boolean capture = pos.getPiece(m.to) != Position.EMPTY || (piece == Position.PAWN && m.to % 8 != m.from % 8);
        StringBuilder sb = new StringBuilder();
        if (piece == Position.PAWN) {
            if (capture)
                sb.append(fileOf(m.from));
        } else {
            sb.append(PIECE_LETTERS.charAt(piece));
            // Another piece of the same kind that can reach the square asks for the file, or the
            // rank when it stands on the same file, or both
            boolean other = false, sameFile = false, sameRank = false;
            for (Move o : pos.legalMoves()) {
                if (o.to == m.to && o.from != m.from && (pos.getPiece(o.from) & 7) == piece) {
                    other = true;
                    sameFile |= o.from % 8 == m.from % 8;
                    sameRank |= o.from / 8 == m.from / 8;
                }
            }
            // A rival on another file needs only the file, one on the same file needs the rank,
            // and rivals on both the file and the rank need both.
            if (other && (!sameFile || sameRank))
                sb.append(fileOf(m.from));
            if (sameFile)
                sb.append(m.from / 8 + 1);
        }
        if (capture)
            sb.append('x');
        sb.append(fileOf(m.to)).append(m.to / 8 + 1);
        if (m.promoteTo != Position.EMPTY)
            sb.append('=').append(PIECE_LETTERS.charAt(m.promoteTo));
        return sb.toString();
    }

    private static char fileOf(int square) {
        return (char) ('a' + square % 8);
    }

    private static int squareOf(String name) {
        return (name.charAt(0) - 'a') + 8 * (name.charAt(1) - '1');
    }
}
