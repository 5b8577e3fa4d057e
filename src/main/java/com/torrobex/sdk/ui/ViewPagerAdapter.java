/*
 * Supplies ViewPager pages: position 0 is a single home fragment, and each later position n shows
 * the campaign at index n - 1, with the fragment class chosen by the campaign's type string. Pages
 * after the first are built once and cached by position, and setCampaign copies the list and
 * empties that cache. Because getItemPosition reports every page as gone, a data change makes the
 * pager drop and request all pages again.
 */
package com.torrobex.sdk.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.torrobex.sdk.I2WAdEventDelegate;
import com.torrobex.sdk.I2WUserDataManager;
import com.torrobex.sdk.model.CampaignProfile;
import com.torrobex.sdk.utility.SoftReferenceHashTable;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<CampaignProfile> mCampaigns;
    private Fragment                   mHome;
    private SoftReferenceHashTable<Integer, Fragment> mFragmentCache;

    /**
     * Passed to each fragment when it is created; changing it affects only fragments built
     * afterwards.
     */
    public int                         nowIdx = 0;

    public ViewPagerAdapter(FragmentManager fm, I2WAdEventDelegate delegate, ArrayList<CampaignProfile> campaigns) {
        super(fm);
        this.setCampaign(campaigns);
    }

    /**
     * Linear scan matching getID against id; returns the first match, or null if none matches.
     */
    public CampaignProfile getCampaign(int id) {
        CampaignProfile rst = null;

        for(CampaignProfile cp : mCampaigns) {
            if(cp.getID() == id) {
                rst = cp;
                break;
            }
        }

        return rst;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            // mHome survives setCampaign, so the home page is created only once per adapter.
            if (mHome == null) {
                mHome = AdHomeFragment.newInstance(position, this.nowIdx);
            }

            return mHome;
        } else {
            if (mFragmentCache == null) {
                mFragmentCache = new SoftReferenceHashTable<Integer, Fragment>();
            }

            if (mFragmentCache.get(position) != null) {
                return mFragmentCache.get(position);
            } else {
                // Position 1 maps to index 0, because position 0 is the home page.
                CampaignProfile cp = mCampaigns.get(position - 1);

                if (cp.getType().equals("APP_CROSS_RECOMMEND")) {
                    mFragmentCache.put(position, AdAppCrossRecommendFragment.newInstance(cp, position, this.nowIdx));
                } else if (cp.getType().equals("APP_SOCIAL")) {
                    mFragmentCache.put(position, AdAppSocialFragment.newInstance(cp, position, this.nowIdx));
                } else if (cp.getType().equals("APP_LINE_REFERRAL")) {
                    mFragmentCache.put(position, AdAppLineReferralFragment.newInstance(cp, position, this.nowIdx));
                } else if (cp.getType().equals("WEB_REDIRECT")) {
                    mFragmentCache.put(position, AdWebRedirectFragment.newInstance(cp, position, this.nowIdx));
                } else if (cp.getType().equals("DDCHANNEL")) {
                    // DDCHANNEL pages ignore the campaign and take their data from the user data
                    // manager.
                    mFragmentCache.put(position, AdDDChannelFragment.newInstance(I2WUserDataManager.getInstance().getDDChannel(), position, this.nowIdx));
                } else if (cp.getType().equals("ec")) {
                    mFragmentCache.put(position, AdECFragment.newInstance(cp, position, this.nowIdx));
                } else {
                    // Any type not matched above falls back to the basic app fragment.
                    mFragmentCache.put(position, AdAppBasicFragment.newInstance(cp, position, this.nowIdx));
                }

                return mFragmentCache.get(position);
            }
        }
    }

    @Override
    public int getCount() {
        return mCampaigns.size() + 1;
    }

    public void setCampaign(ArrayList<CampaignProfile> campaigns) {
        if(campaigns != null) {
            // A copy, so edits to the caller's list don't change getCount until setCampaign runs
            // again; null gives an empty list and leaves only the home page.
            this.mCampaigns = (ArrayList<CampaignProfile>)campaigns.clone();
        } else {
            this.mCampaigns = new ArrayList<CampaignProfile>();
        }
        // Cached fragments belong to the old positions, so the cache is replaced.
        mFragmentCache = new SoftReferenceHashTable<Integer, Fragment>();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        FragmentManager fm = ((Fragment) object).getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove((Fragment) object);
        // commitAllowingStateLoss avoids the exception a plain commit throws after state is saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
