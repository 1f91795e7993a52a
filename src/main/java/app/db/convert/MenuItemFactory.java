/*
 * Builds the navigation drawer's menu: a fixed set of screen and link entries made in the
 * constructor, plus link entries read from a JSON file in app storage, all stably sorted by their
 * MenuId group. saveMenuItems writes that file with Gson and loadMenuItems reads it back. The
 * entries in getItems are fixed when the factory is built, so newly saved links appear only in a
 * later instance. buildBillingItems copies those entries, appends the purchase offers a
 * PurchaseState leaves unowned, then re-sorts and renumbers them, and getFeature searches that
 * output for one feature's offer.
 */
package app.db.convert;

import android.content.Context;

import com.zalneren.smsautoreplytextmessagefree.R;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.core.MenuData;
import app.core.MenuId;
import app.core.MenuItem2;
import app.core.MenuType;
import app.viewmodel2.PurchaseState;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import logging.Logger;

/**
 * Needs a Context for string lookups and the files directory; construction reads the menu file
 * synchronously on the calling thread.
 */
public final class MenuItemFactory {
    public static final Companion Companion = new Companion();
    private final Context appContext;
    /**
     * Sorted drawer entries set once in the constructor; buildBillingItems reuses these same
     * MenuData objects, so their ids change whenever it renumbers.
     */
    private List items;

    /**
     * Ids 1 to 14 mark the fixed entries, with 4 taken by createPrivacyItem's entry instead; the
     * MenuId passed to each entry decides its group when sorted.
     */
    public MenuItemFactory(Context context) {
        this.appContext = context;
        // The six entries built with this MenuId share ID_FIRST, so the stable sort keeps them in
        // the order listed.
        MenuId menuId = MenuId.ID_FIRST;
        // Entry 1 has an empty title and an empty target, and its flag argument is false where
        // every other fixed entry passes true.
        MenuData homeItem = new MenuData(1, "", R.mipmap.ic_launcher, menuId, false, null, "");
        String string = context.getString(R.string.menu_set_status);
        Integer num = R.drawable.ic_set_status_turn_status;
        MenuData setProfileItem = new MenuData(2, string, num.intValue(), menuId, true, null, "com.zalneren.callsautoresponder.screen.SetProfile");
        String string2 = context.getString(R.string.menu_edit_responder_status);
        Integer num2 = R.drawable.ic_edistatus_plus;
        MenuData editResponderStatusItem = new MenuData(3, string2, num2.intValue(), menuId, true, null, "com.zalneren.callsautoresponder.screen.EditResponderStatus");
        String string3 = context.getString(R.string.menu_settings);
        Integer num3 = R.drawable.ic_menu_settings;
        MenuData settingsItem = new MenuData(5, string3, num3.intValue(), menuId, true, null, "com.zalneren.callsautoresponder.screen.Settings");
        String string4 = context.getString(R.string.menu_sent_list);
        Integer num4 = R.drawable.ic_menu_sent_list;
        MenuData sentListItem = new MenuData(6, string4, num4.intValue(), menuId, true, null, "com.zalneren.callsautoresponder.screen.ReportsList");
        String string5 = context.getString(R.string.menu_backup);
        Integer num5 = R.drawable.ic_menu_backup;
        MenuData createBackupItem = new MenuData(7, string5, num5.intValue(), menuId, true, null, "com.zalneren.callsautoresponder.screen.BackupStore");
        String string6 = context.getString(R.string.menu_keyword_ads);
        Integer num6 = R.drawable.get_app_orange;
        Integer showId = R.string.menu_show_ad;
        // Both promotion entries use the longer constructor with ID_SHOW_AD, a category string
        // resource and an external web address as their target instead of a screen class.
        MenuData keywordAdItem = new MenuData(8, string6, num6.intValue(), MenuId.ID_SHOW_AD, true, showId, null, "https://play.google.com/store/apps/details?id=com.zalneren.keywordmarketingautoresponder");
        String string7 = context.getString(R.string.menu_driving_ads);
        // Reuses num6 and showId, so both promotion entries share one icon and one category
        // string.
        MenuData drivingAdItem = new MenuData(9, string7, num6.intValue(), MenuId.ID_SHOW_AD, true, showId, null, "https://play.google.com/store/apps/details?id=com.zalneren.hands.free.auto.reply&referrer=utm_source%3DResponderFree%26utm_medium%3Dmenu");
        String string8 = context.getString(R.string.menu_request_feature);
        Integer num7 = R.drawable.ic_menu_feature_request;
        // The feature request and bug report entries share ID_SUPPORT and one category string; the
        // three entries from rateUsItem onward share ID_LAST and another.
        MenuId menuId2 = MenuId.ID_SUPPORT;
        Integer categoryResId = R.string.menu_dev_support;
        MenuData featureRequestItem = new MenuData(10, string8, num7.intValue(), menuId2, true, categoryResId, "com.zalneren.callsautoresponder.screen.FeatureRequest");
        String string9 = context.getString(R.string.menu_bug_report);
        Integer num8 = R.drawable.ic_menu_bug_report;
        MenuData bugReportItem = new MenuData(11, string9, num8.intValue(), menuId2, true, categoryResId, "com.zalneren.callsautoresponder.screen.BugReport");
        String string10 = context.getString(R.string.menu_rate_us);
        Integer num9 = R.drawable.ic_menu_rate_us;
        MenuId menuId3 = MenuId.ID_LAST;
        Integer categoryResId2 = R.string.menu_dev_links;
        MenuData rateUsItem = new MenuData(12, string10, num9.intValue(), menuId3, true, categoryResId2, "com.zalneren.callsautoresponder.screen.SupportUs");
        String string11 = context.getString(R.string.menu_help);
        Integer num10 = R.drawable.ic_menu_help;
        MenuData helpItem = new MenuData(13, string11, num10.intValue(), menuId3, true, categoryResId2, "com.zalneren.callsautoresponder.screen.Help");
        String string12 = context.getString(R.string.menu_about);
        Integer num11 = R.drawable.ic_menu_about;
        // listOf gives a read-only list; it is replaced on the next line, so after construction
        // the field only holds the sorted form.
        this.items = CollectionsKt.listOf(homeItem, setProfileItem, editResponderStatusItem, settingsItem, sentListItem, createBackupItem, keywordAdItem, drivingAdItem, featureRequestItem, bugReportItem, rateUsItem, helpItem, new MenuData(14, string12, num11.intValue(), menuId3, true, categoryResId2, "com.zalneren.callsautoresponder.screen.About"));
        // The links of the menu file the server publishes (DynamicMenuService) join in their group.
        this.items = CollectionsKt.sortedWith(CollectionsKt.plus((Collection) this.items, (Iterable) loadMenuLinks()), new OrderComparator());
    }

