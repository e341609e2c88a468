package com.draletor.oil;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.draletor.oil.data.local.PreferencesHelper;
import com.draletor.oil.util.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import oilserver.OilServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app against the server stand-in, which each test finds in its seed state.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestCase {

    protected static final String ACCOUNT = "oil001";
    protected static final String PASSWORD = "123456";

    protected OilServer server;
    protected App app;

    @Before
    public void startServer() throws Exception {
        server = OilServer.start(new File("stubs/server/oil-data.json"));
        server.reset();
        // the singleton still holds the previous test's application
        ReflectionHelpers.setStaticField(PreferencesHelper.class, "sInstance", null);
        app = (App) RuntimeEnvironment.getApplication();
    }

    @After
    public void dropListeners() {
        ((List<?>) ReflectionHelpers.getField(EventDispatcher.getInstance(), "mListeners")).clear();
    }

    /**
     * Leaves the app as a login does: area, account, encrypted password, token and password.
     */
    protected void signIn() throws Exception {
        app.setBaseURL(server.data.getAsJsonObject("account").get("baseURL").getAsString());
        assertNotNull(app.getSYLServiceFacade().login(ACCOUNT, CommonUtils.md5(PASSWORD + "jYtie7u")));
        app.getUserFacade().setPassword(PASSWORD);
    }

    /**
     * Points the app at a port where nothing answers, so each request fails with an I/O error.
     */
    protected void loseServer() {
        app.setBaseURL("http://localhost:1/api/");
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, null);
    }

    protected static void runUntil(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", Phone.runUntil(condition));
    }

    /**
     * Runs the loopers until the app starts an activity, and gives its intent.
     */
    protected Intent nextStarted() throws Exception {
        final Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Runs the loopers until a dialog shows, and gives its texts.
     */
    protected static String dialogText() throws Exception {
        runUntil(() -> dialog() != null && !(dialog() instanceof android.app.ProgressDialog));
        return Phone.texts(dialog().getWindow().getDecorView());
    }

    protected static void clickDialog(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static void clickOk() {
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Clicks the row, or the button, that shows the text.
     */
    protected static void click(View root, String text) {
        row(root, text).performClick();
    }

    /**
     * The clickable row, or button, that shows the text.
     */
    protected static View row(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Pulls the list down as the user does: the spinner shows and the screen's listener runs.
     */
    protected static void pullToRefresh(SwipeRefreshLayout swipe) {
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    protected void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }
}
