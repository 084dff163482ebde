/*
 * Mostly getters for the modules, with setAdvance and setPattern the only writers.
 * AppHolder.getConfig returns AppConfig's singleton as the implementation.
 */
package appcore;

/**
 * The app's configuration as the modules see it: developer switches, the connected receiver's
 * facts and the user's choices.
 */
public interface ModuleConfig {
    boolean isPinCodeRelease();

    boolean isDemoMode();

    boolean isPushMessageDebug();

    boolean isCtcpDebug();

    int getReceiverType();

    String getServerVersion();

    int getProtocolVersion();

    boolean isInSameNetworkWithServer();

    void setAdvance(boolean advance);

    int getPattern();

    void setPattern(int pattern);

    int getClarityOption();

    int getDefaultClarityOption();
}
