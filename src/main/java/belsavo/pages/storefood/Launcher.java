/*
 * Decides which screen the app opens on. It first updates the security provider and prepares TLS
 * 1.2, then checks for a connection; with none it shows a retry screen that reruns the whole
 * activity. With a connection it reads flags from the default preferences: a set block flag shows
 * a block message. Otherwise it requests the Firebase instance token after 2 s if none is stored,
 * shows a name/phone form when either is missing, and otherwise forwards to talabak when delev is
 * set or to city. The prefs field is assigned only on the connected path, and submitForm and the
 * token listener both write through it.
 */
package belsavo.pages.storefood;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class Launcher extends AppCompatActivity  {

    /**
     * Default preferences shared with the other screens through keys such as block, delev,
     * fatura_id and user_email.
     */
    SharedPreferences prefs;
    private TextInputLayout inputLayoutname, inputLayoutphone;
    private EditText name, phone;
    Button btnSignUp;
    /**
     * Holds the stored token under the key user_email. submitForm saves whatever value it has at
     * that moment, so a form sent before the token arrives stores the empty string; the listener's
     * later apply then overwrites it with the token.
     */
    String user_email="";
    String user_name;
    String user_phone;
    public String url;
    Boolean block;
    Boolean delev;
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // make sure an up-to-date security provider with TLS 1.2 is available
        try {
            ProviderInstaller.installIfNeeded(getApplicationContext());
            // Asks for a TLS 1.2 context and initializes it with the default key managers, trust
            // managers and random source; creating an engine shows the protocol can be used. Any
            // failure is only printed and startup goes on.
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException
                | GooglePlayServicesNotAvailableException
                | NoSuchAlgorithmException
                | KeyManagementException e) {
            e.printStackTrace();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        context=getApplicationContext();
        // Only the connected branch assigns prefs, so every code path that writes preferences
        // starts from here.
        boolean ConnectedOrConnecting=DetectConnection.checkInternetConnection(context);
        if(ConnectedOrConnecting) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Both flags default to false, so a fresh install goes on to the sign-up check.
            block = prefs.getBoolean("block", false);
            delev= prefs.getBoolean("delev", false);
            if (block) {
                // With no stored fatura_id, string concatenation shows the text null in the
                // message.
                String fatura_id = prefs.getString("fatura_id", null);
                setContentView(R.layout.block);
                // Inside this branch the local TextView named block hides the Boolean field of the
                // same name.
                TextView block = findViewById(R.id.block);
                block.setText("لقد تم حظرك لعدم استلامك طلبك رقم : " + fatura_id);
            } else {
                user_email = prefs.getString("user_email", "");
                user_name = prefs.getString("user_name", "");
                user_phone = prefs.getString("user_phone", "");
                url = getString(R.string.url);
                if(user_email.isEmpty()) {
                    // The no-argument Handler posts to the main thread after 2000 ms; the
                    // name/phone check below runs at once without waiting for the token.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is not tied to this activity, so the token is saved
                            // even when the activity has already gone on to the next screen.
                            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                                @Override
                                public void onSuccess(InstanceIdResult instanceIdResult) {
                                    user_email = instanceIdResult.getToken();
                                    // An empty token is not saved; recreate reruns onCreate, which
                                    // schedules a new request because user_email is still empty.
                                    if (!user_email.equals("")) {
                                        SharedPreferences.Editor prefEditor = prefs.edit();
                                        prefEditor.putString("user_email", user_email);
                                        prefEditor.apply();
                                    } else {
                                        recreate();
                                    }
                                }
                            });
                        }
                    }, 2000);
                }
                // If either stored value is empty the form is shown; only when both are present is
                // the form skipped.
                if (user_name.isEmpty() || user_phone.isEmpty()) {
                    setContentView(R.layout.launcher);
                    inputLayoutname = findViewById(R.id.input_layout_name);
                    name = findViewById(R.id.input_name);
                    inputLayoutphone = findViewById(R.id.input_layout_phone);
                    phone = findViewById(R.id.input_phone);
                    btnSignUp = findViewById(R.id.btn_signup);
                    // Each watcher revalidates its own field on every edit, so an error set by
                    // submitForm clears as soon as text is typed.
                    name.addTextChangedListener(new MyTextWatcher(name));
                    phone.addTextChangedListener(new MyTextWatcher(phone));
                    btnSignUp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submitForm();
                        }
                    });
                } else {
                    // Either way this activity finishes, so Back does not return to the launcher.
                    if(delev){
                        Intent intent=new Intent(this,talabak.class);
                        startActivity(intent);
                        finish();
                    }else {
                        launchFinished();
                    }
                }
            }
        }else{
            setContentView(R.layout.nointernet);
            Button nonet=findViewById(R.id.nonet);
            nonet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Recreating reruns the provider setup and the connection check from the
                    // start.
                    recreate();
                }
            });
        }

    }

    /**
     * Stops at the first invalid field, so when both are empty only the name shows an error and
     * takes focus. The phone is stored with every non-digit removed: "+20 100-123" is saved as
     * "20100123", while the user_phone field keeps the typed text.
     */
    private void submitForm() {
        if (!validatename()) {
            return;
        }

        if (!validatephone()) {
            return;
        }
        user_name = name.getText().toString();
        user_phone = phone.getText().toString();
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("user_name", user_name);
        prefEditor.putString("user_email", user_email);
        prefEditor.putString("user_phone", user_phone.replaceAll("[^0-9]", ""));
        prefEditor.apply();
        launchFinished();
    }

    /**
     * Forces the soft keyboard to stay visible, but only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Whitespace-only input counts as empty. Because the watcher calls this on every edit,
     * clearing the field refocuses it and shows the error again; valid text turns error display
     * off.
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
    /**
     * Same rule as validatename for the phone; any non-blank text passes, since digits are
     * filtered only when saving.
     */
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

    /**
     * Dispatches on the watched view's id, so one class serves both fields; a view with any other
     * id is ignored.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.input_name:
                    validatename();
                    break;
                case R.id.input_phone:
                    validatephone();
                    break;
            }
        }
    }

    /**
     * Opens city and finishes this activity so it leaves the back stack.
     */
    private void launchFinished() {
        Intent intent = new Intent(this, city.class);
        startActivity(intent);
        finish();
    }
    
}
