/*
 * Drives the company screens in Robolectric against the local server that AppTestCase resets to
 * its seed data before each test. Most tests sign in, start an activity, wait with runUntil for
 * the asynchronous loads, and then check the rendered text, drawables, chart data or the intents
 * the screens start. Server JSON is edited before or during a test to produce other states: no
 * records, one task fewer, an expired login. Error cases cover both ways the app reports a failed
 * request, as a dialog or as an error page inside a fragment.
 */
package com.draletor.oil;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.db.chart.view.BarChartView;
import com.draletor.oil.data.remote.pojo.CompanyInfo;
import com.draletor.oil.ui.main.HomeActivity;
import com.draletor.oil.ui.main.me.activity.CollectOilRecordsAc;
import com.draletor.oil.ui.main.me.activity.CompanyInfoAc;
import com.draletor.oil.ui.main.me.activity.MissionInfoAc;
import com.draletor.oil.util.CommonUtils;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Company info, company page, network error page.
 */
public class CompanyTest extends AppTestCase {

    @Test
    public void companyInfoShowsTheCompany() throws Exception {
        signIn();
        // The company is fetched from the service facade and passed as the serializable "company"
        // extra, the same extra the dashboard's company row sends.
        Intent intent = new Intent().putExtra("company", app.getSYLServiceFacade().getCompanyInfo().getResult());
        // Only create() runs here, so this first screen is built but not yet shown while a second
        // one with a renamed company is fully set up; the assertions then prove the first screen
        // still shows its own company.
        ActivityController<CompanyInfoAc> controller = Robolectric.buildActivity(CompanyInfoAc.class, intent).create();
        // another company's screen, made before the first one shows
        CompanyInfo.Result other = app.getSYLServiceFacade().getCompanyInfo().getResult();
        other.setOilCompanyName("另一收油站");
        start(CompanyInfoAc.class, new Intent().putExtra("company", other));
        // The first screen's lifecycle is finished only after the other screen is up.
        CompanyInfoAc activity = controller.start().resume().visible().get();

        String screen = Phone.screen(activity);
        // The balance text comes from the seed value 5 000 000 in hundredths: 5 000 000 / 100 =
        // 50000.00.
        for (String text : new String[]{"公司信息", "示例收油站", "028-80000001", "成都市示例路1号", "50000.00 元"}) {
            assertTrue(screen, screen.contains(text));
        }
        ImageView logo = (ImageView) activity.findViewById(R.id.avaImgView);
        // With the seed data the logo falls back to the placeholder; getCreatedFromResId names the
        // resource the drawable was made from.
        assertEquals(R.drawable.icon_ava_placeholder, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void companyPageShowsTotalsChartAndPendingAndReloads() throws Exception {
        signIn();
        HomeActivity home = start(HomeActivity.class);
        ListView list = (ListView) home.findViewById(R.id.dataListView);
        // The home list fills asynchronously after its requests return; its first child is the
        // company page.
        runUntil(() -> list.getChildCount() > 0);
        View page = list.getChildAt(0);

        String screen = Phone.texts(page);
        // "7.74" is the total pricing weight, 7 735 200 g / 1 000 000 = 7.7352 t, rounded to two
        // places; "2" is the pending badge for the two seeded tasks.
        for (String text : new String[]{"示例收油站", "7.74", "您有新的任务需要完成", "2"}) {
            assertTrue(screen, screen.contains(text));
        }
        BarChartView chart = (BarChartView) page.findViewById(R.id.chart3);
        // One bar per seed record, four in all; the 0.00001f tolerance absorbs float rounding of 1
        // 940 400 / 1 000 000.
        assertEquals(4, chart.getData().get(0).size());
        // oldest first: 1 940 400 g, in tons
        assertEquals(CommonUtils.parseTimeStampToString(1795145400000L, "MM-dd"), chart.getData().get(0).getLabel(0));
        assertEquals(1.9404f, chart.getData().get(0).getValue(0), 0.00001f);

        // nextStarted runs the loopers until an intent appears, so each click's target is checked
        // before the next click.
        click(page, "累计");
        assertEquals(CollectOilRecordsAc.class.getName(), nextStarted().getComponent().getClassName());
        click(page, "您有新的任务需要完成");
        assertEquals(MissionInfoAc.class.getName(), nextStarted().getComponent().getClassName());

        // The first task is removed on the server and the confirm screen's success event is sent
        // by hand; the page reloads and the badge drops from 2 to 1, re-read from getChildAt(0) on
        // each poll because the list can rebuild its rows.
        server.data.getAsJsonArray("tasks").remove(0);
        EventDispatcher.getInstance().dispatchEvent("nSendOilTaskSuccess");
        runUntil(() -> Phone.texts(list.getChildAt(0).findViewById(R.id.missionCountImg)).equals("1"));
    }

    @Test
    public void companyPageWithNoRecordsIsDrawn() throws Exception {
        // Records are emptied before signing in so the first load already sees none.
        server.data.add("records", new JsonArray());
        signIn();
        HomeActivity home = start(HomeActivity.class);
        ListView list = (ListView) home.findViewById(R.id.dataListView);
        runUntil(() -> list.getChildCount() > 0);

        // Measuring at 480 by 800, laying out and dispatching pre-draw forces the page and its
        // chart to draw with no data; the test passes when none of this throws.
        View decor = home.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        decor.getViewTreeObserver().dispatchOnPreDraw();
    }

    @Test
    public void companyPageShowsAFailedRequest() throws Exception {
        signIn();
        // Loading company info once while the server answers leaves a copy in the app, so this
        // checks that a failing reload is still reported even when earlier data exists.
        app.getSYLServiceFacade().getCompanyInfo();
        loseServer();

        start(HomeActivity.class);
        assertTrue(dialogText().contains("获取收油概况失败"));
    }

    /**
     * The token has expired and the stored password no longer logs in.
     */
    private void expireLogin() {
        // Clearing the tokens makes the current token invalid, and the new hash, built with the
        // same suffix signIn appends, makes the stored password fail on re-login.
        server.tokens.clear();
        server.data.getAsJsonObject("account").addProperty("password", CommonUtils.md5("654321jYtie7u"));
    }

    @Test
    public void fragmentErrorsShowAsPageOrDialog() throws Exception {
        signIn();
        expireLogin();

        // The records screen reports the expired login as a page inside its fragment, while the
        // home screen reports the same error as a dialog.
        CollectOilRecordsAc records = start(CollectOilRecordsAc.class);
        runUntil(() -> records.findViewById(R.id.text_view_error) != null);
        assertTrue(Phone.screen(records).contains("登录已过期"));

        start(HomeActivity.class);
        assertTrue(dialogText().contains("登录已过期"));

        // Reset and a fresh sign-in restore a working login, so the retry button on the error page
        // reloads and the list gets its adapter.
        server.reset();
        signIn();
        click(records.findViewById(R.id.layout_fragment_host), "重试");
        runUntil(() -> records.findViewById(R.id.dataListView) != null
                && ((ListView) records.findViewById(R.id.dataListView)).getAdapter() != null);
    }
}
