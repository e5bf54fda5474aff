package com.belmetro.droidfish.gamelogic;
import java.util.ArrayList;
import java.util.Comparator;

public final class MyOpenings {
	ArrayList<Character> unlocked = new ArrayList<Character>(5) {
		private static final long serialVersionUID = 9912295915L;
	}; // pack that are unlocked
	ArrayList<Integer> unlockedTypes = new ArrayList<Integer>(10) {
		private static final long serialVersionUID = 7912225915L;
	}; // type of openings that are unlocked

	OPENING_DATA currentOpening;

	/**
	 * Ids are compared ignoring case, and an unknown id gives false. The bundle ids require every
	 * listed pack to be unlocked.
	 */
	public boolean isOpeningItemIdBought(String id) {
		boolean rv = false;
		if (id.equalsIgnoreCase("openings_album_anthology")) {
			if (isOpeningPackUnlocked('A') && isOpeningPackUnlocked('B')
					&& isOpeningPackUnlocked('C') && isOpeningPackUnlocked('D')
					&& isOpeningPackUnlocked('E')) {
				rv = true;
			}
		} else if (id.equalsIgnoreCase("chess_openings_abd")) {
			if (isOpeningPackUnlocked('A') && isOpeningPackUnlocked('B')
					&& isOpeningPackUnlocked('D')) {
				rv = true;
			}
		} else if (id.equalsIgnoreCase("chess_openings_ce")) {
			if (isOpeningPackUnlocked('C') && isOpeningPackUnlocked('E')) {
				rv = true;
			}
		} else if (id.equalsIgnoreCase("chess_openings_grandmaster1")) {
			rv = isOpeningTypesUnlocked("chess_openings_grandmaster1");
		} else if (id.equalsIgnoreCase("chess_openings_a")) {
			rv = isOpeningPackUnlocked(Character.valueOf('A'));
		} else if (id.equalsIgnoreCase("chess_openings_b")) {
			rv = isOpeningPackUnlocked(Character.valueOf('B'));
		} else if (id.equalsIgnoreCase("chess_openings_c")) {
			rv = isOpeningPackUnlocked(Character.valueOf('C'));
		} else if (id.equalsIgnoreCase("chess_openings_d")) {
			rv = isOpeningPackUnlocked(Character.valueOf('D'));
		} else if (id.equalsIgnoreCase("chess_openings_e")) {
			rv = isOpeningPackUnlocked(Character.valueOf('E'));
		}

		return rv;
	}

	public boolean isOpeningPackUnlocked(Character pack) {
		boolean rv = false;
		for (int i = 0; i < unlocked.size(); i++) {
			if (unlocked.get(i) == pack) {
				rv = true;
				break;
			}
		}
		return rv;
	}

	public boolean isOpeningTypesUnlocked(int type) {
		boolean rv = false;
		for (int i = 0; i < unlockedTypes.size(); i++) {
			if (unlockedTypes.get(i) == type) {
				rv = true;
				break;
			}
		}
		return rv;
	}

	public boolean isOpeningTypesUnlocked(String type) {
		int t = 0;
		// Only this name maps to type 1. Any other name leaves t at 0, and the assert stops that
		// only when assertions are enabled.
		if (type.equalsIgnoreCase("chess_openings_grandmaster1"))
			t = 1;

		assert (t != 0);
		return isOpeningTypesUnlocked(t);
	}

	/**
	 * The lines are joined with single spaces and the result is trimmed at both ends.
	 */
	public String getStrippedPGN(String pgn) {
		String newPgn = "";
		// strip out all new line and set on one line
		int lastIdx = 0;
		int idx = 0;
		do {
			idx = pgn.indexOf("\n", lastIdx);
			if (idx < 0) {
				int len = pgn.length();
				newPgn = newPgn + pgn.substring(lastIdx, len);
				newPgn = newPgn.trim();
				return newPgn;
			} else {
				newPgn = newPgn + pgn.substring(lastIdx, idx) + " ";
				lastIdx = idx + 1; // move to again past finding character
				idx = pgn.indexOf("\n", lastIdx);
				lastIdx = idx + 1;
			}
		} while (idx >= 0);

		newPgn = newPgn.trim();
		return newPgn;
	}

