/*
 * Drives the browsing screens under Robolectric against the test backend seeded from
 * stubs/data.json: city, kind, store lists, favourites, search, drawer and offers. Each test saves
 * the preferences the screens read (city, kind, favorites) before opening a screen, waits for its
 * request to return, then checks the texts, images and next intent it produces. open follows a
 * flow by opening whatever activity the last screen started. The last test stops the backend to
 * check how screens treat failed requests.
 */
package belsavo.pages.storefood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * AppTest gives every test a fresh backend process and data copy, so edits made through save stay
 * within one test.
 */
public class BrowseTest extends AppTest {

    /**
     * setup runs create, start, post-create and resume, so a screen's onCreate request is already
     * under way when this returns.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T open(Intent intent) throws Exception {
        // The class comes from the intent's component, so the intent a screen passed to
        // startActivity opens as the next screen; it must name an explicit component.
        @SuppressWarnings("unchecked")
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** Opens a screen and waits for its grid (or its empty layout) to come from the stand-in. */
    static <T extends Activity> T loaded(Class<T> screen, int grid) throws Exception {
        T activity = open(screen, new Intent());
        // waitFor idles the main looper up to 200 times, 25 ms apart, so a screen has about five
        // seconds to get its reply.
        waitFor(() -> activity.findViewById(grid) != null || activity.findViewById(R.id.drawer_layouttow) != null);
        return activity;
    }

    @Test
    public void cityListsTheSeedCitiesAndSavesTheChosenOne() throws Exception {
        // With these user fields saved, the screen Launcher starts next is opened here as the city
        // list.
        prefs().edit().putString("user_name", "Ali").putString("user_phone", "1").putString("user_email", "t").commit();
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        city cities = open(nextActivity(launcher));
        // Waits until the grid shows the two seed cities' names, in the order of the reply.
        waitFor(() -> texts(cities.findViewById(R.id.citys)).size() == 2);
        assertEquals(Arrays.asList("بغداد", "البصرة"), texts(cities.findViewById(R.id.citys)));

        // findViewById returns the first row, so city id 1 is saved and kind is started.
        cities.findViewById(R.id.citys).findViewById(R.id.city).performClick();
        assertEquals("1", prefs().getString("city", null));
        assertEquals(kind.class.getName(), nextActivity(cities).getComponent().getClassName());

        // With a city already saved, city starts kind at once and finishes without listing
        // anything.
        city again = open(city.class, new Intent());
        assertEquals(kind.class.getName(), nextActivity(again).getComponent().getClassName());
        assertTrue(again.isFinishing());

        // a comma in a name and a last city without an image keep each city's own fields
        JSONObject data = data();
        data.getJSONArray("cities").getJSONObject(0).put("city_name", "بغداد, الكرخ");
        data.getJSONArray("cities").getJSONObject(1).put("city_image", "");
        save(data);
        // The saved city is removed, or the screen would forward to kind as above instead of
        // listing the edited data.
        prefs().edit().remove("city").commit();
        city odd = open(city.class, new Intent());
        waitFor(() -> odd.findViewById(R.id.citys).findViewById(R.id.city) != null);
        assertEquals(Arrays.asList("بغداد, الكرخ", "البصرة"), texts(odd.findViewById(R.id.citys)));
    }

    @Test
    public void kindListsTheCitysKindsAndOpensItsStores() throws Exception {
        // City 2 has two kinds in the seed data; the first, id 1, is the one the click below
        // saves.
        prefs().edit().putString("city", "2").commit();
        kind kinds = open(kind.class, new Intent());
        waitFor(() -> !texts(kinds.findViewById(R.id.kinds)).isEmpty());
        assertEquals(Arrays.asList("مطاعم", "مشروبات"), texts(kinds.findViewById(R.id.kinds)));

        kinds.findViewById(R.id.kinds).findViewById(R.id.city).performClick();
        assertEquals("1", prefs().getString("kind", null));
        // The started intent opens resturants with kind 1 and city 2, whose list includes مطعم
        // البصرة.
        resturants stores = open(nextActivity(kinds));
        waitFor(() -> stores.findViewById(R.id.main) != null);
        assertTrue(texts(stores.findViewById(R.id.main)).contains("مطعم البصرة"));
    }

