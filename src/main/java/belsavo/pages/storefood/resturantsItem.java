/*
 * Plain holder of string fields for a store or menu row; the menu adapter fills and reads only the
 * mall_store fields and cat.
 */
package belsavo.pages.storefood;

public class resturantsItem {
    public String store_id;
    public String mall_store_id;
    public String mall_store_title;
    public String mall_store_price;
    public String store_title;
    public String cat;
    public String mall_store_image;
    public String resturant_rate;
    public String openclose;
    public String height;
    public String store_image;
    public String width;
}