	public OPENING_DATA findClosestOpeningToPGN(String pgnWithFluff) {
		int bestFoundIndex = -1; // using start index. Higher number the better
									// match
		int bestCompare = 10000000; // lower number the better match
		int closestIndex = -1;

		// Null, empty or result-only input gives a blank OPENING_DATA with an empty openingString,
		// never null.
		if ((pgnWithFluff == null) || pgnWithFluff.isEmpty()
				|| pgnWithFluff.startsWith("*"))
			return new OPENING_DATA();

		String pgn = getStrippedPGN(pgnWithFluff);

		String pgnStr = pgn;
		// remove the game result marker and what follows it
		int i = pgnStr.indexOf("*");
		if (i > 0) {
			pgnStr = pgnStr.substring(0, i - 1);
		}
		pgnStr = pgnStr.trim();

		String delims = "[ ]+";
		String[] currentTokens = pgnStr.split(delims);

		int len = getNumberOfOpeningFromDatabase();
		int bestEqual;

		for (i = 0; i < len; i++) {
			int grossQuality = -2;
			boolean isGoodPart = false;
			if (OpeningDataList[i].openingString.isEmpty())
				continue;

			if (OpeningDataList[i].isLocked())
				continue;
			// Each loop runs over the shorter of the two token arrays, so j never goes past either
			// one.
			if (currentTokens.length > OpeningDataList[i].openingTokens.length) {
				// PGN moves made are beyond the db of this opening/move move
				for (int j = 0; j < OpeningDataList[i].openingTokens.length; j++) {
					// move number tokens are skipped
					if (OpeningDataList[i].openingTokens[j].indexOf(".") < 0) {
						if (OpeningDataList[i].openingTokens[j]
								.contentEquals(currentTokens[j])) {
							grossQuality = j;
							isGoodPart = true;
						} else
							break; // no hope from this one we have an error
					}
				}
			} else {
				// compare the move tokens, skipping the move numbers
				for (int j = 0; j < currentTokens.length; j++) {
					if (currentTokens[j].indexOf(".") < 0) {
						if (currentTokens[j]
								.contentEquals(OpeningDataList[i].openingTokens[j])) {
							grossQuality = j;
							isGoodPart = true;
						} else
							break; // no hope from this one we have an error
					}
				}
			}

			if (!isGoodPart)
				continue;

			// grossQuality is the index of the last matching move token, so a candidate that
			// matches less deeply than the best so far is dropped before its length is looked at.
			if (grossQuality < bestFoundIndex)
				continue;

			bestEqual = OpeningDataList[i].openingString.length()
					- pgnStr.length();
			// At equal depth the opening whose text length is closest to the game's wins. A deeper
			// match always replaces the current best, whatever its length.
			if ((Math.abs(bestEqual) < bestCompare)
					|| (grossQuality > bestFoundIndex)) {
				bestFoundIndex = grossQuality;
				bestCompare = Math.abs(bestEqual);
				closestIndex = i;
			}

		}

		if (closestIndex >= 0)
			return OpeningDataList[closestIndex];

		return new OPENING_DATA();
	}

