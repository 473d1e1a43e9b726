package listeners;

import com.ixlatra.kazakhurdutranslator.view.DefinitionItemView;

/**
 * Told when a row asks for speech input into its definition.
 */
public interface WordSpeechListener {
    void requestWordSpeech(DefinitionItemView definitionItemView);
}
