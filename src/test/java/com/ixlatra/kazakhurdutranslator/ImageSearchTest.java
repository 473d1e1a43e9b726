/*
 * Robolectric tests for the lesson editor's image search, run against a local HTTP server on a
 * free port. The server answers search paths with a small HTML page holding one image link, a page
 * without one, or a 404, and it serves an 8 by 8 red PNG for that link. Each test saves a lesson
 * in the word repository, writes the search URL template into preferences and opens the editor. It
 * then drives word images, the lesson icon and the image chooser, and checks the requested paths,
 * the shown pixels, the saved files and what the repository keeps.
 */
package com.ixlatra.kazakhurdutranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.Glide;
import com.ixlatra.kazakhurdutranslator.model.Word;
import com.ixlatra.kazakhurdutranslator.view.DefinitionItemView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import database.WordRepository;

/**
 * Jobs 7, 8 and 27: images searched on a local server, picked, shown and kept as files.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSearchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the server's handler thread while the test thread reads it, hence a copy-on-write
     * list.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;
    private WordRepository db;

    @Before
    public void serve() throws Exception {
        BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) {
            red.setRGB(i % 8, i / 8, 0xff0000);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().toString();
            asked.add(path);
            // Routing: /a.png gets the PNG, paths starting with /none get a page with no image,
            // and anything else gets a page whose one img points at /a.png; /gone paths also get
            // status 404.
            byte[] body = path.equals("/a.png") ? png.toByteArray() : path.startsWith("/none")
                    ? "<p>none</p>".getBytes() : ("<p><img alt=\"a\" src=\"" + base + "/a.png\"></p>").getBytes();
            exchange.sendResponseHeaders(path.startsWith("/gone") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        db = new WordRepository(app);
    }

    @After
    public void stop() {
        server.stop(0);
        // Glide keeps a process-wide instance, so tearing it down keeps one test's loads and
        // caches out of the next.
        Glide.tearDown();
    }

    private ActivityController<UpdateLessonActivity> open(int lessonId, String searchPath) {
        // Written with commit() before setup() so the screen finds the template when it starts;
        // {1} in it stands for a language code, as the asserted paths show.
        app.getSharedPreferences("preference_translator_key", 0).edit()
                .putString("IMAGE_SEARCH_URL", base + searchPath).commit();
        Intent intent = new Intent(app, UpdateLessonActivity.class).putExtra("LESSON_ID", lessonId);
        return Robolectric.buildActivity(UpdateLessonActivity.class, intent).setup();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s: the real sleep lets server and background threads
        // run, and advancing the main looper runs what they posted.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the server had count requests and every search task has posted its result. */
    private void awaitSearches(int count) throws InterruptedException {
        // The search runs as an AsyncTask, so no active pool thread plus a final idle means its
        // result has been delivered on the main thread.
        await(() -> asked.size() == count && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean red(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Tolerant check on the centre pixel, with red above 0xc0 and green below 0x40. The served
        // colour 0xff0000 gives 0xff and 0, so scaled or recompressed copies still pass.
        return (pixel & 0xff0000) > 0xc00000 && (pixel & 0xff00) < 0x4000;
    }

    @Test
    public void rowImagePickedInChooserIsShownSavedAndShownAgain() throws Exception {
        int id = db.addLesson("Animals");
        db.saveWord(id, 0, "ақ ит", "کتا", "kk", "ur", 1L, 0, null);
        // The row's word is Kazakh, so {1} becomes kk and the encoded word follows q=, as the
        // assertion on the first request shows.
        ActivityController<UpdateLessonActivity> controller = open(id, "/find?lr=lang_{1}&q=");
        UpdateLessonActivity screen = controller.get();
        DefinitionItemView row = screen.definitionViews.get(0);
        ImageView image = row.findViewById(R.id.img_word_image);
        image.performClick();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        GoogleImageChooserActivity chooser = Robolectric.buildActivity(GoogleImageChooserActivity.class, ask).setup().get();
        GridView grid = (GridView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        // The grid scales the image, which only native graphics would draw: it shows a bitmap.
        await(() -> grid.getChildCount() == 1 && ((ImageView) grid.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        assertEquals("/find?lr=lang_kk&q=%D0%B0%D2%9B+%D0%B8%D1%82", asked.get(0));
        // Picking the only cell must return RESULT_OK with the image address and finish the
        // chooser.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent picked = shadowOf(chooser).getResultIntent();
        assertEquals(base + "/a.png", picked.getStringExtra("IMAGE_URL"));
        assertTrue(chooser.isFinishing());

        // The chooser's result is fed back to the editor by hand; the editor then downloads the
        // image, shows it and stores it as a file under the app's files directory.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, picked);
        Word word = row.getSelectedItem();
        await(() -> word.imagePath != null && red(image));
        assertEquals(base + "/a.png", word.imageUrl);
        assertTrue(new File(app.getFilesDir(), word.imagePath).length() > 0);
        // Recreating the screen must show the same image again from what the row kept.
        ImageView recreated = controller.recreate().get().definitionViews.get(0).findViewById(R.id.img_word_image);
        await(() -> red(recreated));
        shadowOf(controller.get()).clickMenuItem(R.id.action_save);
        assertTrue(new File(app.getFilesDir(), db.getWords(id).get(0).imagePath).length() > 0);

        ImageView reopened = open(id, "/find?q=").get().definitionViews.get(0).findViewById(R.id.img_word_image);
        // Glide fits the stored file to the view, which only native graphics would draw: its load completes.
        await(() -> reopened.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) instanceof Request
                && ((Request) reopened.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)).isComplete());
    }

    @Test
    public void lessonIconFoundOnRenameOrPickedIsSavedWithLesson() throws Exception {
        int id = db.addLesson("Animals");
        // For the lesson icon search {1} becomes en, as asserted below.
        UpdateLessonActivity screen = open(id, "/find?lr={1}&q=").get();
        // Renaming alone starts a search, and the found image becomes the icon file before
        // anything is saved.
        screen.lessonNameInput.setText("Big dogs");
        await(() -> screen.iconFileName != null && red(screen.lessonIconView));
        assertTrue(asked.contains("/find?lr=en&q=Big+dogs"));
        String found = screen.iconFileName;
        assertTrue(new File(app.getFilesDir(), found).length() > 0);

        screen.lessonIconView.performClick();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals("Big dogs", ask.getStringExtra("INPUT_TEXT"));
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("IMAGE_URL", base + "/a.png"));
        // A picked image must replace the icon found on rename with a new file name.
        await(() -> !found.equals(screen.iconFileName));
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertEquals("Big dogs", db.getLesson(id).name);
        assertEquals(screen.iconFileName, db.getLesson(id).iconFileName);
        assertTrue(new File(app.getFilesDir(), screen.iconFileName).length() > 0);
    }

    @Test
    public void pageWithoutImageOrUnreadableAddressChangesNothing() throws Exception {
        int id = db.addLessonWithIcon("Animals", "old");
        // The first search gets a page with no image, the second a 404, and the third runs in the
        // chooser; none of them may replace the icon.
        UpdateLessonActivity screen = open(id, "/none?q=").get();
        screen.lessonNameInput.setText("Dogs");
        awaitSearches(1);
        screen.preferences.edit().putString("IMAGE_SEARCH_URL", base + "/gone?q=").commit();
        screen.lessonNameInput.setText("Cats");
        awaitSearches(2);
        assertEquals("old", screen.iconFileName);
        assertFalse(red(screen.lessonIconView));

        screen.lessonIconView.performClick();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        GoogleImageChooserActivity chooser = Robolectric.buildActivity(GoogleImageChooserActivity.class, ask).setup().get();
        awaitSearches(3);
        // An empty result leaves the grid empty, and going back returns RESULT_CANCELED, which the
        // editor must ignore.
        assertEquals(0, chooser.imageUrls.size());
        chooser.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
        shadowOf(screen).receiveResult(ask, Activity.RESULT_CANCELED, shadowOf(chooser).getResultIntent());
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertEquals("old", db.getLesson(id).iconFileName);
    }
}
