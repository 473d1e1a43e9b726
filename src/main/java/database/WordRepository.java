/*
 * Keeps lessons and their words in two tables of one SQLite database, which SQLiteOpenHelper
 * creates through onCreate when it is first opened. Every read goes through readLessons or
 * readWords, which turn a cursor into model objects by column name and close it. Words point at
 * their lesson only by lesson_id, and saveWord either inserts or replaces depending on whether the
 * word id is 0.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixlatra.kazakhurdutranslator.model.Lesson;
import com.ixlatra.kazakhurdutranslator.model.Word;

import java.util.ArrayList;

/**
 * The lessons and their words, kept in one SQLite database.
 */
public class WordRepository extends SQLiteOpenHelper {

    public WordRepository(Context context) {
        // The file is translator.db at schema version 1; onUpgrade runs only when this number is
        // raised above the stored one.
        super(context, "translator.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is UNIQUE, so inserting a second lesson with an existing name fails. The word table
        // has no column for Word.imageUrl, so that field is never stored.
        db.execSQL("CREATE TABLE lesson (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, icon_uri TEXT)");
        db.execSQL("CREATE TABLE word (id INTEGER PRIMARY KEY AUTOINCREMENT, lesson_id INTEGER, term TEXT,"
                + " definition TEXT, term_language TEXT, definition_language TEXT, date INTEGER,"
                + " status INTEGER, image_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<Lesson> getLessons() {
        return readLessons(getReadableDatabase().query("lesson", null, null, null, null, null, "name"));
    }

    /**
     * Lessons whose name contains search, by name, limit rows from offset.
     */
    public ArrayList<Lesson> getLessons(String search, int offset, int limit) {
        // search is wrapped in % so it matches anywhere in the name. The limit text uses SQLite's
        // offset,count form: offset 20 and limit 10 give "20,10", the 21st to 30th lessons by
        // name.
        return readLessons(getReadableDatabase().query("lesson", null, "name LIKE ?",
                new String[]{"%" + search + "%"}, null, null, "name", offset + "," + limit));
    }

    public Lesson getLesson(int id) {
        ArrayList<Lesson> lessons = readLessons(getReadableDatabase().query("lesson", null, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null));
        // Yields null, not an empty lesson, when no row matches; findLessonByName does the same
        // for a name.
        return lessons.isEmpty() ? null : lessons.get(0);
    }

    public Lesson findLessonByName(String name) {
        ArrayList<Lesson> lessons = readLessons(getReadableDatabase().query("lesson", null, "name = ?",
                new String[]{name}, null, null, null));
        return lessons.isEmpty() ? null : lessons.get(0);
    }

    public int addLesson(String name) {
        return addLessonWithIcon(name, null);
    }

    public int addLessonWithIcon(String name, String iconFileName) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("icon_uri", iconFileName);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, as on a
        // duplicate name; the long is narrowed to int.
        return (int) getWritableDatabase().insert("lesson", null, values);
    }

    /**
     * Deletes the lesson and its words; their files are the caller's.
     */
    public void deleteLesson(int id) {
        SQLiteDatabase db = getWritableDatabase();
        // Words go first: they are tied to the lesson only by lesson_id, so nothing removes them
        // once the lesson row is gone.
        db.delete("word", "lesson_id = ?", new String[]{String.valueOf(id)});
        db.delete("lesson", "id = ?", new String[]{String.valueOf(id)});
    }

    public ArrayList<Word> getWords(int lessonId) {
        return readWords(getReadableDatabase().query("word", null, "lesson_id = ?",
                new String[]{String.valueOf(lessonId)}, null, null, "id"));
    }

    public Word getWord(int id) {
        ArrayList<Word> words = readWords(getReadableDatabase().query("word", null, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null));
        return words.isEmpty() ? null : words.get(0);
    }

    public int getWordCount(int lessonId) {
        return getWords(lessonId).size();
    }

    /**
     * Inserts a word with id 0 as a new row; any other id replaces that row.
     */
    public void saveWord(int lessonId, int wordId, String term, String definition, String termLanguage,
                         String definitionLanguage, long date, int status, String imagePath) {
        ContentValues values = new ContentValues();
        // Leaving id out lets AUTOINCREMENT assign a new one. An explicit id with CONFLICT_REPLACE
        // deletes any row with that id and inserts this one in its place, or creates the row with
        // that id if none exists.
        if (wordId != 0) {
            values.put("id", wordId);
        }
        values.put("lesson_id", lessonId);
        values.put("term", term);
        values.put("definition", definition);
        values.put("term_language", termLanguage);
        values.put("definition_language", definitionLanguage);
        values.put("date", date);
        values.put("status", status);
        values.put("image_path", imagePath);
        // Every column is written, so callers pass all of a word's fields, not only the changed
        // ones.
        getWritableDatabase().insertWithOnConflict("word", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private ArrayList<Lesson> readLessons(Cursor cursor) {
        ArrayList<Lesson> lessons = new ArrayList<>();
        while (cursor.moveToNext()) {
            Lesson lesson = new Lesson();
            // Columns are found by name, so their order in the query doesn't matter; a missing
            // column throws IllegalArgumentException.
            lesson.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            lesson.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            lesson.iconFileName = cursor.getString(cursor.getColumnIndexOrThrow("icon_uri"));
            lessons.add(lesson);
        }
        // The cursor is closed here, so each caller passes a fresh query and does not touch it
        // afterwards.
        cursor.close();
        return lessons;
    }

    private ArrayList<Word> readWords(Cursor cursor) {
        ArrayList<Word> words = new ArrayList<>();
        while (cursor.moveToNext()) {
            Word word = new Word();
            word.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            word.lessonId = cursor.getInt(cursor.getColumnIndexOrThrow("lesson_id"));
            word.term = cursor.getString(cursor.getColumnIndexOrThrow("term"));
            word.definition = cursor.getString(cursor.getColumnIndexOrThrow("definition"));
            word.termLanguage = cursor.getString(cursor.getColumnIndexOrThrow("term_language"));
            word.definitionLanguage = cursor.getString(cursor.getColumnIndexOrThrow("definition_language"));
            word.date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
            word.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            word.imagePath = cursor.getString(cursor.getColumnIndexOrThrow("image_path"));
            words.add(word);
        }
        cursor.close();
        return words;
    }
}
