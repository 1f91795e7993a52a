package com.zalneren.smsautoreplytextmessagefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.robolectric.RuntimeEnvironment;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.MainAdsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.core.MenuData;
import app.db.convert.MenuItemFactory;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void appStartsAndDrawerListsTheMenuItems() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CallsAutoresponderApplication);
        MainAdsActivity activity = Robolectric.buildActivity(MainAdsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.menu_list)).getExpandableListAdapter();
        List<MenuData> items = new MenuItemFactory(activity).getItems();
        assertEquals(items.size(), adapter.getGroupCount());
        for (int i = 0; i < items.size(); i++) {
            assertEquals(items.get(i).getName(), ((MenuData) adapter.getGroup(i)).getName());
        }
    }
}
