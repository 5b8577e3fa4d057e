/*
 * Keeps a table of integer layout sizes, one slot per LayoutID, written for a 720-pixel-wide
 * reference screen and then rescaled for the real device. A caller gets the shared instance, calls
 * init with the display density and pixel size, and then reads sizes with getMetric. init writes
 * the reference values through reset and then runs updateLayout. updateLayout scales lengths by
 * the screen width over 720, rescales text sizes by a separate density-based rule, and derives the
 * body area from paddings it has already scaled. Scaling rewrites the table in place, so reset
 * must run before updateLayout, and a later init rebuilds everything from the reference values.
 */
package com.torrobex.sdk.ui;

import com.torrobex.sdk.utility.L;

public class LayoutManager {
    /**
     * Reference width that init divides the real screen width by to get the scaling ratio: a
     * 1080-pixel screen gives 1.5 and a 540-pixel screen gives 0.75. reset also stores it as the
     * reference SCREEN_WIDTH, paired with a reference height of 1280.
     */
    private static final int REF_SCREEN_WIDTH = 720;

    /**
     * Created on first use by getInstance and never cleared, so every caller in the process reads
     * and rebuilds the same table.
     */
    private static LayoutManager mInstance = null;

    /**
     * One int per LayoutID, addressed by the constant's ordinal, so its length matches the enum
     * size when the object is built. Every slot is 0 until init runs. Afterwards a slot holds a
     * scaled pixel size, a derived size, or a value that reset wrote and updateLayout left alone.
     * Slots are overwritten in place, which is why reset has to come before each updateLayout.
     */
    int [] mLayoutMetrics = new int[LayoutID.values().length];

    /**
     * Display density given to init. Of the methods here, only scaleTextSizeMetric and dumpLayout
     * read it, so lengths scaled by the width ratio never depend on it.
     */
    float mLogicalDensity;
    /**
     * Real width divided by REF_SCREEN_WIDTH, set by init. It stays 0.0 until then, and a ratio of
     * 0 would make every width-scaled length 0.
     */
    double mScalingRatio;
    /**
     * Raw pixel size from init. updateLayout copies these two values into the SCREEN_WIDTH and
     * SCREEN_HEIGHT slots and derives BODY_WIDTH and BODY_HEIGHT from those slots.
     */
    int mScreenWidth;
    int mScreenHeight;

    /**
     * Synchronized, so two threads making the first call at the same moment still end up with a
     * single instance. The lock covers only this creation step, not init or the reads that follow.
     */
    public static synchronized LayoutManager getInstance() {
        if (mInstance == null) {
            mInstance = new LayoutManager();
        }

        return mInstance;
    }

    /**
     * Private, so getInstance is the only way to get an object. The table starts as all zeros and
     * stays that way until init.
     */
    private LayoutManager() {
    }

    /**
     * Rebuilds the whole table for the given display. The width sets the ratio for every length,
     * the density affects only text sizes, and the height is used only for SCREEN_HEIGHT and
     * BODY_HEIGHT. A width of 0 gives ratio 0, so every width-scaled length becomes 0, while text
     * sizes still take the narrow-screen branch with a factor of 0.75. Calling init again is
     * harmless because it starts over from the reference values.
     */
    public void init(float density, int screenWidth, int screenHeight) {
        mLogicalDensity = density;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        // The cast to double keeps the fraction. Integer division would give 1 instead of 1.5 for
        // a 1080-pixel width and 0 for any width under 720.
        mScalingRatio = (double)mScreenWidth / REF_SCREEN_WIDTH;

        // reset must come first because updateLayout multiplies each slot in place. Without it, a
        // second updateLayout would apply the ratio twice: a side padding of 42 at ratio 1.5 would
        // become 63 and then 94.
        reset();
        updateLayout();
    }

    /**
     * Returns the slot for id as the last init left it, with no further scaling, and returns 0
     * before any init. A null id throws NullPointerException when readMetric calls ordinal on it.
     */
    public int getMetric(LayoutID id) {
        return readMetric(id);
    }

    /**
     * Applies the same floor rule as the table to a value the caller supplies, and leaves the
     * table untouched. A size that has no LayoutID therefore rounds exactly like the stored ones.
     * At ratio 0.75, 42 gives 31 (31.5 rounded down). At ratio 0.6, -4 gives -3, because floor
     * rounds toward negative infinity.
     */
    public int applyScaling(int metric) {
        return (int)Math.floor(metric * mScalingRatio);
    }

    /**
     * Plain ordinal lookup, used by getMetric, by the body-size step in updateLayout and by
     * dumpLayout.
     */
    private int readMetric(LayoutID id) {
        return mLayoutMetrics[id.ordinal()];
    }

    /**
     * Stores a value unchanged. reset uses it for reference values, and updateLayout uses it for
     * the real screen size and the derived body size.
     */
    private void writeMetric(LayoutID id, int value) {
        mLayoutMetrics[id.ordinal()] = value;
    }

    /**
     * Replaces the slot with floor(value × ratio). Flooring drops up to one pixel per value, so a
     * sum of scaled parts can come out smaller than the scaled total. At ratio 0.75, two values of
     * 30 become 22 each (44 together), while 60 becomes 45.
     */
    private void applyScalingToMetric(LayoutID id) {
        int metric = mLayoutMetrics[id.ordinal()];
        mLayoutMetrics[id.ordinal()] = (int)Math.floor(metric * mScalingRatio);
    }

    /**
     * Text sizes follow their own rule: the reference value is halved and multiplied by the
     * display density. Only screens narrower than 720 pixels are shrunk further, by a factor from
     * 0.75 up to just under 1. At or above the reference width the width is ignored, so 32 becomes
     * 32 at density 2.0 and 48 at density 3.0 whether the screen is 720 or 1440 wide.
     */
    private void scaleTextSizeMetric(LayoutID id) {
        int metric = mLayoutMetrics[id.ordinal()];
        // A width of exactly 720 gives ratio 1.0 and takes this branch. The double ratio is
        // compared against the float literal 1f, which widens to exactly 1.0.
        if (mScalingRatio >= 1f) {
            mLayoutMetrics[id.ordinal()] = (int)Math.floor(metric * 0.5f * mLogicalDensity);
        } else {
            // The two averaging steps move the ratio three quarters of the way toward 1, giving r
            // = (ratio + 3) / 4. At 540 pixels wide, ratio 0.75 becomes 0.875 and then 0.9375.
            // With density 1.5, a size of 32 then becomes floor(32 × 0.5 × 1.5 × 0.9375) =
            // floor(22.5) = 22.
            double r = mScalingRatio;
            r = (r + 1f) / 2f;
            r = (r + 1f) / 2f;
            // The float product of metric, 0.5f and the density is widened to double for the
            // multiplication by r, then floored like every other size here.
            mLayoutMetrics[id.ordinal()] = (int)Math.floor(metric * 0.5f * mLogicalDensity * r);
        }
    }

