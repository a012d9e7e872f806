package app.poster.core.listener;

/**
 * Result of a download: onSuccess when every file is there, else onFailure.
 */
public interface AdFlowCallback {
    void onFailure();

    void onSuccess();
}
