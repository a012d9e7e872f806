/*
 * Drives the poster categories screen under Robolectric against the template server on loopback.
 * Setup opens it from the launcher, and reload switches the aspect-ratio format through the filter
 * panel. The tests check the rows, the request each format sends, the category panel, failure
 * messages and the more-posters grid. pick is shared by two screens: it walks both storage
 * permission paths, then the free and premium flows, driving the screen's rewarded-ad callbacks by
 * hand. Server replies and background work land on the main looper, so every check polls through
 * waitFor. Preferences and granted permissions carry from step to step within a test, so the order
 * of steps matters.
 */
package com.jallero.covermaker;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.jallero.covermaker.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.jallero.covermaker.activity.ThumbMainActivity;
import com.jallero.covermaker.activity.ThumbMorePosterActivity;
import com.jallero.covermaker.activity.ThumbPosterActivity;
import com.jallero.covermaker.activity.ThumbPosterCatActivity;
import com.jallero.covermaker.model.PosterCo;
import com.jallero.covermaker.model.Sticker_info;
import com.jallero.covermaker.model.Text_info;

import app.poster.core.helper.PathHelper;

import java.io.File;
import java.util.function.IntFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PosterCategoriesTest {
    /**
     * The editor intent's template image URLs and the downloaded file paths checked in pick all
     * start with this address.
     */
    static final String SERVER = "http://127.0.0.1:8765";
    /**
     * Shown for a failed or unusable server reply and for an ad that fails to load, either in a
     * message dialog or as a toast.
     */
    static final String WRONG = "Something went wrong!!!";
    /**
     * Shown when the screen finds no active network.
     */
    static final String OFFLINE = "Make sure you are connected to internet!!";
    /**
     * The categories screen built in setup; every test starts from it with the 16:9 rows loaded.
     */
    ThumbPosterCatActivity cat;

    /** Menu 2 of the launcher (which applies the shipped settings) opens the categories screen. */
    @Before
    public void openCategories() throws Exception {
        // startServer only starts the server on its first call, so each test's setup can call it.
        startServer();
        ThumbMainActivity main = Robolectric.buildActivity(ThumbMainActivity.class).setup().get();
        // Robolectric only records the intent a click starts, so the next line builds the
        // categories activity from that recorded intent.
        main.findViewById(R.id.btn_poster_categories).performClick();
        cat = Robolectric.buildActivity(ThumbPosterCatActivity.class, nextStarted(main)).setup().get();
        // rows joins "name count " per row, so this waits for a Gaming row with two thumbnails and
        // a Music row with one.
        assertTrue(waitFor(() -> "Gaming2 Music1 ".equals(rows(cat.recyclerView))));
    }

    /**
     * Opens the filter panel, picks a format and waits until the loading dialog is hidden; a
     * failed load also hides it and leaves a message dialog on top.
     */
    void reload(int format) throws Exception {
        cat.findViewById(R.id.ic_filter).performClick();
        assertEquals(View.VISIBLE, cat.typeLayout.getVisibility());
        cat.findViewById(format).performClick();
        assertTrue(waitFor(() -> !cat.loadingDialog.isShowing()));
    }

    @Test
    public void rowsFormatsAndCategoryPanel() throws Exception {
        // Waits for the second Gaming thumbnail's image to download before checking its badges.
        assertTrue(waitFor(() -> ((ImageView) cell(cat.recyclerView, 0, 1).findViewById(R.id.iv_thumb)).getDrawable() != null));
        // The second thumbnail is premium and shows the badge; the first is free and hides it.
        assertEquals(View.VISIBLE, cell(cat.recyclerView, 0, 1).findViewById(R.id.tv_premium).getVisibility());
        assertEquals(View.GONE, cell(cat.recyclerView, 0, 0).findViewById(R.id.tv_premium).getVisibility());
        // each format asks the server for its ratio: 1:1 and 16:9 have templates, the others none
        int[] formats = {R.id.insIV, R.id.gooIV, R.id.fbcIV, R.id.pinIV, R.id.fbpIV, R.id.liIV, R.id.twiIV, R.id.youIV};
        // Kept in the same order as formats, so index 0 is 1:1 and index 7 is 16:9.
        String[] ratios = {"1:1", "135:76", "27:10", "49:40", "236:197", "288:85", "3:1", "16:9"};
        for (int i = 0; i < formats.length; i++) {
            reload(formats[i]);
            assertEquals(ratios[i], cat.aspectRatio);
            if (i == 0 || i == 7) {
                // The 1:1 reply has one Gaming template, while 16:9 brings back the two seen at
                // setup.
                String expected = i == 0 ? "Gaming1 Music1 " : "Gaming2 Music1 ";
                assertTrue(waitFor(() -> expected.equals(rows(cat.recyclerView))));
            } else {
                assertEquals(WRONG, message());
                // message() reads the latest dialog, so closing this one keeps later reads from
                // seeing it.
                ShadowDialog.getLatestDialog().dismiss();
            }
        }
        cat.findViewById(R.id.ic_category_filter).performClick();
        assertEquals(View.VISIBLE, cat.categoryLayout.getVisibility());
        // Position 0 is the "All" entry, so Music, the second category, sits at position 2.
        assertTrue(waitFor(() -> cat.categoryRecyclerView.findViewHolderForAdapterPosition(2) != null));
        TextView music = (TextView) cat.categoryRecyclerView.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("All", ((TextView) cat.categoryRecyclerView.findViewHolderForAdapterPosition(0).itemView).getText());
        assertEquals("Music", music.getText());
        music.performClick();
        assertEquals(View.GONE, cat.categoryLayout.getVisibility());
        assertTrue(waitFor(() -> "Music1 ".equals(rows(cat.recyclerView))));
        // Tapping the category already chosen must not reload: the loading dialog stays the same
        // object and is not shown again.
        Dialog loading = cat.loadingDialog;
        music.performClick();
        assertSame(loading, cat.loadingDialog);
        assertFalse(loading.isShowing());
    }

    @Test
    public void failuresShowTheMessageWithoutLoading() throws Exception {
        // The screen reads server settings from these preferences, so each bad value below is
        // tried on its own and the good one is restored afterwards.
        SharedPreferences prefs = cat.remoteConfig.prefs;
        // no api version sent (status 0), unknown endpoint (status 404), nothing listening
        String[][] bad = {{"field_48", "nothing"}, {"field_35", "nothing"}, {"field_t1", "http://127.0.0.1:9"}};
        for (String[] setting : bad) {
            String good = prefs.getString(setting[0], "");
            // commit writes at once, so the reload that follows already reads the bad value.
            prefs.edit().putString(setting[0], setting[1]).commit();
            reload(R.id.youIV);
            assertNotNull(message());
            // An unreachable host may fail with another text, so only the two bad-reply cases must
            // show WRONG.
            assertTrue(setting[0].equals("field_t1") || WRONG.equals(message()));
            ShadowDialog.getLatestDialog().dismiss();
            prefs.edit().putString(setting[0], good).commit();
        }
        // With no active network info the screen treats itself as offline.
        shadowOf(cat.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        cat.findViewById(R.id.ic_category_filter).performClick();
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        // Offline, the category panel stays closed, and a thumbnail tap shows the offline message
        // in a dialog instead of loading.
        assertEquals(View.GONE, cat.categoryLayout.getVisibility());
        cell(cat.recyclerView, 0, 0).performClick();
        assertEquals(OFFLINE, message());
    }

    @Test
    public void pickingOnTheCategoriesScreen() throws Exception {
        // Picks from the first row, which is Gaming.
        pick(cat, i -> cell(cat.recyclerView, 0, i));
    }

    @Test
    public void morePostersGridUnderItsName() throws Exception {
        // The first row's more button opens the full grid for Gaming, which holds the same two
        // templates.
        cat.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_more).performClick();
        ThumbMorePosterActivity more = Robolectric.buildActivity(ThumbMorePosterActivity.class, nextStarted(cat)).setup().get();
        assertEquals("Gaming", more.headerText.getText().toString());
        assertTrue(waitFor(() -> more.recyclerView.findViewHolderForAdapterPosition(1) != null));
        assertEquals(2, more.recyclerView.getAdapter().getItemCount());
        pick(more, i -> more.recyclerView.findViewHolderForAdapterPosition(i).itemView);
    }

    /**
     * The editor opens only after the template files download, so this polls for the started
     * intent; the array lets the lambda keep it, and the result is null if the wait times out.
     */
    static Intent awaitStart(Activity screen) throws Exception {
        Intent[] started = {null};
        waitFor(() -> (started[0] = nextStarted(screen)) != null);
        return started[0];
    }

    /** Picks post 11 (thumb 0, free) and 12 (thumb 1, premium) of the Gaming category. */
    static void pick(Activity screen, IntFunction<View> thumb) throws Exception {
        // no rationale due: the app's permission dialog, whose Settings opens the app's settings
        thumb.apply(0).performClick();
        // Settings in the screen's own permission dialog opens this app's details page.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_settings).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted(screen).getAction());
        // rationale due: the system request, and the pick resumes after the grant
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        // With a rationale due, the click requests the permission instead of showing the dialog.
        thumb.apply(0).performClick();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(WRITE_EXTERNAL_STORAGE));
        // Discards the intent recorded for the permission request, so awaitStart later finds the
        // editor's intent.
        nextStarted(screen);
        grantStorage();
        // A zero-filled array answers every permission as granted, since PERMISSION_GRANTED is 0.
        screen.onRequestPermissionsResult(0, asked, new int[asked.length]);
        Intent editor = awaitStart(screen);
        assertEquals(ThumbPosterActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the template, sticker and text lists of post 11.
        assertEquals(SERVER + "/images/bg_11.png", editor.<PosterCo>getParcelableArrayListExtra("template").get(0).getBack_image());
        assertEquals("sticker_star.png", editor.<Sticker_info>getParcelableArrayListExtra("sticker").get(0).getSt_image());
        assertEquals("Play Now", editor.<Text_info>getParcelableArrayListExtra("text").get(0).getText());
        // Each file the template needs must exist, non-empty, at the local path PathHelper derives
        // from its URL.
        for (String file : new String[] {"/images/bg_11.png", "/sticker_star.png", "/fonts/CoverFont.ttf"}) {
            assertTrue(file, new File(PathHelper.getLocalPath(SERVER + file)).length() > 0);
        }
        // a premium pick that waited for the grant offers the reward instead of opening
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        thumb.apply(1).performClick();
        nextStarted(screen);
        grantStorage();
        screen.onRequestPermissionsResult(0, asked, new int[asked.length]);
        // After the grant a premium pick offers the reward dialog rather than opening the editor.
        assertEquals("Use premium template by watching Ads", message());
        assertNull(nextStarted(screen));
        ShadowDialog.getLatestDialog().dismiss();
        // premium: the reward dialog's Watch loads an ad; no fill gives the toast and opens nothing
        thumb.apply(1).performClick();
        // button2 is the reward dialog's Watch button.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        assertTrue(waitFor(() -> WRONG.equals(ShadowToast.getTextOfLatestToast())));
        assertNull(nextStarted(screen));
        // a paying ad opens the template, and only once
        RewardedVideoAdListener ad = (RewardedVideoAdListener) screen;
        ad.onRewarded(null);
        ad.onRewardedVideoAdClosed();
        editor = awaitStart(screen);
        assertEquals(SERVER + "/images/bg_12.png", editor.<PosterCo>getParcelableArrayListExtra("template").get(0).getBack_image());
        // A second close without a new reward must show nothing new, proving the reward was used
        // only once.
        Dialog top = ShadowDialog.getLatestDialog();
        ad.onRewardedVideoAdClosed();
        assertSame(top, ShadowDialog.getLatestDialog());
        // a reply without the status key closes the loading; the reward it used does not carry over
        SharedPreferences prefs = screen.getSharedPreferences("MyPref", 0);
        prefs.edit().putString("field_3", "nothing").commit();
        ad.onRewarded(null);
        ad.onRewardedVideoAdClosed();
        assertTrue(waitFor(() -> WRONG.equals(message())));
        ShadowDialog.getLatestDialog().dismiss();
        prefs.edit().putString("field_3", "status").commit();
        thumb.apply(1).performClick();
        // Leaves the reward dialog through its other button; a close without a reward must then
        // open nothing, showing the reward spent on the failed reply was not kept.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        top = ShadowDialog.getLatestDialog();
        ad.onRewardedVideoAdClosed();
        assertSame(top, ShadowDialog.getLatestDialog());
        thumb.apply(0).performClick();
        // A free pick still opens the editor after all this, and no dialog may be left showing.
        assertNotNull(awaitStart(screen));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }
}
