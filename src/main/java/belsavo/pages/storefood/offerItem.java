/*
 * Holds one offer's strings; offeradapter fills the store and mall_store_ fields from the stored
 * lists and reads them when it binds a tile.
 */
package belsavo.pages.storefood;

public class offerItem {
    public String store_id;
    public String store_image;
    public String resturant_rate;
    public String openclose;
    public String height;
    public String width;
    public String store_title;
    public String mall_store_id;
    public String mall_store_title;
    public String mall_store_price;
    public String mall_store_image;
    public String mall_store_body;

}
