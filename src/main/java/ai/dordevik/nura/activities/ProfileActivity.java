/*
 * Shows and edits the signed-in user's profile: gender, birth year, height and weight. Each resume
 * opens a loading dialog and, a second later, requests the user record; that result fills gender
 * and birth year and then chains the meta-user request, whose result fills height and weight. All
 * network replies come back through one RestClient listener and are routed by request code. Saving
 * sends both update requests together, and the first successful reply closes the saving dialog and
 * leaves the screen. The fields item, USER_ID, dialog and the which*Index positions are shared
 * between the pickers, the result handlers and the update methods.
 */
package ai.dordevik.nura.activities;

import ai.dordevik.nura.R;
import ai.dordevik.nura.models.DfxToken;
import ai.dordevik.nura.models.History;
import ai.dordevik.nura.models.ProfileId;
import ai.dordevik.nura.network.RestClient;
import ai.dordevik.nura.room.AppDatabase;
import ai.dordevik.nura.utils.Demographics;
import ai.dordevik.nura.utils.NetworkReceiver;
import ai.dordevik.nura.utils.UnitLocale;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.hockeyapp.android.CrashManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Log tag used by onResume and by the getUser timer task.
     */
    private String TAG = "AnuProfileActivity";
    TextView status;
    /**
     * Picker-backed fields: the result handlers fill them, and updateMUser and updateUser read
     * them back when saving.
     */
    EditText et_weight,et_height, et_gender, et_birth;
    private String Weight,Height;
    /**
     * The loading or saving dialog on screen now; loadUser and onButtonSave each replace it with a
     * new one, and the result handlers and showDialog dismiss it.
     */
    private Dialog dialog;
    private int connectRetries = 0;
    private String userToken;
    /**
     * Static, so the ID taken from the last user result is shared by every instance; getMUser and
     * updateMUser send it with the token.
     */
    private static String USER_ID;
    /**
     * item is the gender code (0 male, 1 female, 2 other, 3 unknown), shared by onResultGetUser,
     * the gender picker and updateUser; the which*Index values are the list positions each picker
     * opens scrolled to.
     */
    private int item,whichWeightIndex,whichHeightIndex,whichGenderIndex,whichYearIndex;
    /**
     * Used only by showDialog, to choose between the no-network and the server-error message.
     */
    private NetworkReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the profile loads. The flag is cleared again after a
        // meta-user result that holds a height and a weight.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_profile);

        // Created before any request is sent, because showDialog reads it when an IO error is
        // reported.
        networkReceiver = new NetworkReceiver(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Clears all four stored demographics before the profile is fetched, so only values from
        // this screen's results are stored; onResultGetUser writes gender and age and
        // onResultGetMetaUser writes height and weight.
        Demographics.getInstance(this).delete(Demographics.TYPE.WEIGHT);
        Demographics.getInstance(this).delete(Demographics.TYPE.GENDER);
        Demographics.getInstance(this).delete(Demographics.TYPE.AGE);
        Demographics.getInstance(this).delete(Demographics.TYPE.HEIGHT);

        // The user token sent with every request this screen makes.
        userToken = DfxToken.getInstance(this).read(DfxToken.TYPE.USER);
        et_height = (EditText) findViewById(R.id.et_height);
        et_weight = (EditText) findViewById(R.id.et_weight);
        et_gender = (EditText) findViewById(R.id.et_gender);
        et_birth = (EditText) findViewById(R.id.et_birth);
        status = (TextView) findViewById(R.id.status);

        // One listener handles every reply for this screen; onResult picks a handler by request
        // code, and codes not listed here are ignored.
        RestClient.getInstance().setListener(new RestClient.Listener() {
            @Override
            public void onResult(int requestCode, String result) {
                switch(requestCode) {
                    // Get user
                    case 202:
                    {
                        onResultGetUser(result);
                        break;
                    }
                    // Update user
                    case 208:
                    {
                        onResultUpdateUser(result);
                        break;
                    }
                    // Get meta user
                    case 301:
                    {
                        onResultGetMetaUser(result);
                        break;
                    }
                    // Update meta user
                    case 303:
                    {
                        onResultUpdateMetaUser(result);
                        break;
                    }
                }
            }

            @Override
            public void onError(String msg, int requestCode) {
                // Errors are acted on for request codes 202 and 208 only; any other code, or any
                // other message for these codes, falls through with no effect.
                switch(requestCode) {
                    // Get user
                    case 202:
                    {
                        // An IO failure shows the timed error dialog, which then leaves this
                        // screen.
                        if (msg.equals("IO_EXCEPTION")) {
                            showDialog();
                        } else if (msg.equals("EXPIRED_LICENSE")) {
                            // An expired licence signs the user out: it deletes the user token,
                            // all stored measurements, the profile ID and the in-memory history,
                            // then opens the landing screen.
                            DfxToken.getInstance(ProfileActivity.this).delete(DfxToken.TYPE.USER);
                            AppDatabase.getInstance(ProfileActivity.this).deleteAllMeasurements();

                            ProfileId.getInstance(ProfileActivity.this).delete(ProfileId.TYPE.USER);
                            History.getInstance().clear();
                            Intent signout = new Intent(ProfileActivity.this, LandingActivity.class);
                            // NEW_TASK with CLEAR_TASK empties the back stack, so the landing
                            // screen becomes the root and Back cannot return to this profile.
                            signout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(signout);
                            finish();
                        }
                        break;
                    }
                    // Update user
                    case 208:
                    {
                        if (msg.equals("IO_EXCEPTION")) {
                            showDialog();
                        } else if (msg.equals("EXPIRED_LICENSE")) {
                            DfxToken.getInstance(ProfileActivity.this).delete(DfxToken.TYPE.USER);
                            AppDatabase.getInstance(ProfileActivity.this).deleteAllMeasurements();

                            ProfileId.getInstance(ProfileActivity.this).delete(ProfileId.TYPE.USER);
                            History.getInstance().clear();
                            Intent signout = new Intent(ProfileActivity.this, LandingActivity.class);
                            signout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(signout);
                            finish();
                        }
                        break;
                    }
                }
            }
        });
        // setup builds the picker lists and click listeners before the save button is disabled; a
        // picker then enables the button again when it opens.
        setup();

        // Initialize button save
        enableButtonSave(false);
    }

    /**
     * Handles the meta-user reply. It stores height and weight as centimetres and kilograms with
     * spaces removed, then shows them in the locale's units. A null result leaves everything as it
     * is, and the loading dialog stays open.
     */
    private void onResultGetMetaUser(String result){

        if (result != null) {
            JSONObject reader;
            try {
                // getString throws if either key is missing, which skips the rest of the try
                // block; the loading dialog is still dismissed after the catch.
                reader = new JSONObject(result);

                // Reading the logged in users preferences
                String height = reader.getString("height");
                String weight = reader.getString("weight");

                // Removes spaces so the stored values and the parseInt calls below get bare
                // digits.
                height = height.replace(" ", "");
                weight = weight.replace(" ", "");

                // Store the values in the demographics
                Demographics.getInstance(this).write(Demographics.TYPE.HEIGHT, height);
                Demographics.getInstance(this).write(Demographics.TYPE.WEIGHT, weight);

                // Allow the screen to turn off again
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Imperial display converts the stored metric values, while the stored
                // demographics stay metric.
                if (UnitLocale.getDefault() == UnitLocale.Imperial) {
                    // Converting height from cm to feet & inch
                    double heightInCm = height.isEmpty() ? 0 : Integer.parseInt(height);
                    // Integer division truncates to whole feet; the remainder in inches is rounded
                    // HALF_UP on its own. Example: 170 cm gives 5 ft, 170/2.54 - 60 = 6.93, shown
                    // as 5'7". A remainder that rounds up to 12 is carried into the next foot.
                    int feet = (int)(heightInCm / 30.48);
                    double inches = heightInCm / 2.54 - (feet * 12);

                    BigDecimal bigD = new BigDecimal(inches);
                    bigD = bigD.setScale(0, RoundingMode.HALF_UP);
                    int result_inches = (int)bigD.doubleValue();
                    if (result_inches == 12) {
                        feet++;
                        result_inches = 0;
                    }

                    // Converting kg to lb
                    double w = weight.isEmpty() ? 0 : Integer.parseInt(weight);
                    double weightInLb = w * 2.2; // 1 kg = 2.2 lb

                    bigD = new BigDecimal(weightInLb);
                    bigD = bigD.setScale(0, RoundingMode.HALF_UP);
                    int result_lb = (int)bigD.doubleValue();

                    // Builds the feet-and-inches text, such as 5'7"; updateMUser splits this same
                    // layout on the apostrophe when saving.
                    String h = String.valueOf(feet).concat("'").concat(String.valueOf(result_inches).concat("\""));
                    String wgt = String.valueOf(result_lb).concat( " " + getResources().getString(R.string.lbs));

                    // An empty height or weight stays empty, as in the metric branch below.
                    et_height.setText(height.isEmpty() ? "" : h);
                    et_weight.setText(weight.isEmpty() ? "" : wgt);
                } else {
                    // Metric
                    if (!height.isEmpty()){
                        et_height.setText(height.concat(" " + getResources().getString(R.string.cm)));
                    } else {
                        et_height.setText(height);
                    }
                    if (!weight.isEmpty()){
                        et_weight.setText(weight.concat(" " + getResources().getString(R.string.kg)));
                    } else {
                        et_weight.setText(weight);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Dismiss Loading dialog
            dialog.dismiss();
        }
    }

    /**
     * Handles the user reply. It maps the gender text to item, shows gender, email and birth year,
     * stores gender and age, and then requests the meta user. A null result does nothing.
     */
    private void onResultGetUser(String result){

        if (result != null) {
            JSONObject reader;
            try {
                reader = new JSONObject(result);

                // Reading the logged in users preferences
                String id = reader.getString("ID");
                String email = reader.getString("Email");
                String gender = reader.getString("Gender");
                String dob = reader.getString("DateOfBirth");

                // Kept for the chained meta-user request and for the later meta-user update.
                USER_ID = id;

                // Initialize profile drop down dialog
                switch (gender){
                    case "male":
                        item = 0;
                        break;
                    case "female":
                        item = 1;
                        break;
                    case "other":
                        item = 2;
                        break;
                    default:
                        item = 3;
                        break;
                }

                // Looks up the same view as the et_gender field.
                EditText tv_gender = (EditText) findViewById(R.id.et_gender);
                switch (item){
                    case 0:
                        tv_gender.setText(getResources().getString(R.string.Male));
                        break;
                    case 1:
                        tv_gender.setText(getResources().getString(R.string.Female));
                        break;
                    case 2:
                        tv_gender.setText(getResources().getString(R.string.Other));
                        break;
                    case 3:
                        tv_gender.setText("");
                        break;
                }

                // No email address: label the field as mobile number
                if (email.equals("null")){
                    TextView lbl_email = (TextView) findViewById(R.id.lbl_email);
                    lbl_email.setText(getResources().getString(R.string.Mobile_Number) +  ":");
                    TextView tv_email = (TextView) findViewById(R.id.tv_email);
                    tv_email.setTextColor(Color.LTGRAY);
                } else { // We have an email address to display
                    TextView tv_email = (TextView) findViewById(R.id.tv_email);
                    tv_email.setTextColor(Color.LTGRAY);
                    tv_email.setText(email);
                }

                // Extract the birth year from the date of birth
                int yearOfBirth = 0;
                // Removes "-01-01" to leave only the year, so a stored value of the form
                // yyyy-01-01 becomes yyyy; updateUser appends the same suffix when saving.
                String birthYear = dob.replace("-01-01", "");
                // A missing date of birth arrives as the text "null" and becomes an empty string
                // here, which leaves the birth year and the age empty.
                birthYear = birthYear.replace("null", "");

                // parseInt runs only on a non-empty year.
                if (!birthYear.isEmpty()) yearOfBirth = Integer.parseInt(birthYear);

                Calendar calendar = Calendar.getInstance();
                int currentYear = calendar.get(Calendar.YEAR);

                // Age is the current calendar year minus the birth year, so it ignores the day of
                // the year; with no birth year, an empty age is stored.
                String age = birthYear.isEmpty() ? "" : String.valueOf(currentYear - yearOfBirth);

                // Store gender and age in the demographics
                Demographics.getInstance(this).write(Demographics.TYPE.GENDER, gender);
                Demographics.getInstance(this).write(Demographics.TYPE.AGE, age);

                EditText tv_birth = (EditText) findViewById(R.id.et_birth);
                tv_birth.setText(birthYear);

                // The meta-user request needs USER_ID, so it is chained here after the user result
                // rather than sent in parallel. Its result dismisses the loading dialog opened in
                // loadUser.
                if (!USER_ID.isEmpty()){
                    getMUser();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the meta-user update reply. A body that parses as a JSON object counts as success:
     * the saving dialog closes and the screen is left with the same transition that onBackPressed
     * uses. A body that doesn't parse only prints the stack trace, so the dialog stays open.
     */
    private void onResultUpdateMetaUser(String result) {

        if (result != null) {
            JSONObject reader;
            try {
                reader = new JSONObject(result);

                // Dismiss dialog when data saved successfully
                dialog.dismiss();
                // Return to the previous screen
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_from_left, R.anim.fade_out);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same success handling as onResultUpdateMetaUser, for the user update reply. Save sends both
     * updates, so whichever reply arrives first closes the dialog and leaves the screen.
     */
    private void onResultUpdateUser(String result) {

        if (result != null) {
            JSONObject reader;
            try {
                reader = new JSONObject(result);

                // Dismiss dialog when data saved successfully
                dialog.dismiss();
                // Return to the previous screen
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_from_left, R.anim.fade_out);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each resume registers crash reporting and refetches the whole profile, which also opens a
     * new loading dialog.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "OnResume");
        super.onResume();
        checkForCrashes();
        loadUser();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.fade_out);
    }

    /**
     * Registers this activity with the crash reporting library.
     */
    private void checkForCrashes() {
        CrashManager.register(this);
    }

    /**
     * Opens the loading dialog, then requests the user record one second later from a Timer
     * thread. The dialog is dismissed by onResultGetMetaUser or by showDialog.
     */
    private void loadUser(){
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.loading_dlg);
        dialog.getWindow().setGravity(Gravity.CENTER);
        TextView tv_logging_out = (TextView) dialog.findViewById(R.id.tv_logging_out);
        tv_logging_out.setText(getResources().getString(R.string.Loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.animDialog;
        // A dialog built just above is not showing yet, so this always reaches show().
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.show();
        }
        // The task cancels its own Timer first, so it runs only once, then sends the request off
        // the UI thread.
        Timer mTimer = new Timer();
        mTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        mTimer.cancel();
                        RestClient.getInstance().getUser(userToken);
                        Log.d(TAG, "getUser");
                    }
                },
                1000
        );
    }

    /**
     * Needs USER_ID from onResultGetUser, which is why only that handler calls it.
     */
    private void getMUser(){
        RestClient.getInstance().getMUser(userToken, USER_ID);
    }

    /**
     * Reads height and weight back from their fields, converts imperial values to centimetres and
     * kilograms, and sends them as whole numbers. An empty field is sent as an empty string.
     */
    private void updateMUser(){
        String h,w;
        if (UnitLocale.getDefault() == UnitLocale.Imperial){
            // Processing height for updating user preference
            String hgt = et_height.getText().toString().replaceAll("[a-zA-Z]", "");
            hgt = hgt.replace(" ", "");
            System.out.println("Height " + hgt);

            // An empty height or weight is sent empty, as the metric branch below does.
            h = "";
            w = "";
            if (!hgt.isEmpty()) {
                // Example: "5'7\"" splits into "5" and "7\""; the trailing quote is cut to leave
                // "7", giving 5*12+7 = 67 in, 67*2.54 = 170.18, and 170 after rounding.
                String[] parts = hgt.split("'");
                String ft = parts[0];

                String n = parts[1];// inches with trailing \"
                n = n.substring(0, n.length() - 1);// inches only

                int totalInches = Integer.parseInt(ft) * 12 + Integer.parseInt(n);
                double inchesToCm = totalInches * 2.54; // Convert total inches to cm
                BigDecimal bigD = new BigDecimal(inchesToCm);
                bigD = bigD.setScale(0, RoundingMode.HALF_UP);  // Round result to nearest int
                int result = (int)bigD.doubleValue();
                h = String.valueOf(result);
            }

            // Processing weight for updating user preference
            String wgt = et_weight.getText().toString().replaceAll("\\D*", "");
            if (!wgt.isEmpty()) {
                double w_in = Integer.parseInt(wgt);
                double lbToKgs = w_in / 2.2; // Convert lb to kg
                BigDecimal bigD = new BigDecimal(lbToKgs);
                bigD = bigD.setScale(0, RoundingMode.HALF_UP);  // Round result to nearest int
                int result = (int)bigD.doubleValue();
                w = String.valueOf(result);
            }
        } else {
            // Metric values are already in centimetres and kilograms, so only the digits are kept:
            // "170 cm" becomes "170".
            h = et_height.getText().toString().replaceAll("\\D*", "");
            w = et_weight.getText().toString().replaceAll("\\D*", "");
        }
        RestClient.getInstance().updateMUser(userToken, USER_ID, h, w);
    }

    /**
     * Turns item back into the gender text the server sent, with 3 becoming empty, and rebuilds a
     * full date from the birth year field.
     */
    private void updateUser(){
        String s = "";
        switch (item){
            case 0:
                s = "male";
                break;
            case 1:
                s = "female";
                break;
            case 2:
                s = "other";
                break;
            case 3:
                s = "";
                break;
        }
        // The field holds only a year, so the "-01-01" suffix rebuilds the date format that
        // onResultGetUser stripped.
        String year = et_birth.getText().toString();
        year = year.concat("-01-01");
        RestClient.getInstance().updateUser(userToken, s, year);
    }

    /**
     * Builds the option lists for the four pickers, sets the default positions, and attaches a
     * click listener to each field. Each listener enables Save, opens a titled list dialog
     * scrolled to the remembered position, and writes the chosen text into its field.
     */
    private void setup(){
        String country = Locale.getDefault().getDisplayCountry();

        // Gender spinner list
        List<String> genders = new ArrayList<>();
        // Weight spinner lists
        List<String> weights = new ArrayList<>();
        // Height spinner lists
        List<String> heights = new ArrayList<>();

        // The order Male, Female, Other matches item codes 0 to 2, so a picker position can be
        // stored straight into item.
        genders.add(0, getResources().getString(R.string.Male));
        genders.add(1, getResources().getString(R.string.Female));
        genders.add(2, getResources().getString(R.string.Other));
        // Initialize spinner lists

        if (UnitLocale.getDefault() == UnitLocale.Imperial) {
            // Steps of 5 lb from 50 to 290 give 49 entries; the first and last use the under/over
            // format strings, and the rest read "N lbs".
            for (int i = 50; i <= 290; i += 5) {
                if (i == 50){
                    weights.add(String.format(getResources().getString(R.string.under_lbs), i));
                } else if (i == 290){
                    weights.add(String.format(getResources().getString(R.string.over_lbs), i));
                } else {
                    weights.add(i + " " + getResources().getString(R.string.lbs));
                }
            }
            // "125 lbs" is the entry for i = 125, at index (125-50)/5 = 15; it matches because it
            // is built from the same resource string as the list.
            whichWeightIndex = weights.indexOf("125 " + getResources().getString(R.string.lbs)); // Select default value of 125

            // One entry per inch from 48 to 83, 36 in all, shown as feet'inches; the ends use the
            // under/over formats with feet and inches as arguments.
            for (int i = 48; i <= 83; i++) {
                if (i == 48){
                    int ft = i/12, inch = i%12;
                    heights.add(String.format(getResources().getString(R.string.under_in), ft, inch));
                } else if (i == 83){
                    int ft = i/12, inch = i%12;
                    heights.add(String.format(getResources().getString(R.string.over_in), ft, inch));
                } else {
                    int ft = i/12, inch = i%12;
                    String inches = ft + "'" + inch + "\"";
                    heights.add(inches);
                }
            }
            // 5'2" is i = 62, so the default index is 62-48 = 14.
            whichHeightIndex = heights.indexOf("5'2\""); // Select default value of 5'2"
        }
        else { // Metric system is the default
            // 121 entries, one per kilogram from 25 to 145; the end entries use the under/over
            // formats.
            for (int i = 25; i <= 145; i++) {
                if (i == 25){
                    weights.add(String.format(getResources().getString(R.string.under_kg), i));
                } else if (i == 145){
                    weights.add(String.format(getResources().getString(R.string.over_kg), i));
                } else {
                    weights.add(i + " " + getResources().getString(R.string.kg));
                }
            }
            // "50 kg" is at index 50-25 = 25.
            whichWeightIndex = weights.indexOf("50 " + getResources().getString(R.string.kg)); // Select default value of 50kg

            // 96 entries, one per centimetre from 100 to 195, with under/over text at the ends.
            for (int i = 100; i <= 195; i++) {
                if (i == 100){
                    heights.add(String.format(getResources().getString(R.string.under_cm), i));
                } else if (i == 195){
                    heights.add(String.format(getResources().getString(R.string.over_cm), i));
                } else {
                    heights.add(i + " " + getResources().getString(R.string.cm));
                }
            }
            // "150 cm" is at index 150-100 = 50.
            whichHeightIndex = heights.indexOf("150 " + getResources().getString(R.string.cm)); // Select default value of 150cm
        }

        /*********************************************************
         * Weight EditText and Adapter
         * *******************************************************/
        final EditText et_weight = (EditText) findViewById(R.id.et_weight);
        // Association between edit text and array adapter
        final ArrayAdapter<String> adapterWeight = new ArrayAdapter<>(ProfileActivity.this, R.layout.spinner_item, weights);
        // Opening the picker counts as an edit and enables Save, even if no entry is then chosen.
        et_weight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView title = new TextView(ProfileActivity.this);

                enableButtonSave(true);

                // You Can Customise your Title here
                title.setText(getResources().getString(R.string.Weight));
                title.setPadding(0, 15, 0, 10);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(Color.BLACK);
                title.setTextSize(22);

                final AlertDialog alertDialog = new AlertDialog.Builder(ProfileActivity.this)
                        .setCustomTitle(title)
                        .setAdapter(adapterWeight, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Keeps the chosen position as text; the field text set next is
                                // what updateMUser reads when saving.
                                Weight = String.valueOf(which);
                                String selectedItem = adapterWeight.getItem(which);

                                et_weight.setText(selectedItem);
                                whichWeightIndex = which;
                                dialog.dismiss();
                            }
                        }).create();
                alertDialog.show();
                // Scrolls the list to the last chosen position, or to the default set above.
                alertDialog.getListView().setSelection(whichWeightIndex);
            }
        });

        /*********************************************************
         * Height EditText and Adapter
         ********************************************************/
        EditText et_height = (EditText) findViewById(R.id.et_height);
        // Association between edit text and array adapter
        final ArrayAdapter<String> adapterHeight = new ArrayAdapter<>(ProfileActivity.this, R.layout.spinner_item, heights);
        // Works the same as the weight picker, on the height list and whichHeightIndex.
        et_height.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableButtonSave(true);

                TextView title = new TextView(ProfileActivity.this);
                // You Can Customise your Title here
                title.setText(getResources().getString(R.string.Height));
                title.setPadding(0, 15, 0, 10);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(Color.BLACK);
                title.setTextSize(22);

                final AlertDialog alertDialog = new AlertDialog.Builder(ProfileActivity.this)
                        .setCustomTitle(title)
                        .setAdapter(adapterHeight, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Height = String.valueOf(which);
                                String selectedItem = adapterHeight.getItem(which);

                                et_height.setText(selectedItem);
                                whichHeightIndex = which;
                                dialog.dismiss();
                            }
                        }).create();
                alertDialog.show();
                alertDialog.getListView().setSelection(whichHeightIndex);
            }
        });

        /*********************************************************
         * Gender EditText and Adapter
         ********************************************************/
        EditText et_gender = (EditText) findViewById(R.id.et_gender);

        // Association between edit text and array adapter
        final ArrayAdapter<String> adapterGender = new ArrayAdapter<>(ProfileActivity.this, R.layout.spinner_item, genders);
        // Works the same as the weight picker, but the chosen position also becomes item, which
        // updateUser turns into the gender text.
        et_gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableButtonSave(true);
                TextView title = new TextView(ProfileActivity.this);

                // You Can Customise your Title here
                title.setText(getResources().getString(R.string.Gender));
                title.setPadding(0, 15, 0, 10);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(Color.BLACK);
                title.setTextSize(22);

                final AlertDialog alertDialog = new AlertDialog.Builder(ProfileActivity.this)
                        .setCustomTitle(title)
                        .setAdapter(adapterGender, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Positions 0 to 2 match the list order above, so item holds a
                                // valid gender code after any choice.
                                item = which;
                                String selectedItem = adapterGender.getItem(item);
                                et_gender.setText(selectedItem);
                                whichGenderIndex = item;
                                dialog.dismiss();
                            }
                        }).create();
                alertDialog.show();
                alertDialog.getListView().setSelection(whichGenderIndex);
            }
        });

        /*********************************************************
         * Birth EditText and Adapter
         ********************************************************/
        // Computing year range
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // The list runs from 113 years before the current year to 13 years before it, 101 entries
        // oldest first; the default index, size minus one, is the most recent year.
        int START_YEAR = 113;
        int END_YEAR = 13;

        List<String> years = new ArrayList<>();
        for (int i = (currentYear - START_YEAR); i <= (currentYear - END_YEAR); i++){
            years.add(i+"");
        }
        // Last element in the year spinner will be used as default
        whichYearIndex = years.size() - 1; // Select default value

        EditText et_birth = (EditText) findViewById(R.id.et_birth);
        // Association between edit text and array adapter
        final ArrayAdapter<String> adapterYear = new ArrayAdapter<String>(ProfileActivity.this, R.layout.spinner_item, years);
        // Same pattern as the other pickers; the field gets the bare year, which updateUser sends
        // with "-01-01" appended.
        et_birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableButtonSave(true);
                TextView title = new TextView(ProfileActivity.this);

                // You Can Customise your Title here
                title.setText(getResources().getString(R.string.Birth_Year));
                title.setPadding(0, 15, 0, 10);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(Color.BLACK);
                title.setTextSize(22);

                final AlertDialog alertDialog = new AlertDialog.Builder(ProfileActivity.this)
                        .setCustomTitle(title)
                        .setAdapter(adapterYear, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                whichYearIndex = which;
                                System.out.println(whichYearIndex);
                                String selectedItem = adapterYear.getItem(which);
                                et_birth.setText(selectedItem);
                                dialog.dismiss();
                            }
                        }).create();
                alertDialog.show();
                alertDialog.getListView().setSelection(whichYearIndex);
            }
        });
    }

    /**
     * Save button handler: opens the saving dialog and, one second later on a Timer thread, sends
     * the meta-user update followed by the user update. Save is disabled straight away and is
     * enabled again only when a picker is opened.
     */
    public void onButtonSave(View view){
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.loading_dlg);
        dialog.getWindow().setGravity(Gravity.CENTER);
        TextView tv_logging_out = (TextView) dialog.findViewById(R.id.tv_logging_out);
        tv_logging_out.setText(getResources().getString(R.string.Saving));
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.animDialog;
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.show();
        }
        // The task cancels its own Timer, so the two updates are sent once per press.
        Timer mTimer = new Timer();
        mTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        mTimer.cancel();
                        updateMUser();
                        updateUser();
                    }
                },
                1000
        );
        enableButtonSave(false);
    }

    /**
     * Enabled, the button text uses the opaque ARGB colour 0xFF364665; disabled, it turns light
     * grey.
     */
    private void enableButtonSave(boolean enable){
        Button btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setEnabled(enable);
        if (enable) {
            btn_save.setTextColor(0xFF364665);
        } else {
            btn_save.setTextColor(Color.LTGRAY);
        }
    }

    /**
     * Posts the text to the status view through runOnUiThread, so it can be called from any
     * thread.
     */
    private void updateStatus(final String message) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView statusView = (TextView) ProfileActivity.this.findViewById(R.id.status);
                statusView.setText(message);
            }
        });
    }

    /**
     * Shown after an IO failure on the user fetch or user update. It closes the loading or saving
     * dialog, shows a non-cancelable message for 3 seconds, then leaves the screen. The whole body
     * runs on the UI thread.
     */
    private void showDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Offline gets the no-network text; online means the server could not be reached,
                // and gets the server-error text.
                boolean online = networkReceiver.isOnline();
                if (!online) {
                    final Dialog dlgNoInternet = new Dialog(ProfileActivity.this);
                    dlgNoInternet.setContentView(R.layout.no_internet_dialog);
                    dlgNoInternet.setCancelable(false);
                    dlgNoInternet.setCanceledOnTouchOutside(false);
                    TextView tv_network = (TextView) dlgNoInternet.findViewById(R.id.tv_network);
                    tv_network.setText(getResources().getString(R.string.Error_Measurement_No_Network));
                    dlgNoInternet.getWindow().getAttributes().windowAnimations = R.style.animDialog;

                    // Closes the loading or saving dialog before the error is shown. The dialog
                    // field must already be set, which loadUser or onButtonSave does before any
                    // request is sent.
                    dialog.dismiss();

                    dlgNoInternet.show();
                    // Created inside the UI-thread runnable, so the delayed close runs on the main
                    // looper.
                    final Handler handler = new Handler();
                    final Runnable r = new Runnable() {
                        // Runs after 3000 ms if the message is still showing: it closes the
                        // message, then 200 ms later leaves the screen.
                        public void run() {
                            if (dlgNoInternet.isShowing()) {
                                dlgNoInternet.dismiss();
                                Timer mTimer = new Timer();
                                mTimer.schedule(
                                        new TimerTask() {
                                            @Override
                                            public void run() {
                                                // The Timer task runs on a background thread, so
                                                // leaving the screen is posted back to the UI
                                                // thread; super.onBackPressed skips this class's
                                                // override, so the transition is set here instead.
                                                ProfileActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Leave the profile screen
                                                        ProfileActivity.super.onBackPressed();
                                                        overridePendingTransition(R.anim.slide_from_left, R.anim.fade_out);
                                                        finish();
                                                    }
                                                });
                                            }
                                        },
                                        200
                                );
                            }
                        }
                    };
                    // If the message is dismissed some other way first, the pending close and exit
                    // are removed, and the screen stays open.
                    dlgNoInternet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            handler.removeCallbacks(r);
                        }
                    });
                    handler.postDelayed(r, 3000);
                } else {
                    // Same timed message and exit as the offline branch, with the server-error
                    // text.
                    String message = getResources().getString(R.string.Error_Server_Connection);
                    final Dialog dlgNoInternet = new Dialog(ProfileActivity.this);
                    dlgNoInternet.setContentView(R.layout.no_internet_dialog);
                    dlgNoInternet.setCancelable(false);
                    dlgNoInternet.setCanceledOnTouchOutside(false);
                    TextView tv_network = (TextView) dlgNoInternet.findViewById(R.id.tv_network);
                    tv_network.setText(message);

                    dialog.dismiss();

                    dlgNoInternet.show();
                    final Handler handler = new Handler();
                    final Runnable r = new Runnable() {
                        public void run() {
                            if (dlgNoInternet.isShowing()) {
                                dlgNoInternet.dismiss();
                                Timer mTimer = new Timer();
                                mTimer.schedule(
                                        new TimerTask() {
                                            @Override
                                            public void run() {
                                                ProfileActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Leave the profile screen
                                                        ProfileActivity.super.onBackPressed();
                                                        overridePendingTransition(R.anim.slide_from_left, R.anim.fade_out);
                                                        finish();
                                                    }
                                                });
                                            }
                                        },
                                        200
                                );
                            }
                        }
                    };
                    dlgNoInternet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            handler.removeCallbacks(r);
                        }
                    });
                    handler.postDelayed(r, 3000);
                }
            }
        });
    }
}
