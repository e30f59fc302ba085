/*
 * Robolectric tests of placing an order and following it through the talab form, the talabak
 * status screen and the talabaklocation map. The cart helper seeds prefs() with a user and a
 * one-line cart, and status() opens talabak for a given fatura_id once its status text has loaded.
 * Results are read back from data() for stored orders and from target/backend.log for driver
 * position requests. GoogleMap and the map factory classes are mocked so the map screen runs
 * without map services.
 */
package belsavo.pages.storefood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class OrderTest extends AppTest {

    static void cart(String store) {
        // One cart line for item 201 whose title holds a comma: 2 × 5000 = 10000, matching
        // Subtutals, with one item in talabak.
        prefs().edit().putString("user_name", "Ali").putString("user_phone", "964770").putString("user_email", "tok")
                .putString("store_id", store).putString("store_title", "مطعم السلام").putString("order", "201")
                .putString("201", "201,كباب, لحم,5000,2,10000").putInt("talabak", 1).putString("Subtutals", "10000").commit();
    }

    /**
     * CartTest also uses this to fill the order form.
     */
    static void type(talab form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    @Test
    public void orderFormSendsTheCartWithTheDeliveryPoint() throws Exception {
        cart("2");
        talab form = Robolectric.setupActivity(talab.class);
        // The form prefills name and phone from the saved user.
        assertEquals("Ali", ((EditText) form.findViewById(R.id.input_names)).getText().toString());
        assertEquals("964770", ((EditText) form.findViewById(R.id.input_phones)).getText().toString());
        form.findViewById(R.id.btn_signup).performClick();
        // An empty street sets the street field's error. Draining the looper then shows that no
        // order was sent, since the count stays 7.
        assertEquals("المنطقة - الشارع : ", ((TextInputLayout) form.findViewById(R.id.input_layout_street)).getError().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, data().getJSONArray("orders").length());

        type(form, R.id.input_street, "شارع فلسطين");
        type(form, R.id.input_state, "قرب السوق");
        // Fine location permission and a GPS last known fix give the delivery point, saved as
        // latitude_longitude: 33.32_44.41.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(33.32);
        here.setLongitude(44.41);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        form.findViewById(R.id.btn_signup).performClick();
        waitFor(() -> prefs().getBoolean("delev", false));

        // The new order sits at index 7 and gets fatura_id 8, one past the seven already stored.
        // Its item splits back into id, title with its comma, price and qty.
        JSONObject order = data().getJSONArray("orders").getJSONObject(7);
        assertEquals(Arrays.asList("8", "0", "2", "33.32_44.41", "10000"), Arrays.asList(order.getString("fatura_id"),
                order.getString("status"), order.getString("store_id"), order.getString("latlng"), order.getString("subtotal")));
        JSONObject item = order.getJSONArray("items").getJSONObject(0);
        assertEquals(Arrays.asList("201", "كباب, لحم", "5000", "2"), Arrays.asList(item.getString("id"), item.getString("title"),
                item.getString("price"), item.getString("qty")));
        // On success the fatura id and the ordered store ("My_res" = "2") are saved, notification
        // 1 is posted and talabak opens.
        assertEquals("8", prefs().getString("fatura_id", null));
        assertEquals("2", prefs().getString("My_res", null));
        NotificationManager nm = (NotificationManager) form.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("تم تسجيل طلبك", shadowOf(nm).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(talabak.class.getName(), nextActivity(form).getComponent().getClassName());

        // Store 99 is refused. The latest dialog is dismissed, no fatura_id is saved and the order
        // count stays 8.
        cart("99");
        prefs().edit().putBoolean("delev", false).remove("fatura_id").commit();
        talab refused = Robolectric.setupActivity(talab.class);
        type(refused, R.id.input_street, "شارع");
        type(refused, R.id.input_state, "قرب");
        refused.findViewById(R.id.btn_signup).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(prefs().getString("fatura_id", null));
        assertEquals(8, data().getJSONArray("orders").length());
    }

    /**
     * Seeds the cart for store 2 with the given fatura_id and a delivery point, opens talabak and
     * waits for the asynchronously filled status text.
     */
    static talabak status(String fatura) throws Exception {
        cart("2");
        prefs().edit().putString("fatura_id", fatura).putBoolean("delev", true).putString("latlngs", "33.32_44.41").commit();
        talabak screen = Robolectric.setupActivity(talabak.class);
        waitFor(() -> text(screen.getWindow().getDecorView(), R.id.status).length() > 0);
        return screen;
    }

    @Test
    public void orderStatusScreenFollowsTheBackend() throws Exception {
        talabak placed = status("1");
        View root = placed.getWindow().getDecorView();
        // Order 1 shows its number and one item row: title, price, qty and line total.
        assertEquals("تم تسجيل طلبك", text(root, R.id.status));
        assertEquals("رقم طلبك : 1", text(root, R.id.fautraid));
        assertEquals(Arrays.asList("كباب, لحم", "5000", "2", "10000"), texts(root.findViewById(R.id.faturatalabak)));

        talabak preparing = status("2");
        assertEquals("طلبك قيد التحضير", text(preparing.getWindow().getDecorView(), R.id.status));
        preparing.findViewById(R.id.mapslocation).performClick();
        // While the order is being prepared, the map button passes tatabo3 0.
        assertEquals(0, nextActivity(preparing).getIntExtra("tatabo3", -1));

        talabak onTheWay = status("3");
        root = onTheWay.getWindow().getDecorView();
        // Order 3 adds the date, a 1500 delivery price and the 10000 subtotal. Its map intent
        // carries tatabo3 1, the store position, the driver id and the distance text.
        assertEquals(Arrays.asList("طلبك على الطريق", "2026-12-01 13:00", "1500", "10000"), Arrays.asList(text(root, R.id.status),
                text(root, R.id.dates), text(root, R.id.delevary_price), text(root, R.id.subfaturas)));
        onTheWay.findViewById(R.id.mapslocation).performClick();
        Intent map = nextActivity(onTheWay);
        assertEquals(talabaklocation.class.getName(), map.getComponent().getClassName());
        assertEquals(1, map.getIntExtra("tatabo3", 0));
        assertEquals(Arrays.asList("33.3050_44.3900", "1", "2.5 كم"), Arrays.asList(map.getStringExtra("resturant_latlng"),
                map.getStringExtra("driver_id"), map.getStringExtra("delevary_distance")));

        talabak delivered = status("5");
        // Order 5 ends the delivery: delev becomes false, the order and line keys are removed, and
        // Launcher opens.
        assertFalse(prefs().getBoolean("delev", true));
        assertNull(prefs().getString("order", null));
        assertNull(prefs().getString("201", null));
        assertEquals(Launcher.class.getName(), nextActivity(delivered).getComponent().getClassName());

        talabak notCollected = status("7");
        // Order 7 sets block, and a new Launcher shows the block view ending with that id.
        assertTrue(prefs().getBoolean("block", false));
        assertEquals(Launcher.class.getName(), nextActivity(notCollected).getComponent().getClassName());
        assertTrue(text(Robolectric.setupActivity(Launcher.class).getWindow().getDecorView(), R.id.block).endsWith("7"));
    }

    /**
     * Rereads the whole log on each call and counts driver position requests. The count only
     * grows, so tests compare it with a baseline.
     */
    static long driverRequests() {
        try {
            return Files.readAllLines(new File("target/backend.log").toPath()).stream()
                    .filter(line -> line.contains("POST /faturalocation")).count();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Test
    public void deliveryMapShowsTheRouteAndFollowsTheDriver() throws Exception {
        talabak onTheWay = status("3");
        onTheWay.findViewById(R.id.mapslocation).performClick();
        Intent intent = nextActivity(onTheWay);
        long before = driverRequests();
        // The static factories are mocked so marker icons and camera updates need no map runtime.
        // Deep stubs make the other map calls return mocks, and every addMarker returns the same
        // driver mock.
        try (MockedStatic<BitmapDescriptorFactory> icons = mockStatic(BitmapDescriptorFactory.class);
             MockedStatic<CameraUpdateFactory> camera = mockStatic(CameraUpdateFactory.class)) {
            GoogleMap map = mock(GoogleMap.class, RETURNS_DEEP_STUBS);
            Marker driver = mock(Marker.class);
            when(map.addMarker(any())).thenReturn(driver);
            // The activity is only created here. The test waits until the first driver position
            // (latitude 33.319) has replaced the store's 33.305 in old before handing over the
            // map.
            ActivityController<talabaklocation> controller = Robolectric.buildActivity(talabaklocation.class, intent).create();
            talabaklocation screen = controller.get();
            waitFor(() -> screen.old.latitude > 33.31);
            screen.onMapReady(map);
            controller.start().resume();
            View root = screen.getWindow().getDecorView();
            assertEquals("الوقت : 5 دقيقة", text(root, R.id.delevary_times));
            assertEquals("المسافة : 2.5 كم", text(root, R.id.delevary_distances));

            ArgumentCaptor<MarkerOptions> markers = ArgumentCaptor.forClass(MarkerOptions.class);
            // Three markers in this order: delivery point, store, driver.
            verify(map, times(3)).addMarker(markers.capture());
            assertEquals(Arrays.asList(new LatLng(33.32, 44.41), new LatLng(33.305, 44.39), new LatLng(33.319, 44.375)),
                    Arrays.asList(markers.getAllValues().get(0).getPosition(), markers.getAllValues().get(1).getPosition(),
                            markers.getAllValues().get(2).getPosition()));
            ArgumentCaptor<PolylineOptions> line = ArgumentCaptor.forClass(PolylineOptions.class);
            // One route line of five points running from the store to the delivery point.
            verify(map).addPolyline(line.capture());
            List<LatLng> points = line.getValue().getPoints();
            assertEquals(5, points.size());
            assertEquals(new LatLng(33.305, 44.39), points.get(0));
            assertEquals(new LatLng(33.32, 44.41), points.get(4));

            // Ten seconds of looper time bring the next poll, two requests past the baseline. The
            // sleep lets the reply arrive, and the 1100 ms idle lets the last setPosition land on
            // the driver's position.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            waitFor(() -> driverRequests() == before + 2);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            ArgumentCaptor<LatLng> moved = ArgumentCaptor.forClass(LatLng.class);
            verify(driver, atLeastOnce()).setPosition(moved.capture());
            LatLng last = moved.getValue();
            assertEquals(33.319, last.latitude, 0.001);
            assertEquals(44.375, last.longitude, 0.001);

            // Nine more seconds reach the third request. After pause, 30 seconds bring no new
            // request, so polling stops with the activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
            waitFor(() -> driverRequests() == before + 3);
            controller.pause();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            Thread.sleep(300);
            assertEquals(before + 3, driverRequests());

            String[] labels = {"موقع تسليم طلبك", "مطعم السلام", "طلبك"};
            // Each tap on imgMyLocation moves to the next target and shows its label, in this
            // order.
            for (String label : labels) {
                root.findViewById(R.id.imgMyLocation).performClick();
                assertEquals(label, text(root, R.id.locationMarkertext));
            }

            // a driver with no position yet: the reply is "0" and the marker stays at the store
            talabaklocation unknown = Robolectric.buildActivity(talabaklocation.class, intent.putExtra("driver_id", "9")).create().get();
            // Waits for this screen's single request before checking that old kept the store
            // position.
            waitFor(() -> driverRequests() == before + 4);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(new LatLng(33.305, 44.39), unknown.old);
        }
    }
}
