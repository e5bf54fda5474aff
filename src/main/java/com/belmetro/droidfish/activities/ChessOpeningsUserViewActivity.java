/*
 * Lists either the user's own openings or the favorites, chosen by the "openings_filter" extra,
 * with the newest first and locked entries hidden. Tapping a row only remembers its record in
 * tempData and choosen; OK then makes it the current opening and adds it to the recent list. A
 * long press turns the row back into a storage index in positionToDelete, and the confirm dialog
 * removes that entry and rebuilds the list. The second button either stores the current opening as
 * a favorite or opens the add form, after the move-list check for user mode. Both list builders
 * and the delete mapping walk the storage backwards and skip locked entries, so they must keep the
 * same order.
 */
package com.belmetro.droidfish.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.belmetro.droidfish.ChessOpeningsListBaseAdapter;
import com.belmetro.droidfish.ChessOpeningsListResults;
import com.belmetro.droidfish.DroidFish;
import com.belmetro.droidfish.R;
import com.belmetro.droidfish.gamelogic.Game;
import com.belmetro.droidfish.gamelogic.MyOpenings;

import java.util.ArrayList;

public class ChessOpeningsUserViewActivity extends Activity {
	/**
	 * Set by a row tap and read only when OK is pressed, and then only if choosen is true.
	 */
	MyOpenings.OPENING_DATA tempData;
	boolean choosen;
	private EditText et;
	private Button okButton;
	private Button addButton;
	/**
	 * Written by the long-press handler and read later by the dialog's Ok listener, so only the
	 * most recent long press is deleted.
	 */
	int positionToDelete = 0;
	boolean favoritesMode = false;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.chess_openings_list);
		et = findViewById(R.id.EditText01);
		okButton = findViewById(R.id.ButtonOK);
		addButton = findViewById(R.id.ButtonCancel);
		choosen = false;
		final ListView lv = findViewById(R.id.srListView);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		String openingsStr = getIntent().getStringExtra("openings_filter");
		// Any value other than "favorites" (case ignored) opens the user list and is used as the
		// title as it stands.
		if (openingsStr.equalsIgnoreCase("favorites")) {
			setTitle("Favorites");
			favoritesMode = true;
		} else {
		    setTitle(openingsStr);
		    favoritesMode = false;
		}
		addButton.setText("Add current opening");
		
		ArrayList<ChessOpeningsListResults> searchResults;
		if (favoritesMode) {
		    searchResults = GetSearchResultsFavorites();
		} else {
		    searchResults = GetSearchResultsUser();
		}

		lv.setAdapter(new ChessOpeningsListBaseAdapter(this, searchResults));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				ChessOpeningsListResults fullObject = (ChessOpeningsListResults) lv.getItemAtPosition(position);
				Toast.makeText(ChessOpeningsUserViewActivity.this, "You have chosen:  " + fullObject.getName(), Toast.LENGTH_LONG).show();
				choosen = true;
				// Nothing is applied here; the record waits until OK is pressed.
				tempData = fullObject.getData();
			}  
		});
        
		lv.setLongClickable(true);
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AlertDialog.Builder adb=new AlertDialog.Builder(ChessOpeningsUserViewActivity.this);
	            MyOpenings myOpenings = DroidFish.ctrl.getMyOpenings();
				// The list is shown in reverse order
				if (favoritesMode) {
				    // The list is newest first, so row 0 is the last stored entry. With 5 entries,
				    // row 1 maps to index 3 when no entry is skipped as locked.
				    positionToDelete = myOpenings.getNumberOfOpeningFromFavorites();
				} else {
	                positionToDelete = myOpenings.getNumberOfOpeningFromUser();
				}
				// Locked entries have no row, so only the shown ones are counted down to this row.
				for (int row = -1; row < position; ) {
				    positionToDelete--;
				    MyOpenings.OPENING_DATA data = favoritesMode ? myOpenings.getOpeningFromFavorites(positionToDelete) : myOpenings.getOpeningFromUser(positionToDelete);
				    if (!data.isLocked()) row++;
				}
                adb.setTitle("Delete?");
                adb.setMessage("Are you sure you want to delete this opening?");
                adb.setNegativeButton("Cancel", null);
                adb.setPositiveButton("Ok", new AlertDialog.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) {
			             MyOpenings myOpenings = DroidFish.ctrl.getMyOpenings();
                         if (favoritesMode) {
			                 myOpenings.removeFromFavorites(positionToDelete);
                         } else {
		                     myOpenings.removeFromUser(positionToDelete);
                         }
		                 ArrayList<ChessOpeningsListResults> searchResults;
		                 if (favoritesMode) {
		                     searchResults = GetSearchResultsFavorites();
		                 } else {
		                     searchResults = GetSearchResultsUser();
		                 }
				         // Removal shifts the storage indices, so the rows are rebuilt from
				         // storage rather than by dropping one row from the old adapter.
				         lv.setAdapter(new ChessOpeningsListBaseAdapter(ChessOpeningsUserViewActivity.this, searchResults));
		                 ((ChessOpeningsListBaseAdapter) lv.getAdapter()).notifyDataSetChanged();
					}     
                });
                adb.show();
                return true;
            }
        });

		okButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Pressing OK without tapping a row leaves the current opening unchanged and
        		// returns RESULT_CANCELED.
        		if (choosen) {
	        		MyOpenings myOpenings = DroidFish.ctrl.getMyOpenings();
	        		myOpenings.setCurrentOpening(tempData);
	        		myOpenings.addToRecent(tempData);
	        		setResult(Activity.RESULT_OK);
        		} else {
        			setResult(RESULT_CANCELED);
        		}
        		finish();
            }
        });

		addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Game g = DroidFish.ctrl.getGame();
                String pgn = g.createPGNList();
                // In user mode a move list of at most 3 characters is refused, because the game
                // has no moves to store yet; favorites mode skips this check.
                if ((pgn.length() <= 3) && (!favoritesMode)) {
                    Toast.makeText(ChessOpeningsUserViewActivity.this, "You need to make a move before you can add to the users opening list.", Toast.LENGTH_LONG).show();
                } else {
                    setResult(RESULT_CANCELED);
                    // finish only marks the screen to close, so the code below still runs and
                    // stores the favorite or starts the add form.
                    finish();
                    if (favoritesMode) {
                        MyOpenings myOpenings = DroidFish.ctrl.getMyOpenings();
                        MyOpenings.OPENING_DATA data = myOpenings.getCurrentOpening();
                        // A current opening with an empty move list is not added to the favorites.
                        if (!data.openingString.isEmpty()) {
                            myOpenings.addToFavorites(data);
                        }
                    } else {
                        Intent i = new Intent(v.getContext(), ChessOpeningsAddActivity.class);
                        // The add form is started with request code 6, but this activity is
                        // already finishing and has no result handler.
                        ChessOpeningsUserViewActivity.this.startActivityForResult(i,6);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                }
            }
        });
    }

    /**
     * Turns a record into a list row whose title reads "[eco] name variation" and whose
     * description is the move list; the phone field is left empty.
     */
    private ChessOpeningsListResults GetResultFromData(MyOpenings.OPENING_DATA data) {
        ChessOpeningsListResults sr = new ChessOpeningsListResults();
        
        String name = "[" + data.eco + "] " + data.name + " " + data.variation;
        
        sr.setData(data);
        sr.setName(name);
        sr.setDescription(data.openingString);
        sr.setPhone("");

        return sr;
    }

	private ArrayList<ChessOpeningsListResults> GetSearchResultsUser(){
        ArrayList<ChessOpeningsListResults> results = new ArrayList<ChessOpeningsListResults>();
        MyOpenings myOpenings = DroidFish.ctrl.getMyOpenings();
        int numOpenings = myOpenings.getNumberOfOpeningFromUser();
    
        // Walking from the last index down puts the newest entry in row 0, the order the
        // long-press mapping counts against.
        for (int i = numOpenings - 1; i >= 0; i--) {
            MyOpenings.OPENING_DATA data = myOpenings.getOpeningFromUser(i);
            if (!data.isLocked()) {
                results.add(GetResultFromData(data));
            }
        }
        return results;
    }
    
	private ArrayList<ChessOpeningsListResults> GetSearchResultsFavorites(){
        ArrayList<ChessOpeningsListResults> results = new ArrayList<ChessOpeningsListResults>();
        MyOpenings myOpenings = DroidFish.ctrl.getMyOpenings();
        int numOpenings = myOpenings.getNumberOfOpeningFromFavorites();
    
        for (int i = numOpenings - 1; i >= 0; i--) {
            MyOpenings.OPENING_DATA data = myOpenings.getOpeningFromFavorites(i);
            // Locked favorites are left out, as in the user list, so row numbers skip them.
            if (!data.isLocked()) {
                results.add(GetResultFromData(data));
            }
        }
        return results;
    }
}
