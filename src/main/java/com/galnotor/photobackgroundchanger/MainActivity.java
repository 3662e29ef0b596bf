/*
 * Home screen that lets the user take or pick a photo and passes its file path to NewEditScreen.
 * It also has share, rate, more-apps and social buttons and a banner ad. Clicks arrive in
 * buttonClicked, which checks the runtime permission and then starts the camera helper or a
 * gallery picker. onActivityResult turns the picker's content URI, or the helper's stored path,
 * into a file path for openEditScreen. The banner starts as a Facebook ad and is swapped for an
 * AdMob banner only on error, so adView stays null until then and the lifecycle methods test it.
 */
package com.galnotor.photobackgroundchanger;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.share.widget.LikeView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.plus.PlusOneButton;
import com.galnotor.photobackgroundchanger.utils.CameraHelper;
import com.galnotor.photobackgroundchanger.utils.PermissionHelper;

public class MainActivity extends Activity {

    private String storeUrl = "https://play.google.com/store/apps/details?id=" + MainActivity.class.getPackage().getName();
    private AdView facebookBannerAd;
    private com.google.android.gms.ads.AdView adView;
    private PlusOneButton plusOneButton;


    /**
     * Sets the static NewEditScreen.isFirstLaunch flag before starting the editor and passes the
     * file path as the "image" extra.
     */
    private void openEditScreen(String image){
        Intent intent = new Intent(MainActivity.this, NewEditScreen.class);
        NewEditScreen.isFirstLaunch = true;
        intent.putExtra("image",image);
        startActivity(intent);
    }

    private void openStorePage(boolean openTargetApp){
        String url = "";
        try {
            getPackageManager().getPackageInfo("com.android.vending", 0);
            url = openTargetApp ? "market://details?id=" + MainActivity.class.getPackage().getName() : "market://search?q=pub:Example Studio";
        }
        catch (Exception ignore){
            url = openTargetApp ? "https://play.google.com/store/apps/details?id=" + MainActivity.class.getPackage().getName() : "http://play.google.com/store/search?q=pub:Example Studio";
        }

        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the store open in its own task, and CLEAR_WHEN_TASK_RESET removes that
        // screen from the task when the task is reset.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(marketIntent);
    }

    /**
     * Puts a Facebook banner in adHolder; of the listener callbacks, only onError acts, swapping
     * in an AdMob smart banner in the same holder.
     */
    private void loadBannerAd()
    {

        final LinearLayout holder = findViewById(R.id.adHolder);

        facebookBannerAd =  new AdView(this, getString(R.string.facebook_banner_home_new), AdSize.BANNER_HEIGHT_50);
        facebookBannerAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError error) {
                // Facebook banner failed: fall back to an AdMob banner
                facebookBannerAd.destroy();
                // The failed Facebook view is destroyed and removed before the AdMob view is
                // added, so the holder never shows both banners.
                holder.removeAllViews();
                // adView is assigned only here, which is why onPause, onResume and onDestroy check
                // it for null.
                adView = new com.google.android.gms.ads.AdView(MainActivity.this);
                adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                adView.setAdUnitId(getString(R.string.admob_banner));
                holder.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });

        // The view is added to the holder before loading, so onError can clear it out of the same
        // holder.
        holder.addView(facebookBannerAd);
        facebookBannerAd.loadAd();
    }


    /**
     * Opens the system send flow with plain text made of the share_pitch_line string, two spaces
     * and a link; no chooser is wrapped around the intent.
     */
    public void shareApp()
    {

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_pitch_line) + "  " +  "https://goo.gl/example");
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
    }
    public void likeApp()
    {
        openStorePage(true);

    }
    /**
     * Dispatches by view id. For camera and gallery, a missing permission only triggers a request
     * and the action itself does not run on that tap.
     */
    public void buttonClicked(View view){

        switch (view.getId()){
            case R.id.buttonLikeApp:
                likeApp();
                break;

                case R.id.buttonShareApp:
                shareApp();
                break;

                case R.id.buttonMoreApps:
                moreApps();
                break;

            case R.id.buttonCamera:

                if ( ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    PermissionHelper.requestPermission(this, new String[] { Manifest.permission.CAMERA }, "We need this permission to fetch image from camera");

                }

                else
                   CameraHelper.dispatchTakePictureIntent(MainActivity.this);

                break;

            case R.id.buttonGallery:
                if ( ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    PermissionHelper.requestPermission(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, "We need this permission to pick image from gallery");

                }
                else {
                    // Before KitKat a GET_CONTENT chooser is used with request code 65; from
                    // KitKat on, ACTION_PICK on external MediaStore images uses code 64.
                    // onActivityResult handles both codes the same way.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        Intent target = new Intent();
                        target.setType("image/*");
                        target.setAction(Intent.ACTION_GET_CONTENT);
                        Intent i = Intent.createChooser(target, getResources().getString(R.string.select_image));
                        startActivityForResult(i, 65);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 64);
                    }
                }
                break;


        }


    }

    public void moreApps()
    {
        openStorePage(false);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 64:
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    // A photo without a file path, as a cloud one, is passed over like a cancel.
                    if (cursor == null) break;
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // If the cursor is empty, or it lacks the DATA column so getColumnIndex
                    // returns -1, the path stays null and no editor opens.
                    String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                    cursor.close();
                    if (picturePath != null) openEditScreen(picturePath);
                }
                break;
            case 65:
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    // A photo without a file path, as a cloud one, is passed over like a cancel.
                    if (cursor == null) break;
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                    cursor.close();
                    if (picturePath != null) openEditScreen(picturePath);
                }
                break;
            // result of the camera capture
            case 45785:
                // Only RESULT_OK opens the editor. The path comes from the static
                // CameraHelper.lastPhotoPath, not from data, so that field must still hold the
                // capture's path when this runs.
                if (resultCode == RESULT_OK){
                    openEditScreen(CameraHelper.lastPhotoPath);
                }
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // AdMob is initialized here, before loadBannerAd can fall back to an AdMob banner.
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.admob_app_id));
        plusOneButton = findViewById(R.id.plus_one_button);

        // Storage and camera are requested up front at launch; buttonClicked checks again because
        // the user may deny either one.
        PermissionHelper.requestPermission(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA }, "We need this permission to fetch image from gallery");

        LikeView likeView = new LikeView(this);
        likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
        likeView.setObjectIdAndType("https://www.facebook.com/example-community-page/", LikeView.ObjectType.PAGE);
        likeView.setPadding(0, 10, 0 , 10);
        likeView.setEnabled(true);
        LinearLayout linearLayout = findViewById(R.id.socialLayout);
        // Index 0 puts the like box ahead of any children socialLayout already has from the
        // layout.
        linearLayout.addView(likeView, 0);


        // Runs after setContentView because it looks up adHolder.
        loadBannerAd();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adView != null)
            adView.destroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(adView != null)
            adView.pause();
    }

    /**
     * Only delegates to super, so granting a permission does not resume the camera or gallery
     * action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(adView != null)
            adView.resume();
        // Re-initialized on every resume with this app's store URL and request code 0;
        // plusOneButton was looked up in onCreate, which runs before the first onResume.
        plusOneButton.initialize("https://play.google.com/store/apps/details?id=" + MainActivity.class.getPackage().getName(), 0);

    }
}
