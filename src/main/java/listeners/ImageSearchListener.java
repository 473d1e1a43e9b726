package listeners;

import com.ixlatra.kazakhurdutranslator.view.DefinitionItemView;

/**
 * Told when a row asks for an image of its term.
 */
public interface ImageSearchListener {
    void requestImageSearch(DefinitionItemView definitionItemView);
}
