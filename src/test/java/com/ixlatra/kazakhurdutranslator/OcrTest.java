/*
 * Runs the OCR flows of the lesson editor, the new-lesson screen and the text-capture screen from
 * start to finish under Robolectric, using the real engine with the Kazakh trained data installed
 * on the host. A typical test builds a screen and clicks an OCR button. It then answers the source
 * dialog (item 0 is the camera, item 1 the gallery) and hands back a PNG drawn with Java2D.
 * Finally pick runs CaptureTextActivity on the intent the screen launched, and its chosen line is
 * delivered back as the result. Downloads are faked through the DownloadManager shadow by
 * download, which must be called while the screen's confirm dialog is the latest one shown.
 * waitFor is needed wherever read lines or engine setup only appear after several looper passes
 * with real time in between.
 */
package com.ixlatra.kazakhurdutranslator;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import database.WordRepository;

/** OCR: jobs 9, 10, 21 and 26, the real engine reading Kazakh that the test draws. */
@RunWith(RobolectricTestRunner.class)
public class OcrTest {
    /**
     * Each image shows this line, and pick requires the capture screen's first row to equal it
     * exactly; newLessonNamedByOcrIsSavedAndOpened also uses it as the lesson name.
     */
    static final String TEXT = "СӘЛЕМ ӘЛЕМ";
    /**
     * The host's installed Kazakh data: installKaz copies it, faked downloads point at it, and its
     * folder also supplies urd.traineddata, so these tests need that folder present.
     */
    static final File KAZ = new File("/usr/share/tesseract-ocr/5/tessdata/kaz.traineddata");
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Where the screens look for trained data; downloadedDataIsCopiedAndInstalled checks that the
     * downloaded copy lands here.
     */
    final File tessdata = new File(app.getFilesDir(), "ocr/tessdata");
    /**
     * Its shadow holds the requests that download completes and the request count that
     * cancelledDownloadIsRemoved checks.
     */
    final DownloadManager downloads = app.getSystemService(DownloadManager.class);

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots in a static cache, while each test has a new data folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, hence the reflection; without the clear, roots resolved in an
        // earlier test would still point at that test's data folder.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Granted up front so that camera and gallery picks go straight through;
        // refusedPermissionStartsNothing denies them again to reach the request path.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A package registered under the gms name satisfies the screens' presence check;
        // missingPlayServicesShowsItsDialog removes it to reach the missing case.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    void installKaz() throws IOException {
        // Files.copy does not create parent folders and throws if the target exists, so this runs
        // at most once per test, in a fresh data folder.
        tessdata.mkdirs();
        Files.copy(KAZ.toPath(), new File(tessdata, KAZ.getName()).toPath());
    }

    /** A PNG of TEXT, drawn with Java2D: Robolectric's native graphics has no Linux Arm build. */
    File kazImage(File file) throws Exception {
        // White background and black anti-aliased text give the engine high contrast; with a
        // baseline of 70 in a 100-pixel-high image, there is room above and below the 48-point
        // glyphs.
        BufferedImage image = new BufferedImage(420, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 420, 100);
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // The font is read from the app's own assets, so letters such as Ә render whatever fonts
        // the host has.
        g.setFont(Font.createFont(Font.TRUETYPE_FONT, app.getAssets().open("fonts/DejaVuSans.ttf")).deriveFont(48f));
        g.drawString(TEXT, 20, 70);
        // The camera path points into cache/images, which need not exist yet.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * This loop runs up to 400 rounds, each idling the main looper and then sleeping 50 ms, so it
     * waits about 20 s at most. A last idle and check follow, so a condition that turns true
     * during the final sleep still passes, and a timeout fails the test instead of hanging.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    UpdateLessonActivity lesson() {
        // Adds a lesson holding one word, with term language kk and definition language ur, so the
        // editor opens with a single row whose languages decide which trained data each button
        // needs.
        WordRepository repository = new WordRepository(app);
        int id = repository.addLesson("Words");
        repository.saveWord(id, 0, "ит", "کتا", "kk", "ur", 1L, 0, null);
        return Robolectric.buildActivity(UpdateLessonActivity.class,
                new Intent(app, UpdateLessonActivity.class).putExtra("LESSON_ID", id)).setup().get();
    }

    static void clickOcr(UpdateLessonActivity activity) {
        // This is the term's OCR button on the first row; the definition has its own button,
        // btn_definition_ocr.
        activity.definitionViews.get(0).findViewById(R.id.btn_term_ocr).performClick();
    }

    static AlertDialog dialog() {
        // Returns null when no alert dialog has been shown, which
        // languageWithoutTessdataEntryGetsToast relies on.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void yes() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted before the caller's next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs CaptureTextActivity on the intent the screen started: the read line shows; picking it returns it. */
    static Intent pick(Intent capture) throws InterruptedException {
        CaptureTextActivity activity = Robolectric.buildActivity(CaptureTextActivity.class, capture).setup().get();
        waitFor(() -> !activity.lines.isEmpty());
        // The capture screen's list is the first child of its content view, and its first child is
        // the top row.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        TextView line = (TextView) list.getChildAt(0);
        assertEquals(TEXT, line.getText().toString());
        list.performItemClick(line, 0, 0);
        // Picking finishes the screen with RESULT_OK, and the returned intent is what the caller
        // passes to receiveResult on the launching screen.
        assertTrue(activity.isFinishing());
        assertEquals(RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    DownloadManager.Request downloadDone(LongSupplier id) {
        return download(id, DownloadManager.STATUS_SUCCESSFUL);
    }

    /** Yes on the download confirm, then the download ends with status, the Debian file being what it fetched.
     *  Under the shadow's lock, so that the poller's first look finds it ended: the shadow's cursor gives sizes
     *  only through getLong, the poll reads them with getInt (0) and divides by the total when not done. */
    DownloadManager.Request download(LongSupplier id, int status) {
        synchronized (ShadowDownloadManager.class) {
            yes();
            // The id is read only after yes(), since the confirm is what enqueues the download and
            // fills downloadIds; the supplier delays the read until then.
            DownloadManager.Request request = shadowOf(downloads).getRequest(id.getAsLong());
            // Pointing the destination at the host file lets the screen's copy step read real
            // trained data.
            request.setDestinationUri(Uri.fromFile(KAZ));
            shadowOf(request).setStatus(status);
            return request;
        }
    }

    // Job 9 (and 26's pick): camera photo of a row's term, read by the engine, goes into the term; its definition is read in its own language.
    @Test
    public void rowTermIsReadFromCameraPhoto() throws Exception {
        // With the data already installed, the click shows the camera/gallery choice instead of a
        // download offer.
        installKaz();
        UpdateLessonActivity activity = lesson();
        ShadowActivity shadow = shadowOf(activity);
        clickOcr(activity);
        shadowOf(dialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        // 1888 is the camera request code; the gallery uses 1889 and the capture screen 10.
        assertEquals(1888, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The output is a FileProvider content URI; the PNG is written under cache/images with its
        // last segment, so the screen reading the URI back gets this image.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        kazImage(new File(app.getCacheDir(), "images/" + photo.getLastPathSegment()));
        // The camera result carries no data; the photo reaches the screen only through the output
        // URI.
        shadow.receiveResult(camera.intent, RESULT_OK, null);
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(10, capture.requestCode);
        // The capture is asked for the row's term language, kk.
        assertEquals("kk", capture.intent.getStringExtra("FROM_LANGUAGE"));
        shadow.receiveResult(capture.intent, RESULT_OK, pick(capture.intent));
        assertEquals(TEXT, ((EditText) activity.definitionViews.get(0).findViewById(R.id.edt_term)).getText().toString());
        // Waits until the engine is set up before the definition button is used.
        waitFor(() -> activity.ocrDataManager.tessBaseAPI != null);

        // The kk → ur row's definition is read in Urdu: the data offered, then the capture asked for.
        activity.definitionViews.get(0).findViewById(R.id.btn_definition_ocr).performClick();
        // No Urdu data is installed yet, so the click offers a download, which is confirmed and
        // completed here; the URL must end in urd.traineddata.
        DownloadManager.Request offered = downloadDone(() -> activity.downloadIds[0]);
        assertTrue(shadowOf(offered).getUri().toString().endsWith("/urd.traineddata"));
        // The faked download points at the Kazakh file, so it is cancelled and the Urdu file is
        // copied in by hand instead.
        activity.progressDialog.onBackPressed();
        Files.copy(new File(KAZ.getParent(), "urd.traineddata").toPath(), new File(tessdata, "urd.traineddata").toPath());
        activity.definitionViews.get(0).findViewById(R.id.btn_definition_ocr).performClick();
        shadowOf(dialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        // The earlier photo URI is reused as the gallery pick.
        shadow.receiveResult(gallery.intent, RESULT_OK, new Intent().setData(photo));
        capture = shadow.getNextStartedActivityForResult();
        assertEquals("ur", capture.intent.getStringExtra("FROM_LANGUAGE"));
        // The capture result is supplied directly without reading Urdu; only the routing into the
        // definition field is checked.
        shadow.receiveResult(capture.intent, RESULT_OK, new Intent().putExtra("SELECTED_TEXT", "کتاب"));
        assertEquals("کتاب", ((EditText) activity.definitionViews.get(0).findViewById(R.id.edt_definition)).getText().toString());
    }

    // Job 26: back without a pick returns nothing.
    @Test
    public void captureTextBackWithoutPickReturnsNothing() throws Exception {
        installKaz();
        // Here the image comes as a plain file URI, with no FileProvider involved.
        Intent intent = new Intent(app, CaptureTextActivity.class).putExtra("FROM_LANGUAGE", "kk")
                .putExtra("IMAGE_URI", Uri.fromFile(kazImage(new File(app.getCacheDir(), "kaz.png"))));
        CaptureTextActivity activity = Robolectric.buildActivity(CaptureTextActivity.class, intent).setup().get();
        // Waits for the line to appear anywhere in the read lines, not only in the first row.
        waitFor(() -> activity.lines.contains(TEXT));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Going back without a pick finishes with RESULT_CANCELED and no result intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    // Job 10: without data, the confirm, the download and its dialog, the file copied into tessdata, installed.
    @Test
    public void downloadedDataIsCopiedAndInstalled() throws Exception {
        // No data is installed, so the first OCR click brings up the download confirm.
        UpdateLessonActivity activity = lesson();
        clickOcr(activity);
        assertEquals(app.getString(R.string.wanna_download_ocr_data), shadowOf(dialog()).getMessage());
        DownloadManager.Request request = downloadDone(() -> activity.downloadIds[0]);
        assertEquals("https://github.com/tesseract-ocr/tessdata_fast/raw/main/kaz.traineddata", shadowOf(request).getUri().toString());
        // The progress dialog stays open after the download ends, until the data is installed.
        assertTrue(activity.progressDialog.isShowing());
        waitFor(() -> activity.ocrDataManager.tessBaseAPI != null);
        // Equal lengths show that the whole file was copied.
        assertEquals(KAZ.length(), new File(tessdata, "kaz.traineddata").length());
        assertFalse(activity.progressDialog.isShowing());
    }

    // Job 21: the name read from a gallery image after the data is downloaded, saved, then opened; a name that exists saves nothing.
    @Test
    public void newLessonNamedByOcrIsSavedAndOpened() throws Exception {
        AddLessonActivity activity = Robolectric.buildActivity(AddLessonActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // With no data, this first click leads to the download confirm that downloadDone answers.
        activity.findViewById(R.id.btn_ocr).performClick();
        downloadDone(() -> activity.downloadIds[0]);
        assertTrue(activity.downloadProgressDialog.isShowing());
        waitFor(() -> activity.ocrManager.tessBaseAPI != null);
        assertFalse(activity.downloadProgressDialog.isShowing());
        // Now that the data is present, the second click shows the camera/gallery choice.
        activity.findViewById(R.id.btn_ocr).performClick();
        shadowOf(dialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(1889, gallery.requestCode);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri image = Uri.fromFile(kazImage(new File(app.getCacheDir(), "kaz.png")));
        shadow.receiveResult(gallery.intent, RESULT_OK, new Intent().setData(image));
        // The capture intent carries the picked image under IMAGE_URI.
        Intent capture = shadow.getNextStartedActivity();
        assertEquals(image, capture.getParcelableExtra("IMAGE_URI"));
        shadow.receiveResult(capture, RESULT_OK, pick(capture));
        // Saving creates a lesson named after the picked text and opens the editor with its id.
        activity.findViewById(R.id.btn_save).performClick();
        Intent opened = shadow.getNextStartedActivity();
        assertEquals(UpdateLessonActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(new WordRepository(app).findLessonByName(TEXT).id, opened.getIntExtra("LESSON_ID", 0));
        assertTrue(activity.isFinishing());
        AddLessonActivity again = Robolectric.buildActivity(AddLessonActivity.class).setup().get();
        // Typing an existing name and saving leaves the screen open and adds no second lesson.
        again.lessonNameInput.setText(TEXT);
        again.findViewById(R.id.btn_save).performClick();
        assertFalse(again.isFinishing());
        assertEquals(1, new WordRepository(app).getLessons().size());
    }

    // A row language with no tessdata entry (the spinners only give kk or ur, so set on the word): the toast, no dialog.
    @Test
    public void languageWithoutTessdataEntryGetsToast() {
        UpdateLessonActivity activity = lesson();
        // The language is changed on the row's word object; kk and ur are the only values the
        // spinners could give.
        activity.definitionViews.get(0).getSelectedItem().termLanguage = "en";
        clickOcr(activity);
        assertEquals(app.getString(R.string.ocr_not_supported), ShadowToast.getTextOfLatestToast());
        // The unsupported language stops the flow before any source dialog is shown.
        assertNull(dialog());
    }

    // Permissions 9 (gallery) and 8 (camera): refused, a toast and nothing starts; granted, the capture starts.
    @Test
    public void refusedPermissionStartsNothing() throws Exception {
        installKaz();
        // Denying both permissions forces the gallery pick through the permission request.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UpdateLessonActivity lesson = lesson();
        clickOcr(lesson);
        shadowOf(dialog()).clickOnItem(1);
        ShadowActivity.PermissionsRequest asked = shadowOf(lesson).getLastRequestedPermission();
        assertEquals(9, asked.requestCode);
        lesson.onRequestPermissionsResult(9, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_gallery), ShadowToast.getTextOfLatestToast());
        // The only started intent is the permission request itself, so no gallery was opened after
        // the refusal.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(lesson).getNextStartedActivity().getAction());
        lesson.onRequestPermissionsResult(9, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting the same request code then opens the gallery, with code 1889.
        assertEquals(1889, shadowOf(lesson).getNextStartedActivityForResult().requestCode);

        AddLessonActivity add = Robolectric.buildActivity(AddLessonActivity.class).setup().get();
        add.findViewById(R.id.btn_ocr).performClick();
        shadowOf(dialog()).clickOnItem(0);
        asked = shadowOf(add).getLastRequestedPermission();
        assertEquals(8, asked.requestCode);
        add.onRequestPermissionsResult(8, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_camera_rationale), ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(add).getNextStartedActivity().getAction());
        add.onRequestPermissionsResult(8, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(1888, camera.requestCode);
        // The camera is given the screen's captureUri as its output.
        assertEquals(add.captureUri, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    // Play services missing: the lesson editor's dialog sends to the store; the new-lesson notice only closes.
    @Test
    public void missingPlayServicesShowsItsDialog() throws Exception {
        installKaz();
        // Without the gms package, the camera choice leads to the missing-services dialog instead
        // of the camera.
        shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
        UpdateLessonActivity lesson = lesson();
        clickOcr(lesson);
        shadowOf(dialog()).clickOnItem(0);
        assertEquals(app.getString(R.string.google_service_missing),
                ((TextView) dialog().findViewById(R.id.txt_gps_message)).getText().toString());
        yes();
        // Yes in the editor opens the store page for the package.
        assertEquals("market://details?id=com.google.android.gms", shadowOf(lesson).getNextStartedActivity().getDataString());

        AddLessonActivity add = Robolectric.buildActivity(AddLessonActivity.class).setup().get();
        add.findViewById(R.id.btn_ocr).performClick();
        shadowOf(dialog()).clickOnItem(1);
        assertEquals(app.getString(R.string.google_service_missing), shadowOf(dialog()).getMessage());
        yes();
        assertFalse(dialog().isShowing());
        // On the new-lesson screen Yes only dismisses the dialog and starts nothing.
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    // A failed download closes its progress dialog and ends polling, on both screens.
    @Test
    public void failedDownloadClosesItsDialog() throws Exception {
        UpdateLessonActivity lesson = lesson();
        clickOcr(lesson);
        // A failed status makes the poller close the dialog; waitFor allows for the poll to run.
        download(() -> lesson.downloadIds[0], DownloadManager.STATUS_FAILED);
        waitFor(() -> !lesson.progressDialog.isShowing());
        AddLessonActivity add = Robolectric.buildActivity(AddLessonActivity.class).setup().get();
        add.findViewById(R.id.btn_ocr).performClick();
        download(() -> add.downloadIds[0], DownloadManager.STATUS_FAILED);
        waitFor(() -> !add.downloadProgressDialog.isShowing());
    }

    // Cancelling a download's progress dialog removes the download, on both screens.
    @Test
    public void cancelledDownloadIsRemoved() {
        UpdateLessonActivity lesson = lesson();
        clickOcr(lesson);
        // Yes enqueues exactly one download request.
        yes();
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // Backing out of the progress dialog cancels it, and idling runs the removal it posts.
        lesson.progressDialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(downloads).getRequestCount());

        AddLessonActivity add = Robolectric.buildActivity(AddLessonActivity.class).setup().get();
        add.findViewById(R.id.btn_ocr).performClick();
        yes();
        assertEquals(1, shadowOf(downloads).getRequestCount());
        add.downloadProgressDialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }
}
