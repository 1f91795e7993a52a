/*
 * Describes one menu entry: a plain screen or link item, a billing item tied to a SKU and an app
 * feature, or a parent entry carrying a submenu list. The full constructor sets every field, and
 * each shorter constructor fills fixed defaults for its kind; for example, plain items are always
 * static and visible with no SKU. Images arrive as raw encoded bytes and are decoded into
 * drawables on demand. equals, hashCode and toString cover every field, so two entries match only
 * when all of them do.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.List;

import logging.Logger;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MenuData {
    /**
     * Shared holder instance; Defaults declares no members of its own.
     */
    public static final Defaults DEFAULTS = new Defaults(null);
    /**
     * The only field with a setter; every other field keeps the value given to the constructor.
     */
    private int id;
    @NotNull
    private final MenuType type;

    @Nullable
    private String name;

    @Nullable
    private String subname;

    /**
     * Encoded image bytes decoded by getLeftImgDrawable. leftImgResId carries a drawable resource
     * id separately, and the short constructors set only that one, leaving these bytes null.
     */
    @Nullable
    private byte[] leftImg;

    @Nullable
    private Integer leftImgResId;

    /**
     * Encoded image bytes decoded whole, without scaling, by getImageDrawable.
     */
    @Nullable
    private byte[] image;

    @Nullable
    private MenuId categoryType;

    @Nullable
    private Integer categoryNameResId;
    private boolean categoryIsShown;

    @Nullable
    private String openScreen;

    @Nullable
    private String link;

    private boolean isStatic;

    @Nullable
    private String sku;

    @Nullable
    private String appFeature;

    /**
     * Read only by equals, hashCode and toString here; every short constructor sets it to true.
     */
    private boolean visible;

    /**
     * Child entries; for hasSubmenu, null and an empty list both mean there is no submenu.
     */
    @Nullable
    private List<MenuData> submenu;

    /**
     * Nested holder with no members; the marker constructor only delegates to the private one.
     */
    public static final class Defaults {

        private Defaults() {
        }

        public Defaults(DefaultConstructorMarker arg1) {
            this();
        }
    }

    /**
     * Stores each argument as given; the byte arrays and the submenu list are kept by reference,
     * so later changes to them show through this entry.
     */
    public MenuData(int id, @NotNull MenuType type, @Nullable String name, @Nullable String subname,
                    @Nullable byte[] leftImg, @Nullable Integer leftImgResId, @Nullable byte[] image,
                    @Nullable MenuId categoryType, @Nullable Integer categoryNameResId, boolean categoryIsShown,
                    @Nullable String openScreen, @Nullable String link, boolean isStatic, @Nullable String sku,
                    @Nullable String appFeature, boolean visible, @Nullable List<MenuData> submenu) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.subname = subname;
        this.leftImg = leftImg;
        this.leftImgResId = leftImgResId;
        this.image = image;
        this.categoryType = categoryType;
        this.categoryNameResId = categoryNameResId;
        this.categoryIsShown = categoryIsShown;
        this.openScreen = openScreen;
        this.link = link;
        this.isStatic = isStatic;
        this.sku = sku;
        this.appFeature = appFeature;
        this.visible = visible;
        this.submenu = submenu;
    }

    /**
     * Static Menu item
     */
    public MenuData(int id, @NotNull String name, @DrawableRes int leftImgResId,
                    @NotNull MenuId categoryType, boolean categoryIsShown,
                    @StringRes Integer categoryNameResId, String openScreen) {
        // Plain menu item of type TYPE_MENU, with no subname, image bytes, link, SKU or feature,
        // and marked static and visible.
        this(id, MenuType.TYPE_MENU, name, null, null, leftImgResId, null,
                categoryType, categoryNameResId, categoryIsShown, openScreen, null, true, null, null, true, null);
    }

    public MenuData(int id, @NotNull String name, @DrawableRes int leftImgResId,
                    @NotNull MenuId categoryType, boolean categoryIsShown,
                    @StringRes Integer categoryNameResId, String openScreen,
                    String link) {
        // Same as the plain item above, but it also stores a link.
        this(id, MenuType.TYPE_MENU, name, null, null, leftImgResId, null,
                categoryType, categoryNameResId, categoryIsShown, openScreen, link, true, null, null, true, null);
    }

    public MenuData(@NotNull String name, @Nullable String sub_name,
                    @DrawableRes int leftImgResId,
                    @NotNull MenuId categoryType, boolean categoryIsShown,
                    @StringRes Integer categoryNameResId,
                    boolean isStatic, @NotNull String billingSku, @NotNull String appFeature) {
        // Billing item with id 0 and type TYPE_BILLING_MENU, no screen or link, and visible; the
        // caller chooses isStatic, the SKU and the app feature.
        this(0, MenuType.TYPE_BILLING_MENU, name, sub_name, null, leftImgResId, null,
                categoryType, categoryNameResId, categoryIsShown, null, null, isStatic, billingSku, appFeature, true, null);
    }

    // Меню с подменю
    public MenuData(@NotNull String name, @NotNull MenuId categoryType, @DrawableRes int leftImgResId,
                    @StringRes Integer categoryNameResId,
                    List<MenuData> submenu) {
        // Parent entry, also typed TYPE_BILLING_MENU with id 0 and an empty subname. Its category
        // is always shown, it is not static, it has no SKU or feature, and its children come from
        // submenu.
        this(0, MenuType.TYPE_BILLING_MENU, name, "", null, leftImgResId, null,
                categoryType, categoryNameResId, true, null, null, false, null, null, true, submenu);
    }


    public final int getId() {
        return this.id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    @NotNull
    public final MenuType getType() {
        return this.type;
    }

    @Nullable
    public final String getName() {
        return this.name;
    }

    @Nullable
    public final String getSubname() {
        return this.subname;
    }

    @Nullable
    public final MenuId getCategoryType() {
        return this.categoryType;
    }

    public final boolean getCategoryIsShown() {
        return this.categoryIsShown;
    }


    @Nullable
    public final Integer getLeftImgResId() {
        return this.leftImgResId;
    }

    @Nullable
    public final String getOpenScreen() {
        return this.openScreen;
    }

    @Nullable
    public final Integer getCategoryNameResId() {
        return this.categoryNameResId;
    }


    @Nullable
    public final String getLink() {
        return this.link;
    }

    public final boolean isStatic() {
        return this.isStatic;
    }

    @Nullable
    public final String getSku() {
        return this.sku;
    }

    @Nullable
    public final String getAppFeature() {
        return this.appFeature;
    }

    @Nullable
    public final List<MenuData> getSubmenu() {
        return this.submenu;
    }


    @Nullable
    public final BitmapDrawable getLeftImgDrawable(int width, int height) {
        // With no bytes, null is returned without calling the decoder.
        if (this.leftImg == null) {
            return null;
        } else {
            try {
                // Получаем bitmap
                Bitmap bitmap = BitmapFactory.decodeByteArray(leftImg, 0, leftImg.length);

                // decodeByteArray returns null for bytes it cannot decode, so unreadable data also
                // gives null here.
                if (bitmap == null) {
                    return null;
                }

                // Масштабируем изображение, если заданы размеры
                if (width > 0 && height > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                }

                // Создаем drawable из bitmap
                return new BitmapDrawable(bitmap);

            } catch (Exception ex) {
                // Any exception while decoding or scaling is logged and turned into a null result
                // instead of being thrown.
                Logger.error("MenuData", "getLeftImgDrawable exception " + ex.getMessage());
                return null;
            }
        }
    }

    @Nullable
    public final BitmapDrawable getImageDrawable() {
        // Unlike getLeftImgDrawable, this neither scales nor catches exceptions; the decoded
        // bitmap is passed straight to BitmapDrawable.
        return this.image == null ? null :
                new BitmapDrawable(BitmapFactory.decodeByteArray(image, 0, image.length));

    }

    /**
     * True only for a non-null list with at least one child; an empty list gives false.
     */
    public final boolean hasSubmenu() {
        List<MenuData> submenu = this.submenu;
        return submenu != null && !submenu.isEmpty();
    }

    @NotNull
    @Override
    public String toString() {
        // Byte arrays are printed element by element through Arrays.toString, so entries with
        // images yield long strings; the submenu prints each child through its own toString.
        return "MenuData(id=" + this.id +
                ", type=" + this.type +
                ", name=" + this.name +
                ", subname=" + this.subname +
                ", leftImg=" + Arrays.toString(this.leftImg) +
                ", leftImgResId=" + this.leftImgResId +
                ", image=" + Arrays.toString(this.image) +
                ", categoryType=" + this.categoryType +
                ", categoryNameResId=" + this.categoryNameResId +
                ", categoryIsShown=" + this.categoryIsShown +
                ", openScreen=" + this.openScreen +
                ", link=" + this.link +
                ", isStatic=" + this.isStatic +
                ", sku=" + this.sku +
                ", appFeature=" + this.appFeature +
                ", visible=" + this.visible +
                ", submenu=" + this.submenu + ')';
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof MenuData)) {
            return false;
        } else {
            MenuData that = (MenuData) other;
            // Fields are compared in declaration order, and the first difference returns false.
            // Intrinsics.areEqual calls equals, which for the byte arrays means identity, so two
            // entries holding equal bytes in different arrays compare unequal.
            if (this.id != that.id) {
                return false;
            } else if (this.type != that.type) {
                return false;
            } else if (!Intrinsics.areEqual(this.name, that.name)) {
                return false;
            } else if (!Intrinsics.areEqual(this.subname, that.subname)) {
                return false;
            } else if (!Intrinsics.areEqual(this.leftImg, that.leftImg)) {
                return false;
            } else if (!Intrinsics.areEqual(this.leftImgResId, that.leftImgResId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.image, that.image)) {
                return false;
            } else if (this.categoryType != that.categoryType) {
                return false;
            } else if (!Intrinsics.areEqual(this.categoryNameResId, that.categoryNameResId)) {
                return false;
            } else if (this.categoryIsShown != that.categoryIsShown) {
                return false;
            } else if (!Intrinsics.areEqual(this.openScreen, that.openScreen)) {
                return false;
            } else if (!Intrinsics.areEqual(this.link, that.link)) {
                return false;
            } else if (this.isStatic != that.isStatic) {
                return false;
            } else if (!Intrinsics.areEqual(this.sku, that.sku)) {
                return false;
            } else if (!Intrinsics.areEqual(this.appFeature, that.appFeature)) {
                return false;
            } else if (this.visible != that.visible) {
                return false;
            } else {
                // The submenus compare through List.equals, which checks the children pairwise
                // with MenuData.equals.
                return Intrinsics.areEqual(this.submenu, that.submenu);
            }
        }
    }

    @Override
    public int hashCode() {
        // Each field is added to the running total, which is then multiplied by 31. Null fields
        // add 0 and booleans add Boolean.hashCode (1231 for true, 1237 for false), and int
        // overflow simply wraps. type is dereferenced directly, so it must not be null. For
        // example, ids 1 and 2 with otherwise equal fields start 31 apart before the later
        // multiplications.
        int result = (this.id * 31 + this.type.hashCode()) * 31;
        result = (result + (this.name == null ? 0 : this.name.hashCode())) * 31;
        result = (result + (this.subname == null ? 0 : this.subname.hashCode())) * 31;
        // Arrays.hashCode hashes content, and this agrees with equals because the same array
        // always yields the same content hash.
        result = (result + (this.leftImg == null ? 0 : Arrays.hashCode(this.leftImg))) * 31;
        result = (result + (this.leftImgResId == null ? 0 : this.leftImgResId.hashCode())) * 31;
        result = (result + (this.image == null ? 0 : Arrays.hashCode(this.image))) * 31;
        result = (result + (this.categoryType == null ? 0 : this.categoryType.hashCode())) * 31;
        result = ((result + (this.categoryNameResId == null ? 0 : this.categoryNameResId.hashCode())) * 31
                + Boolean.hashCode(this.categoryIsShown)) * 31;
        result = (result + (this.openScreen == null ? 0 : this.openScreen.hashCode())) * 31;
        result = ((result + (this.link == null ? 0 : this.link.hashCode())) * 31
                + Boolean.hashCode(this.isStatic)) * 31;
        result = (result + (this.sku == null ? 0 : this.sku.hashCode())) * 31;
        result = ((result + (this.appFeature == null ? 0 : this.appFeature.hashCode())) * 31
                + Boolean.hashCode(this.visible)) * 31;
        return result + (this.submenu == null ? 0 : this.submenu.hashCode());
    }
}
