/*
 * Runs a cash-counting screen: currency definitions come from a bundled JSON asset, the chosen
 * currency's notes and coins become rows of count fields, and each edit recomputes the row totals,
 * the note and coin subtotals and a grand total. State is shared through fields. currentRows and
 * currentFieldValues are both indexed note rows first, then coin rows, and calculateTotal,
 * clearAll and the restore step in setupView all depend on that order. onCreate must run
 * loadDataFromFile and loadData before setupView, because setupView reads the currency array,
 * currentCurrency, showRare and the saved counts. The counts, currency index and rare setting are
 * written to private storage on pause and stop, and read back on the next create.
 */
package com.zalriren.cashcalculator;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single activity that keeps all calculator state in the fields declared at the end of the
 * class.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before setupView and before the settings dialog opens, because it fills
        // currencyObjectArray, which setupView indexes with currentCurrency, and currencyList,
        // which the picker displays.
        loadDataFromFile();

        // Both flags start false so the first setupView keeps the counts restored by loadData; a
        // true currencyChanged would discard them and append zeros instead.
        currencyChanged = false;
        showHideRareOnly = false;

        // The list must exist before loadData runs, because loadData appends the saved counts to
        // it.
        currentFieldValues = new ArrayList<>();
        loadData();
        // Builds the rows for the restored currency. A first run appends a zero per row, while an
        // existing user gets the saved counts placed into the fields.
        setupView();
        FlurryAgent.Builder builder = new FlurryAgent.Builder().withLogEnabled(true);
        // Configures the analytics agent with logging on; onStart and onStop open and close its
        // session for this activity.
        builder.build(this, "YOUR_FLURRY_API_KEY");

        // Initializes the mobile ads SDK, then loads a banner into the layout's adView with the
        // listed devices registered as test devices.
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
        com.google.android.gms.ads.AdView googleAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID_1").addTestDevice("YOUR_TEST_DEVICE_ID_2").build();
        googleAdView.loadAd(adRequest);

        RelativeLayout facebookAdViewContainer = findViewById(R.id.facebookAdViewContainer);
        // This second banner is created in code and added to a container, so onDestroy has to
        // destroy it explicitly.
        facebookAdView = new AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        facebookAdViewContainer.addView(facebookAdView);
        AdSettings.addTestDevice("YOUR_FACEBOOK_TEST_DEVICE_HASH");
        facebookAdView.loadAd();
        ImageButton clearButton = findViewById(R.id.clearButton);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties every row, including hidden rare rows, and refreshes the totals.
                clearAll();
            }
        });

        ImageButton settingsButton = findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reset on each opening so the done handler reacts only to changes made during
                // this visit to the dialog.
                currencyChanged = false;
                showHideRareOnly = false;

                // Uses the context field, because inside this anonymous listener the keyword this
                // would refer to the listener rather than the activity.
                final Dialog dialog = new Dialog(context);

                dialog.setContentView(R.layout.settings_view);
                dialog.setTitle("Cash Calculator");

                final ToggleButton rareToggleButton = dialog.findViewById(R.id.rareToggleButton);
                rareToggleButton.setChecked(showRare);
                final NumberPicker currencyPicker = dialog.findViewById(R.id.currencyPicker);
                // Stops the picker's inner text field from taking focus, so values change only by
                // scrolling through the names.
                currencyPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                currencyPicker.setMinValue(0);
                // The picker indexes currencyList directly, so its value is the same index used
                // for currentCurrency and currencyObjectArray; with N currencies the range is 0 to
                // N-1.
                currencyPicker.setMaxValue(currencyList.length-1);
                currencyPicker.setDisplayedValues(currencyList);
                currencyPicker.setValue(currentCurrency);

                Button doneButton = dialog.findViewById(R.id.doneButton);

                // if button is clicked, close the custom dialog
                doneButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog's views can still be read after dismiss, so the values are
                        // taken below.
                        dialog.dismiss();

                        Boolean updatedRareValue = rareToggleButton.isChecked();

                        int updatedCurrencyValue = currencyPicker.getValue();

                        // On a new currency, currencyChanged is set and clearAll zeros the old
                        // currency's rows; setupView then drops currentFieldValues and appends a
                        // zero for each row of the new currency.
                        if(updatedCurrencyValue != currentCurrency) {
                            currentCurrency = updatedCurrencyValue;
                            currencyChanged = true;

                            // Clear input fields
                            clearAll();

                            // Log Event with Flurry
                            FlurryAgent.logEvent(currencyList[currentCurrency]);
                        }

                        // A rare toggle on its own sets showHideRareOnly, so the rebuild keeps the
                        // current counts. If the currency also changed, currencyChanged already
                        // forces a rebuild with fresh zeros.
                        if(updatedRareValue != showRare) {
                            showRare = updatedRareValue;
                            if(!currencyChanged) {
                                showHideRareOnly = true;
                            }
                        }

                        // Reload view based on currency change and/or rare value change
                        if(currencyChanged || showHideRareOnly) {
                            // Rebuilds only when something changed, so closing the dialog
                            // unchanged leaves the typed counts and views as they are.
                            setupView();
                        }
                    }
                });

                dialog.show();
            }
        });
    }

    @Override
    protected  void onDestroy() {
        // Releases the banner created in onCreate before the activity goes away.
        facebookAdView.destroy();
        super.onDestroy();
    }


    // Load currency data from file
    void loadDataFromFile() {
        TextView titleLabel = findViewById(R.id.titleLabel);
        String json = null;
        try {
            // Reads the whole asset in one read, with the buffer sized by available(), and decodes
            // the bytes as UTF-8.
            InputStream inputStream = getAssets().open("currency_details.json");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            ArrayList<String> fileList = new ArrayList<>();
            // Each element is one currency object. Only its Name is collected here; the full array
            // is kept so setupView can read the other keys.
            currencyObjectArray = new JSONArray(json);
            for (int i = 0; i < currencyObjectArray.length(); i++) {
                JSONObject currencyObject = currencyObjectArray.getJSONObject(i);
                String currencyName = currencyObject.getString("Name");
                fileList.add(currencyName);
            }
            // Keeps the array order, so currencyList element i names currencyObjectArray element
            // i.
            currencyList = fileList.toArray(new String[currencyObjectArray.length()]);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds both row sections from scratch for currentCurrency. It reads the currency's flags
     * and symbols into fields, loads the flag image and inflates one row per note and coin. It
     * then fills each count with a fresh zero or from currentFieldValues, and ends by computing
     * the totals.
     */
    void setupView() {
        TextView titleLabel = findViewById(R.id.titleLabel);
        ImageView leftFlagView = findViewById(R.id.leftFlag);
        ImageView rightFlagView = findViewById(R.id.rightFlag);
        noteView = findViewById(R.id.noteView);
        noteRowsView = findViewById(R.id.noteRowsView);
        coinView = findViewById(R.id.coinView);
        coinRowsView = findViewById(R.id.coinRowsView);

        // Old rows are removed and currentRows restarts, so its indices again line up with
        // currentFieldValues from zero.
        noteRowsView.removeAllViews();
        coinRowsView.removeAllViews();

        currentRows = new ArrayList<>();


        // After a currency switch the stored counts belong to the old currency's rows, so they are
        // discarded and each new row appends a zero instead.
        if(currencyChanged) {
            currentFieldValues.clear();
            currentFieldValues = new ArrayList<>();
        }

        try {
            // An index outside the array throws JSONException. It is caught at the end after the
            // rows were already removed, so the screen then shows no rows.
            currentCurrencyDetails = currencyObjectArray.getJSONObject(currentCurrency);
            name = currentCurrencyDetails.getString("Name");
            shortName = currentCurrencyDetails.getString("ShortName");
            hasNotes = currentCurrencyDetails.getBoolean("HasNotes");
            hasCoins = currentCurrencyDetails.getBoolean("HasCoins");
            hasDecimalNotes = currentCurrencyDetails.getBoolean("HasDecimalNotes");
            hasDecimalCoins = currentCurrencyDetails.getBoolean("HasDecimalCoins");

            titleLabel.setText(name);
            // The flag asset name is the lower-cased ShortName plus .png. If the asset cannot be
            // opened, the trace is printed and the previous flag images stay.
            String flagName = shortName.toLowerCase();
            try {
                InputStream inputStream = getAssets().open(flagName + ".png");
                Drawable flagImage = Drawable.createFromStream(inputStream, null);
                inputStream.close();
                rightFlagView.setImageDrawable(flagImage);
                leftFlagView.setImageDrawable(flagImage);
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }

            // Index into currentFieldValues, shared by note rows and then coin rows
            int currentFieldValueIndex = 0;

            if(hasNotes) {
                noteView.setVisibility(View.VISIBLE);
                // Notes is stored as a string holding a JSON array, so it is parsed a second time
                // here.
                String notesJSONArrayString = currentCurrencyDetails.getString("Notes");
                notes = new JSONArray(notesJSONArrayString);
                noteSymbol = currentCurrencyDetails.getString("NoteSymbol");
                // A value of 0 puts the symbol before amounts and any other value puts it after,
                // as applied in calculateRowTotal and displayNoteSubTotal.
                noteSymbolPosition = currentCurrencyDetails.getInt("NoteSymbolPosition");

                for (int i = 0; i<notes.length(); i++) {
                    JSONObject currentNoteObject = notes.getJSONObject(i);
                    Boolean rare = currentNoteObject.getBoolean("Rare");
                    Boolean hasDecimalNote = currentNoteObject.getBoolean("HasDecimal");
                    double noteValue = currentNoteObject.getDouble("Multiplier");
                    String noteLabel = currentNoteObject.getString("Label");

                    LayoutInflater inflater = getLayoutInflater();
                    // Inflated with noteRowsView as parent for layout parameters but not attached;
                    // only visible rows are attached below.
                    final LinearLayout currentRowView = (LinearLayout) inflater.inflate(R.layout.calculator_row, noteRowsView, false);

                    TextView denominationLabel = currentRowView.findViewById(R.id.denominationLabel);
                    TextView totalLabel = currentRowView.findViewById(R.id.totalLabel);
                    final EditText noteCountTextField = currentRowView.findViewById(R.id.countTextField);

                    // Rare denominations get grey labels, and every other denomination gets black.
                    if(rare) {
                        denominationLabel.setTextColor(Color.GRAY);
                        totalLabel.setTextColor(Color.GRAY);
                    }
                    else {
                        denominationLabel.setTextColor(Color.BLACK);
                        totalLabel.setTextColor(Color.BLACK);
                    }

                    // For example, a Label of 20 is shown as "20 ×".
                    denominationLabel.setText(noteLabel + " ×");

                    // New users and currency switches append a zero per row, growing
                    // currentFieldValues in row order. Otherwise the saved count at this row's
                    // index goes into the field, with 0 shown as an empty field.
                    if(isNewUser || currencyChanged) {
                        currentFieldValues.add(0);
                    }
                    else {
                        // Set current values in cells; if value > 0
                        int currentFieldValue = currentFieldValues.get(currentFieldValueIndex);
                        if(currentFieldValue > 0) {
                            noteCountTextField.setText(Integer.toString(currentFieldValue));
                        }
                        else {
                            noteCountTextField.setText("");
                        }
                    }

                    // The watcher is attached after the restored text is set, so restoring counts
                    // does not trigger a recalculation per row; later edits each recompute every
                    // total.
                    noteCountTextField.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            if(noteCountTextField.length() > 0) {
                                int noteCountAmount = Integer.parseInt(charSequence.toString());
                            }
                            calculateTotal();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    // Every row goes into currentRows, hidden or shown, so indices stay aligned
                    // with currentFieldValues and with the order calculateTotal walks.
                    currentRows.add(currentRowView);

                    // Advances for hidden rows too, keeping the shared index in step with
                    // currentRows.
                    currentFieldValueIndex++;

                    // A rare row is attached only when showRare is set. A hidden row still holds
                    // its count, so it is saved and restored.
                    if(!rare || showRare) {
                        noteRowsView.addView(currentRowView);
                    }
                }
            }
            else {
                // GONE removes the note section from the layout entirely for coin-only currencies.
                noteView.setVisibility(View.GONE);
            }

            // Coins continue at the shared index after the notes. With 7 notes, the first coin row
            // reads and writes currentFieldValues index 7.
            if(hasCoins) {
                coinView.setVisibility(View.VISIBLE);
                String coinsJSONArrayString = currentCurrencyDetails.getString("Coins");
                // Coins is also a string holding a JSON array, parsed the same way as Notes.
                coins = new JSONArray(coinsJSONArrayString);
                coinSymbol = currentCurrencyDetails.getString("CoinSymbol");
                coinSymbolPosition = currentCurrencyDetails.getInt("CoinSymbolPosition");

                for (int i = 0; i<coins.length(); i++) {
                    JSONObject currentCoinObject = coins.getJSONObject(i);
                    Boolean rare = currentCoinObject.getBoolean("Rare");
                    Boolean hasDecimalCoin = currentCoinObject.getBoolean("HasDecimal");
                    double coinValue = currentCoinObject.getDouble("Multiplier");
                    String coinLabel = currentCoinObject.getString("Label");

                    LayoutInflater inflater = getLayoutInflater();
                    // As with notes, the row is inflated for coinRowsView's layout parameters and
                    // attached only if visible.
                    final LinearLayout currentRowView = (LinearLayout) inflater.inflate(R.layout.calculator_row, coinRowsView, false);

                    TextView denominationLabel = currentRowView.findViewById(R.id.denominationLabel);
                    TextView totalLabel = currentRowView.findViewById(R.id.totalLabel);
                    final EditText coinCountTextField = currentRowView.findViewById(R.id.countTextField);

                    if(rare) {
                        denominationLabel.setTextColor(Color.GRAY);
                        totalLabel.setTextColor(Color.GRAY);
                    }
                    else {
                        denominationLabel.setTextColor(Color.BLACK);
                        totalLabel.setTextColor(Color.BLACK);
                    }

                    denominationLabel.setText(coinLabel + " ×");

                    // Set current values in cells; if value > 0
                    if(isNewUser || currencyChanged) {
                        // Appends a zero after the note zeros, so the list ends up with one entry
                        // per note and coin row.
                        currentFieldValues.add(0);
                    }
                    else {
                        int currentFieldValue = currentFieldValues.get(currentFieldValueIndex);
                        if(currentFieldValue > 0) {
                            coinCountTextField.setText(Integer.toString(currentFieldValue));
                        }
                        else {
                            coinCountTextField.setText("");
                        }
                    }



                    // Attached after the restored text, for the same reason as the note watcher.
                    coinCountTextField.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            if(coinCountTextField.length() > 0) {
                                int coinCountAmount = Integer.parseInt(charSequence.toString());
                            }
                            calculateTotal();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    currentRows.add(currentRowView);

                    currentFieldValueIndex++;

                    // Hidden rare coins stay in currentRows with their counts but are not shown.
                    if(!rare || showRare) {
                        coinRowsView.addView(currentRowView);
                    }
                }
            }
            else {
                // GONE removes the coin section when the currency has no coins.
                coinView.setVisibility(View.GONE);
            }

            // The rows now hold the counts, so a later rebuild keeps them as an existing user's.
            isNewUser = false;
            // Fills every row label and subtotal now, since the counts restored above were set
            // before any watcher could compute them.
            calculateTotal();
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Multiplies the count by the denomination's Multiplier, writes the row's total label and
     * returns the unrounded product. For example, 3 × 20 with HasDecimal false shows "60", and 3 ×
     * 0.25 with HasDecimal true shows "0.75". The symbol and its position come from the note
     * settings whenever the currency has notes, and from the coin settings otherwise.
     */
    double calculateRowTotal(double count, JSONObject currentObject, LinearLayout currentLinearLayout) {
        double returnRowTotal = 0;
        try {
            Boolean hasDecimal = currentObject.getBoolean("HasDecimal");
            double multiplier = currentObject.getDouble("Multiplier");
            returnRowTotal = count * multiplier;

            TextView totalTextView = currentLinearLayout.findViewById(R.id.totalLabel);

            // %.0f rounds to a whole number; the rounding affects only the label, never the
            // returned value.
            String formattedString = String.format("%.0f", returnRowTotal);
            if(hasDecimal)
                formattedString = String.format("%.2f", returnRowTotal);

            if(hasNotes) {
                if(noteSymbolPosition == 0) {
                    totalTextView.setText("= " + noteSymbol + " " + formattedString);
                }
                else {
                    totalTextView.setText("= " + formattedString + " " + noteSymbol);
                }
            }
            else {
                if(coinSymbolPosition == 0) {
                    totalTextView.setText("= " + coinSymbol + " " + formattedString);
                }
                else {
                    totalTextView.setText("= " + formattedString + " " + coinSymbol);
                }
            }
        }
        catch (JSONException ex) {
            // A missing HasDecimal or Multiplier key leaves the label untouched and makes the row
            // count as 0.
            ex.printStackTrace();
        }
        return returnRowTotal;
    }

    /**
     * Uses two decimals only when HasDecimalNotes is set, and places the note symbol before or
     * after the amount by NoteSymbolPosition.
     */
    void displayNoteSubTotal(double subTotalAmount) {
        TextView subTotalLabel = noteView.findViewById(R.id.noteSubTotalLabel);
        String formattedString = String.format("%.0f", subTotalAmount);
        if(hasDecimalNotes)
            formattedString = String.format("%.2f", subTotalAmount);
        if(noteSymbolPosition == 0) {
            subTotalLabel.setText(noteSymbol + " " + formattedString);
            }
        else {
            subTotalLabel.setText(formattedString + " " + noteSymbol);
            }
    }

    /**
     * Uses two decimals when HasDecimalCoins is set. The symbol is the note symbol whenever the
     * currency has notes, and the coin symbol only for coin-only currencies.
     */
    void displayCoinSubTotal(double subTotalAmount) {
        TextView subTotalLabel = coinView.findViewById(R.id.coinSubTotalLabel);
        String formattedString = String.format("%.0f", subTotalAmount);
        if(hasDecimalCoins)
            formattedString = String.format("%.2f", subTotalAmount);
        if(hasNotes) {
            if(noteSymbolPosition == 0) {
                subTotalLabel.setText(noteSymbol + " " + formattedString);
            }
            else {
                subTotalLabel.setText(formattedString + " " + noteSymbol);
            }
        }
        else {
            if (coinSymbolPosition == 0) {
                subTotalLabel.setText(coinSymbol + " " + formattedString);
            } else {
                subTotalLabel.setText(formattedString + " " + coinSymbol);
            }
        }
    }

    /**
     * Walks the notes and then the coins in JSON order, pairing each with currentRows through a
     * running index. For each row it reads the field's count, writes it back to
     * currentFieldValues, updates the row label and adds the total to a subtotal if the row is
     * visible. It finally shows the subtotals and the grand total.
     */
    void calculateTotal() {
        try {
            double noteSubTotal = 0;
            double coinSubTotal = 0;

            int currentRowIndex = 0;

            double currentValue;
            double currentRowTotal;

            if(hasNotes) {
                for (int i = 0; i < notes.length(); i++) {
                    JSONObject currentObject = notes.getJSONObject(i);
                    LinearLayout currentLinearLayout = currentRows.get(currentRowIndex);
                    final EditText currentEntryField = currentLinearLayout.findViewById(R.id.countTextField);
                    if(currentEntryField.getText().toString().length() > 0) {
                        // The int count is widened to double for the multiplication, and the cast
                        // back to int when storing it loses nothing.
                        currentValue = Integer.parseInt(currentEntryField.getText().toString());
                    }
                    else {
                        currentValue = 0;
                    }
                    // Counts are copied back so saveData stores them; an empty field is stored as 0.
                    currentFieldValues.set(currentRowIndex, (int) currentValue);
                    currentRowTotal = calculateRowTotal(currentValue, currentObject, currentLinearLayout);
                    Boolean rare = currentObject.getBoolean("Rare");
                    // A rare row hidden by the setting still gets a row total and keeps its count,
                    // but is left out of the subtotal, so hiding it changes the sum.
                    if(!rare || showRare) {
                        noteSubTotal = noteSubTotal + currentRowTotal;
                    }
                    currentRowIndex++;
                }
                displayNoteSubTotal(noteSubTotal);
            }

            if(hasCoins) {
                for (int i = 0; i < coins.length(); i++) {
                    JSONObject currentObject = coins.getJSONObject(i);
                    LinearLayout currentLinearLayout = currentRows.get(currentRowIndex);
                    final EditText currentEntryField = currentLinearLayout.findViewById(R.id.countTextField);
                    if (currentEntryField.getText().toString().length() > 0) {
                        currentValue = Integer.parseInt(currentEntryField.getText().toString());
                    } else {
                        currentValue = 0;
                    }
                    currentFieldValues.set(currentRowIndex, (int) currentValue);
                    currentRowTotal = calculateRowTotal(currentValue, currentObject, currentLinearLayout);
                    Boolean rare = currentObject.getBoolean("Rare");
                    if(!rare || showRare) {
                        coinSubTotal = coinSubTotal + currentRowTotal;
                    }
                    currentRowIndex++;
                }
                displayCoinSubTotal(coinSubTotal);
            }

            // For example, note rows of 3 × 20 and coin rows of 4 × 0.5 give subtotals of 60 and 2
            // and a grand total of 62.
            double grandTotal = noteSubTotal + coinSubTotal;
            TextView grandTotalLabel = findViewById(R.id.grandTotalLabel);
            String formattedString = String.format("%.0f", grandTotal);
            // The grand total's decimals follow HasDecimalCoins, and its symbol follows the same
            // note-first rule as the coin subtotal.
            if(hasDecimalCoins)
                formattedString = String.format("%.2f", grandTotal);
            if(hasNotes) {
                if (noteSymbolPosition == 0) {
                    grandTotalLabel.setText(noteSymbol + " " + formattedString);
                } else {
                    grandTotalLabel.setText(formattedString + " " + noteSymbol);
                }
            }
            else {
                if (coinSymbolPosition == 0) {
                    grandTotalLabel.setText(coinSymbol + " " + formattedString);
                } else {
                    grandTotalLabel.setText(formattedString + " " + coinSymbol);
                }
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empties every row, hidden rare rows too, and stores a zero for each.
     */
    void clearAll() {
        EditText currentEntryField;
        for(int i = 0; i < currentRows.size(); i++) {
            LinearLayout currentLinearLayout = currentRows.get(i);
            currentEntryField = currentLinearLayout.findViewById(R.id.countTextField);
            // setText fires the row's watcher, so totals are recomputed as each row empties. The
            // final call below still refreshes the labels when there are no rows.
            currentEntryField.setText("");
            // Index i addresses both lists, because currentRows and currentFieldValues share the
            // same row order.
            currentFieldValues.set(i, 0);
        }
        calculateTotal();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opens the analytics session configured in onCreate.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The state is written at both pause and stop; each write replaces the whole file, so the
        // later one wins.
        saveData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Record user's last session details
        saveData();
        // Closes the analytics session opened in onStart.
        FlurryAgent.onEndSession(this);
    }

    // Save the user's current settings
    void saveData() {
        try {
            JSONObject saveObject = new JSONObject();
            JSONArray currentFieldValuesArray = new JSONArray(currentFieldValues);

            // Create JSON of Save Object
            saveObject.put("IsExistingUser","Existing User");
            saveObject.put("VersionNumber", 2.0);
            saveObject.put("Currency", currentCurrency);
            saveObject.put("ShowRare", showRare);
            // Built from currentFieldValues, so its length matches the rows of the most recently
            // built currency.
            saveObject.put("CurrentFieldValues", currentFieldValuesArray);

            String saveDetails = saveObject.toString();

            // Write to disk data at key "CurrentCurrency"
            try {
                // MODE_PRIVATE replaces any earlier contents rather than appending.
                FileOutputStream fos = openFileOutput("CurrentCurrency", Context.MODE_PRIVATE);
                fos.write(saveDetails.getBytes());
                fos.close();
            }
            catch (IOException ex) {
            }
        }
        catch (JSONException ex) {
        }
    }

    // Load the user's last settings
    void loadData() {

        try {
            FileInputStream fis = openFileInput("CurrentCurrency");
            BufferedInputStream bis = new BufferedInputStream(fis);
            StringBuffer b = new StringBuffer();
            // Reads one byte at a time while the stream reports bytes available, casting each byte
            // directly to a char.
            while (bis.available() != 0) {
                char c = (char) bis.read();
                b.append(c);
            }
            bis.close();
            fis.close();
            try {
                JSONObject saveObject = new JSONObject(b.toString());
                currentCurrency = saveObject.getInt("Currency");
                showRare = saveObject.getBoolean("ShowRare");
                // A missing or non-array CurrentFieldValues throws JSONException, which falls
                // through to the first-run defaults below.
                JSONArray currentFieldValuesArray = saveObject.getJSONArray("CurrentFieldValues");
                if(currentFieldValuesArray != null) {
                    for(int i = 0; i < currentFieldValuesArray.length(); i++) {
                        currentFieldValues.add(currentFieldValuesArray.getInt(i));
                    }
                }
                // Existing user, so setupView places these counts into the rows instead of
                // appending zeros.
                isNewUser = false;
            }
            catch (JSONException ex) {
                // An unreadable save file starts like a first run, with no counts half-restored.
                isNewUser = true;
                // Defaults to entry 21 of currencyList with rare rows hidden.
                currentCurrency = 21;
                showRare = false;
                currentFieldValues.clear();
            }
        }
        catch(IOException ex) {
            // A missing save file gives the same defaults, while currentFieldValues stays empty as
            // onCreate created it.
            isNewUser = true;
            currentCurrency = 21;
            showRare = false;
        }
    }

    /**
     * Lets anonymous listeners pass the activity itself to the Dialog constructor.
     */
    final Context context = this;

    /**
     * Set by loadData and cleared at the end of each setupView; when true, setupView appends zeros
     * instead of reading saved counts.
     */
    Boolean isNewUser;
    /**
     * Currency names in asset order; a name's index equals the picker value and currentCurrency.
     */
    String[] currencyList;
    JSONArray currencyObjectArray;
    /**
     * Index into both currencyObjectArray and currencyList, saved and restored across sessions.
     */
    int currentCurrency;
    Boolean showRare;
    /**
     * Set by the settings dialog for one visit: currencyChanged makes the rebuild discard counts,
     * while showHideRareOnly asks for a rebuild that keeps them.
     */
    Boolean currencyChanged;
    Boolean showHideRareOnly;
    /**
     * One count per row, notes first and then coins, in the same order as currentRows, and saved
     * as a JSON array.
     */
    ArrayList<Integer> currentFieldValues;

    JSONObject currentCurrencyDetails;
    LinearLayout noteView;
    LinearLayout coinView;
    LinearLayout noteRowsView;
    LinearLayout coinRowsView;
    /**
     * Every inflated row of the current currency, including hidden rare ones, in note-then-coin
     * order.
     */
    ArrayList<LinearLayout> currentRows;

    String  name,
            shortName;
    /**
     * Read from the current currency's JSON; HasDecimalNotes and HasDecimalCoins choose
     * two-decimal formatting for the subtotals and grand total.
     */
    Boolean hasNotes,
            hasCoins,
            hasDecimalNotes,
            hasDecimalCoins;

    /**
     * Note definitions of the current currency, read only while hasNotes is true.
     */
    JSONArray notes;
    String noteSymbol;
    /**
     * A value of 0 places noteSymbol before amounts; any other value places it after.
     */
    int noteSymbolPosition;

    JSONArray coins;
    String coinSymbol;
    /**
     * Used, as for notes, only when the currency has no notes, where 0 means the symbol comes
     * first.
     */
    int coinSymbolPosition;

    /**
     * Created in onCreate and destroyed in onDestroy.
     */
    private AdView facebookAdView;
}
