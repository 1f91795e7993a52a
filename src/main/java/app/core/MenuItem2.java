/*
 * A plain mutable holder for one menu entry: setters fill it, getters expose type, name, images,
 * order and link, and toString prints a subset of the fields.
 */
package app.core;

/**
 * One entry of the menu file the server publishes (DynamicMenuService): type 1 a link of the
 * drawer, type 2 an in-app product. MenuItemFactory keeps the saved entries and shows the links.
 */
public class MenuItem2 {
    private int type;
    private String name;
    private byte[] icon;
    private byte[] image;
    /**
     * Starts at 1, not 0, for an entry whose order is never set.
     */
    private int order = 1;
    private String link;
    /**
     * selected, billingFeature, description and details have setters but no getters here, so of
     * these only billingFeature and description are ever read, by toString.
     */
    private boolean selected;
    private String billingFeature;
    private String description;
    private String details;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getIcon() {
        // Returns the stored array itself, not a copy, so a caller that changes its bytes changes
        // this entry's icon; setIcon likewise keeps the caller's array.
        return icon;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setBillingFeature(String billingFeature) {
        this.billingFeature = billingFeature;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    @Override
    public String toString() {
        // Leaves out icon, image, selected and details.
        return "MenuItem2(type=" + type + ", name=" + name + ", order=" + order + ", link=" + link
                + ", billingFeature=" + billingFeature + ", description=" + description + ")";
    }
}
