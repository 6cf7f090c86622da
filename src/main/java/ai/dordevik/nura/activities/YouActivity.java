/*
 * Collects a user's gender, weight, height and birth year on one screen and sends them to the
 * server in two steps. Each of the four pickers sets a bit in fieldMask, and Continue is enabled
 * only once all four bits are set. Continue sends gender and birth date first; the result code 208
 * from the shared RestClient then triggers the height and weight update, and result code 303 moves
 * on to the tracker or landing screen. Weight and height lists are built in imperial or metric
 * units, and the values sent are parsed back out of the button labels. Server errors show a
 * self-dismissing dialog, and an expired licence wipes stored user data and returns to the landing
 * screen.
 */
package ai.dordevik.nura.activities;

import ai.dordevik.nura.R;
import ai.dordevik.nura.models.DfxToken;
import ai.dordevik.nura.models.Enterprise;
import ai.dordevik.nura.models.History;
import ai.dordevik.nura.models.ProfileId;
import ai.dordevik.nura.network.RestClient;
import ai.dordevik.nura.room.AppDatabase;
import ai.dordevik.nura.utils.Demographics;
import ai.dordevik.nura.utils.NetworkReceiver;
import ai.dordevik.nura.utils.UnitLocale;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elmargomez.typer.Typer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.hockeyapp.android.CrashManager;

import org.json.JSONException;
import org.json.JSONObject;

public class YouActivity extends AppCompatActivity {

    private static final String TAG = "AnuYouActivity";

    /**
     * Stored user token read in onCreate and passed with both update requests.
     */
    private String userToken;
    /**
     * Static, so it is shared by every instance of the activity and holds the "userId" extra of
     * whichever one was created last; only the height and weight update sends it.
     */
    private static String USER_ID;
    private Button btnweight;
    private Button btnheight;
    private Button btnYear;
    /**
     * List positions the pickers scroll to when opened; they only set the initial scroll and are
     * not what gets sent, because updateUser and updateMUser read the button labels instead.
     */
    private int whichWeightIndex;
    private int whichHeightIndex;
    private int whichYearIndex;
    RadioGroup radioGroupGender;
    RadioButton rb_checked;

    /**
     * One bit per answered field; with the flags below, FIELD_ALL is 0x0F, so Continue turns on
     * only after gender, weight, height and year have each been chosen at least once, in any
     * order.
     */
    private int fieldMask = 0;
    private int FIELD_GENDER = 0x01;
    private int FIELD_WEIGHT = 0x02;
    private int FIELD_HEIGHT = 0x04;
    private int FIELD_YEAR = 0x08;
    private int FIELD_ALL = FIELD_GENDER | FIELD_WEIGHT | FIELD_HEIGHT | FIELD_YEAR;

