/*
 * Shows stores as list rows, building one item per store from parallel lists kept in the default
 * SharedPreferences. getView binds each row to its item: it sets the title, an open badge, a
 * five-star rating from the stored number and an image loaded through Picasso. Tapping a row opens
 * resturantmenu with the store's fields as extras. The heart icon adds or removes the store id in
 * the comma list kept under the "favorites" preference.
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

public class searchadapter extends BaseAdapter {
    /**
     * mContext inflates rows and starts the menu activity, while mAppContext reads preferences and
     * feeds Picasso.
     */
    private Context mContext;
    private Application mAppContext;
    /**
     * Filled only by getMoreItem, one entry per store id in stored order, so list position i shows
     * mItems.get(i).
     */
    private ArrayList<resturantsItem> mItems = new ArrayList<>();

    /**
     * Caches the child views of one inflated row and is kept as the row's tag, so a recycled row
     * skips the findViewById calls.
     */
    class Holder {
        TextView openclose;
        TextView store_title;
        STGVImageView img_content;

        /**
         * rate1 to rate5 light from left to right, as many as the store's rating.
         */
        ImageView rate1;

        ImageView rate2;

        ImageView rate3;

        ImageView rate4;

        ImageView rate5;

        LinearLayout content;

        /**
         * Heart icon whose image tracks whether this row's store id is in the favorites list.
         */
        ImageView tv_fovret;
    }

    /**
     * Items load here, so the row count comes from the preferences as they stand when the adapter
     * is built.
     */
    public searchadapter(Context context, Application application) {
        this.mContext = context;
        this.mAppContext = application;
        this.getMoreItem();
    }

    /**
     * Every call appends to mItems without clearing it, so calling it after the constructor adds
     * each store a second time. Ids, rates and open flags are split on commas, but titles and
     * images are split on the literal "belsavo". For example, store_id "4,9" with store_title
     * "AbelsavoB" gives two items, (4, A) and (9, B). The title, rate, open-flag and image arrays
     * need at least as many entries as store_ids, otherwise the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    public void getMoreItem() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        final String store_id = prefs.getString("store_id", "");
        // An empty "store_id" gives no items.
        if (store_id.isEmpty()) return;
        // A comma split with no limit drops trailing empty entries, while the two "belsavo" splits
        // use -1 and keep them. For store_image "xbelsavo", the -1 split gives ["x", ""], so a
        // second store with no image still gets an entry.
        String[] store_ids = store_id.split(",");
        final String store_title = prefs.getString("store_title", "");
        String[] store_titles = store_title.split("belsavo", -1);
        final String resturant_rate = prefs.getString("resturant_rate", "");
        String[] resturant_rates = resturant_rate.split(",");
        final String openclose = prefs.getString("openclose", "");
        String[] openclosess = openclose.split(",");
        final String store_image = prefs.getString("store_image", "");
        String[] store_images = store_image.split("belsavo", -1);
        int i = 0;
        while (i < store_ids.length) {
            resturantsItem item = new resturantsItem();
            item.store_id = store_ids[i];
            item.store_title = store_titles[i];
            item.resturant_rate = resturant_rates[i];
            item.openclose = openclosess[i];
            item.store_image = store_images[i];
            mItems.add(item);
            i++;
        }
    }


    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    /**
     * Reuses the given row when there is one, then rebinds every view and listener to the item at
     * position i. A recycled row therefore never acts for the store it showed before.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        final resturantsItem item = mItems.get(i);
        String image = item.store_image;
        final Holder holder;
        Holder viewHolder;
        // A row is inflated only when the list offers none to recycle, and its views are looked up
        // once and kept in the tag.
        if (view == null) {
            viewHolder = new Holder();
            view = View.inflate(mContext, R.layout.searchadapter, null);
            viewHolder.img_content = view.findViewById(R.id.img_content);
            viewHolder.content = view.findViewById(R.id.contact);
            viewHolder.rate1 = view.findViewById(R.id.rate1);
            viewHolder.rate2 = view.findViewById(R.id.rate2);
            viewHolder.rate3 = view.findViewById(R.id.rate3);
            viewHolder.rate4 = view.findViewById(R.id.rate4);
            viewHolder.rate5 = view.findViewById(R.id.rate5);
            viewHolder.tv_fovret = view.findViewById(R.id.seler_favoret);
            viewHolder.openclose = view.findViewById(R.id.openclose);
            viewHolder.store_title = view.findViewById(R.id.store_title);
            view.setTag(viewHolder);
        }
        // Read back for new and recycled rows alike, so both paths bind through the same Holder.
        viewHolder = (Holder) view.getTag();
        holder = viewHolder;
        // The listener captures this call's item, so a tap sends that store's id, image, title,
        // rate and open flag to the menu screen.
        viewHolder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mAppContext, resturantmenu.class);
                i.putExtra("store_id", item.store_id);
                i.putExtra("store_image", item.store_image);
                i.putExtra("store_title", item.store_title);
                i.putExtra("resturant_rate", item.resturant_rate);
                i.putExtra("openclose", item.openclose);
                mContext.startActivity(i);
            }
        });
        // get favorites prefs
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        // Favorites are matched as whole list entries, not as substrings. With "3,12", store "1"
        // gets heartoff and store "12" gets hearton. Every branch sets the icon because a recycled
        // row still shows its old heart.
        String favorites = prefs.getString("favorites", null);
        if (favorites != null) {
            List<String> favoritesList = Arrays.asList(favorites.split(","));
            if (favoritesList.contains(item.store_id)) {
                holder.tv_fovret.setImageResource(R.drawable.hearton);
            } else {
                holder.tv_fovret.setImageResource(R.drawable.heartoff);
            }

        } else {
            holder.tv_fovret.setImageResource(R.drawable.heartoff);
        }

        // Reads favorites again at click time, so it sees changes made from other rows after this
        // one was bound.
        holder.tv_fovret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
                String favorites = prefs.getString("favorites", null);
                if (favorites != null) {
                    List<String> favoritesList = Arrays.asList(favorites.split(","));
                    if (favoritesList.contains(item.store_id)) {
                        // A comma means the list has more than one entry. With a single entry the
                        // whole key is removed instead of rewriting it.
                        if (favorites.toLowerCase().contains(",".toLowerCase())) {
                            // drop this store from the comma separated list, wherever it sits
                            List<String> remaining = new ArrayList<>(favoritesList);
                            remaining.removeAll(Collections.singleton(item.store_id));
                            // For favorites "3,7,9" and store 7, remaining is [3, 9] and "3,9" is
                            // stored.
                            favorites = TextUtils.join(",", remaining);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("favorites", favorites);
                            editor.apply();
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.remove("favorites");
                            editor.apply();
                        }
                        holder.tv_fovret.setImageResource(R.drawable.heartoff);
                        SharedPreferences.Editor editor = prefs.edit();
                        // Also deletes any preference stored under the store id itself.
                        editor.remove(item.store_id);
                        editor.apply();
                    } else {
                        // Appends to the end, so "3" with store 8 becomes "3,8".
                        favorites = favorites + "," + item.store_id;
                        holder.tv_fovret.setImageResource(R.drawable.hearton);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("favorites", favorites);
                        editor.apply();
                    }
                } else {
                    holder.tv_fovret.setImageResource(R.drawable.hearton);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The first favorite is stored alone, with no leading comma.
                    editor.putString("favorites", item.store_id);
                    editor.apply();
                }
            }
        });
        viewHolder.store_title.setText(item.store_title);
        // The open badge appears only for the exact string "1". Any other value, empty included,
        // hides it.
        if (item.openclose.equals("1")) {
            viewHolder.openclose.setVisibility(View.VISIBLE);
        } else {
            viewHolder.openclose.setVisibility(View.GONE);
        }

        // Ratings 1 to 4 light that many stars. Any other number, such as 0, 7 or -2, lights all
        // five. A value that is not an integer makes parseInt throw NumberFormatException.
        if (Integer.parseInt(item.resturant_rate) == 1) {
            viewHolder.rate1.setImageResource(R.drawable.rateon);
            viewHolder.rate2.setImageResource(R.drawable.rateoff);
            viewHolder.rate3.setImageResource(R.drawable.rateoff);
            viewHolder.rate4.setImageResource(R.drawable.rateoff);
            viewHolder.rate5.setImageResource(R.drawable.rateoff);
        } else if (Integer.parseInt(item.resturant_rate) == 2) {
            viewHolder.rate1.setImageResource(R.drawable.rateon);
            viewHolder.rate2.setImageResource(R.drawable.rateon);
            viewHolder.rate3.setImageResource(R.drawable.rateoff);
            viewHolder.rate4.setImageResource(R.drawable.rateoff);
            viewHolder.rate5.setImageResource(R.drawable.rateoff);
        } else if (Integer.parseInt(item.resturant_rate) == 3) {
            viewHolder.rate1.setImageResource(R.drawable.rateon);
            viewHolder.rate2.setImageResource(R.drawable.rateon);
            viewHolder.rate3.setImageResource(R.drawable.rateon);
            viewHolder.rate4.setImageResource(R.drawable.rateoff);
            viewHolder.rate5.setImageResource(R.drawable.rateoff);
        } else if (Integer.parseInt(item.resturant_rate) == 4) {
            viewHolder.rate1.setImageResource(R.drawable.rateon);
            viewHolder.rate2.setImageResource(R.drawable.rateon);
            viewHolder.rate3.setImageResource(R.drawable.rateon);
            viewHolder.rate4.setImageResource(R.drawable.rateon);
            viewHolder.rate5.setImageResource(R.drawable.rateoff);
        } else {
            viewHolder.rate1.setImageResource(R.drawable.rateon);
            viewHolder.rate2.setImageResource(R.drawable.rateon);
            viewHolder.rate3.setImageResource(R.drawable.rateon);
            viewHolder.rate4.setImageResource(R.drawable.rateon);
            viewHolder.rate5.setImageResource(R.drawable.rateon);
        }

        // Every row's image view gets mHeight 300 and mWidth 400 before the load starts.
        viewHolder.img_content.mHeight = 300;
        viewHolder.img_content.mWidth = 400;
        // If the image fails to load, the error drawable is shown. Both callbacks do nothing.
        // Picasso rejects an empty path, so a store without an image loads nothing.
        Picasso.with(mAppContext)
                .load(image.isEmpty() ? null : image)
                .error(R.drawable.location_icon_large)
                .into(viewHolder.img_content, new Callback() {
                    @Override
                    public void onSuccess() {
                    }
                    @Override
                    public void onError() {
                    }
                });

        return view;

    }

}
