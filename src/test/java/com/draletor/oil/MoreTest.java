/*
 * Tests the settings area: settings rows and the exit result they pass on, changing the password
 * against the server, the about screen's version, hidden log switch and update check, the APK
 * download and install, and the notice. Password tests sign in first and submit the form through
 * the submit helper, then read the dialog, the server's stored hash and the app's stored
 * credentials. An EXIT_APP result travels from the password screen through settings, which
 * finishes with the same code. The update test downloads from the server's configured path and
 * compares the saved file byte for byte with the served one.
 */
package com.draletor.oil;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.draletor.oil.ui.main.more.activity.AboutUsActivity;
import com.draletor.oil.ui.main.more.activity.ChangePwdActivity;
import com.draletor.oil.ui.main.more.activity.NoticeActivity;
import com.draletor.oil.ui.main.more.activity.SettingsActivity;
import com.draletor.oil.ui.main.more.activity.UpdateActivity;
import com.draletor.oil.util.ACache;
import com.draletor.oil.util.CommonUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, change password, about, update, notice.
 */
public class MoreTest extends AppTestCase {

    @Test
    public void settingsRowsOpenTheirScreensAndPassOnTheExit() throws Exception {
        // Settings opens without a sign-in.
        SettingsActivity settings = start(SettingsActivity.class);
        View host = settings.findViewById(R.id.layout_fragment_host);

        click(host, "公告");
        assertEquals(NoticeActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(host, "关于我们");
        assertEquals(AboutUsActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(host, "修改密码");
        Intent changePwd = nextStarted();
        assertEquals(ChangePwdActivity.class.getName(), changePwd.getComponent().getClassName());

        // An EXIT_APP result from the password screen makes settings finish with EXIT_APP too,
        // which the dashboard then turns into a return to MainActivity.
        shadowOf(settings).receiveResult(changePwd, App.EXIT_APP, null);
        assertTrue(settings.isFinishing());
        assertEquals(App.EXIT_APP, shadowOf(settings).getResultCode());
    }

    private static void submit(ChangePwdActivity activity, String oldPwd, String pwd, String repeat) {
        ((EditText) activity.findViewById(R.id.edit_old_pwd)).setText(oldPwd);
        ((EditText) activity.findViewById(R.id.edit_pwd)).setText(pwd);
        ((EditText) activity.findViewById(R.id.edit_repeat_pwd)).setText(repeat);
        // The three fields are overwritten on each call, so cases can be run one after another on
        // the same screen.
        activity.findViewById(R.id.submitBtn).performClick();
    }

    @Test
    public void changePasswordStoresItOnTheServerAndSignsOut() throws Exception {
        signIn();
        // Company info is loaded first so a cached copy exists, which lets the test check that a
        // successful change removes it.
        app.getSYLServiceFacade().getCompanyInfo();
        ChangePwdActivity activity = start(ChangePwdActivity.class);

        submit(activity, PASSWORD, "abcd1234", "abcd1234");

        assertTrue(dialogText().contains("修改密码成功"));
        // The server keeps the MD5 of the new password with the same suffix the login uses.
        assertEquals(CommonUtils.md5("abcd1234jYtie7u"), server.data.getAsJsonObject("account").get("password").getAsString());
        clickOk();
        // After OK the plain and encrypted passwords and the cached company info are all cleared,
        // and the screen finishes with EXIT_APP.
        assertNull(app.getUserFacade().getPassword());
        assertNull(app.getUserFacade().getEncryptedPassword());
        assertNull(ACache.get(app).getAsObject("cache_company_info"));
        assertTrue(activity.isFinishing());
        assertEquals(App.EXIT_APP, shadowOf(activity).getResultCode());
    }

    @Test
    public void changePasswordShowsAFailedRequest() throws Exception {
        signIn();
        ChangePwdActivity activity = start(ChangePwdActivity.class);
        // The server is lost only after the screen starts, so the form is up and only the submit
        // fails, leaving the stored password unchanged.
        loseServer();

        submit(activity, PASSWORD, "abcd1234", "abcd1234");

        assertTrue(dialogText().contains("修改密码失败"));
        assertEquals(PASSWORD, app.getUserFacade().getPassword());
    }

    @Test
    public void changePasswordChecksTheForm() throws Exception {
        signIn();
        ChangePwdActivity activity = start(ChangePwdActivity.class);
        // The cases cover empty old password, empty new password, a symbol in the new one, a
        // mismatched repeat and a wrong old password.
        String[][] cases = {
                {"", "abcd", "abcd", "旧密码不能为空"},
                {PASSWORD, "", "", "新密码不能为空"},
                {PASSWORD, "ab#d", "ab#d", "密码只能由4到16为字母和数字组成"},
                {PASSWORD, "abcd", "abce", "两次输入的密码不一致"},
                {"654321", "abcd", "abcd", "原密码错误"},
        };
        for (String[] form : cases) {
            submit(activity, form[0], form[1], form[2]);
            assertTrue(form[3], dialogText().contains(form[3]));
            clickOk();
        }
        // None of the rejected submissions changed the stored password or closed the screen.
        assertEquals(PASSWORD, app.getUserFacade().getPassword());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aboutShowsVersionLogsOnTenthTapAndChecksForUpdate() throws Exception {
        AboutUsActivity about = start(AboutUsActivity.class);
        View version = about.findViewById(R.id.text_view_version);
        File logFlag = new File(app.getFilesDir(), "network_log");

        // The label joins the version name and the version code.
        assertEquals("1.0 Version code 1", Phone.texts(version));
        // The flag file is absent before each of the ten taps and appears only after the tenth.
        for (int i = 1; i <= 10; i++) {
            assertFalse(logFlag.exists());
            version.performClick();
        }
        assertTrue(logFlag.exists());

        // With no update flagged the check shows a dialog; once the flag and path are set it
        // starts UpdateActivity with the path as its extra.
        click(about.findViewById(R.id.layout_fragment_host), "检查更新");
        assertTrue(dialogText().contains("已经是最新版本"));
        clickOk();
        app.setIsNeedToUpdate(true);
        app.setApkDownloadPath("http://auth.service.example/download/app-oil.apk");
        click(about.findViewById(R.id.layout_fragment_host), "检查更新");
        Intent update = nextStarted();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals(app.getApkDownloadPath(), update.getStringExtra(UpdateActivity.KEY_UPDATE_APK_PATH));
    }

    @Test
    public void updateDownloadsTheApkThenInstallsIt() throws Exception {
        // the phone's storage
        new File("/sdcard").mkdirs();
        // Write permission is granted so the download can save to the phone's storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The download path comes from the server's config, so the app fetches the APK from the
        // local server.
        String apkPath = server.data.getAsJsonObject("config").get("apkDownloadPath").getAsString();

        UpdateActivity activity = start(UpdateActivity.class, new Intent().putExtra(UpdateActivity.KEY_UPDATE_APK_PATH, apkPath));

        // When the download ends the screen starts an install intent for the saved file and
        // finishes.
        Intent install = nextStarted();
        File apk = new File(install.getData().getPath());
        try {
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(apk.getPath(), apk.getPath().startsWith("/sdcard/app-oil-"));
            // The saved file must match the file the server serves, byte for byte.
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/app-oil.apk").toPath()), Files.readAllBytes(apk.toPath()));
            assertTrue(activity.isFinishing());
        } finally {
            // The downloaded file is deleted even when an assertion fails, so later runs start
            // with no file there.
            apk.delete();
        }
    }

    @Test
    public void noticeShowsTheNotice() {
        // The notice screen opens without a sign-in.
        String screen = Phone.screen(start(NoticeActivity.class));

        assertTrue(screen, screen.contains("公告"));
        assertTrue(screen, screen.contains("各收油站请按时确认收货"));
    }
}
