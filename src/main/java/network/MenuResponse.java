/*
 * Top level of the menu JSON; Gson leaves a list null when the file lacks it.
 */
package network;

import java.util.List;

/** The menu file the server publishes (read by JsonRequest): drawer links and in-app products. */
public class MenuResponse {
    public List<MenuItemDto> menuItems;
    public List<InAppItemDto> inAppItems;
}
