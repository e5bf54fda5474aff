/*
 * Runs the main screen over a static GameController that the PGN screens also reach through
 * DroidFish.ctrl. The Move button plays typed SAN on the shared game, Reset swaps in a new Game,
 * and Openings offers eight choices that each start a list screen with filter and current-opening
 * extras. Load and Save start the PGN screens on one file in the app's files directory. The
 * openings store's state goes to activity preferences as Base64 on each pause and is read back
 * only when the controller is first built. showState runs on each resume, so changes made on other
 * screens appear on return.
 */
package com.belmetro.droidfish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belmetro.droidfish.activities.ChessOpeningsUserViewActivity;
import com.belmetro.droidfish.activities.ChessOpeningsViewActivity;
import com.belmetro.droidfish.activities.ChessSystemOpeningsViewActivity;
import com.belmetro.droidfish.activities.EditPGNLoad;
import com.belmetro.droidfish.activities.EditPGNSave;
import com.belmetro.droidfish.gamelogic.Game;
import com.belmetro.droidfish.gamelogic.GameController;
import com.belmetro.droidfish.gamelogic.MyOpenings;

import java.io.File;

/**
 * The main screen: the current opening, the game's moves, a field to play a move, and the ways
 * to the openings screens and to PGN files.
 */
public class DroidFish extends Activity implements View.OnClickListener {
    /** Shared by all screens; created with the first main screen of the process. */
    public static GameController ctrl;

    /**
     * Index-aligned with OPENINGS_FILTERS: the dialog's position picks both the label and the
     * filter, so both arrays must keep the same order and length. startOpeningsScreen also treats
     * indexes 6 and up as the user-list screen.
     */
    private static final String[] OPENINGS_CHOICES = {"Current opening's range", "All openings", "Gambits",
            "GrandMaster", "Recent", "Opening systems", "Favorites", "User openings"};
    // The openings_filter for each choice; the systems list takes none
    private static final String[] OPENINGS_FILTERS = {"auto", "all", "gambits", "grandmaster", "recent", null,
            "favorites", "User openings"};

    private TextView openingView;
    private TextView moveListView;
    private EditText moveEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // ctrl is static, so it outlives this activity being recreated; it is null only at process
        // start or when the tests clear it.
        if (ctrl == null) {
            ctrl = new GameController();
            // fromByteArray appends the user openings to the database, so it runs once a process
            String saved = getPreferences(MODE_PRIVATE).getString("myOpenings", null);
            // With nothing saved yet, the store keeps whatever getInstance built. Base64.DEFAULT
            // matches the flag onPause encodes with.
            if (saved != null)
                ctrl.getMyOpenings().fromByteArray(Base64.decode(saved, Base64.DEFAULT));
        }
        openingView = findViewById(R.id.opening_name);
        moveListView = findViewById(R.id.moveList);
        moveEdit = findViewById(R.id.moveEdit);
        findViewById(R.id.moveButton).setOnClickListener(this);
        findViewById(R.id.resetButton).setOnClickListener(this);
        findViewById(R.id.openingButton2).setOnClickListener(this);
        findViewById(R.id.loadButton).setOnClickListener(this);
        findViewById(R.id.saveButton).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing on resume rather than only in onCreate picks up an opening chosen or a game
        // loaded on another screen, since those screens change ctrl and then finish.
        showState();
    }

    private void showState() {
        MyOpenings.OPENING_DATA opening = ctrl.getMyOpenings().getCurrentOpening();
        // For example "[B90] Sicilian Defense Najdorf Variation" over its moves; an empty
        // variation leaves a trailing space before the newline.
        openingView.setText("[" + opening.eco + "] " + opening.name + " " + opening.variation + "\n"
                + opening.openingString);
        // Before the first move createPGNList gives "", which empties the list view.
        moveListView.setText(ctrl.getGame().createPGNList());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause so the state outlasts the process. When toByteArray gives null,
        // nothing is written and the last saved string stays.
        byte[] state = ctrl.getMyOpenings().toByteArray();
        if (state != null)
            getPreferences(MODE_PRIVATE).edit().putString("myOpenings", Base64.encodeToString(state, Base64.DEFAULT)).apply();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.moveButton) {
            String move = moveEdit.getText().toString();
            // playMove trims the text and accepts a trailing + or #. On failure the game is
            // untouched and the typed text stays in the field to be corrected.
            if (ctrl.getGame().playMove(move)) {
                moveEdit.setText("");
                showState();
            } else {
                Toast.makeText(this, "Not a legal move: " + move, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.resetButton) {
            // Only the game is replaced; the current opening shown stays as it was.
            ctrl.setGame(new Game());
            showState();
        } else if (id == R.id.openingButton2) {
            new AlertDialog.Builder(this).setTitle("Openings").setItems(OPENINGS_CHOICES, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    startOpeningsScreen(which);
                }
            }).show();
        } else {
            // Any other clicked view is Load or Save. Both screens get the same path, games.pgn
            // under getFilesDir, so Load reads what Save appended.
            Intent i = new Intent(this, id == R.id.loadButton ? EditPGNLoad.class : EditPGNSave.class);
            i.putExtra("pgn_file", new File(getFilesDir(), "games.pgn").getPath());
            startActivity(i);
        }
    }

    /**
     * Choice 5, the only null filter, opens the systems list; 6 and 7 (Favorites, User openings)
     * open the user list; the rest open the general browser. For example, choice 2 sends filter
     * "gambits" to ChessOpeningsViewActivity.
     */
    private void startOpeningsScreen(int choice) {
        Class<?> screen = ChessOpeningsViewActivity.class;
        if (OPENINGS_FILTERS[choice] == null)
            screen = ChessSystemOpeningsViewActivity.class;
        else if (choice >= 6)
            screen = ChessOpeningsUserViewActivity.class;
        Intent i = new Intent(this, screen);
        // For the systems choice a null filter is still put as the extra.
        i.putExtra("openings_filter", OPENINGS_FILTERS[choice]);
        MyOpenings.OPENING_DATA opening = ctrl.getMyOpenings().getCurrentOpening();
        // Every choice sends the current opening's ECO letter, as a one-character String, and its
        // ECO number.
        i.putExtra("current_opening", Character.toString(opening.ecoLetter));
        i.putExtra("eco_num", opening.ecoNum);
        startActivity(i);
    }
}
