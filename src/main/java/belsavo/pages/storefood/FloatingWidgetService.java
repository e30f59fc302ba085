package belsavo.pages.storefood;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The floating cart: an overlay with the cart's item count and total. Tapping it shows or hides
 * the cart's rows (faturaadaptor) and a button that opens the order form (talab). It follows the
 * saved cart, and closes once the cart is empty or an order is under way ("delev").
 */
public class FloatingWidgetService extends Service {
    public static boolean actVisible;
    WindowManager windowManager;
    View mFloatingView;
    SharedPreferences prefs;
    // Kept in a field: SharedPreferences holds its listeners weakly.
    final SharedPreferences.OnSharedPreferenceChangeListener cartListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            showCart();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        actVisible = true;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.floating_widget, null);
        final View panel = mFloatingView.findViewById(R.id.widget_panel);
        mFloatingView.findViewById(R.id.widget_bubble).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panel.getVisibility() == View.VISIBLE) {
                    panel.setVisibility(View.GONE);
                } else {
                    ((ListView) mFloatingView.findViewById(R.id.widget_list))
                            .setAdapter(new faturaadaptor(FloatingWidgetService.this, getApplication()));
                    panel.setVisibility(View.VISIBLE);
                }
            }
        });
        mFloatingView.findViewById(R.id.widget_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.setVisibility(View.GONE);
                startActivity(new Intent(FloatingWidgetService.this, talab.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(mFloatingView, params);
        prefs.registerOnSharedPreferenceChangeListener(cartListener);
        showCart();
    }

    /** Shows the saved cart's count and total, or closes once the cart is empty or an order is under way. */
    void showCart() {
        if (prefs.getInt("talabak", 0) == 0 || prefs.getBoolean("delev", false)) {
            stopSelf();
            return;
        }
        ((TextView) mFloatingView.findViewById(R.id.widget_count)).setText("طلبك : " + prefs.getInt("talabak", 0));
        ((TextView) mFloatingView.findViewById(R.id.widget_total)).setText("المجموع : " + prefs.getString("Subtutals", "0"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        prefs.unregisterOnSharedPreferenceChangeListener(cartListener);
        if (mFloatingView != null) {
            windowManager.removeView(mFloatingView);
        }
        actVisible = false;
    }
}
