/*
 * Builds a new user opening from the current game's move list, prefilled from the closest known
 * opening. onCreate reads the game's move list, asks MyOpenings for the nearest match and copies
 * its name, variation and ECO letter and number into editable fields. Done builds a fresh record
 * from the edited fields, clamps the ECO letter, parses the number, rebuilds the eco code and move
 * tokens, and adds the record to the user list. Both buttons close the screen with
 * RESULT_CANCELED, so the caller learns nothing from the result code about whether a record was
 * saved.
 */
package com.belmetro.droidfish.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.belmetro.droidfish.DroidFish;
import com.belmetro.droidfish.R;
import com.belmetro.droidfish.gamelogic.Game;
import com.belmetro.droidfish.gamelogic.MyOpenings;

public class ChessOpeningsAddActivity extends Activity {
	/**
	 * Holds the closest database match from onCreate until Done replaces it with the new record
	 * that gets stored.
	 */
	MyOpenings.OPENING_DATA tempData;
	boolean choosen;
	boolean openingSystemMode;
	private Button doneButton;
	private Button cancelButton;
    private EditText nameEdit;
    private EditText variationEdit;
    private EditText ecoNumberEdit;
    private EditText ecoLetterEdit;
    private EditText pgnEdit;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.chess_openings_add_user);
		pgnEdit = findViewById(R.id.ed_header_pgn);
		nameEdit = findViewById(R.id.ed_header_name);
		variationEdit = findViewById(R.id.ed_header_variation);
		ecoLetterEdit = findViewById(R.id.ed_header_ecoLetter);
		ecoNumberEdit = findViewById(R.id.ed_header_ecoNumber);
		doneButton = findViewById(R.id.ButtonOK);
		cancelButton = findViewById(R.id.ButtonCancel);
		choosen = false;

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Game g = DroidFish.ctrl.getGame();
		String pgn = g.createPGNList();
		pgnEdit.setText(pgn);
		// Removing the key listener keeps the move list from being typed over, so it is shown for
		// reference only.
		pgnEdit.setKeyListener(null);

		MyOpenings myOpenings = DroidFish.ctrl.getMyOpenings();
		tempData = myOpenings.findClosestOpeningToPGN(pgn);

		// The prefix marks the suggested name as user-made, e.g. a match named "X" is offered as
		// "User added opening X".
		nameEdit.setText("User added opening " + tempData.name);
		variationEdit.setText(tempData.variation);

		ecoLetterEdit.setText(Character.toString(tempData.ecoLetter));
        ecoNumberEdit.setText(Integer.toString(tempData.ecoNum));
        // Limit to numeric input for the ECO number
        ecoNumberEdit.setInputType( InputType.TYPE_CLASS_NUMBER );

		doneButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		MyOpenings myOpenings = DroidFish.ctrl.getMyOpenings();
				// A new opening, so the database opening that the form was prefilled from stays
				// as it is.
				tempData = myOpenings.new OPENING_DATA(tempData.eco, tempData.name, tempData.variation, tempData.openingString, true);

				tempData.variation = variationEdit.getText().toString();
				tempData.name = nameEdit.getText().toString();

				Game g = DroidFish.ctrl.getGame();
				// The move list is read again from the game at click time rather than taken from
				// the read-only field.
				tempData.openingString = g.createPGNList();

        	    String letterStr = ecoLetterEdit.getText().toString();
        	    // Only the first character counts, uppercased: "c" gives 'C', while "x" becomes
        	    // 'X' and is then clamped to 'E' below.
        	    char eLetter = letterStr.isEmpty() ? 'A' : letterStr.toUpperCase().charAt(0);
        	    // ECO codes only range from A to E
        	    if (eLetter < 'A') eLetter = 'A';
        	    if (eLetter > 'E') eLetter = 'E';
        	    tempData.ecoLetter = eLetter;
        	    String num = ecoNumberEdit.getText().toString();
        	    if (num.isEmpty()) {
        	        // An empty number field stores 1. A non-empty value is parsed as is, so it is
        	        // not clamped to a range; one too long for an int stores 1 as well.
        	        tempData.ecoNum = 1;
        	    } else {
        	        try {
        	            tempData.ecoNum = Integer.parseInt(num);
        	        } catch (NumberFormatException e) {
        	            tempData.ecoNum = 1;
        	        }
        	    }
        	    // The rows show, and toByteArray saves, eco itself.
        	    tempData.eco = eLetter + String.format("%02d", tempData.ecoNum);

        	    String delims = "[ ]+";
            	// Runs of spaces count as one separator, so "e4 e5  Nf3" gives three tokens.
            	tempData.openingTokens = tempData.openingString.split(delims);

        		myOpenings.addToUser(tempData);

        		setResult(RESULT_CANCELED);
        		finish();
            }
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
		});
	}
}
