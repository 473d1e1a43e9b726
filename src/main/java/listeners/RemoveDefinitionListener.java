package listeners;

import com.ixlatra.kazakhurdutranslator.view.DefinitionItemView;

/**
 * Told when a row asks to be removed.
 */
public interface RemoveDefinitionListener {
    void removeDefinitionItem(DefinitionItemView definitionItemView);
}
