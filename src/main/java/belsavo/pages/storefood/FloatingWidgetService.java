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
 * the cart's rows (faturaadaptor) and a button that opens the order form (talab).
 */
public class FloatingWidgetService extends Service {
    public static boolean actVisible;
    WindowManager windowManager;
    View mFloatingView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        actVisible = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.floating_widget, null);
        ((TextView) mFloatingView.findViewById(R.id.widget_count)).setText("طلبك : " + prefs.getInt("talabak", 0));
        ((TextView) mFloatingView.findViewById(R.id.widget_total)).setText("المجموع : " + prefs.getString("Subtutals", "0"));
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFloatingView != null) {
            windowManager.removeView(mFloatingView);
        }
        actVisible = false;
    }
}
