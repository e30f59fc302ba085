/*
 * Shows one store's menu. On create it reads the store's id, image, title, rating and open state
 * from the launching intent, clears any order left in shared preferences, saves the current store
 * there, and posts a task "3" request for the store's items. The reply is parsed into five lists
 * and saved back to preferences as joined strings, and then the loading dialog closes and a new
 * resturantmenuadapter is attached to the grid. A "delev" preference flag, read on create and on
 * resume, closes the screen and stops the clearing steps from running. Pressing back while an
 * order count is above zero asks for confirmation, then clears the order and opens resturants. If
 * this store is in a saved list of store ids, the user can tap one to five stars, which posts a
 * task "5" rating request.
 */
package belsavo.pages.storefood;

import belsavo.pages.storefood.StaggeredGridView.StaggeredGridView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class resturantmenu extends AppCompatActivity {

    ImageView tv_fovret;
    public String url;
    String myJSON;
    SharedPreferences prefs;
    StaggeredGridView stgv;
    LoadingDialog loadingDialog;
    /**
     * These values are copied from the launching intent in onCreate. store_image is tested with
     * isEmpty, so it must not be null, and resturant_rate must hold an integer string because it
     * is parsed for the star display.
     */
    String store_id, store_image, store_title, resturant_rate, openclose;
    Context mContext;
    /**
     * Copy of the "delev" preference. While it is true, onCreate and onDestroy leave the stored
     * order and store keys alone, and onBackPressed keeps the store keys when no order is pending.
     */
    boolean delev;
    /**
     * showList fills these lists, together with cat. The same index in each list describes the
     * same menu item.
     */
    List<String> mall_store_id = new ArrayList<>();
    List<String> mall_store_title = new ArrayList<>();
    List<String> mall_store_price = new ArrayList<>();
    List<String> mall_store_image = new ArrayList<>();
    List<String> cat = new ArrayList<>();
    JSONArray peoples = null;
    /**
     * Index of the last item parsed by showList.
     */
    int more1;
    Boolean showDialogd = false;
    ImageView rateres1, rateres2, rateres3, rateres4, rateres5;
    public static boolean activshow;

    resturantmenuadapter mAdapter;

    /**
     * rate holds the star count just tapped. old_rate holds the count this device last sent for
     * the store, loaded from preferences under res_rate, and is 0 when there is none.
     */
    int rate = 0, old_rate = 0;
    /**
     * res_rate is the preference key for this device's own rating of the store: the store id with
     * "K" appended, so store "12" uses "12K". dorate builds Rat and CO as the rate and count
     * request parameters.
     */
    String res_rate, Rat, CO;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resturantmenu);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        mContext = this;
        // The loading dialog stays up until go shows the menu or until a bad reply closes the
        // screen.
        loadingDialog = new LoadingDialog(resturantmenu.this);
        loadingDialog.startLoadingDialog();
        showDialogd = true;
        activshow = true;
        Intent res_intent = getIntent();
        store_id = res_intent.getStringExtra("store_id");
        store_image = res_intent.getStringExtra("store_image");
        store_title = res_intent.getStringExtra("store_title");
        resturant_rate = res_intent.getStringExtra("resturant_rate");
        openclose = res_intent.getStringExtra("openclose");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = prefs.edit();
        // finish does not return from onCreate, so the view setup and the request below still run.
        // Only the preference clearing depends on delev.
        delev = prefs.getBoolean("delev", false);
        if (delev) {
            finish();
        }
        if (!delev) {
            // "order" holds a comma-separated list of preference keys. Each named key is removed,
            // then the list itself, and "talabak" is reset to 0. For example, "a,b" removes keys a
            // and b, so no earlier order carries into this store.
            String si = prefs.getString("order", null);
            if (si != null) {
                String[] arrOfStr = si.split(",");
                for (int i = 0; i < arrOfStr.length; i++) {
                    edit.remove(arrOfStr[i]);
                }
            }
            edit.remove("order");
            edit.putInt("talabak", 0);
            edit.remove("store_id");
            edit.remove("store_title");
            edit.remove("store_image");
            // The removals are applied first. The same editor then writes this store's id, title
            // and image, so these three keys hold the store now open.
            edit.apply();
            edit.putString("store_id", store_id);
            edit.putString("store_title", store_title);
            edit.putString("store_image", store_image);
            edit.apply();
        }
        // A running floating widget service is stopped when the menu opens. It is stopped the same
        // way in onDestroy and when a cancel is confirmed.
        if (FloatingWidgetService.actVisible) {
            stopService(new Intent(resturantmenu.this, FloatingWidgetService.class));
        }
        ImageView store_img = findViewById(R.id.mstore_image);
        // Picasso rejects an empty path, so a store without an image loads nothing.
        Picasso.with(getApplicationContext()).load(store_image.isEmpty() ? null : store_image).error(R.drawable.location_icon_large).into(store_img, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        });
        TextView store_titl = findViewById(R.id.mstore_title);
        store_titl.setText(store_title);
        rateres1 = findViewById(R.id.rateres1);
        rateres2 = findViewById(R.id.rateres2);
        rateres3 = findViewById(R.id.rateres3);
        rateres4 = findViewById(R.id.rateres4);
        rateres5 = findViewById(R.id.rateres5);
        res_rate = store_id + "K";
        old_rate = prefs.getInt(res_rate, 0);
        // "My_res" is a comma-separated list of store ids. The stars accept taps only when this
        // list contains the store's id. Otherwise, tapping the noorders layout shows a toast that
        // refuses the rating. When the key is absent, neither listener is set.
        String tx = prefs.getString("My_res", null);
        if (tx != null) {
            List<String> allres = Arrays.asList(tx.split(","));
            if (allres.contains(store_id)) {
                // rate
                rateres1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rateres1.setImageResource(R.drawable.rateon);
                        rateres2.setImageResource(R.drawable.rateoff);
                        rateres3.setImageResource(R.drawable.rateoff);
                        rateres4.setImageResource(R.drawable.rateoff);
                        rateres5.setImageResource(R.drawable.rateoff);
                        rate = 1;
                        dorate();
                    }
                });
                rateres2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rateres1.setImageResource(R.drawable.rateon);
                        rateres2.setImageResource(R.drawable.rateon);
                        rateres3.setImageResource(R.drawable.rateoff);
                        rateres4.setImageResource(R.drawable.rateoff);
                        rateres5.setImageResource(R.drawable.rateoff);
                        rate = 2;
                        dorate();
                    }
                });
                rateres3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rateres1.setImageResource(R.drawable.rateon);
                        rateres2.setImageResource(R.drawable.rateon);
                        rateres3.setImageResource(R.drawable.rateon);
                        rateres4.setImageResource(R.drawable.rateoff);
                        rateres5.setImageResource(R.drawable.rateoff);
                        rate = 3;
                        dorate();
                    }
                });
                rateres4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rateres1.setImageResource(R.drawable.rateon);
                        rateres2.setImageResource(R.drawable.rateon);
                        rateres3.setImageResource(R.drawable.rateon);
                        rateres4.setImageResource(R.drawable.rateon);
                        rateres5.setImageResource(R.drawable.rateoff);
                        rate = 4;
                        dorate();
                    }
                });

                rateres5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rateres1.setImageResource(R.drawable.rateon);
                        rateres2.setImageResource(R.drawable.rateon);
                        rateres3.setImageResource(R.drawable.rateon);
                        rateres4.setImageResource(R.drawable.rateon);
                        rateres5.setImageResource(R.drawable.rateon);
                        rate = 5;
                        dorate();
                    }
                });
            } else {
                LinearLayout noorders = findViewById(R.id.noorders);
                noorders.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(resturantmenu.this, "لايمكنك تقييم مطعم قبل الطلب منه", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        // The stars shown at first come from the intent's rating, not from old_rate. Only the
        // exact values 1 to 4 are matched; any other number, such as 0 or 7, lights all five. A
        // missing or non-numeric value makes parseInt throw.
        if (Integer.parseInt(resturant_rate) == 1) {
            rateres1.setImageResource(R.drawable.rateon);
            rateres2.setImageResource(R.drawable.rateoff);
            rateres3.setImageResource(R.drawable.rateoff);
            rateres4.setImageResource(R.drawable.rateoff);
            rateres5.setImageResource(R.drawable.rateoff);
        } else if (Integer.parseInt(resturant_rate) == 2) {
            rateres1.setImageResource(R.drawable.rateon);
            rateres2.setImageResource(R.drawable.rateon);
            rateres3.setImageResource(R.drawable.rateoff);
            rateres4.setImageResource(R.drawable.rateoff);
            rateres5.setImageResource(R.drawable.rateoff);
        } else if (Integer.parseInt(resturant_rate) == 3) {
            rateres1.setImageResource(R.drawable.rateon);
            rateres2.setImageResource(R.drawable.rateon);
            rateres3.setImageResource(R.drawable.rateon);
            rateres4.setImageResource(R.drawable.rateoff);
            rateres5.setImageResource(R.drawable.rateoff);
        } else if (Integer.parseInt(resturant_rate) == 4) {
            rateres1.setImageResource(R.drawable.rateon);
            rateres2.setImageResource(R.drawable.rateon);
            rateres3.setImageResource(R.drawable.rateon);
            rateres4.setImageResource(R.drawable.rateon);
            rateres5.setImageResource(R.drawable.rateoff);
        } else {
            rateres1.setImageResource(R.drawable.rateon);
            rateres2.setImageResource(R.drawable.rateon);
            rateres3.setImageResource(R.drawable.rateon);
            rateres4.setImageResource(R.drawable.rateon);
            rateres5.setImageResource(R.drawable.rateon);
        }
        url = getString(R.string.url);
        // The item lists are emptied before the request, so showList appends to empty lists.
        mall_store_id.clear();
        mall_store_title.clear();
        mall_store_price.clear();
        mall_store_image.clear();
        send();
    }

    /**
     * Runs once showList has saved the parsed items.
     */
    public void onstartone() {
        go();
    }

    /**
     * Parses the "mall_store" array into five parallel lists, where index i in each list belongs
     * to the same item. getString throws if any of the five fields is missing, and the screen then
     * closes as it does for a "0" reply.
     */
    protected void showList() {
        try {
            JSONObject jsonObj = new JSONObject(myJSON);
            peoples = jsonObj.getJSONArray("mall_store");
            // looping through all store items
            for (int i = 0; i < peoples.length(); i++) {
                JSONObject c = peoples.getJSONObject(i);
                mall_store_id.add(c.getString("mall_store_id"));
                mall_store_title.add(c.getString("mall_store_title"));
                mall_store_price.add(c.getString("mall_store_price"));
                mall_store_image.add(c.getString("mall_store_image"));
                cat.add(c.getString("cat"));
                more1 = i;
            }
            // Each list is saved as one comma-joined string with a trailing comma. For example,
            // ids ["7","9"] become "7,9,". Titles are joined with "belsavo" instead, so a comma
            // inside a title does not split it; the other values must not contain commas.
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < mall_store_id.size(); i++) {
                stringBuilder.append(mall_store_id.get(i)).append(",");
            }
            StringBuilder stringBuilder1 = new StringBuilder();
            for (int i = 0; i < mall_store_id.size(); i++) {
                stringBuilder1.append(mall_store_title.get(i)).append("belsavo");
            }
            StringBuilder stringBuilder2 = new StringBuilder();
            for (int i = 0; i < mall_store_id.size(); i++) {
                stringBuilder2.append(mall_store_price.get(i)).append(",");
            }
            StringBuilder stringBuilder3 = new StringBuilder();
            for (int i = 0; i < mall_store_id.size(); i++) {
                stringBuilder3.append(mall_store_image.get(i)).append(",");
            }
            StringBuilder stringBuilder4 = new StringBuilder();
            for (int i = 0; i < mall_store_id.size(); i++) {
                stringBuilder4.append(cat.get(i)).append(",");
            }
            // apply writes to disk in the background, but prefs shows the new values at once,
            // before onstartone builds the adapter.
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("mall_store_id", stringBuilder.toString());
            edit.putString("mall_store_title", stringBuilder1.toString());
            edit.putString("mall_store_price", stringBuilder2.toString());
            edit.putString("mall_store_image", stringBuilder3.toString());
            edit.putString("cat", stringBuilder4.toString());
            edit.apply();
            // The loading dialog closes and the grid fills only after parsing succeeds.
            onstartone();

        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that can't be read is treated like "0": the screen closes.
            showDialogd = false;
            loadingDialog.dismessDialog();
            finish();
        }
    }

    /**
     * Requests this store's items with task "3" on a background thread. The reply is handled on
     * the main thread: exactly "0" closes the screen, and any other text goes to showList.
     */
    public void send() {
        class GetDataJSON extends AsyncTask<Void, Void, String> {

            @Override
            protected String doInBackground(Void... params) {
                RequestHandler rh = new RequestHandler();
                HashMap<String, String> param = new HashMap<>();
                param.put("task", "3");
                param.put("store_id", store_id);
                // The reply string from sendPostRequest becomes the argument of onPostExecute
                // unchanged.
                return rh.sendPostRequest(url, param);
            }

            @Override
            protected void onPostExecute(String s) {
                myJSON = s;
                if (!myJSON.equals("0")) {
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

    /**
     * Looks up the grid, closes the loading dialog and attaches the adapter. It must run after
     * showList has saved the items.
     */
    public void go() {
        stgv = findViewById(R.id.resturantm);
        showDialogd = false;
        loadingDialog.dismessDialog();
        refresh();
    }

    public void refresh() {

        // The adapter gets only the activity and the application, not the lists. Each call to
        // refresh builds a new adapter.
        mAdapter = new resturantmenuadapter(resturantmenu.this, resturantmenu.this.getApplication());
        stgv.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        stgv.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {

            @Override
            public void onLoadmore() {
            }
        });
    }

    /**
     * When delev is false, this runs the same clearing as onCreate, so the order and the store
     * keys do not outlive the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedPreferences.Editor edit = prefs.edit();
        if (!delev) {
            String si = prefs.getString("order", null);
            if (si != null) {
                String[] arrOfStr = si.split(",");
                for (int i = 0; i < arrOfStr.length; i++) {
                    edit.remove(arrOfStr[i]);
                }
            }
            edit.remove("order");
            edit.putInt("talabak", 0);
            edit.remove("store_id");
            edit.remove("store_title");
            edit.remove("store_image");
            edit.apply();
        }
        if (FloatingWidgetService.actVisible) {
            stopService(new Intent(resturantmenu.this, FloatingWidgetService.class));
        }
    }

    @Override
    public void onBackPressed() {
        // A positive "talabak" count means an order is in progress, so back asks for confirmation
        // instead of leaving.
        int talabak = prefs.getInt("talabak", 0);
        if (talabak > 0) {
            cancels();
        } else {
            SharedPreferences.Editor edit = prefs.edit();
            // With no pending order, only the three store keys are removed before the screen
            // closes.
            if (!delev) {
                edit.remove("store_id");
                edit.remove("store_title");
                edit.remove("store_image");
                edit.apply();
            }
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Shows a confirmation dialog. OK clears the whole order as onCreate does, stops the floating
     * widget, opens resturants and closes this screen. The negative button only dismisses the
     * dialog and keeps the order.
     */
    public void cancels() {
        AlertDialog.Builder builder = new AlertDialog.Builder(resturantmenu.this, R.style.MyAlertDialogStyle);
        builder.setTitle("تنبيه");
        builder.setMessage("ملاحظة سيتم الغاء طلبك").setCancelable(true).setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                SharedPreferences.Editor edit = prefs.edit();
                String si = prefs.getString("order", null);
                if (si != null) {
                    String[] arrOfStr = si.split(",");
                    for (int i = 0; i < arrOfStr.length; i++) {
                        edit.remove(arrOfStr[i]);
                    }
                }
                edit.remove("order");
                edit.putInt("talabak", 0);
                edit.remove("store_id");
                edit.remove("store_title");
                edit.remove("store_image");
                edit.apply();
                if (FloatingWidgetService.actVisible) {
                    stopService(new Intent(resturantmenu.this, FloatingWidgetService.class));
                }
                Intent subIntent = new Intent(resturantmenu.this, resturants.class);
                startActivity(subIntent);
                finish();
            }
        }).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends the tapped rating as task "5". If this device rated the store before, only the
     * difference from old_rate is sent, with count "0". Otherwise the full rate is sent with count
     * "1". For example, old_rate 3 and a tap on 5 send rate "2" and count "0"; a first tap on 4
     * sends "4" and "1".
     */
    public void dorate() {
        class submit extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Runs on the main thread after the request returns, whatever the reply. The new
                // rate becomes old_rate and is saved under res_rate, so the next tap sends a
                // difference, and so does the next visit.
                old_rate = rate;
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt(res_rate, rate);
                edit.apply();
            }

            @Override
            protected String doInBackground(Void... voids) {
                RequestHandler rh = new RequestHandler();
                HashMap<String, String> param = new HashMap<String, String>();
                // rate and old_rate are read when the background task runs, on a thread other than
                // the one where the star listeners set them.
                if (old_rate > 0) {
                    int diff = rate - old_rate;
                    Rat = String.valueOf(diff);
                    CO = "0";
                } else {
                    Rat = String.valueOf(rate);
                    CO = "1";
                }
                param.put("task", "5");
                param.put("store_id", store_id);
                param.put("rate", Rat);
                param.put("count", CO);
                String result = rh.sendPostRequest(url, param);
                return result;
            }
        }
        submit g = new submit();
        g.execute();
    }

    @Override
    public void onResume() {
        // Reads the flag again each time the screen returns to the foreground, so a "delev" value
        // saved while the screen was hidden closes it.
        delev = prefs.getBoolean("delev", false);
        if (delev) {
            finish();
        }
        super.onResume();
    }
}
