/*
 * Supplies grid tiles for the offers that offer.showList stored in default SharedPreferences. The
 * constructor calls getMoreItem, which splits each stored string and builds one offerItem per
 * store id. getView binds an item's titles, price and image into a new or reused tile. A tap on
 * the tile opens offercount with all seven fields as extras.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class offeradapter extends BaseAdapter {

    /**
     * mContext inflates tiles and starts activities; mAppContext reads preferences and is passed
     * to Picasso and the tap intent.
     */
    private Context mContext;
    private Application mAppContext;
    private ArrayList<offerItem> mItems = new ArrayList<offerItem>();

    public offeradapter(Context c, Application appContext) {
        super();
        this.mContext = c;
        this.mAppContext = appContext;
        getMoreItem();
    }

    // get more items
    public void getMoreItem() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        String inputString = prefs.getString("store_id", "");
        // An empty list gives no items.
        if (inputString.isEmpty()) return;
        String [] items = inputString.split(",");
        String inputString1 = prefs.getString("store_title", "");
        String [] items1 = inputString1.split("belsavo", -1);
        String inputString10 = prefs.getString("mall_store_body", "");
        String [] items10 = inputString10.split("belsavo", -1);
        String inputString4 = prefs.getString("mall_store_id", "");
        String [] items4 = inputString4.split(",");
        String inputString5 = prefs.getString("mall_store_title", "");
        String [] items5 = inputString5.split("belsavo", -1);
        String inputString6 = prefs.getString("mall_store_price", "");
        String [] items6 = inputString6.split(",");
        String inputString7 = prefs.getString("mall_store_image", "");
        String [] items7 = inputString7.split("belsavo", -1);

        // Every array is indexed by the store_id count, so each must split into at least as many
        // entries or an ArrayIndexOutOfBoundsException is thrown. Texts and images keep empty
        // entries, so an empty last image keeps its place.
        for(int i=0;i<items.length;i++) {
            offerItem item = new offerItem();
            item.store_id = items[i];
            item.store_title = items1[i];
            item.mall_store_id = items4[i];
            item.mall_store_title = items5[i];
            item.mall_store_price = items6[i];
            item.mall_store_image = items7[i];
            item.mall_store_body = items10[i];
            mItems.add(item);
        }
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Positions are not mapped to items or ids here; getView reads mItems by position itself.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * A tile is inflated only when convertView is null. A reused tile keeps its Holder in the tag
     * and gets its texts, listener and image set again, so it shows the current item.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final offerItem item =mItems.get(position);
        final String imgstr = item.mall_store_image;


        Holder holder = null;
        View localView = convertView;

        if (localView == null) {
            holder = new Holder();
            localView = View.inflate(mContext, R.layout.offeradapter, null);
            holder.img_content = localView
                    .findViewById(R.id.imgm_content);
            holder.content = localView
                    .findViewById(R.id.contactm);
            holder.store_title = localView
                    .findViewById(R.id.mmstore_title);

            holder.m_store_title = localView
                    .findViewById(R.id.m_store_title);
            holder.pric = localView
                    .findViewById(R.id.pric);
            localView.setTag(holder);
        } else {
            holder = (Holder) localView.getTag();
        }
        // Set on every bind because the captured item differs per position; the intent is built
        // with the application context and started through mContext.
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent channelIntent = new Intent(mAppContext, offercount.class);
                channelIntent.putExtra("store_id",item.store_id);
                channelIntent.putExtra("store_title",item.store_title);
                channelIntent.putExtra("mall_store_id",item.mall_store_id);
                channelIntent.putExtra("mall_store_title",item.mall_store_title);
                channelIntent.putExtra("mall_store_price",item.mall_store_price);
                channelIntent.putExtra("mall_store_image",item.mall_store_image);
                channelIntent.putExtra("mall_store_body",item.mall_store_body);
                mContext.startActivity(channelIntent);
            }
        });



        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        holder.store_title.setText(item.store_title);
        holder.m_store_title.setText(item.mall_store_title);
        holder.pric.setText(item.mall_store_price);


        // Set on every bind, so each tile, reused or new, gets 300 and 400 whatever its image.
        holder.img_content.mHeight = 300;
        holder.img_content.mWidth = 400;


        // A failed load shows location_icon_large. Neither callback adds any handling. Picasso
        // rejects an empty path, so an offer without an image loads nothing.
        Picasso.with(mAppContext)
                .load(imgstr.isEmpty() ? null : imgstr)
                .error(R.drawable.location_icon_large)
                .into(holder.img_content, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
        return localView;
    }

    class Holder {
        TextView m_store_title;

        LinearLayout content;
        TextView store_title;
        TextView pric;
        STGVImageView img_content;
        ImageView rate1;
        ImageView tv_fovret;
        ImageView rate2;
        ImageView rate3;
        ImageView rate4;
        ImageView rate5;
    }


}
