/*
 * Builds a menu list from parallel lists saved in default shared preferences and keeps a cart in
 * the same preferences as each row's plus and minus buttons are pressed. The constructor calls
 * getMoreItem once, which splits the saved lists into resturantsItem objects and marks where each
 * new category starts. getView binds an item to a recycled row and shows its saved quantity. Each
 * change rewrites the item's own entry, the comma list "order" of item ids, the id count "talabak"
 * and the cart total "Subtutals" in one editor. On API 23 and later FloatingWidgetService is then
 * started or restarted when overlay drawing is allowed; otherwise the overlay permission screen is
 * opened.
 */
package belsavo.pages.storefood;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class resturantmenuadapter extends BaseAdapter {
    /**
     * Category of the previous item while getMoreItem walks the lists; it is reset to empty before
     * the loop, so a non-empty first category is always shown.
     */
    String oldcat;

    /**
     * Filled only by getMoreItem, and getView reads it by position, so its order is the display
     * order; another getMoreItem call would append to the entries already here.
     */
    private ArrayList<resturantsItem> mItems = new ArrayList<resturantsItem>();
    private Context mContext;

    /**
     * Used for preferences, service intents and Picasso, while mContext inflates rows, checks
     * overlay permission, shows toasts and starts services and activities.
     */
    private Application mAppContext;

    public resturantmenuadapter(Context context,Application application) {
        super();
        mContext = context;
        mAppContext = application;
        getMoreItem();
    }
    /**
     * Entry i of every list belongs to item i, so the title, price, image and cat lists need at
     * least as many entries as the id list. Only the first item in a run of equal categories keeps
     * its name; later ones get the marker "mokarar", which getView turns into a hidden header. For
     * cats "a,a,b" the items get "a", "mokarar", "b".
     */
    public void getMoreItem() {


        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(mAppContext);

        String mall_store_ids=prefs.getString("mall_store_id", "");
        // An empty list gives no items.
        if (mall_store_ids.isEmpty()) return;
        String[] mall_store_id=mall_store_ids.split(",");
        String mall_store_titles=prefs.getString("mall_store_title", "");
        // Titles are joined with "belsavo", so a comma inside a title stays in it.
        String[] mall_store_title=mall_store_titles.split("belsavo");
        String mall_store_prices=prefs.getString("mall_store_price", "");
        // Prices are later parsed with Integer.parseInt on every click, so each must be a whole
        // number.
        String[] mall_store_price=mall_store_prices.split(",");
        String mall_store_images=prefs.getString("mall_store_image", "");
        // Empty entries are kept, so an empty last image keeps its place.
        String[] mall_store_image=mall_store_images.split(",", -1);
        String cats=prefs.getString("cat", "");
        String[] cat=cats.split(",");
oldcat="";
        // The id list sets the item count; extra entries in the other lists are ignored.
        for (int i=0;i<mall_store_id.length;i++){
            resturantsItem item=new resturantsItem();
            item.mall_store_id=mall_store_id[i];

            item.mall_store_title=mall_store_title[i];
            item.mall_store_price=mall_store_price[i];
            item.mall_store_image=mall_store_image[i];
            if (!oldcat.equals(cat[i])) {
                item.cat = cat[i];
                oldcat=cat[i];
            }else {
                item.cat = "mokarar";
            }

            mItems.add(item);
        }
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches one row's views; minsorder holds the order list the minus button rebuilds for this
     * row.
     */
    class Holder {
        String minsorder;
        STGVImageView img_content;
        LinearLayout content,infomenu;
        ImageView plus,mins;
        TextView menu_cat,menu_qty,mall_store_title,mall_store_price;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Listeners are set again on every call, so a recycled row's buttons always act on the
        // item at the current position.
        Holder holder;
        resturantsItem r = mItems.get(position);
        String image=r.mall_store_image;
        if (convertView == null) {
            holder = new Holder();

            convertView = View.inflate(mContext, R.layout.resturantmenuadapter, null);
            holder.img_content = convertView.findViewById(R.id.img_menucontent);
            holder.content = convertView.findViewById(R.id.menucontact);
            holder.plus=convertView.findViewById(R.id.plus);
            holder.mins=convertView.findViewById(R.id.mins);
            holder.infomenu=convertView.findViewById(R.id.infomenu);
            holder.menu_cat=convertView.findViewById(R.id.menu_cat);
            holder.menu_qty=convertView.findViewById(R.id.menu_qty);
            holder.mall_store_title=convertView.findViewById(R.id.menu_title);
            holder.mall_store_price=convertView.findViewById(R.id.menu_price);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.mall_store_title.setText(r.mall_store_title);
        holder.mall_store_price.setText(r.mall_store_price);

        // The header is shown only for the first item of a category; it must be hidden explicitly
        // because a recycled view may still show one.
        if (!r.cat.equals("mokarar")) {
            holder.infomenu.setVisibility(View.VISIBLE);
            holder.menu_cat.setText(r.cat);
        } else {
            holder.infomenu.setVisibility(View.GONE);
        }
        // The row shows this item's quantity in the cart ("id,title,price,qty,subtotal"), also
        // when the view last showed another item.
        String[] saved = PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(r.mall_store_id, "0,0").split(",");
        // With no saved entry the default "0,0" gives index 0, so the row shows 0; for a saved
        // "9,Tea,5,3,15" index 3 gives 3.
        holder.menu_qty.setText(saved[saved.length - 2]);



        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The quantity comes from the row's text, not from prefs, so the text must hold an
                // integer; getView set it from the saved entry.
                int qty=Integer.parseInt(holder.menu_qty.getText().toString());
                qty++;
                holder.menu_qty.setText(String.valueOf(qty));

                SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(mAppContext);
                String oldordermain=prefs.getString("order", null);
                // minus leaves an empty list after its last item, which holds no items either
                if ("".equals(oldordermain)) oldordermain = null;
                int Subtutalsplus=0;
                if (oldordermain!=null){
                    String[] oldorder=oldordermain.split(",");
                    // Sums the subtotals of every other item in the order; ids with no saved entry
                    // add nothing. This item's stored subtotal is skipped because it is recomputed
                    // from the new quantity below.
                    for (int i=0;i<oldorder.length;i++){

                        if (!oldorder[i].equals(r.mall_store_id)){


                        String olditem=prefs.getString(oldorder[i], null);
                        if (olditem!=null) {
                            String[] olditemd = olditem.split(",");
                            if (olditemd.length > 0) {

                                // The subtotal is the last field, also when a title contains a comma.
                                Subtutalsplus = Subtutalsplus + Integer.parseInt(olditemd[olditemd.length - 1]);
                            }
                        }
                        }
                    }
                }
                // For price 5 and quantity going from 2 to 3 the subtotal is 15; with other
                // subtotals of 10 the saved cart total is 25.
                int Subtutal=Integer.parseInt(r.mall_store_price)*qty;
                int NSubtutal=Subtutalsplus+Subtutal;
               String Subtutals=String.valueOf(NSubtutal);

                // The entry keeps the layout that getView and the total loops read:
                // id,title,price,qty,subtotal.
                String newItem=r.mall_store_id+","+r.mall_store_title+","+r.mall_store_price+","+qty+","+String.valueOf(Subtutal);
                // The id is added to the order only once: for order "4,7" and id 9 it becomes
                // "4,7,9" and talabak 3, while a later press on 9 leaves it unchanged.
                String order=r.mall_store_id;
                if (oldordermain!=null){
                    String[] oldorder=oldordermain.split(",");
                    if (Arrays.asList(oldorder).contains(r.mall_store_id)) {
                        order=oldordermain;
                    }
                    else {
                        order = oldordermain + "," + r.mall_store_id;
                    }

                }


                // All four keys go through one editor so they are applied together.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(r.mall_store_id, newItem);
                editor.putString("order", order);
                String[] or=order.split(",");
              int talabak=or.length;
                editor.putInt("talabak", talabak);
                editor.putString("Subtutals", Subtutals);
                editor.apply();
                // Below API 23 the service is not touched. When actVisible is set the service is
                // stopped before being started again, so it starts afresh after prefs are written.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(mContext)){
                        if (FloatingWidgetService.actVisible) {

                            mContext.stopService(new Intent(mAppContext, FloatingWidgetService.class));
                            mContext.startService(new Intent(mAppContext, FloatingWidgetService.class));
                        } else {
                            mContext.startService(new Intent(mAppContext, FloatingWidgetService.class));
                        }

                    }else{
                        // Without permission the overlay settings for this package open and a
                        // toast is shown; the cart has already been saved.
                        Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
                        Toast.makeText(mContext, "الرجاء اعطاء تطبيق طلبك التصريح لتسجيل طلبك", Toast.LENGTH_SHORT).show();
                        mContext.startActivity(myIntent);
                    }

                }

            }
        });
        holder.mins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int qty=Integer.parseInt(holder.menu_qty.getText().toString());
                // At zero the button does nothing, so a quantity never goes below 0.
                if (qty!=0){
                    qty--;



                SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(mAppContext);
                String oldordermain=prefs.getString("order", "");
                String[] oldorder=oldordermain.split(",");
                holder.minsorder="";
                List<String> orders = new ArrayList<String>();
                int Subtutalsplus=0;
                // One pass sums the other items' subtotals and collects their ids in order,
                // dropping this id.
                for (int i=0;i<oldorder.length;i++){
                    if (!oldorder[i].equals(r.mall_store_id)){


                        String olditem=prefs.getString(oldorder[i], null);
                        if (olditem!=null) {
                            String[] olditemd = olditem.split(",");
                            if (olditemd.length > 0) {

                               Subtutalsplus = Subtutalsplus + Integer.parseInt(olditemd[olditemd.length - 1]);
                            }
                        }
                    }
                    if (!oldorder[i].equals(r.mall_store_id)){
                       orders.add(oldorder[i]);
                    }
                }
                // Joins the kept ids with commas; for order "4,9,7" and id 9 the result is "4,7".
                for (int i=0;i<orders.size();i++) {
                    if (i == 0) {
                        holder.minsorder = orders.get(i);
                    } else {
                        holder.minsorder = holder.minsorder + "," + orders.get(i);
                    }

                }

                    SharedPreferences.Editor editor = prefs.edit();
                    // At zero the item entry is removed, and the order and totals no longer count
                    // it.
                    if (qty==0) {
                        editor.remove(r.mall_store_id);
                        editor.putString("order", holder.minsorder);

                        // an empty order has no items
                        String[] or=holder.minsorder.isEmpty() ? new String[0] : holder.minsorder.split(",");
                        editor.putInt("talabak", or.length);
                        editor.putString("Subtutals", String.valueOf(Subtutalsplus));
                        editor.apply();
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Settings.canDrawOverlays(mContext)){
                                if (FloatingWidgetService.actVisible) {
                                    // When the last item goes and the service is running, it is
                                    // only stopped.
                                    if (or.length==0){
                                        mContext.stopService(new Intent(mAppContext, FloatingWidgetService.class));
                                    }else {
                                        mContext.stopService(new Intent(mAppContext, FloatingWidgetService.class));
                                        mContext.startService(new Intent(mAppContext, FloatingWidgetService.class));
                                    }
                                } else {
                                    mContext.startService(new Intent(mAppContext, FloatingWidgetService.class));
                                }

                            }else{
                                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
                                Toast.makeText(mContext, "الرجاء اعطاء تطبيق طلبك التصريح لتسجيل طلبك", Toast.LENGTH_SHORT).show();
                                mContext.startActivity(myIntent);
                            }

                        }
                    }else {
                        // Above zero the item is saved again and its id is appended after the
                        // others, so it moves to the end: "4,9,7" becomes "4,7,9".
                        int Subtutal = Integer.parseInt(r.mall_store_price) * qty;
                        int NSubtutal = Subtutalsplus + Subtutal;
                        String Subtutals = String.valueOf(NSubtutal);

                        String newItem = r.mall_store_id + "," + r.mall_store_title + "," + r.mall_store_price + "," + qty + "," + String.valueOf(Subtutal);
                        String order = holder.minsorder.isEmpty() ? r.mall_store_id : holder.minsorder+","+r.mall_store_id;

                        editor.putString(r.mall_store_id, newItem);
                        editor.putString("order", order);
                        String[] or = order.split(",");
                        int talabak = or.length;
                        editor.putInt("talabak", talabak);
                        editor.putString("Subtutals", Subtutals);
                        editor.apply();

                    }
                    // The row text changes only after prefs are written, and only when the
                    // quantity changed.
                    holder.menu_qty.setText(String.valueOf(qty));

                }

            }
        });
        holder.img_content.mHeight = 300;
        holder.img_content.mWidth = 300;
        // Falls back to location_icon_large if the image fails to load. Both callbacks are empty.
        // Picasso rejects an empty path, so an item without an image loads nothing.
        Picasso.with( mAppContext ).load( image.isEmpty() ? null : image ).error( R.drawable.location_icon_large ).into(holder.img_content, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        });
        return convertView;
    }



}
