/*
 * Runs a two-page photo editor. On the cut-out page, EditImageView erases, repairs or moves the
 * foreground of a cropped photo. On the background page, MoreEditImageView lays that cut-out over
 * a chosen background, applies brightness, contrast, saturation and opacity filters, and then
 * saves or shares the result. Every new image, from the camera or the gallery, passes through
 * CropActivity. The crop result is loaded into whichever page onEditPage says is showing.
 * buttonClicked dispatches the view clicks, and the flags helpShown, subPanelShown and onEditPage
 * record UI state that onBackPressed unwinds one layer at a time. A banner ad and an interstitial
 * run alongside.
 */
package com.galnotor.photobackgroundchanger;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galnotor.photobackgroundchanger.listeners.OnTouchDetectListener;
import com.galnotor.photobackgroundchanger.listeners.PositionChangeListener;
import com.galnotor.photobackgroundchanger.utils.CameraHelper;
import com.galnotor.photobackgroundchanger.utils.DensityUtil;
import com.galnotor.photobackgroundchanger.utils.FilterHelper;
import com.galnotor.photobackgroundchanger.utils.PermissionHelper;
import com.galnotor.photobackgroundchanger.utils.SaveCallback;
import com.galnotor.photobackgroundchanger.crop.CropActivity;
import com.galnotor.photobackgroundchanger.views.EditImageView;
import com.galnotor.photobackgroundchanger.views.MoreEditImageView;
import com.galnotor.photobackgroundchanger.views.PopUpSliderView;

import java.io.File;

@SuppressWarnings("deprecation")
public class NewEditScreen extends Activity
{

    /**
     * Static, so it outlives this activity. Only the first NewEditScreen created in the process
     * forces the edit page visible in onCreate. Later instances start with whatever layout
     * visibility the XML gives, with onEditPage still true.
     */
    public static boolean isFirstLaunch = true;
    /**
     * The cut-out canvas on the edit page. Its mode codes 9, 10 and 11 are set from the toolbar,
     * and onCreate binds its undo and redo counters.
     */
    private EditImageView editImageView;
    /**
     * These three sliders are bound in setupSliderListeners and set back to position 0 whenever
     * loadEditableImage accepts a new image.
     */
    private PopUpSliderView smoothEdgeSlider;
    private PopUpSliderView cursorOffsetSlider;
    private PopUpSliderView eraserSlider;
    /**
     * The Facebook banner is tried first. adMobBannerView is created only in its onError callback,
     * so it stays null until then, and the lifecycle methods check for that.
     */
    private AdView facebookBannerAd;
    private com.google.android.gms.ads.AdView adMobBannerView;
    /**
     * Static and assigned at the end of onCreate, so showLoading and hideLoading need an onCreate
     * to have run. They act on the layout of the most recently created instance.
     */
    public static LinearLayout loadingLayout;

    /**
     * Codes 540 to 543 pick which filter value editSlider writes. The initial 0 matches no case,
     * so slider moves before a tool is chosen only reapply the current values.
     */
    private int selectedTool;
    /**
     * Kept in step with sliderDrawerLayout visibility. Only the log reads it; decisions are made
     * from the view's own visibility.
     */
    private boolean slidersVisible;
    /**
     * True while the filters panel replaces the options panel on the background page. A back press
     * closes it before leaving the page.
     */
    private boolean subPanelShown;
    /**
     * True while the cut-out page is shown. Only toggleEditMode flips it, and it decides where a
     * crop result goes and which help screen opens.
     */
    private boolean onEditPage = true;

    private LinearLayout toolbarLayout, optionsLayout, filtersLayout, valueLayout, editImageLayout, sliderDrawerLayout,
            mainEditLayout, chooseBackgroundLayout, saveOptionsLayout;

    /**
     * Written by the save callback and read by the UI-thread runnable it posts, which turns it
     * into a share intent.
     */
    private Uri savedImageUri;

    private InterstitialAd interstitialAd;
    /**
     * The path most recently handed to the crop screen.
     */
    private String imagePath;
    private MoreEditImageView moreEditImageView;
    /**
     * Each filter value is kept while the user switches tools, so editSlider can be restored to
     * it. An opacity of 0 is sent on as 100.
     */
    private int brightness = 0, opacity = 0, saturation = 0, contrast = 0;
    private ImageView selectedToolImage;
    private PopUpSliderView editSlider;
    /**
     * Set when help opens, so the next back press closes help first.
     */
    private boolean helpShown = false;

