/*
 * Robolectric tests of the shopping cart as it is kept in shared preferences, covering the offer
 * screen, the store menu list, store rating and the floating cart service. Each test drives real
 * activities and services by clicking views. It then reads prefs() for the cart keys ("order",
 * "talabak", "Subtutals" and one comma-joined line per item id) and data() for the stored stores
 * and orders. Cart lines have the form id,title,price,qty,lineTotal, and several steps check that
 * a title containing a comma still parses. The static helpers answer dialogs, build the store
 * intent and open a menu once its rows are loaded.
 */
package belsavo.pages.storefood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

public class CartTest extends AppTest {

    /**
     * Clicks the given button of the newest AlertDialog, then drains the main looper so that work
     * posted by the click has run before the caller asserts.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Extras for store "1". The menu, rating and "My_res" checks in these tests all refer to this
     * id.
     */
    static Intent storeIntent() {
        return new Intent().putExtra("store_id", "1").putExtra("store_title", "مطعم الريف")
                .putExtra("store_image", "http://localhost:8080/images/store1.png")
                .putExtra("resturant_rate", "4").putExtra("openclose", "1");
    }

    /**
     * Builds a fully set up resturantmenu for store 1 and blocks until the list holds three
     * menucontact rows, because the rows arrive asynchronously. Callers index rows 0 to 2
     * directly.
     */
    static resturantmenu menu() throws Exception {
        resturantmenu menu = Robolectric.buildActivity(resturantmenu.class, storeIntent()).setup().get();
        waitFor(() -> views(menu.findViewById(R.id.resturantm), R.id.menucontact).size() == 3);
        return menu;
    }

    @Test
    public void offerScreenFillsTheCartAndAsksBeforeLeaving() {
        // An offer for item 102 priced 15. The cart line asserted below is built from these id,
        // title and price extras.
        Intent offer = new Intent().putExtra("store_id", "1").putExtra("store_title", "مطعم الريف")
                .putExtra("mall_store_id", "102").putExtra("mall_store_title", "وجبة برغر")
                .putExtra("mall_store_price", "15").putExtra("mall_store_image", "http://localhost:8080/images/item102.png")
                .putExtra("mall_store_body", "خصم");
        offercount screen = Robolectric.buildActivity(offercount.class, offer).setup().get();
        View root = screen.getWindow().getDecorView();
        assertEquals(Arrays.asList("مطعم الريف", "خصم", "وجبة برغر", "15"),
                Arrays.asList(text(root, R.id.mstore_title), text(root, R.id.bodyss), text(root, R.id.menu_title), text(root, R.id.menu_price)));

        // Without overlay permission the first plus still counts the item, which is why two clicks
        // give quantity 2, but it opens the overlay permission settings instead of starting the
        // floating cart.
        root.findViewById(R.id.plus).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextActivity(screen).getAction());
        ShadowSettings.setCanDrawOverlays(true);
        root.findViewById(R.id.plus).performClick();
        assertEquals(FloatingWidgetService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Two units at price 15 give line total 2 × 15 = 30 and one distinct item in "talabak".
        assertEquals("2", text(root, R.id.menu_qty));
        assertEquals("30", prefs().getString("Subtutals", null));
        assertEquals(1, prefs().getInt("talabak", 0));
        assertEquals("102,وجبة برغر,15,2,30", prefs().getString("102", null));

        // Each minus lowers the quantity by one and the subtotal by the price: 30 − 15 = 15.
        root.findViewById(R.id.mins).performClick();
        assertEquals("15", prefs().getString("Subtutals", null));
        // The second minus reaches 0 and the third must not go below it. At zero the item's line
        // key is removed, "order" becomes an empty string rather than null, and "talabak" drops to
        // 0.
        root.findViewById(R.id.mins).performClick();
        root.findViewById(R.id.mins).performClick();
        assertEquals("0", text(root, R.id.menu_qty));
        assertEquals("", prefs().getString("order", null));
        assertEquals(0, prefs().getInt("talabak", -1));
        assertNull(prefs().getString("102", null));

        root.findViewById(R.id.plus).performClick();
        // Back with a non-empty cart asks for confirmation. The negative answer keeps the cart and
        // leaves the screen open.
        screen.onBackPressed();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("102", prefs().getString("order", null));
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        // The positive answer removes "order" and opens resturants.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(prefs().getString("order", null));
        assertEquals(resturants.class.getName(), nextActivity(screen).getComponent().getClassName());

        // another item whose title holds a comma still counts with its own line total
        prefs().edit().putString("order", "101").putString("101", "101,شاورما, حار,3000,1,3000").commit();
        // 3030 is the 3000 taken from the last field of the 101 line plus 30 for two units of item
        // 102 at 15.
        root.findViewById(R.id.plus).performClick();
        assertEquals("3030", prefs().getString("Subtutals", null));
    }

