/*
 * Holds one city's id, name and image path, read from preferences.
 */
package belsavo.pages.storefood;

public class cityItem
{
    public String city_name;
    public String city_id;
    public String city_image;
}
