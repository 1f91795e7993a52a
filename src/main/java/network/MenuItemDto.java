/*
 * Gson fills these fields by name from one entry of the menuItems list.
 */
package network;

/** A drawer link of the server's menu file; order is a number given as text. */
public class MenuItemDto {
    public String name;
    public String iconUrl;
    public String imageUrl;
    public String order;
    public String link;
}
