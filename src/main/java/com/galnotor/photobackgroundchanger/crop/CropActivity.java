/*
 * Lets the user pick, capture or receive a photo, shows it in a CropView to crop and rotate, and
 * then decodes the crop into the public static croppedBitmap. onCreate chooses the source: a path
 * extra when a caller waits for a result, a shared or viewed image, the camera, or a gallery
 * picker whose reply arrives in onActivityResult. Every source that succeeds ends in loadImage,
 * which decodes a bitmap bounded by the screen size and puts a new CropView in the layout. Saving
 * runs SaveImageTask, which crops off the main thread and then either returns RESULT_OK to the
 * caller or just finishes.
 */
package com.galnotor.photobackgroundchanger.crop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.galnotor.photobackgroundchanger.R;
import com.galnotor.photobackgroundchanger.utils.CameraHelper;
import com.galnotor.photobackgroundchanger.utils.DensityUtil;

import java.io.File;

public class CropActivity extends Activity {
    private CropView cropView;
    private Bitmap sourceBitmap;
    /**
     * Static, so it belongs to the class rather than this screen; SaveImageTask sets it and
     * nothing here clears it when the screen finishes.
     */
    public static Bitmap croppedBitmap;
    private DisplayMetrics displayMetrics;
    /**
     * Also static; loadImage sets it to the source file path, and a save for a caller replaces it
     * with the path that saveBitmap returns.
     */
    public static String imagePath;
    /**
     * True only when onCreate sees a calling activity; cancel and save check it to decide whether
     * a result code is set before finishing.
     */
    private boolean calledForResult = false;
    private boolean forSketch;


    /**
     * Drops the view and source bitmap references after finish() so this object stops holding
     * them.
     */
    public void releaseResources(){
        cropView = null;
        sourceBitmap = null;
    }

    /**
     * Cancel button handler: a caller waiting for a result gets RESULT_CANCELED, otherwise the
     * screen closes through finishCropping.
     */
    public void cancel(View v){
        if(calledForResult){
            setResult(Activity.RESULT_CANCELED);
            finish();
        }else{
            finishCropping(Activity.RESULT_CANCELED);
        }
    }

