package app.cover.core.callback;

/**
 * Told when a list has no item left.
 */
public interface EmptyListCallback {
    void onListEmpty();
}
