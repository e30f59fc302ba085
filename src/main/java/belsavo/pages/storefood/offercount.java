/*
 * Shows one store offer and lets the user raise or lower its quantity, keeping a cart in the
 * default SharedPreferences. The key "order" holds a comma-separated list of item ids. Each id
 * keys a record "id,title,price,qty,lineTotal". "talabak" holds the number of ids and "Subtutals"
 * the sum of line totals. onCreate clears any earlier cart and saves the store details, unless the
 * "delev" flag is set, in which case the activity finishes. The plus and minus handlers rewrite
 * the current item, recompute the subtotal from the other records and stop or start
 * FloatingWidgetService. Back with items asks before clearing the cart, and onDestroy clears it
 * when delev is false.
 */
package belsavo.pages.storefood;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One instance handles one offer, identified by mall_store_id. Other items already in the cart are
 * read back from prefs and kept in the totals.
 */
public class offercount extends AppCompatActivity {

    /**
     * Filled from Intent extras in onCreate. mall_store_price is parsed with Integer.parseInt on
     * every click, so it must be an integer string, or the click throws NumberFormatException.
     */
    String  mall_store_id,mall_store_title,mall_store_price,mall_store_body,store_id,store_title,store_image;
    Context mContext;
    /**
     * The displayed quantity is the only count the handlers use: each click parses this text, so
     * it must always hold a plain integer.
     */
    TextView menu_qty;
    /**
     * Rebuilt from scratch on each minus click as the order list without the current item.
     */
    String minsorder;
    SharedPreferences prefs;
/**
 * Read from prefs in onCreate and onResume. When true the activity finishes, and onDestroy and
 * onBackPressed leave the stored cart alone.
 */
boolean delev;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offercount);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        mContext=this;

        store_id=getIntent().getStringExtra("store_id");
        store_title=getIntent().getStringExtra("store_title");
        mall_store_id =getIntent().getStringExtra("mall_store_id");
        mall_store_title =getIntent().getStringExtra("mall_store_title");
        mall_store_body=getIntent().getStringExtra("mall_store_body");
        mall_store_price =getIntent().getStringExtra("mall_store_price");



        // The image URL comes from the "mall_store_image" extra but is saved under the key
        // "store_image".
        store_image=getIntent().getStringExtra("mall_store_image");

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = prefs.edit();


        // finish() does not return from onCreate, so the views below are still set up when delev
        // is true.
        delev = prefs.getBoolean("delev", false);
        if(delev)finish();
        // Starting a new offer drops the previous cart. Every item record listed in "order" is
        // removed, then the list, the count and the store keys. The second apply writes this
        // store's details.
        if(!delev) {
            String orders= prefs.getString("order", null);
            if (orders != null) {
                String[] oldorder = orders.split(",");
                for (int i = 0; i < oldorder.length; i++) {
                    edit.remove(oldorder[i]);
                }
            }
            edit.remove("order");
            edit.putInt("talabak",0);
            edit.remove("store_id");
            edit.remove("store_title");
            edit.remove("store_image");
            edit.apply();


            edit.putString("store_id", store_id);
            edit.putString("store_title", store_title);
            edit.putString("store_image", store_image);
            edit.apply();
        }

        // A floating widget left from an earlier cart is stopped, since the cart was just cleared.
        if(FloatingWidgetService.actVisible){
            Intent FloatingWidget =new Intent(this, FloatingWidgetService.class);
            stopService(FloatingWidget);
        }

        ImageView mstore_image   =  findViewById(R.id.mstore_image);
        // A failed load shows location_icon_large; the callbacks do nothing.
        // Picasso rejects an empty path, so an offer without an image loads nothing.
        Picasso.with(getApplicationContext()).load(store_image.isEmpty() ? null : store_image).error(R.drawable.location_icon_large).into(mstore_image, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        });


        TextView mstore_title   =  findViewById(R.id.mstore_title);
        mstore_title.setText(store_title);

        TextView bodyss   =  findViewById(R.id.bodyss);
        bodyss.setText(mall_store_body);

        ImageView plusmenu  =  findViewById(R.id.plus);
        ImageView mins  =  findViewById(R.id.mins);

        menu_qty   =  findViewById(R.id.menu_qty);


        TextView menu_title   =  findViewById(R.id.menu_title);

        TextView menu_price   =  findViewById(R.id.menu_price);

            menu_title.setText(mall_store_title);
            menu_price.setText(mall_store_price);




        // Adds one to the quantity, rewrites this item's record and recomputes the subtotal. It
        // then shows the widget only on API 23+ with overlay permission.
        plusmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Example: the display shows 2, so qty_ is 3. With mall_store_price "5" the line
                // total is 15. If one other item has line total 10, Subtutals becomes 25.
                int qty_=Integer.parseInt(menu_qty.getText().toString())+1;
                menu_qty.setText(String.valueOf(qty_));



                String orders= prefs.getString("order", null);
                // minus leaves an empty list after its last item, which holds no items either
                if ("".equals(orders)) orders = null;
                if (orders != null) {

                    String[] oldorder = orders.split(",");

                    int oldSubtulals=0;

                    for (int i = 0; i < oldorder.length; i++) {
                        if(!oldorder[i].equals(mall_store_id)) {
                            String old = prefs.getString(oldorder[i], null);
                            if (old != null) {
                                String[] orderdetails = old.split(",");
                                if(orderdetails.length>0) {
                                    // Each item is stored under its own id as
                                    // "id,title,price,qty,lineTotal", so the last field is the
                                    // line total, also when a title contains a comma. This loop
                                    // sums every other item's line total; the current item is
                                    // added back from the new quantity.
                                    oldSubtulals = oldSubtulals + Integer.parseInt( orderdetails[orderdetails.length - 1]);
                                }
                            }
                        }
                    }


                    // The subtotal is the other items' sum plus this item's new line total. It is
                    // not an increment of the old Subtutals value, so it cannot drift from the
                    // records.
                    String suplust = String.valueOf(oldSubtulals + Integer.parseInt( mall_store_price) * qty_);
                    String price1q = String.valueOf(Integer.parseInt( mall_store_price) * qty_);


                    // The id is appended only when absent, so the list has no duplicates and
                    // talabak counts distinct items.
                    if(!Arrays.asList(oldorder).contains(mall_store_id)) {
                        orders = orders+","+ mall_store_id;
                    }

                    SharedPreferences.Editor edit = prefs.edit();

                    edit.putString( mall_store_id, mall_store_id+","+ mall_store_title+","+ mall_store_price+","+ qty_+","+price1q);
                    edit.putString("order",orders);
                    edit.putInt("talabak", orders.split(",").length);
                    edit.putString("Subtutals",suplust);
                    edit.apply();


                } else {

                    // With no list yet, this item alone starts the cart, and its line total is the
                    // whole subtotal.
                    String neworder =  mall_store_id;

                    String price1 = String.valueOf(Integer.parseInt( mall_store_price) * qty_);


                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString( mall_store_id, mall_store_id+","+ mall_store_title+","+ mall_store_price+","+ qty_+","+price1);
                    edit.putString("order", neworder);
                    edit.putInt("talabak", neworder.split(",").length);
                    edit.putString("Subtutals", price1);
                    edit.apply();



                }





                // Below API 23 no widget is started or stopped here; the prefs are still updated.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (Settings.canDrawOverlays(mContext)) {


                        // A widget already showing is stopped and started again rather than left
                        // running. Otherwise it is started fresh.
                        if(FloatingWidgetService.actVisible){
                            Intent intent =new Intent(offercount.this, FloatingWidgetService.class);
                            mContext.stopService(intent);

                            Intent intent2 =new Intent(offercount.this, FloatingWidgetService.class);
                            mContext.startService(intent2);

                        }else{
                            Intent intent =new Intent(offercount.this, FloatingWidgetService.class);
                            mContext.startService(intent);
                        }

                    } else {


                        // Without overlay permission a toast is shown and the system overlay
                        // settings screen for this package opens. The cart change above is already
                        // saved.
                        Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
                        Toast.makeText(mContext,"الرحاء اعطاء تطبيق طلبك التصريح لتسجيل طلبك",Toast.LENGTH_SHORT).show();
                        mContext.startActivity(myIntent);




                    }
                }




            }
        });

            // Removes one from the quantity. At zero the item leaves the cart; otherwise its
            // record is rewritten.
            mins.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int qty = Integer.parseInt(menu_qty.getText().toString());
                    // At zero there is nothing to remove; returning leaves prefs and the
                    // display untouched.
                    if (qty == 0) return;

                    qty -= 1;

                    // With no stored list, the default "" splits into one empty entry. It matches
                    // no item, so minsorder stays empty.
                    String[] order = prefs.getString("order", "").split(",");
                    minsorder = "";
                    List<String> mNewListWithOutStrUrl = new ArrayList<>();
                    int oldSubtulals = 0;
                    // One pass sums the line totals of every other item and collects their ids.
                    // The current id is dropped here and appended again at the end when the
                    // quantity stays above zero, so a changed item moves to the end of the list.
                    for (int i = 0; i < order.length; i++) {
                        if (!order[i].equals(mall_store_id)) {
                            String old = prefs.getString(order[i], null);
                            if (old != null) {
                                String[] orderdetails = old.split(",");
                                if (orderdetails.length > 0) {
                                    oldSubtulals = oldSubtulals + Integer.parseInt(orderdetails[orderdetails.length - 1]);
                                }

                            }
                        }

                        if (!order[i].equals(mall_store_id)) {
                            mNewListWithOutStrUrl.add(order[i]);
                        }
                    }
                    for (int i = 0; i < mNewListWithOutStrUrl.size(); i++) {
                        if (i == 0) {
                            minsorder = mNewListWithOutStrUrl.get(i);
                        } else {
                            minsorder = minsorder + "," + mNewListWithOutStrUrl.get(i);
                        }

                    }


                    SharedPreferences.Editor edit = prefs.edit();

                    // At zero the item record is removed and Subtutals becomes the other items'
                    // sum alone. Example: others total 10 and this item drops from 1 to 0, so
                    // Subtutals is 10.
                    if (qty == 0) {
                        edit.remove(mall_store_id);
                        edit.putString("order", minsorder);
                        // an empty order list holds no items
                        String[] orsl = minsorder.isEmpty() ? new String[0] : minsorder.split(",");
                        edit.putInt("talabak", orsl.length);
                        edit.putString("Subtutals", String.valueOf(oldSubtulals));
                        edit.apply();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Settings.canDrawOverlays(mContext)) {


                                if (FloatingWidgetService.actVisible) {

                                    // With an empty cart the widget is stopped; with items left it
                                    // is stopped and started again. When the widget isn't showing,
                                    // it is started.
                                    if (orsl.length == 0) {
                                        Intent intent = new Intent(offercount.this, FloatingWidgetService.class);
                                        mContext.stopService(intent);
                                    } else {


                                        Intent intent = new Intent(offercount.this, FloatingWidgetService.class);
                                        mContext.stopService(intent);

                                        Intent intent2 = new Intent(offercount.this, FloatingWidgetService.class);
                                        mContext.startService(intent2);

                                    }


                                } else {
                                    Intent intent = new Intent(offercount.this, FloatingWidgetService.class);
                                    mContext.startService(intent);
                                }

                            } else {


                                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
                                Toast.makeText(mContext, "الرحاء اعطاء تطبيق طلبك التصريح لتسجيل طلبك", Toast.LENGTH_SHORT).show();
                                mContext.startActivity(myIntent);


                            }
                        }

                    } else {

                        // Example: qty goes from 3 to 2 with price 5, so price1q is 10. With other
                        // items totalling 10, Subtutals becomes 20.
                        String price1q = String.valueOf(Integer.parseInt(mall_store_price) * qty);
                        String b = String.valueOf(oldSubtulals + Integer.parseInt(price1q));

                        edit.putString(mall_store_id, mall_store_id + "," + mall_store_title + "," + mall_store_price + "," + qty + "," + price1q);
                        // Re-appends this item after the others; with no others the list is just
                        // this id.
                        minsorder = minsorder.isEmpty() ? mall_store_id : minsorder + "," + mall_store_id;

                        edit.putString("order", minsorder);
                        edit.putInt("talabak", minsorder.split(",").length);
                        edit.putString("Subtutals", b);
                        edit.apply();


                    }


                    // The display changes only after prefs are written, so the next click parses
                    // the value just stored.
                    menu_qty.setText(String.valueOf(qty));


                }
            });


    }


    /**
     * The cart is cleared whenever the activity is destroyed with delev false, not only when the
     * user leaves by back. The widget is stopped in both cases.
     */
    @Override
    public void onDestroy() {


        super.onDestroy();
        SharedPreferences.Editor edit = prefs.edit();
        if(!delev) {
            String orders = prefs.getString("order", null);
            if (orders != null) {
                String[] oldorder = orders.split(",");
                for (int i = 0; i < oldorder.length; i++) {
                    edit.remove(oldorder[i]);
                }
            }

            edit.remove("order");
            edit.putInt("talabak", 0);
            edit.remove("store_id");
            edit.remove("store_title");
            edit.remove("store_image");
            edit.apply();
        }


        if( FloatingWidgetService.actVisible){
        Intent intent =new Intent(this, FloatingWidgetService.class);
        stopService(intent);
            }
    }
    /**
     * With items in the cart (talabak above zero) the user must confirm through cancels. An empty
     * cart only removes the store keys, when delev is false, before closing.
     */
    @Override
    public void onBackPressed() {

        if(prefs.getInt("talabak",0)>0) {
            cancels();
        } else{
            SharedPreferences.Editor edit = prefs.edit();

            if(!delev) {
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
     * Asks before dropping the cart. OK removes every item record, the list, the count and the
     * store keys. It then stops the widget, opens resturants and finishes. Cancel only dismisses
     * the dialog, leaving the cart and the activity as they were.
     */
    public void cancels(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
        builder.setTitle("تنبيه");

        builder.setMessage("ملاحظة سيتم الغاء طلبك")
                .setCancelable(true)
                .setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        SharedPreferences.Editor edit = prefs.edit();

                        // The item records are found through the stored list, so they are removed
                        // before the list key itself.
                        String orders= prefs.getString("order", null);
                        if (orders != null) {
                            String[] oldorder = orders.split(",");
                            for (int i = 0; i < oldorder.length; i++) {
                                edit.remove(oldorder[i]);
                            }
                        }

                        edit.remove("order");
                        edit.putInt("talabak",0);
                        edit.remove("store_id");
                        edit.remove("store_title");
                        edit.remove("store_image");
                        edit.apply();

                        if(FloatingWidgetService.actVisible){
                            Intent intent =new Intent(offercount.this, FloatingWidgetService.class);
                            stopService(intent);
                        }

                        startActivity(new Intent(offercount.this, resturants.class));
                        finish();

                    }
                })
                .setNegativeButton(getString(R.string.btn_cancel),  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * delev is read again on each resume, so once it is set elsewhere this screen closes when it
     * returns to the front.
     */
    @Override
    public void onResume() {

        delev = prefs.getBoolean("delev", false);
        if(delev)finish();
        super.onResume();
    }
}
