package listeners;

import com.ixlatra.kazakhurdutranslator.model.Word;
import com.ixlatra.kazakhurdutranslator.view.DefinitionItemView;

/**
 * Told when a row asks to move its word to another lesson.
 */
public interface AddToLessonListener {
    void showAddToLessonDialog(Word word, DefinitionItemView definitionItemView);
}
