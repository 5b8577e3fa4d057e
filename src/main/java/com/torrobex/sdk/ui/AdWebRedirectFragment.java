/*
 * An ad page for campaigns whose action opens a web address. It supplies the margin and image
 * assets that AdBaseFragment asks for. On the action it tracks the click and opens the campaign's
 * URL with ACTION_VIEW. When the campaign has a positive engage time the user first confirms in a
 * dialog; otherwise the URL opens at once.
 */
package com.torrobex.sdk.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.torrobex.sdk.manager.AssetsManager;
import com.torrobex.sdk.model.CampaignProfile;
import com.torrobex.sdk.utility.L;
import com.torrobex.sdk.utility.StringTool;

public class AdWebRedirectFragment extends AdBaseFragment {

    /**
     * The campaign is carried as JSON in the PROFILE argument, while index and nowIdx are set
     * directly on the fields.
     */
    public static AdWebRedirectFragment newInstance(
            CampaignProfile profile,
            int index,
            int nowIdx) {

        AdWebRedirectFragment f = new AdWebRedirectFragment();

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
            .getThemeDrawable("btn_cross_nm.png");
    }

    @Override
    protected Drawable getActionActiveDrawable() {
        return AssetsManager
            .getInstance()
            .getThemeDrawable("btn_cross_at.png");
    }

    @Override
    protected void handleAction() {
        // The click is tracked before any dialog is shown, so it counts even when the user
        // cancels.
        trackCPAClick(mProfile);

        if (mProfile.getEngageTime() > 0) {
            DialogHelper.buildDialog(
                    mDialog,
                    DialogHelper.DialogType.BASE_APP_ENGAGE,
                    mProfile.getActionText(),
                    new Dialog.OnDialogEventListener() {
                @Override
                public void onOk() {
                    openUrl();
                    mDialog.dismiss();
                }

                @Override
                public void onCancel() {
                    mDialog.dismiss();
                }
            });
        } else {
            openUrl();
        }
    }

    /**
     * Prefers the action URL and uses the third-party URL when that one is null or empty. Any
     * failure, such as no installed app able to view the address, is logged at debug level and
     * otherwise ignored.
     */
    private void openUrl() {
        try {
            String url = mProfile.getActionUrl();

            if (StringTool.isNullEmpty(url)) {
                url = mProfile.getThirdPartyUrl();
            }

            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            L.d("Catch exception during opening the web page : %s",
                    e.toString());
        }
    }

}
