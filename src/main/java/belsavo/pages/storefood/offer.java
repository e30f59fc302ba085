/*
 * Shows the store offers for the city saved in preferences. onCreate opens a loading dialog, and
 * send() posts the request on a background task whose reply decides the screen. A reply other than
 * "0" goes to showList, which parses it and stores each field as one joined string in default
 * SharedPreferences. It then sets the offer layout and builds the grid through go() and refresh().
 * A "0" reply or a parse failure sets the empty layout instead. offeradapter reads the offers back
 * from those preference keys, so they must be written before the adapter is created.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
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

/**
 * Acts as its own drawer listener, so menu clicks from both layouts reach
 * onNavigationItemSelected.
 */
public class offer extends AppCompatActivity  implements NavigationView.OnNavigationItemSelectedListener {
    StaggeredGridView stgv;
     LoadingDialog loadingDialog;
    public  static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    DrawerLayout drawer;
    public String resapp;
    Context mContext;
    /**
     * Static, so its value is shared by every instance; onCreate sets it true.
     */
    public static boolean activityVisible = false;
    String[] refame;
    private MenuItem searchMenuItem;
    private SearchView mSearchView;
    /**
     * Read once in onCreate; city is sent with the request, and an unset key gives the empty
     * string.
     */
    String city;
    String kind;
    public String url ;
    private static final String TAG="pages";
    offeradapter mAdapter ;
    String words;
    /**
     * store_id and store_title, with the mall_store_ lists below, are filled together by showList,
     * one offer per index, in the order the reply lists them.
     */
    List<String > store_id = new ArrayList<String>();
    List<String > store_image = new ArrayList<String>();
    List<String > store_title = new ArrayList<String>();
    List<String > resturant_rate = new ArrayList<String>();
    List<String > openclose = new ArrayList<String>();
    int more=9;
    int more1;
    boolean getmore=false;
    boolean delev;
    SharedPreferences prefs ;
    /**
     * Holds the "mall_store" array of the last parsed reply.
     */
    JSONArray peoples = null;
    List<String > mall_store_id = new ArrayList<String>();
    List<String > mall_store_title = new ArrayList<String>();
    List<String > mall_store_price = new ArrayList<String>();
    List<String > mall_store_image = new ArrayList<String>();
    List<String > mall_store_body = new ArrayList<String>();
    /**
     * Raw reply text from send, read by showList.
     */
    String myJSON;
    View headerView ;
    ImageView fas;
    Boolean showDialogd= false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps portrait orientation, either way up.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        mContext= this;
        loadingDialog = new LoadingDialog(this);
        // The dialog stays up until go() or the empty layout dismisses it. showDialogd tracks
        // that it is open.
        loadingDialog.startLoadingDialog();
        showDialogd=true;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        activityVisible=true;
         city=prefs.getString("city","");
        kind=prefs.getString("kind","");
        url =getString(R.string.url);
        // Cleared before send so showList starts these fields from empty lists.
        store_id.clear();
        store_image.clear();
        store_title.clear();
        resturant_rate.clear();
        openclose.clear();
        mall_store_id.clear();
        mall_store_title.clear();
        mall_store_price.clear();
        mall_store_image.clear();
        // Returns at once; the layout and the grid are set later, from the task's onPostExecute on
        // the main thread.
        send();

    }

    /**
     * Layout for a reply with offers. The toolbar, drawer and header are set up before go(),
     * because go() looks up the grid in this layout. drawer is also what onBackPressed and
     * onNavigationItemSelected close.
     */
    public void onstartone(){
        setContentView(R.layout.offer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setLogo(R.drawable.dealer);
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView =  findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        headerView = navigationView.inflateHeaderView(R.layout.nav_header_main);
        go();
    }
    /**
     * Layout for no offers, with the same toolbar and drawer setup under the activity_tow ids. It
     * has no grid and calls no go(), so both callers dismiss the dialog themselves.
     */
    public void onstarttow(){
        setContentView(R.layout.activity_tow);
        Toolbar toolbar1 = findViewById(R.id.toolbartow);
        setSupportActionBar(toolbar1);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar1.setLogo(R.drawable.dealer);
        drawer = findViewById(R.id.drawer_layouttow);
        ActionBarDrawerToggle toggle1 = new ActionBarDrawerToggle(
                this, drawer, toolbar1, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle1);
        toggle1.syncState();
        NavigationView navigationView1 =  findViewById(R.id.nav_viewtow);
        navigationView1.setNavigationItemSelectedListener(this);
        headerView = navigationView1.inflateHeaderView(R.layout.nav_header_main);
    }
    /**
     * Parses myJSON's "mall_store" array and appends each object's seven string fields to the
     * lists. getString throws for a missing key, and the constructor throws for text that is not a
     * JSON object, so one bad entry sends the whole reply to the catch. The lists may then hold
     * part of it, and the preferences keep what they held before.
     */
    protected void showList() {
        try {
            JSONObject jsonObj = new JSONObject(myJSON);
            peoples = jsonObj.getJSONArray("mall_store");

            for (int i = 0; i < peoples.length(); i++) {
                    JSONObject c = peoples.getJSONObject(i);
                    store_id.add(c.getString("store_id"));
                    store_title.add(c.getString("store_title"));
                    mall_store_id.add(c.getString( "mall_store_id"));
                    mall_store_title.add(c.getString( "mall_store_title"));
                    mall_store_price.add(c.getString( "mall_store_price"));
                    mall_store_image.add(c.getString("mall_store_image"));
                    mall_store_body.add(c.getString("mall_store_body"));
                    // Ends as the last index, so three offers leave 2; an empty array leaves it
                    // unchanged.
                    more1 = i;
            }
            // Each field uses the same separator that offeradapter.getMoreItem splits on. Ids and
            // prices are joined with ",", texts and image paths with "belsavo". Every entry is
            // followed by its separator, so ids 3 and 7 become "3,7,", and split drops the
            // trailing empty string to give two items. A value that contains its own separator
            // shifts every later position.
            StringBuilder sb = new StringBuilder();
            for(int j=0;j<store_id.size();j++)
            {
                sb.append(store_id.get(j));
                sb.append(",");
            }
            StringBuilder sbs = new StringBuilder();
            for(int j=0;j<store_id.size();j++)
            {
                sbs.append(store_title.get(j));
                sbs.append("belsavo");
            }
            StringBuilder sb5 = new StringBuilder();
            for(int j=0;j<store_id.size();j++)
            {
                sb5.append(mall_store_body.get(j));
                sb5.append("belsavo");
            }
            StringBuilder sb8 = new StringBuilder();
            for(int j=0;j<store_id.size();j++)
            {
                sb8.append(mall_store_id.get(j));
                sb8.append(",");
            }
            StringBuilder sbs9 = new StringBuilder();
            for(int j=0;j<store_id.size();j++)
            {
                sbs9.append(mall_store_title.get(j));
                sbs9.append("belsavo");
            }
            StringBuilder sbs0 = new StringBuilder();
            for(int j=0;j<store_id.size();j++)
            {
                sbs0.append(mall_store_price.get(j));
                sbs0.append(",");
            }
            StringBuilder sbs4 = new StringBuilder();
            for(int j=0;j<store_id.size();j++)
            {
                sbs4.append(mall_store_image.get(j));
                sbs4.append("belsavo");
            }
            // apply updates the in-memory preferences at once, so the adapter built in onstartone,
            // go and refresh reads this reply. The writes must come before onstartone. An empty
            // array writes empty strings and still shows the offer layout, with an empty grid.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("store_id", sb.toString());
            editor.putString("store_title", sbs.toString());
            editor.putString("mall_store_id", sb8.toString());
            editor.putString("mall_store_title", sbs9.toString());
            editor.putString("mall_store_price", sbs0.toString());
            editor.putString("mall_store_image", sbs4.toString());
            editor.putString("mall_store_body", sb5.toString());
            editor.apply();onstartone();
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that can't be read is shown like "0", with the empty layout.
            showDialogd=false;
            loadingDialog.dismessDialog();onstarttow();
        }

    }

    /**
     * Posts task "6" with the saved city to the R.string.url endpoint. doInBackground runs off the
     * main thread, and onPostExecute runs on it, which is where every layout change happens.
     */
    public void send(){
        class GetDataJSON extends AsyncTask<Void, Void, String> {

            protected String doInBackground(Void... params) {

                RequestHandler rh = new RequestHandler();
                HashMap<String,String> data = new HashMap<String,String>();
                data.put("task","6");
                data.put("city",city);
                String result = rh.sendPostRequest(url,data);

                return result;
            }

            protected void onPostExecute(String result){
                myJSON=result;
                // The literal "0" marks a reply with no offers.
                if (!myJSON.equals("0")) {
                    showList();
                }else {
                    showDialogd=false;
                    loadingDialog.dismessDialog();onstarttow();
                }
            }
        }
        new GetDataJSON().execute();
    }
    /**
     * Works only after onstartone, since R.id.main exists in the offer layout alone.
     */
    public void go(){
        stgv = findViewById(R.id.main);
        stgv.setItemMargin(5); // set the GridView margin
        stgv.setPadding(5, 0, 5, 0); // have the margin on the sides as well

        // go() runs only after a successful parse; otherwise the dialog closes where the empty
        // layout is set.
        showDialogd=false;
        loadingDialog.dismessDialog();
        refresh();
    }
    /**
     * Each call sets a new footer and a new offeradapter, whose constructor reads the stored
     * offers. Calling it again therefore reloads from preferences, not from the network.
     */
    public void refresh(){
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View footerView = inflater.inflate(R.layout.layout_loading_footer1, null);

        stgv.setFooterView(footerView);

        mAdapter = new offeradapter(offer.this,
                getApplication());
        stgv.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged(); // fire the event
        // Load-more starts LoadMoreTask, which only waits; the grid keeps the items read at
        // refresh.
        stgv.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                new LoadMoreTask().execute();
            }
        });
    }
    /**
     * Sleeps one second off the main thread. An interrupt ends the wait early and is ignored.
     */
    public  class LoadMoreTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);


        }

    }

    /**
     * Back closes an open drawer first; only a closed drawer lets the activity leave. drawer is
     * set by the layout methods, which run once the reply arrives.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Each handled item starts another screen and finishes this one, so the new screen replaces
     * it. Changing the city first removes the saved "city" key. Choosing offer starts a fresh
     * instance, which sends the request again. Unmatched ids only close the drawer; returning true
     * shows the item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.changecity) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("city");
            editor.apply();
            Intent channelIntent = new Intent(offer.this, city.class);
            startActivity(channelIntent);
            finish();
        } else if (id == R.id.changekind) {
            Intent channelIntent = new Intent(offer.this, kind.class);
            startActivity(channelIntent);
            finish();

        } else if (id == R.id.favora) {
            Intent channelIntent = new Intent(offer.this, favorat.class);
            startActivity(channelIntent);
            finish();

        } else if (id == R.id.offer) {
            Intent channelIntent = new Intent(offer.this, offer.class);
            startActivity(channelIntent);
            finish();

        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * When the "delev" preference is true, the activity finishes on every resume.
     */
    @Override
    public void onResume() {
        delev=prefs.getBoolean("delev",false);
        if(delev){
            finish();
        }
        super.onResume();
    }
    /**
     * Reports every options item as handled without acting on it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return true;
    }
}
