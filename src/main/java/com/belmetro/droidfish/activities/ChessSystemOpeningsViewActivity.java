/*
 * Shows a fixed list of ECO code ranges and, on a tap, finishes itself and opens
 * ChessOpeningsViewActivity with that range as its filter. It reuses the opening list layout,
 * hiding the search field and the second button and relabelling the OK button, which only
 * finishes. Each row's name is the exact filter string the opening list compares against, so the
 * two activities are linked only through these strings.
 */
package com.belmetro.droidfish.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belmetro.droidfish.ChessOpeningsListBaseAdapter;
import com.belmetro.droidfish.ChessOpeningsListResults;
import com.belmetro.droidfish.R;

import java.util.ArrayList;

public class ChessSystemOpeningsViewActivity extends Activity {
	private Button cancelButton;
	private Button OKButton;
	private EditText et;
	boolean choosen;  // false: not choosen, true: choosen
	boolean openingSystemMode;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chess_openings_list);

		cancelButton = findViewById(R.id.ButtonCancel);
		OKButton = findViewById(R.id.ButtonOK);
		et = findViewById(R.id.EditText01);
		choosen = false;
		openingSystemMode = false;
		
		OKButton.setText(R.string.buttonDesc_backToGame);

		// Show cat instead of search results
		openingSystemMode = true;

		final ArrayList<ChessOpeningsListResults> searchResults = GetSearchResultsSystem();

		// Final so the click listener can read the tapped item from it.
		final ListView lv = findViewById(R.id.srListView);
		lv.setAdapter(new ChessOpeningsListBaseAdapter(this, searchResults));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// finish is called before the new activity starts, so this screen leaves the back
				// stack once a range is chosen.
				finish(); // Destroy current page
				ChessOpeningsListResults fullObject = (ChessOpeningsListResults) lv.getItemAtPosition(position);

				// Do search on this opening system
				{
					//Go to opening view
					Intent i = new Intent(v.getContext(), ChessOpeningsViewActivity.class);
					// The name, e.g. "[B20–B33]" with its en dash, must equal a branch string in
					// ChessOpeningsViewActivity exactly; "[A00–E99]" there lists all openings and
					// is retitled "All Openings".
					i.putExtra("openings_filter", fullObject.getName());
					startActivityForResult(i, 6);
				}
			}
		});

		// Disabled and removed from the layout, so the button row holds only the relabelled OK
		// button.
		cancelButton.setEnabled(false);
		cancelButton.setVisibility(View.GONE);
		et.setVisibility(View.GONE);

		OKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * No opening data is attached; each row carries only the range as its name and the explanation
	 * as its description.
	 */
	private ChessOpeningsListResults GetResultFromString(String opening, String name) {
		ChessOpeningsListResults sr = new ChessOpeningsListResults();
		sr.setName(opening);
		sr.setDescription(name);
		sr.setPhone("");
		return sr;
	}

	private ArrayList<ChessOpeningsListResults> GetSearchResultsSystem() {
		ArrayList<ChessOpeningsListResults> results = new ArrayList<ChessOpeningsListResults>();
		// Rows appear in insertion order, which is ascending ECO order with the full range first.
		results.add(GetResultFromString("[A00–E99]", "Search All Openings"));
		results.add(GetResultFromString("[A00–A39]", "White first moves other than 1.e4, 1.d4"));
		results.add(GetResultFromString("[A40–A44]", "1.d4 without 1...d5, 1...Nf6: Atypical replies to 1.d4"));
		results.add(GetResultFromString("[A45–A49]", "1.d4 Nf6 without 2.c4:    Atypical replies to 1...Nf6"));
		results.add(GetResultFromString("[A50–A79]", "1.d4 Nf6 2.c4 without 2...e6, 2...g6: Atypical Indian systems"));
		results.add(GetResultFromString("[A80–A99]", "1.d4 f5: Dutch Defense"));
		results.add(GetResultFromString("[B00–B19]", "1.e4 without 1...c5, 1...e6, 1...e5"));
		results.add(GetResultFromString("[B20–B33]", "1.e4 c5: Sicilian Defense"));
		results.add(GetResultFromString("[B34–B39]", "1.e4 c5: Sicilian Defense Accelerated Dragon"));
		results.add(GetResultFromString("[B40–B99]", "1.e4 c5: Sicilian Defense"));
		results.add(GetResultFromString("[C00–C19]", "1.e4 e6: French Defense"));
		results.add(GetResultFromString("[C20–C59]", "1.e4 e5: Double King Pawn games"));
		results.add(GetResultFromString("[C60–C99]", "1.e4 e5: Double King Pawn Ruy Lopez games"));
		results.add(GetResultFromString("[D00–D69]", "1.d4 d5: Double Queen Pawn games"));
		results.add(GetResultFromString("[D70–D99]", "1.d4 Nf6 2.c4 g6 with 3...d5: Grünfeld Defense"));
		results.add(GetResultFromString("[E00–E59]", "1.d4 Nf6 2.c4 e6: Indian systems with ...e6"));
		results.add(GetResultFromString("[E60–E99]", "1.d4 Nf6 2.c4 g6 without 3...d5: Indian systems with ...g6 (except Grünfeld)"));
		return results;
	}
}
