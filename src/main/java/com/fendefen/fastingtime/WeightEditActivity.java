/*
 * Creates or edits one weigh-in record: onCreate either builds a fresh WeighIn (random UUID,
 * current time, numbered default name) or loads one from the DataStore by the launch extras, then
 * initViews wires the form and populateFields copies the record into it. A photo pick comes back
 * through onActivityResult, which only stores the intent; onResume then copies the chosen image
 * into the app's private WeighIns folder, points photoPath at the copy and redraws it with
 * updatePhoto. The weighIn field is the state shared across these steps, and the listener objects
 * are each handed this activity. The Done menu item reads the text fields back into the record and
 * adds or updates it in the store. Storage permission is asked at the end of onCreate, and the
 * photo is redrawn once access is granted.
 */
package com.fendefen.fastingtime;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.fendefen.fastingtime.database.DataStore;
import com.fendefen.fastingtime.util.ActivityHelper;
import com.fendefen.fastingtime.util.FileUtils;
import com.fendefen.fastingtime.util.ThemeHelper;
import com.fendefen.fastingtime.model.RequestCodes;
import com.fendefen.fastingtime.model.WeighIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.UUID;

public class WeightEditActivity extends AppCompatActivity {

    private DataStore dataStore;
    private int resultRequestCode;
    private Intent resultIntent;

    /**
     * True when the launch extra weightID is "new"; it selects the toolbar title and whether Done
     * calls addWeighIn or updateWeighIn.
     */
    private boolean isNewWeighIn;
    public boolean storagePermissionGranted;
    /**
     * Matched in onRequestPermissionsResult so only this activity's own storage request is handled
     * there.
     */
    private final int permissionRequestCode = 176;

    private Toolbar toolbar;
    private ActivityHelper activityHelper;

    private EditText nameEdit;
    private EditText weightEdit;
    private TextView unitsText;
    private EditText notesEdit;
    private Button uploadButton;
    private Button dateButton;
    private Button timeButton;

    WeighIn weighIn;
    /**
     * -1 is the idle value; onResume sets it back to -1 after a picked image has been copied
     * successfully.
     */
    public int pendingPickResult = -1;

    /**
     * Must run after setContentView, because every lookup here needs the inflated layout; the date
     * and time listeners each get a callback bound to this activity.
     */
    private void initViews() {
        nameEdit = findViewById(R.id.etName);
        weightEdit = findViewById(R.id.etWeight);
        unitsText = findViewById(R.id.tvUnits);
        notesEdit = findViewById(R.id.etNotes);
        uploadButton = findViewById(R.id.btnUpload);
        uploadButton.setOnClickListener(new UploadClickListener(this));
        timeButton = findViewById(R.id.btnTime);
        dateButton = findViewById(R.id.btnDate);

        unitsText.setOnClickListener(new UnitsClickListener(this));

        DateSetCallback callback =
                new DateSetCallback(this);

        dateButton.setOnClickListener(new DateClickListener(this, callback));

        TimeSetCallback timeCallback  = new TimeSetCallback(this);

        timeButton.setOnClickListener(new TimeClickListener(this, timeCallback));
    }

    /**
     * Write access is asked first, and read access only once write is already granted, so one call
     * shows at most one system dialog. The photo is redrawn here only when both are already
     * granted; otherwise onRequestPermissionsResult redraws it after the user answers.
     */
    private void requestStoragePermissions(){
        storagePermissionGranted = true;

        int writePermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }else if(readPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
        }