    private void finishCropping(int result){

        finish();

        releaseResources();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any reply that isn't RESULT_OK, such as backing out of the camera or picker, closes the
        // screen without loading anything.
        if(resultCode!= RESULT_OK){
            finish();
        } else {
            try {
                switch (requestCode) {
                    // camera capture
                    case 527:
                        // Rebuilds the same file path that launchCamera passed as EXTRA_OUTPUT,
                        // because the camera writes the photo there instead of returning it in
                        // data.
                        String imgPath = new File(Environment
                                .getExternalStorageDirectory() + File.separator + ".jpg")
                                .getAbsolutePath();
                        loadImage(imgPath);
                        break;

                    // gallery pick on KitKat and newer
                    case 565:

                        Uri uri = data.getData();

                        String[] projection = {MediaStore.Images.Media.DATA};

                        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                        // A photo without a file path, as a cloud one, closes the screen like a cancel.
                        if (cursor == null) {
                            finish();
                            break;
                        }

                        // getColumnIndex gives -1 when the provider has no DATA column, and
                        // moveToFirst is false for an empty result; either case leaves pickedPath
                        // null and closes the screen.
                        int columnIndex = cursor.getColumnIndex(projection[0]);
                        String pickedPath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                        cursor.close();

                        if (pickedPath != null) loadImage(pickedPath); else finish();
                        break;


                    // gallery pick before KitKat
                    case 526:

                        Uri selectedImage = data.getData();

                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor1 = getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        // Same handling as the KitKat branch: no cursor, no row or no DATA column
                        // ends the screen.
                        if (cursor1 == null) {
                            finish();
                            break;
                        }

                        int columnIndex1 = cursor1.getColumnIndex(filePathColumn[0]);

                        String picturePath = cursor1.moveToFirst() && columnIndex1 >= 0 ? cursor1.getString(columnIndex1) : null;
                        cursor1.close();
                        if (picturePath != null) loadImage(picturePath); else finish();

                        break;

                    // An unknown request code is treated as a failed fetch: error toast, then
                    // finish.
                    default:
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_image_not_fetched), Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_image_not_fetched), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Needs displayMetrics to be filled, since its width and height are passed as the decode
     * bounds; onCreate fills it before any call.
     */
    private void loadImage(String imagePath) {
        this.imagePath = imagePath;
        sourceBitmap = CameraHelper.decodeSampledBitmap(
                imagePath,
                displayMetrics.widthPixels,
                displayMetrics.heightPixels);

        cropView = new CropView(getApplicationContext(), sourceBitmap);

        LinearLayout layout = findViewById(R.id.cropViewLayout);
        // Clearing first means a second load replaces the earlier crop view instead of adding
        // another one beside it.
        layout.removeAllViews();
        layout.addView(cropView);

        // 0 is the value the radioCustom button sets, so a newly loaded image starts in the same
        // mode as that button.
        cropView.setAspectRatio(0);
    }

    /**
     * Asks the camera app to write its output to a fixed file on external storage; the 527 case in
     * onActivityResult reads the same path back.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + File.separator + ".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 527);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_layout);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setupAspectRatioRadios();

        forSketch = getIntent().getBooleanExtra("for sketch", true);

        displayMetrics = new DisplayMetrics();
        // Filled before any loadImage call, which reads widthPixels and heightPixels.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // sourceBitmap holds the decoded app icon until an image is chosen; loadImage then
        // replaces it.
        sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

        if (getCallingActivity() != null) { // for result
            loadImage( getIntent().getStringExtra("image")); // might throw npe
            calledForResult = true;
        } else {
            try {
            // An action means another app sent or opened an image here; with no action, the
            // boolean extra chooses between camera and gallery.
            if(getIntent().getAction() != null){
            if(getIntent().getAction().equals(Intent.ACTION_SEND)){
                // ACTION_SEND carries its image as a URI in EXTRA_STREAM, which DensityUtil turns
                // into a file path.
                String path = DensityUtil.getPathFromUri(
                        getIntent().getParcelableExtra(Intent.EXTRA_STREAM), this);
                Log.d("DEBUG","onCreate Image path : " + path);

                loadImage(path);
            }
            else if(getIntent().getAction().equals(Intent.ACTION_VIEW)){

                // ACTION_VIEW uses the path component of the data URI directly as the file path.
                loadImage(getIntent().getData().getPath());
            }
            } else if(getIntent().getBooleanExtra("from camera", false)){
                launchCamera();
            } else {
                // KitKat and newer use ACTION_PICK on the media store, while older versions use a
                // GET_CONTENT chooser; both replies resolve a path through the DATA column in
                // onActivityResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 565);
                } else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(
                            Intent.createChooser(intent, "Select Picture"),
                            526);
                }
            }
            } catch(Exception e){
                // Any exception from the sources above shows a toast, and the screen stays open.
                DensityUtil.showToast(this, "Unable to load this Image...Try again later");
            }
        }
    }

    /**
     * Maps each radio button to the int that CropView.setAspectRatio takes: 0 for custom, 1 for
     * 1x1, 3 for 4x3 and 2 for 3x2.
     */
    private void setupAspectRatioRadios() {
        RadioGroup radioGroup = findViewById(R.id.radioGroupSelection);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.radioCustom:
                        cropView.setAspectRatio(0);
                        break;
                    case R.id.radio1x1:
                        cropView.setAspectRatio(1);
                        break;
                    case R.id.radio4x3:
                        cropView.setAspectRatio(3);
                        break;
                    case R.id.radio3x2:
                        cropView.setAspectRatio(2);
                        break;
                }
            }
        });
    }

    public void rotateLeft(View v){
        cropView.rotateLeft();
    }

    public void rotateRight(View v){
        cropView.rotateRight();
    }

    public void save(View v){
        new SaveImageTask().execute();
    }


    /**
     * Shows a non-cancelable spinner, crops on a background thread, then finishes on the main
     * thread through onPostExecute.
     */
    class SaveImageTask extends AsyncTask<Void,Void, Void>{

        private ProgressDialog progressDialog;


        /**
         * Decodes the cropped bytes into the cropped bitmap and recycles the source bitmap.
         */
        private Void cropImage(Void... v){
            // Runs on the worker thread: the view encodes its crop as bytes, and those bytes are
            // decoded back into croppedBitmap.
            byte[] data = cropView.getCroppedBytes();
            croppedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Recycled only after getCroppedBytes has read from it, because a recycled bitmap's
            // pixels can no longer be used.
            sourceBitmap.recycle();
            return null;
        }

        /**
         * Called from onPostExecute, so it runs on the main thread after the crop is done.
         */
        protected void onSaveFinished(Void v) {

            progressDialog.dismiss();

            if(calledForResult){
                setResult(Activity.RESULT_OK);
                finish();
                // For a caller, the crop is written under the app's internal files directory and
                // imagePath takes the returned path; this still runs after finish(), which only
                // schedules the close.
                CropActivity.imagePath = DensityUtil.saveBitmap(croppedBitmap,getFilesDir(),getApplicationContext());
            }else{
                finishCropping(Activity.RESULT_OK);
            }
            super.onPostExecute(v);
        }

        @Override
        protected Void doInBackground(Void... v) {
            return cropImage(v);
        }

        @Override
        protected void onPostExecute(Void v) {
            onSaveFinished(v);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(CropActivity.this);
            progressDialog.setTitle(getResources().getString(R.string.saving_image));
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the dialog can't be dismissed while the crop is running.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

}
