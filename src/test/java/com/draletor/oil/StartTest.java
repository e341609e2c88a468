/*
 * Covers what MainActivity does at launch: renewing a stored login, first sign-in through
 * LoginActivity, refused logins, server-status and network errors, version checks and crash-log
 * upload. Server state is set through server.data before each start. The activity MainActivity
 * asks for next is read with nextStarted and, where a test goes on, started by hand. Dialogs are
 * read and answered with the AppTestCase helpers.
 */
package com.draletor.oil;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.draletor.oil.nui.DashboardActivity;
import com.draletor.oil.ui.main.MainActivity;
import com.draletor.oil.ui.main.login.LoginActivity;
import com.draletor.oil.ui.main.more.activity.UpdateActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, sign in, crash report.
 */
public class StartTest extends AppTestCase {

    /**
     * With a login already stored, MainActivity logs in again instead of showing LoginActivity.
     * The token must change to one the server issued, the dashboard must be the next activity, and
     * MainActivity must finish.
     */
    @Test
    public void storedLoginRenewsTokenAndOpensDashboard() throws Exception {
        signIn();
        String oldToken = app.getUserFacade().getToken();

        MainActivity main = start(MainActivity.class);

        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNotEquals(oldToken, app.getUserFacade().getToken());
        assertTrue(server.tokens.contains(app.getUserFacade().getToken()));
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstStartSignsInThenOpensDashboard() throws Exception {
        MainActivity main = start(MainActivity.class);
        // With no stored login, the first activity asked for is LoginActivity. Its intent is kept
        // so its result can be handed back to MainActivity below.
        Intent loginIntent = nextStarted();
        LoginActivity login = start(LoginActivity.class, loginIntent);

        login(login, ACCOUNT, PASSWORD);
        // Login completes off the click, so the test waits until the activity finishes.
        runUntil(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(PASSWORD, app.getUserFacade().getPassword());
        assertTrue(server.tokens.contains(app.getUserFacade().getToken()));
        // Hands RESULT_OK back to MainActivity as if LoginActivity had returned; the dashboard
        // must then be asked for.
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginRefusalsShowTheirError() throws Exception {
        LoginActivity login = start(LoginActivity.class);

        // Four refusals run in order: empty account, a password of one space (rejected as empty),
        // an account the server does not know (generic response error) and a wrong password. Each
        // dialog is dismissed before the next attempt.
        login(login, "", PASSWORD);
        assertTrue(dialogText().contains("账号不能为空"));
        clickOk();
        login(login, ACCOUNT, " ");
        assertTrue(dialogText().contains("密码不能为空"));
        clickOk();
        login(login, "nobody", PASSWORD);
        assertTrue(dialogText().contains(app.getString(R.string.response_error)));
        clickOk();
        login(login, ACCOUNT, "654321");
        assertTrue(dialogText().contains("账号或密码错误"));

        // After all four refusals, LoginActivity stays open and no password is stored.
        assertFalse(login.isFinishing());
        assertNull(app.getUserFacade().getPassword());
    }

    private static void login(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.edit_account)).setText(account);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
    }

    @Test
    public void startErrorsShowDialogThenClose() throws Exception {
        JsonObject config = server.data.getAsJsonObject("config");
        // Each case pairs a serverStatus with the expected dialog text. "maintain" and "down"
        // share one message, and "unknown" gets the config-info error.
        String[][] cases = {{"maintain", "服务器正在维护"}, {"down", "服务器正在维护"}, {"unknown", "无法获取服务器配置信息"}};
        for (String[] statusAndError : cases) {
            config.addProperty("serverStatus", statusAndError[0]);
            MainActivity main = start(MainActivity.class);
            assertTrue(dialogText().contains(statusAndError[1]));
            clickOk();
            assertTrue(main.isFinishing());
        }

        // With -1 as the network type, the no-network dialog is expected, and MainActivity closes
        // after OK.
        setNetwork(-1);
        MainActivity main = start(MainActivity.class);
        assertTrue(dialogText().contains(app.getString(R.string.error_no_network)));
        clickOk();
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerVersionOffersUpdate() throws Exception {
        JsonObject config = server.data.getAsJsonObject("config");
        String apkPath = config.get("apkDownloadPath").getAsString();
        // Sets latestVersion to 2. The test expects this to count as newer, so both upgrade
        // dialogs appear.
        config.addProperty("latestVersion", 2);

        config.addProperty("isForceUpgrade", 1);
        MainActivity forced = start(MainActivity.class);
        assertTrue(dialogText().contains("版本过期"));
        clickOk();
        // OK on the forced dialog opens UpdateActivity with the config's APK path and closes
        // MainActivity.
        Intent update = nextStarted();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals(apkPath, update.getStringExtra(UpdateActivity.KEY_UPDATE_APK_PATH));
        assertTrue(forced.isFinishing());
        // cancelling a forced upgrade closes the app
        MainActivity cancelled = start(MainActivity.class);
        assertTrue(dialogText().contains("版本过期"));
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cancelled.isFinishing());
        // Null here shows that cancelling started no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Without forcing, declining the offer lets start go on to LoginActivity (no login is
        // stored in this test). The app still keeps the update flag and the APK path.
        config.addProperty("isForceUpgrade", 0);
        start(MainActivity.class);
        assertTrue(dialogText().contains("发现新版本"));
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(app.isNeedToUpdate());
        assertEquals(apkPath, app.getApkDownloadPath());
    }

    @Test
    public void crashLogsAreReportedOnWifiOnlyAndThenCleared() throws Exception {
        // The test writes the crash log where MainActivity is expected to look for it:
        // crash/crash.log under the files directory.
        File crash = new File(app.getFilesDir(), "crash/crash.log");
        crash.getParentFile().mkdirs();
        Files.write(crash.toPath(), "java.lang.IllegalStateException: 出错了".getBytes(StandardCharsets.UTF_8));

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        start(MainActivity.class);
        // On a mobile connection, start goes on to its next activity, which is consumed here, and
        // nothing is reported.
        nextStarted();
        assertTrue(server.reports.isEmpty());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        start(MainActivity.class);
        // On Wi-Fi the log file is deleted once it has been sent, so the test waits for that
        // before checking the report's multipart fields.
        runUntil(() -> !crash.exists());
        assertEquals("crash", server.reports.get(0).get("messageType"));
        assertTrue(server.reports.get(0).get("message").contains("出错了"));
    }
}
