/*
 * Loads one page of lessons that match the activity's current search text and appends them to the
 * activity's list when run. It removes the footer view, reads up to fifteen rows from the
 * database, copies each into a new Lesson, notifies the adapter, and clears isLoading last.
 */
package app.translator.ui;

import com.ixlatra.kazakhurdutranslator.ImageFlashCardActivity;
import com.ixlatra.kazakhurdutranslator.model.Lesson;

import java.util.ArrayList;

public final class FlashCardPageLoader implements Runnable {
    public final ImageFlashCardActivity activity;
    public final int page;

    public FlashCardPageLoader(ImageFlashCardActivity imageFlashCardActivity, int page) {
        this.activity = imageFlashCardActivity;
        this.page = page;
    }

    @Override
    public final void run() {
        this.activity.listView.removeFooterView(this.activity.footerView);
        // Pages hold 15 lessons each
        ArrayList<Lesson> pageLessons = this.activity.database.getLessons(this.activity.searchInput.getText().toString(), (this.page - 1) * 15, 15);
        for (int i = 0; i < pageLessons.size(); i++) {
            Lesson lessonModel = new Lesson();
            lessonModel.id = pageLessons.get(i).id;
            lessonModel.name = pageLessons.get(i).name;
            lessonModel.iconFileName = pageLessons.get(i).iconFileName;
            this.activity.lessons.add(lessonModel);
        }
        this.activity.lessonAdapter.notifyDataSetChanged();
        this.activity.isLoading = false;
    }
}
