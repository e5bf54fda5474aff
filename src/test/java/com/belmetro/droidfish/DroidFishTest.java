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
    private ActivityController<DroidFish> main;
    private MyOpenings store;

    @Before
    public void startApp() {
        // The store is one per process; each test starts as a fresh start would see it
        DroidFish.ctrl = null;
        store = MyOpenings.getInstance();
        store.setCurrentOpening(store.getOpeningFromDatabase(0));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.belmetro.droidfish");
        main = Robolectric.buildActivity(DroidFish.class, launch).setup();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void play(String move) {
        ((EditText) main.get().findViewById(R.id.moveEdit)).setText(move);
        click(main.get(), R.id.moveButton);
    }

    // Picks a choice of the main screen's Openings button and starts the screen it asks for
    private <T extends Activity> T openings(int choice, Class<T> screen) {
        click(main.get(), R.id.openingButton2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        main.pause();
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private void tapRow(ListView lv, int position) {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    private void backToMain() {
        main.resume();
    }

    @Test
    public void startShowsTheCurrentOpeningAndTheMoves() {
        System.out.println(text(main.get(), R.id.opening_name) + "\n" + text(main.get(), R.id.moveList));
        assertEquals("[A00] Polish Opening \n1. b4", text(main.get(), R.id.opening_name));
        assertEquals("", text(main.get(), R.id.moveList));
    }

    @Test
    public void typedMovesPlayAndAnIllegalOneIsRefused() {
        play("e4");
        play("c5+");
        assertEquals("1. e4 c5", text(main.get(), R.id.moveList));
        play("Nc6");
        assertEquals("Not a legal move: Nc6", ShadowToast.getTextOfLatestToast());
        assertEquals("1. e4 c5", text(main.get(), R.id.moveList));
        click(main.get(), R.id.resetButton);
        assertEquals("", text(main.get(), R.id.moveList));
    }
}
