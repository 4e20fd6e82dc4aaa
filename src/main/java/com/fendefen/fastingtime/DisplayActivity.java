/*
 * Lets the user pick a background image and a filter for one stored Addiction record, then saves
 * the choice. onCreate loads the record named by the "adcID" extra, shows its current background
 * with Glide and builds a two-tab ViewPager of BackgroundFragment and MoreFragment. Uploading
 * works in two steps: onActivityResult keeps the picker's result, and onResume copies the chosen
 * image into the app's files directory and asks the background fragment to refresh. The options
 * menu is rebuilt on every page change, and its items depend on the selected tab, the permission
 * flag and whether the fragment has images. Done copies the fragments' selections into
 * selectedSettings, stores them through DataStore and finishes with DISPLAY_UPDATED.
 */
package com.fendefen.fastingtime;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.fendefen.fastingtime.adapter.ViewPagerAdapter;
import com.fendefen.fastingtime.database.DataStore;
import com.fendefen.fastingtime.model.Addiction;
import com.fendefen.fastingtime.model.BackgroundType;
import com.fendefen.fastingtime.model.RequestCodes;
import com.fendefen.fastingtime.util.AdManager;
import com.fendefen.fastingtime.util.FileUtils;
import com.fendefen.fastingtime.util.ThemeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

public class DisplayActivity extends AppCompatActivity {
    /**
     * Gives the starting background URL for selectedSettings and turns a filter opacity value into
     * the overlay colour.
     */
    com.fendefen.fastingtime.util.DurationConverter backgroundColorHelper;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Read by onCreateOptionsMenu to decide whether upload is offered; preset to true and set
     * false only by a denied permission result.
     */
    public boolean storagePermissionGranted;
    /**
     * A final int set from a constant is a constant expression, which lets it serve as the case
     * label in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 176;
    private RelativeLayout rootLayout;
    public Addiction selectedSettings;
    ImageView backgroundImage;
    View backgroundFilterView;
    /**
     * Holds the picker result from onActivityResult until onResume processes it; onResume nulls it
     * afterwards.
     */
    private Intent pendingResultIntent;
    /**
     * Compared with PICK_IMAGE in onResume, and set to -99 there once the pending image has been
     * handled.
     */
    private int pendingRequestCode;
    BackgroundFragment backgroundFragment;
    MoreFragment moreFragment;
    AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so whatever it sets is in place before
        // any view is inflated.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_display);

