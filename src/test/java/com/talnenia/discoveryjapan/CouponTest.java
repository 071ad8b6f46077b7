/*
 * Robolectric tests of a user's coupons. win() earns a coupon directly on the local service by
 * reading a quiz's questions and posting every correct answer. The tests then list coupons in
 * CouponActivity, open one in CouponDetailActivity, and validate it, stopping and restarting the
 * service to make loads or requests fail. signedIn stores the user in preferences, so the
 * activities send that user's key.
 */
package com.talnenia.discoveryjapan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

public class CouponTest extends AppTest {

    /** Wins a quiz on the stand-in for the user of the key, which gives them its coupon. */
    static void win(String key, int goods) throws Exception {
        JSONArray questions = call("GET", "quiz/" + goods + "/1", null, key).getJSONArray("result");
        StringBuilder data = new StringBuilder();
        for (int q = 0; q < questions.length(); q++) {
            JSONArray answers = questions.getJSONObject(q).getJSONArray("answer");
            for (int a = 0; a < answers.length(); a++) {
                if (answers.getJSONObject(a).getInt("correct") == 1) {
                    // Each correct answer adds "quiz_id,position,1#" with a one-based position, so
                    // quiz 14 with its second answer correct gives "14,2,1#".
                    data.append(questions.getJSONObject(q).getInt("quiz_id")).append(',').append(a + 1).append(",1#");
                }
            }
        }
        // The score equals the number of questions, the result id comes from the first question,
        // and the data is URL-encoded because it holds commas and # signs.
        call("POST", "endquiz", "goods_id=" + goods + "&score=" + questions.length() + "&result_id="
                + questions.getJSONObject(0).getInt("result_id") + "&data=" + URLEncoder.encode(data.toString(), "UTF-8"), key);
    }

    @Test
    public void theUsersCouponsAreListedAndARowOpensItsDetail() throws Exception {
        win(signedIn("coupon.player@example.com"), 5);
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        ListView list = (ListView) coupons.findViewById(R.id.listView_coupon);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ramen Yokocho", ((TextView) row.findViewById(R.id.txt_coupon)).getText().toString());
        assertEquals("A free topping", ((TextView) row.findViewById(R.id.txt3_coupon)).getText().toString());
        // The second text of the row holds the coupon id, which the click passes on as coupon_id.
        String id = ((TextView) row.findViewById(R.id.txt2_coupon)).getText().toString();

        list.performItemClick(row, 0, 0);
        Intent detail = waitForStart();
        assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Integer.parseInt(id), detail.getIntExtra("coupon_id", 0));
    }

    @Test
    public void aNetworkErrorShowsTheRefreshButton() throws Exception {
        win(signedIn("offline.coupons@example.com"), 8);
        // The service is stopped before the activity loads, so the first load fails and shows the
        // refresh button.
        serviceDown();
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        View refresh = coupons.findViewById(R.id.coupon_refresh_button);
        waitUntil(() -> refresh.getVisibility() == View.VISIBLE);

        serviceUp();
        refresh.performClick();
        ListView list = (ListView) coupons.findViewById(R.id.listView_coupon);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // After a successful reload, the refresh button is hidden again.
        assertEquals(View.INVISIBLE, refresh.getVisibility());
    }

    @Test
    public void aCouponShowsItsDetailAndValidatingUsesIt() throws Exception {
        String key = signedIn("validate.player@example.com");
        win(key, 11);
        // The coupon id is read through the service itself, so the detail screen is opened as a
        // row click would open it.
        JSONObject listed = call("GET", "couponlist", null, key).getJSONArray("result").getJSONObject(0);
        Intent intent = new Intent().putExtra("coupon_id", listed.getInt("coupon_id"));
        CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, intent).setup().get();
        View validate = detail.findViewById(R.id.validate_coupon);
        waitUntil(() -> validate.getVisibility() == View.VISIBLE);
        assertEquals("Brand: Wagashi Kobo", text(detail, R.id.name_coupondetail));
        assertEquals("A free sweet with tea", text(detail, R.id.detail_coupondetail));
        assertEquals("Website: wagashi.example", text(detail, R.id.www_coupon));
        assertEquals("Twitter: @wagashi", text(detail, R.id.twitter_coupon));
        // The expiry the service gives is thirty days from today.
        assertEquals("Expires: " + java.time.LocalDate.now().plusDays(30), text(detail, R.id.expire_date));
        assertEquals(14, text(detail, R.id.couponcode_coupondetail).length()); // "Code: " and its eight
        ImageView image = (ImageView) detail.findViewById(R.id.img_coupondetail);
        // Waits for the downloaded image to replace what the view showed; the served image is 16
        // pixels wide.
        waitUntil(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 16);

        validate.performClick();
        waitUntil(() -> validate.getVisibility() == View.INVISIBLE);
        assertEquals("Coupon has been invalidated! Thank you", ShadowToast.getTextOfLatestToast());
        // After validating, the coupon is gone from the user's list on the service.
        assertEquals(0, call("GET", "couponlist", null, key).getJSONArray("result").length());
    }

    @Test
    public void aCouponNotLoadedOrUsedElsewhereIsNotShownAsUsable() throws Exception {
        String key = signedIn("used.elsewhere@example.com");
        win(key, 11);
        int id = call("GET", "couponlist", null, key).getJSONArray("result").getJSONObject(0).getInt("coupon_id");
        Intent intent = new Intent().putExtra("coupon_id", id);
        serviceDown();
        CouponDetailActivity offline = Robolectric.buildActivity(CouponDetailActivity.class, intent).setup().get();
        waitUntil(() -> offline.getString(R.string.no_connection).equals(ShadowToast.getTextOfLatestToast()));
        // With no detail loaded, the validate button stays hidden.
        assertEquals(View.INVISIBLE, offline.findViewById(R.id.validate_coupon).getVisibility());

        serviceUp();
        CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, intent).setup().get();
        View validate = detail.findViewById(R.id.validate_coupon);
        waitUntil(() -> validate.getVisibility() == View.VISIBLE);
        String code = text(detail, R.id.couponcode_coupondetail).substring("Code: ".length());
        // The code is taken from the shown text after its "Code: " prefix.
        call("POST", "invalidatecoupon", "coupon_id=" + id + "&coupon_code=" + code, key); // used on another device
        validate.performClick();
        waitUntil(() -> "Coupon could not be invalidated".equals(ShadowToast.getTextOfLatestToast()));
        // A refused validation shows the service's reason and keeps the button visible.
        assertEquals(View.VISIBLE, validate.getVisibility());
    }
}
