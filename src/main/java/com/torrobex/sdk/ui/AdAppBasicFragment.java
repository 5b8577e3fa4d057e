/*
 * Ad fragment whose action button sends the user to an app's store page or to a third-party URL.
 * The base class supplies the layout; this class provides the drawable names, a zero bottom margin
 * for the action layout, and the action handler. A tap first records a click and then either opens
 * the link directly or, when the campaign has an engage time, asks for confirmation in a dialog
 * first.
 */
package com.torrobex.sdk.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.torrobex.sdk.manager.AssetsManager;
import com.torrobex.sdk.model.CampaignProfile;
import com.torrobex.sdk.utility.L;

public class AdAppBasicFragment extends AdBaseFragment {

    /**
     * The profile is serialised to JSON and stored in the arguments under the key "PROFILE", while
     * index and nowIdx are assigned straight to fields on the new instance.
     */
    public static AdAppBasicFragment newInstance(
            CampaignProfile profile,
            int index,
            int nowIdx) {

        AdAppBasicFragment f = new AdAppBasicFragment();

        Bundle b = new Bundle();
        b.putString("PROFILE", profile.getJSON().toString());

        f.setArguments(b);
        f.index = index;
        f.nowIdx = nowIdx;

        return f;
    }

    @Override
    protected int getActionLayoutBottomMargin() {
        return 0;
    }

    @Override
    protected String getDialogActionNormal() {
        return "btn_ad_basic_nm.png";
    }

    @Override
    protected String getDialogActionActive() {
        return "btn_ad_basic_at.png";
    }

    @Override
    protected Drawable getActionNormalDrawable() {
        return AssetsManager
            .getInstance()
            .getThemeDrawable("btn_gp_nm.png");
    }

    @Override
    protected Drawable getActionActiveDrawable() {
        return AssetsManager
            .getInstance()
            .getThemeDrawable("btn_gp_at.png");
    }

    @Override
    protected void handleAction() {
        // The click is tracked before any dialog is shown, so it is counted even if the user then
        // cancels.
        trackCPAClick(mProfile);

        // When the engage time is positive, a BASE_APP_ENGAGE dialog with the campaign's action
        // text is shown, and the link opens only on OK. A zero or negative engage time opens the
        // link immediately.
        if (mProfile.getEngageTime() > 0) {
            DialogHelper.buildDialog(
                    mDialog,
                    DialogHelper.DialogType.BASE_APP_ENGAGE,
                    mProfile.getActionText(),
                    new Dialog.OnDialogEventListener() {
                @Override
                public void onOk() {
                    // The link is opened first and the dialog is dismissed afterwards, and this
                    // happens on OK only; Cancel just dismisses the dialog.
                    handleDetailAction();
                    mDialog.dismiss();
                }

                @Override
                public void onCancel() {
                    mDialog.dismiss();
                }
            });
        } else {
            handleDetailAction();
        }
    }

    private void handleDetailAction() {
        try {
            String url = String.format(
                    "market://details?id=%s",
                    mProfile.getPackageName());

            String thirdPartyUrl = mProfile.getThirdPartyUrl();

            // A non-empty third-party URL replaces the store URI, while a null or empty one leaves
            // the store URI in place.
            if (thirdPartyUrl != null && thirdPartyUrl.length() > 0) {
                url = thirdPartyUrl;
            }

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    uri);
            startActivity(intent);
        } catch (Exception e) {
            L.d("Catch exception during launch google play : %s",
                    e.toString());
        }
    }

}
