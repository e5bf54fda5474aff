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

    private static final MyOpenings INSTANCE = new MyOpenings();

    /**
     * Each list is an anonymous subclass only so it can carry its own serialVersionUID; the number
     * passed in is the starting capacity, not a size limit.
     */
    ArrayList<Character> unlocked = new ArrayList<Character>(5){ private static final long serialVersionUID = 9912295915L;};
    ArrayList<Integer> unlockedTypes = new ArrayList<Integer>(10){ private static final long serialVersionUID = 7912225915L;};
    ArrayList<OPENING_DATA> OpeningDataListRecent = new ArrayList<OPENING_DATA>(200){ private static final long serialVersionUID = 5217495915L;};
    ArrayList<OPENING_DATA> OpeningDataListFavorites = new ArrayList<OPENING_DATA>(200){ private static final long serialVersionUID = 22172195715L;};
    ArrayList<OPENING_DATA> OpeningDataListUser = new ArrayList<OPENING_DATA>(200){ private static final long serialVersionUID = 1219425714L;};
    /**
     * Orders openings by their eco string compared character by character, so "A10" comes before
     * "B00" and "B00" before "B12".
     */
    public class CustomComparator implements Comparator<OPENING_DATA> {
        @Override
        public int compare(OPENING_DATA lhs, OPENING_DATA rhs)
        {
            return lhs.eco.compareTo(rhs.eco );
        }
    }

    OPENING_DATA currentOpening;
    boolean hidePGNOpening;
    boolean exploreMode;
    boolean isFinished;
    boolean instructionShown;

    /**
     * INSTANCE is still null while the static initializer runs this constructor, so the first call
     * passes the guard and any later reflective call throws.
     */
    private MyOpenings() {
        // Private constructor to prevent a second instance

        if (INSTANCE != null) {
            throw new IllegalStateException("Already instantiated");
        }

        // Starts with the first database entry, or an empty OPENING_DATA when the database is
        // empty.
        currentOpening = getOpeningFromDatabase(0);
        hidePGNOpening = true;
        exploreMode = false;
        isFinished = false;
        instructionShown = false;
    }

    public static MyOpenings getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the two characters after the letter as a number, so "B12" gives 12. Strings shorter
     * than three characters give 1. Non-digit characters there make parseInt throw
     * NumberFormatException.
     */
    private static final int calculateEcoNumber(String e) {
        int i = 1;
        if(e.length()>=3) {
            String sub = e.substring(1, 3);
            i = Integer.parseInt(sub);
        }
        return i;
    };

    /**
     * "C45" gives 'C'. Strings of two characters or fewer give 'A'.
     */
    private static final char calculateEcoLetter(String e) {
        char i = 'A';
        if(e.length()>2) {
            i = e.charAt(0);
        }
        return i;
    };


    /*****/
    /* Serialization */
    /*****/
    public final byte[] toByteArray() {
        // The write order here must match the read order in fromByteArray field for field: the
        // current opening, four flags, unlocked letters, recent, user, favorites, then unlocked
        // types. Changing one side without the other breaks restoring of saved data.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(32768);
            DataOutputStream dos = new DataOutputStream(baos);

            // writeUTF throws UTFDataFormatException for a string over 65535 encoded bytes, and a
            // null field makes it throw; the method then returns null instead of an array.
            dos.writeUTF(currentOpening.openingString);
            dos.writeUTF(currentOpening.whiteName);
            dos.writeUTF(currentOpening.blackName);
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
                OPENING_DATA tempOpening = getOpeningFromRecent(i);
                dos.writeUTF(tempOpening.openingString);
                dos.writeUTF(tempOpening.whiteName);
                dos.writeUTF(tempOpening.blackName);
                dos.writeUTF(tempOpening.eco);
            }
            cnt = OpeningDataListUser.size();
            dos.writeInt(cnt);
            for (int i = 0; i < cnt; i++) {
                OPENING_DATA tempOpening = getOpeningFromUser(i);
                dos.writeUTF(tempOpening.openingString);
                dos.writeUTF(tempOpening.whiteName);
                dos.writeUTF(tempOpening.blackName);
                dos.writeUTF(tempOpening.eco);
            }
            cnt = OpeningDataListFavorites.size();
            dos.writeInt(cnt);
            for (int i = 0; i < cnt; i++) {
                OPENING_DATA tempOpening = getOpeningFromFavorites(i);
                dos.writeUTF(tempOpening.openingString);
                dos.writeUTF(tempOpening.whiteName);
                dos.writeUTF(tempOpening.blackName);
                dos.writeUTF(tempOpening.eco);
            }
            cnt = unlockedTypes.size();
            dos.writeInt(cnt);
            for (int i = 0; i < cnt; i++) {
                // The Integer type ids are stored with writeChar, which keeps only the low 16
                // bits, so ids must stay between 0 and 65535 to read back unchanged.
                dos.writeChar(unlockedTypes.get(i));
            }
            dos.flush();
            dos.close();
            byte[] mArray = baos.toByteArray();
            baos.close();
            return mArray;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Fields are overwritten as they are read. An IOException, including a truncated array, is
     * swallowed and leaves the state partly replaced.
     */
    public final void fromByteArray(byte[] array) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(array);
            DataInputStream dis = new DataInputStream(bais);
            Character r;
            String openingString = dis.readUTF();
            String whiteName     = dis.readUTF();
            String blackName     = dis.readUTF();
            String eco           = dis.readUTF();

            currentOpening = new OPENING_DATA(eco, whiteName, blackName, openingString);

            hidePGNOpening = dis.readBoolean();
            exploreMode    = dis.readBoolean();
            isFinished     = dis.readBoolean();
            instructionShown     = dis.readBoolean();

            unlocked.clear();
            int cnt = dis.readInt();
            for (int i=0; i<cnt; i++){
                r = dis.readChar();
                unlocked.add(r);
                // Unlocking happens while the database holds only its own entries, because the
                // user openings are appended further below.
                unlockOpenings(r);
            }
            OpeningDataListRecent.clear();
            cnt = dis.readInt();
            for (int i=0; i<cnt; i++){
                openingString = dis.readUTF();
                whiteName     = dis.readUTF();
                blackName     = dis.readUTF();
                eco           = dis.readUTF();
                // Restored list entries are built with the five-argument constructor, unlike
                // currentOpening above.
                OPENING_DATA tempOpening = new OPENING_DATA(eco, whiteName, blackName, openingString, true);
                OpeningDataListRecent.add(tempOpening);
            }
            OpeningDataListUser.clear();
            cnt = dis.readInt();
            for (int i=0; i<cnt; i++){
                openingString = dis.readUTF();
                whiteName     = dis.readUTF();
                blackName     = dis.readUTF();
                eco           = dis.readUTF();
                OPENING_DATA tempOpening = new OPENING_DATA(eco, whiteName, blackName, openingString, true);
                OpeningDataListUser.add(tempOpening);
            }
            OpeningDataListFavorites.clear();
            cnt = dis.readInt();
            for (int i=0; i<cnt; i++){
                openingString = dis.readUTF();
                whiteName     = dis.readUTF();
                blackName     = dis.readUTF();
                eco           = dis.readUTF();
                OPENING_DATA tempOpening = new OPENING_DATA(eco, whiteName, blackName, openingString, true);
                OpeningDataListFavorites.add(tempOpening);
            }
            unlockedTypes.clear();
            cnt = dis.readInt();
            for (int i=0; i<cnt; i++){
                // Unlocked types are written as chars
                int aRead = dis.readChar();
                unlockedTypes.add(aRead);
                unlockOpeningTypes(aRead);
            }

            // User openings are added to the database as well
            addAllUserOpeningsToDatabase();
            // Sorting follows the append so user openings take their eco position instead of
            // staying at the end.
            sortOpeningsDatabase();
            dis.close();
            bais.close();
        } catch (IOException e) {
        }
    }

    /**
     * An index at or beyond the end gives a fresh empty OPENING_DATA instead of throwing; a
     * negative index still throws.
     */
    public OPENING_DATA getOpeningFromDatabase(int index) {
        OPENING_DATA data;
        int len = getNumberOfOpeningFromDatabase();
        if (index >= len){
            data = new OPENING_DATA();
        }else{
            data = OpeningDataList[index];
        }
        return data;
    }
    public int getNumberOfOpeningFromDatabase() {
        int len = OpeningDataList.length;
        return len;
    }
    /**
     * Builds a new array with the user list appended after the existing entries, and marks every
     * appended opening unlocked whatever its letter or type.
     */
    public void addAllUserOpeningsToDatabase() {
        int n = OpeningDataList.length + OpeningDataListUser.size();
        OPENING_DATA[] newArray = new OPENING_DATA[n];
        //copying old array
        int cnt=0;
        for( cnt=0; cnt<OpeningDataList.length; cnt++){
            newArray[cnt] = OpeningDataList[cnt];
        }
        for(int i=0; i<OpeningDataListUser.size(); i++){
            newArray[cnt] = OpeningDataListUser.get(i);
            newArray[cnt].locked = false;
            cnt++;
        }
        OpeningDataList = newArray;
    }
    public void sortOpeningsDatabase(){
        Arrays.sort(OpeningDataList, new CustomComparator());
    }

    /**
     * Appends at the end without sorting, so the array stays out of eco order until
     * sortOpeningsDatabase runs.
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
        int len =  OpeningDataListRecent.size();
        return len;
    }
    public void addToRecent(OPENING_DATA theOpening){
        // The check runs before adding, so the list settles at 31 entries: with 31 present, the
        // oldest is dropped and the new one added.
        if(OpeningDataListRecent.size() > 30) OpeningDataListRecent.remove(0);
        OpeningDataListRecent.add(theOpening);
    }

    public int getNumberOfOpeningFromUser() {
        int len =  OpeningDataListUser.size();
        return len;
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
        // Same pattern as the recent list, holding up to 201 entries. The opening is also placed
        // in the database array right away, so it is usable without a reload.
        if(OpeningDataListUser.size() > 200) OpeningDataListUser.remove(0);
        theOpening.locked = false;
        OpeningDataListUser.add(theOpening);
        addNewOpeningToDatabase(theOpening);
    }
    public void removeFromUser(int idx){
        // Indexes outside the list are ignored instead of throwing.
        if( idx < OpeningDataListUser.size() && idx >= 0)
            OpeningDataListUser.remove(idx);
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
        int len =  OpeningDataListFavorites.size();
        return len;
    }
    /**
     * Holds up to 201 entries; the oldest goes first once more than 200 are present.
     */
    public void addToFavorites(OPENING_DATA theOpening){
        if(OpeningDataListFavorites.size() > 200) OpeningDataListFavorites.remove(0);
        OpeningDataListFavorites.add(theOpening);
    }
    public void removeFromFavorites(int idx){
        if( idx < OpeningDataListFavorites.size() && idx >= 0)
            OpeningDataListFavorites.remove(idx);
    }

    public void setCurrentOpening(OPENING_DATA theOpening) {
        currentOpening = theOpening;
    }

    public void setCurrentOpening(String openingStr, String whiteStr, String blackStr, String eco) {
        currentOpening = new OPENING_DATA(eco, whiteStr, blackStr, openingStr);
    }

    public OPENING_DATA getCurrentOpening() {
        return currentOpening;
    }
    /**
     * Explore mode always shows the PGN, whatever hidePGNOpening says.
     */
    public boolean shouldHidePGN() {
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
        int len = getNumberOfOpeningFromDatabase();
        for(int i=0; i<len; i++){
            if( (OpeningDataList[i].ecoLetter == ecoLetter.charValue()) && (OpeningDataList[i].type == 0)){
                OpeningDataList[i].locked = false;
            }
        }
    }

    /**
     * Type 0 is never unlocked here, even when t is 0, so letter purchases and type purchases stay
     * separate.
     */
    private void unlockOpeningTypes(int t){
        int len = getNumberOfOpeningFromDatabase();
        for(int i=0; i<len; i++){
            if( (OpeningDataList[i].type == t) && (OpeningDataList[i].type != 0)){
                OpeningDataList[i].locked = false;
            }
        }
    }

    /**
     * The letter is recorded again on every call, so buying the same letter twice stores it twice
     * and saves it twice.
     */
    public void buyOpenings(Character ecoLetter){
        unlockOpenings(ecoLetter);
        unlocked.add(ecoLetter);
    }

    /**
     * Only the two grandmaster names, compared ignoring case, map to type 1; any other string does
     * nothing.
     */
    public void buyOpeningTypes(String type){
        if( (type.equalsIgnoreCase("GrandMaster1")) || (type.equalsIgnoreCase("chess_openings_grandmaster1"))){
            unlockOpeningTypes(1);
            unlockedTypes.add(1);
        }
    }

    /**
     * Returns false only for an id not listed here, in which case nothing is unlocked. A bundle
     * such as the anthology unlocks each of its letters in turn.
     */
    public boolean buyOpeningItemID(String itemId){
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
}
