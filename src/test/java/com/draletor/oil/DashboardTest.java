/*
 * Exercises the dashboard screen against the seeded local server: the company summary it shows,
 * the rows that open other screens, the pending badge after pull-to-refresh, and the call-service
 * flow with the call permission granted or denied. startDashboard signs in and waits until the
 * root layout turns visible, which marks the end of the first load. Started activities are read
 * with nextStarted, and results are fed back by hand through receiveResult. The last test checks
 * that a dashboard destroyed mid-load leaves its views untouched.
 */
package com.draletor.oil;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.draletor.oil.data.remote.pojo.CompanyInfo;
import com.draletor.oil.nui.DashboardActivity;
import com.draletor.oil.ui.main.MainActivity;
import com.draletor.oil.ui.main.me.activity.CollectOilRecordsAc;
import com.draletor.oil.ui.main.me.activity.CompanyInfoAc;
import com.draletor.oil.ui.main.me.activity.MissionInfoAc;
import com.draletor.oil.ui.main.more.activity.CashActivity;
import com.draletor.oil.ui.main.more.activity.SettingsActivity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Dashboard, call service.
 */
public class DashboardTest extends AppTestCase {

    /**
     * The root layout stays hidden until the first load completes, so its visibility is the signal
     * that data is on screen.
     */
    private DashboardActivity startDashboard() throws Exception {
        signIn();
        DashboardActivity dashboard = start(DashboardActivity.class);
        runUntil(() -> dashboard.findViewById(R.id.layout_root).getVisibility() == View.VISIBLE);
        return dashboard;
    }

    @Test
    public void showsCompanyAndRowsOpenTheirScreens() throws Exception {
        DashboardActivity dashboard = startDashboard();
        View root = dashboard.findViewById(R.id.layout_root);

        String screen = Phone.screen(dashboard);
        assertTrue(screen, screen.contains("示例收油站"));
        // The balance is the seed 5 000 000 in hundredths, shown as 50000.00.
        assertTrue(screen.contains("当前余额（元）: 50000.00"));
        // 7 735 200 g / 1 000 000 = 7.7352 t, shown with two decimals as 7.74.
        assertTrue(screen.contains("请尽快处理订单"));
        // the records' pricing weights add up to 7 735 200 g
        assertTrue(screen.contains("7.74"));

        click(root, "示例收油站");
        Intent company = nextStarted();
        assertEquals(CompanyInfoAc.class.getName(), company.getComponent().getClassName());
        // The company row passes the company as the "company" extra that CompanyInfoAc reads.
        assertEquals("示例收油站", ((CompanyInfo.Result) company.getSerializableExtra("company")).getOilCompanyName());
        click(root, "待收货");
        assertEquals(MissionInfoAc.class.getName(), nextStarted().getComponent().getClassName());
        click(root, "累计收货");
        assertEquals(CollectOilRecordsAc.class.getName(), nextStarted().getComponent().getClassName());
        click(root, "查看资金流水");
        assertEquals(CashActivity.class.getName(), nextStarted().getComponent().getClassName());

        click(root, "设置");
        Intent settings = nextStarted();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // An EXIT_APP result from settings, which settings passes on from the password screen,
        // makes the dashboard start MainActivity and finish itself.
        shadowOf(dashboard).receiveResult(settings, App.EXIT_APP, null);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void pendingBadgeFollowsTheCountOnRefresh() throws Exception {
        DashboardActivity dashboard = startDashboard();
        View badge = row(dashboard.findViewById(R.id.layout_root), "待收货").findViewById(R.id.button_indicator);
        assertEquals("2", Phone.texts(badge));

        JsonArray tasks = server.data.getAsJsonArray("tasks");
        // The two seeded tasks plus 148 copies give 150, above 99, so the badge is capped at
        // "99+".
        for (int i = 0; i < 148; i++) {
            tasks.add(tasks.get(0));
        }
        pullToRefresh(dashboard.findViewById(R.id.swipe_layout));
        runUntil(() -> Phone.texts(badge).equals("99+"));

        // With every task removed, the refresh hides the badge with GONE and the empty-state text
        // shows instead.
        while (tasks.size() > 0) {
            tasks.remove(0);
        }
        pullToRefresh(dashboard.findViewById(R.id.swipe_layout));
        runUntil(() -> badge.getVisibility() == View.GONE);
        assertTrue(Phone.screen(dashboard).contains("目前没有待收订单"));
    }

    @Test
    public void callServiceAsksThenDials() throws Exception {
        DashboardActivity dashboard = startDashboard();
        // The permission is granted before the click so the confirmed dialog starts ACTION_CALL
        // directly.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);

        click(dashboard.findViewById(R.id.layout_root), "致电客服");
        assertTrue(dialogText().contains("将要拨打电话给示例公司客服"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://02800000000", call.getDataString());
    }

    @Test
    public void callServiceWithoutThePermissionOpensTheDialer() throws Exception {
        DashboardActivity dashboard = startDashboard();

        click(dashboard.findViewById(R.id.layout_root), "致电客服");
        // Idling lets the permission request be made, which attaches the RxPermissions fragment
        // that the next line answers.
        shadowOf(Looper.getMainLooper()).idle();
        // the user denies the permission that the app asks for
        dashboard.getFragmentManager().findFragmentByTag("RxPermissions").onRequestPermissionsResult(42,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        // The confirmation dialog still shows after the denial; confirming falls back to
        // ACTION_DIAL, which opens the dialer and needs no permission.
        assertTrue(dialogText().contains("将要拨打电话给示例公司客服"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel://02800000000", dial.getDataString());
    }

    @Test
    public void leavingWhileLoadingLeavesTheScreenAlone() throws Exception {
        signIn();
        // The first dashboard is set up and then paused, stopped and destroyed before the loopers
        // run, so its requests are still outstanding when it dies.
        ActivityController<DashboardActivity> left = Robolectric.buildActivity(DashboardActivity.class).setup();
        left.pause().stop().destroy();
        // a second dashboard loads after the first's requests
        DashboardActivity second = start(DashboardActivity.class);
        runUntil(() -> second.findViewById(R.id.layout_root).getVisibility() == View.VISIBLE);

        // When the late responses arrive, the destroyed screen's root stays INVISIBLE: its views
        // are not updated after destroy.
        assertEquals(View.INVISIBLE, left.get().findViewById(R.id.layout_root).getVisibility());
    }
}
