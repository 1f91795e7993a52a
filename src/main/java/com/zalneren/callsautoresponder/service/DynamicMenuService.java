/*
 * Fetches a JSON menu description, turns its entries into stored menu items with downloaded icon
 * and image bytes, and schedules the next update. requestMenuUpdate queues work under job id 1001
 * unless one is already pending; onHandleWork builds the URL and hands a Volley request to
 * RemoteLoader, then returns before the answer arrives. On success, parsing and saving run on a
 * new thread. On failure, a localized (type 1) request falls back to the generic type 2 file, and
 * a failed type 2 schedules a later retry through UpdateReceiver.
 */
package com.zalneren.callsautoresponder.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalneren.callsautoresponder.callreceiver.UpdateReceiver;
import com.zalneren.smsautoreplytextmessagefree.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.core.MenuItem2;
import app.core.SettingsHandler;
import app.db.convert.MenuItemFactory;
import network.InAppItemDto;
import network.JsonRequest;
import network.MenuItemDto;
import network.MenuResponse;
import network.RemoteLoader;
import logging.Logger;
import prefs.AppPrefs;

public class DynamicMenuService extends JobIntentService {
    /**
     * Set in initialize from onCreate; the response handlers, which run after onHandleWork
     * returns, still use them.
     */
    protected Context context;
    protected RemoteLoader remoteLoader;
    protected SettingsHandler settings;
    protected MenuItemFactory dataStore;

    protected String menuFileName;
    protected String menuBaseUrl;

    /**
     * A pending JobScheduler entry with id 1001 drops the new request, even when its menu type
     * differs from the queued one.
     */
    private static void enqueueMenuUpdate(Context context, Intent work) {
        if (isJobPending(context, 1001)) {
            Logger.info("DynamicMenuService", "Job for updateDynamicMenuData already running.");
            return;
        }
        JobIntentService.enqueueWork(context, DynamicMenuService.class, 1001, work);
    }

    private void initialize() {
        // context is assigned inside this argument, so this line must stay ahead of every later
        // use of context.
        remoteLoader = RemoteLoader.getInstance(context = getApplicationContext());
        settings = SettingsHandler.getInstance(context);
        dataStore = new MenuItemFactory(context);

        Logger.debug("DynamicMenuService", "_context=" + context);

        menuBaseUrl = context.getResources().getString(R.string.menu_url);

        int menuFileNameId = R.string.menu_file_name;
        // Secondary app builds read a different file name from resources.
        if (!AppPrefs.isMainApplication(context)) {
            menuFileNameId = R.string.menu_alt_file_name;
        }
        menuFileName = context.getResources().getString(menuFileNameId);
    }