    @Test
    public void storesShowRatingOpenLabelAndOpenTheirMenu() throws Exception {
        prefs().edit().putString("city", "1").putString("kind", "1").commit();
        // Kind 1 in city 1 lists مطعم الريف first; it is rated 4, so star 4 is on and star 5 off.
        resturants stores = loaded(resturants.class, R.id.main);
        View grid = stores.findViewById(R.id.main);
        List<String> shown = texts(grid);
        assertTrue(shown.containsAll(Arrays.asList("مطعم الريف", "مطعم السلام")));
        View first = grid.findViewById(R.id.contact);
        assertEquals(R.drawable.rateon, drawable(first.findViewById(R.id.rate4)));
        assertEquals(R.drawable.rateoff, drawable(first.findViewById(R.id.rate5)));
        assertEquals(View.VISIBLE, first.findViewById(R.id.openclose).getVisibility());
        // views collects the openclose labels in row order: the first store is open and the second
        // closed.
        assertEquals(View.GONE, views(grid, R.id.openclose).get(1).getVisibility());
        // a row view shown again for a closed store hides the open label on every store list
        prefs().edit().putString("favorites", "1,2").commit();
        // search takes its rows from the "result" extra, so the task 1 reply is fetched here
        // directly and passed in.
        Intent results = new Intent().putExtra("result", post(R.string.url, "task", "1", "city", "1", "kind", "1"));
        BaseAdapter[] adapters = {stores.mAdapter, loaded(favorat.class, R.id.main).mAdapter, open(search.class, results).mAdapter};
        for (BaseAdapter adapter : adapters) {
            View row = adapter.getView(0, null, null);
            assertEquals(View.VISIBLE, row.findViewById(R.id.openclose).getVisibility());
            adapter.getView(1, row, null);
            assertEquals(View.GONE, row.findViewById(R.id.openclose).getVisibility());
        }

        // The first row's click passes the store's fields as string extras, the rating as "4" and
        // the open flag as "1".
        first.performClick();
        Intent menu = nextActivity(stores);
        assertEquals(resturantmenu.class.getName(), menu.getComponent().getClassName());
        assertEquals("1", menu.getStringExtra("store_id"));
        assertEquals("مطعم الريف", menu.getStringExtra("store_title"));
        assertEquals("4", menu.getStringExtra("resturant_rate"));
        assertEquals("1", menu.getStringExtra("openclose"));
        assertTrue(menu.getStringExtra("store_image").endsWith("store1.png"));

        // Kind 3 has no stores, so the screen switches to its empty layout.
        prefs().edit().putString("kind", "3").commit();
        resturants none = loaded(resturants.class, R.id.main);
        assertNotNull(none.findViewById(R.id.drawer_layouttow));
    }

    /**
     * params holds name and value in turn, so its length must be even; the post runs on the
     * calling thread and returns the raw reply.
     */
    static String post(int url, String... params) {
        java.util.HashMap<String, String> map = new java.util.HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        return new RequestHandler().sendPostRequest(org.robolectric.RuntimeEnvironment.getApplication().getString(url), map);
    }

    @Test
    public void heartsAddAndRemoveFavouritesOnEveryStoreList() throws Exception {
        // favorites starts as "1,2" so that favorat has both stores when it loads.
        prefs().edit().putString("city", "1").putString("kind", "1").putString("favorites", "1,2").commit();
        Intent results = new Intent().putExtra("result", post(R.string.url, "task", "2", "word", "مطعم", "city", "1"));
        // All three screens are built before the loop, so clearing favorites inside it changes
        // only the saved string, not the rows already shown.
        Activity[] screens = {loaded(resturants.class, R.id.main), loaded(favorat.class, R.id.main), open(search.class, results)};
        for (Activity screen : screens) {
            prefs().edit().remove("favorites").commit();
            List<View> hearts = views(screen.findViewById(R.id.main), R.id.seler_favoret);
            // The clicks trace the saved string: the first heart gives "1", the second appends to
            // "1,2", and the first again removes its id, leaving "2".
            hearts.get(0).performClick();
            assertEquals("1", prefs().getString("favorites", null));
            assertEquals(R.drawable.hearton, drawable(hearts.get(0)));
            hearts.get(1).performClick();
            assertEquals("1,2", prefs().getString("favorites", null));
            hearts.get(0).performClick();
            assertEquals("2", prefs().getString("favorites", null));
            assertEquals(R.drawable.heartoff, drawable(hearts.get(0)));
            assertEquals(R.drawable.hearton, drawable(hearts.get(1)));
        }
    }

    @Test
    public void favouritesScreenAsksForTheSavedStores() throws Exception {
        // With nothing saved, the favourites screen shows its empty layout, and the wait dialog is
        // not left showing.
        favorat empty = open(favorat.class, new Intent());
        assertNotNull(empty.findViewById(R.id.drawer_layouttow));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Saved stores 3 and 4 come back as exactly two rows.
        prefs().edit().putString("favorites", "3,4").commit();
        favorat stores = loaded(favorat.class, R.id.main);
        assertTrue(texts(stores.findViewById(R.id.main)).containsAll(Arrays.asList("حلويات الشام", "مطعم البصرة")));
        assertEquals(2, views(stores.findViewById(R.id.main), R.id.contact).size());
    }

    @Test
    public void toolbarSearchOpensMatchesOrSaysNothingWasFound() throws Exception {
        prefs().edit().putString("city", "1").putString("kind", "1").putString("favorites", "2").commit();
        // search is opened with the task 1 list so it has a toolbar and rows, like the other two
        // screens.
        Activity[] screens = {loaded(resturants.class, R.id.main), loaded(favorat.class, R.id.main), open(search.class,
                new Intent().putExtra("result", post(R.string.url, "task", "1", "city", "1", "kind", "1")))};
        for (Activity screen : screens) {
            SearchView searchView = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menuSearch).getActionView();
            // Submitting a query with no match shows a toast starting لم نجد and keeps the screen
            // open.
            searchView.setQuery("لا شيء", true);
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("لم نجد"));
            assertFalse(screen.isFinishing());

