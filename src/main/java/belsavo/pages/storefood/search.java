/*
 * Shows store search results passed in as JSON text in the "result" extra. onCreate raises a
 * loading dialog, and showList parses the "mall_store" array into five parallel lists and saves
 * them as delimited preference strings. It then builds the drawer layout and the staggered grid
 * through onstartone, go and refresh, and refresh attaches a new searchadapter. A submitted query
 * is posted in the background with the saved city. Any reply other than "0" restarts this activity
 * with that reply, while "0" shows a toast. The drawer menu leads to the city, kind, favorites and
 * offer screens, and onResume closes the activity when the "delev" preference is true.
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

public class search extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    String menus ;

    private static final String TAG = "pages";
    String kind;
    String city;
    /**
     * Static, so it is shared by every instance; onCreate sets it true and nothing in this class
     * sets it back.
     */
    public static boolean activityVisible;

    SharedPreferences prefs;

    searchadapter mAdapter;

    StaggeredGridView stgv;
    /**
     * Raw reply text from the "result" extra; showList parses it.
     */
    String myJSON;
    private MenuItem searchMenuItem;
    private SearchView mSearchView;

    int more = 9;
    boolean getmore = false;
    /**
     * These five lists are filled together, so one index refers to the same store in each of them.
     */
    List<String> store_id = new ArrayList<>();
    List<String> store_image = new ArrayList<>();
    List<String> store_title = new ArrayList<>();
    List<String> resturant_rate = new ArrayList<>();
    List<String> openclose = new ArrayList<>();
    String[] refame;

    JSONArray peoples = null;

    DrawerLayout drawer;
    View headerView;
    LoadingDialog loadingDialog;
    Context mContext;
    ImageView fas;
    /**
     * True while the loading dialog is up; go and the JSONException path set it false when they
     * dismiss the dialog.
     */
    Boolean showDialogd = false;

    String token;
    public String url, resapp;
    /**
     * Set by a submitted query and read by the background request in getdata.
     */
    String words;

    SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // words is set before getdata because the background task reads the field, not the
            // argument. Returning false lets the SearchView run its default submit handling.
            words = query;
            getdata();
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait in either direction.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        mContext = this;

        loadingDialog = new LoadingDialog(this);
        // The dialog stays up until go() dismisses it, and go() runs only after showList parses
        // the JSON. A JSONException closes it and sets the empty layout.
        loadingDialog.startLoadingDialog();
        showDialogd = true;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        activityVisible = true;

        city = prefs.getString("city", "");
        kind = prefs.getString("kind", "");
        url = getString(R.string.url);

        // showList appends to these lists, so they have to start empty.
        store_id.clear();
        store_image.clear();
        store_title.clear();
        resturant_rate.clear();
        openclose.clear();

        myJSON = getIntent().getStringExtra("result");

        // Every other setup step runs from here: a parsed reply leads to onstartone, and an
        // unreadable one leads to onstarttow.
        showList();
    }

    /**
     * Sets the results layout with toolbar and drawer. go has to come last because it looks up the
     * grid inside this layout.
     */
    public void onstartone(){

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is set by setSupportActionBar just above, so it is not null here.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setLogo(R.drawable.dealer);

        drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        headerView = navigationView.inflateHeaderView(R.layout.nav_header_main);
        go();
    }

    /**
     * Layout used when the results cannot be read. It has its own toolbar and drawer ids and no
     * grid, and it assigns drawer so back handling and navigation still work.
     */
    public void onstarttow(){
        setContentView(R.layout.activity_tow);

        Toolbar toolbar = findViewById(R.id.toolbartow);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setLogo(R.drawable.dealer);

        drawer = findViewById(R.id.drawer_layouttow);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_viewtow);
        navigationView.setNavigationItemSelectedListener(this);


        headerView = navigationView.inflateHeaderView(R.layout.nav_header_main);

    }


    /**
     * Expects an object with a "mall_store" array whose entries all have the five string fields. A
     * missing field throws JSONException, which skips storing and sets the empty layout.
     */
    protected void showList() {
        try {

            JSONObject jsonObj = new JSONObject(myJSON);
            peoples = jsonObj.getJSONArray("mall_store");

            for (int i = 0; i < peoples.length(); i++) {
                JSONObject c = peoples.getJSONObject(i);
                store_id.add(c.getString("store_id"));
                store_title.add(c.getString("store_title"));
                resturant_rate.add(c.getString("resturant_rate"));
                openclose.add(c.getString("openclose"));
                store_image.add(c.getString("store_image"));
                // After the loop this holds the last index, so three stores leave 2. An empty
                // array leaves it at its default of 0.
                more1 = i;
            }


            // Store the lists in preferences as delimited strings for the adapter
            StringBuilder bufferstore_id = new StringBuilder();

            // Every value is followed by its separator, so rates 4 and 2 are stored as "4,2,".
            for (int z = 0; z < store_id.size(); z++) {
                bufferstore_id.append(store_id.get(z));
                bufferstore_id.append(",");}

            StringBuilder bufferstore_title = new StringBuilder();

            // Titles and images use the literal "belsavo" as separator so commas inside them
            // survive. All five loops run to store_id.size(), which holds because the lists are
            // filled together.
            for (int k = 0; k < store_id.size(); k++) {
                bufferstore_title.append(store_title.get(k));
                bufferstore_title.append("belsavo");}

            StringBuilder bufferresturant_rate = new StringBuilder();

            for (int z = 0; z < store_id.size(); z++) {
                bufferresturant_rate.append(resturant_rate.get(z));
                bufferresturant_rate.append(",");}

            StringBuilder bufferopenclose = new StringBuilder();

            for (int v = 0; v < store_id.size(); v++) {
                bufferopenclose.append(openclose.get(v));
                bufferopenclose.append(",");}

            StringBuilder bufferstore_image = new StringBuilder();

            for (int x = 0; x < store_id.size(); x++) {
                bufferstore_image.append(store_image.get(x));
                bufferstore_image.append("belsavo");}


            // These keys match those read by searchadapter.getMoreItem. apply runs before
            // onstartone, so any adapter created from there reads the new values.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("store_id", bufferstore_id.toString());
            editor.putString("store_title", bufferstore_title.toString());
            editor.putString("resturant_rate", bufferresturant_rate.toString());
            editor.putString("openclose", bufferopenclose.toString());
            editor.putString("store_image", bufferstore_image.toString());
            editor.apply();

            // Reached only when every entry parsed, so the grid never shows a partial list.
            onstartone();

        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that can't be read is shown with the empty layout.
            showDialogd = false;
            loadingDialog.dismessDialog();
            // onstarttow does not call go, so no grid or adapter is built on this path.
            onstarttow();
        }
    }

    public void go()
    {

        // The lookup has to follow setContentView in onstartone, since R.id.main belongs to that
        // layout.
        stgv = findViewById(R.id.main);

        // Set padding of the GridView
        stgv.setItemMargin(5);
        stgv.setPadding(5, 0, 5, 0);
        showDialogd = false;
        loadingDialog.dismessDialog();
        // The dialog is dismissed before the adapter is created, so it is gone before any rows are
        // drawn.
        refresh(); // main method to draw/ Refresh View



    }


    /**
     * Each call builds a new footer and a new adapter, which reads the preference strings saved in
     * showList.
     */
    public void refresh()
    {
        // Set up the FootView
        // Without spacifing View Width
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the footer's root layout_ attributes are not applied.
        View footerView = inflater.inflate(R.layout.layout_loading_footer1, null);
        stgv.setFooterView(footerView);

        mAdapter = new searchadapter(this, getApplication());
        stgv.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // Setting OnLoadmoreListener
        stgv.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // Do the TASK
                new LoadMoreTask().execute();
            }
        });
    }

    /**
     * Waits about one second off the main thread and then does nothing more; an interruption just
     * ends the wait early.
     */
    public class LoadMoreTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Sleep for 1s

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
        // An open drawer is closed first, so the first back press does not leave the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            finish();

        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The saved city is removed before the city screen opens, and each handled item finishes
        // this activity.
        if (id == R.id.changecity) {

            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("city");
            editor.apply();
            Intent intent = new Intent(this, city.class);
            startActivity(intent);
            finish();

        } else if (id == R.id.changekind) {

            Intent intent = new Intent(this, kind.class);
            startActivity(intent);
            finish();

        } else if (id == R.id.favora) {
            startActivity(new Intent(this, favorat.class));
            finish();
        }else if (id == R.id.offer) {
            startActivity(new Intent(this, offer.class));
            finish();

        }

        // Runs for every item, including ids not handled above.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    int more1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.m, menu);

        // The search field's text and hint use the resorange color. search_src_text is the
        // SearchView's own text field.
        searchMenuItem = menu.findItem(R.id.menuSearch);
        mSearchView = (SearchView) searchMenuItem.getActionView();
        EditText searchEditText = mSearchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.resorange));
        searchEditText.setHintTextColor(getResources().getColor(R.color.resorange));
        mSearchView.setOnQueryTextListener(listener);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every item as handled and takes no action.
        return true;
    }



    public void getdata(){
        class GetDataJSON extends AsyncTask<Void, Void, String > {

            @Override
            protected String doInBackground(Void... params) {

                RequestHandler rh = new RequestHandler();
                HashMap<String, String> data = new HashMap<String,String>();

                // Posts the form fields task "2", the submitted word and the saved city to the url
                // string resource, off the main thread.
                data.put("task", "2");
                data.put("word", words);
                data.put("city", city);

                String result = rh.sendPostRequest(url,data);

                return result;
            }

            @Override
            protected void onPostExecute(String messages) {

                // Only the exact reply "0" counts as no results. Any other reply, even an empty
                // one, goes to a new search screen.
                if(!messages.equals("0")) {

                    // The new instance repeats the whole onCreate flow with this reply, and this
                    // one finishes so the stack does not grow.
                    Intent intent = new Intent(search.this, search.class);
                    intent.putExtra("result", messages);
                    startActivity(intent);
                    finish();
                }
                else{
                    Toast.makeText(mContext,"لم نجد مااتبحث عنه",Toast.LENGTH_SHORT).show();
                }
            }
        }

        GetDataJSON g = new GetDataJSON();
        g.execute();
    }

    @Override
    public void onResume() {

        // The "delev" flag closes this screen whenever it resumes. super.onResume still runs after
        // finish, as the lifecycle requires.
        Boolean exit = prefs.getBoolean("delev", false);
        if (exit) {
            finish();
        }

        super.onResume();
    }
}