	public OPENING_DATA findClosestOpeningToPGNExact(String pgnWithFluff) {
		int foundIndex;
		int closestIndex = -1;

		if ((pgnWithFluff == null) || pgnWithFluff.isEmpty()
				|| pgnWithFluff.startsWith("*"))
			return new OPENING_DATA();

		String pgn = getStrippedPGN(pgnWithFluff);

		String pgnStr = pgn;
		// remove the game result marker and what follows it
		int i = pgnStr.indexOf("*");
		if (i > 0) {
			pgnStr = pgnStr.substring(0, i - 1);
		}
		pgnStr = pgnStr.trim();

		int bestCompare = 10000000; // lower number the better match
		int len = getNumberOfOpeningFromDatabase();
		for (i = 0; i < len; i++) {
			if (OpeningDataList[i].openingString.isEmpty())
				continue;

			if (OpeningDataList[i].isLocked())
				continue;
			// The search looks for the shorter string inside the longer one, then scores only by
			// the difference in length. For example, lengths 20 and 26 give a score of 6.
			if (pgnStr.length() > OpeningDataList[i].openingString.length()) {
				foundIndex = pgnStr
						.indexOf(OpeningDataList[i].openingString);
			} else
				foundIndex = OpeningDataList[i].openingString.indexOf(pgnStr);
			if (foundIndex >= 0) {
				foundIndex = OpeningDataList[i].openingString.length()
						- pgnStr.length();
				if (Math.abs(foundIndex) < bestCompare) {
					bestCompare = Math.abs(foundIndex);
					closestIndex = i;
				}
			}
		}

		if (closestIndex >= 0)
			return OpeningDataList[closestIndex];
		return new OPENING_DATA();
	}

	// Lists the unlocked openings that continue the given moves
	public ArrayList<OPENING_DATA> findAllPossibleOpeningsForPGN(int halfMoveIndex,
			String pgnWithFluff) {

		ArrayList<OPENING_DATA> theOpeningList = new ArrayList<>();

		if ((pgnWithFluff == null) || pgnWithFluff.isEmpty()
				|| pgnWithFluff.startsWith("*"))
			{
			return theOpeningList;
			}

		String pgn = getStrippedPGN(pgnWithFluff);

		String pgnStr = pgn;
		// remove the game result marker and what follows it
		int i = pgnStr.indexOf("*");
		if (i > 0) {
			pgnStr = pgnStr.substring(0, i - 1);
		}
		pgnStr = pgnStr.trim();

		int foundIndex;

		int len = getNumberOfOpeningFromDatabase();
		for (i = 0; i < len; i++) {
			if (OpeningDataList[i].openingString.isEmpty())
				continue;
			if (OpeningDataList[i].isLocked())
				continue;
			// Only openings strictly longer than the game text are kept, so an opening that ends
			// exactly at the current moves is never listed.
			if (pgnStr.length() < OpeningDataList[i].openingString.length()) {
				foundIndex = OpeningDataList[i].openingString.indexOf(pgnStr);
				if (foundIndex >= 0) {
					theOpeningList.add(OpeningDataList[i]);
				}
			}
		}
		
		int ttl=theOpeningList.size(); 
		// Thin the list out until it holds at most 1200 openings
		while( ttl > 1200) {
			// drop the entries at a quarter, half and three quarters of the list
			int i1=ttl/4;
			int i2=ttl/2;
			int i3=ttl*3/4;
			theOpeningList.remove(i3);
			theOpeningList.remove(i2);
			theOpeningList.remove(i1);
			ttl = theOpeningList.size();
		}

		return theOpeningList;
	}

	public int getNumberOfMovesLeft(int halfMoveIndex) {
		// get counts of move left in this opening
		String pgn = currentOpening.openingString;
		String pgnStr = pgn.trim();
		String delims = "[ ]+";
		String[] currentTokens = pgnStr.split(delims);

		int j = 0;
		for (int i = 0; i < currentTokens.length; i++) {
			if (currentTokens[i].indexOf(".") < 0)
				j++;
		}
		// Only tokens without a dot are counted as moves. For example, "1. e4 e5 2. Nf3" has 3
		// moves, so halfMoveIndex 1 gives 2. The result goes negative once the game is past the
		// opening.
		return j-halfMoveIndex;
	}

	
	/**
	 * This is an inner class, so every instance needs an enclosing MyOpenings. Openings built by
	 * the private no-arg constructor have an empty openingString and null openingTokens. The
	 * search loops skip empty strings before they read the tokens.
	 */
	public class OPENING_DATA {
		public String eco = "";
		public String whiteName = "";
		public String blackName = "";
		public String openingString = "";
		public String openingTokens[];
		public int ecoNum = 0;
		public char ecoLetter = 'A';
		public int type; // 0 is normal, 1 is GrandMaster;

