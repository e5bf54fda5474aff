/*
 * Drives the app through its activities as a user would. The main screen is built from the
 * package's launch intent, buttons are clicked, and each started activity is caught from its
 * shadow and built from that intent. Assertions read view text, toasts and the MyOpenings store.
 * startApp clears DroidFish.ctrl and resets the current opening before each test. Tests compare
 * counts against values read at their start rather than fixed numbers. main.pause and main.resume
 * stand for leaving and returning to the main screen, which saves the store and redraws its texts.
 */
package com.belmetro.droidfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetro.droidfish.activities.ChessOpeningsAddActivity;
import com.belmetro.droidfish.activities.ChessOpeningsUserViewActivity;
import com.belmetro.droidfish.activities.ChessOpeningsViewActivity;
import com.belmetro.droidfish.activities.ChessSystemOpeningsViewActivity;
import com.belmetro.droidfish.activities.EditPGN;
import com.belmetro.droidfish.gamelogic.MyOpenings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The app's jobs as a user reaches them, from the launcher activity on. */
@RunWith(RobolectricTestRunner.class)
public class DroidFishTest {
    /**
     * Controls the main screen's lifecycle: pause saves the store, and resume redraws the opening
     * and move texts.
     */
    private ActivityController<DroidFish> main;
    /**
     * Read and changed directly, both to set up cases and to check what the screens did.
     */
    private MyOpenings store;

