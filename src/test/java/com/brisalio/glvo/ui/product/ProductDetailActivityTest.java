/*
 * Runs the exchange flow against the stub server. A product detail leads to AddressActivity, an
 * AddressDialog confirmation, and a PwdDialog password entry, and the test checks the balance and
 * exchange records that result. Robolectric only records the Intents that screens start. The test
 * therefore builds each next screen from the Intent the previous one started. Before each test,
 * the pay password is marked as set, the balance is 500, and the exchanges and saved address are
 * cleared, so every flow starts the same way.
 */
package com.brisalio.glvo.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brisalio.glvo.AppRun;
import com.brisalio.glvo.R;
import com.brisalio.glvo.dialog.AddressDialog;
import com.brisalio.glvo.dialog.PwdDialog;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.api.StubState;

/** Job 11: product detail and exchange. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {
    private final StubState state = AppRun.server.state();
    /**
     * The seeded user that signIn logs in with, so the server record is read directly.
     */
    private final StubState.User user = state.user("13800138000");

    @Before
    public void signedInWithPayPassword() {
        AppRun.signIn();
        // commit() writes synchronously, so the flag is stored before any activity reads it. The
        // flag makes confirming the address go to the password dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("cache", Context.MODE_PRIVATE)
                .edit().putBoolean("hasSetPayPwd", true).commit();
        synchronized (state) {
            user.exchanges.clear();
            user.balance = new BigDecimal(500);
            // Clearing the saved address leaves the form's name and address empty, while the phone
            // is still filled in.
            user.addrName = "";
            user.addrMobile = "";
            user.addrAddress = "";
        }
    }

    /**
     * Builds the Intent with the id and productType extras that the product screens read.
     */
    private static Intent product(Class<?> screen, long id, String type) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id).putExtra("productType", type);
    }

    @Test
    public void productIsExchangedEndToEnd() {
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
                product(ProductDetailActivity.class, 1, "PHYSICAL_GOODS")).setup().get();
        AppRun.await(() -> "蓝牙耳机".equals(text(detail, R.id.tv_product_detail_name)));
        assertEquals("50VOB", text(detail, R.id.tv_product_detail_vob));
        assertEquals("无线蓝牙耳机，续航8小时", text(detail, R.id.tv_product_detail_content));
        TextView price = detail.findViewById(R.id.tv_product_detail_money);
        assertEquals("¥ 199", price.getText().toString());
        // Indices 2 to 5 of "¥ 199" cover "199", so one strikethrough span must lie over the
        // number but not over the currency sign.
        assertEquals(1, ((Spanned) price.getText()).getSpans(2, 5, StrikethroughSpan.class).length);
        // A balance of 500 covers the cost of 50, so the recharge row stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_product_detail_recharge).getVisibility());

        detail.findViewById(R.id.tv_product_detail_exchange).performClick();
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        AppRun.await(() -> "13800138000".equals(text(address, R.id.et_address_phone)));
        View submit = address.findViewById(R.id.btn_address);
        // Submit stays disabled until both the name and the address are filled.
        assertFalse(submit.isEnabled());
        ((EditText) address.findViewById(R.id.et_address_name)).setText("李四");
        ((EditText) address.findViewById(R.id.et_address)).setText("北京市朝阳区1号");
        assertTrue(submit.isEnabled());

        submit.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof AddressDialog);
        assertEquals("北京市朝阳区1号", ((TextView) confirm.findViewById(R.id.tv_address_dialog_address)).getText().toString());
        confirm.findViewById(R.id.btn_address_dialog_right).performClick();
        Dialog pwd = ShadowDialog.getLatestDialog();
        assertTrue(pwd instanceof PwdDialog);
        // The stub accepts "123456" as this user's pay password, as the wrong-password test's
        // rejection of "111111" shows.
        typePassword(pwd, "123456");

        AppRun.await(address::isFinishing);
        // A successful exchange finishes the address form and the detail screen behind it.
        assertTrue(detail.isFinishing());
        // 500 minus the product's 50 leaves 450.
        assertEquals(new BigDecimal(450), state.balance("13800138000"));
        List<StubState.Exchange> records = user.exchanges;
        assertEquals(1, records.size());
        assertEquals("李四", records.get(0).name);
        assertEquals("北京市朝阳区1号", records.get(0).address);

        Intent toSuccess = shadowOf(address).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), toSuccess.getComponent().getClassName());
        SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class, toSuccess).setup().get();
        // The success screen's check button opens the exchange list, which must hold just the new
        // record.
        success.findViewById(R.id.btn_success_check).performClick();
        MyExchangeActivity mine = Robolectric.buildActivity(MyExchangeActivity.class,
                shadowOf(success).getNextStartedActivity()).setup().get();
        RecyclerView list = mine.findViewById(R.id.ry_my_exchange);
        AppRun.await(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("蓝牙耳机", text(list.getChildAt(0), R.id.tv_item_my_exchange_name));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageInThePasswordDialog() {
        synchronized (state) {
            // A saved name and mobile fill the form, so submit works without typing.
            user.addrName = "王五";
            user.addrMobile = "13900001111";
        }
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class,
                product(AddressActivity.class, 2, "VIRTUAL_GOODS")).setup().get();
        AppRun.await(() -> "王五".equals(text(address, R.id.et_address_name)));
        assertEquals("13900001111", text(address, R.id.et_address_phone));
        // virtual goods need no address
        assertEquals(View.GONE, address.findViewById(R.id.et_address).getVisibility());
        address.findViewById(R.id.btn_address).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, confirm.findViewById(R.id.tv_address_dialog_address).getVisibility());
        confirm.findViewById(R.id.btn_address_dialog_right).performClick();
        Dialog pwd = ShadowDialog.getLatestDialog();
        typePassword(pwd, "111111");

        // The server's error text appears inside the password dialog, which stays open. No
        // exchange is recorded and the balance stays at 500.
        AppRun.await(() -> "支付密码错误".equals(((TextView) pwd.findViewById(R.id.tv_pwd_dialog_msg)).getText().toString()));
        assertTrue(pwd.isShowing());
        assertFalse(address.isFinishing());
        assertTrue(user.exchanges.isEmpty());
        assertEquals(new BigDecimal(500), state.balance("13800138000"));
    }

    @Test
    public void comingSoonCountsDownThenOffersTheExchange() {
        // Index 3 of the seeded products is the product with id 4, which starts in the future.
        StubState.Product comingSoon = state.products.get(3);
        long startAt = comingSoon.startAt;
        try {
            ProductDetailActivity twoDays = Robolectric.buildActivity(ProductDetailActivity.class,
                    product(ProductDetailActivity.class, 4, "PHYSICAL_GOODS")).setup().get();
            // A start about two days ahead shows as 1 day 23 hours and some minutes, with the
            // exchange button hidden.
            AppRun.await(() -> text(twoDays, R.id.tv_product_detail_countdown).startsWith("距开始 1天23时"));
            assertEquals(View.VISIBLE, twoDays.findViewById(R.id.tv_product_detail_countdown).getVisibility());
            assertEquals(View.GONE, twoDays.findViewById(R.id.tv_product_detail_exchange).getVisibility());

            synchronized (state) {
                // A start 2500 ms ahead lets the countdown reach zero within the test.
                comingSoon.startAt = state.now() + 2_500;
            }
            ProductDetailActivity soon = Robolectric.buildActivity(ProductDetailActivity.class,
                    product(ProductDetailActivity.class, 4, "PHYSICAL_GOODS")).setup().get();
            // Less than a minute is left, so days are dropped and hours and minutes read zero.
            AppRun.await(() -> text(soon, R.id.tv_product_detail_countdown).startsWith("距开始 0时0分"));
            assertEquals(View.GONE, soon.findViewById(R.id.tv_product_detail_exchange).getVisibility());
            // When the count reaches zero, the exchange button appears and the countdown is
            // hidden, with its text left at zero seconds.
            AppRun.await(() -> soon.findViewById(R.id.tv_product_detail_exchange).getVisibility() == View.VISIBLE);
            assertEquals("距开始 0时0分0秒", text(soon, R.id.tv_product_detail_countdown));
            assertEquals(View.GONE, soon.findViewById(R.id.tv_product_detail_countdown).getVisibility());
        } finally {
            synchronized (state) {
                // Restores the seeded start time even on failure, because other tests expect a
                // two-day wait for this product.
                comingSoon.startAt = startAt;
            }
        }
    }

    /** Types on the password dialog's number pad (positions 0-8 digits 1-9, 10 "0"). */
    private static void typePassword(Dialog pwd, String digits) {
        // Digits '1' to '9' map to positions 0 to 8 through digit - '1', and '0' maps to 10. For
        // example, '6' lands on position 5, and position 9 is never pressed. The pad is looked up
        // again for each digit after a pass through AppRun.await.
        for (char digit : digits.toCharArray()) {
            AppRun.await(() -> true);
            RecyclerView keyboard = pwd.findViewById(R.id.ry_keyboard);
            keyboard.findViewHolderForAdapterPosition(digit == '0' ? 10 : digit - '1').itemView.performClick();
        }
    }

    /**
     * One overload reads from an activity and the other from a row view. Both throw if the id is
     * not a TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
