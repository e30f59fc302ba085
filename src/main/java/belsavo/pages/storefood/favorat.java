/*
 * Shows the user's favorite stores in a staggered grid, or an empty layout when there are none.
 * onCreate shows a loader and reads "favorites", "city" and the server url; with no favorites it
 * goes straight to onstarttow, otherwise send posts the list with task "4". A reply other than "0"
 * goes to showList, which parses the stores, writes each field as one joined preference string and
 * then runs onstartone, go and refresh. refresh builds a favoratadapter that reads those same
 * preferences, so the writes must come first. A submitted search posts task "2" and hands any
 * reply but "0" to the search screen.
 */
package belsavo.pages.storefood;

import belsavo.pages.storefood.StaggeredGridView.StaggeredGridView;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class favorat extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {


    DrawerLayout drawer;
    StaggeredGridView stgv;
    favoratadapter mAdapter;
    View headerView;
    private SearchView mSearchView;
    private MenuItem searchMenuItem;
    Context mContext;
    ImageView fas;
    private final static String TAG = "pages";
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    String myJSON;
    List<String> store_id = new ArrayList<>();
    List<String> store_image = new ArrayList<>();
    List<String> store_title = new ArrayList<>();
    List<String> resturant_rate = new ArrayList<>();
    List<String> openclose = new ArrayList<>();
    int more1;
    private static final String TAG_results = "mall_store";
    JSONArray peoples = null;
    int more = 9;
    boolean getmore = false;
    String city,kind;
    String favoriteList;
    String[] refame;

    public String url;
    public String resapp;
    public static boolean activityVisible;
    SharedPreferences prefs;


    boolean delev;
    String words;
    LoadingDialog loadingDialog ;
    Boolean showDialogd = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // mContext holds the activity itself so the search task's toast can use it from inside the
        // nested task class.
        mContext = this;
        //تعريف اللودر
        loadingDialog = new LoadingDialog(this);
        // The loader stays up until go() or the empty layout dismisses it. showDialogd mirrors
        // whether it is showing.
        loadingDialog.startLoadingDialog();
        showDialogd = true;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        activityVisible = true;
        favoriteList = prefs.getString("favorites", null);
        city = prefs.getString("city", "");
        kind = prefs.getString("kind", "");
        url =   getString(R.string.url);
        store_id.clear();
        store_image.clear();
        store_title.clear();
        resturant_rate.clear();
        openclose.clear();


        // Null and the empty string both mean no favorites, so no request is made and the loader
        // is dismissed before the empty layout is set.
        if(favoriteList == null || favoriteList.equals("")) {
            showDialogd = false;
            loadingDialog.dismessDialog();
            onstarttow();
        }else {
            
            send();
        }


    }

    /**
     * Sets the layout that holds the grid; go looks up R.id.main in it, so this must run before
     * go.
     */
    public void onstartone(){
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setLogo(R.drawable.dealer);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        headerView =  navigationView.inflateHeaderView(R.layout.nav_header_main);

        go();
    }

    /**
     * Layout with no grid. It is used when there are no favorites or the server answers "0" or
     * something that is not store JSON.
     */
    public void onstarttow(){

        setContentView(R.layout.activity_tow);

        Toolbar toolbar = findViewById(R.id.toolbartow);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setLogo(R.drawable.dealer);

        drawer = findViewById(R.id.drawer_layouttow);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_viewtow);
        navigationView.setNavigationItemSelectedListener(this);
        headerView =  navigationView.inflateHeaderView(R.layout.nav_header_main);
    }


    /**
     * Parses the "mall_store" array and stores each field as one joined string. Entry i of every
     * list belongs to the same store. On a JSONException the stack trace is printed and the empty
     * layout is set.
     */
    protected void showList() {
        try {
            JSONObject jsonObj = new JSONObject(myJSON);
            peoples = jsonObj.getJSONArray(TAG_results);

            // looping through all stores
            for (int i = 0; i < peoples.length(); i++) {
                JSONObject c = peoples.getJSONObject(i);
                store_id.add(c.getString("store_id"));
                store_title.add(c.getString("store_title"));
                resturant_rate.add(c.getString("resturant_rate"));
                openclose.add(c.getString("openclose"));
                store_image.add(c.getString("store_image"));

                // After the loop more1 is the index of the last store, e.g. 2 for three stores;
                // with an empty array it keeps its former value.
                more1 = i;

            }
            // join each list into one separated string for the adapter

            StringBuilder sb = new StringBuilder();
            // Every value is followed by its separator, e.g. ids "3" and "8" give "3,8,"; a plain
            // split on "," drops the trailing empty part and gives back ["3","8"].
            for (int i = 0; i < store_id.size(); i++) {
                sb.append(store_id.get(i)).append(",");
            }

            StringBuilder sb1 = new StringBuilder();
            for (int i = 0; i < store_id.size(); i++) {
                // Titles and images are joined with the literal "belsavo" instead of a comma, so
                // a comma inside a title or image value does not split it.
                sb1.append(store_title.get(i)).append("belsavo");
            }

            // Rates and open flags are joined with commas, so each value must be free of commas or
            // its entries shift against the ids when split.
            StringBuilder sb2 = new StringBuilder();
            for (int i = 0; i < store_id.size(); i++) {
                sb2.append(resturant_rate.get(i)).append(",");
            }

            StringBuilder sb3 = new StringBuilder();
            for (int i = 0; i < store_id.size(); i++) {
                sb3.append(openclose.get(i)).append(",");
            }

            StringBuilder sb4 = new StringBuilder();
            for (int i = 0; i < store_id.size(); i++) {
                sb4.append(store_image.get(i)).append("belsavo");
            }


            // apply updates the in-memory preferences at once and writes to disk later, so the
            // adapter created in refresh right afterwards already sees these values.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("store_id", sb.toString());
            editor.putString("store_title", sb1.toString());
            editor.putString("resturant_rate", sb2.toString());
            editor.putString("openclose", sb3.toString());
            editor.putString("store_image", sb4.toString());
            editor.apply();


            // Runs only after the writes: onstartone leads to refresh, whose new favoratadapter
            // reads the five keys in its constructor.
            onstartone();

        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that can't be read is shown like "0", with the empty layout.
            showDialogd = false;
            loadingDialog.dismessDialog();
            onstarttow();
        }
    }


    public void send() {
        // doInBackground runs the blocking POST off the main thread; onPostExecute runs on the
        // main thread, where it may swap layouts and dismiss the loader.
        class GetDataJSON extends AsyncTask<Void, Void, String> {

            @Override
            protected String doInBackground(Void... params) {

                RequestHandler rh = new RequestHandler();
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("task","4");
                // favoriteList is sent exactly as stored, a comma-separated list of store ids.
                data.put("favoriteList",favoriteList);

                String result = rh.sendPostRequest(url, data);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                myJSON = result;

                // Only the exact reply "0" means nothing was found; any other text goes to
                // showList, which falls back to the empty layout if it is not JSON with a
                // "mall_store" array.
                if(!myJSON.equals("0")) {
                    showList();
                }else{
                    showDialogd = false;
                    //الغاء تفعيل الللودر
                    loadingDialog.dismessDialog();

                    onstarttow();
                }
            }
        }
        GetDataJSON g = new GetDataJSON();
        g.execute();
    }



    /**
     * Needs the main layout set by onstartone, since the grid is looked up in it.
     */
    public void go() {
        stgv = findViewById(R.id.main);
        stgv.setItemMargin(5); // set the GridView margin

        stgv.setPadding(5, 0, 5, 0); // set the padding
        // The loader is dismissed only once the grid exists, so it covers the whole wait from
        // onCreate through parsing.
        showDialogd = false;
        //الغاء تفعيل الللودر
        loadingDialog.dismessDialog();
        refresh();

    }



    /**
     * Each call builds a new adapter, which reads the stored store fields again at construction.
     */
    public void refresh(){
        View footer = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.layout_loading_footer1, null);
        stgv.setFooterView(footer);

        mAdapter = new favoratadapter(this, this.getApplication());
        stgv.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        stgv.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                new LoadMoreTask().execute();
            }
        });
    }


    public class LoadMoreTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }




    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does it leave, calling
        // finish after the default handling.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            super.onBackPressed();
            finish();

        }
    }



    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each recognised item starts another screen and finishes this one. Changing city removes
        // the saved "city" first, so no saved city remains when the next screen opens.
        if (id == R.id.changecity) {
            //تغيير المدينة
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("city");
            editor.apply();
            startActivity(new Intent(this, city.class));
            finish();
        } else if (id == R.id.changekind) {
            //فتح صفخة الاقسام
            startActivity(new Intent(this, kind.class));
            finish();

        } else if (id == R.id.favora) {
            // The favorites item restarts this same screen, which reloads the list from the
            // current preferences.
            startActivity(new Intent(this, favorat.class));
            finish();
        } else if (id == R.id.offer) {
            startActivity(new Intent(this, offer.class));
            finish();
        }

        // The drawer is closed for every item, including unrecognised ones, and the click is
        // always reported as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**************QUERY**************/

    SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
        // The query is kept in words for getdata's background task; returning false leaves the
        // SearchView's default submit handling in place.
        @Override
        public boolean onQueryTextSubmit(String query) {
            words = query;
            getdata();
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing alone sends no request; only a submitted query does.
            return false;
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.m, menu);

        searchMenuItem = menu.findItem(R.id.menuSearch);

        //hooking-up the search menu
        mSearchView = (SearchView) searchMenuItem.getActionView();
        // search_src_text is the id of the text field inside the appcompat SearchView, looked up
        // here to color its text and hint.
        EditText et = mSearchView.findViewById(R.id.search_src_text);
        et.setTextColor(getResources().getColor(R.color.resorange));
        et.setHintTextColor(getResources().getColor(R.color.resorange));
        mSearchView.setOnQueryTextListener(listener);

        return true;
    }

    /**
     * Unlike send, this request carries the saved city along with the searched word.
     */
    public void getdata() {
        class GetDataJSON extends AsyncTask<Void, Void, String> {

            @Override
            protected String doInBackground(Void... params) {

                RequestHandler rh = new RequestHandler();
                HashMap<String, String> data = new HashMap<String, String>();

                data.put("task", "2");
                data.put("word", words);
                data.put("city", city);
                String result = rh.sendPostRequest(url, data);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                String myJSON = result;

                // A reply other than "0" is passed unparsed to the search screen as the "result"
                // extra and this screen finishes; "0" only shows a short toast and keeps the
                // current list.
                if (!myJSON.equals("0")) {
                    Intent intent = new Intent(favorat.this,search.class);

                    intent.putExtra("result", myJSON);
                    startActivity(intent);
                    finish();
                }else{
                    Toast.makeText(mContext, "لم نجد ماتبحث عنه", Toast.LENGTH_SHORT).show();
                }
            }
        }
        GetDataJSON g = new GetDataJSON();
        g.execute();
    }



    @Override
    public void onResume() {
        // Checked on every resume, including the first after onCreate; when the stored "delev"
        // flag is true the screen finishes, while super.onResume still runs as the framework
        // requires.
        delev = prefs.getBoolean("delev",false);
        if(delev){
            finish();
        }


        super.onResume();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Every options item is reported as handled with no action here; the search item works
        // through the action view set up in onCreateOptionsMenu.
        return true;
    }

}
