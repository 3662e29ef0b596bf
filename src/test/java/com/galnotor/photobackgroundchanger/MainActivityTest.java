/*
 * Tests the main screen in Robolectric. start builds and sets up the activity, then empties the
 * queue of started intents, so each test sees only the intents its own clicks produce. Tests
 * change the shadow package manager to pick a branch: an installed store package, a camera app
 * that resolves, or a permission whose rationale should be shown. They then check permission
 * requests, dialogs and the intents that were started. Results go back through receiveResult,
 * which shows whether the main screen opens NewEditScreen with the right image path.
 */
package com.galnotor.photobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.LinearLayout;

import com.galnotor.photobackgroundchanger.utils.CameraHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so a test can drive the rest of the lifecycle after start.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start() {
        // Each getNextStartedActivity call removes one queued intent and returns null once the
        // queue is empty, so the loop below drains it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Drop the permission request that the start makes.
        while (shadowOf(controller.get()).getNextStartedActivity() != null) ;
        return controller.get();
    }

    private ShadowPackageManager packageManager() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    private void grant(String permission) {
        // Grants the permission on the application shadow, so later permission checks by the
        // activity pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    private void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        packageManager().installPackage(store);
    }

    @Test
    public void startAsksForPermissionsAndShowsSocialAndFallbackBanner() {
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both permissions go out in one request with code 56, in this order.
        assertEquals(56, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                Arrays.asList(request.requestedPermissions));
        LinearLayout social = activity.findViewById(R.id.socialLayout);
        assertTrue(social.getChildAt(0) instanceof com.facebook.share.widget.LikeView);
        assertTrue(social.getChildAt(1) instanceof com.google.android.gms.plus.PlusOneButton);
        // The Facebook banner's load fails here, so the AdMob banner replaces it.
        LinearLayout adHolder = activity.findViewById(R.id.adHolder);
        assertEquals(1, adHolder.getChildCount());
        assertTrue(adHolder.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        // Runs the remaining lifecycle steps, so an exception in pause, resume, stop or destroy
        // fails the test.
        controller.pause().resume().pause().stop().destroy();
    }

    @Test
    public void rationaleDialogAsksOnlyOnOk() {
        // A rationale for CAMERA makes start show a dialog instead of requesting at once.
        packageManager().setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        MainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permissions Required", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the dismissal posted by the click; no permission request has been recorded after
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The rationale still applies, so the camera button shows the dialog again, and OK
        // requests CAMERA alone.
        activity.findViewById(R.id.buttonCamera).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void galleryAsksWithoutPermissionThenOpensPickedPhoto() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.buttonGallery).performClick();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Takes off the queued permission-request intent; the null that follows shows no picker
        // was started.
        shadowOf(activity).getNextStartedActivity();
        assertNull(shadowOf(activity).getNextStartedActivity());

        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.buttonGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A pick with request code 64 over the external image collection.
        assertEquals(64, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        String path = TestPictures.write(new File(activity.getFilesDir(), "picked.png"), 40, 30, 0xFFFF0000, 0xFF0000FF);
        // Registers the test provider for test.pictures and maps a new Uri, numbered by the map's
        // size, to the file.
        Uri picked = TestPictures.pickedUri(path);
        // A cloud photo, with no file path column or no cursor at all, opens nothing.
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // This Uri is not in the picked map, so the provider answers with only a null DISPLAY_NAME
        // column.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.pictures/cloud")));
        // No provider is registered for this authority.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud.photos/1")));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Cleared first, so the assert below shows that the main screen sets it again.
        NewEditScreen.isFirstLaunch = false;
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewEditScreen.class.getName(), edit.getComponent().getClassName());
        assertEquals(path, edit.getStringExtra("image"));
        assertTrue(NewEditScreen.isFirstLaunch);
    }

    @Test
    public void cameraWritesToProviderFileAndOpensIt() {
        MainActivity activity = start();
        // With the permission granted, the button goes straight to the camera branch instead of
        // asking for permission.
        grant(Manifest.permission.CAMERA);
        // No camera app resolves yet: nothing happens.
        activity.findViewById(R.id.buttonCamera).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "test.camera";
        camera.activityInfo.name = "test.camera.Capture";
        // Makes a camera app resolve for the capture intent.
        packageManager().addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        activity.findViewById(R.id.buttonCamera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.galnotor.photobackgroundchanger.fileprovider", output.getAuthority());
        // The photo file exists before any result, in the app's external pictures directory.
        File photo = new File(CameraHelper.lastPhotoPath);
        assertTrue(photo.exists());
        assertEquals(activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), photo.getParentFile());

        // The result carries no data, so the opened path can only come from the file prepared
        // before the capture.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewEditScreen.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), edit.getStringExtra("image"));
    }

    @Test
    public void likeOpensStorePageOrWebPageWithoutPlayStore() {
        MainActivity activity = start();
        activity.findViewById(R.id.buttonLikeApp).performClick();
        // Without the store package, the link is the https store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.galnotor.photobackgroundchanger",
                shadowOf(activity).getNextStartedActivity().getDataString());

        installPlayStore();
        activity.findViewById(R.id.buttonLikeApp).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.galnotor.photobackgroundchanger", store.getDataString());
    }

    @Test
    public void moreAppsOpensPublisherSearch() {
        // Installed before start, so the store is present from the first click.
        installPlayStore();
        MainActivity activity = start();
        activity.findViewById(R.id.buttonMoreApps).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
    }

    @Test
    public void shareSendsPitchAndLink() {
        MainActivity activity = start();
        activity.findViewById(R.id.buttonShareApp).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(activity.getString(R.string.share_pitch_line)));
        // The text starts with the pitch string and ends with the link.
        assertTrue(text.endsWith("https://goo.gl/example"));
    }
}
