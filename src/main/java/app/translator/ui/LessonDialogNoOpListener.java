package app.translator.ui;

import android.content.DialogInterface;

import com.ixlatra.kazakhurdutranslator.AddLessonActivity;

/**
 * Shared stateless instance, so one object serves every dialog that uses it.
 */
public final class LessonDialogNoOpListener implements DialogInterface.OnClickListener {

    public static final LessonDialogNoOpListener INSTANCE = new LessonDialogNoOpListener();

    // Only reads the static field; the dialog button needs no further action.
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int choice = AddLessonActivity.dialogChoice;
    }
}
