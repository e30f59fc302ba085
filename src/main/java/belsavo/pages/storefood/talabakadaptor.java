/*
 * Turns the saved order lines into list rows. The constructor loads each line named in the "order"
 * preference into a list once. getView binds each item's title, price, quantity and subtotal to a
 * row layout, and reuses recycled rows through a Holder kept in the view's tag.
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

public class talabakadaptor extends BaseAdapter {

	/**
	 * Filled only by getMoreItem(); a position in this list is the row position.
	 */
	private ArrayList<talabakItem> mItems = new ArrayList<talabakItem>();

	private Context mContext;
	private Application mAppContext;
	SharedPreferences prefs;

	public talabakadaptor(Context context, Application applicationContext) {
		mContext = context;
		mAppContext = applicationContext;
		getMoreItem();
	}

	/**
	 * "order" holds comma-separated preference keys, and each key maps to
	 * "id,title,price,qty,subprice". A null "order" throws. A missing key yields "", which has
	 * only one field and throws. The last three fields are counted from the end, so a comma
	 * inside a title stays in it.
	 * Calling this again appends duplicates.
	 */
	public void getMoreItem() {

		// Reads the application-wide default preferences, the same store that talabak.fini()
		// clears.
		prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext );
		String order = prefs.getString("order", null);

		String[] pices = order.split(",");

		for (int i = 0; i < pices.length; i++) {

			String record = prefs.getString(pices[i], "");
			String[] fields = record.split(",");

			String mall_store_id = fields[0];
			String mall_store_title = talabakItem.title(fields);
			// For "7,Rice, large,5,2,10" the split gives six fields: id "7", title "Rice, large",
			// price "5", qty "2" and subtotal "10".
			String mall_store_price = fields[fields.length - 3];
			String mall_store_qty = fields[fields.length - 2];
			String mall_store_subprice = fields[fields.length - 1];

			talabakItem item = new talabakItem();
			item.mall_store_id = mall_store_id;
			item.mall_store_title = mall_store_title;
			item.mall_store_price= mall_store_price;
			item.mall_store_qty= mall_store_qty;
			item.mall_store_subprice= mall_store_subprice;
			mItems.add(item);

		}
		
	}

	@Override
	public int getCount() {
		return (mItems == null) ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Rows are bound from mItems by position, so no item object or id is exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		talabakItem item = mItems.get(position);

		Holder holder = null;
		// A recycled row already carries its Holder in its tag, so inflating and looking up views
		// happen only for new rows.
		if (convertView == null) {
			holder = new Holder();

			convertView = View.inflate(mContext, R.layout.talabakadaptor, null);
			holder.title = convertView.findViewById(R.id.sres_title);
			holder.price = convertView.findViewById(R.id.sres_price);
			holder.qty = convertView.findViewById(R.id.sres_qty);
			holder.subtitle = convertView.findViewById(R.id.ssubtotal);


			convertView.setTag(holder);
		}

		holder = (Holder) convertView.getTag();

		holder.title.setText(item.mall_store_title);

		holder.price.setText(item.mall_store_price);
		holder.qty.setText(item.mall_store_qty);
		holder.subtitle.setText(item.mall_store_subprice);

		return convertView;
	}

	class Holder {
		TextView title,price,qty,subtitle;
	}

}
