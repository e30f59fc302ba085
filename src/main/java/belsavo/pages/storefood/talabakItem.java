package belsavo.pages.storefood;

/**
 * One stored order line, in the same field order as its comma-separated preference value.
 */
public class talabakItem {

	public String mall_store_id;


	public String mall_store_title;

	public String mall_store_price;

	public String mall_store_qty;

	public String mall_store_subprice;

}