        rootLayout = (RelativeLayout) findViewById(R.id.rlRoot);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.display));

        // The record is loaded only for a non-null, non-empty id; otherwise selectedSettings stays
        // null.
        String fastingSessionId = (String) getIntent().getExtras().get("adcID");
        if (fastingSessionId != null && !fastingSessionId.equals(""))
            selectedSettings = new DataStore(this).getAddiction(fastingSessionId);

        // Must be created before clearTabs runs, because clearTabs calls adManager.clear().
        adManager = new AdManager(this);
        // The second argument true makes the callbacks fire for nested child fragments as well.
        this.getSupportFragmentManager().registerFragmentLifecycleCallbacks(adManager, true);

        backgroundImage = (ImageView) findViewById(R.id.ivBackground);
        backgroundFilterView = findViewById(R.id.viewBackgroundFilter);
        requestStoragePermission();
        backgroundColorHelper = new com.fendefen.fastingtime.util.DurationConverter();

        String bgUrl = backgroundColorHelper.getBackgroundUrl(this, selectedSettings);
        loadBackgroundUrl(bgUrl);

        // tabLayout is not assigned yet on this first call, so only adManager.clear() has an
        // effect here.
        clearTabs();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        backgroundFragment = new BackgroundFragment();
        moreFragment = new MoreFragment();
        // The order of addFragment fixes the tab indices: background is 0 and more is 1, and
        // onCreateOptionsMenu tests for index 0.
        adapter.addFragment(backgroundFragment, getString(R.string.background));
        adapter.addFragment(moreFragment, getString(R.string.more));
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Forces onCreateOptionsMenu to run again, so item visibility follows the newly
                // selected tab.
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Creates one tab for each adapter page, titled with the strings passed to addFragment.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void clearTabs(){
        adManager.clear();
        if (tabLayout != null){
            tabLayout.removeAllTabs();
        }
    }

    /**
     * Requests at most one permission per call: write first, and read only once write is already
     * granted. The flag is preset to true, so only a denial in the callback turns upload off.
     */
    private void requestStoragePermission(){
        storagePermissionGranted = true;
        int writePermissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (writePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }
        else if(readPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }

    public void loadBackgroundUrl(String url) {
        // Glide loads the URL asynchronously into the full-screen background ImageView.
        Glide.with(this).load(url).into(backgroundImage);
    }

    public void loadBackgroundResource(int drawableId) {
        Glide.with(this).load(drawableId).into(backgroundImage);
    }

    /**
     * The overlay view's colour comes from getFilterColor, so the opacity value changes how dark
     * the background looks.
     */
    public void setFilterOpacity(int value){
        backgroundFilterView.setBackgroundColor(backgroundColorHelper.getFilterColor(value));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only picker results are kept. Android delivers onActivityResult just before onResume,
        // which is where the copy happens.
        if (requestCode == RequestCodes.PICK_IMAGE){
            pendingRequestCode = requestCode;
            pendingResultIntent = data;
        }

        super.onActivityResult(pendingRequestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                // grantResults is empty when the request is interrupted, and that case counts as a
                // denial. Only index 0 is checked because each request asks for a single
                // permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    storagePermissionGranted = true;
                }
                else {
                    storagePermissionGranted = false;

                    // LENGTH_INDEFINITE keeps the explanation on screen until it is dismissed or
                    // replaced.
                    com.google.android.material.snackbar.Snackbar.make(rootLayout, getString(R.string.permission_request),
                            com.google.android.material.snackbar.Snackbar.LENGTH_INDEFINITE).show();
                }

                break;
        }
    }

    @Override
    protected void onResume() {
        // Runs only when a picker result with a data URI is waiting; any other resume skips
        // straight to super.onResume.
        if (pendingRequestCode == RequestCodes.PICK_IMAGE && pendingResultIntent != null && pendingResultIntent.getData() != null) {
            InputStream imageStream = null;
            Cursor cursor = null;
            FileOutputStream fos = null;
            try {
                Uri imageUri = pendingResultIntent.getData();
                // Content URIs are streamed through the ContentResolver. Any other scheme, or an
                // SDK older than KitKat, goes through a file path and FileUtils.copy.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && imageUri != null && imageUri.getScheme() != null && imageUri.getScheme().equals("content")) {
                    ContentResolver resolver = getContentResolver();
                    imageStream = resolver.openInputStream(imageUri);

                    cursor = resolver.query(imageUri,
                            new String[]{
                                    MediaStore.MediaColumns.DISPLAY_NAME,
                                    MediaStore.MediaColumns.MIME_TYPE,
                                    DocumentsContract.Document.COLUMN_LAST_MODIFIED,
                                    OpenableColumns.SIZE
                            },
                            null, null, null);
                    // Only the display name (column 0) is used, to keep the picked file's extension.
                    // When the query returns no row, nothing is written.
                    if(cursor != null && cursor.moveToFirst()) {
                        String attachmentDisplayName = cursor.getString(0);

                        // The copy gets a random UUID name plus the extension
                        // FileUtils.getExtension takes from the display name, so repeated uploads
                        // never overwrite each other. If the UploadImg directory is missing, the
                        // stream constructor throws and the catch below shows the toast.
                        fos=new FileOutputStream(new File(getFilesDir().getAbsolutePath() + "/UploadImg/"
                                , UUID.randomUUID().toString() + FileUtils.getExtension(attachmentDisplayName)));
                        // Copies in 1 KB chunks until read returns -1 at end of stream.
                        byte[] buf=new byte[1024];
                        int len;
                        while ((len=imageStream.read(buf))>0)
                            fos.write(buf, 0, len);
                        fos.close();
                        cursor.close();
                    }

                    imageStream.close();
                }
                else if (imageUri != null){
                    String path = FileUtils.getPath(this, imageUri);
                    String newFilePath = getFilesDir().getAbsolutePath() + "/UploadImg/" + UUID.randomUUID().toString() + FileUtils.getExtension(path);
                    File newFile = new File(newFilePath);
                    // With a fresh UUID name the target normally does not exist yet, so the copy
                    // almost always runs.
                    if (!newFile.exists()) {
                        FileUtils.copy(new File(path), new File(newFilePath));
                    }

                }

                // Runs after either branch, even when the query returned no row and nothing was
                // written.
                backgroundFragment.refreshImages();
            }
            catch (Exception ex) {
                // The "[name]" placeholder in the error text is replaced by the exception message, or
                // by the exception itself when it has none.
                Toast.makeText(this, getString(R.string.upload_error).replace("[name]", ex.getMessage() != null ? ex.getMessage() : ex.toString()), Toast.LENGTH_LONG).show();
            }
            finally {
                // Also closes what a failed copy, or a cursor without a row, left open.
                try {
                    if (cursor != null) cursor.close();
                    if (fos != null) fos.close();
                    if (imageStream != null) imageStream.close();
                }
                catch (Exception ignored) {
                }
            }

            // Clearing the pending state keeps a later onResume, such as after rotation or
            // returning from another app, from importing the same image again.
            pendingRequestCode = -99;
            pendingResultIntent = null;
        }

        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Read before inflating, because all three visibility rules below depend on it.
        boolean showImageOptions = backgroundFragment.hasImages();
        int tabIndex = tabLayout.getSelectedTabPosition();
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.image_picker, menu);

        for (int i = 0; i < menu.size(); i++){
            MenuItem item = menu.getItem(i);
            int itemId = item.getItemId();

            // Delete needs a custom background type, images in the fragment and the background tab
            // (index 0).
            if (itemId == R.id.action_delete){
                boolean isCustomBackground = backgroundFragment.backgroundType == BackgroundType.Custom;
                item.setVisible(isCustomBackground && showImageOptions && tabIndex == 0);
            }

            else if (itemId == R.id.action_upload_background){
                // Upload also requires the storage permission flag, so a denial hides it until a
                // later grant.
                item.setVisible(storagePermissionGranted && showImageOptions && tabIndex == 0);
            }

            else if (itemId == R.id.action_done){
                // Done ignores the tab, so it stays visible on the more tab as well.
                item.setVisible(showImageOptions);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_delete) {
            backgroundFragment.deleteSelected();
        }
        else if (id == R.id.action_upload_background){
            // The result returns through onActivityResult with PICK_IMAGE and is processed in
            // onResume.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, RequestCodes.PICK_IMAGE);
        }
        else if (id == R.id.action_done){
            // A custom choice stores the image name from customImages. A default choice stores the
            // drawable's resource entry name, so a drawable named bg_hike is saved as "bg_hike".
            if (backgroundFragment.backgroundType == BackgroundType.Custom){
                this.selectedSettings.isCustomBackground = true;
                this.selectedSettings.customBackgroundName = backgroundFragment.customImages.getItem(backgroundFragment.selectedIndex); // picture name
            }
            else {
                this.selectedSettings.isCustomBackground = false;
                int resourceId = backgroundFragment.defaultImages.getItem(backgroundFragment.selectedIndex);
                this.selectedSettings.backgroundName = getResources().getResourceEntryName(resourceId); // picture name
            }

            if (moreFragment.selectedFilter != -1){
                this.selectedSettings.filterOpacity = moreFragment.getFilterOpacity();
                this.selectedSettings.filterSetting = moreFragment.getFilterSetting();
            }

            this.selectedSettings.filterOpacity = moreFragment.getFilterOpacity();
            DataStore db = new DataStore(this);
            db.updateAddiction(this.selectedSettings);

            // The result code DISPLAY_UPDATED tells the calling activity that the record was
            // rewritten.
            setResult(RequestCodes.DISPLAY_UPDATED);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