        if(writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
            updatePhoto();
        }
    }

    void updatePhoto(){
        final RelativeLayout rlBackground = findViewById(R.id.rlBackground);
        String imagePath = weighIn.photoPath;

        if(imagePath != null && imagePath.length() > 0){
            uploadButton.setText(R.string.delete);

            rlBackground.setVisibility(View.VISIBLE);

            ImageView ivBackground = rlBackground.findViewById(R.id.ivBackground);
            ProgressBar progressBar = rlBackground.findViewById(R.id.progressBar);
            RequestBuilder<Drawable> builder = Glide.with(WeightEditActivity.this).load("file://" + weighIn.photoPath );
            builder.listener(new PhotoLoadListener(this, ivBackground, progressBar));
            builder.into(ivBackground);

        }else{
            uploadButton.setText(R.string.upload);
            rlBackground.setVisibility(View.GONE);
        }
    }

    /**
     * Units are not stored on the record: they come from default shared preferences, falling back
     * to the default_units resource. The weight is shown by string concatenation of the double, so
     * 72.5 shows "72.5" and 0 shows "0.0".
     */
    private void populateFields() {
        nameEdit.setText(weighIn.name);
        weightEdit.setText("" + weighIn.weight);
        notesEdit.setText(weighIn.notes);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String defaultUnits = getString(R.string.default_units);
        String units = prefs.getString(PreferencesActivity.prefWeightUnits, defaultUnits);
        unitsText.setText(units);
        updateDateLabel();

        updateTimeLabel();

        updatePhoto();
    }

    /**
     * Joda months run 1 to 12 while Calendar months start at 0, hence month - 1; March (3) becomes
     * Calendar.MONTH 2. Only the date part reaches the LONG format, so the time fields left from
     * getInstance do not show.
     */
    final void updateDateLabel(){
        Calendar newDate  = Calendar.getInstance();
        int day = weighIn.date.dayOfMonth().get();
        int month = weighIn.date.monthOfYear().get();
        int year = weighIn.date.year().get();
        newDate.set(Calendar.YEAR, year);
        newDate.set(Calendar.MONTH, month - 1);
        newDate.set(Calendar.DAY_OF_MONTH, day);
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
        df.setTimeZone(newDate.getTimeZone());
        String formattedDate = df.format(newDate.getTime());

        dateButton.setText(formattedDate);
    }

    final void updateTimeLabel(){
        int hour = weighIn.date.getHourOfDay();
        int minute = weighIn.date.getMinuteOfHour();

        // Hour comes from Joda's 0–23 hour of day, so 9:05 in the evening shows "21:05".
        String time = "" + formatTwoDigits(hour) + ":" + formatTwoDigits(minute);
        timeButton.setText(time);
    }

    /**
     * Pads single digits with a leading zero: 7 gives "07", 12 stays "12".
     */
    private String formatTwoDigits(int i){
        if(i < 10) return "0" + i;
        else return "" + i;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the picked file is copied in onResume()
        if(requestCode == RequestCodes.PICK_IMAGE){
            // onResume compares this field with PICK_IMAGE and reads the kept intent, then clears
            // both.
            this.resultRequestCode = requestCode;
            this.resultIntent = data;
        }

        super.onActivityResult(this.resultRequestCode, resultCode, data);
    }



    /**
     * The launch intent must carry adcID and weightID as string extras; the theme is applied
     * before super.onCreate so it takes effect for this activity's views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ThemeHelper.applyTheme(this);

        super.onCreate(savedInstanceState);

        dataStore = new DataStore(this);

        Bundle receivedParams = getIntent().getExtras();
        String addictionId = (String) receivedParams.get("adcID");
        String weighInId = (String) receivedParams.get("weightID");

        isNewWeighIn = weighInId.equals("new");

        if(isNewWeighIn){
            weighIn = new WeighIn();
            weighIn.id = UUID.randomUUID().toString();
            weighIn.addictionId = addictionId;
            weighIn.date = org.joda.time.DateTime.now();
            // The default name numbers the record one past the stored count: with 4 weigh-ins
            // stored, "[name]" in weigh_in_name is replaced with "5".
            int weighInCount = dataStore.countWeighIns() + 1;
            weighIn.name = getString(R.string.weigh_in_name).replace("[name]", "" + weighInCount);
        }else{
            weighIn = dataStore.getWeighIn(weighInId);
        }

        setContentView(R.layout.activity_weight_edit);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (isNewWeighIn) {
            getSupportActionBar().setTitle(getString(R.string.new_weigh_in));
        } else {
            getSupportActionBar().setTitle(getString(R.string.edit_weigh_in));
        }

        activityHelper = new ActivityHelper(this);

        // The WeighIns folder under private files is created up front so the copy in onResume has
        // a destination.
        File imgDir = new File(getFilesDir().getAbsolutePath() + "/WeighIns/" );

        if(!imgDir.exists()){
            imgDir.mkdirs();
        }

        initViews();

        // Filling the fields needs the views found by initViews, so the two calls keep this order.
        populateFields();

        requestStoragePermissions();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.weight_edit, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // A blank name keeps the record's existing name, while notes are always overwritten, even
        // with an empty string.
        if (id == R.id.action_done) {
            String name = nameEdit.getText().toString();
            String weight = weightEdit.getText().toString();
            String notes = notesEdit.getText().toString();

            if (!name.trim().equals("")){
                weighIn.name = name;
            }

            // Blank or unparseable input stores 0.0: "abc" throws NumberFormatException and "  "
            // skips parsing, both giving 0.0; "70,5" also fails because parseDouble accepts only a
            // dot.
            if (!weight.trim().equals("")) {
                try {
                    weighIn.weight = Double.parseDouble(weight);
                }catch(Exception ex){
                    weighIn.weight = 0.0d;
                }
            }else{
                weighIn.weight = 0.0d;
            }


            weighIn.notes = notes;

            if (isNewWeighIn) {
                dataStore.addWeighIn(weighIn);
            } else {
                dataStore.updateWeighIn(weighIn);
            }

            // RESULT_OK tells the caller the record was saved before this activity closes.
            setResult(Activity.RESULT_OK);
            finish();
        }else if(id == android.R.id.home){
            super.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only the first grant result is read, matching the single permission each request in
        // requestStoragePermissions asks for.
        if(requestCode == permissionRequestCode){

            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                storagePermissionGranted = true;
                updatePhoto();
            }else{
                storagePermissionGranted = false;

                // The indefinite snackbar is anchored on the name field's parent, which the cast
                // expects to be a LinearLayout.
                Snackbar.make((LinearLayout) nameEdit.getParent(), getString(R.string.permission_request), Snackbar.LENGTH_INDEFINITE).show();
            }
        }
    }


    /**
     * Runs after onActivityResult has stored the pick, so the copy happens here on the main thread
     * before super.onResume.
     */
    @Override
    protected void onResume() {

        if(resultRequestCode == RequestCodes.PICK_IMAGE){
            if(resultIntent != null && resultIntent.getData() != null ){


                Uri uri = null;
                InputStream inputStream = null;
                Cursor returnCursor = null;
                FileOutputStream outputStream = null;

                try{

                    uri = resultIntent.getData();

                    // Content URIs are streamed through the ContentResolver; any other scheme is
                    // treated as a file path resolved by FileUtils.getPath.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && uri != null && uri.getScheme() != null
                            && uri.getScheme().equals("content")) {

                        inputStream = getContentResolver().openInputStream(uri);

                        returnCursor =
                                getContentResolver().query(uri, new String[]{
                                        OpenableColumns.DISPLAY_NAME,
                                        "mime_type",
                                        "last_modified",
                                        OpenableColumns.SIZE

                                }, null, null, null);

                        // If the cursor has no row, nothing is copied and photoPath keeps its old
                        // value, yet updatePhoto below still runs.
                        if (returnCursor != null && returnCursor.moveToFirst()) {
                            String fileName = returnCursor.getString(0);

                            String ext = FileUtils.getExtension(fileName);

                            // A new random UUID per pick means earlier copies are never
                            // overwritten, so one record can leave several files in WeighIns over
                            // repeated picks.
                            String destPath = getFilesDir().getAbsolutePath() + "/WeighIns/" + UUID.randomUUID().toString() + ext;

                            File destFile = new File(destPath);

                            outputStream = new FileOutputStream(destFile);

                            int read = 0;
                            int bufferSize = 1024;
                            final byte[] buffers = new byte[bufferSize];
                            // Copies in 1024-byte chunks until read returns 0 or -1 at end of
                            // stream.
                            while ((read = inputStream.read(buffers)) > 0) {

                                outputStream.write(buffers, 0, read);
                            }
                            outputStream.close();

                            returnCursor.close();
                            weighIn.photoPath = destPath;
                        }

                        inputStream.close();

                    } else if (uri != null) {
                        // Non-content URIs are turned into a filesystem path that is copied
                        // directly with FileUtils.copy.
                        String fName = FileUtils.getPath(this, uri);

                        String ext = FileUtils.getExtension(fName);

                        String destPath = getFilesDir().getAbsolutePath() + "/WeighIns/" + UUID.randomUUID().toString() + ext;

                        File destFile = new File(destPath);

                        // With a freshly generated UUID name the destination normally does not
                        // exist yet, so the copy runs.
                        if(!destFile.exists()){
                            FileUtils.copy(new File(fName), destFile);
                        }

                        weighIn.photoPath = destPath;

                    }

                    updatePhoto();

                    pendingPickResult = -1;

                }catch(Exception ex){
                    // The error text replaces "[name]" in upload_error with the exception message,
                    // or with its toString when the message is null.
                    String errMsg = getString(R.string.upload_error);
                    errMsg = errMsg.replace("[name]", ex.getMessage() != null ? ex.getMessage() : ex.toString());
                    Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
                }finally{
                    // Also closes what a failed copy, or a cursor without a row, left open.
                    try{
                        if (returnCursor != null) returnCursor.close();
                        if (outputStream != null) outputStream.close();
                        if (inputStream != null) inputStream.close();
                    }catch(Exception ignored){
                    }
                }

                // Cleared after the try so a failed copy is not retried on the next resume; -99
                // only has to differ from PICK_IMAGE.
                resultRequestCode = -99;
                resultIntent = null;
            }
        }


        super.onResume();
    }
}
