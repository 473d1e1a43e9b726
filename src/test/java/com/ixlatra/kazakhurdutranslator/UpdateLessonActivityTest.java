/*
 * Robolectric tests that drive the lesson editing screen through its views, menu items, dialogs
 * and activity results, then check both the screen and the WordRepository database behind it.
 * setUp seeds one lesson with one word and writes small red PNG files that the lesson and the word
 * refer to. open() starts the activity on a lesson id, and the helpers that act (open, click,
 * menu, answer) idle the main looper afterwards so posted work has run before any assertion. The
 * language spinners map position 0 to kk and 1 to ur, as the switching test shows. Work finished
 * off the main thread, such as icon loading, is waited for with await().
 */
package com.ixlatra.kazakhurdutranslator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.ixlatra.kazakhurdutranslator.model.Word;
import com.ixlatra.kazakhurdutranslator.view.DefinitionItemView;

import database.WordRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateLessonActivityTest {
    /**
     * The repository is built on the same Application the activity runs in, so rows seeded here
     * are the ones the activity reads, and assertions read back what it saved.
     */
    Application app = RuntimeEnvironment.getApplication();
    WordRepository db = new WordRepository(app);
    /**
     * Set by open() and replaced together with a whenever the activity is recreated.
     */
    ActivityController<UpdateLessonActivity> c;
    UpdateLessonActivity a;
    /**
     * Id of the seeded Animals lesson.
     */
    int id;

    @Before
    public void setUp() throws Exception {
        // The name field's image search must not reach the network.
        prefs().putString("IMAGE_SEARCH_URL", "http://127.0.0.1:1/?").commit();
        id = db.addLessonWithIcon("Animals", "icon");
        // The seeded word has term language ur and definition language kk and is tied to the file
        // dog; deleting the word removes that file.
        db.saveWord(id, 0, "ит", "کتا", "ur", "kk", 1L, 0, "dog");
        // Each file is a 4x4 PNG filled red, so iconShows() can recognise a loaded file by its
        // top-left pixel.
        for (String name : new String[]{"icon", "dog"}) {
            try (FileOutputStream out = new FileOutputStream(file(name))) {
                Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
                b.eraseColor(Color.RED);
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    android.content.SharedPreferences.Editor prefs() {
        // Mode 0 is MODE_PRIVATE; callers use commit(), which writes synchronously, so the values
        // are in place before the next open().
        return app.getSharedPreferences("preference_translator_key", 0).edit();
    }

    File file(String name) {
        return new File(app.getFilesDir(), name);
    }

    void open(int lessonId) {
        c = Robolectric.buildActivity(UpdateLessonActivity.class,
                new Intent(app, UpdateLessonActivity.class).putExtra("LESSON_ID", lessonId)).setup();
        a = c.get();
        // Runs work the activity posted to the main looper while starting, before any assertion
        // sees the screen.
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    View root() {
        return a.getWindow().getDecorView();
    }

    void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times with 50 ms sleeps, about 10 seconds, idling the main looper each
        // round so results handed back from background threads are delivered; it returns quietly
        // on timeout, so callers assert the condition again afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    ViewGroup rows() {
        return a.findViewById(R.id.ll_definitions);
    }

    DefinitionItemView row(int i) {
        return (DefinitionItemView) rows().getChildAt(i);
    }

    EditText text(View v, int viewId) {
        return v.findViewById(viewId);
    }

    void click(View v, int viewId) {
        v.findViewById(viewId).performClick();
        idle();
    }

    void menu(int itemId) {
        // Calls the handler directly with a fake item that carries only the id, so no menu has to
        // be inflated.
        a.onOptionsItemSelected(new RoboMenuItem(itemId));
        idle();
    }

    void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    Intent started() {
        // Takes the next started intent off the shadow's queue, so each call sees a later one;
        // gives null when nothing was started.
        return shadowOf(a).getNextStartedActivity();
    }

    int selected(int spinnerId) {
        return ((Spinner) a.findViewById(spinnerId)).getSelectedItemPosition();
    }

    void languages(Word w, String term, String definition) {
        assertEquals(term, w.termLanguage);
        assertEquals(definition, w.definitionLanguage);
    }

    Intent results(String text) {
        // The recognizer list holds the wanted text first and a decoy second, so the speech tests
        // pass only if the first entry is used.
        return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList(text, "x")));
    }

    boolean iconShows() {
        android.graphics.drawable.Drawable d = a.lessonIconView.getDrawable();
        // True only once the drawable is a bitmap whose top-left pixel is the red written in
        // setUp, meaning the icon file itself was loaded.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(0, 0) == Color.RED;
    }

    @Test
    public void opensLessonWithItsNameIconWordAndLanguages() throws Exception {
        open(id);
        assertEquals("Animals", a.getSupportActionBar().getTitle());
        assertEquals("Animals", text(root(), R.id.edt_lesson_name).getText().toString());
        assertEquals(1, rows().getChildCount());
        assertEquals("ит", text(row(0), R.id.edt_term).getText().toString());
        assertEquals("کتا", text(row(0), R.id.edt_definition).getText().toString());
        // Position 1 is ur and 0 is kk, matching the saved word's languages.
        assertEquals(1, selected(R.id.term_language_spinner));
        assertEquals(0, selected(R.id.definition_language_spinner));
        // The icon loads off the main thread, so it is polled for before the final check.
        await(this::iconShows);
        assertTrue(iconShows());
    }

    @Test
    public void emptyLessonTakesTranslatorLanguagesElseFirstAndSecond() {
        int empty = db.addLesson("Empty");
        // Translator preferences from ur to kk give term ur and definition kk.
        prefs().putString("FROM_LANGUAGE", "ur").putString("TO_LANGUAGE", "kk").commit();
        open(empty);
        assertEquals(0, rows().getChildCount());
        assertEquals(1, selected(R.id.term_language_spinner));
        assertEquals(0, selected(R.id.definition_language_spinner));
        click(root(), R.id.fab_add_definition);
        // A row added afterwards takes its languages from the spinners.
        languages(row(0).getSelectedItem(), "ur", "kk");
        // Without these preferences the spinners fall back to positions 0 and 1, term kk and
        // definition ur.
        prefs().remove("FROM_LANGUAGE").remove("TO_LANGUAGE").commit();
        open(empty);
        assertEquals(0, selected(R.id.term_language_spinner));
        assertEquals(1, selected(R.id.definition_language_spinner));
        click(root(), R.id.fab_add_definition);
        languages(row(0).getSelectedItem(), "kk", "ur");
    }

    @Test
    public void savesRenamedLessonAndCompleteRowsThenOpensDetails() {
        open(id);
        text(root(), R.id.edt_lesson_name).setText("Pets");
        // Row 0 is edited in place, while row 2 further down gets a term but no definition.
        text(row(0), R.id.edt_term).setText("ит!");
        click(root(), R.id.fab_add_definition);
        text(row(1), R.id.edt_term).setText("мысық");
        text(row(1), R.id.edt_definition).setText("بلی");
        click(root(), R.id.fab_add_definition);
        text(row(2), R.id.edt_term).setText("half");
        menu(R.id.action_save);
        assertEquals("Pets", db.getLesson(id).name);
        ArrayList<Word> words = db.getWords(id);
        // Only complete rows are saved: the half row is dropped, and stored order follows row
        // order.
        assertEquals(2, words.size());
        assertEquals("ит!", words.get(0).term);
        assertEquals("мысық", words.get(1).term);
        assertEquals("بلی", words.get(1).definition);
        // The added row took its languages from the spinners.
        languages(words.get(1), "ur", "kk");
        Intent next = started();
        assertEquals(LessonDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra("LESSON_ID", 0));
        // getFlags() is compared whole, so the intent must carry exactly CLEAR_TOP and NEW_TASK.
        assertEquals(2, next.getIntExtra("DIRECTION", 0));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
    }

    @Test
    public void goneLessonHasNothingToDeleteAndSaveCreatesIt() {
        // No lesson has id 999, so delete finds nothing and shows no dialog.
        open(999);
        menu(R.id.action_delete);
        assertNull(ShadowDialog.getLatestDialog());
        text(root(), R.id.edt_lesson_name).setText("Pets");
        click(root(), R.id.fab_add_definition);
        text(row(0), R.id.edt_term).setText("мысық");
        text(row(0), R.id.edt_definition).setText("بلی");
        menu(R.id.action_save);
        // Save creates a new lesson, looked up by name because its id is not known beforehand.
        int pets = db.findLessonByName("Pets").id;
        assertEquals("мысық", db.getWords(pets).get(0).term);
        assertEquals(pets, started().getIntExtra("LESSON_ID", 0));
    }

    @Test
    public void blankNameSavesNothingAndTakenNameKeepsTheOld() {
        db.addLesson("Birds");
        db.getWritableDatabase().execSQL("UPDATE lesson SET icon_uri = NULL");
        open(id);
        EditText name = text(root(), R.id.edt_lesson_name);
        // Focus starts on the term field, so the focus check below shows that save moved it to the
        // name field.
        text(row(0), R.id.edt_term).requestFocus();
        text(row(0), R.id.edt_term).setText("changed");
        // A name of only spaces counts as blank: save starts nothing and writes neither the name
        // nor the changed term.
        name.setText("  ");
        menu(R.id.action_save);
        assertTrue(name.hasFocus());
        assertNull(started());
        assertEquals("Animals", db.getLesson(id).name);
        assertEquals("ит", db.getWords(id).get(0).term);
        // Birds already belongs to another lesson, so the rename is refused and no lesson is
        // added; two lessons remain.
        name.setText("Birds");
        menu(R.id.action_save);
        assertEquals("Animals", db.getLesson(id).name);
        assertEquals(2, db.getLessons().size());
    }

    @Test
    public void removesUnsavedRowAtOnceAndSavedWordAfterOk() {
        open(id);
        click(root(), R.id.fab_add_definition);
        // A row that was never saved is removed without a dialog.
        click(row(1), R.id.btn_remove);
        assertEquals(1, rows().getChildCount());
        assertNull(ShadowDialog.getLatestDialog());
        click(row(0), R.id.btn_remove);
        // Cancel keeps both the row and the stored word.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, rows().getChildCount());
        assertEquals(1, db.getWords(id).size());
        click(row(0), R.id.btn_remove);
        // OK deletes the row, the stored word and its dog file.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows().getChildCount());
        assertEquals(0, db.getWords(id).size());
        assertFalse(file("dog").exists());
    }

    @Test
    public void movesWordToThePickedLesson() {
        int birds = db.addLesson("Birds");
        int wordId = db.getWords(id).get(0).id;
        open(id);
        click(row(0), R.id.btn_move);
        // The move dialog lists its choices in a ListView; entry 1 names the other lesson.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_type_selection);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Add to Birds", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        idle();
        // Picking closes the dialog, drops the row and moves the stored word to Birds with its id
        // unchanged.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, rows().getChildCount());
        assertEquals(0, db.getWords(id).size());
        assertEquals(wordId, db.getWords(birds).get(0).id);
        // After recreation the moved word does not return as a row, and saving does not write it
        // again, so Birds keeps exactly one word.
        c.recreate();
        a = c.get();
        idle();
        assertEquals(0, rows().getChildCount());
        menu(R.id.action_save);
        assertEquals(1, db.getWords(birds).size());
    }

    @Test
    public void switchingLanguagesKeepsSpinnersOppositeAndSetsEveryRow() {
        open(id);
        click(root(), R.id.fab_add_definition);
        ((Spinner) a.findViewById(R.id.term_language_spinner)).setSelection(0);
        idle();
        assertEquals(1, selected(R.id.definition_language_spinner));
        for (int i = 0; i < 2; i++) {
            languages(row(i).getSelectedItem(), "kk", "ur");
        }
        ((Spinner) a.findViewById(R.id.definition_language_spinner)).setSelection(0);
        idle();
        assertEquals(1, selected(R.id.term_language_spinner));
        for (int i = 0; i < 2; i++) {
            languages(row(i).getSelectedItem(), "ur", "kk");
        }
    }

    @Test
    public void speechAsksInTheRowLanguageAndFillsTheRow() {
        open(id);
        click(row(0), R.id.btn_term_speech);
        // The term button asks for speech with request code 100 in the row's term language, ur as
        // the ur_PK locale.
        IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        assertEquals(100, asked.requestCode);
        assertEquals("ur_PK", asked.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // receiveResult hands the result back through onActivityResult under the request code
        // recorded for that intent.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, results("سلام"));
        // The definition button uses code 101 and the definition language, kk as kk_KZ.
        click(row(0), R.id.btn_definition_speech);
        asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(101, asked.requestCode);
        assertEquals("kk_KZ", asked.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, results("сәлем"));
        assertEquals("سلام", row(0).getSelectedItem().term);
        assertEquals("сәлем", text(row(0), R.id.edt_definition).getText().toString());
    }

    @Test
    public void speechWithoutRecognizerToastsAndOpensStorePage() {
        open(id);
        Intent store = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://market.android.com/details?id=com.google.android.voicesearch"));
        // Only the store page resolves; with checkActivities on, Robolectric throws
        // ActivityNotFoundException for the recognizer intent, and the activity answers with a
        // toast and the store page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, new android.content.pm.ResolveInfo());
        shadowOf(app).checkActivities(true);
        click(row(0), R.id.btn_term_speech);
        assertEquals(app.getString(R.string.device_not_support_tts), ShadowToast.getTextOfLatestToast());
        assertEquals(store.getData(), started().getData());
    }

    @Test
    public void deletesLessonWordsAndFilesAfterAsking() {
        open(id);
        menu(R.id.action_delete);
        // Delete only asks at first; the lesson stays stored until OK.
        assertNotNull(db.getLesson(id));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(db.getLesson(id));
        assertEquals(0, db.getWords(id).size());
        // OK removes the lesson, its words and both files, then opens the lesson list.
        assertFalse(file("icon").exists());
        assertFalse(file("dog").exists());
        assertEquals(YourLessonsActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void recreationKeepsRowsTargetsCameraModeNameAndIcon() throws Exception {
        open(id);
        click(root(), R.id.fab_add_definition);
        text(row(1), R.id.edt_term).setText("new");
        text(root(), R.id.edt_lesson_name).setText("Typed");
        // Row 1 becomes the target of speech result 101 and row 0 the target of OCR result 10, and
        // result 12 picks a new icon, all before recreation.
        click(row(1), R.id.btn_definition_speech);
        click(row(0), R.id.btn_definition_ocr);
        a.onActivityResult(12, Activity.RESULT_OK,
                new Intent().putExtra("IMAGE_URL", Uri.fromFile(file("icon")).toString()));
        c.recreate();
        a = c.get();
        idle();
        assertEquals(2, rows().getChildCount());
        assertEquals("new", text(row(1), R.id.edt_term).getText().toString());
        assertEquals("ит", row(0).getSelectedItem().term);
        assertEquals("Typed", a.lessonNameInput.getText().toString());
        // Results that arrive after recreation still reach the rows picked before it.
        a.onActivityResult(101, Activity.RESULT_OK, results("spoken"));
        a.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("SELECTED_TEXT", "read"));
        assertEquals("spoken", row(1).getSelectedItem().definition);
        assertEquals("read", row(0).getSelectedItem().definition);
        click(root(), R.id.fab_add_definition);
        // The spinner languages survive recreation as well.
        languages(row(2).getSelectedItem(), "ur", "kk");
        // The picked image is handled in the background until iconFileName moves away from icon,
        // so save waits for that.
        await(() -> !"icon".equals(a.iconFileName));
        menu(R.id.action_save);
        String icon = db.getLesson(id).iconFileName;
        // Saving stores a new icon file name, keeps that file and deletes the old icon file.
        assertNotEquals("icon", icon);
        assertTrue(file(icon).exists());
        assertFalse(file("icon").exists());
    }

    @Test
    public void rowsComeBackAfterTheProcessIsKilled() {
        open(id);
        click(root(), R.id.fab_add_definition);
        text(row(1), R.id.edt_term).setText("new");
        Bundle state = new Bundle();
        c.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        // A round trip through a Parcel keeps only what the saved state can carry across a killed
        // process, with no objects shared in memory.
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        state = Bundle.CREATOR.createFromParcel(parcel);
        state.setClassLoader(Word.class.getClassLoader()); // as Android does before onCreate
        // A fresh controller with the same intent is set up from the restored state, as on a
        // process restart.
        c = Robolectric.buildActivity(UpdateLessonActivity.class, a.getIntent()).setup(state);
        a = c.get();
        assertEquals("new", text(row(1), R.id.edt_term).getText().toString());
    }
}