    /**
     * Every read and write goes through this one path in the app's private files directory, so
     * saveMenuItems and loadMenuItems always use the same file.
     */
    private File menuFile() {
        return new File(this.appContext.getFilesDir(), "menu_items.json");
    }

    /** Saves the entries of the server's menu file: in place of the saved ones, or after them. */
    public final void saveMenuItems(List<MenuItem2> menuItems, boolean replace) throws IOException {
        // loadMenuItems may return a fixed-size Arrays.asList view, so entries are copied into an
        // ArrayList before appending; with replace false existing entries are kept and duplicates
        // are not removed, e.g. saving the same two links twice leaves four.
        ArrayList<MenuItem2> saved = new ArrayList<>(replace ? Collections.<MenuItem2>emptyList() : loadMenuItems());
        saved.addAll(menuItems);
        // FileOutputStream truncates the file, so the whole list is rewritten each time; an
        // IOException propagates to the caller, and this.items is not updated, so this instance's
        // drawer stays unchanged.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(menuFile()), StandardCharsets.UTF_8)) {
            new Gson().toJson(saved, writer);
        }
    }

    /**
     * Returns saved entries in file order, or an empty list when the file is absent; read and
     * parse failures are logged and turned into an empty list instead of being thrown.
     */
    private List<MenuItem2> loadMenuItems() {
        if (!menuFile().isFile()) {
            return Collections.emptyList();
        }
        // Gson maps the JSON array onto MenuItem2 by field names; a RuntimeException such as a
        // malformed document is caught below alongside IOException.
        try (Reader reader = new InputStreamReader(new FileInputStream(menuFile()), StandardCharsets.UTF_8)) {
            return Arrays.asList(new Gson().fromJson(reader, MenuItem2[].class));
        } catch (IOException | RuntimeException e) {
            Logger.error("MenuItemFactory", "loadMenuItems " + e.getMessage());
            return Collections.emptyList();
        }
    }

    /** The saved links (type 1) in their order, as drawer entries that open the link. */
    private List<MenuData> loadMenuLinks() {
        // Only entries of type 1 become drawer links; entries of other types in the same file are
        // skipped here.
        ArrayList<MenuItem2> links = new ArrayList<>();
        for (MenuItem2 item : loadMenuItems()) {
            if (item.getType() == 1) {
                links.add(item);
            }
        }
        // Collections.sort is stable, so links with equal order values keep their file order; e.g.
        // orders 2, 1, 2 come out as the second entry, then the first and third.
        Collections.sort(links, (lhs, rhs) -> Integer.compare(lhs.getOrder(), rhs.getOrder()));
        ArrayList<MenuData> result = new ArrayList<>();
        for (MenuItem2 link : links) {
            // Each link gets id 0 and MenuId.ID_LINKS; ids are set only when buildBillingItems
            // renumbers, and the constructor's sort moves the whole group to where the ordinal of
            // ID_LINKS puts it.
            result.add(new MenuData(0, MenuType.TYPE_MENU, link.getName(), null, link.getIcon(), null, link.getImage(),
                    MenuId.ID_LINKS, null, false, null, link.getLink(), false, null, null, true, null));
        }
        return result;
    }

    /** The offer that unlocks this app feature (a messenger's is in the submenu), or null. */
    public final MenuData getFeature(String appFeature) {
        // A new PurchaseState is used, so the offers searched are those that fresh state leaves
        // unowned; calling this also renumbers the ids of the shared entries.
        for (MenuData offer : (List<MenuData>) buildBillingItems(new PurchaseState())) {
            // An entry with a submenu is searched through its children instead of itself, so a
            // per-messenger offer inside the more entry can match while the more entry itself is
            // not compared.
            for (MenuData item : offer.hasSubmenu() ? offer.getSubmenu() : Collections.singletonList(offer)) {
                // appFeature must be non-null, since equals is called on it; the first match in
                // display order is returned.
                if (appFeature.equals(item.getAppFeature())) {
                    return item;
                }
            }
        }
        // Null when no offer carries the feature, including when that PurchaseState reports every
        // feature owned and no offers are built.
        return null;
    }

    /**
     * Id 4 and ID_FIRST would place it in the first group, but it is not in getItems or
     * buildBillingItems output, so callers must add it themselves; its target is an action name
     * rather than a screen class.
     */
    public final MenuData createPrivacyItem() {
        String string = this.appContext.getString(R.string.menu_privacy_settings);
        return new MenuData(4, string, R.drawable.ic_menu_settings, MenuId.ID_FIRST, true, null, "showPrivacyOptionsForm");
    }

    /**
     * Returns the field itself, built once; its entries carry whatever ids the last
     * buildBillingItems call set.
     */
    public final List getItems() {
        return this.items;
    }
	
	public final List buildBillingItems(PurchaseState purchaseState) {
		// A new list holding the same MenuData objects, so offers added below stay out of
		// this.items while setId still changes the shared entries.
		ArrayList result = new ArrayList((Collection) getItems());
		// parentItems is the same list as result, so every offer added to result is sorted and
		// numbered below.
		List parentItems = result;
		ArrayList childItems = new ArrayList();
		String moreOffersTitle = this.appContext.getString(R.string.menu_billing_open_more);
		// With every feature owned, the copy is returned before sorting and renumbering, keeping
		// the constructor's order and the existing ids.
		if (purchaseState.hasAllFeatures()) {
			return parentItems;
		}
		// The unlock-all offer is added whenever any feature is missing; each offer below appears
		// only while its feature is unowned.
		result.add(new MenuData(this.appContext.getString(R.string.menu_billing_unlock_all), null, R.drawable.remove_red_48, MenuId.ID_ADD_FEATURE, true, R.string.menu_add_feature, false, "smsautoreply.all.inone", "unlock.all.responder"));
		// When the social bundle is owned, this offer and every per-messenger child below are
		// skipped.
		if (!purchaseState.hasAllSocial()) {
			result.add(new MenuData(this.appContext.getString(R.string.menu_billing_unlock_social_messengers), null, R.drawable.remove_red_48, MenuId.ID_ADD_FEATURE, true, R.string.menu_add_feature, false, "smsautoreply.all.social", "unlock.all.social"));
		}
		if (!purchaseState.hasRemoveAds()) {
			result.add(new MenuData(this.appContext.getString(R.string.menu_billing_remove_ads), null, R.drawable.remove_red_48, MenuId.ID_ADD_FEATURE, true, R.string.menu_add_feature, false, "smsautoreply.remove.ads", "remove.ads"));
		}
		if (!purchaseState.hasBluetooth()) {
			String str3 = this.appContext.getString(R.string.menu_billing_add_bluetooth);
			result.add(new MenuData(str3, null, R.drawable.shopping_cart, MenuId.ID_ADD_FEATURE, true, R.string.menu_add_feature, false, "smsautoreply.add.bluetooth", "has.bluetooth"));
		}
		if (!purchaseState.hasDefaultStatus()) {
			result.add(new MenuData(this.appContext.getString(R.string.menu_billing_add_default_status), null, R.drawable.shopping_cart, MenuId.ID_ADD_FEATURE, true, R.string.menu_add_feature, false, "smsautoreply.add.one.touch.activated.status", "default.status"));
		}
		if (!purchaseState.hasTts()) {
			result.add(new MenuData(this.appContext.getString(R.string.menu_billing_add_tts), null, R.drawable.shopping_cart, MenuId.ID_ADD_FEATURE, true, R.string.menu_add_feature, false, "smsautoreply.add.tts", "tts"));
		}
		if (!purchaseState.hasAlarm()) {
			result.add(new MenuData(this.appContext.getString(R.string.menu_billing_add_alarm), null, R.drawable.shopping_cart, MenuId.ID_ADD_FEATURE, true, R.string.menu_add_feature, false, "smsautoreply.add.alarm", "alarm"));
		}
		// Each per-messenger offer goes into childItems rather than the top level, titled with
		// moreOffersTitle plus its own name, with icon -1 and flag false.
		if (!purchaseState.hasAllSocial() && !purchaseState.hasSignal()) {
			childItems.add(new MenuData(moreOffersTitle, this.appContext.getString(R.string.menu_billing_add_signal), -1, MenuId.ID_ADD_FEATURE, false, null, false, "smsautoreply.add.signal.reply", "has.signal"));
		}
		if (!purchaseState.hasAllSocial() && !purchaseState.hasFacebook()) {
			childItems.add(new MenuData(moreOffersTitle, this.appContext.getString(R.string.menu_billing_add_facebook), -1, MenuId.ID_ADD_FEATURE, false, null, false, "smsautoreply.add.facebook.reply", "has.facebook"));
		}
		if (!purchaseState.hasAllSocial() && !purchaseState.hasGoogleVoice()) {
			String str4 = this.appContext.getString(R.string.menu_billing_add_google_voice);
			childItems.add(new MenuData(moreOffersTitle, str4, -1, MenuId.ID_ADD_FEATURE, false, null, false, "smsautoreply.add.googlevoice.reply", "has.google.voice"));
		}
		if (!purchaseState.hasAllSocial() && !purchaseState.hasWhatsapp()) {
			String str5 = this.appContext.getString(R.string.menu_billing_add_whatsapp);
			childItems.add(new MenuData(moreOffersTitle, str5, -1, MenuId.ID_ADD_FEATURE, false, null, false, "smsautoreply.add.whatsapp.reply", "has.whatsapp"));
		}
		if (!purchaseState.hasAllSocial() && !purchaseState.hasTelegram()) {
			String str6 = this.appContext.getString(R.string.menu_billing_add_telegram);
			childItems.add(new MenuData(moreOffersTitle, str6, -1, MenuId.ID_ADD_FEATURE, false, null, false, "smsautoreply.add.telegram.reply", "has.telegram"));
		}
		if (!purchaseState.hasAllSocial() && !purchaseState.hasMsTeams()) {
			String str7 = this.appContext.getString(R.string.menu_billing_add_ms_teams);
			childItems.add(new MenuData(moreOffersTitle, str7, -1, MenuId.ID_ADD_FEATURE, false, null, false, "smsautoreply.add.microsoft_teams", "has.ms.teams"));
		}
		if (!purchaseState.hasAllSocial() && !purchaseState.hasViber()) {
			String str8 = this.appContext.getString(R.string.menu_billing_add_viber);
			childItems.add(new MenuData(moreOffersTitle, str8, -1, MenuId.ID_ADD_FEATURE, false, null, false, "smsautoreply.add.viber.reply", "has.viber"));
		}
		if (!purchaseState.hasAllSocial() && !purchaseState.hasSkype()) {
			String str9 = this.appContext.getString(R.string.menu_billing_add_skype);
			childItems.add(new MenuData(moreOffersTitle, str9, -1, MenuId.ID_ADD_FEATURE, false, null, false, "smsautoreply.add.skype.reply", "has.skype"));
		}
		if (!purchaseState.hasAllSocial() && !purchaseState.hasLinkedin()) {
			String str10 = this.appContext.getString(R.string.menu_billing_add_linkedin);
			childItems.add(new MenuData(moreOffersTitle, str10, -1, MenuId.ID_ADD_FEATURE, false, null, false, "smsautoreply.add.linkedin.reply", "has.linkedin"));
		}
		if (!purchaseState.hasAllSocial() && !purchaseState.hasInstagram()) {
			String str11 = this.appContext.getString(R.string.menu_billing_add_instagram);
			childItems.add(new MenuData(moreOffersTitle, str11, -1, MenuId.ID_ADD_FEATURE, false, null, false, "smsautoreply.add.instagram.reply", "has.instagram"));
		}
		if (!purchaseState.hasAllSocial() && !purchaseState.hasLine()) {
			String str12 = this.appContext.getString(R.string.menu_billing_add_line);
			childItems.add(new MenuData(moreOffersTitle, str12, -1, MenuId.ID_ADD_FEATURE, false, null, false, "smsautoreply.add.line.reply", "has.line"));
		}
		if (!purchaseState.hasAllSocial() && !purchaseState.hasKakaotalk()) {
			String str13 = this.appContext.getString(R.string.menu_billing_add_kakaotalk);
			childItems.add(new MenuData(moreOffersTitle, str13, -1, MenuId.ID_ADD_FEATURE, false, null, false, "smsautoreply.add.kakaotalk.reply", "has.kakaotalk"));
		}
		if (!purchaseState.hasAllSocial() && !purchaseState.hasDiscord()) {
			String str14 = this.appContext.getString(R.string.menu_billing_add_discord);
			childItems.add(new MenuData(moreOffersTitle, str14, -1, MenuId.ID_ADD_FEATURE, false, null, false, "smsautoreply.add.discord.reply", "has.discord"));
		}
		if (!purchaseState.hasAllSocial() && !purchaseState.hasGoogleChat()) {
			String str15 = this.appContext.getString(R.string.menu_billing_add_google_chat);
			childItems.add(new MenuData(moreOffersTitle, str15, -1, MenuId.ID_ADD_FEATURE, false, null, false, "smsautoreply.add.hangouts.reply", "has.hangouts"));
		}
		if (!purchaseState.hasAllSocial() && !purchaseState.hasWhatsappBusiness()) {
			String str16 = this.appContext.getString(R.string.menu_billing_add_whatsapp_business);
			childItems.add(new MenuData(moreOffersTitle, str16, -1, MenuId.ID_ADD_FEATURE, false, null, false, "smsautoreply.add.whatsapp.business.reply", "has.whatsapp.business"));
		}
		// The more entry is added only when it has at least one child; e.g. with the bundle
		// unowned and two single messengers owned, it holds 13 of the 15 child offers.
		if (!childItems.isEmpty()) {
			result.add(new MenuData(moreOffersTitle, MenuId.ID_ADD_FEATURE, R.drawable.more_blue, R.string.menu_billing_open_more, childItems));
		}
		// Sort by menu group, then renumber ids in display order.
		List sortedMenuItems = CollectionsKt.sortedWith(parentItems, new OrderComparator());
		// Ids start at 1 and follow display order; e.g. 13 fixed entries, 2 links and 3 offers get
		// ids 1 to 18, and offers keep their insertion order because all share ID_ADD_FEATURE and
		// the sort is stable.
		int idx = 1;
		for (MenuData item : (List<MenuData>) sortedMenuItems) {
			item.setId(idx);
			idx++;
		}
		// Returns the new sorted list; result and parentItems stay in insertion order.
		return sortedMenuItems;
	}

    /**
     * Has no members; it exists only as the value of the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }
    }

    /** Orders menu items by the ordinal of their MenuId; items without one come first. */
    public static final class OrderComparator implements Comparator {
        @Override // java.util.Comparator
        public final int compare(Object lhs, Object rhs) {
            // An entry without a category compares as null, which compareValues places before any
            // ordinal; equal ordinals give 0, so stable sorts keep the incoming order.
            MenuId lhsId = ((MenuData) lhs).getCategoryType();
            Integer lhsOrdinal = lhsId != null ? Integer.valueOf(lhsId.ordinal()) : null;
            MenuId rhsId = ((MenuData) rhs).getCategoryType();
            return ComparisonsKt.compareValues(lhsOrdinal, rhsId != null ? Integer.valueOf(rhsId.ordinal()) : null);
        }
    }
}
