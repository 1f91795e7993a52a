/*
 * Gson fills these public string fields by name from one entry of the inAppItems list.
 */
package network;

/** An in-app product of the server's menu file, named by the app feature it unlocks. */
public class InAppItemDto {
    public String feature;
    public String name;
    public String description;
    public String order;
    public String iconUrl;
    public String details;
}
