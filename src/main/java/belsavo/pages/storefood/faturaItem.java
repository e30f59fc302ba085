/*
 * Plain holder of five public string fields, with no behavior of its own.
 */
package belsavo.pages.storefood;

public class faturaItem
{
    public String mall_store_id;
    public String mall_store_title;
    public String mall_store_qty;
    public String mall_store_price;
    public String mall_store_subprice;
}
