/*
 * Serves two screens from one class, and the runtime subclass picks the mode. In save mode it
 * appends one PGN record of the shared game with placeholder tags and finishes at once. In load
 * mode it reads the whole file, splits its movetext into games at result markers, and lists them.
 * A tap replays that game's moves on a new Game, which replaces the shared game only if every move
 * is legal. games holds each game's move strings from onCreate until that tap.
 */
package com.belmetro.droidfish.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.belmetro.droidfish.DroidFish;
import com.belmetro.droidfish.gamelogic.Game;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Started as EditPGNSave, appends the current game to the PGN file named by the "pgn_file" extra.
 * Started as EditPGNLoad, lists the file's games and makes the tapped one the current game.
 */
public class EditPGN extends ListActivity {
    // The moves of each game in the file
    private final ArrayList<ArrayList<String>> games = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getIntent().getStringExtra("pgn_file"));
        // Any class other than EditPGNSave falls through to the load path.
        if (this instanceof EditPGNSave) {
            String moves = DroidFish.ctrl.getGame().createPGNList();
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write("[Event \"?\"]\n[Site \"?\"]\n[Date \"????.??.??\"]\n[Round \"?\"]\n[White \"?\"]\n"
                        + "[Black \"?\"]\n[Result \"*\"]\n\n" + (moves + " *").trim() + "\n\n");
                Toast.makeText(this, "Game saved to " + file.getName(), Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(this, "Could not save the game: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Save mode shows no list, so the activity ends right after the toast.
            finish();
            return;
        }
        String text;
        try {
            // A missing or unreadable file ends load mode here with a toast.
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Toast.makeText(this, "No PGN file to load: " + file.getName(), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Tags and comments are dropped; each result marker ends a game
        text = text.replaceAll("\\[[^\\]]*\\]", " ").replaceAll("\\{[^}]*\\}", " ");
        ArrayList<String> moves = new ArrayList<>();
        for (String token : text.trim().split("\\s+")) {
            // Strips a leading move number: "1." becomes "" and is skipped, and "12...Nf6" becomes
            // "Nf6". Check marks stay on the move, and Game.playMove drops them.
            String move = token.replaceAll("^\\d+\\.+", "");
            // Markers are matched on the raw token. A marker straight after another one adds a
            // game with no moves.
            if (Arrays.asList("1-0", "0-1", "1/2-1/2", "*").contains(token)) {
                games.add(moves);
                moves = new ArrayList<>();
            } else if (!move.isEmpty()) {
                moves.add(move);
            }
        }
        // A last game with no result marker still counts.
        if (!moves.isEmpty())
            games.add(moves);
        // Text that is empty once tags are removed splits into one empty token, which is skipped,
        // so games stays empty.
        if (games.isEmpty()) {
            Toast.makeText(this, "No games in " + file.getName(), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < games.size(); i++)
            rows.add("Game " + (i + 1) + ": " + String.join(" ", games.get(i)));
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Replaying on a fresh Game means an illegal move leaves the shared game untouched and
        // this list open for another pick.
        Game game = new Game();
        for (String move : games.get(position)) {
            if (!game.playMove(move)) {
                Toast.makeText(this, "The game's move " + move + " is not legal", Toast.LENGTH_LONG).show();
                return;
            }
        }
        DroidFish.ctrl.setGame(game);
        finish();
    }
}
