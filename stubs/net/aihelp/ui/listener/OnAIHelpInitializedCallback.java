// Stand-in for the AIHelp SDK's initialised listener (not available here).
package net.aihelp.ui.listener;

/**
 * Told when the support SDK has been initialised.
 */
public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized();
}
