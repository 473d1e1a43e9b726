/*
 * Tests three UI parts on their own: paging and search on the flash-card lesson list, the rows the
 * sort spinner adapter builds, and how the swipe listener decides direction. Each test builds only
 * what it needs: a repository of lessons, a plain Activity as parent, or an anonymous listener
 * subclass that writes each call it receives into swipes.
 */
package com.ixlatra.kazakhurdutranslator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import app.translator.ui.SortBySpinnerAdapter;
import app.translator.ui.SwipeTouchListener;
import database.WordRepository;
import model.SortOption;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void flashCardLessonsPageAsTheListEndsAndFollowTheSearch() {
        WordRepository repository = new WordRepository(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 20; i++) {
            // Zero-padded names run from Lesson 01 to Lesson 20, so searching Lesson 1 matches
            // only Lesson 10 to Lesson 19.
            repository.addLesson(String.format("Lesson %02d", i));
        }
        ImageFlashCardActivity screen = Robolectric.buildActivity(ImageFlashCardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first page holds 15 lessons, and no loading footer is left after it.
        assertEquals(15, screen.lessons.size());
        assertEquals(0, screen.listView.getFooterViewsCount());

        for (int scroll = 0; scroll < 2; scroll++) { // to the end: page 2 (5 lessons), then no page 3
            // Selecting the last row and then measuring and laying out at 400 by 400 makes the
            // list report that it reached its end, which loads the next page. The second pass
            // checks that nothing beyond the 20 lessons is added.
            screen.listView.setSelection(screen.lessonAdapter.getCount() - 1);
            screen.listView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            screen.listView.layout(0, 0, 400, 400);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(20, screen.lessons.size());
        }
        assertEquals("Lesson 20", text(screen.lessonAdapter.getView(19, null, screen.listView), R.id.tv_lesson_name));

        screen.searchInput.setText("Lesson 1");
        // A footer shows while the search loads and is removed once the looper runs.
        assertEquals(1, screen.listView.getFooterViewsCount()); // loading
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, screen.listView.getFooterViewsCount());
        // The search returns 10 matches: Lesson 10 is first and Lesson 19 is tenth.
        assertEquals(10, screen.lessonAdapter.getCount());
        assertEquals("Lesson 10", text(screen.lessonAdapter.getView(0, null, screen.listView), R.id.tv_lesson_name));
        assertEquals("Lesson 19", screen.lessons.get(9).name);
    }

    @Test
    public void sortAdapterShowsTitleAndIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SortBySpinnerAdapter adapter = new SortBySpinnerAdapter(activity, new ArrayList<>(Arrays.asList(
                new SortOption("By name", R.drawable.ic_history), new SortOption("By date", 0))));
        FrameLayout parent = new FrameLayout(activity);
        // The second option has icon 0, so its row keeps the layout's default ic_sort image.
        int[] icons = {R.drawable.ic_history, R.drawable.ic_sort}; // no icon: the layout's own
        for (int i = 0; i < 2; i++) {
            // Row 0 goes through getView and row 1 through getDropDownView, so both paths are
            // covered.
            View row = i == 0 ? adapter.getView(i, null, parent) : adapter.getDropDownView(i, null, parent);
            assertEquals(i == 0 ? "By name" : "By date", text(row, R.id.sort_by));
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.sort_image)).getDrawable()).getCreatedFromResId());
        }
    }

    final StringBuilder swipes = new StringBuilder();

    /**
     * Sends a DOWN at the start, then three MOVEs and an UP at quarter steps, 5 ms apart. For
     * example, a drag from x 300 to 50 passes through 237.5, 175 and 112.5 before ending at 50.
     * The view passed is null.
     */
    void drag(SwipeTouchListener listener, float x, float y, float toX, float toY) {
        long t = 1000;
        listener.onTouch(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            listener.onTouch(null, MotionEvent.obtain(t, t + 5 * i, i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    x + (toX - x) * i / 4, y + (toY - y) * i / 4, 0));
        }
    }

    @Test
    public void swipeFlingsLeftNextRightPreviousVerticalNothing() {
        SwipeTouchListener listener = new SwipeTouchListener(RuntimeEnvironment.getApplication()) {
            @Override
            public void showNext() {
                swipes.append("next ");
            }

            @Override
            public void showPrevious() {
                swipes.append("previous ");
            }
        };
        // A drag 250 to the left with 20 down gives next, 250 to the right gives previous, and a
        // mostly vertical 350 with only 10 sideways gives nothing.
        drag(listener, 300, 200, 50, 220);
        drag(listener, 50, 200, 300, 180);
        drag(listener, 200, 50, 210, 400);
        assertEquals("next previous ", swipes.toString());
    }
}
