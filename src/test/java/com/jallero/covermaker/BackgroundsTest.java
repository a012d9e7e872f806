/*
 * Runs the backgrounds screen (ThumbSelectBgActivity) under Robolectric against a local HTTP
 * server. Each test starts the screen from the exact intent the launcher's backgrounds button
 * sends and waits for its category rows. It then drives picks: free and premium cells, the
 * category filter, the rewarded-ad callbacks, a lost connection, failing list endpoints and the
 * "more" screen. Every successful pick path ends in cropped(). That helper answers the crop the
 * screen started with the crop activity's own result, then checks the editor intent that follows,
 * so all paths share the same final assertions.
 */
package com.jallero.covermaker;

import static com.jallero.covermaker.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import com.jallero.covermaker.activity.ThumbMainActivity;
import com.jallero.covermaker.activity.ThumbMoreBgActivity;
import com.jallero.covermaker.activity.ThumbPosterActivity;
import com.jallero.covermaker.activity.ThumbSelectBgActivity;
import com.sun.net.httpserver.HttpServer;
import com.yalantis.ucrop.UCropActivity;

import app.poster.core.util.AppPrefs;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackgroundsTest {
    /**
     * Failure text shared by the ad-failure toast and the list-load dialog message checked below.
     */
    static final String WRONG = "Something went wrong!!!";
    /**
     * Captured once per test in menu(), so each screen is built with the launcher's own extras
     * rather than a hand-made intent.
     */
    Intent menu1;

    /** Menu 1 of the launcher, which applies the shipped settings first. */
    @Before
    public void menu() throws Exception {
        // Started before any screen is built, so the list and image requests made later in the
        // test have a server to answer them.
        startServer();
        ThumbMainActivity main = Robolectric.buildActivity(ThumbMainActivity.class).setup().get();
        main.findViewById(R.id.btn_backgrounds).performClick();
        // Only the started intent is kept; the launcher itself is not used again.
        menu1 = shadowOf(main).getNextStartedActivityForResult().intent;
    }

    ThumbSelectBgActivity open() throws Exception {
        ThumbSelectBgActivity bg = Robolectric.buildActivity(ThumbSelectBgActivity.class, menu1).setup().get();
        // Two rows, Nature then Abstract, in that order; the filter test later expects the
        // Abstract row alone.
        assertTrue(waitFor(() -> "Nature2 Abstract1 ".equals(rows(bg.bgRecycler))));
        assertFalse(bg.lottieDialog.isShowing());
        // Granted only after the list has loaded, before any cell is clicked.
        grantStorage();
        return bg;
    }

    /** Runs the uCrop stand-in the screen started on the downloaded image; returns what the screen opens then. */
    static Intent cropped(Activity screen, String image) throws Exception {
        // A one-element array lets the lambda below store what it found, since lambdas can only
        // read effectively final locals.
        IntentForResult[] crop = {null};
        // Polled because the crop is started after the picked image has been downloaded, not
        // within the click itself.
        assertTrue(waitFor(() -> (crop[0] = shadowOf(screen).getNextStartedActivityForResult()) != null));
        assertEquals(69, crop[0].requestCode);
        assertTrue(crop[0].intent.<Uri>getParcelableExtra("com.yalantis.ucrop.InputUri").getPath().endsWith(".CoverMaker/" + image));
        Activity ucrop = Robolectric.buildActivity(UCropActivity.class, crop[0].intent).setup().get();
        // Hands the crop activity's result code and intent back to the screen as the answer to
        // that same request, which is what moves the screen on to the editor.
        shadowOf(screen).receiveResult(crop[0].intent, shadowOf(ucrop).getResultCode(), shadowOf(ucrop).getResultIntent());
        Intent editor = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ThumbPosterActivity.class.getName(), editor.getComponent().getClassName());
        // bg_path is a URI string; its path must name a non-empty file, so the cropped image
        // really reached disk.
        assertTrue(new File(Uri.parse(editor.getStringExtra("bg_path")).getPath()).length() > 0);
        return editor;
    }

    @Test
    public void rowsCategoryPanelAndFreePick() throws Exception {
        ThumbSelectBgActivity bg = open();
        bg.findViewById(R.id.ic_category_filter).performClick();
        assertEquals(View.VISIBLE, bg.categoryLayout.getVisibility());
        // View holders are bound in a later layout pass, so the test waits before clicking
        // position 2.
        assertTrue(waitFor(() -> bg.categoryRecycler.findViewHolderForAdapterPosition(2) != null));
        bg.categoryRecycler.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(View.GONE, bg.categoryLayout.getVisibility());
        assertTrue(waitFor(() -> "Abstract1 ".equals(rows(bg.bgRecycler))));
        // Position 0 clears the filter, and both rows come back.
        bg.categoryRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(waitFor(() -> "Nature2 Abstract1 ".equals(rows(bg.bgRecycler))));
        // Row 0, column 0 is a free image, so no offer dialog appears and the crop follows
        // directly.
        cell(bg.bgRecycler, 0, 0).performClick();
        assertTrue(cropped(bg, "bg_nature_1.png").getBooleanExtra("loadUserFrame", false));
    }

    @Test
    public void premiumPickThroughRewardAndOffline() throws Exception {
        ThumbSelectBgActivity bg = open();
        // Column 1 of the Nature row is premium: the click shows an offer dialog, and button2
        // accepts it.
        cell(bg.bgRecycler, 0, 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        // The ad fails to load, so the screen reports failure and starts nothing.
        assertTrue(waitFor(() -> WRONG.equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(bg).getNextStartedActivityForResult());
        // Reward first, then close: a close that follows a reward lets the premium download go
        // ahead.
        bg.onRewarded(null);
        bg.onRewardedVideoAdClosed();
        cropped(bg, "bg_nature_2.png");
        // a reward whose crop failed does not carry over to the next premium pick
        bg.onRewarded(null);
        bg.onRewardedVideoAdClosed();
        IntentForResult[] crop = {null};
        assertTrue(waitFor(() -> (crop[0] = shadowOf(bg).getNextStartedActivityForResult()) != null));
        // Answers that crop with result code 96 and no intent, so this premium pick ends without
        // an image.
        shadowOf(bg).receiveResult(crop[0].intent, 96, null);
        // The same premium cell again, with the ad closed and no new reward: the loading dialog
        // must not be left showing.
        cell(bg.bgRecycler, 0, 1).performClick();
        bg.onRewardedVideoAdClosed();
        assertFalse(bg.lottieDialog.isShowing());
        // With no active network even the free cell is refused, with a toast and no started
        // activity.
        shadowOf(bg.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        cell(bg.bgRecycler, 0, 0).performClick();
        assertEquals("Make sure you are connected to internet!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bg).getNextStartedActivityForResult());
    }

    @Test
    public void emptyOrFailedListShowsTheMessage() throws Exception {
        // Port 0 lets the system choose a free port, read back below through getAddress.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", x -> {
            byte[] body = server.TemplateServer.encode("{\"status\":1,\"backgrounds\":[]}").getBytes();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        empty.start();
        // The screen reads its endpoint settings from these preferences, so each case swaps one
        // value.
        SharedPreferences prefs = new AppPrefs(RuntimeEnvironment.getApplication()).prefs;
        // an empty list, an unknown endpoint (status 404), nothing listening
        String[][] bad = {{"field_t1", "http://127.0.0.1:" + empty.getAddress().getPort()}, {"field_38", "nothing"},
                {"field_t1", "http://127.0.0.1:9"}};
        // Each case keeps the working value and stores the bad one with commit, so it is written
        // before the screen is built. The working value is put back after the checks, so the next
        // case changes only its own setting.
        for (String[] setting : bad) {
            String good = prefs.getString(setting[0], "");
            prefs.edit().putString(setting[0], setting[1]).commit();
            ThumbSelectBgActivity bg = Robolectric.buildActivity(ThumbSelectBgActivity.class, menu1).setup().get();
            // The message must appear and the loading dialog must be hidden again, for a list that
            // is empty as much as for one that never arrives.
            assertTrue(waitFor(() -> WRONG.equals(message())));
            assertFalse(bg.lottieDialog.isShowing());
            // Closes this case's message dialog before the next screen is built.
            ShadowDialog.getLatestDialog().dismiss();
            prefs.edit().putString(setting[0], good).commit();
        }
        // stop(0) shuts the server down without waiting for open exchanges.
        empty.stop(0);
    }

    @Test
    public void moreBackgroundsReturnThePickToCrop() throws Exception {
        ThumbSelectBgActivity bg = open();
        // The more button of row 0, the Nature row, opens that category's full list for a result.
        bg.bgRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_more).performClick();
        IntentForResult open = shadowOf(bg).getNextStartedActivityForResult();
        assertEquals(1121, open.requestCode);
        // Built from the started intent, so it receives the category chosen by the picking screen.
        ThumbMoreBgActivity more = Robolectric.buildActivity(ThumbMoreBgActivity.class, open.intent).setup().get();
        assertEquals("Nature", more.headerText.getText().toString());
        // Waiting for position 1 ensures both items are bound before they are counted and clicked.
        assertTrue(waitFor(() -> more.recyclerView.findViewHolderForAdapterPosition(1) != null));
        assertEquals(2, more.recyclerView.getAdapter().getItemCount());
        more.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(waitFor(more::isFinishing));
        Intent result = shadowOf(more).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
        assertEquals("http://127.0.0.1:8765/images/bg_nature_1.png", result.getStringExtra("bg_image"));
        // Default true makes this fail if the extra is missing, not only if it is true.
        assertFalse(result.getBooleanExtra("isRewarded", true));
        // Feeding the result back under the original request makes the picking screen crop the
        // returned image just as it does for a direct pick.
        shadowOf(bg).receiveResult(open.intent, Activity.RESULT_OK, result);
        cropped(bg, "bg_nature_1.png");
        // a premium pick comes back once the ad has paid, flagged as rewarded
        ThumbMoreBgActivity paid = Robolectric.buildActivity(ThumbMoreBgActivity.class, open.intent).setup().get();
        assertTrue(waitFor(() -> paid.recyclerView.findViewHolderForAdapterPosition(1) != null));
        paid.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        assertTrue(waitFor(() -> WRONG.equals(ShadowToast.getTextOfLatestToast())));
        // A failed ad leaves the screen open with no result.
        assertFalse(paid.isFinishing());
        paid.onRewarded(null);
        paid.onRewardedVideoAdClosed();
        assertTrue(waitFor(paid::isFinishing));
        // Default false makes this fail if the extra is missing.
        assertTrue(shadowOf(paid).getResultIntent().getBooleanExtra("isRewarded", false));
        assertTrue(shadowOf(paid).getResultIntent().getStringExtra("bg_image").endsWith("bg_nature_2.png"));
    }
}
