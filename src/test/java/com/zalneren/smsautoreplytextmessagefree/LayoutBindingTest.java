/*
 * Inflates every generated view binding under Robolectric, so a layout that no longer matches its
 * binding class fails here instead of on a screen. The inflater is themed with AppTheme so that
 * theme attributes in the layouts resolve. Besides checking that each binding exists, the test
 * asserts that the block-list and personalized-list MotionLayouts define their add transitions,
 * and it reaches views inside included layouts.
 */
package com.zalneren.smsautoreplytextmessagefree;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.binding.AboutBinding;
import app.binding.BackupRestoreBinding;
import app.binding.BackupStoreBinding;
import app.binding.BlockListBinding;
import app.binding.BlockListItemBinding;
import app.binding.CheckInstalledMessengersBinding;
import app.binding.ContactListBinding;
import app.binding.EditResponderStatusBinding;
import app.binding.HelpBinding;
import app.binding.InfoScreenBinding;
import app.binding.PersonalizedListBinding;
import app.binding.SentListWithAdBinding;
import app.binding.SetProfileBinding;
import app.binding.SetStatusBinding;
import app.binding.SettingsContainerBinding;

@RunWith(RobolectricTestRunner.class)
public class LayoutBindingTest {
    /**
     * Inflates each bound layout the way the screens do; bind() throws on a missing id or a view
     * of another type, in the layout or in any of its includes.
     */
    @Test
    public void everyBindingInflatesItsLayout() {
        // An application context has no activity theme; wrapping it with AppTheme lets attribute
        // references in the layouts resolve.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        assertNotNull(AboutBinding.inflate(inflater));
        assertNotNull(BackupRestoreBinding.inflate(inflater));
        assertNotNull(BackupStoreBinding.inflate(inflater));
        BlockListBinding blockList = BlockListBinding.inflate(inflater);
        // assertNotNull fails if the motion scene gives nothing for the id; both of the block
        // list's add transitions are checked.
        assertNotNull(blockList.motionLayout.getTransition(R.id.addSingleNumberTransition));
        assertNotNull(blockList.motionLayout.getTransition(R.id.addRangeOfNumbersTransition));
        // The row layout is inflated without a parent, as a list item is before it is attached.
        assertNotNull(BlockListItemBinding.inflate(inflater, null, false));
        assertNotNull(CheckInstalledMessengersBinding.inflate(inflater));
        assertNotNull(ContactListBinding.inflate(inflater));
        assertNotNull(EditResponderStatusBinding.inflate(inflater));
        assertNotNull(HelpBinding.inflate(inflater));
        assertNotNull(InfoScreenBinding.inflate(inflater));
        PersonalizedListBinding personalizedList = PersonalizedListBinding.inflate(inflater);
        assertNotNull(personalizedList.motionLayout.getTransition(R.id.addPersonilizedMessageTransition));
        // Reaches through an included layout's binding to a view inside it, so that include is
        // bound too.
        assertNotNull(SentListWithAdBinding.inflate(inflater).content.toolbarLayout);
        assertNotNull(SetProfileBinding.inflate(inflater));
        assertNotNull(SetStatusBinding.inflate(inflater).repeatByDays);
        assertNotNull(SettingsContainerBinding.inflate(inflater));
    }
}
