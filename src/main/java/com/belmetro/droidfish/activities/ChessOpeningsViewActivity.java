/*
 * Lets the user pick a chess opening from a filtered list and, on OK, makes it the controller's
 * current opening and adds it to recent. onCreate reads the "openings_filter" extra (and, for
 * "auto", also "current_opening" and "eco_num") to choose one GetSearchResults* loader. It sorts
 * the result by ECO letter and number and shows it through ChessOpeningsListBaseAdapter. A list
 * tap only stores the pending choice in choosen and tempData; the OK button commits it and
 * finishes with RESULT_OK, or with RESULT_CANCELED when nothing was tapped. Typing in the search
 * field rebuilds the visible list from searchResults on each change.
 */
package com.belmetro.droidfish.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.belmetro.droidfish.gamelogic.MyOpenings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChessOpeningsViewActivity extends Activity {
	private ListView listItems;
	/**
	 * Full sorted list for the active filter; the text search always filters from this list, never
	 * from the last filtered view, so deleting characters brings entries back.
	 */
	private ArrayList<ChessOpeningsListResults> searchResults;
	/**
	 * Held so the TextWatcher can build an adapter, since `this` inside the anonymous watcher is
	 * the watcher, not the activity.
	 */
	private Context thisContext;

	private EditText et;
	private Button okButton;
	private Button openingSystemButton;
	/**
	 * Set together with tempData by a list tap and read by the OK button; a later tap replaces the
	 * earlier choice.
	 */
	boolean choosen;  // false: not choosen, true: choosen
	boolean openingSystemMode;
	MyOpenings.OPENING_DATA tempData;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chess_openings_list);

		et = findViewById(R.id.EditText01);
		openingSystemButton = findViewById(R.id.ButtonCancel);
		okButton = findViewById(R.id.ButtonOK);
		choosen = false;
		openingSystemMode = false;
		
		// Hide the keyboard from appearing on screen
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The raw filter becomes the title first; branches that call setTitle below replace it,
		// while "all" and the final fallback keep it.
		String openings_filter = getIntent().getStringExtra("openings_filter");
		setTitle(openings_filter);
		// The letter from "current_opening" is prefixed with "1" so it can be compared against
		// "1A" to "1E"; eco_num defaults to 0 when the extra is absent.
		String openingEco  = "1" + getIntent().getStringExtra("current_opening");
		int openingEcoNum = getIntent().getIntExtra("eco_num",0);
		// Only the "auto" filter keeps the current opening, so for every other filter a range
		// branch can match only through its exact filter string. Example: "auto" with current
		// opening "B" and eco_num 27 fails every A branch, then selects [B20–B33].
		if (!openings_filter.equals("auto"))
			openingEco = "none";	// Just so won't be a match
		if (openings_filter.equals("all")) {
			searchResults = GetSearchResultsAll();
		}
		else if (openings_filter.equals("[A00–E99]")) {
			searchResults = GetSearchResultsAll();
			setTitle("All Openings");
		}
		else if ((openings_filter.equals("[A00–A39]")) || (openingEco.equals("1A") && openingEcoNum >= 0 && openingEcoNum <= 39)) {
			searchResults = GetSearchResultsEcoRange('A', 0, 39);
			setTitle("[A00–A39]");
		}
		else if ((openings_filter.equals("[A40–A44]")) || (openingEco.equals("1A") && openingEcoNum >= 40 && openingEcoNum <= 44)) {
			searchResults = GetSearchResultsEcoRange('A', 40, 44);
			setTitle("[A40–A44]");
		}
		else if ((openings_filter.equals("[A45–A49]")) || (openingEco.equals("1A") && openingEcoNum >= 45 && openingEcoNum <= 49)) {
			searchResults = GetSearchResultsEcoRange('A', 45, 49);
			setTitle("[A45–A49]");
		}
		else if ((openings_filter.equals("[A50–A79]")) || (openingEco.equals("1A") && openingEcoNum >= 50 && openingEcoNum <= 79)) {
			searchResults = GetSearchResultsEcoRange('A', 50, 79);
			setTitle("[A50–A79]");
		}
		else if ((openings_filter.equals("[A80–A99]")) || (openingEco.equals("1A") && openingEcoNum >= 80 && openingEcoNum <= 99)) {
			searchResults = GetSearchResultsEcoRange('A', 80, 99);
			setTitle("[A80–A99]");
		}
		else if ((openings_filter.equals("[B00–B19]")) || (openingEco.equals("1B") && openingEcoNum >= 0 && openingEcoNum <= 19)) {
			searchResults = GetSearchResultsEcoRange('B', 0, 19);
			setTitle("[B00–B19]");
		}
		else if ((openings_filter.equals("[B20–B33]")) || (openingEco.equals("1B") && openingEcoNum >= 20 && openingEcoNum <= 33)) {
			searchResults = GetSearchResultsEcoRange('B', 20, 33);
			setTitle("[B20–B33]");
		}
		else if ((openings_filter.equals("[B34–B39]")) || (openingEco.equals("1B") && openingEcoNum >= 34 && openingEcoNum <= 39)) {
			searchResults = GetSearchResultsEcoRange('B', 34, 39);
			setTitle("[B34–B39]");
		}
		else if ((openings_filter.equals("[B40–B99]")) || (openingEco.equals("1B") && openingEcoNum >= 40 && openingEcoNum <= 99)) {
			searchResults = GetSearchResultsEcoRange('B', 40, 99);
			setTitle("[B40–B99]");
		}
		else if ((openings_filter.equals("[C00–C19]")) || (openingEco.equals("1C") && openingEcoNum >= 0 && openingEcoNum <= 19)) {
			searchResults = GetSearchResultsEcoRange('C', 0, 19);
			setTitle("[C00–C19]");
		}
		else if ((openings_filter.equals("[C20–C59]")) || (openingEco.equals("1C") && openingEcoNum >= 20 && openingEcoNum <= 59)) {
			searchResults = GetSearchResultsEcoRange('C', 20, 59);
			setTitle("[C20–C59]");
		}
		else if ((openings_filter.equals("[C60–C99]")) || (openingEco.equals("1C") && openingEcoNum >= 60 && openingEcoNum <= 99)) {
			searchResults = GetSearchResultsEcoRange('C', 60, 99);
			setTitle("[C60–C99]");
		}
		else if ((openings_filter.equals("[D00–D69]")) || (openingEco.equals("1D") && openingEcoNum >= 0 && openingEcoNum <= 69)) {
			searchResults = GetSearchResultsEcoRange('D', 0, 69);
			setTitle("[D00–D69]");
		}
		else if ((openings_filter.equals("[D70–D99]")) || (openingEco.equals("1D") && openingEcoNum >= 70 && openingEcoNum <= 99)) {
			searchResults = GetSearchResultsEcoRange('D', 70, 99);
			setTitle("[D70–D99]");
		}
		else if ((openings_filter.equals("[E00–E59]")) || (openingEco.equals("1E") && openingEcoNum >= 0 && openingEcoNum <= 59)) {
			searchResults = GetSearchResultsEcoRange('E', 0, 59);
			setTitle("[E00–E59]");
		}
		else if ((openings_filter.equals("[E60–E99]")) || (openingEco.equals("1E") && openingEcoNum >= 60 && openingEcoNum <= 99)) {
			searchResults = GetSearchResultsEcoRange('E', 60, 99);
			setTitle("[E60–E99]");
		}
		else if (openings_filter.equals("gambits")) {
			searchResults = GetSearchResultsGambits();
			setTitle("Gambits");
		}
		else if (openings_filter.equals("grandmaster")) {
			searchResults = GetSearchResultsGrandMaster();
			setTitle("GrandMaster");
		}
		else if (openings_filter.equals("favorites")) {
			searchResults = GetSearchResultsFavorites();
			setTitle("Favorites");
		}
		else if (openings_filter.equals("recent")) {
			searchResults = GetSearchResultsRecent();
			setTitle("Recent");
		}
		else if (openings_filter.equals("user")) {
			searchResults = GetSearchResultsUser();
			setTitle("User Added");
		}
		else {
			searchResults = GetSearchResultsAll();
		}

		// Sort it by ECO 
		class CustomComparator implements Comparator<ChessOpeningsListResults> {
			/**
			 * Orders by ECO letter, then by number: B27 sorts before C00 because 'B' - 'C' is -1,
			 * and B05 before B27 because 5 - 27 is negative.
			 */
			public int compare(ChessOpeningsListResults o1, ChessOpeningsListResults o2) {
				int ecoCompare = o1.getData().ecoLetter - o2.getData().ecoLetter;
				return ecoCompare == 0 ?  o1.getData().ecoNum - o2.getData().ecoNum : ecoCompare;
			}
		}
		// Applies to every filter, so the recent, favorites and user lists, read from last index
		// to first, also end up in ECO order.
		Collections.sort(searchResults, new CustomComparator());
		
		thisContext = this;

		listItems = findViewById(R.id.srListView);
		listItems.setAdapter(new ChessOpeningsListBaseAdapter(this, searchResults));
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The item comes from the adapter currently set on the list, so after a text
				// search the position refers to the filtered list, not to searchResults.
				ChessOpeningsListResults fullObject = (ChessOpeningsListResults) listItems.getItemAtPosition(position);
				Toast.makeText(ChessOpeningsViewActivity.this, "You have chosen:  " + fullObject.getName(), Toast.LENGTH_LONG).show();

				// openingSystemMode starts false in onCreate, so a tap normally becomes the
				// pending choice.
				if (!openingSystemMode) {
					choosen = true;
					tempData = fullObject.getData();
				} else {
					// A system search selection
					openingSystemMode = false;

					listItems.invalidate();
					listItems.invalidateViews();
					((ChessOpeningsListBaseAdapter)listItems.getAdapter()).notifyDataSetChanged();
				}
			}  
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean openingSelected = false;
				// Without a tap since the activity started, nothing is written to MyOpenings and
				// the caller gets RESULT_CANCELED.
				if (choosen) {
					MyOpenings myOpenings = DroidFish.ctrl.getMyOpenings();
					// Sets the current opening before adding it to recent, both on the shared
					// MyOpenings held by DroidFish.ctrl.
					myOpenings.setCurrentOpening(tempData);
					myOpenings.addToRecent(tempData);
					openingSelected = true;
				}
				if (openingSelected)
					setResult(RESULT_OK);
				else
					setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		openingSystemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Go to chess opening systems view if in cats mode
				setResult(RESULT_OK);
				finish();
				// Opens the ECO range picker, which in turn starts a new instance of this activity
				// with the chosen range as "openings_filter".
				Intent i = new Intent(v.getContext(), ChessSystemOpeningsViewActivity.class);
				startActivityForResult(i, 6);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		});

		// searchFilter on search
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Matching is a case-insensitive substring search on the name, then on the move
				// string held in the description; a field shorter than the query cannot contain it
				// and is skipped. An empty query keeps every entry because indexOf("") returns 0.
				int textlength = et.getText().length();
				String searchStr = et.getText().toString();
				String searchLowerCas = searchStr.toLowerCase();
				ArrayList<ChessOpeningsListResults> searchResults2 = new ArrayList<ChessOpeningsListResults>();
				
				for (int i = 0; i < searchResults.size(); i++) {
					ChessOpeningsListResults r = searchResults.get(i); 
					// Keeps an entry that matches both name and description from being added
					// twice.
					boolean added = false;
					if (textlength <= r.getName().length()) {
						String nameLowerCase = r.getName().toLowerCase();
						if (nameLowerCase.indexOf(searchLowerCas) >= 0) {
							searchResults2.add(r);
							added = true;
						}
					}
					if ((!added) && (textlength <= r.getDescription().length())) {
						String pgnLowerCase = r.getDescription().toLowerCase();
						if (pgnLowerCase.indexOf(searchLowerCas) >= 0)
							searchResults2.add(r);
					}
				}
				// A new adapter is built on every text change rather than updating the existing
				// one.
				listItems.setAdapter(new ChessOpeningsListBaseAdapter(thisContext, searchResults2));
			}
		});
	}
	
	/**
	 * Name shows as "[eco] name variation", and the move string is stored in the description that
	 * the search also checks.
	 */
	private ChessOpeningsListResults GetResultFromData(MyOpenings.OPENING_DATA data) {
		ChessOpeningsListResults sr = new ChessOpeningsListResults();
		String name = "["+data.eco+"] "+data.name+" "+data.variation;
		sr.setData(data);
		sr.setName(name);
		sr.setDescription(data.openingString);
		sr.setPhone("");
		return sr;
	}

	/**
	 * Reads every database index from 0 to the count minus one and skips locked openings; the
	 * loaders below follow the same pattern with their own source or test.
	 */
	private ArrayList<ChessOpeningsListResults> GetSearchResultsAll() {
		ArrayList<ChessOpeningsListResults> results = new ArrayList<ChessOpeningsListResults>();
		MyOpenings myOpenings = DroidFish.ctrl.getMyOpenings();

		int numOpenings = myOpenings.getNumberOfOpeningFromDatabase();
		for (int i=0; i<numOpenings; i++) {
			MyOpenings.OPENING_DATA data = myOpenings.getOpeningFromDatabase(i);
			if (!data.isLocked()) {
				results.add(GetResultFromData(data));
			}
		}
		return results;
	}
	
	private ArrayList<ChessOpeningsListResults> GetSearchResultsGambits() {
		ArrayList<ChessOpeningsListResults> results = new ArrayList<ChessOpeningsListResults>();
		MyOpenings myOpenings = DroidFish.ctrl.getMyOpenings();

		int numOpenings = myOpenings.getNumberOfOpeningFromDatabase();
		for (int i=0; i<numOpenings; i++) {
			MyOpenings.OPENING_DATA data = myOpenings.getOpeningFromDatabase(i);
			if (!data.isLocked()) {
				// Keeps an opening when "gambit", in any case, occurs at an index above 0 in its
				// name or variation; for example "King's Gambit" matches at index 7.
				if (data.name.toLowerCase().indexOf("gambit") > 0 || data.variation.toLowerCase().indexOf("gambit") > 0) {
					results.add(GetResultFromData(data));
				}
			}
		}
		return results;
	}

	private ArrayList<ChessOpeningsListResults> GetSearchResultsGrandMaster() {
		ArrayList<ChessOpeningsListResults> results = new ArrayList<ChessOpeningsListResults>();
		MyOpenings myOpenings = DroidFish.ctrl.getMyOpenings();

		int numOpenings = myOpenings.getNumberOfOpeningFromDatabase();
		for (int i=0; i<numOpenings; i++) {
			MyOpenings.OPENING_DATA data = myOpenings.getOpeningFromDatabase(i);
			if (!data.isLocked()) {
				if (data.isGrandMasterOpening()) {
					results.add(GetResultFromData(data));
				}
			}
		}
		return results;
	}

	/**
	 * Bounds are inclusive: ('B', 20, 33) keeps B20 and B33 but not B34, and locked entries are
	 * left out.
	 */
	private ArrayList<ChessOpeningsListResults> GetSearchResultsEcoRange(char eco, int start, int end) {
		ArrayList<ChessOpeningsListResults> results = new ArrayList<ChessOpeningsListResults>();
		MyOpenings myOpenings = DroidFish.ctrl.getMyOpenings();

		int numOpenings = myOpenings.getNumberOfOpeningFromDatabase();
		for (int i=0; i<numOpenings; i++) {
			MyOpenings.OPENING_DATA data = myOpenings.getOpeningFromDatabase(i);
			if (!data.isLocked()) {
				if ((data.ecoLetter==eco) && (data.ecoNum>=start) && (data.ecoNum<=end)) {
					results.add(GetResultFromData(data));
				}
			}
		}
		return results;
	}

	private ArrayList<ChessOpeningsListResults> GetSearchResultsRecent() {
		ArrayList<ChessOpeningsListResults> results = new ArrayList<ChessOpeningsListResults>();
		MyOpenings myOpenings = DroidFish.ctrl.getMyOpenings();
		
		int numOpenings = myOpenings.getNumberOfOpeningFromRecent();
		
		// Walks from the last index down to 0, so the highest index is added first; the sort in
		// onCreate reorders the list afterward.
		for (int i=numOpenings-1; i>=0; i--) {
			MyOpenings.OPENING_DATA data = myOpenings.getOpeningFromRecent(i);
			if (!data.isLocked()) {
				results.add(GetResultFromData(data));
			}
		}
		
		return results;
	}
	
	private ArrayList<ChessOpeningsListResults> GetSearchResultsFavorites() {
		ArrayList<ChessOpeningsListResults> results = new ArrayList<ChessOpeningsListResults>();
		MyOpenings myOpenings = DroidFish.ctrl.getMyOpenings();
		
		int numOpenings = myOpenings.getNumberOfOpeningFromFavorites();
		
		for (int i=numOpenings-1; i>=0; i--) {
			MyOpenings.OPENING_DATA data = myOpenings.getOpeningFromFavorites(i);
			if (!data.isLocked()) {
				results.add(GetResultFromData(data));
			}
		}
		
		return results;
	}
	
	private ArrayList<ChessOpeningsListResults> GetSearchResultsUser() {
		ArrayList<ChessOpeningsListResults> results = new ArrayList<ChessOpeningsListResults>();
		MyOpenings myOpenings = DroidFish.ctrl.getMyOpenings();
		
		int numOpenings = myOpenings.getNumberOfOpeningFromUser();
		
		for (int i=numOpenings-1; i>=0; i--) {
			MyOpenings.OPENING_DATA data = myOpenings.getOpeningFromUser(i);
			if (!data.isLocked()) {
				results.add(GetResultFromData(data));
			}
		}
		
		return results;
	}
	
}