    @Before
    public void startApp() {
        // The store is one per process; each test starts as a fresh start would see it
        DroidFish.ctrl = null;
        store = MyOpenings.getInstance();
        // Database entry 0 becomes current, which the first test expects to show as [A00] Polish
        // Opening.
        store.setCurrentOpening(store.getOpeningFromDatabase(0));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.belmetro.droidfish");
        // setup runs create, start and resume, so showState has filled the views before any test
        // body runs.
        main = Robolectric.buildActivity(DroidFish.class, launch).setup();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs work the click posted, such as a dialog or toast, before the
        // next assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Types the SAN into the move field and presses Move; an illegal move leaves a toast and no
     * change.
     */
    private void play(String move) {
        ((EditText) main.get().findViewById(R.id.moveEdit)).setText(move);
        click(main.get(), R.id.moveButton);
    }

    // Picks a choice of the main screen's Openings button and starts the screen it asks for
    private <T extends Activity> T openings(int choice, Class<T> screen) {
        click(main.get(), R.id.openingButton2);
        // clickOnItem(choice) reaches startOpeningsScreen with that index, for example 6 for
        // Favorites.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // The started intent is caught rather than run, and its target must be the expected
        // screen.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Pausing main copies what Android does when the new screen covers it.
        main.pause();
        // Building from the caught intent delivers openings_filter and the current-opening extras.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private void tapRow(ListView lv, int position) {
        // The row view comes from the adapter because the list is never laid out; position doubles
        // as the id, as the adapter's ids do.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    private void backToMain() {
        // onResume calls showState, so the main texts reflect what the other screen changed.
        main.resume();
    }

    @Test
    public void startShowsTheCurrentOpeningAndTheMoves() {
        System.out.println(text(main.get(), R.id.opening_name) + "\n" + text(main.get(), R.id.moveList));
        // The empty variation leaves a space before the newline, as showState's format gives.
        assertEquals("[A00] Polish Opening \n1. b4", text(main.get(), R.id.opening_name));
        assertEquals("", text(main.get(), R.id.moveList));
    }

    @Test
    public void typedMovesPlayAndAnIllegalOneIsRefused() {
        play("e4");
        // The + is stripped before matching even though c5 gives no check, and the list records
        // plain c5.
        play("c5+");
        assertEquals("1. e4 c5", text(main.get(), R.id.moveList));
        // With White to move after 1. e4 c5, no white knight reaches c6, so the move is refused.
        play("Nc6");
        assertEquals("Not a legal move: Nc6", ShadowToast.getTextOfLatestToast());
        assertEquals("1. e4 c5", text(main.get(), R.id.moveList));
        click(main.get(), R.id.resetButton);
        assertEquals("", text(main.get(), R.id.moveList));
    }

    // The data of each row that a list shows
    private java.util.List<MyOpenings.OPENING_DATA> rows(Activity screen) {
        ListView lv = (ListView) screen.findViewById(R.id.srListView);
        java.util.List<MyOpenings.OPENING_DATA> data = new java.util.ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            data.add(((ChessOpeningsListResults) lv.getAdapter().getItem(i)).getData());
        return data;
    }

    @Test
    public void browsingPicksAnOpeningAndAddsItToRecent() {
        int recent = store.getNumberOfOpeningFromRecent();
        // Choice 1 is All openings.
        ChessOpeningsViewActivity browser = openings(1, ChessOpeningsViewActivity.class);
        String previous = "";
        for (MyOpenings.OPENING_DATA data : rows(browser)) {
            assertFalse(data.isLocked());
            // The starting "" sorts below any code, so the list must be in nondecreasing ECO
            // order.
            assertTrue(previous.compareTo(data.eco) <= 0);
            previous = data.eco;
        }
        ((EditText) browser.findViewById(R.id.EditText01)).setText("najdorf");
        ListView lv = (ListView) browser.findViewById(R.id.srListView);
        // The Poisoned Pawn line is locked, so only one Najdorf shows
        assertEquals(1, lv.getAdapter().getCount());
        tapRow(lv, 0);
        // OK after a row is picked must finish the browser.
        click(browser, R.id.ButtonOK);
        assertTrue(browser.isFinishing());
        backToMain();
        assertEquals("[B90] Sicilian Defense Najdorf Variation\n1. e4 c5 2. Nf3 d6 3. d4 cxd4 4. Nxd4 Nf6 5. Nc3 a6",
                text(main.get(), R.id.opening_name));
        // The pick is appended to recent at index recent, and the Recent list (choice 4) must
        // contain it.
        assertEquals(recent + 1, store.getNumberOfOpeningFromRecent());
        assertEquals("B90", store.getOpeningFromRecent(recent).eco);
        assertTrue(rows(openings(4, ChessOpeningsViewActivity.class)).contains(store.getOpeningFromRecent(recent)));
    }

    @Test
    public void eachFilterListsOnlyItsUnlockedOpenings() {
        // Choice 0 is Current opening's range; with A00 current, the title must be [A00–A39].
        ChessOpeningsViewActivity auto = openings(0, ChessOpeningsViewActivity.class);
        assertEquals("[A00–A39]", auto.getTitle());
        for (MyOpenings.OPENING_DATA data : rows(auto))
            assertTrue(data.ecoLetter == 'A' && data.ecoNum <= 39 && !data.isLocked());
        backToMain();
        // Choice 2 must list at least five openings, each with Gambit in its name or variation.
        java.util.List<MyOpenings.OPENING_DATA> gambits = rows(openings(2, ChessOpeningsViewActivity.class));
        assertTrue(gambits.size() >= 5);
        for (MyOpenings.OPENING_DATA data : gambits)
            assertTrue((data.name + data.variation).contains("Gambit") && !data.isLocked());
        backToMain();
        // Choice 3 must list at least one opening, and every one a grandmaster opening.
        java.util.List<MyOpenings.OPENING_DATA> grandMaster = rows(openings(3, ChessOpeningsViewActivity.class));
        assertFalse(grandMaster.isEmpty());
        for (MyOpenings.OPENING_DATA data : grandMaster)
            assertTrue(data.isGrandMasterOpening() && !data.isLocked());
    }

    @Test
    public void openingSystemsOpenTheTappedRange() {
        // Choice 5 opens the systems list, whose row 12 is the C60–C99 range.
        ChessSystemOpeningsViewActivity systems = openings(5, ChessSystemOpeningsViewActivity.class);
        ListView lv = (ListView) systems.findViewById(R.id.srListView);
        assertEquals("[C60–C99]", ((ChessOpeningsListResults) lv.getAdapter().getItem(12)).getName());
        tapRow(lv, 12);
        // Tapping the row starts the browser, which is built from the caught intent to check the
        // range it received.
        ChessOpeningsViewActivity browser = Robolectric.buildActivity(ChessOpeningsViewActivity.class,
                shadowOf(systems).getNextStartedActivity()).setup().get();
        assertEquals("[C60–C99]", browser.getTitle());
        assertEquals(3, rows(browser).size());
        for (MyOpenings.OPENING_DATA data : rows(browser))
            assertTrue(data.ecoLetter == 'C' && data.ecoNum >= 60);
        // The browser's second button leads back to the systems, whose first goes back to the game
        click(browser, R.id.ButtonCancel);
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(ChessSystemOpeningsViewActivity.class.getName(), next.getComponent().getClassName());
        systems = Robolectric.buildActivity(ChessSystemOpeningsViewActivity.class, next).setup().get();
        assertEquals("Back to game", ((Button) systems.findViewById(R.id.ButtonOK)).getText().toString());
        click(systems, R.id.ButtonOK);
        // The systems screen's OK finishes it and so returns to the game.
        assertTrue(systems.isFinishing());
    }

    @Test
    public void favoritesTakeTheCurrentOpeningAndLongPressDeletes() {
        int favorites = store.getNumberOfOpeningFromFavorites();
        ChessOpeningsUserViewActivity screen = openings(6, ChessOpeningsUserViewActivity.class);
        assertEquals("Favorites", screen.getTitle());
        // Cancel on the Favorites screen must add the current opening, growing the count by one.
        click(screen, R.id.ButtonCancel);
        assertEquals(favorites + 1, store.getNumberOfOpeningFromFavorites());
        // A newer locked favorite is hidden, so the delete must pass over it
        MyOpenings.OPENING_DATA locked = store.new OPENING_DATA("B33", "Locked", "", "1. e4 c5 2. Nf3 Nc6");
        // The store now holds favorites + 2 entries, with the locked one last.
        store.addToFavorites(locked);
        backToMain();
        screen = openings(6, ChessOpeningsUserViewActivity.class);
        ListView lv = (ListView) screen.findViewById(R.id.srListView);
        // Row 0 shows the Polish Opening even though the locked entry is newer.
        assertEquals("[A00] Polish Opening ", ((ChessOpeningsListResults) lv.getAdapter().getItem(0)).getName());
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        // Confirming deletes the Polish entry: favorites + 2 entries before, favorites + 1 after,
        // with the locked one now at index favorites.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(favorites + 1, store.getNumberOfOpeningFromFavorites());
        assertTrue(store.getOpeningFromFavorites(favorites) == locked);
        store.removeFromFavorites(favorites);
        // Removing the locked entry directly leaves the list's count at favorites.
        assertEquals(favorites, lv.getAdapter().getCount());
        backToMain();
        // The user list refuses to add before a move is made
        screen = openings(7, ChessOpeningsUserViewActivity.class);
        assertEquals("User openings", screen.getTitle());
        // Choice 7 with an empty game: Cancel gives the toast and keeps the screen open.
        click(screen, R.id.ButtonCancel);
        assertEquals("You need to make a move before you can add to the users opening list.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void addScreenSavesTheGameAsANewUserOpening() {
        play("e4");
        play("c5");
        play("Nf3");
        MyOpenings.OPENING_DATA match = store.findClosestOpeningToPGN("1. e4 c5 2. Nf3");
        // The match's fields are copied as strings so a later check can show that saving left the
        // database entry unchanged.
        String matchName = match.name, matchEco = match.eco, matchMoves = match.openingString;
        ChessOpeningsUserViewActivity user = openings(7, ChessOpeningsUserViewActivity.class);
        // With moves played, Cancel on the user list starts the add screen instead.
        click(user, R.id.ButtonCancel);
        Intent next = shadowOf(user).getNextStartedActivity();
        assertEquals(ChessOpeningsAddActivity.class.getName(), next.getComponent().getClassName());
        ChessOpeningsAddActivity add = Robolectric.buildActivity(ChessOpeningsAddActivity.class, next).setup().get();
        // The add screen arrives filled with the game's moves and a name built from the closest
        // match.
        assertEquals("1. e4 c5 2. Nf3", text(add, R.id.ed_header_pgn));
        assertEquals("User added opening " + matchName, text(add, R.id.ed_header_name));
        ((EditText) add.findViewById(R.id.ed_header_name)).setText("My Sicilian");
        ((EditText) add.findViewById(R.id.ed_header_ecoLetter)).setText("x");
        ((EditText) add.findViewById(R.id.ed_header_ecoNumber)).setText("");
        // The entered ECO letter x and empty number must come out as E01 in the saved opening.
        click(add, R.id.ButtonOK);
        // The new opening is the last user entry.
        MyOpenings.OPENING_DATA saved = store.getOpeningFromUser(store.getNumberOfOpeningFromUser() - 1);
        assertEquals("E01", saved.eco);
        assertEquals("My Sicilian", saved.name);
        assertEquals("1. e4 c5 2. Nf3", saved.openingString);
        assertEquals(matchName + matchEco + matchMoves, match.name + match.eco + match.openingString);
        // The user list shows it first, and picking it makes it the current opening
        backToMain();
        user = openings(7, ChessOpeningsUserViewActivity.class);
        ListView lv = (ListView) user.findViewById(R.id.srListView);
        // Row 0 of the user list is the new opening; picking it and pressing OK makes it current.
        tapRow(lv, 0);
        click(user, R.id.ButtonOK);
        backToMain();
        assertTrue(text(main.get(), R.id.opening_name).startsWith("[E01] My Sicilian"));
    }

    @Test
    public void theStoreSurvivesARestart() {
        MyOpenings.OPENING_DATA opening = store.getOpeningFromDatabase(5);
        store.setCurrentOpening(opening);
        store.addToFavorites(opening);
        store.addToRecent(opening);
        // Current, favorite, recent and user state are all set before leaving, so each can be
        // checked after the restart.
        store.addToUser(store.new OPENING_DATA("E05", "Restart Test", "", "1. d4 Nf6 2. c4 e6 3. g3 d5", true));
        int favorites = store.getNumberOfOpeningFromFavorites(), recent = store.getNumberOfOpeningFromRecent(),
                user = store.getNumberOfOpeningFromUser();
        // pause writes the store to preferences; stop and destroy end the activity.
        main.pause().stop().destroy();
        // What changes after leaving is gone when the process starts again from the saved state
        store.removeFromFavorites(favorites - 1);
        // Each change undoes one saved fact: a favorite and a user opening removed, recent grown
        // by one, and current set back to entry 0.
        store.removeFromUser(user - 1);
        store.addToRecent(store.getOpeningFromDatabase(0));
        store.setCurrentOpening(store.getOpeningFromDatabase(0));
        // Clearing ctrl makes the new main screen's onCreate build a controller and read the saved
        // string, as at process start.
        DroidFish.ctrl = null;
        main = Robolectric.buildActivity(DroidFish.class).setup();
        assertEquals(favorites, store.getNumberOfOpeningFromFavorites());
        assertEquals(opening.eco, store.getOpeningFromFavorites(favorites - 1).eco);
        assertEquals(recent, store.getNumberOfOpeningFromRecent());
        assertEquals(user, store.getNumberOfOpeningFromUser());
        assertEquals("Restart Test", store.getOpeningFromUser(user - 1).name);
        // The restored current opening is what the rebuilt screen shows.
        assertTrue(text(main.get(), R.id.opening_name).startsWith("[" + opening.eco + "] " + opening.name));
        assertFalse(store.getCurrentOpening().isLocked());
    }

    private void saveGame() {
        click(main.get(), R.id.saveButton);
        main.pause();
        Activity save = Robolectric.buildActivity(com.belmetro.droidfish.activities.EditPGNSave.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // The save screen writes in onCreate and finishes at once, so it is already finishing
        // after setup.
        assertTrue(save.isFinishing());
        backToMain();
    }

    private EditPGN loadGame() {
        click(main.get(), R.id.loadButton);
        main.pause();
        // The load screen is returned still open; the caller resumes main when done.
        return Robolectric.buildActivity(com.belmetro.droidfish.activities.EditPGNLoad.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void savedGamesLoadBack() {
        play("d4");
        play("d5");
        saveGame();
        click(main.get(), R.id.resetButton);
        play("e4");
        // Two records are appended: d4 d5, then e4 alone after the reset.
        saveGame();
        EditPGN load = loadGame();
        // Both records come back as rows, in file order.
        assertEquals(2, load.getListView().getAdapter().getCount());
        tapRow(load.getListView(), 0);
        assertTrue(load.isFinishing());
        backToMain();
        assertEquals("1. d4 d5", text(main.get(), R.id.moveList));
    }

    @Test
    public void handWrittenPgnLoadsAndBadFilesAreReported() throws Exception {
        EditPGN load = loadGame();
        // No games.pgn has been written yet in this test, so load reports it and finishes.
        assertEquals("No PGN file to load: games.pgn", ShadowToast.getTextOfLatestToast());
        assertTrue(load.isFinishing());
        backToMain();
        File file = new File(main.get().getFilesDir(), "games.pgn");
        // The first record has tags, a brace comment and a + check mark, all dropped in parsing;
        // the second ends at * and has an illegal second move.
        Files.write(file.toPath(), ("[Event \"Club\"]\n[White \"A\"]\n[Black \"B\"]\n[Result \"1-0\"]\n\n"
                + "1. e4 e5 2. Nf3 {the usual} Nc6 3. Bb5 a6\n4. Bxc6 dxc6 5. O-O f6 6. d4 Bg4 7. dxe5 Qxd1\n"
                + "8. Rxd1+ Kf7 1-0\n\n[Event \"Bad\"]\n\n1. e4 e4 *\n").getBytes("UTF-8"));
        load = loadGame();
        assertEquals(2, load.getListView().getAdapter().getCount());
        tapRow(load.getListView(), 1);
        // Black has no move to e4, so the replay stops there and the shared game stays empty.
        assertEquals("The game's move e4 is not legal", ShadowToast.getTextOfLatestToast());
        assertEquals("", DroidFish.ctrl.getGame().createPGNList());
        tapRow(load.getListView(), 0);
        backToMain();
        // The listed move Rxd1+ is played, and Game writes it back without the check mark.
        assertEquals("1. e4 e5 2. Nf3 Nc6 3. Bb5 a6 4. Bxc6 dxc6 5. O-O f6 6. d4 Bg4 7. dxe5 Qxd1 8. Rxd1 Kf7",
                text(main.get(), R.id.moveList));
        // Only a tag remains, which parses to no games.
        Files.write(file.toPath(), "[Event \"Empty\"]\n".getBytes("UTF-8"));
        loadGame();
        assertEquals("No games in games.pgn", ShadowToast.getTextOfLatestToast());
    }
}
