/*
 * Covers the pending-delivery list and the screen that confirms a delivery, against the seeded
 * server with two tasks, the first ready to receive and the second waiting. startMissions signs in
 * and waits for the list adapter to have rows; startConfirm opens the confirm screen for the first
 * pending task. A confirmation runs from the form through fill, to the price window started from
 * the captured intent, back to the confirm screen through receiveResult, and finally to the
 * server, whose new record and company balance are checked. Other tests cover network failures,
 * arrival-time labels, form validation, decimal limits and recreation while the price window is
 * open.
 */
package com.draletor.oil;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draletor.oil.data.remote.pojo.Record;
import com.draletor.oil.ui.main.me.activity.MissionConfirmAc;
import com.draletor.oil.ui.main.me.activity.MissionInfoAc;
import com.draletor.oil.ui.main.me.activity.MissionPopWindow;
import com.draletor.oil.util.CommonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pending deliveries, confirm a delivery.
 */
public class DeliveryTest extends AppTestCase {

    /**
     * Waits for rows, not just an adapter, since the adapter can be set before the data arrives.
     */
    private ListView startMissions() throws Exception {
        signIn();
        ListView list = (ListView) start(MissionInfoAc.class).findViewById(R.id.dataListView);
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void pendingDeliveriesOpenConfirmAndReloadOnConfirmation() throws Exception {
        ListView list = startMissions();
        ListAdapter adapter = list.getAdapter();
        // Only the first seeded task can be received; the second waits for another confirmation,
        // so its button shows a waiting text and is disabled.
        assertEquals(2, adapter.getCount());

        TextView ready = (TextView) adapter.getView(0, null, list).findViewById(R.id.submitBtn);
        TextView waiting = (TextView) adapter.getView(1, null, list).findViewById(R.id.submitBtn);
        assertEquals("收货", ready.getText().toString());
        assertTrue(ready.isEnabled());
        assertEquals("待中转站确认", waiting.getText().toString());
        assertFalse(waiting.isEnabled());
        String row = Phone.texts(adapter.getView(0, null, list));
        // The row shows task ID 1005 along with the other task fields and the driver's name.
        assertTrue(row, row.contains("12") && row.contains("1005") && row.contains("张师傅"));

        TextView phone = (TextView) adapter.getView(0, null, list).findViewById(R.id.phoneTV);
        ClickableSpan[] links = ((Spanned) phone.getText()).getSpans(0, phone.length(), ClickableSpan.class);
        links[0].onClick(phone);
        assertEquals("tel:13800000001", nextStarted().getDataString());

        // Receiving opens MissionConfirmAc with the task as the serializable "mission" extra.
        ready.performClick();
        Intent confirm = nextStarted();
        assertEquals(MissionConfirmAc.class.getName(), confirm.getComponent().getClassName());
        assertEquals(1005L, ((Record.Result) confirm.getSerializableExtra("mission")).getTaskID().longValue());

        // Removing the task on the server and sending the success event makes the list reload from
        // two rows to one.
        server.data.getAsJsonArray("tasks").remove(0);
        EventDispatcher.getInstance().dispatchEvent("nSendOilTaskSuccess");
        runUntil(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void pendingDeliveriesShowFailures() throws Exception {
        ListView list = startMissions();
        Activity missions = (Activity) list.getContext();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) missions.findViewById(R.id.swipeLayout);

        // A negative type sets no active network; the refresh then reports no network in a dialog
        // and leaves the spinner off.
        setNetwork(-1);
        pullToRefresh(swipe);
        assertTrue(dialogText().contains(app.getString(R.string.error_no_network)));
        assertFalse(swipe.isRefreshing());
        clickOk();

        // With Wi-Fi back but the server unreachable, the failure shows as an error page in the
        // screen rather than a dialog.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        loseServer();
        pullToRefresh(swipe);
        runUntil(() -> missions.findViewById(R.id.text_view_error) != null);
        assertTrue(Phone.screen(missions).contains("获取待收货任务失败"));
    }

    @Test
    public void arrivalIsTodayTomorrowYesterdayOrADate() throws Exception {
        JsonArray tasks = server.data.getAsJsonArray("tasks");
        long now = System.currentTimeMillis();
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86 400 000.
        long day = 24 * 60 * 60 * 1000L;
        long[] arrivals = {now, now + day, now - day, now + 3 * day};
        for (int i = 0; i < arrivals.length; i++) {
            // The seed has two tasks, so deep copies of the first are added for the third and
            // fourth arrivals; a plain reference would make later timestamp edits also change the
            // first task.
            if (i >= tasks.size()) {
                tasks.add(tasks.get(0).getAsJsonObject().deepCopy());
            }
            // The server stores the timestamp as a string.
            tasks.get(i).getAsJsonObject().addProperty("estimateArriveTimeStamp", String.valueOf(arrivals[i]));
        }
        ListView list = startMissions();

        // Today, tomorrow and yesterday get a day word before HH:mm, while three days ahead shows
        // the full date with no word.
        String[] labels = {"今天 ", "明天 ", "昨天 ", ""};
        for (int i = 0; i < arrivals.length; i++) {
            // The expected time uses the app's own formatter so both sides use the same time zone.
            String time = CommonUtils.parseTimeStampToString(arrivals[i], i < 3 ? "HH:mm" : "yyyy-MM-dd HH:mm");
            TextView timeTV = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.timeTV);
            assertEquals(labels[i] + time, timeTV.getText().toString());
        }
    }

    private MissionConfirmAc startConfirm() throws Exception {
        signIn();
        // The first pending task, ID 1005, comes straight from the facade.
        Intent intent = new Intent().putExtra("mission", app.getSYLServiceFacade().getPendingTask().getResult().get(0));
        return start(MissionConfirmAc.class, intent);
    }

    /**
     * Fills entry weight, exit weight, water and acid in that order, then submits; fields are
     * overwritten on each call.
     */
    private static void fill(Activity activity, String in, String out, String water, String acid) {
        ((EditText) activity.findViewById(R.id.oilWeightEdit)).setText(in);
        ((EditText) activity.findViewById(R.id.outOilWeightEdit)).setText(out);
        ((EditText) activity.findViewById(R.id.waterPctEdit)).setText(water);
        ((EditText) activity.findViewById(R.id.acidPctEdit)).setText(acid);
        activity.findViewById(R.id.submitBtn).performClick();
    }

    @Test
    public void confirmingPricesThenReceivesTheDelivery() throws Exception {
        // The listener is registered before the screen starts so it captures the success event;
        // AppTestCase clears listeners after each test.
        List<Object> events = new ArrayList<>();
        EventDispatcher.getInstance().registerOnEventListener(events::add);
        MissionConfirmAc activity = startConfirm();
        EditText water = (EditText) activity.findViewById(R.id.waterPctEdit);
        // Each plus step adds 0.1, so two clicks give 0.2; three minus clicks from 0.2 stop at 0.0
        // instead of going negative.
        activity.findViewById(R.id.waterPlusBtn).performClick();
        activity.findViewById(R.id.waterPlusBtn).performClick();
        assertEquals("0.2", water.getText().toString());
        activity.findViewById(R.id.waterReduceBtn).performClick();
        activity.findViewById(R.id.waterReduceBtn).performClick();
        activity.findViewById(R.id.waterReduceBtn).performClick();
        assertEquals("0.0", water.getText().toString());

        fill(activity, "2450.5", "50.5", "1.8", "2.5");
        Intent popIntent = nextStarted();
        // The captured intent is used to start the price window here, since Robolectric does not
        // launch started activities.
        MissionPopWindow pop = start(MissionPopWindow.class, popIntent);
        // 2450.50 − 50.50 = 2400.00 kg; 2400 × 0.982 = 2356.8 kg; 2.3568 t × 3000 = 7070.40 元;
        // 7070.40 × 0.975 = 6893.64 元.
        String figures = Phone.screen(pop);
        // 2 400 000 g net, less 1.8 % water: 2 356 800 g at 3000 元 a ton, less 2.5 % for acid
        for (String figure : new String[]{"2450.50公斤", "50.50公斤", "2400.00公斤", "1.8%", "2.5%", "6893.64元"}) {
            assertTrue(figures, figures.contains(figure));
        }
        click(pop.getWindow().getDecorView(), "下一步");
        // The window only sets its result, so the test hands RESULT_CODE_SUBMIT back to the
        // confirm screen, which then sends the delivery.
        assertEquals(MissionPopWindow.RESULT_CODE_SUBMIT, shadowOf(pop).getResultCode());
        shadowOf(activity).receiveResult(popIntent, MissionPopWindow.RESULT_CODE_SUBMIT, null);

        assertTrue(dialogText().contains("收货成功"));
        assertTrue(events.contains("nSendOilTaskSuccess"));
        // The seed has four records, so the new one is at index 4.
        JsonObject record = server.data.getAsJsonArray("records").get(4).getAsJsonObject();
        assertEquals(1005, record.get("taskID").getAsInt());
        assertEquals(2356800, record.get("pricingWeight").getAsLong());
        // The balance is in hundredths: 6893.64 元 is 689 364, taken from the seed 5 000 000.
        assertEquals(5000000 - 689364, server.data.getAsJsonObject("company").get("oilCompanyBalance").getAsLong());
        clickOk();
        // Dismissing the success dialog closes the confirm screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmingGoesOnAfterTheScreenIsRecreated() throws Exception {
        signIn();
        Intent intent = new Intent().putExtra("mission", app.getSYLServiceFacade().getPendingTask().getResult().get(0));
        // A controller is kept so the screen can be recreated while the window is open.
        ActivityController<MissionConfirmAc> controller = Robolectric.buildActivity(MissionConfirmAc.class, intent).setup();
        fill(controller.get(), "2450.5", "50.5", "1.8", "2.5");
        Intent popIntent = nextStarted();

        // the phone turns while the price window is open
        shadowOf(controller.recreate().get()).receiveResult(popIntent, MissionPopWindow.RESULT_CODE_SUBMIT, null);

        // The recreated screen still submits the same task and weights, so what the submit needs
        // must survive recreation.
        assertTrue(dialogText().contains("收货成功"));
        assertEquals(2356800, server.data.getAsJsonArray("records").get(4).getAsJsonObject().get("pricingWeight").getAsLong());
    }

    @Test
    public void formChecksStopTheSubmit() throws Exception {
        MissionConfirmAc activity = startConfirm();
        // Each case breaks one rule: an empty field, exit above entry, a zero weight, a trailing
        // dot, or a percentage of 100.
        String[][] cases = {
                {"", "1", "1", "1", "入厂重量不能为空"},
                {"10", "", "1", "1", "出厂重量不能为空"},
                {"10", "11", "1", "1", "出厂重量不能大于入厂重量"},
                {"0", "0", "1", "1", "入厂重量不能为0"},
                {"10", "1", "", "1", "水杂不能为空"},
                {"10", "1", "1", "", "酸价不能为空"},
                {"10.", "1", "1", "1", "入厂重量格式错误"},
                {"10", "1.", "1", "1", "出厂重量格式错误"},
                {"10", "1", "100", "1", "水杂格式错误"},
                {"10", "1", "1", "100", "酸价格式错误"},
        };
        for (String[] form : cases) {
            fill(activity, form[0], form[1], form[2], form[3]);
            assertTrue(form[4], dialogText().contains(form[4]));
            clickOk();
        }
        // No case reaches the price window, so no activity is ever started.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void fieldsKeepTheirDecimals() throws Exception {
        MissionConfirmAc activity = startConfirm();
        EditText weight = (EditText) activity.findViewById(R.id.oilWeightEdit);
        EditText acid = (EditText) activity.findViewById(R.id.acidPctEdit);

        // Weight input keeps two decimals and acid one; extra digits are dropped, not rounded, so
        // 888.889 becomes 888.88 and 1.85 becomes 1.8.
        weight.setText("888.889");
        acid.setText("1.85");

        assertEquals("888.88", weight.getText().toString());
        assertEquals("1.8", acid.getText().toString());
    }
}