    /**
     * Scans all of this app's pending jobs and returns true on the first id match.
     */
    private static boolean isJobPending(Context context, int id) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == id) {
                return true;
            }
        }
        return false;
    }

    public static void requestMenuUpdate(Context context, int menuType) {
        Logger.debug("DynamicMenuService", "updateDynamicMenuData");
        Intent intent = new Intent();
        intent.putExtra("type", menuType);
        intent.setAction("load_menu");
        enqueueMenuUpdate(context, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null) {
            if (Logger.enabled)
                Logger.debug("DynamicMenuService", "onHandleIntent NULL. return.");

            return;
        }

        String action = intent.getAction();

        if (Logger.enabled)
            Logger.debug("DynamicMenuService", "onHandleIntent dynamic update action : " + action);

        // Any other action is ignored.
        if ("load_menu".equals(action)) {
            // With no type extra, the request defaults to the localized menu.
            int requestType = intent.getIntExtra("type", 1);
            String requestStr = buildRequestUrl(requestType);

            // Both handlers carry the type, so a failure knows whether to fall back to the generic
            // file.
            JsonRequest<MenuResponse> menuRequest = new JsonRequest<>(requestStr,
                    MenuResponse.class,
                    null,
                    new SuccessResponseHandler(requestType),
                    new ErrorResponseHandler(requestType));

            remoteLoader.addToRequestQueue(menuRequest, "loadMenu");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initialize();
    }

    /**
     * Type 1 gives base + name + "_" + language + ".json" (language "en" gives "..._en.json");
     * type 2 gives base + name + ".json". Any other type, or an empty language, returns the
     * initial value unchanged.
     */
    private String buildRequestUrl(int menuType) {
        String requestStr = "";
        if (menuType == 1) {
            String languagePrefix = Locale.getDefault().getLanguage();

            if (!TextUtils.isEmpty(languagePrefix)) {
                requestStr = menuBaseUrl + menuFileName + "_" + languagePrefix + ".json";
            }
        } else if (menuType == 2) {
            requestStr = menuBaseUrl + menuFileName + ".json";
        }

        Logger.debug("DynamicMenuService", "getRequestByType requestStr=" + requestStr);

        return requestStr;
    }

    /**
     * The request tag is "getBitmapArray_" plus the item key, so items sharing a name share a tag.
     */
    private byte[] fetchBitmapBytes(String menuItemKey, String imageUrl) {
        return remoteLoader.loadBitmapBytes(imageUrl, "getBitmapArray_" + menuItemKey);
    }

    private class ErrorResponseHandler implements Response.ErrorListener {
        private int mType;

        ErrorResponseHandler(int menuType) {
            mType = menuType;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.debug("DynamicMenuService", "ErrorResponseListener onErrorResponse error=" + error.getMessage());

            handleError(mType);
        }
    }

    private class SuccessResponseHandler implements Response.Listener<MenuResponse> {
        private int mType;

        SuccessResponseHandler(int menuType) {
            mType = menuType;
        }

        @Override
        public void onResponse(final MenuResponse response) {
            Logger.debug("DynamicMenuService", "SucessfullyResponseListener onResponse response=" + response);

            // A null response ends here, with no fallback and no scheduled update.
            if (response == null)
                return;

            // Parsing downloads images, so it runs off the thread that delivered the response.
            new Thread() {
                @Override
                public void run() {
                    ArrayList<MenuItem2> menuItems = new ArrayList<>();
                    try {
                        parseMenuItems(menuItems, response.menuItems);
                        parseInAppData(menuItems, response.inAppItems);
                        dataStore.saveMenuItems(menuItems, true);

                        UpdateReceiver.scheduleUpdate(context, 2419200000L, 1);
                    } catch (Exception ex) {
                        Logger.error("DynamicMenuService", "SucessfullyResponseListener onResponse exception=" + ex.getMessage());

                        handleError(mType);
                    }
                }
            }.start();
        }
    }

    /**
     * Type 1 queues the generic file through requestMenuUpdate, so the pending-job check still
     * applies; any other type schedules a later retry.
     */
    private void handleError(int menuType) {
        Logger.info("DynamicMenuService", "handleError mType=" + menuType);

        if (menuType == 1) {
            requestMenuUpdate(context, 2);
        } else {
            Logger.info("DynamicMenuService", "set update menu on error alarm");
            UpdateReceiver.scheduleUpdate(context, 86400000L, 1);
        }
    }

    /**
     * Each entry has its own try, so a bad entry is dropped and the rest are kept; a non-numeric
     * order such as "abc" makes Integer.valueOf throw and skips only that entry.
     */
    private void parseMenuItems(ArrayList<MenuItem2> menuItems, List<MenuItemDto> menuData) {
        if (menuData != null) {
            for (int i = 0; i < menuData.size(); i++) {
                try {
                    MenuItemDto dto = menuData.get(i);

                    MenuItem2 curMenuItem = new MenuItem2();
                    curMenuItem.setType(1);
                    curMenuItem.setName(dto.name);

                    if (!TextUtils.isEmpty(dto.iconUrl)) {
                        byte[] iconBytes = fetchBitmapBytes(curMenuItem.getName(), dto.iconUrl);
                        curMenuItem.setIcon(iconBytes);
                    }

                    if (!TextUtils.isEmpty(dto.imageUrl)) {
                        byte[] imageBytes = fetchBitmapBytes(curMenuItem.getName(), dto.imageUrl);
                        curMenuItem.setImage(imageBytes);
                    }

                    // A missing order defaults to "1".
                    String orderValue = dto.order;
                    if (TextUtils.isEmpty(orderValue)) {
                        orderValue = "1";
                    }

                    curMenuItem.setOrder(Integer.valueOf(orderValue));

                    if (!TextUtils.isEmpty(dto.link)) {
                        curMenuItem.setLink(dto.link);
                    }
                    curMenuItem.setSelected(false);

                    menuItems.add(curMenuItem);
                } catch (Exception ex) {
                    if (Logger.enabled)
                        Logger.error("DynamicMenuService", "Parse menu exception: " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Entries whose feature is unknown to dataStore.getFeature are skipped; entries with no
     * feature at all are kept without a billing feature.
     */
    private void parseInAppData(ArrayList<MenuItem2> menuItems, List<InAppItemDto> inappData) {
        if (inappData != null) {
            Logger.debug("DynamicMenuService", "inappData.size=" + inappData.size());
            for (int i = 0; i < inappData.size(); i++) {
                try {
                    InAppItemDto dto = inappData.get(i);

                    MenuItem2 curMenuItem = new MenuItem2();
                    curMenuItem.setType(2);
                    curMenuItem.setSelected(false);

                    if (!TextUtils.isEmpty(dto.feature)) {
                        String inappFeature = dto.feature;
                        if (dataStore.getFeature(inappFeature) != null) {
                            Logger.debug("DynamicMenuService", "Next billing feature=" + inappFeature + " implemented in current version.");
                            curMenuItem.setBillingFeature(inappFeature);
                        } else {
                            Logger.debug("DynamicMenuService", "Next billing feature=" + inappFeature + " NOT implemented in current version. Continue...");
                            continue;
                        }
                    }

                    curMenuItem.setName(dto.name);
                    curMenuItem.setDescription(dto.description);

                    // The outer check already excludes empty values, so the inner default never
                    // applies; an entry with an empty order keeps MenuItem2's own order.
                    if (!TextUtils.isEmpty(dto.order)) {
                        String orderValue = dto.order;
                        if (TextUtils.isEmpty(orderValue)) {
                            orderValue = "1";
                        }

                        curMenuItem.setOrder(Integer.valueOf(orderValue));
                    }

                    if (!TextUtils.isEmpty(dto.iconUrl)) {
                        byte[] iconBytes = fetchBitmapBytes(dto.name, dto.iconUrl);
                        curMenuItem.setIcon(iconBytes);
                    }

                    curMenuItem.setDetails(dto.details);

                    Logger.debug("DynamicMenuService", "Add billing data: " + curMenuItem.toString());

                    menuItems.add(curMenuItem);
                } catch (Exception ex) {
                    Logger.error("DynamicMenuService", "Parse exception: " + ex.getMessage());
                }
            }
        }
    }
}