    /**
     * Writes the reference value of each listed entry, sized for a 720 × 1280 screen, for
     * updateLayout to rescale. The groups agree with the formulas updateLayout uses. BODY_WIDTH
     * 636 is 720 minus two side paddings of 42. BODY_HEIGHT 1054 is 1280 minus the top padding 30,
     * the header 80 and the footer 116.
     */
    private void reset() {
        // Common
        writeMetric(LayoutID.SCREEN_WIDTH, REF_SCREEN_WIDTH);
        // updateLayout overwrites both screen slots with the real size, so these reference values
        // exist only between the two calls inside init.
        writeMetric(LayoutID.SCREEN_HEIGHT, 1280);

        // TOP_PADDING, HEADER_HEIGHT and FOOTER_HEIGHT are later subtracted from the real screen
        // height, and SIDE_PADDING twice from the real width, to derive the body size. Changing
        // them therefore also changes BODY_HEIGHT or BODY_WIDTH.
        writeMetric(LayoutID.TOP_PADDING, 30);
        writeMetric(LayoutID.SIDE_PADDING, 42);

        writeMetric(LayoutID.HEADER_HEIGHT, 80);
        writeMetric(LayoutID.HEADER_UNCLAIM_INDICATOR_WIDTH, 120);
        writeMetric(LayoutID.HEADER_UNCLAIM_INDICATOR_HEIGHT, 80);
        writeMetric(LayoutID.HEADER_UNCLAIM_INDICATOR_LEFT_MARGIN, 0);
        writeMetric(LayoutID.HEADER_BADGE_LEFT_MARGIN, 25);
        // Negative offsets are allowed and scale like any other length. Floor moves a fractional
        // result downward, so -4 becomes -6 at ratio 1.5 and -3 rather than -2 at ratio 0.6.
        writeMetric(LayoutID.HEADER_BADGE_TOP_MARGIN, -4);
        writeMetric(LayoutID.HEADER_BADGE_SIZE, 25);
        // The two header text sizes, this one and HEADER_NOTIFICATION_BAR_TEXT_SIZE, are reference
        // inputs to scaleTextSizeMetric, not to the width ratio. At width 1080 and density 3.0
        // this 16 becomes 24, while the 25-pixel badge next to it becomes 37.
        writeMetric(LayoutID.HEADER_BADGE_TEXT_SIZE, 16);
        writeMetric(LayoutID.HEADER_LOGO_SIZE, 44);
        writeMetric(LayoutID.HEADER_POINTS_LEFT_MARGIN, 14);
        writeMetric(LayoutID.HEADER_CLOSE_BUTTON_RIGHT_MARGIN, 0);
        writeMetric(LayoutID.HEADER_CLOSE_BUTTON_SIZE, 80);
        writeMetric(LayoutID.HEADER_NOTIFICATION_BAR_WIDTH, 636);
        writeMetric(LayoutID.HEADER_NOTIFICATION_BAR_HEIGHT, 100);
        writeMetric(LayoutID.HEADER_NOTIFICATION_BAR_TEXT_SIZE, 28);

        // These reference values are never scaled. updateLayout replaces both with sizes computed
        // from the real screen and the scaled paddings.
        writeMetric(LayoutID.BODY_WIDTH, 636);
        writeMetric(LayoutID.BODY_HEIGHT, 1054);

        writeMetric(LayoutID.FOOTER_HEIGHT, 116);
        writeMetric(LayoutID.FOOTER_VERTICAL_PADDING, 46);

        // Dialog lengths, each scaled by the width ratio in updateLayout. At ratio 1.5 the 536
        // dialog width becomes 804, and each of the two 230 type1 buttons becomes 345.
        writeMetric(LayoutID.DIALOG_WIDTH, 536);
        writeMetric(LayoutID.DIALOG_VERTICAL_PADDING, 30);
        writeMetric(LayoutID.DIALOG_SIDE_PADDING, 30);
        writeMetric(LayoutID.DIALOG_ELEMENT_VERTICAL_MARGIN, 30);
        writeMetric(LayoutID.DIALOG_BUTTON_MARGIN, 16);
        writeMetric(LayoutID.DIALOG_ACTION_LAYOUT_WIDTH, 476);
        writeMetric(LayoutID.DIALOG_ACTION_LAYOUT_HEIGHT, 82);
        writeMetric(LayoutID.DIALOG_EDIT_EMAIL_ICON_LAYOUT_WIDTH,46);
        writeMetric(LayoutID.DIALOG_EDIT_EMAIL_ICON_LAYOUT_HEIGHT,30);
        writeMetric(LayoutID.DIALOG_EDIT_EMAIL_ICON_LEFT_PADDING,25);
        writeMetric(LayoutID.DIALOG_EDIT_EMAIL_LAYOUT_HEIGHT,85);
        writeMetric(LayoutID.DIALOG_EDIT_EMAIL_LEFT_NOR_PADDING,25);
        writeMetric(LayoutID.DIALOG_EDIT_EMAIL_LEFT_AT_PADDING,93);
        writeMetric(LayoutID.DIALOG_TYPE3_ACTION_LAYOUT_HEIGHT, 12);
        writeMetric(LayoutID.DIALOG_TYPE0_OK_BUTTON_WIDTH, 476);
        writeMetric(LayoutID.DIALOG_TYPE1_OK_BUTTON_WIDTH, 230);
        writeMetric(LayoutID.DIALOG_TYPE1_CANCEL_BUTTON_WIDTH, 230);
        writeMetric(LayoutID.DIALOG_TYPE2_OK_BUTTON_WIDTH, 270);
        writeMetric(LayoutID.DIALOG_TYPE2_CANCEL_BUTTON_WIDTH, 190);
        writeMetric(LayoutID.DIALOG_TYPE4_BUTTON_WIDTH, 476);

        // These twelve values, 700 to 711, share the table, but updateLayout never passes them to
        // either scaling method. getMetric therefore returns them unchanged at every screen size.
        writeMetric(LayoutID.DIALOG_LINERAR_CONTENT_ID, 700);
        writeMetric(LayoutID.DIALOG_PRIMARY_TEXT_ID, 701);
        writeMetric(LayoutID.DIALOG_EDITTEXT_ID, 702);
        writeMetric(LayoutID.DIALOG_ACTION_LAYOUT_ID, 703);
        writeMetric(LayoutID.DIALOG_OK_BUTTON_ID, 704);
        writeMetric(LayoutID.DIALOG_CANCEL_BUTTON_ID, 705);
        writeMetric(LayoutID.DIALOG_SUB_TEXT_ID, 706);
        writeMetric(LayoutID.DIALOG_TITLE_TEXT, 707);
        writeMetric(LayoutID.DIALOG_SUB2_TEXT_ID, 708);
        writeMetric(LayoutID.DIALOG_DOWNLOAD_PROGRESS_ID, 709);
        writeMetric(LayoutID.DIALOG_EDITTEXT_MAIL_ID, 710);
        writeMetric(LayoutID.DIALOG_EDITTEXT_AREA_ID, 711);
        // Dialog text sizes, rescaled by the density rule. At width 1080 and density 3.0, 32
        // becomes 48, 26 becomes 39 and the 36 title becomes 54.
        writeMetric(LayoutID.DIALOG_FONT_TEXT_SIZE, 32);
        writeMetric(LayoutID.DIALOG_EDIT_FONT_TEXT_SIZE, 32);
        writeMetric(LayoutID.DIALOG_SUBFONT_TEXT_SIZE, 26);
        writeMetric(LayoutID.DIALOG_TITLE_TEXT_SIZE, 36);
        writeMetric(LayoutID.DIALOG_SUBTEXT2_TEXT_SIZE, 28);

        writeMetric(LayoutID.PAGE_INDEX_ICON_SIZE, 24);
        writeMetric(LayoutID.PAGE_INDEX_ICON_MARGIN, 18);
        writeMetric(LayoutID.ARROW_SIDE_MARGIN, 8);
        writeMetric(LayoutID.ARROW_WIDTH, 26);
        writeMetric(LayoutID.ARROW_HEIGHT, 60);

        // Home page
        writeMetric(LayoutID.HOME_WALLPAPER_TOP_WIDTH, 636);
        // Top and bottom wallpaper heights are scaled separately. At ratio 0.75, 876 and 184
        // become 657 and 138.
        writeMetric(LayoutID.HOME_WALLPAPER_TOP_HEIGHT, 876);
        writeMetric(LayoutID.HOME_WALLPAPER_BOTTOM_WIDTH, 636);
        writeMetric(LayoutID.HOME_WALLPAPER_BOTTOM_HEIGHT, 184);

        writeMetric(LayoutID.HOME_WELCOME_WIDTH, 550);
        writeMetric(LayoutID.HOME_WELCOME_HEIGHT, 116);
        writeMetric(LayoutID.HOME_WELCOME_TOP_MARGIN, 510);

        writeMetric(LayoutID.HOME_WELCOME_INT_WIDTH, 26);
        writeMetric(LayoutID.HOME_WELCOME_INT_HEIGHT, 36);
        writeMetric(LayoutID.HOME_WELCOME_INT_INNER_MARGIN, 4);
        writeMetric(LayoutID.HOME_WELCOME_INT_TOP_MARGIN, 26);
        writeMetric(LayoutID.HOME_WELCOME_INT_RIGHT_MARGIN_TWICE, 64);
        // The two right-margin variants, 64 and 80, are separate slots and are scaled
        // independently. At ratio 0.75 they become 48 and 60.
        writeMetric(LayoutID.HOME_WELCOME_INT_RIGHT_MARGIN_SINGLE, 80);

        writeMetric(LayoutID.HOME_WELCOME_FLOATING_PANEL_BOTTOM_MARGIN, 178);
        writeMetric(LayoutID.HOME_WELCOME_FLOATING_PANEL_LEFT_MARGIN, 82);
        writeMetric(LayoutID.HOME_WELCOME_FLOATING_PANEL_WIDTH, 286);
        writeMetric(LayoutID.HOME_WELCOME_FLOATING_PANEL_HEIGHT, 38);

        writeMetric(LayoutID.HOME_CLAIM_INDICATOR_WIDTH, 100);
        writeMetric(LayoutID.HOME_CLAIM_INDICATOR_HEIGHT, 100);
        // Vertical positions on the home page, such as this 490 top margin, scale by the width
        // ratio rather than the screen height. At 1080 × 2340 it becomes 735, about 31% of the
        // height, against 38% on the reference 720 × 1280.
        writeMetric(LayoutID.HOME_CLAIM_INDICATOR_TOP_MARGIN, 490);
        writeMetric(LayoutID.HOME_CLAIM_INDICATOR_RIGHT_MARGIN, 24);

        writeMetric(LayoutID.HOME_SWIPE_WIDTH, 268);
        writeMetric(LayoutID.HOME_SWIPE_HEIGHT, 52);
        writeMetric(LayoutID.HOME_SWIPE_TOP_MARGIN, 32);
        writeMetric(LayoutID.HOME_SWIPE_LEFT_MARGIN, 50);

        writeMetric(LayoutID.HOME_UNCLAIMED_INFO_TOP_MARGIN, 200);
        writeMetric(LayoutID.HOME_UNCLAIMED_INFO_LEFT_MARGIN, 26);
        writeMetric(LayoutID.HOME_UNCLAIMED_INFO_TEXT_SIZE, 36);

        writeMetric(LayoutID.HOME_CLAIM_LAYOUT_TOP_MARGIN, 308);
        writeMetric(LayoutID.HOME_CLAIM_LAYOUT_WIDTH, 608);
        writeMetric(LayoutID.HOME_CLAIM_LAYOUT_HEIGHT, 78);

        // This text size goes through the density rule. On a wide screen at density 3.0, 54
        // becomes 81. At 540 wide with density 1.5 it becomes floor(54 × 0.5 × 1.5 × 0.9375) =
        // floor(37.96875) = 37.
        writeMetric(LayoutID.HOME_CLAIM_INFO_TEXT_SIZE, 54);

        writeMetric(LayoutID.HOME_UNCLAIMED_LIST_TOP_MARGIN, 401);
        writeMetric(LayoutID.HOME_UNCLAIMED_LIST_WIDTH, 636);
        writeMetric(LayoutID.HOME_UNCLAIMED_LIST_HEIGHT, 655);
        writeMetric(LayoutID.HOME_UNCLAIMED_LIST_MARGIN, 15);
        writeMetric(LayoutID.HOME_UNCLAIMED_LIST_SIDE_PADDING, 14);
        writeMetric(LayoutID.HOME_UNCLAIMED_ITEM_WIDTH, 608);
        writeMetric(LayoutID.HOME_UNCLAIMED_ITEM_HEIGHT, 124);
        writeMetric(LayoutID.HOME_UNCLAIMED_ITEM_ICON_TOP_MARGIN, 17);
        writeMetric(LayoutID.HOME_UNCLAIMED_ITEM_ICON_LEFT_MARGIN, 14);
        writeMetric(LayoutID.HOME_UNCLAIMED_ITEM_ICON_SIZE, 90);
        writeMetric(LayoutID.HOME_UNCLAIMED_ITEM_TITLE_TOP_MARGIN, 23);
        writeMetric(LayoutID.HOME_UNCLAIMED_ITEM_TITLE_LEFT_MARGIN, 126);
        writeMetric(LayoutID.HOME_UNCLAIMED_ITEM_TITLE_TEXT_SIZE, 32);
        writeMetric(LayoutID.HOME_UNCLAIMED_ITEM_TIME_BOTTOM_MARGIN, 23);
        writeMetric(LayoutID.HOME_UNCLAIMED_ITEM_TIME_LEFT_MARGIN, 126);
        writeMetric(LayoutID.HOME_UNCLAIMED_ITEM_TIME_TEXT_SIZE, 26);

        // The store and my-points entries below share the 120 × 160 size and the 18 bottom margin
        // and differ only in left margin, 76 and 238. At ratio 1.5 those left margins become 114
        // and 357.
        writeMetric(LayoutID.HOME_STORE_WIDTH, 120);
        writeMetric(LayoutID.HOME_STORE_HEIGHT, 160);
        writeMetric(LayoutID.HOME_STORE_LEFT_MARGIN, 76);
        writeMetric(LayoutID.HOME_STORE_BOTTOM_MARGIN, 18);

        writeMetric(LayoutID.HOME_MYPOINTS_WIDTH, 120);
        writeMetric(LayoutID.HOME_MYPOINTS_HEIGHT, 160);
        writeMetric(LayoutID.HOME_MYPOINTS_LEFT_MARGIN, 238);
        writeMetric(LayoutID.HOME_MYPOINTS_BOTTOM_MARGIN, 18);

        writeMetric(LayoutID.HOME_ABOUT_WIDTH, 180);
        writeMetric(LayoutID.HOME_ABOUT_HEIGHT, 60);

        // Unclaimed Animation
        writeMetric(LayoutID.HOME_UNCLAIMED_ANIMATION_BOTTOM_MARGIN, 18);
        // The unclaimed animation is 120 × 166 at the reference width. At ratio 0.75 it becomes 90
        // × 124, because 124.5 is floored.
        writeMetric(LayoutID.HOME_UNCLAIMED_ANIMATION_WIDTH, 120);
        writeMetric(LayoutID.HOME_UNCLAIMED_ANIMATION_HEIGHT, 166);
        writeMetric(LayoutID.HOME_UNCLAIMED_ANIMATION_BILLBOARD_LEFT_MARGIN, 92);
        writeMetric(LayoutID.HOME_UNCLAIMED_ANIMATION_BILLBOARD_BOTTOM_MARGIN, 192);
        writeMetric(LayoutID.HOME_UNCLAIMED_ANIMATION_BILLBOARD_WIDTH, 292);
        writeMetric(LayoutID.HOME_UNCLAIMED_ANIMATION_BILLBOARD_HEIGHT, 222);

        // Home inner page navigation bar
        writeMetric(LayoutID.HOME_INNER_NAV_HEIGHT, 90);
        // The title text uses the density rule while the bar and back button use the width ratio.
        // At width 1080 and density 3.0, the 44 title becomes 66 and the 90 bar height becomes
        // 135.
        writeMetric(LayoutID.HOME_INNER_NAV_TITLE_TEXT_SIZE, 44);
        writeMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_TOP_MARGIN, 0);
        writeMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_LEFT_MARGIN, 18);
        writeMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_WIDTH, 90);
        writeMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_HEIGHT, 90);

        // My Point page
        writeMetric(LayoutID.MYPOINTS_LIST_TOP_MARGIN, 90);
        // The top margin plus the height, 90 + 964, equals the reference BODY_HEIGHT of 1054. Both
        // scale by width, while BODY_HEIGHT is derived from the real height. At 1080 × 1920 both
        // sides come to 1581, but at 1080 × 2340 the derived body is 2001 and this sum is still
        // 1581.
        writeMetric(LayoutID.MYPOINTS_LIST_HEIGHT, 964);
        writeMetric(LayoutID.MYPOINTS_LIST_ITEM_HEIGHT, 150);
        // This is one of five list item margins written as 2 that updateLayout leaves unscaled, so
        // they stay 2 pixels at every width. The other four belong to the About category list, the
        // About item list, the music category list and the product list.
        writeMetric(LayoutID.MYPOINTS_LIST_ITEM_MARGIN, 2);
        writeMetric(LayoutID.MYPOINTS_REMIND_MARGIN, 30);
        writeMetric(LayoutID.MYPOINTS_REMIND_TEXT_SIZE, 36);
        writeMetric(LayoutID.MYPOINTS_LIST_ITEM_ICON_TOP_MARGIN, 30);
        writeMetric(LayoutID.MYPOINTS_LIST_ITEM_ICON_LEFT_MARGIN, 30);
        writeMetric(LayoutID.MYPOINTS_LIST_ITEM_ICON_SIZE, 90);
        writeMetric(LayoutID.MYPOINTS_LIST_ITEM_TITLE_TOP_MARGIN, 16);
        writeMetric(LayoutID.MYPOINTS_LIST_ITEM_TITLE_LEFT_MARGIN, 150);
        writeMetric(LayoutID.MYPOINTS_LIST_ITEM_TITLE_WIDTH, 330);
        writeMetric(LayoutID.MYPOINTS_LIST_ITEM_TITLE_TEXT_SIZE, 30);
        writeMetric(LayoutID.MYPOINTS_LIST_ITEM_POINTS_TOP_MARGIN, 56);
        writeMetric(LayoutID.MYPOINTS_LIST_ITEM_POINTS_LEFT_MARGIN, 4);
        // The four POINTS right margins step down 386, 376, 366 and 350. Flooring each one at
        // ratio 0.75 gives 289, 282, 274 and 262.
        writeMetric(LayoutID.MYPOINTS_LIST_ITEM_POINTS1_RIGHT_MARGIN, 386);
        writeMetric(LayoutID.MYPOINTS_LIST_ITEM_POINTS2_RIGHT_MARGIN, 376);
        writeMetric(LayoutID.MYPOINTS_LIST_ITEM_POINTS3_RIGHT_MARGIN, 366);
        writeMetric(LayoutID.MYPOINTS_LIST_ITEM_POINTS4_RIGHT_MARGIN, 350);
        writeMetric(LayoutID.MYPOINTS_LIST_ITEM_POINTS_WIDTH, 26);
        writeMetric(LayoutID.MYPOINTS_LIST_ITEM_POINTS_HEIGHT, 36);
        writeMetric(LayoutID.MYPOINTS_LIST_ITEM_DATE_TOP_MARGIN, 80);
        writeMetric(LayoutID.MYPOINTS_LIST_ITEM_DATE_RIGHT_MARGIN, 10);
        writeMetric(LayoutID.MYPOINTS_LIST_ITEM_DATE_TEXT_SIZE, 26);
        writeMetric(LayoutID.MYPOINTS_LIST_ITEM_TIME_BOTTOM_MARGIN, 10);
        writeMetric(LayoutID.MYPOINTS_LIST_ITEM_TIME_RIGHT_MARGIN, 10);
        writeMetric(LayoutID.MYPOINTS_LIST_ITEM_TIME_TEXT_SIZE, 26);

        // About page
        // Category list
        writeMetric(LayoutID.ABOUT_CATEGORY_LIST_TOP_MARGIN, 90);
        writeMetric(LayoutID.ABOUT_CATEGORY_LIST_HEIGHT, 964);
        writeMetric(LayoutID.ABOUT_CATEGORY_LIST_ITEM_HEIGHT, 100);
        writeMetric(LayoutID.ABOUT_CATEGORY_LIST_ITEM_MARGIN, 2);
        writeMetric(LayoutID.ABOUT_CATEGORY_LIST_ITEM_TITLE_LEFT_MARGIN, 30);
        writeMetric(LayoutID.ABOUT_CATEGORY_LIST_ITEM_TITLE_TEXT_SIZE, 32);
        writeMetric(LayoutID.ABOUT_CATEGORY_LIST_ITEM_ICON_WIDTH, 20);
        writeMetric(LayoutID.ABOUT_CATEGORY_LIST_ITEM_ICON_HEIGHT, 34);
        writeMetric(LayoutID.ABOUT_CATEGORY_LIST_ITEM_RIGHT_MARGIN, 26);
        writeMetric(LayoutID.ABOUT_CATEGORY_MARK_BOTTOM_MARGIN, 20);
        writeMetric(LayoutID.ABOUT_CATEGORY_MARK_TEXT_SIZE, 28);
        // Simple content
        writeMetric(LayoutID.ABOUT_SIMPLE_CONTENT_TOP_MARGIN, 90);
        writeMetric(LayoutID.ABOUT_SIMPLE_CONTENT_PADDING, 30);
        writeMetric(LayoutID.ABOUT_SIMPLE_CONTENT_TEXT_SIZE, 28);
        // Item list
        writeMetric(LayoutID.ABOUT_ITEM_LIST_TOP_MARGIN, 90);
        writeMetric(LayoutID.ABOUT_ITEM_LIST_HEIGHT, 964);
        writeMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_HEIGHT, 100);
        writeMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_MARGIN, 2);
        writeMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_TITLE_TOP_MARGIN, 34);
        writeMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_TITLE_LEFT_MARGIN, 30);
        writeMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_TITLE_TEXT_SIZE, 32);
        writeMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_ICON_WIDTH, 34);
        writeMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_ICON_HEIGHT, 20);
        writeMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_ICON_RIGHT_MARGIN, 26);
        writeMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_ICON_TOP_MARGIN, 40);
        writeMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_CONTENT_TOP_PADDING, 30);
        writeMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_CONTENT_BOTTOM_PADDING, 10);
        writeMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_CONTENT_SIDE_PADDING, 30);
        writeMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_CONTENT_FONT_SIZE, 32);

        // Store Category page
        writeMetric(LayoutID.CATEGORY_LIST_TOP_PADDING, 124);
        // Top padding and top margin are separate slots, and both scale. Unlike the lists whose
        // margin is 2, this list's 54 item margin is also scaled, to 81 at ratio 1.5.
        writeMetric(LayoutID.CATEGORY_LIST_TOP_MARGIN, 90);
        writeMetric(LayoutID.CATEGORY_LIST_HEIGHT, 964);
        writeMetric(LayoutID.CATEGORY_LIST_SIDE_PADDING, 40);
        writeMetric(LayoutID.CATEGORY_LIST_ITEM_HEIGHT, 205);
        writeMetric(LayoutID.CATEGORY_LIST_ITEM_MARGIN, 54);
        writeMetric(LayoutID.CATEGORY_LIST_ITEM_ICON_SIZE, 154);
        writeMetric(LayoutID.CATEGORY_LIST_ITEM_TITLE_TOP_MARGIN, 173);
        writeMetric(LayoutID.CATEGORY_LIST_ITEM_TITLE_TEXT_SIZE, 32);

        // Music category list
        writeMetric(LayoutID.MUSIC_CATEGORY_LIST_TOP_MARGIN, 90);
        writeMetric(LayoutID.MUSIC_CATEGORY_LIST_HEIGHT, 964);
        writeMetric(LayoutID.MUSIC_CATEGORY_LIST_ITEM_HEIGHT, 94);
        writeMetric(LayoutID.MUSIC_CATEGORY_LIST_ITEM_MARGIN, 2);
        writeMetric(LayoutID.MUSIC_CATEGORY_LIST_ITEM_TITLE_LEFT_MARGIN, 20);
        writeMetric(LayoutID.MUSIC_CATEGORY_LIST_ITEM_TITLE_TEXT_SIZE, 36);
        writeMetric(LayoutID.MUSIC_CATEGORY_LIST_ITEM_ICON_WIDTH, 20);
        writeMetric(LayoutID.MUSIC_CATEGORY_LIST_ITEM_ICON_HEIGHT, 34);
        writeMetric(LayoutID.MUSIC_CATEGORY_LIST_ITEM_RIGHT_MARGIN, 26);

        writeMetric(LayoutID.RINGTONE_LIST_TOP_MARGIN, 90);
        writeMetric(LayoutID.RINGTONE_LIST_HEIGHT, 964);
        writeMetric(LayoutID.RINGTONE_LIST_ITEM_HEIGHT, 140);
        // Ringtone rows have a normal height and an expanded height, 140 and 228. Both scale by
        // width, to 210 and 342 at ratio 1.5.
        writeMetric(LayoutID.RINGTONE_LIST_ITEM_EXPAND_HEIGHT, 228);
        writeMetric(LayoutID.RINGTONE_LIST_ITEM_MARGIN, 2);
        writeMetric(LayoutID.RINGTONE_LIST_ITEM_ICON_TOP_MARGIN, 10);
        writeMetric(LayoutID.RINGTONE_LIST_ITEM_ICON_LEFT_MARGIN, 16);
        writeMetric(LayoutID.RINGTONE_LIST_ITEM_ICON_SIZE, 120);
        writeMetric(LayoutID.RINGTONE_LIST_ITEM_NAME_TOP_MARGIN, 30);
        writeMetric(LayoutID.RINGTONE_LIST_ITEM_NAME_LEFT_MARGIN, 160);
        writeMetric(LayoutID.RINGTONE_LIST_ITEM_NAME_WIDTH, 400);
        writeMetric(LayoutID.RINGTONE_LIST_ITEM_NAME_TEXT_SIZE, 32);
        writeMetric(LayoutID.RINGTONE_LIST_ITEM_AUTHOR_TOP_MARGIN, 76);
        writeMetric(LayoutID.RINGTONE_LIST_ITEM_AUTHOR_LEFT_MARGIN, 160);
        writeMetric(LayoutID.RINGTONE_LIST_ITEM_AUTHOR_WIDTH, 400);
        writeMetric(LayoutID.RINGTONE_LIST_ITEM_AUTHOR_TEXT_SIZE, 26);
        writeMetric(LayoutID.RINGTONE_LIST_ITEM_ARROW_TOP_MARGIN, 53);
        writeMetric(LayoutID.RINGTONE_LIST_ITEM_ARROW_RIGHT_MARGIN, 26);
        writeMetric(LayoutID.RINGTONE_LIST_ITEM_ARROW_WIDTH, 20);
        writeMetric(LayoutID.RINGTONE_LIST_ITEM_ARROW_HEIGHT, 34);

        writeMetric(LayoutID.RINGTONE_DETAIL_NAME_MAX_WIDTH, 400);
        writeMetric(LayoutID.RINGTONE_DETAIL_NAME_TEXT_SIZE, 44);
        writeMetric(LayoutID.RINGTONE_DETAIL_IMAGE_TOP_MARGIN, 130);
        writeMetric(LayoutID.RINGTONE_DETAIL_IMAGE_WIDTH, 636);
        // Width and height are both 636 and pass through the same ratio and floor, so the two
        // slots stay exactly equal at every width.
        writeMetric(LayoutID.RINGTONE_DETAIL_IMAGE_HEIGHT, 636);
        writeMetric(LayoutID.RINGTONE_DETAIL_CONTROL_LAYOUT_HEIGHT, 164);
        writeMetric(LayoutID.RINGTONE_DETAIL_CONTROL_PLAY_PAUSE_LEFT_MARGIN, 46);
        writeMetric(LayoutID.RINGTONE_DETAIL_CONTROL_PLAY_PAUSE_BOTTOM_MARGIN, 22);
        writeMetric(LayoutID.RINGTONE_DETAIL_CONTROL_PLAY_PAUSE_SIZE, 80);
        writeMetric(LayoutID.RINGTONE_DETAIL_CONTROL_LENGTH_LEFT_MARGIN, 146);
        writeMetric(LayoutID.RINGTONE_DETAIL_CONTROL_LENGTH_BOTTOM_MARGIN, 56);
        writeMetric(LayoutID.RINGTONE_DETAIL_CONTROL_LENGTH_WIDTH, 348);
        writeMetric(LayoutID.RINGTONE_DETAIL_CONTROL_LENGTH_HEIGHT, 12);
        // The start and end left margins, 146 and 446, are scaled separately. At ratio 0.75 they
        // become 109 and 334, so their 300-pixel spread becomes 225.
        writeMetric(LayoutID.RINGTONE_DETAIL_CONTROL_POSITION_LEFT_MARGIN_START, 146);
        writeMetric(LayoutID.RINGTONE_DETAIL_CONTROL_POSITION_LEFT_MARGIN_END, 446);
        writeMetric(LayoutID.RINGTONE_DETAIL_CONTROL_POSITION_BOTTOM_MARGIN, 38);
        writeMetric(LayoutID.RINGTONE_DETAIL_CONTROL_POSITION_SIZE, 48);
        writeMetric(LayoutID.RINGTONE_DETAIL_CONTROL_REMAINING_LEFT_MARGIN, 514);
        writeMetric(LayoutID.RINGTONE_DETAIL_CONTROL_REMAINING_BOTTOM_MARGIN, 44);
        writeMetric(LayoutID.RINGTONE_DETAIL_CONTROL_REMAINING_TEXT_SIZE, 36);
        writeMetric(LayoutID.RINGTONE_DETAIL_AUER_HINT_TEXT_SIZE, 24);
        writeMetric(LayoutID.RINGTONE_DETAIL_AUER_HINT_TOP_MARGIN, 8);
        writeMetric(LayoutID.RINGTONE_DETAIL_AUER_HINT_RIGHT_MARGIN, 8);
        writeMetric(LayoutID.RINGTONE_DETAIL_REDEEM_LAYOUT_HEIGHT, 124);
        writeMetric(LayoutID.RINGTONE_DETAIL_REDEEM_POINTS_WIDTH, 26);
        writeMetric(LayoutID.RINGTONE_DETAIL_REDEEM_POINTS_HEIGHT, 36);
        writeMetric(LayoutID.RINGTONE_DETAIL_REDEEM_POINTS_LEFT_MARGIN, 4);
        // These right margins step by 30: 254, 224, 194, 164. After flooring at ratio 0.75 they
        // become 190, 168, 145 and 123, so the steps are no longer equal (22, 23, 22).
        writeMetric(LayoutID.RINGTONE_DETAIL_REDEEM_POINTS1_RIGHT_MARGIN, 254);
        writeMetric(LayoutID.RINGTONE_DETAIL_REDEEM_POINTS2_RIGHT_MARGIN, 224);
        writeMetric(LayoutID.RINGTONE_DETAIL_REDEEM_POINTS3_RIGHT_MARGIN, 194);
        writeMetric(LayoutID.RINGTONE_DETAIL_REDEEM_POINTS4_RIGHT_MARGIN, 164);

        writeMetric(LayoutID.PRODUCT_LIST_TOP_MARGIN, 90);
        writeMetric(LayoutID.PRODUCT_LIST_HEIGHT, 964);
        writeMetric(LayoutID.PRODUCT_LIST_MORE_TOP_MARGIN, 30);
        writeMetric(LayoutID.PRODUCT_LIST_MORE_TEXT_SIZE, 32);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_HEIGHT, 228);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_MARGIN, 2);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_ICON_TOP_MARGIN, 24);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_ICON_LEFT_MARGIN, 8);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_ICON_SIZE, 180);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_TITLE_TOP_MARGIN, 42);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_TITLE_LEFT_MARGIN, 218);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_TITLE_WIDTH, 350);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_TITLE_TEXT_SIZE, 32);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_PRICE_TOP_MARGIN, 100);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_PRICE_LEFT_MARGIN, 218);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_PRICE_TEXT_SIZE, 22);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_POINTS_LOGO_TOP_MARGIN, 140);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_POINTS_LOGO_LEFT_MARGIN, 218);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_POINTS_LOGO_SIZE, 52);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_POINTS_TOP_MARGIN, 148);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_POINTS_LEFT_MARGIN, 4);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_POINTS1_RIGHT_MARGIN, 324);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_POINTS2_RIGHT_MARGIN, 298);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_POINTS3_RIGHT_MARGIN, 272);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_POINTS4_RIGHT_MARGIN, 236);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_POINTS_WIDTH, 26);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_POINTS_HEIGHT, 36);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_DETAIL_BUTTON_RIGHT_MARGIN, 32);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_DETAIL_BUTTON_WIDTH, 20);
        writeMetric(LayoutID.PRODUCT_LIST_ITEM_DETAIL_BUTTON_HEIGHT, 34);

        // The 550 body top margin equals the image top margin 90 plus the image height 460. Each
        // is scaled on its own; at ratio 0.75 the parts give 67 + 345 = 412, which matches
        // floor(550 × 0.75) = 412.
        writeMetric(LayoutID.PRODUCT_DETAIL_IMAGE_TOP_MARGIN, 90);
        writeMetric(LayoutID.PRODUCT_DETAIL_IMAGE_HEIGHT, 460);
        writeMetric(LayoutID.PRODUCT_DETAIL_BODY_TOP_MARGIN, 550);
        writeMetric(LayoutID.PRODUCT_DETAIL_BODY_HEIGHT, 380);
        writeMetric(LayoutID.PRODUCT_DETAIL_NAME_MAX_WIDTH, 400);
        writeMetric(LayoutID.PRODUCT_DETAIL_BODY_PADDING, 16);
        writeMetric(LayoutID.PRODUCT_DETAIL_BODY_HEAD_TEXT_SIZE, 36);
        writeMetric(LayoutID.PRODUCT_DETAIL_BODY_CONTENT_TEXT_SIZE, 32);
        writeMetric(LayoutID.PRODUCT_DETAIL_BODY_SECTION_MARGIN, 34);
        writeMetric(LayoutID.PRODUCT_DETAIL_REDEEM_LAYOUT_HEIGHT, 124);
        writeMetric(LayoutID.PRODUCT_DETAIL_REDEEM_POINTS_WIDTH, 26);
        writeMetric(LayoutID.PRODUCT_DETAIL_REDEEM_POINTS_HEIGHT, 36);
        writeMetric(LayoutID.PRODUCT_DETAIL_REDEEM_POINTS_LEFT_MARGIN, 4);
        writeMetric(LayoutID.PRODUCT_DETAIL_REDEEM_POINTS1_RIGHT_MARGIN, 254);
        writeMetric(LayoutID.PRODUCT_DETAIL_REDEEM_POINTS2_RIGHT_MARGIN, 224);
        writeMetric(LayoutID.PRODUCT_DETAIL_REDEEM_POINTS3_RIGHT_MARGIN, 194);
        writeMetric(LayoutID.PRODUCT_DETAIL_REDEEM_POINTS4_RIGHT_MARGIN, 164);

        // Ad frame
        writeMetric(LayoutID.AD_WIDTH, 636);
        // The 636 ad width matches the reference BODY_WIDTH but scales on its own. At 540 wide it
        // becomes 477, while BODY_WIDTH, derived from the real width, becomes 540 − 2 × 31 = 478.
        writeMetric(LayoutID.AD_HEIGHT, 930);
        writeMetric(LayoutID.AD_OVERLAY_HEIGHT, 100);
        writeMetric(LayoutID.AD_OVERLAY_ICON_SIZE, 76);
        writeMetric(LayoutID.AD_OVERLAY_ICON_LEFT_MARGIN, 12);
        writeMetric(LayoutID.AD_CHANNEL_ICON_TOP_MARGIN, 18);
        writeMetric(LayoutID.AD_CHANNEL_ICON_LEFT_MARGIN, 20);
        writeMetric(LayoutID.AD_OVERLAY_TEXT_TOP_MARGIN, 20);
        writeMetric(LayoutID.AD_OVERLAY_TEXT_LEFT_MARGIN, 108);
        writeMetric(LayoutID.AD_OVERLAY_TEXT_SIZE, 28);
        writeMetric(LayoutID.AD_GOOGLEPLAY_WIDTH, 636);
        writeMetric(LayoutID.AD_GOOGLEPLAY_HEIGHT, 124);
        // This bottom margin is written as 124, the same as AD_GOOGLEPLAY_HEIGHT. Both go through
        // the same ratio and floor, so they stay equal at every width, and so does
        // AD_SOCIALCPI_GP_BOTTOM_MARGIN.
        writeMetric(LayoutID.AD_CROSSCPI_GP_BOTTOM_MARGIN, 124);
        writeMetric(LayoutID.AD_CROSSCPI_WIDTH, 408);
        writeMetric(LayoutID.AD_CROSSCPI_HEIGHT, 90);
        writeMetric(LayoutID.AD_CROSSCPI_IMAGE_LAYOUT_RIGHT_MARGIN, 40);
        writeMetric(LayoutID.AD_CROSSCPI_IMAGE_SIZE, 90);
        writeMetric(LayoutID.AD_CROSSCPI_IMAGE_MARGIN, 16);
        writeMetric(LayoutID.AD_SOCIALCPI_GP_BOTTOM_MARGIN, 124);
        writeMetric(LayoutID.AD_SOCIALCPI_WIDTH, 636);
        writeMetric(LayoutID.AD_SOCIALCPI_HEIGHT, 124);
        writeMetric(LayoutID.AD_POINTS_WIDTH, 26);
        writeMetric(LayoutID.AD_POINTS_HEIGHT, 36);
        writeMetric(LayoutID.AD_POINTS_LEFT_MARGIN, 4);
        writeMetric(LayoutID.AD_POINTS_TOP_MARGIN, 26);
        // The three right margins 53, 38 and 23 become 79, 57 and 34 at ratio 1.5.
        writeMetric(LayoutID.AD_POINTS1_RIGHT_MARGIN, 53);
        writeMetric(LayoutID.AD_POINTS2_RIGHT_MARGIN, 38);
        writeMetric(LayoutID.AD_POINTS3_RIGHT_MARGIN, 23);

        // Ec nav bar
        writeMetric(LayoutID.AD_EC_NAV_HEIGHT, 100);
        writeMetric(LayoutID.AD_EC_NAV_ICON_SIZE, 90);
        writeMetric(LayoutID.AD_EC_NAV_ICON_MARGIN, 5);
        writeMetric(LayoutID.AD_EC_NAV_MENU_RIGHT_MRGIN, 20);
        writeMetric(LayoutID.AD_EC_NAV_MENU_DIVIDER_MRGIN, 26);
        writeMetric(LayoutID.AD_EC_NAV_MENU_TEXT_SIZE, 32);
        // Last reference value. init passes this complete 720-wide table straight to updateLayout.
        writeMetric(LayoutID.AD_EC_LIST_DIVIDER_HEIGHT, 20);
    }

    /**
     * Turns the reference table into real sizes in one pass. It writes the real screen size,
     * scales lengths by the width ratio, scales text sizes by the density rule, and derives the
     * body size from slots already scaled above it. Each call multiplies its slot once more, so
     * this method is only correct right after reset, and an entry listed twice would be scaled
     * twice.
     */
    private void updateLayout() {
        // Skip Screen Width & Height
        writeMetric(LayoutID.SCREEN_WIDTH, mScreenWidth);
        // The real screen size replaces the reference one without going through the ratio. It has
        // to be written before the body size below reads SCREEN_WIDTH and SCREEN_HEIGHT.
        writeMetric(LayoutID.SCREEN_HEIGHT, mScreenHeight);

        // Paddings and header sizes come first because TOP_PADDING, SIDE_PADDING and HEADER_HEIGHT
        // must already be scaled when the body size is computed further down.
        applyScalingToMetric(LayoutID.TOP_PADDING);
        applyScalingToMetric(LayoutID.SIDE_PADDING);
        applyScalingToMetric(LayoutID.HEADER_HEIGHT);
        applyScalingToMetric(LayoutID.HEADER_UNCLAIM_INDICATOR_WIDTH);
        applyScalingToMetric(LayoutID.HEADER_UNCLAIM_INDICATOR_HEIGHT);
        applyScalingToMetric(LayoutID.HEADER_UNCLAIM_INDICATOR_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.HEADER_BADGE_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.HEADER_BADGE_TOP_MARGIN);
        applyScalingToMetric(LayoutID.HEADER_BADGE_SIZE);
        scaleTextSizeMetric(LayoutID.HEADER_BADGE_TEXT_SIZE);
        applyScalingToMetric(LayoutID.HEADER_LOGO_SIZE);
        applyScalingToMetric(LayoutID.HEADER_POINTS_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.HEADER_CLOSE_BUTTON_RIGHT_MARGIN);
        applyScalingToMetric(LayoutID.HEADER_CLOSE_BUTTON_SIZE);
        applyScalingToMetric(LayoutID.HEADER_NOTIFICATION_BAR_WIDTH);
        applyScalingToMetric(LayoutID.HEADER_NOTIFICATION_BAR_HEIGHT);
        scaleTextSizeMetric(LayoutID.HEADER_NOTIFICATION_BAR_TEXT_SIZE);
        // FOOTER_HEIGHT is the last value the body-height step needs in scaled form. At ratio 1.5
        // it becomes 174.
        applyScalingToMetric(LayoutID.FOOTER_HEIGHT);
        applyScalingToMetric(LayoutID.FOOTER_VERTICAL_PADDING);
        applyScalingToMetric(LayoutID.DIALOG_WIDTH);
        applyScalingToMetric(LayoutID.DIALOG_VERTICAL_PADDING);
        applyScalingToMetric(LayoutID.DIALOG_SIDE_PADDING);
        applyScalingToMetric(LayoutID.DIALOG_ELEMENT_VERTICAL_MARGIN);
        applyScalingToMetric(LayoutID.DIALOG_BUTTON_MARGIN);
        applyScalingToMetric(LayoutID.DIALOG_ACTION_LAYOUT_WIDTH);
        applyScalingToMetric(LayoutID.DIALOG_ACTION_LAYOUT_HEIGHT);
        applyScalingToMetric(LayoutID.DIALOG_EDIT_EMAIL_ICON_LAYOUT_WIDTH);
        applyScalingToMetric(LayoutID.DIALOG_EDIT_EMAIL_ICON_LAYOUT_HEIGHT);
        applyScalingToMetric(LayoutID.DIALOG_EDIT_EMAIL_ICON_LEFT_PADDING);
        applyScalingToMetric(LayoutID.DIALOG_EDIT_EMAIL_LAYOUT_HEIGHT);
        applyScalingToMetric(LayoutID.DIALOG_EDIT_EMAIL_LEFT_NOR_PADDING);
        applyScalingToMetric(LayoutID.DIALOG_EDIT_EMAIL_LEFT_AT_PADDING);
        applyScalingToMetric(LayoutID.DIALOG_TYPE3_ACTION_LAYOUT_HEIGHT);
        applyScalingToMetric(LayoutID.DIALOG_TYPE0_OK_BUTTON_WIDTH);
        applyScalingToMetric(LayoutID.DIALOG_TYPE1_OK_BUTTON_WIDTH);
        applyScalingToMetric(LayoutID.DIALOG_TYPE1_CANCEL_BUTTON_WIDTH);
        applyScalingToMetric(LayoutID.DIALOG_TYPE2_OK_BUTTON_WIDTH);
        applyScalingToMetric(LayoutID.DIALOG_TYPE2_CANCEL_BUTTON_WIDTH);
        applyScalingToMetric(LayoutID.DIALOG_TYPE4_BUTTON_WIDTH);
        // Dialog
        scaleTextSizeMetric(LayoutID.DIALOG_FONT_TEXT_SIZE);
        scaleTextSizeMetric(LayoutID.DIALOG_SUBFONT_TEXT_SIZE);
        scaleTextSizeMetric(LayoutID.DIALOG_EDIT_FONT_TEXT_SIZE);
        scaleTextSizeMetric(LayoutID.DIALOG_TITLE_TEXT_SIZE);
        scaleTextSizeMetric(LayoutID.DIALOG_SUBTEXT2_TEXT_SIZE);

        // Derived, not scaled: the real width minus the scaled side padding on both sides. At 1080
        // wide SIDE_PADDING is 63, so BODY_WIDTH is 1080 − 126 = 954, and at 720 it is 636.
        // Placing this above the SIDE_PADDING scaling would subtract the unscaled 84 instead.
        int bodyWidth = readMetric(LayoutID.SCREEN_WIDTH) -
                readMetric(LayoutID.SIDE_PADDING) * 2;
        writeMetric(LayoutID.BODY_WIDTH, bodyWidth);

        // Real height minus the scaled top padding, header and footer. The three parts use the
        // width ratio while the height is taken as is. At 1080 × 1920 this gives 1920 − 45 − 120 −
        // 174 = 1581. Nothing clamps the result, so a height below the three parts, such as 200 at
        // width 720, gives a negative value (−26).
        int bodyHeight = readMetric(LayoutID.SCREEN_HEIGHT) -
                readMetric(LayoutID.TOP_PADDING) -
                readMetric(LayoutID.HEADER_HEIGHT) -
                readMetric(LayoutID.FOOTER_HEIGHT);
        writeMetric(LayoutID.BODY_HEIGHT, bodyHeight);

        // From here on no step reads another slot, so the order of these calls does not matter.
        applyScalingToMetric(LayoutID.PAGE_INDEX_ICON_SIZE);
        applyScalingToMetric(LayoutID.PAGE_INDEX_ICON_MARGIN);
        applyScalingToMetric(LayoutID.ARROW_SIDE_MARGIN);
        applyScalingToMetric(LayoutID.ARROW_WIDTH);
        applyScalingToMetric(LayoutID.ARROW_HEIGHT);

        applyScalingToMetric(LayoutID.HOME_WALLPAPER_TOP_WIDTH);
        applyScalingToMetric(LayoutID.HOME_WALLPAPER_TOP_HEIGHT);
        applyScalingToMetric(LayoutID.HOME_WALLPAPER_BOTTOM_WIDTH);
        applyScalingToMetric(LayoutID.HOME_WALLPAPER_BOTTOM_HEIGHT);

        applyScalingToMetric(LayoutID.HOME_WELCOME_WIDTH);
        applyScalingToMetric(LayoutID.HOME_WELCOME_HEIGHT);
        applyScalingToMetric(LayoutID.HOME_WELCOME_TOP_MARGIN);

        applyScalingToMetric(LayoutID.HOME_WELCOME_INT_WIDTH);
        applyScalingToMetric(LayoutID.HOME_WELCOME_INT_HEIGHT);
        applyScalingToMetric(LayoutID.HOME_WELCOME_INT_INNER_MARGIN);
        applyScalingToMetric(LayoutID.HOME_WELCOME_INT_TOP_MARGIN);
        applyScalingToMetric(LayoutID.HOME_WELCOME_INT_RIGHT_MARGIN_TWICE);
        applyScalingToMetric(LayoutID.HOME_WELCOME_INT_RIGHT_MARGIN_SINGLE);

        applyScalingToMetric(LayoutID.HOME_WELCOME_FLOATING_PANEL_BOTTOM_MARGIN);
        applyScalingToMetric(LayoutID.HOME_WELCOME_FLOATING_PANEL_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.HOME_WELCOME_FLOATING_PANEL_WIDTH);
        applyScalingToMetric(LayoutID.HOME_WELCOME_FLOATING_PANEL_HEIGHT);

        applyScalingToMetric(LayoutID.HOME_CLAIM_INDICATOR_WIDTH);
        applyScalingToMetric(LayoutID.HOME_CLAIM_INDICATOR_HEIGHT);
        applyScalingToMetric(LayoutID.HOME_CLAIM_INDICATOR_TOP_MARGIN);
        applyScalingToMetric(LayoutID.HOME_CLAIM_INDICATOR_RIGHT_MARGIN);

        applyScalingToMetric(LayoutID.HOME_SWIPE_WIDTH);
        applyScalingToMetric(LayoutID.HOME_SWIPE_HEIGHT);
        applyScalingToMetric(LayoutID.HOME_SWIPE_TOP_MARGIN);
        applyScalingToMetric(LayoutID.HOME_SWIPE_LEFT_MARGIN);

        applyScalingToMetric(LayoutID.HOME_UNCLAIMED_INFO_TOP_MARGIN);
        applyScalingToMetric(LayoutID.HOME_UNCLAIMED_INFO_LEFT_MARGIN);
        scaleTextSizeMetric(LayoutID.HOME_UNCLAIMED_INFO_TEXT_SIZE);

        applyScalingToMetric(LayoutID.HOME_CLAIM_LAYOUT_TOP_MARGIN);
        applyScalingToMetric(LayoutID.HOME_CLAIM_LAYOUT_WIDTH);
        applyScalingToMetric(LayoutID.HOME_CLAIM_LAYOUT_HEIGHT);

        // The claim info text and the other text sizes on the home page use scaleTextSizeMetric,
        // so on screens 720 or wider they depend only on density.
        scaleTextSizeMetric(LayoutID.HOME_CLAIM_INFO_TEXT_SIZE);
        
        applyScalingToMetric(LayoutID.HOME_UNCLAIMED_LIST_TOP_MARGIN);
        applyScalingToMetric(LayoutID.HOME_UNCLAIMED_LIST_WIDTH);
        applyScalingToMetric(LayoutID.HOME_UNCLAIMED_LIST_HEIGHT);
        applyScalingToMetric(LayoutID.HOME_UNCLAIMED_LIST_MARGIN);
        applyScalingToMetric(LayoutID.HOME_UNCLAIMED_LIST_SIDE_PADDING);
        applyScalingToMetric(LayoutID.HOME_UNCLAIMED_ITEM_WIDTH);
        applyScalingToMetric(LayoutID.HOME_UNCLAIMED_ITEM_HEIGHT);
        applyScalingToMetric(LayoutID.HOME_UNCLAIMED_ITEM_ICON_TOP_MARGIN);
        applyScalingToMetric(LayoutID.HOME_UNCLAIMED_ITEM_ICON_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.HOME_UNCLAIMED_ITEM_ICON_SIZE);
        applyScalingToMetric(LayoutID.HOME_UNCLAIMED_ITEM_TITLE_TOP_MARGIN);
        applyScalingToMetric(LayoutID.HOME_UNCLAIMED_ITEM_TITLE_LEFT_MARGIN);
        scaleTextSizeMetric(LayoutID.HOME_UNCLAIMED_ITEM_TITLE_TEXT_SIZE);
        applyScalingToMetric(LayoutID.HOME_UNCLAIMED_ITEM_TIME_BOTTOM_MARGIN);
        applyScalingToMetric(LayoutID.HOME_UNCLAIMED_ITEM_TIME_LEFT_MARGIN);
        scaleTextSizeMetric(LayoutID.HOME_UNCLAIMED_ITEM_TIME_TEXT_SIZE);

        applyScalingToMetric(LayoutID.HOME_STORE_WIDTH);
        applyScalingToMetric(LayoutID.HOME_STORE_HEIGHT);
        applyScalingToMetric(LayoutID.HOME_STORE_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.HOME_STORE_BOTTOM_MARGIN);

        applyScalingToMetric(LayoutID.HOME_MYPOINTS_WIDTH);
        applyScalingToMetric(LayoutID.HOME_MYPOINTS_HEIGHT);
        applyScalingToMetric(LayoutID.HOME_MYPOINTS_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.HOME_MYPOINTS_BOTTOM_MARGIN);

        applyScalingToMetric(LayoutID.HOME_ABOUT_WIDTH);
        applyScalingToMetric(LayoutID.HOME_ABOUT_HEIGHT);

        applyScalingToMetric(LayoutID.HOME_UNCLAIMED_ANIMATION_BOTTOM_MARGIN);
        applyScalingToMetric(LayoutID.HOME_UNCLAIMED_ANIMATION_WIDTH);
        applyScalingToMetric(LayoutID.HOME_UNCLAIMED_ANIMATION_HEIGHT);
        applyScalingToMetric(LayoutID.HOME_UNCLAIMED_ANIMATION_BILLBOARD_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.HOME_UNCLAIMED_ANIMATION_BILLBOARD_BOTTOM_MARGIN);
        applyScalingToMetric(LayoutID.HOME_UNCLAIMED_ANIMATION_BILLBOARD_WIDTH);
        applyScalingToMetric(LayoutID.HOME_UNCLAIMED_ANIMATION_BILLBOARD_HEIGHT);

        applyScalingToMetric(LayoutID.HOME_INNER_NAV_HEIGHT);
        scaleTextSizeMetric(LayoutID.HOME_INNER_NAV_TITLE_TEXT_SIZE);
        applyScalingToMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_TOP_MARGIN);
        applyScalingToMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_WIDTH);
        applyScalingToMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_HEIGHT);

        // My Points
        applyScalingToMetric(LayoutID.MYPOINTS_LIST_TOP_MARGIN);
        applyScalingToMetric(LayoutID.MYPOINTS_LIST_HEIGHT);
        applyScalingToMetric(LayoutID.MYPOINTS_LIST_ITEM_HEIGHT);
        applyScalingToMetric(LayoutID.MYPOINTS_REMIND_MARGIN);
        // This text size is scaled by the width ratio like a length, not by scaleTextSizeMetric.
        // At width 1080 it becomes 54 whatever the density.
        applyScalingToMetric(LayoutID.MYPOINTS_REMIND_TEXT_SIZE);
        applyScalingToMetric(LayoutID.MYPOINTS_LIST_ITEM_ICON_TOP_MARGIN);
        applyScalingToMetric(LayoutID.MYPOINTS_LIST_ITEM_ICON_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.MYPOINTS_LIST_ITEM_ICON_SIZE);
        applyScalingToMetric(LayoutID.MYPOINTS_LIST_ITEM_TITLE_TOP_MARGIN);
        applyScalingToMetric(LayoutID.MYPOINTS_LIST_ITEM_TITLE_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.MYPOINTS_LIST_ITEM_TITLE_WIDTH);
        scaleTextSizeMetric(LayoutID.MYPOINTS_LIST_ITEM_TITLE_TEXT_SIZE);
        applyScalingToMetric(LayoutID.MYPOINTS_LIST_ITEM_POINTS_TOP_MARGIN);
        applyScalingToMetric(LayoutID.MYPOINTS_LIST_ITEM_POINTS_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.MYPOINTS_LIST_ITEM_POINTS1_RIGHT_MARGIN);
        applyScalingToMetric(LayoutID.MYPOINTS_LIST_ITEM_POINTS2_RIGHT_MARGIN);
        applyScalingToMetric(LayoutID.MYPOINTS_LIST_ITEM_POINTS3_RIGHT_MARGIN);
        applyScalingToMetric(LayoutID.MYPOINTS_LIST_ITEM_POINTS4_RIGHT_MARGIN);
        applyScalingToMetric(LayoutID.MYPOINTS_LIST_ITEM_POINTS_WIDTH);
        applyScalingToMetric(LayoutID.MYPOINTS_LIST_ITEM_POINTS_HEIGHT);
        applyScalingToMetric(LayoutID.MYPOINTS_LIST_ITEM_DATE_TOP_MARGIN);
        applyScalingToMetric(LayoutID.MYPOINTS_LIST_ITEM_DATE_RIGHT_MARGIN);
        scaleTextSizeMetric(LayoutID.MYPOINTS_LIST_ITEM_DATE_TEXT_SIZE);
        applyScalingToMetric(LayoutID.MYPOINTS_LIST_ITEM_TIME_BOTTOM_MARGIN);
        applyScalingToMetric(LayoutID.MYPOINTS_LIST_ITEM_TIME_RIGHT_MARGIN);
        scaleTextSizeMetric(LayoutID.MYPOINTS_LIST_ITEM_TIME_TEXT_SIZE);

        // About
        // Category list
        applyScalingToMetric(LayoutID.ABOUT_CATEGORY_LIST_TOP_MARGIN);
        // In the About lists the item margins are skipped here and keep the reference value of 2.
        // Heights and offsets use the ratio, and titles and content use the text rule.
        applyScalingToMetric(LayoutID.ABOUT_CATEGORY_LIST_HEIGHT);
        applyScalingToMetric(LayoutID.ABOUT_CATEGORY_LIST_ITEM_HEIGHT);
        applyScalingToMetric(LayoutID.ABOUT_CATEGORY_LIST_ITEM_TITLE_LEFT_MARGIN);
        scaleTextSizeMetric(LayoutID.ABOUT_CATEGORY_LIST_ITEM_TITLE_TEXT_SIZE);
        applyScalingToMetric(LayoutID.ABOUT_CATEGORY_LIST_ITEM_ICON_WIDTH);
        applyScalingToMetric(LayoutID.ABOUT_CATEGORY_LIST_ITEM_ICON_HEIGHT);
        applyScalingToMetric(LayoutID.ABOUT_CATEGORY_LIST_ITEM_RIGHT_MARGIN);
        applyScalingToMetric(LayoutID.ABOUT_CATEGORY_MARK_BOTTOM_MARGIN);
        scaleTextSizeMetric(LayoutID.ABOUT_CATEGORY_MARK_TEXT_SIZE);
        // Simple content
        applyScalingToMetric(LayoutID.ABOUT_SIMPLE_CONTENT_TOP_MARGIN);
        applyScalingToMetric(LayoutID.ABOUT_SIMPLE_CONTENT_PADDING);
        scaleTextSizeMetric(LayoutID.ABOUT_SIMPLE_CONTENT_TEXT_SIZE);
        // Item list
        applyScalingToMetric(LayoutID.ABOUT_ITEM_LIST_TOP_MARGIN);
        applyScalingToMetric(LayoutID.ABOUT_ITEM_LIST_HEIGHT);
        applyScalingToMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_HEIGHT);
        applyScalingToMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_TITLE_TOP_MARGIN);
        applyScalingToMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_TITLE_LEFT_MARGIN);
        scaleTextSizeMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_TITLE_TEXT_SIZE);
        applyScalingToMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_ICON_WIDTH);
        applyScalingToMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_ICON_HEIGHT);
        applyScalingToMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_ICON_RIGHT_MARGIN);
        applyScalingToMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_ICON_TOP_MARGIN);
        applyScalingToMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_CONTENT_TOP_PADDING);
        applyScalingToMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_CONTENT_BOTTOM_PADDING);
        applyScalingToMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_CONTENT_SIDE_PADDING);
        scaleTextSizeMetric(LayoutID.ABOUT_ITEM_LIST_ITEM_CONTENT_FONT_SIZE);

        // Store
        // Category Page
        applyScalingToMetric(LayoutID.CATEGORY_LIST_TOP_PADDING);
        // The category page scales every one of its entries, its item margin included. Only the
        // title text uses the density rule.
        applyScalingToMetric(LayoutID.CATEGORY_LIST_TOP_MARGIN);
        applyScalingToMetric(LayoutID.CATEGORY_LIST_HEIGHT);
        applyScalingToMetric(LayoutID.CATEGORY_LIST_SIDE_PADDING);
        applyScalingToMetric(LayoutID.CATEGORY_LIST_ITEM_HEIGHT);
        applyScalingToMetric(LayoutID.CATEGORY_LIST_ITEM_MARGIN);
        applyScalingToMetric(LayoutID.CATEGORY_LIST_ITEM_ICON_SIZE);
        applyScalingToMetric(LayoutID.CATEGORY_LIST_ITEM_TITLE_TOP_MARGIN);
        scaleTextSizeMetric(LayoutID.CATEGORY_LIST_ITEM_TITLE_TEXT_SIZE);
        // Music Category Page
        applyScalingToMetric(LayoutID.MUSIC_CATEGORY_LIST_TOP_MARGIN);
        applyScalingToMetric(LayoutID.MUSIC_CATEGORY_LIST_HEIGHT);
        applyScalingToMetric(LayoutID.MUSIC_CATEGORY_LIST_ITEM_HEIGHT);
        applyScalingToMetric(LayoutID.MUSIC_CATEGORY_LIST_ITEM_TITLE_LEFT_MARGIN);
        scaleTextSizeMetric(LayoutID.MUSIC_CATEGORY_LIST_ITEM_TITLE_TEXT_SIZE);
        applyScalingToMetric(LayoutID.MUSIC_CATEGORY_LIST_ITEM_ICON_WIDTH);
        applyScalingToMetric(LayoutID.MUSIC_CATEGORY_LIST_ITEM_ICON_HEIGHT);
        applyScalingToMetric(LayoutID.MUSIC_CATEGORY_LIST_ITEM_RIGHT_MARGIN);

        // Product Page
        // Ringtone list page
        applyScalingToMetric(LayoutID.RINGTONE_LIST_TOP_MARGIN);
        // Both row heights are scaled here, and so is this list's item margin, unlike the other
        // lists whose margin stays 2.
        applyScalingToMetric(LayoutID.RINGTONE_LIST_HEIGHT);
        applyScalingToMetric(LayoutID.RINGTONE_LIST_ITEM_HEIGHT);
        applyScalingToMetric(LayoutID.RINGTONE_LIST_ITEM_EXPAND_HEIGHT);
        applyScalingToMetric(LayoutID.RINGTONE_LIST_ITEM_MARGIN);
        applyScalingToMetric(LayoutID.RINGTONE_LIST_ITEM_ICON_TOP_MARGIN);
        applyScalingToMetric(LayoutID.RINGTONE_LIST_ITEM_ICON_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.RINGTONE_LIST_ITEM_ICON_SIZE);
        applyScalingToMetric(LayoutID.RINGTONE_LIST_ITEM_NAME_TOP_MARGIN);
        applyScalingToMetric(LayoutID.RINGTONE_LIST_ITEM_NAME_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.RINGTONE_LIST_ITEM_NAME_WIDTH);
        scaleTextSizeMetric(LayoutID.RINGTONE_LIST_ITEM_NAME_TEXT_SIZE);
        applyScalingToMetric(LayoutID.RINGTONE_LIST_ITEM_AUTHOR_TOP_MARGIN);
        applyScalingToMetric(LayoutID.RINGTONE_LIST_ITEM_AUTHOR_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.RINGTONE_LIST_ITEM_AUTHOR_WIDTH);
        scaleTextSizeMetric(LayoutID.RINGTONE_LIST_ITEM_AUTHOR_TEXT_SIZE);
        applyScalingToMetric(LayoutID.RINGTONE_LIST_ITEM_ARROW_TOP_MARGIN);
        applyScalingToMetric(LayoutID.RINGTONE_LIST_ITEM_ARROW_RIGHT_MARGIN);
        applyScalingToMetric(LayoutID.RINGTONE_LIST_ITEM_ARROW_WIDTH);
        applyScalingToMetric(LayoutID.RINGTONE_LIST_ITEM_ARROW_HEIGHT);

        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_NAME_MAX_WIDTH);
        scaleTextSizeMetric(LayoutID.RINGTONE_DETAIL_NAME_TEXT_SIZE);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_IMAGE_TOP_MARGIN);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_IMAGE_WIDTH);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_IMAGE_HEIGHT);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_CONTROL_LAYOUT_HEIGHT);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_CONTROL_PLAY_PAUSE_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_CONTROL_PLAY_PAUSE_BOTTOM_MARGIN);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_CONTROL_PLAY_PAUSE_SIZE);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_CONTROL_LENGTH_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_CONTROL_LENGTH_BOTTOM_MARGIN);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_CONTROL_LENGTH_WIDTH);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_CONTROL_LENGTH_HEIGHT);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_CONTROL_POSITION_LEFT_MARGIN_START);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_CONTROL_POSITION_LEFT_MARGIN_END);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_CONTROL_POSITION_BOTTOM_MARGIN);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_CONTROL_POSITION_SIZE);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_CONTROL_REMAINING_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_CONTROL_REMAINING_BOTTOM_MARGIN);
        scaleTextSizeMetric(LayoutID.RINGTONE_DETAIL_CONTROL_REMAINING_TEXT_SIZE);
        // The two text sizes in this group use the density rule while their margins use the ratio.
        // At width 1080 and density 3.0 the 24 hint text becomes 36, while its 8 margins become
        // 12.
        scaleTextSizeMetric(LayoutID.RINGTONE_DETAIL_AUER_HINT_TEXT_SIZE);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_AUER_HINT_TOP_MARGIN);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_AUER_HINT_RIGHT_MARGIN);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_REDEEM_LAYOUT_HEIGHT);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_REDEEM_POINTS_WIDTH);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_REDEEM_POINTS_HEIGHT);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_REDEEM_POINTS_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_REDEEM_POINTS1_RIGHT_MARGIN);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_REDEEM_POINTS2_RIGHT_MARGIN);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_REDEEM_POINTS3_RIGHT_MARGIN);
        applyScalingToMetric(LayoutID.RINGTONE_DETAIL_REDEEM_POINTS4_RIGHT_MARGIN);

        // The product list leaves PRODUCT_LIST_ITEM_MARGIN unscaled. The more, title and price
        // text sizes go through the density rule, and everything else goes through the ratio.
        applyScalingToMetric(LayoutID.PRODUCT_LIST_TOP_MARGIN);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_HEIGHT);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_MORE_TOP_MARGIN);
        scaleTextSizeMetric(LayoutID.PRODUCT_LIST_MORE_TEXT_SIZE);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_ITEM_HEIGHT);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_ITEM_ICON_TOP_MARGIN);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_ITEM_ICON_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_ITEM_ICON_SIZE);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_ITEM_TITLE_TOP_MARGIN);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_ITEM_TITLE_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_ITEM_TITLE_WIDTH);
        scaleTextSizeMetric(LayoutID.PRODUCT_LIST_ITEM_TITLE_TEXT_SIZE);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_ITEM_PRICE_TOP_MARGIN);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_ITEM_PRICE_LEFT_MARGIN);
        scaleTextSizeMetric(LayoutID.PRODUCT_LIST_ITEM_PRICE_TEXT_SIZE);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_ITEM_POINTS_LOGO_TOP_MARGIN);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_ITEM_POINTS_LOGO_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_ITEM_POINTS_LOGO_SIZE);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_ITEM_POINTS_TOP_MARGIN);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_ITEM_POINTS_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_ITEM_POINTS1_RIGHT_MARGIN);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_ITEM_POINTS2_RIGHT_MARGIN);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_ITEM_POINTS3_RIGHT_MARGIN);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_ITEM_POINTS4_RIGHT_MARGIN);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_ITEM_POINTS_WIDTH);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_ITEM_POINTS_HEIGHT);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_ITEM_DETAIL_BUTTON_RIGHT_MARGIN);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_ITEM_DETAIL_BUTTON_WIDTH);
        applyScalingToMetric(LayoutID.PRODUCT_LIST_ITEM_DETAIL_BUTTON_HEIGHT);

        applyScalingToMetric(LayoutID.PRODUCT_DETAIL_IMAGE_TOP_MARGIN);
        applyScalingToMetric(LayoutID.PRODUCT_DETAIL_IMAGE_HEIGHT);
        applyScalingToMetric(LayoutID.PRODUCT_DETAIL_BODY_TOP_MARGIN);
        applyScalingToMetric(LayoutID.PRODUCT_DETAIL_BODY_HEIGHT);
        applyScalingToMetric(LayoutID.PRODUCT_DETAIL_NAME_MAX_WIDTH);
        applyScalingToMetric(LayoutID.PRODUCT_DETAIL_BODY_PADDING);
        scaleTextSizeMetric(LayoutID.PRODUCT_DETAIL_BODY_HEAD_TEXT_SIZE);
        scaleTextSizeMetric(LayoutID.PRODUCT_DETAIL_BODY_CONTENT_TEXT_SIZE);
        applyScalingToMetric(LayoutID.PRODUCT_DETAIL_BODY_SECTION_MARGIN);
        applyScalingToMetric(LayoutID.PRODUCT_DETAIL_REDEEM_LAYOUT_HEIGHT);
        applyScalingToMetric(LayoutID.PRODUCT_DETAIL_REDEEM_POINTS_WIDTH);
        applyScalingToMetric(LayoutID.PRODUCT_DETAIL_REDEEM_POINTS_HEIGHT);
        applyScalingToMetric(LayoutID.PRODUCT_DETAIL_REDEEM_POINTS_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.PRODUCT_DETAIL_REDEEM_POINTS1_RIGHT_MARGIN);
        applyScalingToMetric(LayoutID.PRODUCT_DETAIL_REDEEM_POINTS2_RIGHT_MARGIN);
        applyScalingToMetric(LayoutID.PRODUCT_DETAIL_REDEEM_POINTS3_RIGHT_MARGIN);
        applyScalingToMetric(LayoutID.PRODUCT_DETAIL_REDEEM_POINTS4_RIGHT_MARGIN);

        // Ad frame
        applyScalingToMetric(LayoutID.AD_WIDTH);
        // Ad frame sizes all scale by width, except the overlay text size, which uses the density
        // rule.
        applyScalingToMetric(LayoutID.AD_HEIGHT);
        applyScalingToMetric(LayoutID.AD_OVERLAY_HEIGHT);
        applyScalingToMetric(LayoutID.AD_OVERLAY_ICON_SIZE);
        applyScalingToMetric(LayoutID.AD_OVERLAY_ICON_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.AD_CHANNEL_ICON_TOP_MARGIN);
        applyScalingToMetric(LayoutID.AD_CHANNEL_ICON_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.AD_OVERLAY_TEXT_TOP_MARGIN);
        applyScalingToMetric(LayoutID.AD_OVERLAY_TEXT_LEFT_MARGIN);
        scaleTextSizeMetric(LayoutID.AD_OVERLAY_TEXT_SIZE);
        applyScalingToMetric(LayoutID.AD_GOOGLEPLAY_WIDTH);
        applyScalingToMetric(LayoutID.AD_GOOGLEPLAY_HEIGHT);
        applyScalingToMetric(LayoutID.AD_CROSSCPI_GP_BOTTOM_MARGIN);
        applyScalingToMetric(LayoutID.AD_CROSSCPI_WIDTH);
        applyScalingToMetric(LayoutID.AD_CROSSCPI_HEIGHT);
        applyScalingToMetric(LayoutID.AD_CROSSCPI_IMAGE_LAYOUT_RIGHT_MARGIN);
        applyScalingToMetric(LayoutID.AD_CROSSCPI_IMAGE_SIZE);
        applyScalingToMetric(LayoutID.AD_CROSSCPI_IMAGE_MARGIN);
        applyScalingToMetric(LayoutID.AD_SOCIALCPI_GP_BOTTOM_MARGIN);
        applyScalingToMetric(LayoutID.AD_SOCIALCPI_WIDTH);
        applyScalingToMetric(LayoutID.AD_SOCIALCPI_HEIGHT);
        applyScalingToMetric(LayoutID.AD_POINTS_WIDTH);
        applyScalingToMetric(LayoutID.AD_POINTS_HEIGHT);
        applyScalingToMetric(LayoutID.AD_POINTS_LEFT_MARGIN);
        applyScalingToMetric(LayoutID.AD_POINTS_TOP_MARGIN);
        applyScalingToMetric(LayoutID.AD_POINTS1_RIGHT_MARGIN);
        applyScalingToMetric(LayoutID.AD_POINTS2_RIGHT_MARGIN);
        applyScalingToMetric(LayoutID.AD_POINTS3_RIGHT_MARGIN);

        // Ec nav bar
        applyScalingToMetric(LayoutID.AD_EC_NAV_HEIGHT);
        // In the navigation bar only the menu text uses the density rule. The icon, margins and
        // list divider scale by width.
        applyScalingToMetric(LayoutID.AD_EC_NAV_ICON_SIZE);
        applyScalingToMetric(LayoutID.AD_EC_NAV_ICON_MARGIN);
        applyScalingToMetric(LayoutID.AD_EC_NAV_MENU_RIGHT_MRGIN);
        applyScalingToMetric(LayoutID.AD_EC_NAV_MENU_DIVIDER_MRGIN);
        scaleTextSizeMetric(LayoutID.AD_EC_NAV_MENU_TEXT_SIZE);
        // Final step. The table now stays as getMetric will serve it until the next init.
        applyScalingToMetric(LayoutID.AD_EC_LIST_DIVIDER_HEIGHT);

    }

    /**
     * Passes the density and ratio, then each LayoutID name with its current slot value, to L.d.
     * It reads the table as it stands, so before init every value passed is 0.
     */
    private void dumpLayout() {
        L.d("Dump layout metrics (dpi = %f, scale = %f):",
                mLogicalDensity, mScalingRatio);

        // Walks the table by index and maps each index back to its constant, which relies on the
        // table length equalling the number of constants.
        for (int i = 0; i < mLayoutMetrics.length; ++i) {
            // values() returns a fresh copy of the constants on every call, so this allocates one
            // array per entry.
            LayoutID layoutID = LayoutID.values()[i];

            L.d("  - %s = %d",
                    layoutID.toString(),
                    new Object[]{readMetric(layoutID)});
        }
    }

    /**
     * Keys into the metric table: each constant's ordinal is its slot index. reset and
     * updateLayout address entries by name, so reordering constants only moves slots. A new
     * constant gets a slot automatically and reads 0 until reset writes it; updateLayout must also
     * list it if it should scale.
     */
    public enum LayoutID {
        // Common
        SCREEN_WIDTH,
        /**
         * After init, SCREEN_WIDTH and SCREEN_HEIGHT hold the raw pixel size given to init, not a
         * scaled value.
         */
        SCREEN_HEIGHT,

        // Global layout
        TOP_PADDING,
        SIDE_PADDING,
        HEADER_HEIGHT,
        HEADER_UNCLAIM_INDICATOR_WIDTH,
        HEADER_UNCLAIM_INDICATOR_HEIGHT,
        HEADER_UNCLAIM_INDICATOR_LEFT_MARGIN,
        HEADER_BADGE_LEFT_MARGIN,
        HEADER_BADGE_TOP_MARGIN,
        HEADER_BADGE_SIZE,
        HEADER_BADGE_TEXT_SIZE,
        HEADER_LOGO_SIZE,
        HEADER_POINTS_LEFT_MARGIN,
        HEADER_CLOSE_BUTTON_RIGHT_MARGIN,
        HEADER_CLOSE_BUTTON_SIZE,

        HEADER_NOTIFICATION_BAR_WIDTH,
        HEADER_NOTIFICATION_BAR_HEIGHT,
        HEADER_NOTIFICATION_BAR_TEXT_SIZE,

        /**
         * Both body values are derived in updateLayout from the screen slots and the scaled
         * paddings. Their reference values, 636 and 1054, exist only between reset and
         * updateLayout.
         */
        BODY_WIDTH,
        BODY_HEIGHT,
        FOOTER_HEIGHT,
        FOOTER_VERTICAL_PADDING,

        // Dialog
        DIALOG_VERTICAL_PADDING,
        DIALOG_SIDE_PADDING,
        DIALOG_WIDTH,
        DIALOG_ELEMENT_VERTICAL_MARGIN,
        DIALOG_BUTTON_MARGIN,
        DIALOG_ACTION_LAYOUT_WIDTH,
        DIALOG_ACTION_LAYOUT_HEIGHT,
        DIALOG_EDIT_EMAIL_ICON_LAYOUT_WIDTH,
        DIALOG_EDIT_EMAIL_ICON_LAYOUT_HEIGHT,
        DIALOG_EDIT_EMAIL_ICON_LEFT_PADDING,
        DIALOG_EDIT_EMAIL_LAYOUT_HEIGHT,
        DIALOG_EDIT_EMAIL_LEFT_NOR_PADDING,
        DIALOG_EDIT_EMAIL_LEFT_AT_PADDING,
        DIALOG_TYPE3_ACTION_LAYOUT_HEIGHT,
        DIALOG_TYPE0_OK_BUTTON_WIDTH,
        DIALOG_TYPE1_OK_BUTTON_WIDTH,
        DIALOG_TYPE1_CANCEL_BUTTON_WIDTH,
        DIALOG_TYPE2_OK_BUTTON_WIDTH,
        DIALOG_TYPE2_CANCEL_BUTTON_WIDTH,
        DIALOG_TYPE4_BUTTON_WIDTH,

        /**
         * The constants from here through DIALOG_EDITTEXT_AREA_ID hold the fixed values 700 to 711
         * and are never scaled.
         */
        DIALOG_LINERAR_CONTENT_ID,
        DIALOG_PRIMARY_TEXT_ID,
        DIALOG_EDITTEXT_ID,
        DIALOG_ACTION_LAYOUT_ID,
        DIALOG_OK_BUTTON_ID,
        DIALOG_CANCEL_BUTTON_ID,
        DIALOG_SUB_TEXT_ID,
        DIALOG_TITLE_TEXT,
        DIALOG_SUB2_TEXT_ID,
        DIALOG_DOWNLOAD_PROGRESS_ID,
        DIALOG_EDITTEXT_MAIL_ID,
        DIALOG_EDITTEXT_AREA_ID,
        /**
         * The five dialog text sizes, all rescaled through scaleTextSizeMetric.
         */
        DIALOG_FONT_TEXT_SIZE,
        DIALOG_SUBFONT_TEXT_SIZE,
        DIALOG_EDIT_FONT_TEXT_SIZE,
        DIALOG_TITLE_TEXT_SIZE,
        DIALOG_SUBTEXT2_TEXT_SIZE,

        // Global icons
        PAGE_INDEX_ICON_SIZE,
        PAGE_INDEX_ICON_MARGIN,
        ARROW_SIDE_MARGIN,
        ARROW_WIDTH,
        ARROW_HEIGHT,

        // Landing Page
        HOME_WALLPAPER_TOP_WIDTH,
        HOME_WALLPAPER_TOP_HEIGHT,
        HOME_WALLPAPER_BOTTOM_WIDTH,
        HOME_WALLPAPER_BOTTOM_HEIGHT,
        HOME_WELCOME_WIDTH,
        HOME_WELCOME_HEIGHT,
        HOME_WELCOME_TOP_MARGIN,
        HOME_WELCOME_INT_WIDTH,
        HOME_WELCOME_INT_HEIGHT,
        HOME_WELCOME_INT_INNER_MARGIN,
        HOME_WELCOME_INT_TOP_MARGIN,
        HOME_WELCOME_INT_RIGHT_MARGIN_TWICE,
        HOME_WELCOME_INT_RIGHT_MARGIN_SINGLE,

        HOME_WELCOME_FLOATING_PANEL_BOTTOM_MARGIN,
        HOME_WELCOME_FLOATING_PANEL_LEFT_MARGIN,
        HOME_WELCOME_FLOATING_PANEL_WIDTH,
        HOME_WELCOME_FLOATING_PANEL_HEIGHT,

        HOME_CLAIM_INDICATOR_WIDTH,
        HOME_CLAIM_INDICATOR_HEIGHT,
        HOME_CLAIM_INDICATOR_TOP_MARGIN,
        HOME_CLAIM_INDICATOR_RIGHT_MARGIN,

        HOME_SWIPE_WIDTH,
        HOME_SWIPE_HEIGHT,
        HOME_SWIPE_TOP_MARGIN,
        HOME_SWIPE_LEFT_MARGIN,

        HOME_UNCLAIMED_INFO_TOP_MARGIN,
        HOME_UNCLAIMED_INFO_LEFT_MARGIN,
        HOME_UNCLAIMED_INFO_TEXT_SIZE,

        HOME_CLAIM_LAYOUT_TOP_MARGIN,
        HOME_CLAIM_LAYOUT_LEFT_MARGIN,
        HOME_CLAIM_LAYOUT_WIDTH,
        HOME_CLAIM_LAYOUT_HEIGHT,

        HOME_CLAIM_INFO_TEXT_SIZE,

        HOME_UNCLAIMED_LIST_TOP_MARGIN,
        HOME_UNCLAIMED_LIST_WIDTH,
        HOME_UNCLAIMED_LIST_HEIGHT,
        HOME_UNCLAIMED_LIST_MARGIN,
        HOME_UNCLAIMED_LIST_SIDE_PADDING,
        HOME_UNCLAIMED_ITEM_WIDTH,
        HOME_UNCLAIMED_ITEM_HEIGHT,
        HOME_UNCLAIMED_ITEM_ICON_TOP_MARGIN,
        HOME_UNCLAIMED_ITEM_ICON_LEFT_MARGIN,
        HOME_UNCLAIMED_ITEM_ICON_SIZE,
        HOME_UNCLAIMED_ITEM_TITLE_TOP_MARGIN,
        HOME_UNCLAIMED_ITEM_TITLE_LEFT_MARGIN,
        HOME_UNCLAIMED_ITEM_TITLE_TEXT_SIZE,
        HOME_UNCLAIMED_ITEM_TIME_BOTTOM_MARGIN,
        HOME_UNCLAIMED_ITEM_TIME_LEFT_MARGIN,
        HOME_UNCLAIMED_ITEM_TIME_TEXT_SIZE,

        HOME_STORE_WIDTH,
        HOME_STORE_HEIGHT,
        HOME_STORE_LEFT_MARGIN,
        HOME_STORE_BOTTOM_MARGIN,
        HOME_MYPOINTS_WIDTH,
        HOME_MYPOINTS_HEIGHT,
        HOME_MYPOINTS_LEFT_MARGIN,
        HOME_MYPOINTS_BOTTOM_MARGIN,
        HOME_ABOUT_WIDTH,
        HOME_ABOUT_HEIGHT,
        HOME_ABOUT_RIGHT_MARGIN,
        HOME_ABOUT_BOTTOM_MARGIN,

        HOME_UNCLAIMED_ANIMATION_BOTTOM_MARGIN,
        HOME_UNCLAIMED_ANIMATION_WIDTH,
        HOME_UNCLAIMED_ANIMATION_HEIGHT,
        HOME_UNCLAIMED_ANIMATION_BILLBOARD_LEFT_MARGIN,
        HOME_UNCLAIMED_ANIMATION_BILLBOARD_BOTTOM_MARGIN,
        HOME_UNCLAIMED_ANIMATION_BILLBOARD_WIDTH,
        HOME_UNCLAIMED_ANIMATION_BILLBOARD_HEIGHT,

        // Home inner page navigation bar
        HOME_INNER_NAV_HEIGHT,
        HOME_INNER_NAV_TITLE_TEXT_SIZE,
        HOME_INNER_NAV_BACK_BUTTON_TOP_MARGIN,
        HOME_INNER_NAV_BACK_BUTTON_LEFT_MARGIN,
        HOME_INNER_NAV_BACK_BUTTON_WIDTH,
        HOME_INNER_NAV_BACK_BUTTON_HEIGHT,

        // My Points
        MYPOINTS_LIST_TOP_MARGIN,
        MYPOINTS_LIST_HEIGHT,
        MYPOINTS_REMIND_MARGIN,
        MYPOINTS_REMIND_TEXT_SIZE,
        MYPOINTS_LIST_ITEM_HEIGHT,
        /**
         * Like the other list item margins set to 2 outside the ringtone and category lists, this
         * entry keeps that value at every width.
         */
        MYPOINTS_LIST_ITEM_MARGIN,
        MYPOINTS_LIST_ITEM_ICON_TOP_MARGIN,
        MYPOINTS_LIST_ITEM_ICON_LEFT_MARGIN,
        MYPOINTS_LIST_ITEM_ICON_SIZE,
        MYPOINTS_LIST_ITEM_TITLE_TOP_MARGIN,
        MYPOINTS_LIST_ITEM_TITLE_LEFT_MARGIN,
        MYPOINTS_LIST_ITEM_TITLE_WIDTH,
        MYPOINTS_LIST_ITEM_TITLE_TEXT_SIZE,
        MYPOINTS_LIST_ITEM_POINTS_TOP_MARGIN,
        MYPOINTS_LIST_ITEM_POINTS_LEFT_MARGIN,
        MYPOINTS_LIST_ITEM_POINTS1_RIGHT_MARGIN,
        MYPOINTS_LIST_ITEM_POINTS2_RIGHT_MARGIN,
        MYPOINTS_LIST_ITEM_POINTS3_RIGHT_MARGIN,
        MYPOINTS_LIST_ITEM_POINTS4_RIGHT_MARGIN,
        MYPOINTS_LIST_ITEM_POINTS_WIDTH,
        MYPOINTS_LIST_ITEM_POINTS_HEIGHT,
        MYPOINTS_LIST_ITEM_DATE_TOP_MARGIN,
        MYPOINTS_LIST_ITEM_DATE_RIGHT_MARGIN,
        MYPOINTS_LIST_ITEM_DATE_TEXT_SIZE,
        MYPOINTS_LIST_ITEM_TIME_BOTTOM_MARGIN,
        MYPOINTS_LIST_ITEM_TIME_RIGHT_MARGIN,
        MYPOINTS_LIST_ITEM_TIME_TEXT_SIZE,

        // About
        ABOUT_CATEGORY_LIST_TOP_MARGIN,
        ABOUT_CATEGORY_LIST_HEIGHT,
        ABOUT_CATEGORY_LIST_ITEM_HEIGHT,
        ABOUT_CATEGORY_LIST_ITEM_MARGIN,
        ABOUT_CATEGORY_LIST_ITEM_TITLE_LEFT_MARGIN,
        ABOUT_CATEGORY_LIST_ITEM_TITLE_TEXT_SIZE,
        ABOUT_CATEGORY_LIST_ITEM_ICON_WIDTH,
        ABOUT_CATEGORY_LIST_ITEM_ICON_HEIGHT,
        ABOUT_CATEGORY_LIST_ITEM_RIGHT_MARGIN,
        ABOUT_CATEGORY_MARK_BOTTOM_MARGIN,
        ABOUT_CATEGORY_MARK_TEXT_SIZE,
        ABOUT_SIMPLE_CONTENT_TOP_MARGIN,
        ABOUT_SIMPLE_CONTENT_PADDING,
        ABOUT_SIMPLE_CONTENT_TEXT_SIZE,
        ABOUT_ITEM_LIST_TOP_MARGIN,
        ABOUT_ITEM_LIST_HEIGHT,
        ABOUT_ITEM_LIST_ITEM_HEIGHT,
        ABOUT_ITEM_LIST_ITEM_MARGIN,
        ABOUT_ITEM_LIST_ITEM_TITLE_TOP_MARGIN,
        ABOUT_ITEM_LIST_ITEM_TITLE_LEFT_MARGIN,
        ABOUT_ITEM_LIST_ITEM_TITLE_TEXT_SIZE,
        ABOUT_ITEM_LIST_ITEM_ICON_WIDTH,
        ABOUT_ITEM_LIST_ITEM_ICON_HEIGHT,
        ABOUT_ITEM_LIST_ITEM_ICON_RIGHT_MARGIN,
        ABOUT_ITEM_LIST_ITEM_ICON_TOP_MARGIN,
        ABOUT_ITEM_LIST_ITEM_CONTENT_TOP_PADDING,
        ABOUT_ITEM_LIST_ITEM_CONTENT_BOTTOM_PADDING,
        ABOUT_ITEM_LIST_ITEM_CONTENT_SIDE_PADDING,
        ABOUT_ITEM_LIST_ITEM_CONTENT_FONT_SIZE,

        // Store
        CATEGORY_LIST_TOP_PADDING,
        CATEGORY_LIST_TOP_MARGIN,
        CATEGORY_LIST_HEIGHT,
        CATEGORY_LIST_SIDE_PADDING,
        CATEGORY_LIST_ITEM_HEIGHT,
        CATEGORY_LIST_ITEM_MARGIN,
        CATEGORY_LIST_ITEM_ICON_SIZE,
        CATEGORY_LIST_ITEM_TITLE_TOP_MARGIN,
        CATEGORY_LIST_ITEM_TITLE_TEXT_SIZE,

        // Music category list
        MUSIC_CATEGORY_LIST_TOP_MARGIN,
        MUSIC_CATEGORY_LIST_HEIGHT,
        MUSIC_CATEGORY_LIST_ITEM_HEIGHT,
        MUSIC_CATEGORY_LIST_ITEM_MARGIN,
        MUSIC_CATEGORY_LIST_ITEM_TITLE_LEFT_MARGIN,
        MUSIC_CATEGORY_LIST_ITEM_TITLE_TEXT_SIZE,
        MUSIC_CATEGORY_LIST_ITEM_ICON_WIDTH,
        MUSIC_CATEGORY_LIST_ITEM_ICON_HEIGHT,
        MUSIC_CATEGORY_LIST_ITEM_RIGHT_MARGIN,

        // Ringtone list
        RINGTONE_LIST_TOP_MARGIN,
        RINGTONE_LIST_HEIGHT,
        RINGTONE_LIST_ITEM_HEIGHT,
        RINGTONE_LIST_ITEM_EXPAND_HEIGHT,
        RINGTONE_LIST_ITEM_MARGIN,
        RINGTONE_LIST_ITEM_ICON_TOP_MARGIN,
        RINGTONE_LIST_ITEM_ICON_LEFT_MARGIN,
        RINGTONE_LIST_ITEM_ICON_SIZE,
        RINGTONE_LIST_ITEM_NAME_TOP_MARGIN,
        RINGTONE_LIST_ITEM_NAME_LEFT_MARGIN,
        RINGTONE_LIST_ITEM_NAME_WIDTH,
        RINGTONE_LIST_ITEM_NAME_TEXT_SIZE,
        RINGTONE_LIST_ITEM_AUTHOR_TOP_MARGIN,
        RINGTONE_LIST_ITEM_AUTHOR_LEFT_MARGIN,
        RINGTONE_LIST_ITEM_AUTHOR_WIDTH,
        RINGTONE_LIST_ITEM_AUTHOR_TEXT_SIZE,
        RINGTONE_LIST_ITEM_ARROW_TOP_MARGIN,
        RINGTONE_LIST_ITEM_ARROW_RIGHT_MARGIN,
        RINGTONE_LIST_ITEM_ARROW_WIDTH,
        RINGTONE_LIST_ITEM_ARROW_HEIGHT,

        // RINGTONE Detail
        RINGTONE_DETAIL_NAME_MAX_WIDTH,
        RINGTONE_DETAIL_NAME_TEXT_SIZE,
        RINGTONE_DETAIL_IMAGE_TOP_MARGIN,
        RINGTONE_DETAIL_IMAGE_WIDTH,
        RINGTONE_DETAIL_IMAGE_HEIGHT,
        RINGTONE_DETAIL_CONTROL_LAYOUT_HEIGHT,
        RINGTONE_DETAIL_CONTROL_PLAY_PAUSE_LEFT_MARGIN,
        RINGTONE_DETAIL_CONTROL_PLAY_PAUSE_BOTTOM_MARGIN,
        RINGTONE_DETAIL_CONTROL_PLAY_PAUSE_SIZE,
        RINGTONE_DETAIL_CONTROL_LENGTH_LEFT_MARGIN,
        RINGTONE_DETAIL_CONTROL_LENGTH_BOTTOM_MARGIN,
        RINGTONE_DETAIL_CONTROL_LENGTH_WIDTH,
        RINGTONE_DETAIL_CONTROL_LENGTH_HEIGHT,
        RINGTONE_DETAIL_CONTROL_POSITION_LEFT_MARGIN_START,
        RINGTONE_DETAIL_CONTROL_POSITION_LEFT_MARGIN_END,
        RINGTONE_DETAIL_CONTROL_POSITION_BOTTOM_MARGIN,
        RINGTONE_DETAIL_CONTROL_POSITION_SIZE,
        RINGTONE_DETAIL_CONTROL_REMAINING_LEFT_MARGIN,
        RINGTONE_DETAIL_CONTROL_REMAINING_BOTTOM_MARGIN,
        RINGTONE_DETAIL_CONTROL_REMAINING_TEXT_SIZE,
        RINGTONE_DETAIL_AUER_HINT_RIGHT_MARGIN,
        RINGTONE_DETAIL_AUER_HINT_TOP_MARGIN,
        RINGTONE_DETAIL_AUER_HINT_TEXT_SIZE,
        RINGTONE_DETAIL_REDEEM_LAYOUT_HEIGHT,
        RINGTONE_DETAIL_REDEEM_POINTS_WIDTH,
        RINGTONE_DETAIL_REDEEM_POINTS_HEIGHT,
        RINGTONE_DETAIL_REDEEM_POINTS_LEFT_MARGIN,
        RINGTONE_DETAIL_REDEEM_POINTS1_RIGHT_MARGIN,
        RINGTONE_DETAIL_REDEEM_POINTS2_RIGHT_MARGIN,
        RINGTONE_DETAIL_REDEEM_POINTS3_RIGHT_MARGIN,
        RINGTONE_DETAIL_REDEEM_POINTS4_RIGHT_MARGIN,

        PRODUCT_LIST_TOP_MARGIN,
        PRODUCT_LIST_HEIGHT,
        PRODUCT_LIST_MORE_TOP_MARGIN,
        PRODUCT_LIST_MORE_TEXT_SIZE,
        PRODUCT_LIST_ITEM_HEIGHT,
        PRODUCT_LIST_ITEM_MARGIN,
        PRODUCT_LIST_ITEM_ICON_TOP_MARGIN,
        PRODUCT_LIST_ITEM_ICON_LEFT_MARGIN,
        PRODUCT_LIST_ITEM_ICON_SIZE,
        PRODUCT_LIST_ITEM_TITLE_TOP_MARGIN,
        PRODUCT_LIST_ITEM_TITLE_LEFT_MARGIN,
        PRODUCT_LIST_ITEM_TITLE_WIDTH,
        PRODUCT_LIST_ITEM_TITLE_TEXT_SIZE,
        PRODUCT_LIST_ITEM_PRICE_TOP_MARGIN,
        PRODUCT_LIST_ITEM_PRICE_LEFT_MARGIN,
        PRODUCT_LIST_ITEM_PRICE_TEXT_SIZE,
        PRODUCT_LIST_ITEM_POINTS_LOGO_TOP_MARGIN,
        PRODUCT_LIST_ITEM_POINTS_LOGO_LEFT_MARGIN,
        PRODUCT_LIST_ITEM_POINTS_LOGO_SIZE,
        PRODUCT_LIST_ITEM_POINTS_TOP_MARGIN,
        PRODUCT_LIST_ITEM_POINTS_LEFT_MARGIN,
        PRODUCT_LIST_ITEM_POINTS1_RIGHT_MARGIN,
        PRODUCT_LIST_ITEM_POINTS2_RIGHT_MARGIN,
        PRODUCT_LIST_ITEM_POINTS3_RIGHT_MARGIN,
        PRODUCT_LIST_ITEM_POINTS4_RIGHT_MARGIN,
        PRODUCT_LIST_ITEM_POINTS_WIDTH,
        PRODUCT_LIST_ITEM_POINTS_HEIGHT,
        PRODUCT_LIST_ITEM_DETAIL_BUTTON_RIGHT_MARGIN,
        PRODUCT_LIST_ITEM_DETAIL_BUTTON_WIDTH,
        PRODUCT_LIST_ITEM_DETAIL_BUTTON_HEIGHT,

        // Product Detail
        PRODUCT_DETAIL_IMAGE_TOP_MARGIN,
        PRODUCT_DETAIL_IMAGE_HEIGHT,
        PRODUCT_DETAIL_BODY_TOP_MARGIN,
        PRODUCT_DETAIL_BODY_HEIGHT,
        PRODUCT_DETAIL_NAME_MAX_WIDTH,
        PRODUCT_DETAIL_BODY_PADDING,
        PRODUCT_DETAIL_BODY_HEAD_TEXT_SIZE,
        PRODUCT_DETAIL_BODY_CONTENT_TEXT_SIZE,
        PRODUCT_DETAIL_BODY_SECTION_MARGIN,
        PRODUCT_DETAIL_REDEEM_LAYOUT_HEIGHT,
        PRODUCT_DETAIL_REDEEM_POINTS_WIDTH,
        PRODUCT_DETAIL_REDEEM_POINTS_HEIGHT,
        PRODUCT_DETAIL_REDEEM_POINTS_LEFT_MARGIN,
        PRODUCT_DETAIL_REDEEM_POINTS1_RIGHT_MARGIN,
        PRODUCT_DETAIL_REDEEM_POINTS2_RIGHT_MARGIN,
        PRODUCT_DETAIL_REDEEM_POINTS3_RIGHT_MARGIN,
        PRODUCT_DETAIL_REDEEM_POINTS4_RIGHT_MARGIN,

        // Ad frame
        AD_WIDTH,
        /**
         * The ad frame slots scale by width like the home page ones. Only AD_OVERLAY_TEXT_SIZE
         * takes the density rule.
         */
        AD_HEIGHT,
        AD_OVERLAY_HEIGHT,
        AD_OVERLAY_ICON_SIZE,
        AD_OVERLAY_ICON_LEFT_MARGIN,
        AD_CHANNEL_ICON_TOP_MARGIN,
        AD_CHANNEL_ICON_LEFT_MARGIN,
        AD_OVERLAY_TEXT_TOP_MARGIN,
        AD_OVERLAY_TEXT_LEFT_MARGIN,
        AD_OVERLAY_TEXT_SIZE,
        AD_GOOGLEPLAY_WIDTH,
        AD_GOOGLEPLAY_HEIGHT,
        AD_CROSSCPI_GP_BOTTOM_MARGIN,
        AD_CROSSCPI_WIDTH,
        AD_CROSSCPI_HEIGHT,
        AD_CROSSCPI_IMAGE_LAYOUT_RIGHT_MARGIN,
        AD_CROSSCPI_IMAGE_SIZE,
        AD_CROSSCPI_IMAGE_MARGIN,
        AD_SOCIALCPI_GP_BOTTOM_MARGIN,
        AD_SOCIALCPI_WIDTH,
        AD_SOCIALCPI_HEIGHT,
        AD_POINTS_WIDTH,
        AD_POINTS_HEIGHT,
        AD_POINTS_LEFT_MARGIN,
        AD_POINTS_TOP_MARGIN,
        AD_POINTS1_RIGHT_MARGIN,
        AD_POINTS2_RIGHT_MARGIN,
        AD_POINTS3_RIGHT_MARGIN,

        // EC nav bar
        AD_EC_NAV_HEIGHT,
        AD_EC_NAV_ICON_SIZE,
        AD_EC_NAV_ICON_MARGIN,
        AD_EC_NAV_MENU_RIGHT_MRGIN,
        AD_EC_NAV_MENU_DIVIDER_MRGIN,
        AD_EC_NAV_MENU_TEXT_SIZE,
        /**
         * Last constant, so its ordinal is the highest slot, one less than the table length.
         */
        AD_EC_LIST_DIVIDER_HEIGHT,
    }
}
