/*
 * Builds one grid cell per store from five preference strings that favorat.showList writes, and
 * lets the user open a store or toggle it as a favorite. The constructor calls getMoreItem, which
 * splits the ids, rates and open flags on commas and the titles and images on "belsavo", pairing
 * entries by index. getView shows the title, the open badge and a one-to-five star rating, and
 * loads the image with Picasso. It also sets the heart from the "favorites" preference and wires a
 * tap to open resturantmenu with the store's fields. Tapping the heart rewrites "favorites", the
 * same list favorat sends to the server.
 */
package belsavo.pages.storefood;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class favoratadapter extends BaseAdapter {

    //  ArrayList to hold the objects
    private ArrayList<resturantsItem> mItems = new ArrayList<resturantsItem>();
    private Context mContext;
    private Application mAppContext;

    public favoratadapter(Context context, Application appContext) {
        mContext = context;
        mAppContext = appContext;

        getMoreItem();
    }

    /**
     * Entry i of all five split arrays is treated as one store, so every array needs at least as
     * many entries as the ids. Titles and images are split on "belsavo" to match how they were
     * joined.
     */
    public void getMoreItem() {


        // Read through the application context, which gives the same default preferences the
        // activity wrote to.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);

        String store_id = prefs.getString("store_id", "");
        String store_title = prefs.getString("store_title", "");
        String resturant_rate = prefs.getString("resturant_rate", "");
        String openclose = prefs.getString("openclose", "");
        String store_image = prefs.getString("store_image", "");


        // An empty "store_id" gives no rows. Titles and images keep empty entries, so an empty
        // last image still has its place.
        if (store_id.isEmpty()) return;
        // Ids, rates and open flags are stored with a trailing comma, which this plain split
        // drops, e.g. "3,8," gives two ids.
        String[] store_idsplit = store_id.split(",");
        // With the -1 limit, "AbelsavoBbelsavo" gives ["A","B",""]; the extra empty entry is never
        // read because the loop is bounded by the id count.
        String[] store_titlesplit = store_title.split("belsavo", -1);
        String[] resturant_ratesplit = resturant_rate.split(",");
        String[] openclosesplit = openclose.split(",");
        String[] store_imagesplit = store_image.split("belsavo", -1);



        // Rows keep the order in which the server returned the stores.
        for(int i = 0 ; i < store_idsplit.length; i++){
            resturantsItem storeItem = new resturantsItem();


            storeItem.store_id = store_idsplit[i];
            storeItem.store_title = store_titlesplit[i];
            storeItem.resturant_rate = resturant_ratesplit[i];
            storeItem.openclose = openclosesplit[i];
            storeItem.store_image = store_imagesplit[i];

            mItems.add(storeItem);
        }




    }

    @Override
    public int getCount() {

        return (mItems == null) ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row_view = convertView;
        // Read before the reuse check so a recycled cell is rebound to this position's store.
        final resturantsItem item = mItems.get(position);
        String photo = item.store_image;
        if (row_view == null) {

            row_view = View.inflate(mContext, R.layout.resturantsadapter, null);
            Holder holder = new Holder();

            holder.img_content = row_view
                    .findViewById(R.id.img_content);



            holder.content = row_view
                    .findViewById(R.id.contact);

            holder.rate1 = row_view
                    .findViewById(R.id.rate1);


            holder.rate2 = row_view
                    .findViewById(R.id.rate2);


            holder.rate3 = row_view
                    .findViewById(R.id.rate3);


            holder.rate4 = row_view
                    .findViewById(R.id.rate4);


            holder.rate5 = row_view
                    .findViewById(R.id.rate5);


            holder.tv_fovret = row_view
                    .findViewById(R.id.seler_favoret);

            holder.openclose = row_view
                    .findViewById(R.id.openclose);

            holder.store_title = row_view
                    .findViewById(R.id.store_title);


            row_view.setTag(holder);
        }

            Holder holder = (Holder) row_view.getTag();


        // Listeners are set on every bind, replacing the ones left on a recycled cell, so each
        // click uses the store now shown.
        holder.content.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The intent is built from the application context but started from mContext,
                    // the activity passed to the constructor.
                    Intent intent = new Intent(mAppContext,resturantmenu.class);
                    intent.putExtra("store_id", item.store_id);
                    intent.putExtra("store_image", item.store_image);
                    intent.putExtra("store_title", item.store_title);
                    intent.putExtra("resturant_rate", item.resturant_rate);
                    intent.putExtra("openclose", item.openclose);
                    mContext.startActivity(intent);

                }
            });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        // show the heart as on if the store is already a favorite
        String favor = prefs.getString("favorites",null);

            // Recomputed on every bind because a recycled cell may still show another store's
            // heart. Matching is by whole id after splitting, so "12" does not match a favorite
            // "2".
            if (favor!= null ) {

                List<String> favoritesList = Arrays.asList(favor.split(","));
                if(favoritesList.contains(item.store_id)) {

                    holder.tv_fovret.setImageResource(R.drawable.hearton);
                } else {

                    holder.tv_fovret.setImageResource(R.drawable.heartoff);
                }
            }else {
                holder.tv_fovret.setImageResource(R.drawable.heartoff);
            }




        holder.tv_fovret.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
                String favor = prefs.getString("favorites",null);

                if (favor != null) {

                    //remove if there is already
                    List<String> favoritesList = Arrays.asList(favor.split(","));
                    // A store already in the list is removed; otherwise its id is appended.
                    if (favoritesList.contains(item.store_id)) {


                        // A comma means more than one id: removing "8" from "3,8,5" gives "3,5",
                        // and removeAll drops every copy of the id. A single id removes the key
                        // instead, which favorat reads as having no favorites.
                        if (favor.toLowerCase().contains(",".toLowerCase())) {

                            List<String> remaining = new ArrayList<>(favoritesList);
                            remaining.removeAll(Collections.singleton(item.store_id));
                            favor = TextUtils.join(",", remaining);

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("favorites", favor);
                            editor.apply();
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.remove("favorites");
                            editor.apply();

                        }

                        holder.tv_fovret.setImageResource(R.drawable.heartoff);

                        // Also deletes any preference stored under the store id itself as its key.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove(item.store_id);
                        editor.apply();

                    } else {

                        // For example "3" becomes "3,8" when store 8 is added.
                        favor = favor + "," + item.store_id;

                        holder.tv_fovret.setImageResource(R.drawable.hearton);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("favorites", favor);
                        editor.apply();
                    }
                } else {

                    // With no list yet, the id alone starts it.
                    favor = item.store_id;
                    holder.tv_fovret.setImageResource(R.drawable.hearton);

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("favorites", favor);
                    editor.apply();
                }
            }
        });



        holder.store_title.setText(item.store_title);



        // Only the exact string "1" shows the open badge; any other value hides it, which a
        // recycled cell needs.
        if(item.openclose.equals("1")){
            holder.openclose.setVisibility(View.VISIBLE);
        } else {
            holder.openclose.setVisibility(View.GONE);
        }


        // A rate of 1 to 4 lights that many stars, e.g. "3" lights rate1 to rate3 and leaves rate4
        // and rate5 off; any other integer lights all five. A value that is not an integer makes
        // parseInt throw NumberFormatException.
        if(Integer.parseInt(item.resturant_rate) == 1){
            holder.rate1.setImageResource(R.drawable.rateon);
            holder.rate2.setImageResource(R.drawable.rateoff);
            holder.rate3.setImageResource(R.drawable.rateoff);
            holder.rate4.setImageResource(R.drawable.rateoff);
            holder.rate5.setImageResource(R.drawable.rateoff);
        }else if(Integer.parseInt(item.resturant_rate) == 2){
            holder.rate1.setImageResource(R.drawable.rateon);
            holder.rate2.setImageResource(R.drawable.rateon);
            holder.rate3.setImageResource(R.drawable.rateoff);
            holder.rate4.setImageResource(R.drawable.rateoff);
            holder.rate5.setImageResource(R.drawable.rateoff);
        }else if(Integer.parseInt(item.resturant_rate) == 3){
            holder.rate1.setImageResource(R.drawable.rateon);
            holder.rate2.setImageResource(R.drawable.rateon);
            holder.rate3.setImageResource(R.drawable.rateon);
            holder.rate4.setImageResource(R.drawable.rateoff);
            holder.rate5.setImageResource(R.drawable.rateoff);
        }else if(Integer.parseInt(item.resturant_rate) == 4){
            holder.rate1.setImageResource(R.drawable.rateon);
            holder.rate2.setImageResource(R.drawable.rateon);
            holder.rate3.setImageResource(R.drawable.rateon);
            holder.rate4.setImageResource(R.drawable.rateon);
            holder.rate5.setImageResource(R.drawable.rateoff);
        }else{
            holder.rate1.setImageResource(R.drawable.rateon);
            holder.rate2.setImageResource(R.drawable.rateon);
            holder.rate3.setImageResource(R.drawable.rateon);
            holder.rate4.setImageResource(R.drawable.rateon);
            holder.rate5.setImageResource(R.drawable.rateon);
        }

        holder.img_content.mWidth = 400;
        holder.img_content.mHeight = 300;

        // Loads the store image into the cell. The location icon is shown if loading fails. Picasso
        // rejects an empty path, so a store without an image loads nothing.
        Picasso.with(mAppContext)
                .load(photo.isEmpty() ? null : photo) // thumbnail url goes here
                .error(R.drawable.location_icon_large)
                .into(holder.img_content, new Callback() {
                    @Override
                    public void onSuccess() {

                    }
                    @Override
                    public void onError() {
                    }
                });


        return row_view;


    }



    /**
     * Caches the views found in a freshly inflated cell, stored as its tag so later binds skip the
     * lookups.
     */
    class Holder {
        STGVImageView img_content;
        ImageView tv_fovret;
        ImageView rate1,rate2,rate3,rate4,rate5;
        TextView openclose,store_title;
        LinearLayout content;

    }
}
