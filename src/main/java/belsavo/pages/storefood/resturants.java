/*
 * Shows the list of stores for the city and kind saved in preferences. onCreate shows a loading
 * dialog and calls send, which posts task 1 to the server URL in the background. A reply of "0",
 * or one that can't be parsed, leads to the empty layout through onstarttow; any other reply goes
 * to showList. showList saves the stores as joined strings in preferences and then calls
 * onstartone, which sets the main layout and drawer and hands off to go and refresh to build the
 * grid and its adapter. Submitting a search posts task 2 and opens the results screen.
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

public class resturants extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener  {

    public String resapp,url;
    String city,words,kind,token,menus,myJSON;
    boolean delev;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    public static boolean activityVisible;
    Context mContext;
    private final static String TAG = "pages";
    private MenuItem searchMenuItem;
    DrawerLayout drawer;
    View headerView;
    ImageView fas;
    SharedPreferences prefs;
    private SearchView mSearchView;
    resturantsadapter mAdapter;
    List<String> store_id = new ArrayList<String>();
    List<String> store_image = new ArrayList<String>();
    List<String> store_title = new ArrayList<String>();
    List<String> resturant_rate = new ArrayList<String>();
    List<String> openclose = new ArrayList<String>();
    int more=9;
    int more1;
    String[] refame;boolean getmore=false;
    StaggeredGridView stgv;
    JSONArray peoples = null;
    LoadingDialog loadingDialog;
    /**
     * Tracks whether the loading dialog is up; each shown path that dismisses it also sets this
     * false.
     */
    Boolean showDialogd=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        mContext = this;
        loadingDialog=new LoadingDialog(this);

        // The dialog stays up until go() runs or the empty layout is set.
        loadingDialog.startLoadingDialog();showDialogd=true;
       prefs= PreferenceManager.getDefaultSharedPreferences(this);
        activityVisible=true;

        city=prefs.getString("city","");
        kind=prefs.getString("kind","");
        url=this.getString(R.string.url);
        // The lists are emptied before send so that showList starts from nothing.
        store_id.clear();store_image.clear();store_title.clear();resturant_rate.clear();openclose.clear();

