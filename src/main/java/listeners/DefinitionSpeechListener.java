package listeners;

import com.ixlatra.kazakhurdutranslator.view.DefinitionItemView;

/**
 * Told when a row asks for speech input into its term.
 */
public interface DefinitionSpeechListener {
    void requestDefinitionSpeech(DefinitionItemView definitionItemView);
}
