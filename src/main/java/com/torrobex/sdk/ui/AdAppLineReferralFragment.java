/*
 * A fragment for LINE referral campaigns, built on AdBaseFragment. newInstance stores the campaign
 * profile as JSON under "PROFILE". Tapping the action records a CPA click and opens a
 * LINE_REFERRAL dialog; its OK button asks I2WUserDataManager for a "LINE" referral URL for this
 * campaign. onReferUrl acts only when the campaign id passed to it matches. It then puts the URL
 * into the referral text, closes the dialog and hands the text to LINE's chat picker.
 */
package com.torrobex.sdk.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.torrobex.sdk.I2WConfig;
import com.torrobex.sdk.I2WUserDataManager;
import com.torrobex.sdk.manager.AssetsManager;
import com.torrobex.sdk.model.CampaignProfile;
import com.torrobex.sdk.utility.L;

public class AdAppLineReferralFragment extends AdBaseFragment {

    /**
     * index and nowIdx are set directly on the instance fields; only the profile JSON goes into
     * the argument bundle.
     */
    public static AdAppLineReferralFragment newInstance(CampaignProfile profile, int index, int nowIdx) {
        AdAppLineReferralFragment instance = new AdAppLineReferralFragment();
        Bundle b = new Bundle();
        b.putString("PROFILE", profile.getJSON().toString());
        instance.setArguments(b);
        instance.index = index;
        instance.nowIdx = nowIdx;
        return instance;
    }

    // @override AdBaseFragment
    protected int getActionLayoutBottomMargin() {
        // A margin of 0 places the action layout flush with the bottom.
        return 0;
    }

    /**
     * The dialog button getters return asset file names, while the action getters below return
     * drawables resolved through the theme.
     */
    protected String getDialogActionNormal() {
        return "btn_line_s_nm.png";
    }

    protected String getDialogActionActive() {
        return "btn_line_s_at.png";
    }

    protected Drawable getActionNormalDrawable() {
        return AssetsManager.getInstance().getThemeDrawable("btn_line_nm.png");
    }

    protected Drawable getActionActiveDrawable() {
        return AssetsManager.getInstance().getThemeDrawable("btn_line_at.png");
    }

    @Override
    protected void onReferUrl(int campid, String url) {
        // Returns without doing anything when the id belongs to another campaign, so a URL for one
        // campaign is never shared from another campaign's fragment.
        if (mProfile.getID() != campid) {
            if (I2WConfig.DEBUG_MODE) {
                L.d("referral", "skip this campaign [%d] != [%d]", mProfile.getID(), campid);
            }
            return;
        }

        if (I2WConfig.DEBUG_MODE) {
            L.d("referral", "start Line %s", ".");
        }

        L.e("[AdAppLineReferralFragment] onReferUrl[%d] : %s", campid, url);
        L.e("[AdAppLineReferralFragment] Referral text = %s", mProfile.getReferralText());
        // Every "$url" is replaced, so "Try $url now" with url "u1" becomes "Try u1 now".
        String advText = mProfile.getReferralText().replace("$url", url);
        L.e("[AdAppLineReferralFragment] Referral text = %s", advText);
        mDialog.dismiss();

        Intent it = new Intent(Intent.ACTION_SEND);
        // The explicit class name sends the share straight to LINE's chat selection screen instead
        // of the system chooser.
        it.setClassName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
        it.setType("text/plain");
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra(Intent.EXTRA_TEXT, advText);

        try {
            // The request code is the campaign id plus 1000, so id 5 gives 1005. Any launch
            // failure, such as LINE not being installed, is only logged.
            getActivity().startActivityForResult(it, mProfile.getID() + 1000);
        } catch (Exception e) {
            L.e("", e, e.toString());
        }
    }

    // @override AdBaseFragment
    @Override
    protected void handleAction() {
        // The click is tracked before the dialog appears, so it counts whether the user later
        // picks OK or Cancel.
        trackCPAClick(mProfile);

        DialogHelper.buildDialog(mDialog, DialogHelper.DialogType.LINE_REFERRAL, mProfile.getActionText(),
                new Dialog.OnDialogEventListener() {

                @Override
                public void onOk() {
                    // OK leaves the dialog open; onReferUrl dismisses it once a URL for this
                    // campaign arrives.
                    I2WUserDataManager.getInstance().getReferUrl("LINE", mProfile.getID());
                }

                @Override
                public void onCancel() {
                    mDialog.dismiss();
                }

            }
        );
    }
}