            // A match finishes the current screen and starts search, opened here, with only the
            // store whose name contains الريف.
            searchView.setQuery("الريف", true);
            waitFor(() -> screen.isFinishing());
            search found = open(nextActivity(screen));
            assertEquals(Arrays.asList("مطعم الريف"), texts(found.findViewById(R.id.main)).subList(0, 1));
            assertEquals(1, views(found.findViewById(R.id.main), R.id.contact).size());
            // Clears the toast so the next screen's wait does not pass on this one.
            ShadowToast.reset();
        }
    }

    @Test
    public void drawerChangesCityKindOrOpensFavouritesAndOffers() throws Exception {
        prefs().edit().putString("city", "1").putString("kind", "1").commit();
        // items and next pair by index: each drawer entry must start the screen at the same
        // position.
        int[] items = {R.id.changekind, R.id.favora, R.id.offer, R.id.changecity};
        Class<?>[] next = {kind.class, favorat.class, offer.class, city.class};
        for (int i = 0; i < items.length; i++) {
            for (Class<? extends Activity> screen : Arrays.asList(resturants.class, offer.class)) {
                // The city is saved again each round because changecity, the last entry, removes
                // it, as the final assertion checks.
                prefs().edit().putString("city", "1").commit();
                Activity activity = loaded(screen, R.id.main);
                NavigationView nav = activity.findViewById(R.id.nav_view);
                // Runs the drawer entry as a tap would; it must start the matching screen and
                // finish the current one.
                nav.getMenu().performIdentifierAction(items[i], 0);
                assertEquals(next[i].getName(), nextActivity(activity).getComponent().getClassName());
                assertTrue(activity.isFinishing());
            }
        }
        assertNull(prefs().getString("city", null));
    }

    @Test
    public void offersShowTheirItemsAndOpenTheOfferScreen() throws Exception {
        prefs().edit().putString("city", "1").commit();
        // City 1's offers show the store, the item and the price, with مطعم الريف's burger at 3500
        // first.
        offer offers = loaded(offer.class, R.id.main);
        View grid = offers.findViewById(R.id.main);
        assertTrue(texts(grid).containsAll(Arrays.asList("مطعم الريف", "وجبة برغر", "3500", "حلويات الشام", "بقلاوة", "5000")));
        // The first offer row passes its id 102, price and description to offercount.
        grid.findViewById(R.id.contactm).performClick();
        Intent detail = nextActivity(offers);
        assertEquals(offercount.class.getName(), detail.getComponent().getClassName());
        assertEquals("102", detail.getStringExtra("mall_store_id"));
        assertEquals("3500", detail.getStringExtra("mall_store_price"));
        assertEquals("خصم على وجبة البرغر طوال الاسبوع", detail.getStringExtra("mall_store_body"));

        // City 9 has no offers, so offer shows its empty layout.
        prefs().edit().putString("city", "9").commit();
        assertNotNull(loaded(offer.class, R.id.main).findViewById(R.id.drawer_layouttow));
    }

    @Test
    public void unreadableRepliesAndEmptyListsLeaveNoSpinnerAndNoBlankRow() throws Exception {
        // The backend is stopped before any screen opens, so every request fails and each screen
        // gets "" from RequestHandler.
        backend.destroy();
        backend.waitFor();
        prefs().edit().putString("city", "1").putString("kind", "1").putString("favorites", "1").commit();
        // Each list screen must turn the failed reply into its empty layout and dismiss the wait
        // dialog.
        for (Class<? extends Activity> screen : Arrays.asList(resturants.class, offer.class, favorat.class)) {
            Activity activity = loaded(screen, R.id.main);
            assertNotNull(activity.findViewById(R.id.drawer_layouttow));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // An empty result extra gives search the same empty layout, and back still closes it.
        search found = open(search.class, new Intent().putExtra("result", ""));
        assertNotNull(found.findViewById(R.id.drawer_layouttow));
        found.onBackPressed();
        assertTrue(found.isFinishing());
        // With no saved city, city and resturantmenu (opened with CartTest's store intent) must
        // both finish on the failed request and leave no dialog showing.
        prefs().edit().remove("city").commit();
        Activity[] closing = {open(city.class, new Intent()), open(resturantmenu.class, CartTest.storeIntent())};
        for (Activity activity : closing) {
            waitFor(activity::isFinishing);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }

        android.app.Application app = RuntimeEnvironment.getApplication();
        // With all preferences cleared, each adapter built directly reports zero rows, so none
        // shows a blank row.
        prefs().edit().clear().commit();
        BaseAdapter[] adapters = {new cityadapter(found, app), new resturantsadapter(found, app), new favoratadapter(found, app),
                new searchadapter(found, app), new offeradapter(found, app), new resturantmenuadapter(found, app)};
        for (BaseAdapter adapter : adapters) {
            assertEquals(0, adapter.getCount());
        }
    }
}
