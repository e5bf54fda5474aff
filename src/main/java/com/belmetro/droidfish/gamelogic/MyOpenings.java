/*
 * Holds the app-wide state for opening training: a built-in catalog of ECO-coded openings with
 * their move text, the openings the user added, recent and favorite lists, the current opening and
 * a few mode flags. One shared instance is reached through getInstance. toByteArray writes all of
 * this state to a byte array, and fromByteArray rebuilds it by reading the same fields in exactly
 * the order they were written. Purchases unlock catalog entries by ECO letter or by the
 * GrandMaster type. The lookup methods match a PGN move string against unlocked entries only, to
 * find the closest opening or all the openings that continue it. Each entry is an inner
 * OPENING_DATA object that splits its move text into tokens when built and can give the move at a
 * half-move index.
 */
package com.belmetro.droidfish.gamelogic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public final class MyOpenings {

    /**
     * Created during class initialization, while INSTANCE is still null, so the constructor's
     * guard lets this one through and rejects any later construction.
     */
    private static final MyOpenings INSTANCE = new MyOpenings();

    /**
     * Letters of the bought ECO packs. buyOpenings adds one entry per call, so repeated purchases
     * leave duplicates; the lookup only needs any one match.
     */
    ArrayList<Character> unlocked = new ArrayList<Character>(5){ private static final long serialVersionUID = 9912295915L;};
    /**
     * Bought type codes. buyOpeningTypes only ever adds 1, and each code is written as a char when
     * serialized.
     */
    ArrayList<Integer> unlockedTypes = new ArrayList<Integer>(10){ private static final long serialVersionUID = 7912225915L;};
    /**
     * Recently used openings, oldest first. addToRecent drops the head so the list never holds
     * more than 31 entries.
     */
    ArrayList<OPENING_DATA> OpeningDataListRecent = new ArrayList<OPENING_DATA>(200){ private static final long serialVersionUID = 5217495915L;};
    /**
     * Favorite openings, oldest first. addToFavorites drops the head so the list holds at most 201
     * entries.
     */
    ArrayList<OPENING_DATA> OpeningDataListFavorites = new ArrayList<OPENING_DATA>(200){ private static final long serialVersionUID = 22172195715L;};
    /**
     * Openings the user created. Each one is also appended to OpeningDataList as the same object,
     * and removeFromUser relies on that to find it there by identity.
     */
    ArrayList<OPENING_DATA> OpeningDataListUser = new ArrayList<OPENING_DATA>(200){ private static final long serialVersionUID = 1219425714L;};
    /**
     * The openings database, in ECO order. Entries built without an unlock flag stay locked until
     * their letter's pack is bought; the GrandMaster ones locked here wait for the GrandMaster pack.
     * The array is replaced as user openings are added.
     */
    OPENING_DATA[] OpeningDataList = {
        new OPENING_DATA("A00", "Polish Opening", "", "1. b4", true),
        new OPENING_DATA("A02", "Bird's Opening", "", "1. f4", true),
        new OPENING_DATA("A02", "Bird's Opening", "From's Gambit", "1. f4 e5", true),
        new OPENING_DATA("A10", "English Opening", "", "1. c4", true),
        new OPENING_DATA("A20", "English Opening", "King's English", "1. c4 e5"),
        new OPENING_DATA("A30", "English Opening", "Symmetrical Variation", "1. c4 c5", "GRANDMASTER1", true),
        new OPENING_DATA("A40", "Englund Gambit", "", "1. d4 e5", true),
        new OPENING_DATA("A40", "Horwitz Defense", "", "1. d4 e6", true),
        new OPENING_DATA("A43", "Old Benoni Defense", "", "1. d4 c5", true),
        new OPENING_DATA("A45", "Trompowsky Attack", "", "1. d4 Nf6 2. Bg5", true),
        new OPENING_DATA("A46", "Torre Attack", "", "1. d4 Nf6 2. Nf3 e6 3. Bg5", true),
        new OPENING_DATA("A48", "London System", "", "1. d4 Nf6 2. Nf3 g6 3. Bf4"),
        new OPENING_DATA("A51", "Budapest Gambit", "", "1. d4 Nf6 2. c4 e5", true),
        new OPENING_DATA("A57", "Benko Gambit", "", "1. d4 Nf6 2. c4 c5 3. d5 b5", true),
        new OPENING_DATA("A60", "Benoni Defense", "Modern Variation", "1. d4 Nf6 2. c4 c5 3. d5 e6"),
        new OPENING_DATA("A80", "Dutch Defense", "", "1. d4 f5", true),
        new OPENING_DATA("A82", "Dutch Defense", "Staunton Gambit", "1. d4 f5 2. e4", true),
        new OPENING_DATA("A87", "Dutch Defense", "Leningrad Variation", "1. d4 f5 2. c4 Nf6 3. g3 g6 4. Bg2 Bg7 5. Nf3", "GRANDMASTER1"),
        new OPENING_DATA("B00", "Nimzowitsch Defense", "", "1. e4 Nc6", true),
        new OPENING_DATA("B01", "Scandinavian Defense", "", "1. e4 d5 2. exd5 Qxd5", true),
        new OPENING_DATA("B07", "Pirc Defense", "", "1. e4 d6 2. d4 Nf6 3. Nc3 g6", true),
        new OPENING_DATA("B10", "Caro-Kann Defense", "", "1. e4 c6", true),
        new OPENING_DATA("B12", "Caro-Kann Defense", "Advance Variation", "1. e4 c6 2. d4 d5 3. e5"),
        new OPENING_DATA("B18", "Caro-Kann Defense", "Classical Variation", "1. e4 c6 2. d4 d5 3. Nc3 dxe4 4. Nxe4 Bf5", "GRANDMASTER1", true),
        new OPENING_DATA("B20", "Sicilian Defense", "", "1. e4 c5", true),
        new OPENING_DATA("B21", "Sicilian Defense", "Smith-Morra Gambit", "1. e4 c5 2. d4 cxd4 3. c3", true),
        new OPENING_DATA("B22", "Sicilian Defense", "Alapin Variation", "1. e4 c5 2. c3", true),
        new OPENING_DATA("B33", "Sicilian Defense", "Sveshnikov Variation", "1. e4 c5 2. Nf3 Nc6 3. d4 cxd4 4. Nxd4 Nf6 5. Nc3 e5"),
        new OPENING_DATA("B34", "Sicilian Defense", "Accelerated Dragon", "1. e4 c5 2. Nf3 Nc6 3. d4 cxd4 4. Nxd4 g6", true),
        new OPENING_DATA("B36", "Sicilian Defense", "Maroczy Bind", "1. e4 c5 2. Nf3 Nc6 3. d4 cxd4 4. Nxd4 g6 5. c4", true),
        new OPENING_DATA("B40", "Sicilian Defense", "French Variation", "1. e4 c5 2. Nf3 e6", true),
        new OPENING_DATA("B70", "Sicilian Defense", "Dragon Variation", "1. e4 c5 2. Nf3 d6 3. d4 cxd4 4. Nxd4 Nf6 5. Nc3 g6", true),
        new OPENING_DATA("B90", "Sicilian Defense", "Najdorf Variation", "1. e4 c5 2. Nf3 d6 3. d4 cxd4 4. Nxd4 Nf6 5. Nc3 a6", "GRANDMASTER1", true),
        new OPENING_DATA("B97", "Sicilian Defense", "Najdorf, Poisoned Pawn", "1. e4 c5 2. Nf3 d6 3. d4 cxd4 4. Nxd4 Nf6 5. Nc3 a6 6. Bg5 e6 7. f4 Qb6", "GRANDMASTER1"),
        new OPENING_DATA("C00", "French Defense", "", "1. e4 e6", true),
        new OPENING_DATA("C02", "French Defense", "Advance Variation", "1. e4 e6 2. d4 d5 3. e5", true),
        new OPENING_DATA("C11", "French Defense", "Classical Variation", "1. e4 e6 2. d4 d5 3. Nc3 Nf6"),
        new OPENING_DATA("C18", "French Defense", "Winawer Variation", "1. e4 e6 2. d4 d5 3. Nc3 Bb4 4. e5 c5 5. a3", "GRANDMASTER1", true),
        new OPENING_DATA("C21", "Danish Gambit", "", "1. e4 e5 2. d4 exd4 3. c3", true),
        new OPENING_DATA("C25", "Vienna Game", "", "1. e4 e5 2. Nc3", true),
        new OPENING_DATA("C33", "King's Gambit Accepted", "", "1. e4 e5 2. f4 exf4", true),
        new OPENING_DATA("C42", "Petrov's Defense", "", "1. e4 e5 2. Nf3 Nf6", true),
        new OPENING_DATA("C44", "Scotch Game", "", "1. e4 e5 2. Nf3 Nc6 3. d4"),
        new OPENING_DATA("C51", "Evans Gambit", "", "1. e4 e5 2. Nf3 Nc6 3. Bc4 Bc5 4. b4", true),
        new OPENING_DATA("C54", "Italian Game", "Giuoco Piano", "1. e4 e5 2. Nf3 Nc6 3. Bc4 Bc5 4. c3 Nf6 5. d4 exd4 6. cxd4 Bb4 7. Bd2", "GRANDMASTER1", true),
        new OPENING_DATA("C57", "Two Knights Defense", "Fried Liver Attack", "1. e4 e5 2. Nf3 Nc6 3. Bc4 Nf6 4. Ng5 d5 5. exd5 Nxd5 6. Nxf7"),
        new OPENING_DATA("C60", "Ruy Lopez", "", "1. e4 e5 2. Nf3 Nc6 3. Bb5", true),
        new OPENING_DATA("C65", "Ruy Lopez", "Berlin Defense", "1. e4 e5 2. Nf3 Nc6 3. Bb5 Nf6", true),
        new OPENING_DATA("C68", "Ruy Lopez", "Exchange Variation", "1. e4 e5 2. Nf3 Nc6 3. Bb5 a6 4. Bxc6 dxc6", true),
        new OPENING_DATA("C78", "Ruy Lopez", "Morphy Defense", "1. e4 e5 2. Nf3 Nc6 3. Bb5 a6 4. Ba4 Nf6 5. O-O"),
        new OPENING_DATA("C89", "Ruy Lopez", "Marshall Attack", "1. e4 e5 2. Nf3 Nc6 3. Bb5 a6 4. Ba4 Nf6 5. O-O Be7 6. Re1 b5 7. Bb3 O-O 8. c3 d5", "GRANDMASTER1"),
        new OPENING_DATA("D00", "Queen's Pawn Game", "", "1. d4 d5", true),
        new OPENING_DATA("D02", "London System", "", "1. d4 d5 2. Nf3 Nf6 3. Bf4", true),
        new OPENING_DATA("D06", "Queen's Gambit", "", "1. d4 d5 2. c4", true),
        new OPENING_DATA("D08", "Queen's Gambit Declined", "Albin Countergambit", "1. d4 d5 2. c4 e5", true),
        new OPENING_DATA("D10", "Slav Defense", "", "1. d4 d5 2. c4 c6", true),
        new OPENING_DATA("D20", "Queen's Gambit Accepted", "", "1. d4 d5 2. c4 dxc4", true),
        new OPENING_DATA("D37", "Queen's Gambit Declined", "", "1. d4 d5 2. c4 e6 3. Nc3 Nf6 4. Nf3"),
        new OPENING_DATA("D43", "Semi-Slav Defense", "", "1. d4 d5 2. c4 c6 3. Nf3 Nf6 4. Nc3 e6", "GRANDMASTER1", true),
        new OPENING_DATA("D80", "Grünfeld Defense", "", "1. d4 Nf6 2. c4 g6 3. Nc3 d5", true),
        new OPENING_DATA("D85", "Grünfeld Defense", "Exchange Variation", "1. d4 Nf6 2. c4 g6 3. Nc3 d5 4. cxd5 Nxd5 5. e4 Nxc3 6. bxc3", true),
        new OPENING_DATA("D97", "Grünfeld Defense", "Russian System", "1. d4 Nf6 2. c4 g6 3. Nc3 d5 4. Nf3 Bg7 5. Qb3"),
        new OPENING_DATA("E00", "Catalan Opening", "", "1. d4 Nf6 2. c4 e6 3. g3", true),
        new OPENING_DATA("E12", "Queen's Indian Defense", "", "1. d4 Nf6 2. c4 e6 3. Nf3 b6", true),
        new OPENING_DATA("E15", "Queen's Indian Defense", "Fianchetto Variation", "1. d4 Nf6 2. c4 e6 3. Nf3 b6 4. g3", "GRANDMASTER1", true),
        new OPENING_DATA("E20", "Nimzo-Indian Defense", "", "1. d4 Nf6 2. c4 e6 3. Nc3 Bb4", true),
        new OPENING_DATA("E32", "Nimzo-Indian Defense", "Classical Variation", "1. d4 Nf6 2. c4 e6 3. Nc3 Bb4 4. Qc2"),
        new OPENING_DATA("E60", "King's Indian Defense", "", "1. d4 Nf6 2. c4 g6", true),
        new OPENING_DATA("E70", "King's Indian Defense", "Normal Variation", "1. d4 Nf6 2. c4 g6 3. Nc3 Bg7 4. e4", true),
        new OPENING_DATA("E90", "King's Indian Defense", "Classical Variation", "1. d4 Nf6 2. c4 g6 3. Nc3 Bg7 4. e4 d6 5. Nf3"),
        new OPENING_DATA("E97", "King's Indian Defense", "Mar del Plata Variation", "1. d4 Nf6 2. c4 g6 3. Nc3 Bg7 4. e4 d6 5. Nf3 O-O 6. Be2 e5 7. O-O Nc6 8. d5 Ne7", "GRANDMASTER1", true),
    };
    /**
     * Orders entries by their ECO code string. Codes are one letter plus two digits, so plain
     * string order sorts by letter first and then by number, e.g. A48 before B00 before B97.
     * Arrays.sort on objects is stable, so entries that share a code keep their relative order.
     */
    public class CustomComparator implements Comparator<OPENING_DATA> {
        @Override
        public int compare(OPENING_DATA lhs, OPENING_DATA rhs)
        {
            return lhs.eco.compareTo(rhs.eco );
        }
    }

    /**
     * The opening being trained. It is replaced by setCurrentOpening or on restore, and
     * getNumberOfMovesLeft counts its moves.
     */
    OPENING_DATA currentOpening;
    /**
     * When true, and explore mode is off, shouldHidePGN reports that the opening's move text
     * should be hidden.
     */
    boolean hidePGNOpening;
    /**
     * Explore mode overrides the hide flag without changing it; setLearnMode turns explore mode
     * off.
     */
    boolean exploreMode;
    /**
     * Completion flag, set by callers through setOpeningFinishedStatus and saved with the rest of
     * the state.
     */
    boolean isFinished;
    /**
     * Whether the instructions were already shown; saved and restored like the other flags.
     */
    boolean instructionShown;

    private MyOpenings() {
        // Private constructor to prevent a second instance

        if (INSTANCE != null) {
            throw new IllegalStateException("Already instantiated");
        }

        // Field initializers run before this constructor body, so the catalog is already filled
        // and index 0 yields its first entry, the Polish Opening.
        currentOpening = getOpeningFromDatabase(0);
        hidePGNOpening = true;
        exploreMode = false;
        isFinished = false;
        instructionShown = false;
    }

    public static MyOpenings getInstance() {
        // Always the single instance built during class initialization; no lazy creation happens
        // here.
        return INSTANCE;
    }

    /**
     * Reads the two digits after the ECO letter, so "B97" gives 97. Codes shorter than three
     * characters give 1, and non-digit characters in those positions make parseInt throw
     * NumberFormatException.
     */
    private static final int calculateEcoNumber(String e) {
        int i = 1;
        if(e.length()>=3) {
            i = Integer.parseInt(e.substring(1, 3));
        }
        return i;
    }

    /**
     * Takes the first character of codes longer than two characters, so "C42" gives 'C'. Shorter
     * codes fall back to 'A'.
     */
    private static final char calculateEcoLetter(String e) {
        char i = 'A';
        if(e.length()>2) {
            i = e.charAt(0);
        }
        return i;
    }


    /*****/
    /* Serialization */
    /*****/
    public final byte[] toByteArray() {
        // Layout, in order: the current opening as four UTF strings (moves, name, variation, ECO);
        // the four flags; the pack letters as a count plus chars; the recent, user and favorite
        // lists, each as a count plus four UTF strings per entry; and last, the type codes as a
        // count plus chars. Any IOException, such as a string too long for writeUTF's 65535-byte
        // limit, makes the method return null.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(32768);
            DataOutputStream dos = new DataOutputStream(baos);

            // This field order differs from the constructor's argument order (ECO, name,
            // variation, moves); fromByteArray swaps them back when it rebuilds entries.
            dos.writeUTF(currentOpening.openingString);
            dos.writeUTF(currentOpening.name);
            dos.writeUTF(currentOpening.variation);
            dos.writeUTF(currentOpening.eco);

            dos.writeBoolean(hidePGNOpening);
            dos.writeBoolean(exploreMode);
            dos.writeBoolean(isFinished);
            dos.writeBoolean(instructionShown);

            int cnt = unlocked.size();
            dos.writeInt(cnt);
            for (int i = 0; i < cnt; i++) {
                dos.writeChar(unlocked.get(i));
            }
            cnt = OpeningDataListRecent.size();
            dos.writeInt(cnt);
            for (int i = 0; i < cnt; i++) {
                // The index stays below the size, so the accessor returns the stored entry rather
                // than a placeholder.
                OPENING_DATA tempOpening = getOpeningFromRecent(i);
                dos.writeUTF(tempOpening.openingString);
                dos.writeUTF(tempOpening.name);
                dos.writeUTF(tempOpening.variation);
                dos.writeUTF(tempOpening.eco);
            }
            cnt = OpeningDataListUser.size();
            dos.writeInt(cnt);
            for (int i = 0; i < cnt; i++) {
                OPENING_DATA tempOpening = getOpeningFromUser(i);
                dos.writeUTF(tempOpening.openingString);
                dos.writeUTF(tempOpening.name);
                dos.writeUTF(tempOpening.variation);
                dos.writeUTF(tempOpening.eco);
            }
            cnt = OpeningDataListFavorites.size();
            dos.writeInt(cnt);
            for (int i = 0; i < cnt; i++) {
                OPENING_DATA tempOpening = getOpeningFromFavorites(i);
                dos.writeUTF(tempOpening.openingString);
                dos.writeUTF(tempOpening.name);
                dos.writeUTF(tempOpening.variation);
                dos.writeUTF(tempOpening.eco);
            }
            // The type codes come last, so fromByteArray reads them only after all three lists.
            cnt = unlockedTypes.size();
            dos.writeInt(cnt);
            for (int i = 0; i < cnt; i++) {
                // writeChar keeps only the low 16 bits of each code, which is enough for the code
                // 1 used here; fromByteArray reads them back with readChar.
                dos.writeChar(unlockedTypes.get(i));
            }
            dos.flush();
            // Closing the data stream also closes the byte stream beneath it. Closing a
            // ByteArrayOutputStream has no effect, so its bytes can still be taken afterwards.
            dos.close();
            byte[] mArray = baos.toByteArray();
            baos.close();
            return mArray;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Rebuilds the state written by toByteArray, reading the same fields in the same order. An
     * IOException, including EOFException on a short array, is swallowed, and the method returns
     * with whatever it restored up to the failing read.
     */
    public final void fromByteArray(byte[] array) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(array);
            DataInputStream dis = new DataInputStream(bais);
            Character r;
            // The strings arrive in written order, moves first, while the constructor takes the
            // ECO code first.
            String openingString = dis.readUTF();
            String name          = dis.readUTF();
            String variation     = dis.readUTF();
            String eco           = dis.readUTF();

            // Built unlocked like the list entries below, so a restored current opening can still
            // be shown when it is added to favorites.
            currentOpening = new OPENING_DATA(eco, name, variation, openingString, true);

            hidePGNOpening = dis.readBoolean();
            exploreMode    = dis.readBoolean();
            isFinished     = dis.readBoolean();
            instructionShown     = dis.readBoolean();

            // Each letter is applied to the catalog as soon as it is read, so catalog entries of
            // that letter with type 0 become unlocked here.
            unlocked.clear();
            int cnt = dis.readInt();
            for (int i=0; i<cnt; i++){
                r = dis.readChar();
                unlocked.add(r);
                unlockOpenings(r);
            }
            OpeningDataListRecent.clear();
            cnt = dis.readInt();
            for (int i=0; i<cnt; i++){
                openingString = dis.readUTF();
                name          = dis.readUTF();
                variation     = dis.readUTF();
                eco           = dis.readUTF();
                // Restored entries are new objects built unlocked, not the catalog's own entries.
                OpeningDataListRecent.add(new OPENING_DATA(eco, name, variation, openingString, true));
            }
            OpeningDataListUser.clear();
            cnt = dis.readInt();
            for (int i=0; i<cnt; i++){
                openingString = dis.readUTF();
                name          = dis.readUTF();
                variation     = dis.readUTF();
                eco           = dis.readUTF();
                // addAllUserOpeningsToDatabase later appends these same objects to the catalog, so
                // the user list and the catalog again share objects, which removeFromUser depends
                // on.
                OpeningDataListUser.add(new OPENING_DATA(eco, name, variation, openingString, true));
            }
            OpeningDataListFavorites.clear();
            cnt = dis.readInt();
            for (int i=0; i<cnt; i++){
                openingString = dis.readUTF();
                name          = dis.readUTF();
                variation     = dis.readUTF();
                eco           = dis.readUTF();
                OpeningDataListFavorites.add(new OPENING_DATA(eco, name, variation, openingString, true));
            }
            unlockedTypes.clear();
            cnt = dis.readInt();
            for (int i=0; i<cnt; i++){
                // Unlocked types are written as chars
                int aRead = dis.readChar();
                // readChar's char widens to int and is boxed into the list; the next call unlocks
                // every catalog entry of that nonzero type.
                unlockedTypes.add(aRead);
                unlockOpeningTypes(aRead);
            }

            // User openings are added to the database as well
            addAllUserOpeningsToDatabase();
            // Sorting after the append places the user openings among the built-ins by ECO code;
            // the three lists keep their saved order.
            sortOpeningsDatabase();
            dis.close();
            bais.close();
        } catch (IOException e) {
        }
    }

    public OPENING_DATA getOpeningFromDatabase(int index) {
        OPENING_DATA data;
        int len = getNumberOfOpeningFromDatabase();
        // An index past the end returns a blank placeholder with empty strings, null tokens and
        // locked false, instead of throwing. A negative index still throws
        // ArrayIndexOutOfBoundsException.
        if (index >= len){
            data = new OPENING_DATA();
        }else{
            data = OpeningDataList[index];
        }
        return data;
    }
    public int getNumberOfOpeningFromDatabase() {
        return OpeningDataList.length;
    }
    /**
     * Grows the catalog by the size of the user list and appends the user entries after the
     * existing ones, unlocking each. For example, 10 entries plus 3 user openings give a 13-entry
     * array with the user openings at indexes 10 to 12. The result stays unsorted until
     * sortOpeningsDatabase runs.
     */
    public void addAllUserOpeningsToDatabase() {
        int n = OpeningDataList.length + OpeningDataListUser.size();
        OPENING_DATA[] newArray = new OPENING_DATA[n];
        //copying old array
        int cnt=0;
        // cnt is declared outside the loop so the second loop keeps writing right after the copied
        // entries.
        for( cnt=0; cnt<OpeningDataList.length; cnt++){
            newArray[cnt] = OpeningDataList[cnt];
        }
        for(int i=0; i<OpeningDataListUser.size(); i++){
            newArray[cnt] = OpeningDataListUser.get(i);
            newArray[cnt].locked = false;
            cnt++;
        }
        // Callers holding the old array keep seeing the old contents; only this field points to
        // the grown array.
        OpeningDataList = newArray;
    }
    public void sortOpeningsDatabase(){
        Arrays.sort(OpeningDataList, new CustomComparator());
    }

    /**
     * Appends one unlocked entry at the end without sorting, so the catalog leaves ECO order until
     * sortOpeningsDatabase is called.
     */
    public void addNewOpeningToDatabase(OPENING_DATA opening) {
        int n = OpeningDataList.length + 1;
        OPENING_DATA[] newArray = new OPENING_DATA[n];
        //copying old array
        for (int cnt=0; cnt<OpeningDataList.length; cnt++) {
            newArray[cnt] = OpeningDataList[cnt];
        }
        opening.locked = false;

        newArray[n-1] = opening;
        OpeningDataList = newArray;
    }

    public OPENING_DATA getOpeningFromRecent(int index) {
        OPENING_DATA data;
        int len = OpeningDataListRecent.size();
        if (index >= len){
            data = new OPENING_DATA();
        }else{
            data = OpeningDataListRecent.get(index);
        }
        return data;
    }
    public int getNumberOfOpeningFromRecent() {
        return OpeningDataListRecent.size();
    }
    public void addToRecent(OPENING_DATA theOpening){
        // The size is checked before adding. At 31 entries the oldest is removed and the new one
        // added, so the list never grows past 31.
        if(OpeningDataListRecent.size() > 30) OpeningDataListRecent.remove(0);
        OpeningDataListRecent.add(theOpening);
    }

    public int getNumberOfOpeningFromUser() {
        return OpeningDataListUser.size();
    }
    public OPENING_DATA getOpeningFromUser(int index) {
        OPENING_DATA data;
        int len = OpeningDataListUser.size();
        if (index >= len){
            data = new OPENING_DATA();
        }else{
            data = OpeningDataListUser.get(index);
        }
        return data;
    }
    public void addToUser(OPENING_DATA theOpening){
        // The same pattern caps the user list at 201 entries, dropping the oldest user entry from
        // the list.
        if(OpeningDataListUser.size() > 200) OpeningDataListUser.remove(0);
        // The entry is marked unlocked before both inserts; the same object goes into the user
        // list and into the catalog.
        theOpening.locked = false;
        OpeningDataListUser.add(theOpening);
        addNewOpeningToDatabase(theOpening);
    }
    public void removeFromUser(int idx){
        // Out-of-range indexes, including negative ones, are ignored.
        if( idx < OpeningDataListUser.size() && idx >= 0) {
            OPENING_DATA removed = OpeningDataListUser.remove(idx);
            // addToUser placed this same object in the database, so it leaves there too
            OPENING_DATA[] newArray = new OPENING_DATA[OpeningDataList.length];
            int n = 0;
            // Filters by reference, not by equals, so only this exact object is dropped even if
            // another entry has the same move text. copyOf then trims the array to the number of
            // kept entries.
            for (OPENING_DATA o : OpeningDataList) if (o != removed) newArray[n++] = o;
            OpeningDataList = Arrays.copyOf(newArray, n);
        }
    }

    public OPENING_DATA getOpeningFromFavorites(int index) {
        OPENING_DATA data;
        int len = OpeningDataListFavorites.size();
        if (index >= len){
            data = new OPENING_DATA();
        }else{
            data = OpeningDataListFavorites.get(index);
        }
        return data;
    }
    public int getNumberOfOpeningFromFavorites() {
        return OpeningDataListFavorites.size();
    }
    public void addToFavorites(OPENING_DATA theOpening){
        // There is no duplicate check, so the same opening can appear more than once; past 200
        // entries the oldest is dropped first.
        if(OpeningDataListFavorites.size() > 200) OpeningDataListFavorites.remove(0);
        OpeningDataListFavorites.add(theOpening);
    }
    public void removeFromFavorites(int idx){
        // Out-of-range indexes are ignored.
        if( idx < OpeningDataListFavorites.size() && idx >= 0)
            OpeningDataListFavorites.remove(idx);
    }

    public void setCurrentOpening(OPENING_DATA theOpening) {
        // Stores the given object itself, so it may be a catalog entry shared with the lists.
        currentOpening = theOpening;
    }

    public void setCurrentOpening(String openingStr, String nameStr, String variationStr, String eco) {
        // Built through the four-string constructor, so this current opening starts locked. The
        // moves come first here but last in the constructor call.
        currentOpening = new OPENING_DATA(eco, nameStr, variationStr, openingStr);
    }

    public OPENING_DATA getCurrentOpening() {
        return currentOpening;
    }
    public boolean shouldHidePGN() {
        // True only when hiding is on and explore mode is off. For example, turning explore mode
        // on shows the moves without changing hidePGNOpening.
        return (hidePGNOpening) && (!exploreMode);
    }
    public void toggleShouldHidePGN() { hidePGNOpening = !hidePGNOpening;}
    public boolean isExploreMode() { return exploreMode; }
    public void toggleExploreMode() { exploreMode = !exploreMode;}
    public void setLearnMode() { exploreMode = false;}
    public boolean isOpeningFinished() {return isFinished;}
    public void setOpeningFinishedStatus(boolean status) { isFinished = status;}
    public boolean isOpeningInstructionShown() {return instructionShown;}
    public void setOpeningInstructionShownStatus(boolean status) { instructionShown = status;}

    public void init() {

    }
    /*****/
    /* Unlock and purchase handling */
    /*****/
    private void unlockOpenings(Character ecoLetter){
        // Unlocks each catalog entry whose ECO letter matches and whose type is 0, so GrandMaster
        // entries of that letter stay locked until their type is bought. charValue unboxes the
        // letter and would throw on null.
        int len = getNumberOfOpeningFromDatabase();
        for(int i=0; i<len; i++){
            if( (OpeningDataList[i].ecoLetter == ecoLetter.charValue()) && (OpeningDataList[i].type == 0)){
                OpeningDataList[i].locked = false;
            }
        }
    }

    private void unlockOpeningTypes(int t){
        int len = getNumberOfOpeningFromDatabase();
        for(int i=0; i<len; i++){
            // The type != 0 test means a code of 0 unlocks nothing.
            if( (OpeningDataList[i].type == t) && (OpeningDataList[i].type != 0)){
                OpeningDataList[i].locked = false;
            }
        }
    }

    public void buyOpenings(Character ecoLetter){
        // Unlocks first and then records the letter, even if it is already present.
        unlockOpenings(ecoLetter);
        unlocked.add(ecoLetter);
    }

    public void buyOpeningTypes(String type){
        // Accepts two spellings, ignoring case; any other string changes nothing.
        if( (type.equalsIgnoreCase("GrandMaster1")) || (type.equalsIgnoreCase("chess_openings_grandmaster1"))){
            unlockOpeningTypes(1);
            unlockedTypes.add(1);
        }
    }

    public boolean buyOpeningItemID(String itemId){
        // Item ids are matched case-sensitively here, while isOpeningItemIdBought ignores case.
        // Bundle ids call buyOpenings once per letter, e.g. chess_openings_ce unlocks C and then
        // E. An unknown id returns false and leaves the state unchanged.
        boolean ok = true;
        if (itemId.equals("openings_album_anthology")) {
            buyOpenings('A'); buyOpenings('B'); buyOpenings('C'); buyOpenings('D');buyOpenings('E');
        } else if (itemId.equals("chess_openings_a")) {
            buyOpenings('A');
        } else if (itemId.equals("chess_openings_b")) {
            buyOpenings('B');
        } else if (itemId.equals("chess_openings_c")) {
            buyOpenings('C');
        } else if (itemId.equals("chess_openings_d")) {
            buyOpenings('D');
        } else if (itemId.equals("chess_openings_e")) {
            buyOpenings('E');
        } else if (itemId.equals("chess_openings_abd")) {
            buyOpenings('A'); buyOpenings('B');buyOpenings('D');
        } else if (itemId.equals("chess_openings_ce")) {
            buyOpenings('C'); buyOpenings('E');
        } else if (itemId.equals("chess_openings_grandmaster1")) {
            buyOpeningTypes("chess_openings_grandmaster1");
        } else {
            ok = false;
        }
        return ok;
    }

    public boolean isOpeningItemIdBought(String id) {
        // A bundle counts as bought only when every letter in it is unlocked, whether it was
        // bought as a bundle or one letter at a time. Unknown ids give false.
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
            rv = isOpeningPackUnlocked('A');
        } else if (id.equalsIgnoreCase("chess_openings_b")) {
            rv = isOpeningPackUnlocked('B');
        } else if (id.equalsIgnoreCase("chess_openings_c")) {
            rv = isOpeningPackUnlocked('C');
        } else if (id.equalsIgnoreCase("chess_openings_d")) {
            rv = isOpeningPackUnlocked('D');
        } else if (id.equalsIgnoreCase("chess_openings_e")) {
            rv = isOpeningPackUnlocked('E');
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
            // The Integer is unboxed because type is an int, so this comparison is by value.
            if (unlockedTypes.get(i) == type) {
                rv = true;
                break;
            }
        }
        return rv;
    }

    public boolean isOpeningTypesUnlocked(String type) {
        int t = 0;
        // Only one name maps to a code. Any other name leaves t at 0, which the assert reports
        // only when assertions are enabled, and the lookup then searches for 0, which
        // buyOpeningTypes never adds.
        if (type.equalsIgnoreCase("chess_openings_grandmaster1"))
            t = 1;

        assert (t != 0);
        return isOpeningTypesUnlocked(t);
    }

    /**
     * Joins the lines with single spaces and trims the ends. For example, "1. e4 e5\n2. Nf3\n"
     * becomes "1. e4 e5 2. Nf3 " and then "1. e4 e5 2. Nf3". Runs of spaces or carriage returns
     * inside the text are kept.
     */
    public String getStrippedPGN(String pgn) {
        String newPgn = "";
        // strip out all new line and set on one line
        int lastIdx = 0;
        int idx = 0;
        do {
            // Each pass searches from just past the previous newline. When no newline is left, the
            // tail is appended and the method returns from inside the loop.
            idx = pgn.indexOf("\n", lastIdx);
            if (idx < 0) {
                int len = pgn.length();
                newPgn = newPgn + pgn.substring(lastIdx, len);
                newPgn = newPgn.trim();
                return newPgn;
            } else {
                newPgn = newPgn + pgn.substring(lastIdx, idx) + " ";
                lastIdx = idx + 1; // move to again past finding character
            }
        } while (idx >= 0);

        newPgn = newPgn.trim();
        return newPgn;
    }

    /**
     * Scores each unlocked entry by how far its move tokens agree with the PGN's from the start,
     * then prefers the entry whose move text length is closest to the PGN's. Returns the catalog
     * object itself, or a blank placeholder when nothing matches.
     */
    public OPENING_DATA findClosestOpeningToPGN(String pgnWithFluff) {
        int bestFoundIndex = -1; // using start index. Higher number the better
                                    // match
        int bestCompare = 10000000; // lower number the better match
        int closestIndex = -1;

        // Null, empty or result-only input (starting with "*") returns a placeholder at once.
        if ((pgnWithFluff == null) || pgnWithFluff.isEmpty()
                || pgnWithFluff.startsWith("*"))
            return new OPENING_DATA();

        String pgnStr = getStrippedPGN(pgnWithFluff);
        // remove the game result marker and what follows it
        int i = pgnStr.indexOf("*");
        if (i > 0) {
            // Cuts at one character before the "*", dropping the space in front of it, so "1. e4
            // c5 *" becomes "1. e4 c5".
            pgnStr = pgnStr.substring(0, i - 1);
        }
        pgnStr = pgnStr.trim();

        String delims = "[ ]+";
        // Splitting on runs of spaces keeps move numbers like "2." as separate tokens, the same
        // way each entry split its own move text, so positions line up.
        String[] currentTokens = pgnStr.split(delims);

        int len = getNumberOfOpeningFromDatabase();
        int bestEqual;

        for (i = 0; i < len; i++) {
            int grossQuality = -2;
            boolean isGoodPart = false;
            // Entries with no moves and locked entries are never candidates.
            if (OpeningDataList[i].openingString.isEmpty())
                continue;

            if (OpeningDataList[i].isLocked())
                continue;
            // The comparison runs over the shorter token list, so neither array is indexed past
            // its end, and it stops at the first differing move. grossQuality ends as the index of
            // the last agreeing move token. For example, the PGN "1. e4 c5 2. Nf3" stops after c5
            // with 2 against "1. e4 c5", and reaches Nf3 with 4 against "1. e4 c5 2. Nf3 e6".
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

            // An entry whose first compared move differs has no agreeing token and is dropped.
            if (!isGoodPart)
                continue;

            // Entries that agree on fewer moves than the best so far are skipped.
            if (grossQuality < bestFoundIndex)
                continue;

            // Deeper agreement always wins. At equal depth an entry needs a strictly smaller
            // length gap, so the earlier of two equally close entries is kept. For example, with
            // the PGN "1. e4 c5" (8 characters), B20 and B22 both agree to index 2, and B20 wins
            // with gap 0 against 6.
            bestEqual = OpeningDataList[i].openingString.length()
                    - pgnStr.length();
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

    /**
     * Picks the unlocked entry whose move text contains the PGN, or is contained in it, as a plain
     * substring anywhere in the string, with the smallest length gap. The first entry with that
     * gap wins.
     */
    public OPENING_DATA findClosestOpeningToPGNExact(String pgnWithFluff) {
        int foundIndex;
        int closestIndex = -1;

        if ((pgnWithFluff == null) || pgnWithFluff.isEmpty()
                || pgnWithFluff.startsWith("*"))
            return new OPENING_DATA();

        String pgnStr = getStrippedPGN(pgnWithFluff);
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
            // The longer string is searched for the shorter one, so both a PGN that has gone past
            // an opening and one that stops inside it can match. For example, "1. d4 d5 2. c4 e6"
            // contains D06's move text with gap 3, which beats D00's gap of 9.
            if (pgnStr.length() > OpeningDataList[i].openingString.length()) {
                foundIndex = pgnStr
                        .indexOf(OpeningDataList[i].openingString);
            } else
                foundIndex = OpeningDataList[i].openingString.indexOf(pgnStr);
            if (foundIndex >= 0) {
                // foundIndex is reused to hold the length difference once a match is known.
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

        // Holds the matching catalog objects themselves, in catalog order; input with no moves
        // returns it empty.
        ArrayList<OPENING_DATA> theOpeningList = new ArrayList<>();

        if ((pgnWithFluff == null) || pgnWithFluff.isEmpty()
                || pgnWithFluff.startsWith("*"))
            {
            return theOpeningList;
            }

        String pgnStr = getStrippedPGN(pgnWithFluff);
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
            // The strict length test excludes an entry equal to the PGN, since it has no further
            // move to offer.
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
            // Removing the highest index first keeps the two lower indexes pointing at the entries
            // chosen before any shift. For example, 1203 entries give indexes 300, 601 and 902 and
            // leave exactly 1200; each pass drops three.
            theOpeningList.remove(i3);
            theOpeningList.remove(i2);
            theOpeningList.remove(i1);
            ttl = theOpeningList.size();
        }

        return theOpeningList;
    }

    /**
     * Counts the current opening's move tokens, skipping tokens that contain ".", and subtracts
     * halfMoveIndex. For example, "1. e4 c5 2. Nf3" has three moves, so index 1 gives 2; an index
     * past the end gives a negative count.
     */
    public int getNumberOfMovesLeft(int halfMoveIndex) {
        // get counts of move left in this opening
        String pgnStr = currentOpening.openingString.trim();
        String delims = "[ ]+";
        String[] currentTokens = pgnStr.split(delims);

        int j = 0;
        for (int i = 0; i < currentTokens.length; i++) {
            if (currentTokens[i].indexOf(".") < 0)
                j++;
        }
        return j-halfMoveIndex;
    }


    /**
     * Catalog entry. As an inner class, each instance is created through a MyOpenings instance and
     * uses its ECO helpers. Its move text is split into tokens when built, for matching.
     */
    public class OPENING_DATA {
        public String eco = "";
        public String name = "";
        public String variation = "";
        public String openingString = "";
        /**
         * Tokens from splitting on spaces, move numbers included, so "1. e4 c5" gives "1.", "e4",
         * "c5". Null on placeholders made by the no-argument constructor.
         */
        public String openingTokens[];
        public int ecoNum = 0;
        public char ecoLetter = 'A';
        public int type; // 0 is normal, 1 is GrandMaster;

        /**
         * Placeholder returned by lookups on a miss: strings empty, tokens null, type 0, and
         * locked false by default.
         */
        private OPENING_DATA() {

        }

        /**
         * Every public constructor starts here, so entries begin locked with type 0, and each
         * variant then overrides those values.
         */
        private void initOpening(String e, String n, String v, String o) {
            locked = true;
            eco = e;
            name = n;
            variation = v;
            openingString = o;
            ecoNum = calculateEcoNumber(eco);
            ecoLetter = calculateEcoLetter(eco);
            type = 0;

            String delims = "[ ]+";
            openingTokens = openingString.split(delims);
        }

        // Openings built without an unlock flag stay locked
        public OPENING_DATA(String e, String n, String v, String o) {
            initOpening(e, n, v, o);
        }

        /**
         * locked is set to the inverse of the flag, so passing true gives an unlocked entry.
         */
        public OPENING_DATA(String e, String n, String v, String o,
                boolean unlock) {
            initOpening(e, n, v, o);
            locked = !unlock;
        }

        /**
         * Sets only the type, so the entry stays locked. Any type name other than GRANDMASTER1,
         * ignoring case, gives 0.
         */
        public OPENING_DATA(String e, String n, String v, String o,
                String openingType) {
            initOpening(e, n, v, o);
            if (openingType.equalsIgnoreCase("GRANDMASTER1"))
                type = 1;
            else
                type = 0;
        }

        /**
         * Sets both the lock state and the type, with the same name test as the constructor above.
         */
        public OPENING_DATA(String e, String n, String v, String o,
                String openingType, boolean unlock) {
            initOpening(e, n, v, o);
            locked = !unlock;
            if (openingType.equalsIgnoreCase("GRANDMASTER1"))
                type = 1;
            else
                type = 0;
        }

        /**
         * Set directly by the enclosing class's unlock and add methods. It defaults to false,
         * which is what placeholders report.
         */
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
            // Two entries are equal when their move texts match ignoring case, whatever their
            // names or codes. The getClass test rejects other classes, including subclasses.
            if (o == null || o.getClass() != getClass())
                return false;

            OPENING_DATA oo = (OPENING_DATA) o;
            return openingString.equalsIgnoreCase(oo.openingString);
        }

        /**
         * Drops bare move-number tokens and strips the number prefix from tokens like "1.e4", then
         * returns the move at halfMoveIndex, or "" when there is none. For example, "1. e4 c5 2.
         * Nf3" gives "Nf3" at index 2 and "" at index 3.
         */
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
                    if (tokens[i].length() > idx + 1) {
                        newTokens.add(tokens[i].substring(idx + 1));
                    }
                }
            }

            if (newTokens.size() <= halfMoveIndex)
                return "";

            return newTokens.get(halfMoveIndex);
        }

        public final Move getNextMoveInOpening(Position currentPos,
                int halfMoveIndex) {
            // Returns null when the opening has no move at this index; otherwise TextIO turns the
            // move text into a Move in the given position.
            String strMove = getNextMoveString(openingString, halfMoveIndex);
            if (strMove.isEmpty())
                return null;
            return TextIO.stringToMove(currentPos, strMove);
        }

        public final Boolean isThereANextMoveInOpening(int halfMoveIndex) {
            // Runs the same test as getNextMoveInOpening without parsing a move; the result is a
            // boxed Boolean.
            String strMove = getNextMoveString(openingString, halfMoveIndex);
            return !strMove.isEmpty();
        }
    }
}
