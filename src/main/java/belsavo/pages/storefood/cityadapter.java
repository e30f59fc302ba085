/*
 * Adapter for the city grid built by city. The constructor loads every city at once from the
 * joined preference strings that city.showList saved. getView binds each city to a recycled row
 * with its name, an image loaded by Picasso and a click handler. A click stores the city's id
 * under the key city and opens kind; that is the same key city.onCreate checks to skip this list.
 */
package belsavo.pages.storefood;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class cityadapter extends BaseAdapter {
    int maxItems=1000;
        /**
         * Filled once in the constructor; getView indexes it by position, so getCount follows its
         * size.
         */
        private ArrayList<cityItem> mItems = new ArrayList<cityItem>();
        private Context mContext;
        private Application mAppContext;

        public cityadapter(Context context, Application app) {
            mContext=context;
            mAppContext=app;
            getMoreItem();
        }

        public void getMoreItem() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
            // Indexing follows city_id's count. Names and images are split on "belsavo", keeping
            // empty entries, so a comma in a name or an empty last image keeps each city's own.
            // An empty list gives no cities.
            if (prefs.getString("city_id", "").isEmpty()) return;
            // Example: ids "3,7," and names "AbelsavoBbelsavo" give ["3","7"] and ["A","B",""], so
            // the items are (3,A) and (7,B) and the trailing empty name is never read.
            String[] city_id = prefs.getString("city_id", "").split(",");
            String[] city_name = prefs.getString("city_name", "").split("belsavo", -1);
            String[] city_image = prefs.getString("city_image", "").split("belsavo", -1);
            for (int i = 0; i < city_id.length; i++) {
                cityItem item = new cityItem();
                item.city_id = city_id[i];
                item.city_name = city_name[i];
                item.city_image = city_image[i];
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Final so that the click listener captures this row's own item.
            final cityItem item = mItems.get(position);

            // Only a new row is inflated and its views cached in a Holder; a recycled row reuses
            // the Holder from its tag.
            if(convertView==null)
            {
                Holder v = new Holder();
                convertView = View.inflate(mContext, R.layout.cityadapter,null);
                v.city_name = convertView.findViewById(R.id.city_name);
                v.img_city = convertView.findViewById(R.id.img_city);
                v.city = convertView.findViewById(R.id.city);
                convertView.setTag(v);
            }
            Holder holder = (Holder)convertView.getTag();

            holder.city_name.setText(item.city_name);
            // The listener is replaced on every bind, so a recycled row opens the city it
            // currently shows.
            holder.city.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
                    SharedPreferences.Editor prefEditor = prefs.edit();
                    prefEditor.putString("city",item.city_id);
                    prefEditor.apply();
                    // The intent is built with the application context but started from mContext,
                    // the activity passed in, so no new-task flag is needed; city stays open
                    // behind kind.
                    Intent intent=new Intent(mAppContext,kind.class);
                    mContext.startActivity(intent);
                }
            });
            holder.img_city.mHeight = 300;
            holder.img_city.mWidth = 300;
            // If loading fails, the location icon is shown; both callbacks do nothing. Picasso
            // rejects an empty path, so a city without an image loads nothing.
            Picasso.with(mAppContext)
                    .load(item.city_image.isEmpty() ? null : item.city_image)
                    .error(R.drawable.location_icon_large)
                    .into(holder.img_city, new Callback() {
                @Override
                public void onSuccess() {}
                @Override
                public void onError() {}
            });
            return convertView;
        }
        /**
         * Caches the three views looked up once per row.
         */
        class Holder
        {
            TextView city_name;
            STGVImageView img_city;
            LinearLayout city;
        }
}