    private NetworkReceiver networkReceiver;
    /**
     * Read from the stored enterprise JSON; when true, confirming Skip goes to LandingActivity
     * instead of TrackerActivity.
     */
    private boolean clicked = false;
    private String LOGIN_TYPE = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_you);
        Log.d(TAG, "Starting YouActivity");

        // The layout must be inflated before this, since applyFonts looks up views by id.
        applyFonts();

        btnweight = (Button) findViewById(R.id.btn_weight);
        btnheight = (Button) findViewById(R.id.btn_height);
        btnYear = (Button) findViewById(R.id.btn_year);

        radioGroupGender = (RadioGroup) findViewById(R.id.gender);
        networkReceiver = new NetworkReceiver(this);
        String enterpriseText = Enterprise.getInstance(this).read(Enterprise.TYPE.ENTERPRISE);
        // getBoolean throws if the key is missing, so in that case the catch leaves clicked false
        // and LOGIN_TYPE at its empty default.
        try {
            JSONObject enterpriseObject = new JSONObject(enterpriseText);
            clicked = enterpriseObject.getBoolean("+clicked_branch_link");
            LOGIN_TYPE = enterpriseObject.getString("!loginType");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        USER_ID = intent.getStringExtra("userId");
        userToken = DfxToken.getInstance(this).read(DfxToken.TYPE.USER);

        // Continue starts disabled until every bit of fieldMask has been set by setup's listeners.
        enableButtonContinue(false);
        setup();

        // Registers on the shared RestClient instance, so responses to the requests sent from this
        // activity arrive here by numeric code.
        RestClient.getInstance().setListener(new RestClient.Listener() {
            @Override
            public void onResult(int restCode, String response) {
                switch (restCode) {
                    // 208 is handled as the reply to updateUser and chains straight into the
                    // height and weight request.
                    case 208:
                        onResultUpdateUser(response);
                        break;
                    // 303 is handled as the reply to the height and weight request and ends the
                    // flow by leaving this screen.
                    case 303:
                        onResultUpdateMetaUser(response);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(String message, int restCode) {
                // showDialog posts to the UI thread itself, so this branch works whatever thread
                // the callback arrives on.
                if (message.equals("IO_EXCEPTION")) {
                    showDialog();
                } else if (message.equals("EXPIRED_LICENSE")) {
                    DfxToken.getInstance(YouActivity.this).delete(DfxToken.TYPE.USER);
                    AppDatabase.getInstance(YouActivity.this).deleteAllMeasurements();
                    ProfileId.getInstance(YouActivity.this).delete(ProfileId.TYPE.USER);
                    History.getInstance().clear();

                    Intent intent = new Intent(YouActivity.this, LandingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * The response is only checked for being valid JSON; the next screen depends solely on whether
     * camera permission is already granted, going to TrackerActivity with a cleared task if it is
     * and to LandingActivity if not.
     */
    private void onResultUpdateMetaUser(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) != PermissionChecker.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, LandingActivity.class);
                startActivity(intent);
                finish();
            } else {
                Log.d(TAG, "We have camera permissions, starting Tracking activity");
                Intent intent = new Intent(YouActivity.this, TrackerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parsing the response first means a reply that is not JSON skips the second request, leaving
     * height and weight unsent.
     */
    private void onResultUpdateUser(String response) {
        try {
            JSONObject object = new JSONObject(response);
            updateMUser();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first.
        checkForCrashes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the label lists for weight, height and birth year and wires each picker button to an
     * AlertDialog list; every selection writes its label onto the button, records the position and
     * sets its fieldMask bit.
     */
    private void setup() {
        RadioGroup GenderGroup = (RadioGroup) findViewById(R.id.gender);
        // The unit system comes from UnitLocale, while the country name only decides whether
        // labels use localized resource formats or fixed English text.
        String currentCountry = Locale.getDefault().getDisplayCountry();
        GenderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any change of the checked radio button counts as answering gender; checking
                // again just sets the same bit.
                fieldMask |= FIELD_GENDER;
                if (fieldMask == FIELD_ALL)
                    enableButtonContinue(true);
            }
        });

        List<String> kgLong = new ArrayList<>();
        List<String> cmLong = new ArrayList<>();

        // Compares the device locale's display country with one fixed country name; when it
        // matches, label text comes from string resources.
        if (currentCountry.equals("中国")) {
            if (UnitLocale.getDefault() == UnitLocale.Imperial) {
                // Steps of 5 from 50 to 290 give 49 entries, with the first and last using the
                // "under" and "over" formats.
                int lbs = 50;
                while (lbs <= 290) {
                    if (lbs == 50) {
                        kgLong.add(String.format(getResources().getString(R.string.under_lbs), lbs));
                    } else if (lbs == 290) {
                        kgLong.add(String.format(getResources().getString(R.string.over_lbs), lbs));
                    } else {
                        kgLong.add(lbs + " " + getResources().getString(R.string.lbs));
                    }
                    lbs += 5;
                }
                // In this branch the middle entries are built as number, space and the lbs
                // resource, so the lookup finds 125 at index (125 - 50) / 5 = 15.
                whichWeightIndex = kgLong.indexOf("125 " + getResources().getString(R.string.lbs));

                // Heights are counted in whole inches from 48 to 83, which is 36 entries; j / 12
                // and j % 12 split them into feet and inches, so 62 becomes 5'2".
                int j = 48;
                while (j <= 83) {
                    if (j == 48) {
                        cmLong.add(String.format(getResources().getString(R.string.under_in), (j / 12), (j % 12)));
                    } else if (j == 83) {
                        cmLong.add(String.format(getResources().getString(R.string.over_in), (j / 12), (j % 12)));
                    } else {
                        cmLong.add((j / 12) + "'" + (j % 12) + "\"");
                    }
                    j += 1;
                }
                // 62 inches is 14 steps from 48, so the default scroll position is 14.
                whichHeightIndex = cmLong.indexOf("5'2\"");
            } else {
                // Whole kilograms from 25 to 145 give 121 entries; "50 kg" sits at index 25.
                int kgs = 25;
                while (kgs <= 145) {
                    if (kgs == 25) {
                        kgLong.add(String.format(getResources().getString(R.string.under_kg), kgs));
                    } else if (kgs == 145) {
                        kgLong.add(String.format(getResources().getString(R.string.over_kg), kgs));
                    } else {
                        kgLong.add(kgs + " " + getResources().getString(R.string.kg));
                    }
                    kgs += 1;
                }
                whichWeightIndex = kgLong.indexOf("50 " + getResources().getString(R.string.kg));

                // Whole centimetres from 100 to 195 give 96 entries; "150 cm" sits at index 50.
                int i = 100;
                while (i <= 195) {
                    if (i == 100) {
                        cmLong.add(String.format(getResources().getString(R.string.under_cm), i));
                    } else if (i == 195) {
                        cmLong.add(String.format(getResources().getString(R.string.over_cm), i));
                    } else {
                        cmLong.add(i + " "+getResources().getString(R.string.cm));
                    }
                    i = i + 1;
                }
                whichHeightIndex = cmLong.indexOf("150 " + getResources().getString(R.string.cm));
            }
        } else {
            if (UnitLocale.getDefault() == UnitLocale.Imperial) {
                int lbs = 50;
                while (lbs <= 290) {
                    if (lbs == 50) {
                        // The end entries carry an "or under" or "or over" suffix, but updateMUser
                        // strips every non-digit, so they still send the plain number.
                        kgLong.add(lbs + " lbs or under");
                    } else if (lbs == 290) {
                        kgLong.add(lbs + " lbs or over");
                    } else {
                        kgLong.add(lbs + " lbs");
                    }
                    lbs += 5;
                }
                whichWeightIndex = kgLong.indexOf("125 " + getResources().getString(R.string.lbs));

                int j = 48;
                while (j <= 83) {
                    if (j == 48) {
                        // The suffix becomes `4'0" or under`; updateMUser removes the letters and
                        // spaces, so it still parses as 4 feet 0 inches.
                        cmLong.add((j / 12) + "'" + (j % 12) + "\" or under");
                    } else if (j == 83) {
                        cmLong.add((j / 12) + "'" + (j % 12) + "\" or over");
                    } else {
                        cmLong.add((j / 12) + "'" + (j % 12) + "\"");
                    }
                    j += 1;
                }
                // The feet and inches format matches the list entries exactly, so this again
                // resolves to index 14.
                whichHeightIndex = cmLong.indexOf("5'2\"");

            } else {
                int kgs = 25;
                while (kgs <= 145) {
                    if (kgs == 25) {
                        kgLong.add(kgs + " kg or under");
                    } else if (kgs == 145) {
                        kgLong.add(kgs + " kg or over");
                    } else {
                        kgLong.add(kgs + " kg");
                    }
                    kgs += 1;
                }
                whichWeightIndex = kgLong.indexOf("50 " + getResources().getString(R.string.kg));

                int i = 100;
                while (i <= 195) {
                    if (i == 100) {
                        cmLong.add(i + " cm or under");
                    } else if (i == 195) {
                        cmLong.add(i + " cm or over");
                    } else {
                        cmLong.add(i + " cm");
                    }
                    i = i + 1;
                }
                whichHeightIndex = cmLong.indexOf("150 " + getResources().getString(R.string.cm));
            }
        }

        // Looks up the same view as the btnweight field; it is final so the listeners can use it.
        final Button btnWeight = (Button) findViewById(R.id.btn_weight);
        // The adapter is created once, so every opening of the dialog shows the same list.
        final ArrayAdapter<String> adapterWeight = new ArrayAdapter<String>(this, R.layout.spinner_item, kgLong);
        btnWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = new TextView(YouActivity.this);
                tv.setText(getResources().getString(R.string.Weight));
                tv.setPadding(0, 15, 0, 10);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(22);
                AlertDialog.Builder builder = new AlertDialog.Builder(YouActivity.this);
                builder.setCustomTitle(tv);
                // The label written to the button here is the text that updateMUser parses later,
                // so list labels must keep a format that parsing can read.
                builder.setAdapter(adapterWeight, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = adapterWeight.getItem(which);
                        btnWeight.setText(strName);
                        whichWeightIndex = which;
                        dialog.dismiss();
                        fieldMask |= FIELD_WEIGHT;
                        if (fieldMask == FIELD_ALL) {
                            enableButtonContinue(true);
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                // The list only exists after show(), so the scroll to the stored position has to
                // come after it.
                ListView lv = dialog.getListView();
                lv.setSelection(whichWeightIndex);
            }
        });

        final Button btnHeight = (Button) findViewById(R.id.btn_height);
        final ArrayAdapter<String> adapterHeight = new ArrayAdapter<String>(this, R.layout.spinner_item, cmLong);
        btnHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = new TextView(YouActivity.this);
                tv.setText(getResources().getString(R.string.Height));
                tv.setPadding(0, 15, 0, 10);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(22);
                AlertDialog.Builder builder = new AlertDialog.Builder(YouActivity.this);
                builder.setCustomTitle(tv);
                builder.setAdapter(adapterHeight, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = adapterHeight.getItem(which);
                        btnHeight.setText(strName);
                        whichHeightIndex = which;
                        dialog.dismiss();
                        fieldMask |= FIELD_HEIGHT;
                        if (fieldMask == FIELD_ALL) {
                            enableButtonContinue(true);
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                ListView lv = dialog.getListView();
                lv.setSelection(whichHeightIndex);
            }
        });

        // Birth years run from YEAR - 113 to YEAR - 13 inclusive, which is 101 entries in
        // ascending order.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        List<String> years = new ArrayList<>();
        int i = year - 113;
        while (i <= year - 13) {
            years.add("" + i);
            ++i;
        }
        // The default scroll position is the last and most recent year, which is YEAR - 13.
        whichYearIndex = years.size() - 1;

        final Button btnYear = (Button) findViewById(R.id.btn_year);
        final ArrayAdapter<String> adapterYear = new ArrayAdapter<String>(this, R.layout.spinner_item, years);
        btnYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = new TextView(YouActivity.this);
                tv.setText(getResources().getString(R.string.Birth_Year));
                tv.setPadding(0, 15, 0, 10);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(22);
                AlertDialog.Builder builder = new AlertDialog.Builder(YouActivity.this);
                builder.setCustomTitle(tv);
                builder.setAdapter(adapterYear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = adapterYear.getItem(which);
                        btnYear.setText(strName);
                        whichYearIndex = which;
                        dialog.dismiss();
                        fieldMask |= FIELD_YEAR;
                        if (fieldMask == FIELD_ALL) {
                            enableButtonContinue(true);
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                ListView lv = dialog.getListView();
                lv.setSelection(whichYearIndex);
            }
        });
    }

    /**
     * Sets the localized text of each label and button, then applies the regular font to labels,
     * radio buttons and pickers and the bold font to Continue and Skip.
     */
    private void applyFonts() {
        TextView tv = (TextView) findViewById(R.id.you);
        tv.setText(getResources().getString(R.string.You));

        TextView textview_gender = (TextView) findViewById(R.id.what_is_your_gender_label);
        textview_gender.setText(getResources().getString(R.string.Gender));

        RadioButton radioButtonMale = (RadioButton) findViewById(R.id.radio_male);
        RadioButton radioButtonFemale = (RadioButton) findViewById(R.id.radio_female);
        RadioButton radioButtonOther = (RadioButton) findViewById(R.id.radio_other);
        radioButtonMale.setText(getResources().getString(R.string.Male));
        radioButtonFemale.setText(getResources().getString(R.string.Female));
        radioButtonOther.setText(getResources().getString(R.string.Other));

        TextView tv_weight = (TextView) findViewById(R.id.weight_label);
        Button weightButton = (Button) findViewById(R.id.btn_weight);
        tv_weight.setText(getResources().getString(R.string.Weight));

        TextView tv_height = (TextView) findViewById(R.id.height_label);
        Button heightButton = (Button) findViewById(R.id.btn_height);
        tv_height.setText(getResources().getString(R.string.Height));

        TextView tv_year = (TextView) findViewById(R.id.year_label);
        Button yearButton = (Button) findViewById(R.id.btn_year);
        tv_year.setText(getResources().getString(R.string.Birth_Year));

        Button continueButton = (Button) findViewById(R.id.btn_continue);
        continueButton.setText(getResources().getString(R.string.Continue));

        Button skipButton = (Button) findViewById(R.id.btn_skip);
        skipButton.setText(getResources().getString(R.string.Skip));

        tv.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        textview_gender.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        radioButtonMale.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        radioButtonFemale.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        radioButtonOther.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        tv_weight.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        weightButton.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        tv_height.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        heightButton.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        tv_year.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        yearButton.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        continueButton.setTypeface(Typer.set(this).getFont("Roboto-Bold.ttf"));
        skipButton.setTypeface(Typer.set(this).getFont("Roboto-Bold.ttf"));
    }

    /**
     * Swaps the background drawable along with the enabled state so that a disabled button also
     * looks disabled.
     */
    private void enableButtonContinue(boolean bEnable) {
        Button buttonContinue = (Button) findViewById(R.id.btn_continue);
        buttonContinue.setEnabled(bEnable);
        buttonContinue.setBackground(getDrawable(bEnable ? R.drawable.bg_corner : R.drawable.bg_dark_grey));
    }

    /**
     * Disabled immediately after sending, so a second tap cannot repeat the request; because
     * fieldMask stays full, any later picker choice enables it again.
     */
    public void onButtonContinue(View view) {
        updateUser();
        enableButtonContinue(false);
    }

    /**
     * Asks for confirmation first; only the positive button navigates, and the negative one simply
     * closes the dialog.
     */
    public void onButtonSkip(View view) {
        DialogInterface.OnClickListener skipProfileListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if(clicked){
                        Intent intent = new Intent(YouActivity.this, LandingActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        Intent intent = new Intent(YouActivity.this, TrackerActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        };

        AlertDialog alertDialog = new AlertDialog.Builder(YouActivity.this)
                .setMessage(getResources().getString(R.string.Message_Confirm_Skip_Profile))
                .setTitle(getResources().getString(R.string.Title_Confirm_Skip_Profile))
                .setPositiveButton(getResources().getString(R.string.Skip_Confirm), skipProfileListener)
                .setNegativeButton(getResources().getString(R.string.Skip_Cancel), skipProfileListener)
                .create();
        // The colour and caps changes are applied after show(), once the dialog's buttons exist.
        alertDialog.show();
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(Color.BLUE);
        negativeButton.setAllCaps(false);
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(Color.RED);
        positiveButton.setAllCaps(false);
    }

    /**
     * Relies on every fieldMask bit being set, so a radio button is checked and the year button
     * shows a number; without that, findViewById would get no valid id and parseInt would fail.
     */
    private void updateUser() {
        String gender = null;
        int genderId = radioGroupGender.getCheckedRadioButtonId();
        rb_checked = (RadioButton) findViewById(genderId);

        // Maps the visible label back to a fixed server value by comparing it with the same
        // localized strings applyFonts used, so a label that matches none of the three leaves
        // gender null.
        String genderString = rb_checked.getText().toString();
        if (genderString.equals(getResources().getString(R.string.Male))) {
            gender = "male";
        } else if (genderString.equals(getResources().getString(R.string.Female))) {
            gender = "female";
        } else if (genderString.equals(getResources().getString(R.string.Other))) {
            gender = "other";
        }
        // Only the year is chosen, so the birth date is sent as January 1 of that year, for
        // example "1990-01-01".
        String year = btnYear.getText().toString().concat("-01-01");
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        String birthYear_str = btnYear.getText().toString();
        // Age is the current calendar year minus the birth year, without regard to the month; for
        // YEAR - 30 it stores "30".
        String age = String.valueOf(currentYear - Integer.parseInt(birthYear_str));
        Demographics.getInstance(this).write(Demographics.TYPE.GENDER, gender);
        Demographics.getInstance(this).write(Demographics.TYPE.AGE, age);
        // The reply to this request comes back to the listener as code 208, which then sends
        // height and weight.
        RestClient.getInstance().updateUser(userToken, gender, year);
    }

    /**
     * Runs only after the 208 reply and turns the height and weight button labels into whole
     * centimetres and kilograms as strings.
     */
    private void updateMUser() {
        String height_str = null;
        String weight_str = null;
        double height_cm = 0, weight_kg = 0;
        if (UnitLocale.getDefault() == UnitLocale.Imperial) {
            String height = btnheight.getText().toString();
            // Removing letters and then spaces reduces a label such as `5'2"` or `4'0" or under`
            // to feet, an apostrophe, inches and a closing mark.
            String heightString = height.replaceAll("[a-zA-Z]", "");
            heightString = heightString.replace(" ", "");
            String[] h = heightString.split("'");
            String feet = h[0];
            // drop the trailing inch mark
            String inch = h[1];
            inch = inch.substring(0, inch.length() - 1);
            // For `5'2"`: 12 * 5 + 2 = 62 inches, and 62 * 2.54 = 157.48, which rounds half-up to
            // 157.
            int current_height = 12 * Integer.parseInt(feet) + Integer.parseInt(inch);
            height_cm = current_height * 2.54;
            BigDecimal bd = new BigDecimal(height_cm);
            bd = bd.setScale(0, RoundingMode.HALF_UP);
            height_cm = bd.doubleValue();
            height_str = String.valueOf((int) height_cm);

            String weight = btnweight.getText().toString();
            // Keeps only the digits, so "125 lbs" becomes "125"; dividing by 2.2 gives 56.82,
            // which rounds to 57.
            String weightString = weight.replaceAll("\\D*", "");
            int current_weight = Integer.parseInt(weightString);
            weight_kg = current_weight / 2.2;
            BigDecimal bd1 = new BigDecimal(weight_kg);
            bd1 = bd1.setScale(0, RoundingMode.HALF_UP);
            weight_kg = bd1.doubleValue();
            weight_str = String.valueOf((int) weight_kg);
        } else {
            // Metric labels hold one integer, so removing every non-digit leaves, for example,
            // "150" from "150 cm".
            height_str = btnheight.getText().toString().replaceAll("\\D*", "");
            weight_str = btnweight.getText().toString().replaceAll("\\D*", "");
        }
        // The values are also cached locally in Demographics, in the same whole-unit form that was
        // sent.
        RestClient.getInstance().updateMUser(userToken, USER_ID, height_str, weight_str);
        Demographics.getInstance(this).write(Demographics.TYPE.HEIGHT, height_str);
        Demographics.getInstance(this).write(Demographics.TYPE.WEIGHT, weight_str);
    }

    private void checkForCrashes() {
        CrashManager.register(this);
    }

    private void showDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                // When the device is online the error is taken to be a server problem; otherwise
                // the no-network message is shown with the dialog animation.
                if (networkReceiver.isOnline()) {
                    final Dialog dlgNoInternet = new Dialog(YouActivity.this);
                    dlgNoInternet.setContentView(R.layout.no_internet_dialog);
                    // The dialog cannot be dismissed by Back or by touching outside; it closes
                    // only through the timed runnable below.
                    dlgNoInternet.setCancelable(false);
                    dlgNoInternet.setCanceledOnTouchOutside(false);
                    TextView tv_msg = (TextView) dlgNoInternet.findViewById(R.id.tv_network);
                    tv_msg.setText(getResources().getString(R.string.Error_Server_Connection));
                    dlgNoInternet.show();

                    final Handler delay = new Handler();
                    final Runnable delayFunc = new Runnable() {
                        @Override
                        public void run() {
                            if (dlgNoInternet.isShowing())
                                dlgNoInternet.dismiss();
                        }
                    };
                    // Removing the pending runnable on dismiss means nothing stays queued on the
                    // Handler once the dialog has gone.
                    dlgNoInternet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            delay.removeCallbacks(delayFunc);
                        }
                    });
                    // Auto-closes after 3000 ms; the isShowing check avoids dismissing a dialog
                    // that is already gone.
                    delay.postDelayed(delayFunc, 3000);

                } else {
                    final Dialog dlgNoInternet = new Dialog(YouActivity.this);
                    dlgNoInternet.setContentView(R.layout.no_internet_dialog);
                    dlgNoInternet.setCancelable(false);
                    dlgNoInternet.setCanceledOnTouchOutside(false);
                    TextView tv_msg = (TextView) dlgNoInternet.findViewById(R.id.tv_network);
                    tv_msg.setText(getResources().getString(R.string.Error_Measurement_No_Network));
                    // Only this branch sets a window animation.
                    dlgNoInternet.getWindow().getAttributes().windowAnimations = R.style.animDialog;
                    dlgNoInternet.show();

                    final Handler delay = new Handler();
                    final Runnable delayFunc = new Runnable() {
                        @Override
                        public void run() {
                            if (dlgNoInternet.isShowing())
                                dlgNoInternet.dismiss();
                        }
                    };
                    dlgNoInternet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            delay.removeCallbacks(delayFunc);
                        }
                    });
                    // Same 3000 ms auto-close as the online branch.
                    delay.postDelayed(delayFunc, 3000);
                }
            }
        });
    }

}