    @Test
    public void storeMenuKeepsTheCartAcrossItems() throws Exception {
        JSONObject data = data();
        // Puts a comma into the first menu item's title before the menu loads, so the cart lines
        // written below carry a comma inside the title field.
        data.getJSONObject("menus").getJSONArray("1").getJSONObject(0).put("title", "شاورما دجاج, حار");
        save(data);
        resturantmenu menu = menu();
        List<View> rows = views(menu.findViewById(R.id.resturantm), R.id.menucontact);
        assertEquals(Arrays.asList("شاورما دجاج, حار", "فلافل", "وجبة برغر"), Arrays.asList(text(rows.get(0), R.id.menu_title),
                text(rows.get(1), R.id.menu_title), text(rows.get(2), R.id.menu_title)));
        // The category header shows only where a new category starts. Rows 0 and 2 start one, and
        // row 1 shares row 0's.
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.infomenu).getVisibility());
        assertEquals("سندويشات", text(rows.get(0), R.id.menu_cat));
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.infomenu).getVisibility());
        assertEquals("وجبات", text(rows.get(2), R.id.menu_cat));

        rows.get(0).findViewById(R.id.plus).performClick();
        rows.get(0).findViewById(R.id.plus).performClick();
        rows.get(2).findViewById(R.id.plus).performClick();
        // The later 7000 shows row 0 costs 3000, so row 2 costs 4000 and 2 × 3000 + 4000 = 10000.
        // "order" lists ids in the order they were first added.
        assertEquals("10000", prefs().getString("Subtutals", null));
        assertEquals("101,102", prefs().getString("order", null));
        // a row view shown again for another item shows that item's quantity and header
        View reused = menu.mAdapter.getView(0, null, null);
        assertEquals("2", text(reused, R.id.menu_qty));
        // The same view passed back in must have its quantity and header overwritten from the new
        // position.
        menu.mAdapter.getView(1, reused, null);
        assertEquals("0", text(reused, R.id.menu_qty));
        assertEquals(View.GONE, reused.findViewById(R.id.infomenu).getVisibility());
        // Removing one unit of row 0 gives 10000 − 3000 = 7000, and its id moves to the end of
        // "order" (101,102 → 102,101). "talabak" stays 2 because it counts items, not units.
        rows.get(0).findViewById(R.id.mins).performClick();
        assertEquals("7000", prefs().getString("Subtutals", null));
        assertEquals("102,101", prefs().getString("order", null));
        assertEquals(2, prefs().getInt("talabak", 0));
        // Row 2 goes from quantity 1 to 0, which drops it from "order" and from the item count.
        rows.get(2).findViewById(R.id.mins).performClick();
        assertEquals("101", prefs().getString("order", null));
        assertEquals(1, prefs().getInt("talabak", 0));
        rows.get(0).findViewById(R.id.mins).performClick();
        // An empty cart stores the subtotal as the string "0", not as a removed key.
        assertEquals("0", prefs().getString("Subtutals", null));
        assertEquals(0, prefs().getInt("talabak", -1));

        rows.get(1).findViewById(R.id.plus).performClick();
        menu.onBackPressed();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Row 1 is item 103.
        assertEquals("103", prefs().getString("order", null));
        menu.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(prefs().getString("order", null));
        assertEquals(resturants.class.getName(), nextActivity(menu).getComponent().getClassName());

        // A second menu where an item is added and the activity is then destroyed without going
        // back. The destroy path alone must remove "order".
        org.robolectric.android.controller.ActivityController<resturantmenu> left =
                Robolectric.buildActivity(resturantmenu.class, storeIntent()).setup();
        waitFor(() -> left.get().findViewById(R.id.resturantm).findViewById(R.id.plus) != null);
        left.get().findViewById(R.id.resturantm).findViewById(R.id.plus).performClick();
        left.pause().stop().destroy();
        assertNull(prefs().getString("order", null));
    }

    @Test
    public void ratingIsSentOnlyAfterAnOrderFromTheStore() throws Exception {
        // "4,1" contains store 1, which lets the user rate this store.
        prefs().edit().putString("My_res", "4,1").commit();
        resturantmenu menu = menu();
        menu.findViewById(R.id.rateres3).performClick();
        // Three stars: stars up to the clicked one turn on and higher ones stay off.
        assertEquals(R.drawable.rateon, drawable(menu.findViewById(R.id.rateres3)));
        assertEquals(R.drawable.rateoff, drawable(menu.findViewById(R.id.rateres4)));
        waitFor(() -> prefs().getInt("1K", 0) == 3);
        JSONObject store = data().getJSONArray("stores").getJSONObject(0);
        // Before the click the store held 8 over 2 ratings. Adding 3 gives 8 + 3 = 11 and a count
        // of 3.
        assertEquals(Arrays.asList(11, 3), Arrays.asList(store.getInt("rate_sum"), store.getInt("rate_count")));

        // Changing to 5 replaces the earlier 3 rather than adding a rating: 11 − 3 + 5 = 13, with
        // the count still 3.
        menu.findViewById(R.id.rateres5).performClick();
        waitFor(() -> prefs().getInt("1K", 0) == 5);
        store = data().getJSONArray("stores").getJSONObject(0);
        assertEquals(Arrays.asList(13, 3), Arrays.asList(store.getInt("rate_sum"), store.getInt("rate_count")));

        // Store 1 is now missing from "My_res", so a star click must only show the refusal toast
        // and leave rate_sum at 13.
        prefs().edit().putString("My_res", "4").commit();
        resturantmenu other = menu();
        other.findViewById(R.id.noorders).performClick();
        other.findViewById(R.id.rateres2).performClick();
        assertEquals("لايمكنك تقييم مطعم قبل الطلب منه", ShadowToast.getTextOfLatestToast());
        assertEquals(13, data().getJSONArray("stores").getJSONObject(0).getInt("rate_sum"));
    }

    @Test
    public void floatingCartFollowsTheCartAndLeadsToTheOrderForm() throws Exception {
        // With an empty cart the service stops itself as soon as it is created.
        ServiceController<FloatingWidgetService> empty = Robolectric.buildService(FloatingWidgetService.class).create();
        assertTrue(shadowOf(empty.get()).isStoppedBySelf());
        empty.destroy();

        // With overlay permission granted, adding an item starts the service directly.
        ShadowSettings.setCanDrawOverlays(true);
        resturantmenu menu = menu();
        List<View> rows = views(menu.findViewById(R.id.resturantm), R.id.menucontact);
        View row = rows.get(0);
        row.findViewById(R.id.plus).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatingWidgetService.class.getName(), started.getComponent().getClassName());

        // Robolectric only records the started service, so the test builds it from the captured
        // intent.
        FloatingWidgetService widget = Robolectric.buildService(FloatingWidgetService.class, started).create().get();
        // actVisible is a static flag that is true while the overlay exists and is cleared by
        // onDestroy.
        assertTrue(FloatingWidgetService.actVisible);
        View overlay = widget.mFloatingView;
        assertTrue(text(overlay, R.id.widget_count).endsWith("1"));
        assertTrue(text(overlay, R.id.widget_total).endsWith("3000"));
        overlay.findViewById(R.id.widget_bubble).performClick();
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.widget_panel).getVisibility());
        ListView list = overlay.findViewById(R.id.widget_list);
        // Each panel row shows title, unit price, quantity and line total.
        assertEquals(Arrays.asList("شاورما دجاج", "3000", "1", "3000"), texts(list.getAdapter().getView(0, null, list)));
        overlay.findViewById(R.id.widget_order).performClick();
        Intent form = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(talab.class.getName(), form.getComponent().getClassName());
        // The form is started from a service context, which needs FLAG_ACTIVITY_NEW_TASK outside
        // an activity.
        assertTrue((form.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Emptying the cart stops the service from the menu side and also makes the service stop
        // itself. onDestroy is called by hand because Robolectric does not destroy it, and that
        // call clears actVisible.
        row.findViewById(R.id.mins).performClick();
        assertEquals(FloatingWidgetService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(widget).isStoppedBySelf());
        widget.onDestroy();
        assertFalse(FloatingWidgetService.actVisible);

        row.findViewById(R.id.plus).performClick();
        widget = Robolectric.buildService(FloatingWidgetService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().get();
        // Rows 0 and 2 are added and row 0 is removed again, leaving one item of 4000. The widget
        // updates in place and keeps running.
        rows.get(2).findViewById(R.id.plus).performClick();
        row.findViewById(R.id.mins).performClick();
        assertEquals(Arrays.asList("طلبك : 1", "المجموع : 4000"),
                Arrays.asList(text(widget.mFloatingView, R.id.widget_count), text(widget.mFloatingView, R.id.widget_total)));
        assertFalse(shadowOf(widget).isStoppedBySelf());

        // The order form needs a saved user and delivery point. Submitting it from the widget's
        // intent adds an eighth order to the seven stored, and the placed order stops the widget.
        prefs().edit().putString("user_name", "Ali").putString("user_phone", "964770").putString("latlngs", "33.32_44.41").commit();
        talab send = Robolectric.buildActivity(talab.class, form).setup().get();
        OrderTest.type(send, R.id.input_street, "شارع فلسطين");
        OrderTest.type(send, R.id.input_state, "قرب السوق");
        send.findViewById(R.id.btn_signup).performClick();
        waitFor(() -> prefs().getBoolean("delev", false));
        assertEquals(8, data().getJSONArray("orders").length());
        assertTrue(shadowOf(widget).isStoppedBySelf());
    }
}
