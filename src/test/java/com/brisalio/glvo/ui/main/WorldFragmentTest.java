/*
 * Covers the World tab's product list served by the stub server. It checks a header row above a
 * two-column grid, paging through SmartRefreshLayout's load-more, and the daily exchange limit
 * checked when a product is tapped. The setup method signs in and clears the seeded user's
 * exchanges, so each test starts with the limit unused. showWorld must run before row or the list
 * field is used, because it assigns main and list. row forces a full layout so that view holders
 * exist for the positions asked for.
 */
package com.brisalio.glvo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brisalio.glvo.AppRun;
import com.brisalio.glvo.R;
import com.brisalio.glvo.ui.product.ProductDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import stub.api.StubState;

/** Job 10: the shop list (World tab). */
@RunWith(RobolectricTestRunner.class)
public class WorldFragmentTest {
    /**
     * Shared with the stub server and other test classes, so changes are made under its lock and
     * are undone where they would leak.
     */
    private final StubState state = AppRun.server.state();
    private final StubState.User user = state.user("13800138000");
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void signedInWithoutExchanges() {
        // the Home tab's bubbles float for ever: frames only as the looper's clock moves
        ShadowChoreographer.setPaused(true);
        AppRun.signIn();
        synchronized (state) {
            // With no exchanges recorded today, a tap opens the product instead of showing the
            // limit toast.
            user.exchanges.clear();
        }
    }

    private void showWorld() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_main_world).performClick();
        // Assigning inside the condition keeps the list view once it exists.
        AppRun.await(() -> (list = main.findViewById(R.id.ry_world_product)) != null);
        // A count above 1 means at least one product row has arrived beside the header.
        AppRun.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // MainActivity asks for the phone-state permission on start
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
    }

    private View row(int position) {
        // A fixed 1080 by 20000 layout is tall enough to lay out every row.
        // findViewHolderForAdapterPosition returns null for rows that were never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listIsShownAndPaged() {
        List<StubState.Product> products = state.products;
        synchronized (state) {
            // Adds eight in-stock products with ids 101 to 108, borrowing the first product's
            // image, so the list runs past one page of 10.
            for (long id = 101; id <= 108; id++) {
                StubState.Product p = new StubState.Product();
                p.id = id;
                p.name = "商品" + id;
                p.imgPath = products.get(0).imgPath;
                p.quantity = "1";
                p.type = "PHYSICAL_GOODS";
                p.inventory = 1;
                products.add(p);
            }
        }
        try {
            showWorld();
            // header + the first page of 10
            assertEquals(11, list.getAdapter().getItemCount());
            GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
            // The header at position 0 spans both grid columns, and each product takes one.
            assertEquals(2, grid.getSpanSizeLookup().getSpanSize(0));
            assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
            View first = row(1);
            assertEquals("蓝牙耳机", text(first, R.id.tv_item_world_product_title));
            assertEquals("50VOB", text(first, R.id.tv_item_world_product_vob));
            assertEquals("兑换", text(first, R.id.tv_item_world_product_btn));
            // The seeded third product is out of stock, so its button reads sold out and the
            // overlay shows.
            View soldOut = row(3);
            assertEquals("已兑完", text(soldOut, R.id.tv_item_world_product_btn));
            assertEquals(View.VISIBLE, soldOut.findViewById(R.id.tv_item_world_product_over).getVisibility());
            // starts two days after the server did
            AppRun.await(() -> text(row(4), R.id.tv_item_world_product_btn).startsWith("距开始 1天23时"));

            SmartRefreshLayout srl = main.findViewById(R.id.srl_world);
            // The second page brings the total to 13, which is the header plus 12 products. Those
            // 12 are the first page of 10 plus the last 2, which means the seeded 4 and the 8
            // added here. Position 12 is therefore the last one added.
            srl.autoLoadMore();
            AppRun.await(() -> list.getAdapter().getItemCount() == 13);
            assertEquals("商品108", text(row(12), R.id.tv_item_world_product_title));
            // the third page is empty: no more data, so loading more stops
            srl.autoLoadMore();
            // autoLoadMore returns false once the layout has been told there is no more data, so
            // waiting for false waits for the empty third page.
            AppRun.await(() -> !srl.autoLoadMore());
            assertEquals(13, list.getAdapter().getItemCount());
        } finally {
            synchronized (state) {
                // Removing every id above 100 in finally restores the seeded list even when an
                // assertion fails, so later tests see the usual products.
                products.removeIf(p -> p.id > 100);
            }
        }
    }

    @Test
    public void tappingAProductChecksTheDailyLimitFirst() {
        showWorld();
        // Position 1 is the first product, id 1, just below the header.
        row(1).performClick();
        AppRun.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the product id and type as extras.
        assertEquals(1L, detail.getLongExtra("id", 0));
        assertEquals("PHYSICAL_GOODS", detail.getStringExtra("productType"));

        // one exchange today reaches the limit of 1: after a refresh the tap only tells so
        synchronized (state) {
            // An exchange stamped with the server's current time counts toward today's limit of
            // one.
            StubState.Exchange e = new StubState.Exchange();
            e.time = state.now();
            e.product = state.products.get(0);
            e.quantity = "50";
            user.exchanges.add(e);
        }
        ((SmartRefreshLayout) main.findViewById(R.id.srl_world)).autoRefresh();
        // Waits for the refreshed list, so the tap below sees the new exchange count.
        AppRun.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // A different product also hits the limit, because the limit counts exchanges per day
        // across all products.
        row(2).performClick();
        AppRun.await(() -> "您今天的兑换次数已用完，请明天再来".equals(ShadowToast.getTextOfLatestToast()));
        // The limit only shows a toast; no screen is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
