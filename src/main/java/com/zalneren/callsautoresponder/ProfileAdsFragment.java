/*
 * Profile list fragment for the free build. It replaces the buy-default-profile prompt with an
 * unlock dialog offering two choices: unlocking the default profile or unlocking all
 * functionality. getInstance stores the type and resource id as fragment arguments for the parent
 * fragment to read.
 */
package com.zalneren.callsautoresponder;

import android.os.Bundle;

import com.zalneren.callsautoresponder.screen.dialog.UnlockFunctionalityDialog;
import com.zalneren.callsautoresponder.screen.ProfileFragment;

import com.zalneren.smsautoreplytextmessagefree.R;

public class ProfileAdsFragment extends ProfileFragment {
    public static ProfileFragment getInstance(int type, int resId) {
        ProfileAdsFragment profileFragment = new ProfileAdsFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("resId", resId);
        profileFragment.setArguments(bundle);
        return profileFragment;
    }

    @Override
    protected void showBuyDefaultProfileDialog() {
        // When neither price is known yet, the flag stays true and only the adapter is refreshed;
        // otherwise the dialog opens at once with both prices.
        showUnlockFunctionalityDialog = true;
        if (unlockDefaultProfilePrice == null && unlockAllPrice == null) {
            profilesAdapter.notifyDataSetChanged();
        } else {
            showUnlockFunctionalityDialog(unlockDefaultProfilePrice, unlockAllPrice);
        }
    }

    @Override
    protected void showUnlockFunctionalityDialog(String defaultProfileSku, String allFunctionalSku) {
        // Clears the flag before building the dialog. Each UnlockData pairs one passed value with
        // fixed product and key strings plus a description and a button string resource.
        showUnlockFunctionalityDialog = false;
        UnlockFunctionalityDialog dialog = UnlockFunctionalityDialog.factory.newInstance(new UnlockFunctionalityDialog.UnlockData(defaultProfileSku,
            "smsautoreply.add.one.touch.activated.status", "default.status", R.string.unlock_default_profile_functionality_desc, R.string.btn_unlock),
            new UnlockFunctionalityDialog.UnlockData(allFunctionalSku, "smsautoreply.all.inone", "unlock.all.responder", R.string.unlock_all_functionality_desc, R.string.btn_unlock_all));
        dialog.show(requireActivity().getSupportFragmentManager(), "unlock_default_profile_dialog");
    }
}
