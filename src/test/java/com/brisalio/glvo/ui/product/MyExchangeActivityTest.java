/*
 * Checks MyExchangeActivity's paged list of the user's exchanges, the detail screen opened from a
 * row, and the explanation screen built from a config text. The test fills the seeded user's
 * exchanges in the stub server with record and then reads what each screen shows.
 */
package com.brisalio.glvo.ui.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brisalio.glvo.AppRun;
import com.brisalio.glvo.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.api.StubState;

/** Job 12: my exchanges, an exchange's detail and the explanation. */
@RunWith(RobolectricTestRunner.class)
public class MyExchangeActivityTest {
    /**
     * Shared with the stub server, so edits to it are made under its lock.
     */
    private final StubState state = AppRun.server.state();

    /**
     * product is an index into the server's product list. quantity is copied from the product, so
     * the row shows that product's VOB cost. Passing an express number marks the record as sent
     * with a send time; null leaves those fields unset, and such a record is shown as pending.
     */
    private StubState.Exchange record(long id, int product, String expressNum) {
        StubState.Exchange e = new StubState.Exchange();
        e.id = id;
        e.time = state.now();
        e.product = state.products.get(product);
        e.quantity = e.product.quantity;
        e.name = "李四";
        e.mobile = "13800138000";
        e.address = "北京市朝阳区1号";
        if (expressNum != null) {
            e.status = "SENT";
            e.expressNum = expressNum;
            e.gmtSend = "2024-05-02 10:00:00";
        }
        return e;
    }

    @Test
    public void exchangesAreListedPagedAndADetailOpens() {
        AppRun.signIn();
        StubState.User user = state.user("13800138000");
        synchronized (state) {
            user.exchanges.clear();
            // Eleven pending records (901 to 911) plus one shipped record (912) make 12. That
            // fills a first page of 10 and leaves 2 for load-more.
            for (long id = 901; id <= 911; id++) user.exchanges.add(record(id, 1, null));
            user.exchanges.add(record(912, 0, "SF123456"));
        }
        MyExchangeActivity mine = Robolectric.buildActivity(MyExchangeActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.ry_my_exchange);
        // Only the first page of 10 loads at start.
        AppRun.await(() -> list.getAdapter().getItemCount() == 10);
        ((SmartRefreshLayout) mine.findViewById(R.id.srl_my_exchange)).autoLoadMore();
        AppRun.await(() -> list.getAdapter().getItemCount() == 12);

        // newest first: the shipped one
        list.scrollToPosition(0);
        AppRun.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Record 912 was added last and appears at position 0.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("蓝牙耳机", text(row, R.id.tv_item_my_exchange_name));
        assertEquals("50VOB", text(row, R.id.tv_item_my_exchange_vob));
        assertEquals("订单号：SF123456", text(row, R.id.tv_item_my_exchange_express_number));
        assertEquals("已发货", text(row, R.id.tv_item_my_exchange_status));
        // The row below is pending, and its express number view is hidden instead of left empty.
        View pending = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("待发货", text(pending, R.id.tv_item_my_exchange_status));
        assertEquals(View.GONE, pending.findViewById(R.id.tv_item_my_exchange_express_number).getVisibility());

        row.performClick();
        Intent open = shadowOf(mine).getNextStartedActivity();
        // The detail screen is chosen by the record's id extra.
        assertEquals(912L, open.getLongExtra("id", 0));
        ExchangeDetailActivity detail = Robolectric.buildActivity(ExchangeDetailActivity.class, open).setup().get();
        RecyclerView rows = detail.findViewById(R.id.ry_exchange_detail);
        // The detail list has five key and value rows. The third holds the address and the fifth
        // holds the send time.
        AppRun.await(() -> rows.getAdapter() != null && rows.getChildCount() == 5);
        assertEquals("已发货", ((TextView) detail.findViewById(R.id.tv_my_exchange_item_status)).getText().toString());
        assertEquals("订单号：SF123456", ((TextView) detail.findViewById(R.id.tv_my_exchange_item_express_num)).getText().toString());
        assertEquals("收货地址：", text(rows.getChildAt(2), R.id.tv_item_exchange_detail_key));
        assertEquals("北京市朝阳区1号", text(rows.getChildAt(2), R.id.tv_item_exchange_detail_value));
        assertEquals("2024-05-02 10:00:00", text(rows.getChildAt(4), R.id.tv_item_exchange_detail_value));
    }

    @Test
    public void explanationShowsEachLineOfTheDescription() {
        AppRun.signIn();
        ExchangeExplainActivity explain = Robolectric.buildActivity(ExchangeExplainActivity.class).setup().get();
        RecyclerView list = explain.findViewById(R.id.ry_exchange_explain);
        AppRun.await(() -> list.getAdapter() != null && list.getChildCount() == 3);
        // The pattern "\\\\n" matches a literal backslash followed by n in the config text. Each
        // piece becomes one row, three here, and the middle one is compared.
        String[] lines = state.conf.get("exchangeDescription").getAsString().split("\\\\n");
        assertEquals(lines[1], text(list.getChildAt(1), R.id.tv_item_exchange_explain));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