send();




    }
    /**
     * Called from showList after the stores are saved; go, called last, needs the grid that this
     * layout provides.
     */
    public void onstartone(){
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);setSupportActionBar(toolbar);getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setLogo(R.drawable.dealer);


        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();


        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);headerView = navigationView.inflateHeaderView(R.layout.nav_header_main);
        go();

    }
    /**
     * Empty-state layout with its own toolbar and drawer ids; it builds no grid, so go is not
     * called.
     */
    public void onstarttow(){
        setContentView(R.layout.activity_tow);
        Toolbar toolbar = findViewById(R.id.toolbartow);setSupportActionBar(toolbar);getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setLogo(R.drawable.dealer);
        drawer = findViewById(R.id.drawer_layouttow);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_viewtow);
        navigationView.setNavigationItemSelectedListener(this);headerView = navigationView.inflateHeaderView(R.layout.nav_header_main);
    }

    /**
     * Store fields go to prefs as parallel lists. Ids, rates and openclose are joined with ",";
     * titles and images with "belsavo". Every entry, including the last, is followed by its
     * separator, so ids 4 and 7 give "4,7,". Readers must split on the same separators.
     */
    protected void showList(){
        try {
            JSONObject jsonObj = new JSONObject(myJSON);
            peoples = jsonObj.getJSONArray("mall_store");
            // A missing key throws JSONException. The dialog then closes and the empty layout is
            // set; the lists stay partly filled.
            for(int i=0;i<peoples .length();i++){
                JSONObject c = peoples .getJSONObject(i);
                store_id.add(c.getString("store_id"));
                store_title.add(c.getString("store_title"));
                resturant_rate.add(c.getString("resturant_rate"));
                openclose.add(c.getString("openclose"));
                store_image.add(c.getString("store_image"));
                // Ends as the index of the last store, one less than the count; with an empty
                // array it keeps its old value.
                more1=i;
            }StringBuilder store_id2= new StringBuilder();
            for (int i=0;i<store_id.size();i++){
                store_id2.append(store_id.get(i)).append(",");
            }StringBuilder store_title2= new StringBuilder();
            for (int i=0;i<store_id.size();i++){
                store_title2.append(store_title.get(i)).append("belsavo");
            }
            StringBuilder resturant_rate2= new StringBuilder();
            for (int i=0;i<store_id.size();i++){
                resturant_rate2.append(resturant_rate.get(i)).append(",");
            }
            StringBuilder openclose2= new StringBuilder();
            for (int i=0;i<store_id.size();i++){
                openclose2.append(openclose.get(i)).append(",");
            }

            StringBuilder store_image2= new StringBuilder();
            for (int i=0;i<store_id.size();i++){
                store_image2.append(store_image.get(i)).append("belsavo");
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("store_id", store_id2.toString());
            editor.putString("store_title", store_title2.toString());
            editor.putString("resturant_rate", resturant_rate2.toString());
            editor.putString("openclose", openclose2.toString());
            editor.putString("store_image", store_image2.toString());

            // The prefs are applied before onstartone builds the grid and its adapter.
            editor.apply();

            onstartone();

        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that can't be read is shown like "0", with the empty layout.
            showDialogd=false;
            loadingDialog.dismessDialog();
            onstarttow();
        }

    }
    public void send(){
        class GetDataJSON extends AsyncTask<Void, Void, String> {

            @Override
            protected String doInBackground(Void... params) {
                // The request runs here, off the main thread; its reply is handled on the main
                // thread in onPostExecute.
                RequestHandler rh = new RequestHandler();
                HashMap<String,String> param=new HashMap<>();
                param.put("task","1");
                param.put("city",city);
                param.put("kind",kind);
                String result = rh.sendPostRequest(url,param);
                return result;
            }
            @Override
            protected void onPostExecute(String mobileJSON) {
                myJSON=mobileJSON;
                // A reply of exactly "0" is treated as no stores, and the empty layout replaces
                // the grid.
                if (!myJSON.equals("0")) {
                    showList();
                }else{
                    showDialogd=false;
                    loadingDialog.dismessDialog();
                    onstarttow();

                }

            }
        }
        GetDataJSON g = new GetDataJSON();
        g.execute();
    }




    /**
     * Called at the end of onstartone; the loading dialog closes only once the grid view exists.
     */
    public void go(){
        stgv = findViewById(R.id.main);
        stgv.setItemMargin(5); // set the GridView margin
        stgv.setPadding(5, 0, 5, 0); // have the margin on the sides as well
        showDialogd=false;
        loadingDialog.dismessDialog();
        refresh();
    }
    /**
     * Each call creates a new adapter that replaces the grid's old one, after the footer has been
     * set; each load-more event starts a LoadMoreTask.
     */
    public void refresh(){


        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footView =  li.inflate(R.layout.layout_loading_footer1, null);


        // set a custom footer
        stgv.setFooterView(footView);




        // init the staggered grid view adapter
        mAdapter= new resturantsadapter(this,getApplication());
        stgv.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        stgv.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                new LoadMoreTask().execute();
            }
        });
    }
    /**
     * Waits one second on a background thread; an interrupt ends the wait and is ignored. Neither
     * step touches the grid or the lists.
     */
    public class LoadMoreTask  extends AsyncTask<Void, Void, Void> {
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
        // An open drawer is closed first; only a press with the drawer shut leaves, and finish
        // ends the activity.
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

        // changecity removes the saved city before opening the city screen, while changekind keeps
        // it. Each listed item finishes this activity, and any item also closes the drawer and
        // returns true to mark it selected.
        if (id == R.id.changecity) {

            SharedPreferences.Editor editor=prefs.edit();
            editor.remove("city");
            editor.apply();
            Intent i = new Intent(this, city.class);
            startActivity(i);
            finish();


        } else if (id == R.id.changekind) {
            Intent i = new Intent(this, kind.class);
            startActivity(i);
            finish();
        }
        else if (id == R.id.favora) {


            Intent i = new Intent(this, favorat.class);
            startActivity(i);
            finish();
        }
        else if (id == R.id.offer) {

            Intent i = new Intent(this, offer.class);
            startActivity(i);
            finish();
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.m, menu);
        // Get the SearchView
        searchMenuItem = menu.findItem(R.id.menuSearch);

        mSearchView = (SearchView) searchMenuItem.getActionView();
        // The typed text and the hint both get the resorange color.
        EditText searchEditText = mSearchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.resorange));
        searchEditText.setHintTextColor(getResources().getColor(R.color.resorange));



        mSearchView.setOnQueryTextListener(listener);

        return true;
    }

    /**
     * Only a submitted query starts a search; typing does nothing. Returning false leaves the
     * SearchView's own submit handling in place.
     */
    SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            words=query;
            getdata();
            return false;
        }
    };
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, and nothing else happens.
        return true;
    }

    /**
     * Posts task 2 with the query and city, not kind. A reply other than "0" is passed unread to
     * search as the "result" extra and this activity ends; "0" shows a toast and the activity
     * stays.
     */
    public void getdata(){
        class GetDataJSON extends AsyncTask<Void, Void, String> {

            @Override
            protected String doInBackground(Void... params) {
                RequestHandler rh = new RequestHandler();
                HashMap<String,String> param=new HashMap<>();
                param.put("task","2");

                param.put("word",words);
                param.put("city",city);
                String result = rh.sendPostRequest(url,param);
                return result;
            }
            @Override
            protected void onPostExecute(String mobileJSON) {


                if (!mobileJSON.equals("0")) {
                    Intent i = new Intent(resturants.this, search.class);
                    i.putExtra("result", mobileJSON);
                    startActivity(i);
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
    public void onResume(){
        // A saved true "delev" ends the activity on every resume; super.onResume is still called
        // because Android requires it even when finishing.
        delev = prefs.getBoolean("delev", false);

            if (delev) {

                finish();

            }




            super.onResume();


    }


}
