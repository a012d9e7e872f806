package app.poster.callback;

import com.jallero.covermaker.model.PosterCo;

import java.util.ArrayList;

/**
 * Result of parsing a template response.
 */
public interface PosterLoadCallback {
    void showLoadError();

    void onPostersLoaded(ArrayList<PosterCo> posters);
}
