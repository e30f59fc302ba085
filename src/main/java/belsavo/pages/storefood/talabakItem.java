package belsavo.pages.storefood;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * One stored order line, in the same field order as its comma-separated preference value.
 */
public class talabakItem {

	public String mall_store_id;


	public String mall_store_title;

	public String mall_store_price;

	public String mall_store_qty;

	public String mall_store_subprice;

	/**
	 * The title of a stored line split on commas: the fields between the id and the last three
	 * (price, qty, subtotal), so a comma inside the title stays in it.
	 */
	static String title(String[] fields) {
		return TextUtils.join(",", Arrays.copyOfRange(fields, 1, fields.length - 3));
	}

}