    /**
     * Clears the background of every toolbar child, then marks the one at index. An index at or
     * beyond the child count only clears. The indices used are 1 for auto, 2 for repair, 3 for
     * manual and 5 for move, so the toolbar's child order must match them.
     */
    private void highlightToolbarItem(int index)
    {
        int childCount = toolbarLayout.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            toolbarLayout.getChildAt(i).setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
        if (index < childCount) toolbarLayout.getChildAt(index).setBackgroundResource(R.color.color_button_bg);
    }

    /**
     * Sets the background image of the composing view. refreshDrawableState and postInvalidate
     * then schedule a redraw with it.
     */
    private void applyBitmap(Bitmap bitmap)
    {
        moreEditImageView.setSourceBitmap(bitmap);
        moreEditImageView.refreshDrawableState();
        moreEditImageView.postInvalidate();
    }

    /**
     * The path is stored before launch. The result comes back as request 68, where
     * onActivityResult reads CropActivity.imagePath rather than the returned intent.
     */
    private void startCropActivity(String filePath)
    {
        imagePath = filePath;

        Intent cropIntent = new Intent(NewEditScreen.this, CropActivity.class);
        cropIntent.putExtra("image", imagePath);
        startActivityForResult(cropIntent, 68);
    }

    /**
     * Builds the file name from the current millisecond clock. A clock value of 1234 gives
     * PBC_1234.jpeg, or PBC_Shared_1234.jpeg in the Shared subfolder when share is true. The
     * rendered bitmap comes from moreEditImageView.
     */
    private void saveOrShareImage(final boolean share)
    {
        String imageName = "PBC_" + System.currentTimeMillis() + ".jpeg";
        String imageDir = "PhotoBackground_By_BrightLeaf";
        if (share)
        {
            imageName = "PBC_Shared_" + System.currentTimeMillis() + ".jpeg";
            imageDir += "/Shared/";
        }
        // The callback posts its work with runOnUiThread before it touches views or starts
        // activities.
        DensityUtil.saveBitmap(imageDir, imageName, moreEditImageView.getSavedBitmap(), this, new SaveCallback()
        {
            @Override
            public void onSaved(Uri uriPath)
            {
                // Kept in a field so the runnable below can read it.
                savedImageUri = uriPath;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (share)
                        {
                            // Turns the saved content Uri back into a file path, then builds a
                            // file scheme Uri from that path for the share intent.
                            String savedPath = DensityUtil.getPathFromUri(savedImageUri,
                                    getApplicationContext());
                            File imageFileToShare = new File(savedPath);

                            Uri uri = Uri.parse("file://" + imageFileToShare.getAbsolutePath());

                            // This local Intent shadows the boolean parameter share inside this
                            // block; the if above has already read the boolean.
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            share.setType("image/*");
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            share.putExtra(Intent.EXTRA_TEXT, "Edited with - https://photo-editor.example/app");

                            // A chooser lets the user pick the receiving app, with its title taken
                            // from R.string.send_to.
                            startActivity(Intent.createChooser(share, getResources()
                                    .getText(R.string.send_to)));
                        }
                        else
                            Toast.makeText(getApplicationContext(),
                                    "Image saved in PhotoBackground_By_BrightLeaf folder.",
                                    Toast.LENGTH_SHORT).show();
                        // The activity finishes after either a save or the launch of the share
                        // chooser.
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Static, so it can be called without an instance, but it dereferences the layout bound by the
     * latest onCreate.
     */
    public static void showLoading()
    {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.invalidate();
    }

    /**
     * Decodes the image sampled to the window size, for example 1080 by 1920. On success it
     * installs the image in manual mode (10) with toolbar item 3 marked, turns moving off, resets
     * the three sliders and hides their drawer. On failure it shows a buttonless dialog;
     * dismissing it finishes the activity.
     */
    private void loadEditableImage(String path)
    {
        // getSize fills outSize with the display size, which is used as the decode bound.
        Point outSize = new Point();
        WindowManager wm = getWindow().getWindowManager();
        wm.getDefaultDisplay().getSize(outSize);
        Bitmap bitmap = CameraHelper.decodeSampledBitmap(path, outSize.x, outSize.y);
        if (bitmap != null)
        {
            editImageView.setCroppedBitmap(bitmap);
            editImageView.forceLayout();
            editImageView.invalidate();
            highlightToolbarItem(3);
            // Mode 10 and highlight index 3 match what btn_toolbar_manual sets, so a fresh image
            // always starts in manual erase.
            editImageView.setMode(10);
            editImageView.setImageMoveStatus(false);

            eraserSlider.setPosition(0);
            cursorOffsetSlider.setPosition(0);
            smoothEdgeSlider.setPosition(0);

            // The drawer starts hidden for the new image; btn_toggle_popup shows it again.
            sliderDrawerLayout.setVisibility(View.GONE);
        }
        else
        {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setMessage("Unable to fetch image. Please try again !!!!");
            dialog.show();
            // The listener is attached after show, but still before any dismissal, so closing the
            // dialog ends the activity.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    dialog.dismiss();
                    finish();
                }
            });
        }

    }

    public static void hideLoading()
    {
        loadingLayout.setVisibility(View.GONE);
        loadingLayout.invalidate();
    }

    /**
     * The background page counterpart of loadEditableImage. It decodes to the display metrics and
     * hands the bitmap straight to applyBitmap.
     */
    private void loadScaledImage(String path)
    {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        applyBitmap(CameraHelper.decodeSampledBitmap(path, displaymetrics.widthPixels,
                displaymetrics.heightPixels));
    }

    /**
     * Adds a Facebook banner to adHolder and loads it. If it reports an error, it is replaced in
     * the same holder by an AdMob smart banner, which is the only banner the lifecycle methods
     * pause, resume and destroy.
     */
    private void loadBannerAd()
    {

        final LinearLayout adHolder = findViewById(R.id.adHolder);
        facebookBannerAd = new AdView(this, getString(R.string.facebook_banner_edit_screen_new),
                com.facebook.ads.AdSize.BANNER_HEIGHT_50);

        facebookBannerAd.setAdListener(new com.facebook.ads.AdListener()
        {

            @Override
            public void onError(com.facebook.ads.Ad arg0, AdError arg1)
            {
                // Fall back to an AdMob banner when the Facebook banner fails
                facebookBannerAd.destroy();
                adMobBannerView = new com.google.android.gms.ads.AdView(NewEditScreen.this);
                adMobBannerView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                adMobBannerView.setAdUnitId(getString(R.string.admob_banner_edit_activity));

                // Removes the failed Facebook view before the fallback is added, so the holder
                // shows one banner.
                adHolder.removeAllViews();
                adHolder.addView(adMobBannerView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adMobBannerView.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad arg0)
            {

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad arg0)
            {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad arg0)
            {

            }
        });
        // The view joins the holder before loadAd is called.
        adHolder.addView(facebookBannerAd);

        facebookBannerAd.loadAd();

    }

    /**
     * Each slider moves the cursor preview to the centre of the edit view before applying its
     * value, so the change shows there. For a 1080x1920 view, the shifts give 540,960.
     */
    private void setupSliderListeners()
    {
        // The eraser slider value becomes the cursor size.
        eraserSlider = findViewById(R.id.popupslider_eraser);
        eraserSlider.setOnPositionChangeListener(new PositionChangeListener()
        {
            @Override
            public void onPositionChanged(float currentValue)
            {
                editImageView.updateLastPoint(editImageView.getWidth() >> 1,
                        editImageView.getHeight() >> 1);
                editImageView.setCursorSize(currentValue);
            }
        });

        // This slider's value becomes the cursor offset.
        cursorOffsetSlider = findViewById(R.id.popupslider_cursor_offset);
        cursorOffsetSlider.setOnPositionChangeListener(new PositionChangeListener()
        {
            @Override
            public void onPositionChanged(float currentValue)
            {
                editImageView.updateLastPoint(editImageView.getWidth() >> 1,
                        editImageView.getHeight() >> 1);
                editImageView.setCursorOffset(currentValue);
            }
        });

        // This slider's value goes through DensityUtil.scaleValue, with bounds 0 and 10, before
        // being used as the blur radius.
        smoothEdgeSlider = findViewById(R.id.popupslider_smooth_edge);
        smoothEdgeSlider.setOnPositionChangeListener(new PositionChangeListener()
        {
            @Override
            public void onPositionChanged(float currentValue)
            {
                editImageView.updateLastPoint(editImageView.getWidth() >> 1,
                        editImageView.getHeight() >> 1);
                editImageView.setBlurRadius(DensityUtil.scaleValue(0f, 10f, currentValue));
            }
        });

        // A touch down on the image hides an open slider drawer and clears slidersVisible. Touch
        // up and touch move do nothing here.
        editImageView.setOnTouchDetectListener(new OnTouchDetectListener()
        {
            @Override
            public void onTouchDown()
            {
                if (sliderDrawerLayout.getVisibility() == View.VISIBLE)
                {
                    sliderDrawerLayout.setVisibility(View.GONE);
                    slidersVisible = false;
                }
            }

            @Override
            public void onTouchUp()
            {

            }

            @Override
            public void onTouchMove()
            {

            }
        });

        // Maps the shape radio buttons to shape codes 1 to 5 and redraws. Any other id leaves the
        // shape unchanged.
        RadioGroup radioGroup = findViewById(R.id.radioGroupShape);
        radioGroup
                .setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(RadioGroup rg, int chkId)
                    {
                        switch (chkId)
                        {
                            case R.id.radioButtonShapeCircle:
                                editImageView.setCurrentShape(1);
                                editImageView.postInvalidate();
                                break;

                            case R.id.radioButtonShapeRoundRect:
                                editImageView.setCurrentShape(2);
                                editImageView.postInvalidate();
                                break;

                            case R.id.radioButtonShapeTriangle:
                                editImageView.setCurrentShape(3);
                                editImageView.postInvalidate();
                                break;

                            case R.id.radioButtonShapeRectangle:
                                editImageView.setCurrentShape(4);
                                editImageView.postInvalidate();
                                break;

                            case R.id.radioButtonShapePolygon:
                                editImageView.setCurrentShape(5);
                                editImageView.postInvalidate();
                                break;
                        }
                    }
                });
    }

