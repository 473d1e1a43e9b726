package listeners;

import com.ixlatra.kazakhurdutranslator.view.DefinitionItemView;

/**
 * Told when a row asks for OCR: 1 fills the term, 2 the definition.
 */
public interface OcrLanguageListener {
    void onOcrLanguageSelected(DefinitionItemView definitionItemView, int cameraInputType);
}
