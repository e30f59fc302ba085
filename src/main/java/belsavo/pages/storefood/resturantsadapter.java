/*
 * Shows stores as grid rows built from five delimited strings saved in the default
 * SharedPreferences, each row with a title, a Picasso image, an open label, a five-icon rating and
 * a favorite heart. The constructor loads the rows once through getMoreItem, and getView binds
 * each row, reusing views through a Holder kept in the view's tag. Tapping a row opens
 * resturantmenu with that store's five values as extras. Tapping the heart adds or removes the
 * store id in the comma-separated "favorites" preference, which getView reads again on every bind
 * to choose the heart icon.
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

public class resturantsadapter extends BaseAdapter {

    /**
     * Used to inflate rows and to start the menu activity, while mAppContext serves preferences,
     * Picasso and the intent.
     */
    private Context mContext;

    private Application mAppContext;

    /**
     * Filled by getMoreItem; getView reads it by position and getCount returns its size.
     */
    private ArrayList<resturantsItem> mItems = new ArrayList<resturantsItem>();

    public resturantsadapter(Context context, Application applicationContext) {

        mContext = context;
        mAppContext = applicationContext;

        // Rows are read only here, so preferences written after construction show up only if
        // getMoreItem runs again.
        getMoreItem();
    }

    /**
     * Caches a row's child views in the row's tag so a recycled row skips every findViewById
     * lookup.
     */
    static class Holder {

        STGVImageView img_content;

        LinearLayout content;

        ImageView tv_fovret;
        ImageView rate1,rate2,rate3,rate4,rate5;

        TextView openclose;
        TextView store_title;
    }


    /**
     * Rebuilds the items from five parallel strings. Ids, rates and open flags are split on
     * commas, and titles and image paths on the literal "belsavo". A comma inside a title is
     * kept, but that word inside any value would shift every later row.
     */
    public void getMoreItem()
    {
        // mItems is not cleared in this method, so each call appends a full set of rows after the
        // ones already held.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        String store_id = prefs.getString("store_id", "");
        String store_title = prefs.getString("store_title", "");
        String resturant_rate = prefs.getString("resturant_rate", "");
        String openclose = prefs.getString("openclose", "");
        String store_image = prefs.getString("store_image", "");

        // String.split drops trailing empty pieces, so the delimiter written after each value adds
        // no extra element; titles and images keep them, so an empty last image keeps its place.
        // An empty stored list gives no rows.
        if (store_id.isEmpty()) return;
        String[] store_idS = store_id.split(",");
        String[] store_titleS = store_title.split("belsavo", -1);
        String[] resturant_rateS = resturant_rate.split(",");
        String[] openclosesS = openclose.split(",");
        String[] store_imageS = store_image.split("belsavo", -1);

        // The id count sets the row count, so every other array must be at least as long or the
        // loop throws ArrayIndexOutOfBoundsException. For example, ids "7,9," with titles
        // "AbelsavoBbelsavo" give two rows.
        for (int i = 0; i < store_idS.length; i++) {

            resturantsItem item = new resturantsItem();

            //Set values to item
            item.store_id = store_idS[i];
            item.store_title = store_titleS[i];
            item.resturant_rate = resturant_rateS[i];
            item.openclose = openclosesS[i];
            item.store_image = store_imageS[i];

            mItems.add(item);
        }
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; getView reads rows straight from mItems instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final resturantsItem item = mItems.get(position);

        Holder holder;

        String store_image = item.store_image;

        // A recycled view already carries its Holder in the tag, so only a new view is inflated
        // and looked up.
        if (convertView == null) {

            holder = new Holder();

            // Inflating with a null parent means the parent applies none of the row root's layout_
            // attributes.
            convertView = View.inflate(mContext, R.layout.resturantsadapter, null);

            holder.img_content = convertView.findViewById(R.id.img_content);
            holder.content = convertView.findViewById(R.id.contact);
            holder.rate1 = convertView.findViewById(R.id.rate1);
            holder.rate2 = convertView.findViewById(R.id.rate2);
            holder.rate3 = convertView.findViewById(R.id.rate3);
            holder.rate4 = convertView.findViewById(R.id.rate4);
            holder.rate5 = convertView.findViewById(R.id.rate5);
            holder.tv_fovret = convertView.findViewById(R.id.seler_favoret);
            holder.openclose = convertView.findViewById(R.id.openclose);
            holder.store_title = convertView.findViewById(R.id.store_title);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The listener is set on every bind so a recycled view opens the store it now shows, not
        // the one it showed before.
        holder.content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mAppContext, resturantmenu.class);
                intent.putExtra("store_id", item.store_id);
                intent.putExtra("store_image",item.store_image);
                intent.putExtra("store_title",item.store_title);
                intent.putExtra("resturant_rate",item.resturant_rate);
                intent.putExtra("openclose",item.openclose);

                mContext.startActivity(intent);

            }
        });

        // Every branch sets an icon because a recycled view keeps its last one. For example,
        // favorites "3,7" and store "7" give hearton; store "9" gives heartoff.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        String favor = sharedPref.getString("favorites", null);
        if (favor != null) {

            List<String> list = Arrays.asList(favor.split(","));
            if (list.contains(item.store_id)) {
                holder.tv_fovret.setImageResource(R.drawable.hearton);
            } else {
                holder.tv_fovret.setImageResource(R.drawable.heartoff);
            }
        }
        else{
            holder.tv_fovret.setImageResource(R.drawable.heartoff);
        }

        // Toggle this store in the comma-separated favorites list
        holder.tv_fovret.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Favorites are read again at click time, so changes made since this row was bound
                // are taken into account.
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mAppContext);
                String favor = sharedPref.getString("favorites", null);
                if(favor != null) {
                    List<String> list = Arrays.asList(favor.split(","));
                    if (list.contains(item.store_id)) {
                        // A comma means other ids remain. The fixed-size Arrays.asList list is
                        // copied so removeAll can drop every copy of this id, and the rest is
                        // joined back: "3,7,9" without "7" becomes "3,9". Without a comma the
                        // whole value is this id, so the key is removed.
                        if (favor.toLowerCase().contains(",".toLowerCase())) {
                            List<String> kept = new ArrayList<String>(list);
                            kept.removeAll(Collections.singleton(item.store_id));
                            String newsitems = TextUtils.join(",", kept);

                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("favorites", newsitems);
                            editor.apply();

                        } else {

                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.remove("favorites");
                            editor.apply();

                        }
                        holder.tv_fovret.setImageResource(R.drawable.heartoff);

                        // Also removes any preference whose key is the store id itself.
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.remove(item.store_id);
                        editor.apply();

                    } else {
                        // Appends after a comma; an empty stored value gives a leading comma, so
                        // "" with store "7" becomes ",7".
                        String newsitems = favor + "," + item.store_id;

                        holder.tv_fovret.setImageResource(R.drawable.hearton);

                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("favorites", newsitems);
                        editor.apply();


                    }
                } else {

                        // The first favorite is stored alone, with no separator.
                        String newsitems = item.store_id;

                    holder.tv_fovret.setImageResource(R.drawable.hearton);

                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("favorites", newsitems);
                    editor.apply();

                }

            }
        });

        holder.store_title.setText(item.store_title);

        // Only the exact string "1" shows the label; both branches set visibility so a recycled
        // row does not keep the previous state.
        if(item.openclose.equals("1")){

            holder.openclose.setVisibility(View.VISIBLE);
        } else {
            holder.openclose.setVisibility(View.GONE);
        }

        // parseInt throws NumberFormatException on a non-numeric rate. Values 1 to 4 light that
        // many icons and anything else, such as 0 or 7, lights all five. Each branch sets all five
        // icons so a recycled row shows no stale ones.
        if(Integer.parseInt(item.resturant_rate) == 1 ) {
            holder.rate1.setImageResource(R.drawable.rateon);
            holder.rate2.setImageResource(R.drawable.rateoff);
            holder.rate3.setImageResource(R.drawable.rateoff);
            holder.rate4.setImageResource(R.drawable.rateoff);
            holder.rate5.setImageResource(R.drawable.rateoff);
        }
        else if(Integer.parseInt(item.resturant_rate) == 2){
            holder.rate1.setImageResource(R.drawable.rateon);
            holder.rate2.setImageResource(R.drawable.rateon);
            holder.rate3.setImageResource(R.drawable.rateoff);
            holder.rate4.setImageResource(R.drawable.rateoff);
            holder.rate5.setImageResource(R.drawable.rateoff);
        }
        else if(Integer.parseInt(item.resturant_rate) == 3){
            holder.rate1.setImageResource(R.drawable.rateon);
            holder.rate2.setImageResource(R.drawable.rateon);
            holder.rate3.setImageResource(R.drawable.rateon);
            holder.rate4.setImageResource(R.drawable.rateoff);
            holder.rate5.setImageResource(R.drawable.rateoff);

        }
        else if(Integer.parseInt(item.resturant_rate) == 4){
            holder.rate1.setImageResource(R.drawable.rateon);
            holder.rate2.setImageResource(R.drawable.rateon);
            holder.rate3.setImageResource(R.drawable.rateon);
            holder.rate4.setImageResource(R.drawable.rateon);
            holder.rate5.setImageResource(R.drawable.rateoff);
        }
        else{
            holder.rate1.setImageResource(R.drawable.rateon);
            holder.rate2.setImageResource(R.drawable.rateon);
            holder.rate3.setImageResource(R.drawable.rateon);
            holder.rate4.setImageResource(R.drawable.rateon);
            holder.rate5.setImageResource(R.drawable.rateon);
        }


        holder.img_content.mHeight = 300;
        holder.img_content.mWidth = 400;

        // Picasso throws IllegalArgumentException for an empty path, so a store without an image
        // loads nothing. A load that fails later shows location_icon_large.
        Picasso.with(mAppContext)
                .load(store_image.isEmpty() ? null : store_image)
                .error(R.drawable.location_icon_large)
                .into(holder.img_content, new Callback() {
                    // Both callbacks are empty; the failure image comes from error() above, not
                    // from onError.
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
