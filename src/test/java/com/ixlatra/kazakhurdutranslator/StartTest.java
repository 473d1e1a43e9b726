package com.ixlatra.kazakhurdutranslator;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void screensStart() {
        database.WordRepository repository = new database.WordRepository(RuntimeEnvironment.getApplication());
        int id = repository.addLesson("Animals");
        repository.saveWord(id, 0, "ит", "کتا", "kk", "ur", 1L, 0, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateLessonActivity.class).putExtra("LESSON_ID", id);
        assertNotNull(Robolectric.buildActivity(UpdateLessonActivity.class, intent).setup().get());
        assertNotNull(Robolectric.buildActivity(SettingActivity.class).setup().get());
        intent = new Intent(RuntimeEnvironment.getApplication(), LearnWritingActivity.class).putExtra("LESSON_ID", id);
        assertNotNull(Robolectric.buildActivity(LearnWritingActivity.class, intent).setup().get());
        assertNotNull(Robolectric.buildActivity(MainActivity.class).setup().get());
    }
}
