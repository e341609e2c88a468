/*
 * Drives the oil-record and cash-flow list screens against the test server's data and checks what
 * their adapters bind. Each test signs in, starts the screen and runs the main looper until the
 * first page has filled the list past its header views. Rows are then rendered through
 * adapter.getView and read back as text with Phone.texts. The paging tests first append 31 extra
 * rows to the server's data. They then walk the list the way scrolling would, counting distinct
 * row texts and failing on any text seen twice.
 */
package com.draletor.oil;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.draletor.oil.ui.main.me.activity.CollectOilRecordsAc;
import com.draletor.oil.ui.main.more.activity.CashActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Oil records, cash flow, and their paging.
 */
public class RecordsTest extends AppTestCase {

    /**
     * Waits until the adapter holds more items than header views, so at least one data row has
     * arrived.
     */
    private ListView startList(Class<? extends Activity> activityClass) throws Exception {
        signIn();
        Activity activity = start(activityClass);
        ListView list = (ListView) activity.findViewById(R.id.dataListView);
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        return list;
    }

    @Test
    public void recordsShowSurveyAndNewestFirst() throws Exception {
        ListView list = startList(CollectOilRecordsAc.class);
        ListAdapter adapter = list.getAdapter();

        // header, then the four records
        assertEquals(5, adapter.getCount());
        // Position 0 is the header view, which carries the survey figures. Position 1 is the first
        // data row, which the test expects to be the newest.
        String header = Phone.texts(adapter.getView(0, null, list));
        assertTrue(header, header.contains("7.74"));
        String newest = Phone.texts(adapter.getView(1, null, list));
        assertTrue(newest, newest.contains("1.73吨") && newest.contains("城东中转站"));
        assertTrue(Phone.texts(adapter.getView(4, null, list)).contains("1.94吨"));
    }

    @Test
    public void cashFlowShowsRows() throws Exception {
        ListView list = startList(CashActivity.class);
        ListAdapter adapter = list.getAdapter();

        assertEquals(6, adapter.getCount());
        String newest = Phone.texts(adapter.getView(1, null, list));
        assertTrue(newest, newest.contains("5099.59 元") && newest.contains("流水号 5")
                && newest.contains("类型 收货") && newest.contains("余额: 50000.00元"));
        assertTrue(Phone.texts(adapter.getView(5, null, list)).contains("类型 充值"));
    }

    @Test
    public void listsShowAFailedRequest() throws Exception {
        signIn();
        loseServer();

        Activity records = start(CollectOilRecordsAc.class);
        runUntil(() -> records.findViewById(R.id.text_view_error) != null);
        assertTrue(Phone.screen(records).contains("获取收油概况失败"));
        Activity cash = start(CashActivity.class);
        runUntil(() -> cash.findViewById(R.id.text_view_error) != null);
        assertTrue(Phone.screen(cash).contains("获取资金流水记录错误"));
    }

    @Test
    public void pagingShowsEachRecordOnce() throws Exception {
        // The 4 seeded records plus the 31 copies make more than one page of 30, so at least one
        // further page must load.
        addRows(server.data.getAsJsonArray("records"), "taskID", "createTimeStamp", "confirmTimeStamp");
        ListView list = startList(CollectOilRecordsAc.class);

        // 35 is the 4 seeded records (count 5 minus the header) plus 31 added. A row lost or
        // repeated at the page boundary changes this count or trips the assertion in pageThrough.
        assertEquals(35, pageThrough(list));
    }

    @Test
    public void pagingShowsEachCashRowOnce() throws Exception {
        addRows(server.data.getAsJsonArray("cashFlow"), "ID", "time");
        ListView list = startList(CashActivity.class);

        // 36 is the 5 seeded cash rows (count 6 minus the header) plus 31 added.
        assertEquals(36, pageThrough(list));
    }

    /**
     * 31 copies of the oldest row, each a minute older than the one before.
     */
    private static void addRows(JsonArray rows, String idKey, String... timeKeys) {
        for (int i = 1; i <= 31; i++) {
            // This always copies the element at index 0, which the appends below never move, so
            // every copy is offset from that same row. Copy i gets id 100 + i and times i minutes
            // earlier; for example, i = 3 gives id 103 and times 180000 ms earlier.
            JsonObject row = rows.get(0).getAsJsonObject().deepCopy();
            row.addProperty(idKey, 100 + i);
            for (String timeKey : timeKeys) {
                row.addProperty(timeKey, String.valueOf(row.get(timeKey).getAsLong() - i * 60000L));
            }
            rows.add(row);
        }
    }

    /**
     * Binds the rows as scrolling does, the row that asks for the next page twice, until paging
     * stops; the number of distinct rows shown.
     */
    private static int pageThrough(ListView list) throws Exception {
        ListAdapter adapter = list.getAdapter();
        Set<String> rows = new HashSet<>();
        // The bound is re-read on each pass, so rows that a newly loaded page appends are walked
        // in the same loop.
        for (int position = list.getHeaderViewsCount(); position < adapter.getCount(); position++) {
            View row = adapter.getView(position, null, list);
            // Set.add gives false for a text already seen, so the failure message names the
            // repeated row.
            assertTrue("shown twice: " + Phone.texts(row), rows.add(Phone.texts(row)));
            // a full page of 30 has a next one
            int count = adapter.getCount();
            // Fires only on the second-to-last row, and only while the data rows fill whole pages
            // of 30. With one header and 30 rows, count is 31 and position 29 fires. After a short
            // page of 5, count is 36 and 35 % 30 is 5, so paging ends.
            if (position == count - 2 && (count - list.getHeaderViewsCount()) % 30 == 0) {
                // Binds the same row again, as scrolling back and forth would, so a list that
                // requests a page on every bind would ask twice.
                adapter.getView(position, null, list);
                runUntil(() -> adapter.getCount() > count);
                // a second request for the page, had there been one, is back by now
                Thread.sleep(500);
                // Lets the main looper deliver any late second response before the next rows are
                // checked against the set.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return rows.size();
    }
}
