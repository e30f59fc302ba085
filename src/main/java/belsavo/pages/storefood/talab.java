/*
 * Runs checkout for a food order. When a connection exists, it reads the saved user profile and
 * cart from the default SharedPreferences, flattens the cart into "belsavo"-joined columns and
 * fills in the form. Submitting validates four fields, saves the profile, makes sure a location is
 * known, shows a loading dialog and posts the whole order as one parameter on a background task.
 * Calls run in order onCreate, submitForm, launchFinished, send, onPostExecute and notf; they
 * share the fields filled in onCreate. A response other than "0" records the order and opens
 * talabak, while "0" rebuilds the screen.
 */
package belsavo.pages.storefood;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

import org.json.JSONArray;

public class talab extends AppCompatActivity {
    /**
     * Server address taken from R.string.bay in onCreate and used by the POST in send.
     */
    public String url;
    EditText state;
    EditText name;
    EditText phone;
    EditText street;
    EditText option;
    Button btnSignUp;
    /**
     * Raw server reply: "0" means failure, and any other value is saved as fatura_id.
     */
    String myJSON;
    LoadingDialog loadingDialog;
    SharedPreferences prefs;

    /**
     * Each mall_store_ column, and sub_price, holds one value per cart record joined by "belsavo",
     * so the same position in each column describes the same record.
     */
    String mall_store_id;
    String mall_store_title;
    String mall_store_price;
    String mall_store_qty;
    String mall_store_option;
    String Subtutals;
    String sub_price;
    /**
     * Delivery point as "lat_lng", built from latitude, an underscore and longitude; empty means
     * none is saved yet.
     */
    String latlngs;
    String user_name;
    String user_email;
    String user_phone;
    String user_street;
    String user_state;
    String order;
    String store_title;
    String store_id;
    /**
     * The int preference "talabak" held as text, "0" when unset.
     */
    String talabak;
    Context context;
    JSONArray peoples = null;
    TextInputLayout inputLayoutname;
    TextInputLayout inputLayoutoption;
    TextInputLayout inputLayoutphone;
    TextInputLayout inputLayoutstreet;
    TextInputLayout inputLayoutstate;
    TimePicker timepicker;
    /**
     * True from when the loading dialog opens until the reply arrives.
     */
    Boolean showDialogd = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        context = getApplicationContext();
        // Without a connection only the retry layout is shown. Its button calls recreate, which
        // runs this check again.
        if (DetectConnection.checkInternetConnection(context)) {
            setContentView(R.layout.talab);
            loadingDialog = new LoadingDialog(this);
            timepicker = findViewById(R.id.timePicker);
            timepicker.setIs24HourView(true);

            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            user_email = prefs.getString("user_email", "");
            user_name = prefs.getString("user_name", "");
            user_phone = prefs.getString("user_phone", "");
            user_street = prefs.getString("user_street", "");
            user_state = prefs.getString("user_state", "");
            Subtutals = prefs.getString("Subtutals", "");
            order = prefs.getString("order", "");
            latlngs = prefs.getString("latlngs", "");
            store_id = prefs.getString("store_id", "");
            store_title = prefs.getString("store_title", "");
            talabak = String.valueOf(prefs.getInt("talabak", 0));
            // "order" lists preference keys, and each key holds a comma record: id, title, price,
            // qty, subtotal. Each column is joined across records with "belsavo". For example,
            // "5,Tea,2,3,6" and "8,Cake,4,1,4" give mall_store_id "5belsavo8" and mall_store_qty
            // "3belsavo1". Every record needs at least five comma fields; the last three are
            // counted from the end, so a comma inside a title stays in it.
            String[] orderArray = order.split(",");
            for (int i = 0; i < orderArray.length; i++) {

                String record = prefs.getString(orderArray[i], "");
                String[] fields = record.split(",");
                int n = fields.length;
                String title = talabakItem.title(fields);

                // The first record starts each column, so no column begins with "belsavo".
                if (i == 0) {
                    mall_store_id = fields[0];
                    mall_store_title = title;
                    mall_store_price = fields[n - 3];
                    mall_store_qty = fields[n - 2];
                    sub_price = fields[n - 1];
                } else {
                    mall_store_id = mall_store_id + "belsavo" + fields[0];
                    mall_store_title = mall_store_title + "belsavo" + title;
                    mall_store_price = mall_store_price + "belsavo" + fields[n - 3];
                    mall_store_qty = mall_store_qty + "belsavo" + fields[n - 2];
                    sub_price = sub_price + "belsavo" + fields[n - 1];
                }
            }
            url = getString(R.string.bay);

            inputLayoutname = findViewById(R.id.input_layout_names);
            name = findViewById(R.id.input_names);
            // Fields start with the saved profile, while the option note starts blank.
            name.setText(user_name);
            inputLayoutphone = findViewById(R.id.input_layout_phones);
            phone = findViewById(R.id.input_phones);
            phone.setText(user_phone);
            inputLayoutstate = findViewById(R.id.input_layout_state);
            state = findViewById(R.id.input_state);
            state.setText(user_state);
            inputLayoutstreet = findViewById(R.id.input_layout_street);
            street = findViewById(R.id.input_street);
            street.setText(user_street);
            inputLayoutoption = findViewById(R.id.input_layout_option);
            option = findViewById(R.id.input_option);
            btnSignUp = findViewById(R.id.btn_signup);

            // register textwatchers
            name.addTextChangedListener(new MyTextWatcher(name));
            // Each watcher revalidates only the field it wraps after every edit, so its error
            // appears or clears as the user types. The option field has no watcher and may stay
            // empty.
            phone.addTextChangedListener(new MyTextWatcher(phone));
            state.addTextChangedListener(new MyTextWatcher(state));
            street.addTextChangedListener(new MyTextWatcher(street));
            btnSignUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitForm();
                }
            });
        } else {
            setContentView(R.layout.nointernet);
            final Button nonet = findViewById(R.id.nonet);
            nonet.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    recreate();
                }
            });
        }
    }

    /**
     * Validating form
     */
    private void submitForm() {
        // Check validate
        if (!validatename()) {
            return;
        }
        // Checks run in order name, phone, street, state and stop at the first empty field, so
        // only that field gets an error and focus.
        if (!validatephone()) {
            return;
        }
        if (!validatestreet()) {
            return;
        }
        if (!validatestate()) {
            return;
        }

        // Field values replace the ones loaded in onCreate, so send posts what was typed, not what
        // was saved earlier.
        user_name = name.getText().toString();
        user_phone = phone.getText().toString();
        user_street = street.getText().toString();
        user_state = state.getText().toString();
        mall_store_option = option.getText().toString();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_name", user_name);
        editor.putString("user_email", user_email);
        editor.putString("user_street", user_street);
        editor.putString("user_state", user_state);
        // Only the saved phone is reduced to digits, so "(0770) 12-3" is stored as "0770123". The
        // order still sends the text exactly as typed.
        editor.putString("user_phone", user_phone.replaceAll("[^0-9]", ""));
        editor.apply();
        launchFinished();
    }


    /**
     * The soft keyboard is forced visible only when the field actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * The text is trimmed, so spaces alone count as empty. setErrorEnabled(false) removes the
     * error shown by an earlier failed check.
     */
    private boolean validatename() {
        if (name.getText().toString().trim().isEmpty()) {
            inputLayoutname.setError("الاسم");
            requestFocus(name);
            return false;
        } else {
            inputLayoutname.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validatephone() {
        if (phone.getText().toString().trim().isEmpty()) {
            inputLayoutphone.setError("موبايل");
            requestFocus(phone);
            return false;
        } else {
            inputLayoutphone.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validatestreet() {
        if (street.getText().toString().trim().isEmpty()) {
            inputLayoutstreet.setError("المنطقة - الشارع : ");
            requestFocus(street);
            return false;
        } else {
            inputLayoutstreet.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validatestate() {
        if (state.getText().toString().trim().isEmpty()) {
            inputLayoutstate.setError("بجانب بقالية... سوبرماركت..");
            requestFocus(state);
            return false;
        } else {
            inputLayoutstate.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * One watcher per field, holding the view it watches so afterTextChanged can pick that field's
     * check.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void afterTextChanged(Editable editable) {
            // Ids not listed here, the option field's included, trigger no check.
            switch (view.getId()) {
                case R.id.input_names:
                    validatename();
                    break;
                case R.id.input_phones:
                    validatephone();
                    break;
                case R.id.input_street:
                    validatestreet();
                    break;
                case R.id.input_state:
                    validatestate();
                    break;
            }
        }
    }

    private void launchFinished() {
        // With no saved delivery point, the device's last known location is sent as "lat_lng".
        if (latlngs.isEmpty()) {
            // Without location permission this asks for it with request code 1 and returns before
            // the dialog or the send, so no order goes out on this press.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                return;
            }
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Enabled providers are tried in turn, and the first last-known fix is used and saved,
            // so later orders skip this lookup. A fix at 33.3, 44.4 gives "33.3_44.4". With no fix
            // on any provider, latlngs stays empty and the order is still sent.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    latlngs = location.getLatitude() + "_" + location.getLongitude();
                    prefs.edit().putString("latlngs", latlngs).apply();
                    break;
                }
            }
        }
        // The dialog opens before the task starts and closes in onPostExecute on either outcome.
        loadingDialog.startLoadingDialog();
        showDialogd = true;
        send();
    }

    public void send() {
        class GetDataJSON extends AsyncTask<Void, Void, String> {

            @Override
            protected String doInBackground(Void... params) {
                RequestHandler rh = new RequestHandler();
                HashMap<String, String> param = new HashMap<String, String>();
                // Hour and minute are not zero-padded, so 09:05 is sent as "9:5".
                String time = (timepicker.getCurrentHour() + ":" + timepicker.getCurrentMinute());
                // Sixteen values joined by "bami" in a fixed order, from name through to email, go
                // out as one "user_id" parameter. The cart columns inside stay joined by
                // "belsavo", so the server must split on both.
                param.put("user_id", user_name + "bami" + user_phone + "bami" + user_state + "bami" + user_street + "bami" + latlngs + "bami" + time + "bami" + store_id + "bami" + mall_store_id + "bami" + mall_store_title + "bami" + mall_store_price + "bami" + mall_store_qty + "bami" + sub_price + "bami" + Subtutals + "bami" + mall_store_option + "bami" + talabak + "bami" + user_email);

                String result = rh.sendPostRequest(url, param);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                myJSON = result;
                if (!myJSON.equals("0")) {
                    SharedPreferences.Editor editor = prefs.edit();
                    // My_res is a comma list of store ids ordered from. Each success appends the
                    // id even if it is already there, so two orders from store 4 give "4,4".
                    String My_res_old = prefs.getString("My_res", null);
                    if (My_res_old == null) {
                        editor.putString("My_res", store_id);
                    } else {
                        My_res_old = My_res_old + "," + store_id;
                        editor.putString("My_res", My_res_old);
                    }
                    editor.putString("fatura_id", myJSON);
                    // Records that a delivery is pending, next to the invoice id saved above.
                    editor.putBoolean("delev", true);
                    editor.apply();
                    showDialogd = false;
                    loadingDialog.dismessDialog();
                    notf();
                } else {
                    showDialogd = false;
                    loadingDialog.dismessDialog();
                    // Rebuilding reruns onCreate, which refills the form from the profile already
                    // saved in submitForm.
                    recreate();

                }
            }
        }
        GetDataJSON g = new GetDataJSON();
        g.execute();
    }

    /**
     * Posts a confirmation that opens talabak when tapped, then opens talabak directly and closes
     * this screen, so Back does not return to the finished form.
     */
    public void notf() {
        Intent intent = new Intent(this, talabak.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent be used once only.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // notification sound bundled with the app
        Uri notSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/" + R.raw.alert);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id, so a later order's notification replaces the earlier one.
        int NOTIFICATION_ID = 1;
        String CHANNEL_ID = "my_channel_id_01";
        Bitmap picture = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launchers);
        // Channels exist only from Android 8, where the channel's sound, lights and vibration
        // apply. On older versions the builder's sound and defaults are used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "My Notifications";
            String Description = "Channel description";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(Description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.WHITE);
            // Pattern in milliseconds: no delay, 1000 on, 500 off, 1000 on.
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);
            mChannel.setSound(notSound, new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build());
            mNotificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("Hearty365")
                .setLargeIcon(picture)
                .setSound(notSound)
                .setContentTitle("تم تسجيل طلبك")
                .setContentText("تم تسجيل طلبك سيتم الاتصال بك لتأكيد الطلب")
                .setContentInfo("عرض")
                .setContentIntent(pIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        final Intent siticsIntent = new Intent(this, talabak.class);
        startActivity(siticsIntent);
        finish();
    }
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