    /**
     * Swaps between the cut-out page and the background page, then flips onEditPage so it names
     * the page now shown. For example, from true the background page appears and onEditPage
     * becomes false.
     */
    private void toggleEditMode()
    {
        Log.d("Photo Background", "switchViewsEditOrBackground: " + onEditPage);
        if (onEditPage)
        {
            mainEditLayout.setVisibility(View.GONE);
            editImageLayout.setVisibility(View.GONE);
            chooseBackgroundLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            chooseBackgroundLayout.setVisibility(View.GONE);
            mainEditLayout.setVisibility(View.VISIBLE);
            editImageLayout.setVisibility(View.VISIBLE);
        }
        onEditPage = !onEditPage;
    }

    /**
     * Decides from the drawer's real visibility rather than slidersVisible, then sets
     * slidersVisible to match the new state.
     */
    private void toggleSliders()
    {
        Log.d("Photo Background", "showHideSliders: " + slidersVisible);
        if (sliderDrawerLayout.getVisibility() == View.VISIBLE)
        {
            sliderDrawerLayout.setVisibility(View.GONE);
            sliderDrawerLayout.postInvalidate();
            slidersVisible = false;
        }
        else
        {
            sliderDrawerLayout.setVisibility(View.VISIBLE);
            sliderDrawerLayout.postInvalidate();
            slidersVisible = true;
        }
    }

