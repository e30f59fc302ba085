/*
 * Shows the store kinds for the city saved in preferences and moves on to resturants with the
 * chosen one. onCreate reads "city" and calls send, which posts task 2 with that city on an
 * AsyncTask while the wait dialog shows. onPostExecute dismisses the dialog and hands the reply to
 * showList, which parses it into kinds and gives that list to the grid through an inline adapter.
 * Tapping a row saves its id as "kind" before starting resturants.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the kinds of store of the saved city; tapping one saves "kind" and opens resturants.
 * Unlike city it always shows its list, so the drawer's "changekind" can reopen it.
 */
public class kind extends AppCompatActivity {

    public String url;
    String city;
    LoadingDialog loadingDialog;
    SharedPreferences prefs;
    StaggeredGridView stgv;
    List<cityItem> kinds = new ArrayList<cityItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        setContentView(R.layout.kind);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once here, so send posts the city that was saved when this screen was created.
        city = prefs.getString("city", "");
        loadingDialog = new LoadingDialog(this);
        url = getString(R.string.citykind);
        send();
    }

    public void send() {
        loadingDialog.startLoadingDialog();
        class GetDataJSON extends AsyncTask<Void, Void, String> {
            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String> params1 = new HashMap<String, String>();
                params1.put("task", "2");
                params1.put("city", city);
                return new RequestHandler().sendPostRequest(url, params1);
            }

            @Override
            protected void onPostExecute(String result) {
                loadingDialog.dismessDialog();
                // A reply of "0" closes the screen and shows nothing, as in city.
                if (result.equals("0")) {
                    finish();
                } else {
                    // A failed request returns "" from RequestHandler, which is not "0", so it
                    // reaches showList and ends in the JSONException branch with no adapter set.
                    showList(result);
                }
            }
        }
        new GetDataJSON().execute();
    }

    /**
     * Each kind is kept in a cityItem (id, name, image) and shown with city's row layout.
     */
    protected void showList(String myJSON) {
        try {
            JSONArray peoples = new JSONObject(myJSON).getJSONArray("kind");
            // Cleared first so a second reply does not list kinds twice; a parse error partway
            // through returns before the grid is touched.
            kinds.clear();
            for (int i = 0; i < peoples.length(); i++) {
                JSONObject c = peoples.getJSONObject(i);
                cityItem item = new cityItem();
                item.city_id = c.getString("kind_id");
                item.city_name = c.getString("kind_name");
                item.city_image = c.getString("kind_image");
                kinds.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        stgv = findViewById(R.id.kinds);
        // Each setter rebuilds the grid, so margin and footer are in place before the adapter's
        // rows arrive, and the footer sits below them.
        stgv.setItemMargin(10);
        stgv.setPadding(10, 10, 10, 10);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        stgv.setFooterView(li.inflate(R.layout.layout_loading_footer1, null, false));
        stgv.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return kinds.size();
            }

            @Override
            public Object getItem(int position) {
                return kinds.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final cityItem item = kinds.get(position);
                // The grid always passes null as convertView, so a row is inflated for every item.
                View view = View.inflate(kind.this, R.layout.cityadapter, null);
                ((TextView) view.findViewById(R.id.city_name)).setText(item.city_name);
                STGVImageView img = view.findViewById(R.id.img_city);
                // Equal values make the image square: a measured width of 540 gives a height of
                // 540 * 300 / 300 = 540.
                img.mHeight = 300;
                img.mWidth = 300;
                // If the image cannot be loaded, Picasso shows location_icon_large instead.
                Picasso.with(getApplicationContext()).load(item.city_image)
                        .error(R.drawable.location_icon_large).into(img);
                ((LinearLayout) view.findViewById(R.id.city)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences.Editor prefEditor = prefs.edit();
                        prefEditor.putString("kind", item.city_id);
                        // apply changes the in-memory preferences at once and writes to disk
                        // later, so resturants can read the new "kind" as soon as it starts.
                        prefEditor.apply();
                        startActivity(new Intent(kind.this, resturants.class));
                    }
                });
                return view;
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResume() {
        // Closes once an order is under way, as city does.
        if (prefs.getBoolean("delev", false)) {
            finish();
        }
        super.onResume();
    }
}
