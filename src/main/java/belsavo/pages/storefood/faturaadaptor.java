/*
 * Turns saved order lines into list rows showing title, price, quantity and subtotal. The
 * constructor loads every line at once through getMoreItem. getMoreItem reads the "order"
 * preference as a comma-separated list of further preference keys and parses each key's value into
 * a faturaItem. getView binds the item at a position to a row, inflating the layout only when no
 * recycled view is given and caching its four TextViews in a Holder tag.
 */
package belsavo.pages.storefood;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class faturaadaptor extends BaseAdapter {

    //  ArrayList to hold the objects
    private ArrayList<faturaItem> mItems = new ArrayList<faturaItem>();
    private Context mContext;
    private Application mAppContext;
    String [] resturant_ids;

    public faturaadaptor(Context context, Application appContext) {
        mContext = context;
        mAppContext = appContext;

        // Items are loaded before the adapter is handed to a list, so getCount is right on the
        // first layout pass. mItems is never cleared, so each further call to getMoreItem appends
        // the same records again.
        getMoreItem();
    }

    SharedPreferences prefs;

    public void getMoreItem() {


        prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);

        String order = prefs.getString("order", null);

        // Each part is itself a preference key, and rows follow the order of the keys: "a,b"
        // yields the record stored under "a" first, then the one under "b".
        String[] orderSplit = order.split(",");




        for(int i = 0 ; i < orderSplit.length; i++){
            String record = prefs.getString(orderSplit[i], "");

            String[] fields = record.split(",");

            // Each stored value must have at least five comma-separated fields in this order: id,
            // title, price, quantity, subtotal. For example "7,Pizza,10,2,20" gives qty 2 and
            // subtotal 20. The last three fields are counted from the end, so a comma inside the
            // title stays in it.
            String mall_store_id = fields[0];
            String mall_store_title = talabakItem.title(fields);
            String mall_store_price = fields[fields.length - 3];
            String mall_store_qty = fields[fields.length - 2];
            String mall_store_subprice = fields[fields.length - 1];



            faturaItem mallItem = new faturaItem();



            mallItem.mall_store_id = mall_store_id;
            mallItem.mall_store_title = mall_store_title;
            mallItem.mall_store_price = mall_store_price;
            mallItem.mall_store_qty = mall_store_qty;
            mallItem.mall_store_subprice = mall_store_subprice;

            mItems.add(mallItem);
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
        // The item is fetched by position before the reuse check, so a recycled row is always
        // rebound to the current item's values.
        final faturaItem item = mItems.get(position);

        // The four view lookups happen only for a freshly inflated row; a reused row takes the
        // Holder already set as its tag.
        if (row_view == null) {

            row_view = View.inflate(mContext, R.layout.faturaadaptor, null);
            Holder holder = new Holder();

            holder.title = row_view
                    .findViewById(R.id.res_title);

            holder.price = row_view
                    .findViewById(R.id.res_price);

            holder.qty = row_view
                    .findViewById(R.id.res_qty);

            holder.subtitle = row_view
                    .findViewById(R.id.subtotal);

            row_view.setTag(holder);
        }

        Holder holder = (Holder) row_view.getTag();


        holder.title.setText(item.mall_store_title);
        holder.price.setText(item.mall_store_price);
        holder.qty.setText(item.mall_store_qty);
        holder.subtitle.setText(item.mall_store_subprice);


        return row_view;


    }



    /**
     * Holds the four TextViews of one row so later binds skip findViewById.
     */
    class Holder {
        TextView title, price, qty, subtitle;


    }
}