		private OPENING_DATA() {

		}

		private void initOpening(String e, String w, String b, String o) {
			// Every opening starts locked and type 0. The constructors below then override these
			// values from their arguments.
			locked = true;
			eco = e;
			whiteName = w;
			blackName = b;
			openingString = o;
			ecoNum = calculateEcoNumber(eco);
			ecoLetter = calculateEcoLetter(eco);
			type = 0;

			String delims = "[ ]+";
			// Runs of spaces are split as one separator, so move numbers such as "1." become
			// tokens of their own.
			openingTokens = openingString.split(delims);
		}

		// Openings built without an unlock flag stay locked
		public OPENING_DATA(String e, String w, String b, String o) {
			initOpening(e, w, b, o);
		}

		public OPENING_DATA(String e, String w, String b, String o,
				boolean unlock) {
			initOpening(e, w, b, o);
			// A true unlock argument clears the lock.
			locked = !unlock;
		}

		public OPENING_DATA(String e, String w, String b, String o,
				String openingType) {
			initOpening(e, w, b, o);
			// Any openingType other than "GRANDMASTER1", ignoring case, gives a normal opening.
			if (openingType.equalsIgnoreCase("GRANDMASTER1"))
				type = 1;
			else
				type = 0;
		}

		public OPENING_DATA(String e, String w, String b, String o,
				String openingType, boolean unlock) {
			initOpening(e, w, b, o);
			locked = !unlock;
			if (openingType.equalsIgnoreCase("GRANDMASTER1"))
				type = 1;
			else
				type = 0;
		}

		boolean locked;

		public boolean isLocked() {
			return locked;
		}

		public boolean isNormalOpening() {
			return (type == 0);
		}

		public boolean isGrandMasterOpening() {
			return (type == 1);
		}

		@Override
		public boolean equals(Object o) {
			if (o == null || o.getClass() != getClass())
				return false;

			OPENING_DATA oo = (OPENING_DATA) o;
			// Two openings are equal when their move text matches ignoring case. ECO code and
			// names are not compared.
			return openingString.equalsIgnoreCase(oo.openingString);
		}

		public final String getNextMoveString(String movesStringFromPGN,
				int halfMoveIndex) {
			String delims = "[ ]+";
			String[] tokens = movesStringFromPGN.split(delims);
			ArrayList<String> newTokens = new ArrayList<String>();
			for (int i = 0; i < tokens.length; i++) {
				int idx = tokens[i].indexOf(".");
				if (idx < 0)
					newTokens.add(tokens[i]);
				else {
					// A token such as "1.e4" adds "e4". A bare "1." has nothing after the dot and
					// is skipped, so newTokens holds only moves and halfMoveIndex can index it
					// directly.
					if (tokens[i].length() > idx + 1) {
						String tmp = tokens[i].substring(idx + 1);
						newTokens.add(tmp);
					}
				}
			}

			// An index past the last move returns "". The two methods below treat "" as meaning
			// there is no next move.
			if (newTokens.size() <= halfMoveIndex)
				return "";

			return newTokens.get(halfMoveIndex);
		}

		public final Move getNextMoveInOpening(Position currentPos,
				int halfMoveIndex) {
			String strMove = getNextMoveString(openingString, halfMoveIndex);
			// A null result means the opening has no move at this index.
			if (strMove.isEmpty())
				return null;
			return TextIO.stringToMove(currentPos, strMove);
		}

		public final Boolean isThereANextMoveInOpening(int halfMoveIndex) {
			String strMove = getNextMoveString(openingString, halfMoveIndex);
			return !strMove.isEmpty();
		}
	}

	public class CustomComparator implements Comparator<OPENING_DATA> {
		@Override
		public int compare(OPENING_DATA os1, OPENING_DATA os2) {
			// Openings are ordered by plain string comparison of the ECO code, so "A10" comes
			// before "B00".
			return os1.eco.compareTo(os2.eco);
		}
	}
}