    /**
     * Does nothing unless interstitialAd.isLoaded() returns true.
     */
    private void showInterstitialAd()
    {
        if (interstitialAd.isLoaded()) interstitialAd.show();
    }

    /**
     * When the camera permission is missing, this call only asks for it and starts no capture.
     * With the permission, the camera writes to a fixed file named .jpg in the external storage
     * root, under request 63.
     */
    private void takePhotoFromCamera()
    {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            PermissionHelper.requestPermission(this, new String[]{Manifest.permission.CAMERA},
                    "We need this permission to fetch image from camera");
        }
        else
        {
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // onActivityResult case 63 rebuilds exactly this path, so the two must stay the same.
            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                    Environment.getExternalStorageDirectory() + File.separator + ".jpg")));
            startActivityForResult(i, 63);
        }
    }

    /**
     * Needs read access to external storage. From KitKat on it uses ACTION_PICK on the media store
     * (request 64); before that it uses a GET_CONTENT chooser (request 65). Both results are
     * resolved the same way.
     */
    private void pickImageFromGallery()
    {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            PermissionHelper.requestPermission(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    "We need this permission to pick image from gallery");
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, 64);
            }
            else
            {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent,
                        getResources().getString(R.string.select_image)), 65);
            }
        }
    }

    /**
     * The positive button opens the gallery and the negative button opens the camera. The gallery
     * branch starts the pick directly, without the permission check that pickImageFromGallery
     * makes.
     */
    public void showImageSourceDialog()
    {
        AlertDialog imagePickerDialog = new AlertDialog.Builder(this).create();
        imagePickerDialog.setTitle(R.string.pick_image_from);
        imagePickerDialog.setMessage(getResources().getString(R.string.pick_image_msg));
        imagePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.gallery),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        {
                            Intent i = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(i, 64);
                        }
                        else
                        {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent,
                                    getResources().getString(R.string.select_image)), 65);
                        }
                    }
                });
        imagePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.camera),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Asks for the camera permission first, as the background page's camera does.
                        takePhotoFromCamera();
                    }
                });
        imagePickerDialog.show();
    }

    /**
     * Dispatches on the clicked view's id. Ids with no case are ignored.
     */
    public void buttonClicked(View view)
    {
        switch (view.getId())
        {
            // Only shows the save panel. The actual save, discard or share comes from image_save,
            // image_discard or image_share.
            case R.id.btn_save:
                saveOptionsLayout.setVisibility(View.VISIBLE);
                break;
            // Opens the help screen for the current page, chosen by onEditPage, and hides the
            // other help screen.
            case R.id.btn_help:
                helpShown = true;
                if (onEditPage)
                {
                    findViewById(R.id.help_background_page_layout).setVisibility(View.GONE);
                    findViewById(R.id.help_edit_image_page_scrollview).setVisibility(View.VISIBLE);
                }
                else
                {
                    findViewById(R.id.help_edit_image_page_scrollview).setVisibility(View.GONE);
                    findViewById(R.id.help_background_page_layout).setVisibility(View.VISIBLE);
                }


                break;
            case R.id.btn_undo:
                // buttonClicked already runs on the UI thread, so runOnUiThread runs the undo at
                // once.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        editImageView.undo();
                    }
                });
                break;

            case R.id.btn_redo:
                // The redo likewise runs at once on the UI thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        editImageView.redo();
                    }
                });
                break;

            // Takes the cut-out from the edit view. If there is none, an error dialog's Ok button
            // resets the editor. Otherwise the cut-out is wrapped in an EditableItem, given to the
            // background view, and the page switches to background selection.
            case R.id.btn_done:
                Log.d("Photo Background", "buttonClicked: Button DONE");
                Bitmap foreBitmap = DensityUtil.copyBitmap(editImageView.getSavedBitmap());
                if (foreBitmap == null)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            AlertDialog errorDialog = new AlertDialog.Builder(NewEditScreen.this).create();
                            errorDialog.setMessage("Image Not Ready...");
                            errorDialog.setIcon(android.R.drawable.stat_notify_error);
                            errorDialog.setTitle("Error");
                            errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            editImageView.reset();
                                            editImageView.postInvalidate();
                                            dialog.dismiss();
                                        }
                                    });
                            errorDialog.show();
                        }
                    });
                }
                else
                {
                    EditableItem editableItem = new EditableItem(this, foreBitmap);
                    editableItem.setBitmap(foreBitmap);

                    moreEditImageView.setEditedBitmap(editableItem);
                    toggleEditMode();
                    moreEditImageView.postInvalidate();
                    DensityUtil.showToast(this, "Click on the camera or gallery button below to choose a " +
                            "background image...");
                }
                break;

            // Auto mode is 9, with highlight index 1.
            case R.id.btn_toolbar_auto:
                highlightToolbarItem(1);
                editImageView.setMode(9);
                editImageView.setImageMoveStatus(false);
                editImageView.postInvalidate();
                break;

            // Repair mode is 11, with highlight index 2.
            case R.id.btn_toolbar_repair:
                highlightToolbarItem(2);
                editImageView.setMode(11);
                editImageView.setImageMoveStatus(false);
                editImageView.postInvalidate();
                break;

            // Manual mode is 10, with highlight index 3, the same state loadEditableImage sets.
            case R.id.btn_toolbar_manual:
                highlightToolbarItem(3);
                editImageView.setMode(10);
                editImageView.setImageMoveStatus(false);
                editImageView.postInvalidate();
                break;

            case R.id.btn_bg_camera:
                takePhotoFromCamera();
                break;

            case R.id.btn_bg_gallery:
                pickImageFromGallery();
                break;

            case R.id.btn_toggle_popup:
                toggleSliders();
                break;

            // Resets the edit view only after the user confirms; Cancel just closes the dialog.
            case R.id.btn_toolbar_reset:
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        AlertDialog resetImageDialog = new AlertDialog.Builder(NewEditScreen.this).create();
                        resetImageDialog.setMessage("Are you sure to reset this image ?");
                        resetImageDialog.setTitle("Reset Image");
                        resetImageDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        editImageView.reset();
                                        editImageView.postInvalidate();
                                        dialog.dismiss();
                                    }
                                });
                        resetImageDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                "Cancel", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                });
                        resetImageDialog.show();
                    }
                });
                break;

            // Turns moving on without changing the current mode and marks toolbar item 5.
            case R.id.btn_toolbar_move:
                highlightToolbarItem(5);
                editImageView.setImageMoveStatus(true);
                editImageView.postInvalidate();
                break;

            // Whatever image is picked goes through the crop screen, then to the page named by
            // onEditPage.
            case R.id.btn_toolbar_image:
                showImageSourceDialog();
                break;

            // The same toggle serves both directions between the two pages.
            case R.id.btn_back:
                toggleEditMode();
                break;

            case R.id.btn_reset_image_dimensions:
                moreEditImageView.applyEdits();
                moreEditImageView.postInvalidate();
                break;

            // Swaps the options panel for the filters panel. subPanelShown lets a back press undo
            // this.
            case R.id.btn_filters:
                optionsLayout.setVisibility(View.GONE);
                filtersLayout.setVisibility(View.VISIBLE);
                subPanelShown = true;
                break;

            // Closes the value and filters panels and returns to the options panel.
            case R.id.btn_done_editing:
                valueLayout.setVisibility(View.GONE);
                filtersLayout.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.VISIBLE);
                subPanelShown = false;
                break;

            // Chooses brightness for editSlider and moves the slider to the stored value, so
            // switching tools keeps each value. The contrast, opacity and saturation cases follow
            // the same pattern.
            case R.id.btn_edit_brightness:
                selectedTool = 540;//brightness
                valueLayout.setVisibility(View.VISIBLE);
                selectedToolImage.setImageResource(R.drawable.brightness_focus);
                editSlider.setPosition(brightness);
                break;

            case R.id.btn_edit_contrast:
                selectedTool = 541;//contrast
                valueLayout.setVisibility(View.VISIBLE);
                selectedToolImage.setImageResource(R.drawable.contrast_focus);
                editSlider.setPosition(contrast);
                break;

            case R.id.btn_edit_opacity:
                selectedTool = 542;//opacity
                valueLayout.setVisibility(View.VISIBLE);
                selectedToolImage.setImageResource(R.drawable.opacity_focus);
                editSlider.setPosition(opacity);
                break;

            case R.id.btn_edit_saturation:
                selectedTool = 543;//saturation
                valueLayout.setVisibility(View.VISIBLE);
                selectedToolImage.setImageResource(R.drawable.saturation_focus);
                editSlider.setPosition(saturation);
                break;

            // Sets all four values to 0 and reapplies the filter. Because opacity is 0, the view
            // receives 100.
            case R.id.btn_edit_reset:
                editSlider.setPosition(0);
                contrast = opacity = saturation = brightness = 0;
                moreEditImageView.applyColorFilter(FilterHelper.createColorFilter(brightness,
                        contrast, saturation), opacity > 0 ? opacity : 100);
                valueLayout.setVisibility(View.GONE);
                break;

            // Saving finishes the activity from its callback. The interstitial is shown only if
            // one has loaded.
            case R.id.image_save:
                saveOptionsLayout.setVisibility(View.GONE);
                saveOrShareImage(false);
                showInterstitialAd();
                break;

            // Hides the panel and may show the interstitial; the edits stay in place.
            case R.id.image_discard:
                showInterstitialAd();
                saveOptionsLayout.setVisibility(View.GONE);
                break;

            // Sharing shows no interstitial.
            case R.id.image_share:
                saveOptionsLayout.setVisibility(View.GONE);
                saveOrShareImage(true);
                break;

        }
    }

    /**
     * The camera result (63) comes from the fixed capture file. Gallery results (64 and 65) become
     * a file path through the media store's DATA column. Both go on to the crop screen. The crop
     * result (68) is loaded whatever resultCode says, from CropActivity.imagePath.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String filePath = null;
        super.onActivityResult(requestCode, resultCode, data);
        // 63: camera, 64/65: gallery, 68: crop
        switch (requestCode)
        {
            case 63:
                if (resultCode == RESULT_OK)
                {
                    // The same fixed path that takePhotoFromCamera gives the camera.
                    filePath = new File(Environment.getExternalStorageDirectory() +
                            File.separator + ".jpg").getAbsolutePath();
                    startCropActivity(filePath);
                }
                break;
            case 64:
                if (resultCode == RESULT_OK)
                {
                    Uri galleryUri = data.getData();
                    String[] uriArr = new String[]{MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(galleryUri, uriArr, null, null, null);
                    // A photo without a file path, as a cloud one, is passed over like a cancel.
                    if (cursor == null) break;
                    // getColumnIndex returns -1 when the column is absent, and moveToFirst is
                    // false for an empty cursor. Either case yields a null path, so no crop is
                    // started.
                    int columnIndex = cursor.getColumnIndex(uriArr[0]);
                    filePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                    // The cursor is closed before the crop screen is launched.
                    cursor.close();
                    if (filePath != null) startCropActivity(filePath);
                }
                break;
            case 65:
                if (resultCode == RESULT_OK)
                {
                    Uri galleryUri = data.getData();
                    String[] uriArr = new String[]{MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(galleryUri, uriArr, null, null, null);
                    // A photo without a file path, as a cloud one, is passed over like a cancel.
                    if (cursor == null) break;
                    int columnIndex = cursor.getColumnIndex(uriArr[0]);
                    filePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                    cursor.close();
                    if (filePath != null) startCropActivity(filePath);
                }
                break;
            case 68:
                // While the cut-out page is showing, the crop result becomes the new foreground;
                // otherwise it becomes the background.
                if (onEditPage)
                {
                    loadEditableImage(CropActivity.imagePath);
                    // The edit view is asked to lay itself out again for the new bitmap.
                    editImageView.requestLayout();
                    editImageView.forceLayout();
                }
                else
                {
                    loadScaledImage(CropActivity.imagePath);
                }
                break;
        }
    }

    /**
     * Unwinds in a fixed order: open help first, then the save panel, then on the background page
     * the filter subpanel and then the page itself. Only on the cut-out page with nothing open
     * does it ask whether to exit.
     */
    @Override
    public void onBackPressed()
    {
        if (helpShown)
        {
            findViewById(R.id.help_background_page_layout).setVisibility(View.GONE);
            findViewById(R.id.help_edit_image_page_scrollview).setVisibility(View.GONE);
            helpShown = false;
        }
        else if (saveOptionsLayout.getVisibility() == View.VISIBLE)
        {
            saveOptionsLayout.setVisibility(View.GONE);
        }
        else if (!onEditPage)
        {
            if (subPanelShown)
            {
                valueLayout.setVisibility(View.GONE);
                filtersLayout.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.VISIBLE);
                subPanelShown = false;
            }
            else
            {
                toggleEditMode();
            }
        }
        else
        {
            AlertDialog exitDialog = new AlertDialog.Builder(this).create();
            exitDialog.setMessage("Are you sure to Exit ?");
            exitDialog.setTitle("Exit Editing");
            exitDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The interstitial, if loaded, is shown as the activity finishes.
                            dialog.dismiss();
                            showInterstitialAd();
                            finish();
                        }
                    });
            exitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });

            exitDialog.show();
        }
    }

    /**
     * Binds the views and wires editSlider to the four filter values, then at once opens the crop
     * screen with the "image" extra. It also binds the undo and redo counters and the sliders,
     * sets the first-launch page, and starts both ads. loadingLayout is bound last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_screen_layout);

        if (savedInstanceState != null)
            Log.d("Photo Background", "onCreate: " + savedInstanceState);

        // <editor-fold desc="View Binding">
        editImageView = findViewById(R.id.edit_image_view);
        sliderDrawerLayout = findViewById(R.id.layout_drawer_with_sliders);
        toolbarLayout = findViewById(R.id.toolbar_layout);
        chooseBackgroundLayout = findViewById(R.id.layout_main_choose_bg);
        mainEditLayout = findViewById(R.id.layout_main_edit_image);
        editImageLayout = findViewById(R.id.layout_edit_image);
        saveOptionsLayout = findViewById(R.id.aviary_handle_image_layout);
        moreEditImageView = findViewById(R.id.moreeditimageview);
        valueLayout = findViewById(R.id.changeValueLayout);
        filtersLayout = findViewById(R.id.filters_layout);
        optionsLayout = findViewById(R.id.layout_main_options);

        selectedToolImage = findViewById(R.id.image_view_selected_tool);
        editSlider = findViewById(R.id.popupslider_edit_screen);
        // The filter slider is set to dark mode.
        editSlider.setDarkMode(true);
        editSlider.setOnPositionChangeListener(new PositionChangeListener()
        {
            @Override
            public void onPositionChanged(float value)
            {
                // The slider value is truncated to int and stored under the selected tool. All
                // four values are then reapplied together, so changing one keeps the others.
                switch (selectedTool)
                {
                    //brightness
                    case 540:
                        brightness = (int) value;
                        break;
                    //contrast
                    case 541:
                        contrast = (int) value;
                        break;
                    //opacity
                    case 542:
                        opacity = (int) value;
                        break;
                    //saturation
                    case 543:
                        saturation = (int) value;
                        break;
                }
                // An opacity of 0 is sent as 100.
                moreEditImageView.applyColorFilter(FilterHelper.createColorFilter(brightness,
                        contrast, saturation), opacity > 0 ? opacity : 100);
            }
        });

        // </editor-fold>

        String croppedImagePath =
                getIntent().getStringExtra("image");

        // The crop screen opens at once with the path passed in the "image" extra. Its result
        // comes back as request 68 while onEditPage is true, so it goes to
        // loadEditableImage.
        startCropActivity(croppedImagePath);

        // The redo counter view is passed first, then the undo counter view.
        editImageView.setCounterViews(findViewById(R.id.textViewRedoCount),
                findViewById(R.id.textViewUndoCount));

        // Needs editImageView to be bound already, since its listeners call into it and it gets
        // the touch listener. It also binds the three sliders that loadEditableImage resets when
        // the crop result arrives.
        setupSliderListeners();

        // Forcing onEditPage to false and then toggling shows the cut-out page and sets onEditPage
        // back to true. The static flag keeps this from running for later instances.
        if (isFirstLaunch)
        {
            onEditPage = false;
            toggleEditMode();
            isFirstLaunch = false;
        }

        loadBannerAd();

        // The interstitial is built here and loaded below. showInterstitialAd shows it only once
        // it has loaded.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_on_save));
        // Closing a shown interstitial requests a new one. Load failures and successes are only
        // logged.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener()
        {

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(errorCode);
                Log.d("Photo Background", "onAdFailedToLoad: ");
            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                Log.d("Photo Background", "onAdLoaded: ");
            }

            @Override
            public void onAdClosed()
            {
                super.onAdClosed();
                // Request a new interstitial so one is ready next time
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // The first interstitial request carries a test device id, while the reload after close
        // does not.
        interstitialAd
                .loadAd(new AdRequest.Builder().addTestDevice("5158D71191B74759A2088C51F4A023AD").build());

        // showLoading and hideLoading depend on this assignment.
        loadingLayout = findViewById(R.id.loadingLayout);

    }

    /**
     * Only the AdMob fallback banner is destroyed here, and only if it exists.
     */
    @Override
    protected void onDestroy()
    {
        if (adMobBannerView != null) adMobBannerView.destroy();
        super.onDestroy();
    }

    /**
     * The fallback banner is paused with the activity, if it has been created.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if (adMobBannerView != null)
        {
            adMobBannerView.pause();
        }
    }

    /**
     * The fallback banner resumes with the activity, if it exists.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if (adMobBannerView != null)
        {
            adMobBannerView.resume();
        }
    }
}
