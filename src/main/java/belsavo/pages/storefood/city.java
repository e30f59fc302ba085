/*
 * Runs the city picker on first use. onCreate skips straight to kind when a city is already
 * stored; otherwise it shows a loading dialog, and send posts task=1 to the citykind URL on a
 * background thread. showList parses the reply into three lists and saves them to preferences as
 * joined strings, then go builds cityadapter, which reads those preferences back. A reply of "0"
 * closes the screen, and onResume closes it once delev is stored as true.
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
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class city extends AppCompatActivity {

    JSONArray peoples = null;
    public String url;
    String myJSON;
    cityadapter mAdapter;
    /**
     * Three parallel lists: index i in each belongs to the same city.
     */
    List<String> city_id = new ArrayList<String>();
    List<String> city_name = new ArrayList<String>();
    List<String> city_image = new ArrayList<String>();
    /**
     * Set to true while the loading dialog is up and back to false when it is dismissed.
     */
    Boolean showDialogd = false;
    LoadingDialog loadingDialog;
    SharedPreferences prefs;
    Context mContext;
    boolean delev;
     StaggeredGridView stgv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String city = prefs.getString("city", null);
        // A stored city means the choice was made earlier, so this screen finishes without setting
        // a layout.
        if (city != null) {
            Intent intent = new Intent(this, kind.class);
            startActivity(intent);
            finish();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setContentView(R.layout.city);
            loadingDialog = new LoadingDialog(this);
            url = getString(R.string.citykind);
            send();
        }
    }


    protected void showList() {
        try {
            // A city object missing any of the three keys throws and lands in the catch, so none
            // of the cities are saved.
            JSONObject jsonObj = new JSONObject(myJSON);
            peoples = jsonObj.getJSONArray("city");
            for (int i = 0; i < peoples.length(); i++) {
                JSONObject c = peoples.getJSONObject(i);
                city_id.add(c.getString("city_id"));
                city_name.add(c.getString("city_name"));
                city_image.add(c.getString("city_image"));
            }
            // Each list gets a trailing separator: ids 3 and 7 give "3,7,". String.split drops the
            // trailing empty part and reads this back as ["3","7"]. Names and images are joined
            // with "belsavo", so a comma inside a name does not split it.
            StringBuilder city_id_Builder = new StringBuilder();
            for (int i = 0; i < city_id.size(); i++) {
                city_id_Builder.append(city_id.get(i)).append(",");
            }
            StringBuilder city_name_Builder = new StringBuilder();
            for (int i = 0; i < city_id.size(); i++) {
                city_name_Builder.append(city_name.get(i)).append("belsavo");
            }
            StringBuilder city_image_Builder = new StringBuilder();
            for (int i = 0; i < city_id.size(); i++) {
                city_image_Builder.append(city_image.get(i)).append("belsavo");
            }
            // apply updates the in-memory preferences at once, so the cityadapter built in go,
            // which reads these keys in its constructor, sees the new values before the disk write
            // finishes.
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putString("city_id", city_id_Builder.toString());
            prefEditor.putString("city_name", city_name_Builder.toString());
            prefEditor.putString("city_image", city_image_Builder.toString());
            prefEditor.apply();
            go();
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that can't be read is treated like "0": the screen closes.
            showDialogd = false;
            loadingDialog.dismessDialog();
            finish();
        }
    }


    public void send() {
        // The dialog starts on the main thread before the task runs; every branch of onPostExecute
        // later dismisses it.
        loadingDialog.startLoadingDialog();
        showDialogd = true;
        class GetDataJSON extends AsyncTask<Void, Void, String> {
            @Override
            protected String doInBackground(Void... params) {
                RequestHandler rh = new RequestHandler();
                HashMap<String, String> params1 = new HashMap<String, String>();
                params1.put("task", "1");
                // RequestHandler runs off the main thread, and its reply string is handed
                // unchanged to onPostExecute.
                String res = rh.sendPostRequest(url, params1);
                return res;
            }

            @Override
            protected void onPostExecute(String result) {
                myJSON = result;
                // The literal reply "0" means no data. Any other reply clears the lists first, so
                // a repeated send does not append duplicates.
                if (!myJSON.equals("0")) {
                    city_id.clear();
                    city_name.clear();
                    city_image.clear();
                    showList();
                } else {
                    showDialogd = false;
                    loadingDialog.dismessDialog();
                    finish();

                }
            }
        }
        GetDataJSON g = new GetDataJSON();
        g.execute();
    }


    public void go() {
        showDialogd = false;
        loadingDialog.dismessDialog();
        stgv = findViewById(R.id.citys);
        stgv.setItemMargin(10); // set the GridView margin
        stgv.setPadding(10, 10, 10, 10); // set the padding of the GridView
        LayoutInflater li = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the footer takes its layout params only when the grid adds
        // it.
        View footerView = li.inflate(
                R.layout.layout_loading_footer1, null, false);
        stgv.setFooterView(footerView);
        // The adapter loads every city in its constructor, so the grid is complete as soon as it
        // is set.
        mAdapter = new cityadapter(this, getApplication());
        stgv.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        stgv.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {

            @Override
            public void onLoadmore() {
                // Each load-more request starts a fresh LoadMoreTask, because an AsyncTask
                // instance can run only once.
                new LoadMoreTask().execute();
            }

        });

    }

    @Override
    public void onBackPressed() {
        finish();

    }


    /**
     * Waits on a background thread, then returns without touching the adapter or its lists.
     */
    public class LoadMoreTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Sleeps for one second; an interrupt ends the wait early and is ignored.
                Thread.sleep(1 * 1000);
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
    public void onResume() {
        // Checked on every resume; once delev is stored as true, this picker finishes instead of
        // staying in the back stack.
        delev=prefs.getBoolean("delev",false);
        if(delev) {
            finish();
        }
        super.onResume();
    }
}
