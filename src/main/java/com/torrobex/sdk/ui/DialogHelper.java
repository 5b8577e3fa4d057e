/*
 * Builds the parameter maps for the SDK's pop-up dialogs and hands them to a caller-supplied
 * Dialog together with the event listener. A caller picks a DialogType constant, and one of the
 * two public buildDialog overloads forwards to that constant. The constant calls exactly one
 * private builder. Each builder fills a fresh HashMap with a TYPE code, its text under TEXT1,
 * TITLE or SUBTEXT, and button image file names, then calls dialog.show. The e-coupon redeem
 * builder instead calls showI2WDialog. Nothing is cached between calls; only the first-claim and
 * e-coupon remind dialogs read shared state from the PrefManager singleton.
 */
package com.torrobex.sdk.ui;

import com.torrobex.sdk.manager.PrefManager;
import com.torrobex.sdk.ui.Dialog.OnDialogEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DialogHelper {
    /**
     * Each constant implements the abstract buildDialog by routing to one private builder, so
     * adding a dialog means adding a constant plus its builder. The txt argument is passed to
     * every constant, but only FB_REFERRAL, LINE_REFERRAL and BASE_APP_ENGAGE forward it; the rest
     * ignore it.
     */
    public static enum DialogType {
        FIRST_CLAIM_SUCCESS {
            public void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
                buildFirstClaimSuccessDialog(dialog, listener);
            }
        },
        ECOUPON_REDEEM {
            @Override
            public void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
                buildECouponRedeemDialog(dialog, listener);
            }
        },
        ECOUPON_REDEEM_INSUFFICIENT_POINTS {
            @Override
            public void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
                buildECouponRedeemInsufficientPointsDialog(dialog, listener);
            }
        },
        ECOUPON_REMIND {
            @Override
            public void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
                buildECouponRemindDialog(dialog, listener);
            }
        },
        ECOUPON_REDEEM_FAILED {
            @Override
            public void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
                buildECouponRedeemFailedDialog(dialog, listener);
            }
        },
        RINGTONE_REDEEM {
            @Override
            public void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
                buildRingtoneRedeemDialog(dialog, listener);
            }
        },
        RINGTONE_REDEEM_INSUFFICIENT_POINTS {
            @Override
            public void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
                buildRingtoneRedeemInsufficientPointsDialog(dialog, listener);
            }
        },
        RINGTONE_STREAMING_ERROR {
            @Override
            public void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
                buildRingtoneStreamingErrorDialog(dialog, listener);
            }
        },
        RINGTONE_DOWNLOADING {
            @Override
            public void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
                // The constant name says RINGTONE_DOWNLOADING, but it routes to
                // buildDownloadingDialog, the one builder that sets no button images.
                buildDownloadingDialog(dialog, listener);
            }
        },
        RINGTONE_DOWNLOAD_SUCCESS {
            @Override
            public void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
                buildRingtoneDownloadSuccessDialog(dialog, listener);
            }
        },
        RINGTONE_ALREADY_REDEEM {
            @Override
            public void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
                buildRingtoneAlreadyRedeemDialog(dialog, listener);
            }
        },
        RINGTONE_DOWNLOAD_FAILED {
            @Override
            public void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
                buildRingtoneDownloadFailedDialog(dialog, listener);
            }
        },
        RINGTONE_DOWNLOAD_PAUSED {
            @Override
            public void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
                buildRingtoneDownloadPausedDialog(dialog, listener);
            }
        },
        RINGTONE_DOWNLOAD_INTERRUPTED {
            @Override
            public void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
                buildRingtoneDownloadInterruptedDialog(dialog, listener);
            }
        },
        SERVER_OR_NETWORK_ERROR {
            @Override
            public void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
                buildServerOrNetworkErrorDialog(dialog, listener);
            }
        },
        /**
         * Of the three txt-using constants, this is the first; reached through the three-argument
         * buildDialog overload, it receives null, and null is what gets stored as TEXT1.
         */
        FB_REFERRAL {
            @Override
            public void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
                buildFBReferralDialog(dialog, listener, txt);
            }
        },
        LINE_REFERRAL {
            @Override
            public void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
                buildLineReferralDialog(dialog, listener, txt);
            }
        },
        BASE_APP_ENGAGE {
            @Override
            public void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
                buildBaseAppEngageDialog(dialog, listener, txt);
            }
        },
        FB_LOGIN {
            @Override
            public void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
                buildFBLoginDialog(dialog, listener);
            }
        },
        FB_LOGIN_LATER {
            @Override
            public void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
                buildFBLoginLaterDialog(dialog, listener);
            }
        },
        FB_LOGIN_SUCCESS {
            @Override
            public void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
                buildFBLoginSuccessDialog(dialog, listener);
            }
        },
        FB_LOGIN_FAILED {
            @Override
            public void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
                buildFBLoginFailedDialog(dialog, listener);
            }
        },
        CLAIM_SUCCESS {
            @Override
            public void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
                buildClaimSuccessDialog(dialog, listener);
            }
        },
        CLAIM_FAILED {
            @Override
            public void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
                buildClaimFailedDialog(dialog, listener);
            }
        };

        /**
         * Implemented by every constant; dialog and listener are passed straight through to
         * Dialog, and this class never checks either for null.
         */
        public abstract void buildDialog(Dialog dialog, OnDialogEventListener listener, String txt);
    }

    /**
     * These constants hold the user-visible messages. Several share identical wording, for example
     * the two insufficient-points texts and the streaming-error and server-or-network-error texts,
     * yet they are separate constants, so editing one does not change the other.
     */
    private final static String FBLOGIN_TITLE = "登入會員";
    private final static String FBLOGIN_SUBTEXT =
            "領取點數需要先登入會員，我們非常重視您的隱私，當您用"
            + "facebook帳號登入時，我們只會取得您的email作為寄送商品兌換券之用，"
            + "不會以您的名義發表貼文、按讚或是標記，請您放心。";
    private final static String FBLOGIN_SUCCESS = "facebook 帳號登入成功！接下來將為您領取點數。";
    private final static String FBLOGIN_FAILED_TITLE = "登入失敗";
    private final static String FBLOGIN_FAILED_SUBTEXT =
            "請確認facebook App是否為最新版本、網路連線是否正常。"
            + "提醒您，必須完成會員登入才可以領取點數。";
    private final static String FBLOGIN_LATER_TITLE = "稍後再登入";
    /**
     * The 30-day figure exists only in this message text; nothing in this class tracks or enforces
     * it.
     */
    private final static String FBLOGIN_LATER_SUBTEXT  = "提醒您，尚未領取的點數，我們將為您保留30天。";

    private final static String CLAIM_SUCCESS_TITLE = "領取點數成功。";
    private final static String CLAIM_FAILED = "系統連線異常，無法完成點數領取，請稍後再試。";

    private final static String SERVER_OR_NETWORK_ERROR = "系統或網路連線異常，請稍後再試。";

    /**
     * The %s is filled with the expiry date built in buildFirstClaimSuccessDialog; the 90 days
     * stated here must be kept in step with the 90 used in that calculation.
     */
    private final static String FIRST_CLAIM_SUCCESS = "點數領取成功！點數有效期限至%s (共90天)。";

    private final static String ECOUPON_REDEEM = "我們會將商品兌換券寄送至您的電子郵件信箱：";
    private final static String ECOUPON_REDEEM_HINT = "請輸入Email地址";
    private final static String ECOUPON_REDEEM_FAILED = "系統連線異常，無法完成兌換商品，請稍後再試。";
    private final static String ECOUPON_REDEEM_INSUFFICIENT_POINTS = "哈囉！您的點數不足，無法兌換。";

    /**
     * The %s receives the stored email from PrefManager when the remind dialog is built.
     */
    private final static String ECOUPON_REDEEM_REMIND = "已經將電子兌換券寄送至 %s，若您於三十分鐘內沒有收到，請與我們聯繫service@support.example";

    private final static String RINGTONE_REDEEM = "按下「確認兌換」後，手機鈴聲將下載至您的手機，並於下載成功後扣除點數。";
    private final static String RINGTONE_REDEEM_INSUFFICIENT_POINTS = "哈囉！您的點數不足，無法兌換。";

    private final static String RINGTONE_STREAMING_ERROR = "系統或網路連線異常，請稍後再試。";

    private final static String RINGTONE_DOWNLOADING_TEXT = "下載中，請稍後。";
    private final static String RINGTONE_DOWNLOAD_SUCCESS = "兌換成功！鈴聲已下載至您手機中，請到「應用程式>設定>音效」設定鈴聲。";
    private final static String RINGTONE_ALREADY_REDEEM = "鈴聲已下載至您手機中，請到「應用程式>設定>音效」設定鈴聲。";

    private final static String RINGTONE_DOWNLOAD_FAILED = "系統連線異常，無法完成兌換鈴聲，請稍後再試。";
    private final static String RINGTONE_DOWNLOAD_PAUSED = "離開此畫面，將取消本次下載。";
    private final static String RINGTONE_DOWNLOAD_INTERRUPTED = "鈴聲已經中止下載，是否要繼續下載？";

    /**
     * Convenience overload for dialogs that need no caller text; it passes null as txt.
     */
    public static void buildDialog(Dialog dialog, DialogType type, OnDialogEventListener listener) {
        type.buildDialog(dialog, listener, null);
    }

    /**
     * Note the argument order: txt comes before the listener, unlike the enum method, which takes
     * the listener first.
     */
    public static void buildDialog(Dialog dialog, DialogType type, String txt, OnDialogEventListener listener) {
        type.buildDialog(dialog, listener, txt);
    }

    /**
     * The expiry is derived from the stored claim server time, read as epoch milliseconds since it
     * is added to a millisecond span and passed to Date.setTime. The span is 90 × 24 × 3600 × 1000
     * = 7,776,000,000 ms. The L suffixes make that product long arithmetic; as int it would exceed
     * 2,147,483,647 and wrap. A claim time T thus shows the calendar day of T + 7,776,000,000.
     */
    private static void buildFirstClaimSuccessDialog(Dialog dialog, OnDialogEventListener listener) {
        Map<String, String> param = new HashMap<String, String>();
        // claimed points stay valid for 90 days after the claim
        long expiredTime = PrefManager.getInstance().getClaimServerTime() + 90L * 24L * 3600L * 1000L;
        Date date = new Date();
        date.setTime(expiredTime);
        // SimpleDateFormat formats in the JVM's default time zone, so the shown day can differ
        // between devices for the same timestamp near midnight.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        String expireTimeText = format.format(date);
        // TYPE codes used across this class pair with fixed key sets. 0 takes TEXT1 plus one OK
        // image pair. 1 and 2 take TEXT1 with OK and cancel pairs. 3 takes only TITLE. 4 and 5
        // take TITLE, SUBTEXT, OK and cancel. 6 takes TITLE, optionally SUBTEXT, and OK only. 7
        // adds TEXT1_HINT and a non-OK image.
        param.put("TYPE", "0");
        param.put("TEXT1", String.format(FIRST_CLAIM_SUCCESS, expireTimeText));
        param.put("OK_ACTION_NORMAL_IMAGE", "btn_ok_nm.png");
        param.put("OK_ACTION_ACTIVE_IMAGE", "btn_ok_at.png");
        dialog.show(param, listener);
    }

    /**
     * The only builder that calls showI2WDialog rather than show. It passes the TYPE value, "7",
     * both as a separate argument and inside the map. It is also the only one setting TEXT1_HINT
     * and NON_OK_ACTION_NORMAL_IMAGE, which has no active-image counterpart.
     */
    private static void buildECouponRedeemDialog(Dialog dialog, OnDialogEventListener listener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("TYPE", "7");
        param.put("TEXT1", ECOUPON_REDEEM);
        param.put("TEXT1_HINT", ECOUPON_REDEEM_HINT);
        param.put("OK_ACTION_NORMAL_IMAGE", "btn_confirm_eCoupon_nm.png");
        param.put("OK_ACTION_ACTIVE_IMAGE", "btn_confirm_eCoupon_at.png");
        param.put("NON_OK_ACTION_NORMAL_IMAGE", "btn_confirm_gray.png");
        param.put("CANCEL_ACTION_NORMAL_IMAGE", "btn_cancel_fb_nm.png");
        param.put("CANCEL_ACTION_ACTIVE_IMAGE", "btn_cancel_fb_at.png");
        dialog.showI2WDialog(param.get("TYPE"), param, listener);
    }

    private static void buildECouponRedeemInsufficientPointsDialog(Dialog dialog, OnDialogEventListener listener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("TYPE", "0");
        param.put("TEXT1", ECOUPON_REDEEM_INSUFFICIENT_POINTS);
        param.put("OK_ACTION_NORMAL_IMAGE", "btn_ok_nm.png");
        param.put("OK_ACTION_ACTIVE_IMAGE", "btn_ok_at.png");
        dialog.show(param, listener);
    }

    /**
     * The email is read from PrefManager each time the dialog is built, so it reflects whatever
     * was stored last. If getEmail returns null, String.format renders it as the text "null".
     */
    private static void buildECouponRemindDialog(Dialog dialog, OnDialogEventListener listener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("TYPE", "0");
        param.put("TEXT1", String.format(ECOUPON_REDEEM_REMIND, PrefManager.getInstance().getEmail()));
        param.put("OK_ACTION_NORMAL_IMAGE", "btn_ok_nm.png");
        param.put("OK_ACTION_ACTIVE_IMAGE", "btn_ok_at.png");
        dialog.show(param, listener);
    }

    private static void buildECouponRedeemFailedDialog(Dialog dialog, OnDialogEventListener listener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("TYPE", "0");
        param.put("TEXT1", ECOUPON_REDEEM_FAILED);
        param.put("OK_ACTION_NORMAL_IMAGE", "btn_ok_nm.png");
        param.put("OK_ACTION_ACTIVE_IMAGE", "btn_ok_at.png");
        dialog.show(param, listener);
    }

    /**
     * A two-button layout (TYPE 2) with confirm and cancel images, unlike the single-OK result
     * dialogs around it.
     */
    private static void buildRingtoneRedeemDialog(Dialog dialog, OnDialogEventListener listener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("TYPE", "2");
        param.put("TEXT1", RINGTONE_REDEEM);
        param.put("OK_ACTION_NORMAL_IMAGE", "btn_confirm_nm.png");
        param.put("OK_ACTION_ACTIVE_IMAGE", "btn_confirm_at.png");
        param.put("CANCEL_ACTION_NORMAL_IMAGE", "btn_cancel_nm.png");
        param.put("CANCEL_ACTION_ACTIVE_IMAGE", "btn_cancel_at.png");
        dialog.show(param, listener);
    }

    /**
     * Same TYPE, images and wording as the e-coupon insufficient-points dialog; only the constant
     * differs.
     */
    private static void buildRingtoneRedeemInsufficientPointsDialog(Dialog dialog, OnDialogEventListener listener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("TYPE", "0");
        param.put("TEXT1", RINGTONE_REDEEM_INSUFFICIENT_POINTS);
        param.put("OK_ACTION_NORMAL_IMAGE", "btn_ok_nm.png");
        param.put("OK_ACTION_ACTIVE_IMAGE", "btn_ok_at.png");
        dialog.show(param, listener);
    }

    private static void buildServerOrNetworkErrorDialog(Dialog dialog, OnDialogEventListener listener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("TYPE", "0");
        param.put("TEXT1", SERVER_OR_NETWORK_ERROR);
        param.put("OK_ACTION_NORMAL_IMAGE", "btn_ok_nm.png");
        param.put("OK_ACTION_ACTIVE_IMAGE", "btn_ok_at.png");
        dialog.show(param, listener);
    }

    /**
     * Builds a dialog identical in layout and text to the server-or-network-error one, kept under
     * its own DialogType.
     */
    private static void buildRingtoneStreamingErrorDialog(Dialog dialog, OnDialogEventListener listener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("TYPE", "0");
        param.put("TEXT1", RINGTONE_STREAMING_ERROR);
        param.put("OK_ACTION_NORMAL_IMAGE", "btn_ok_nm.png");
        param.put("OK_ACTION_ACTIVE_IMAGE", "btn_ok_at.png");
        dialog.show(param, listener);
    }

    /**
     * Only TYPE 3 and TITLE are set, with no action images, so the map gives the dialog no OK or
     * cancel button images.
     */
    private static void buildDownloadingDialog(Dialog dialog, OnDialogEventListener listener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("TYPE", "3");
        param.put("TITLE", RINGTONE_DOWNLOADING_TEXT);
        dialog.show(param, listener);
    }

    /**
     * Success and already-redeemed dialogs differ only in their message text; both use TYPE 0 with
     * the standard OK images.
     */
    private static void buildRingtoneDownloadSuccessDialog(Dialog dialog, OnDialogEventListener listener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("TYPE", "0");
        param.put("TEXT1", RINGTONE_DOWNLOAD_SUCCESS);
        param.put("OK_ACTION_NORMAL_IMAGE", "btn_ok_nm.png");
        param.put("OK_ACTION_ACTIVE_IMAGE", "btn_ok_at.png");
        dialog.show(param, listener);
    }

    private static void buildRingtoneAlreadyRedeemDialog(Dialog dialog, OnDialogEventListener listener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("TYPE", "0");
        param.put("TEXT1", RINGTONE_ALREADY_REDEEM);
        param.put("OK_ACTION_NORMAL_IMAGE", "btn_ok_nm.png");
        param.put("OK_ACTION_ACTIVE_IMAGE", "btn_ok_at.png");
        dialog.show(param, listener);
    }

    private static void buildRingtoneDownloadFailedDialog(Dialog dialog, OnDialogEventListener listener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("TYPE", "0");
        param.put("TEXT1", RINGTONE_DOWNLOAD_FAILED);
        param.put("OK_ACTION_NORMAL_IMAGE", "btn_ok_nm.png");
        param.put("OK_ACTION_ACTIVE_IMAGE", "btn_ok_at.png");
        dialog.show(param, listener);
    }

    /**
     * TYPE 1 with two buttons: the OK slot gets the keep images and the cancel slot the exit
     * images, so the listener's OK event corresponds to the keep choice.
     */
    private static void buildRingtoneDownloadPausedDialog(Dialog dialog, OnDialogEventListener listener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("TYPE", "1");
        param.put("TEXT1", RINGTONE_DOWNLOAD_PAUSED);
        param.put("OK_ACTION_NORMAL_IMAGE", "btn_music_keep_nm.png");
        param.put("OK_ACTION_ACTIVE_IMAGE", "btn_music_keep_at.png");
        param.put("CANCEL_ACTION_NORMAL_IMAGE", "btn_music_exit_nm.png");
        param.put("CANCEL_ACTION_ACTIVE_IMAGE", "btn_music_exit_at.png");
        dialog.show(param, listener);
    }

    /**
     * Same TYPE 1 layout as the paused dialog, but with yes/no images in the OK and cancel slots.
     */
    private static void buildRingtoneDownloadInterruptedDialog(Dialog dialog, OnDialogEventListener listener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("TYPE", "1");
        param.put("TEXT1", RINGTONE_DOWNLOAD_INTERRUPTED);
        param.put("OK_ACTION_NORMAL_IMAGE", "btn_yes_nm.png");
        param.put("OK_ACTION_ACTIVE_IMAGE", "btn_yes_at.png");
        param.put("CANCEL_ACTION_NORMAL_IMAGE", "btn_no_nm.png");
        param.put("CANCEL_ACTION_ACTIVE_IMAGE", "btn_no_at.png");
        dialog.show(param, listener);
    }

    /**
     * The caller's txt goes into TEXT1 unchanged, with no formatting or null check. The OK slot
     * uses the referral share images and the cancel slot uses the common cancel images.
     */
    private static void buildFBReferralDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("TYPE", "2");
        param.put("TEXT1", txt);
        param.put("OK_ACTION_NORMAL_IMAGE", "btn_fb_s_nm.png");
        param.put("OK_ACTION_ACTIVE_IMAGE", "btn_fb_s_at.png");
        param.put("CANCEL_ACTION_NORMAL_IMAGE", "btn_cancel_nm.png");
        param.put("CANCEL_ACTION_ACTIVE_IMAGE", "btn_cancel_at.png");
        dialog.show(param, listener);
    }

    /**
     * Identical to the FB referral builder apart from the OK image names.
     */
    private static void buildLineReferralDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("TYPE", "2");
        param.put("TEXT1", txt);
        param.put("OK_ACTION_NORMAL_IMAGE", "btn_line_s_nm.png");
        param.put("OK_ACTION_ACTIVE_IMAGE", "btn_line_s_at.png");
        param.put("CANCEL_ACTION_NORMAL_IMAGE", "btn_cancel_nm.png");
        param.put("CANCEL_ACTION_ACTIVE_IMAGE", "btn_cancel_at.png");
        dialog.show(param, listener);
    }

    /**
     * Same TYPE 2 shape as the two referral builders; only the OK images differ.
     */
    private static void buildBaseAppEngageDialog(Dialog dialog, OnDialogEventListener listener, String txt) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("TYPE", "2");
        param.put("TEXT1", txt);
        param.put("OK_ACTION_NORMAL_IMAGE", "btn_cpa_gp_nm.png");
        param.put("OK_ACTION_ACTIVE_IMAGE", "btn_cpa_gp_at.png");
        param.put("CANCEL_ACTION_NORMAL_IMAGE", "btn_cancel_nm.png");
        param.put("CANCEL_ACTION_ACTIVE_IMAGE", "btn_cancel_at.png");
        dialog.show(param, listener);
    }

    /**
     * TYPE 4 uses TITLE and SUBTEXT rather than TEXT1, with its own login and login-cancel image
     * pairs.
     */
    private static void buildFBLoginDialog(Dialog dialog, OnDialogEventListener listener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("TYPE", "4");
        param.put("TITLE", FBLOGIN_TITLE);
        param.put("SUBTEXT", FBLOGIN_SUBTEXT);
        param.put("OK_ACTION_NORMAL_IMAGE", "btn_fb_login_nm.png");
        param.put("OK_ACTION_ACTIVE_IMAGE", "btn_fb_login_at.png");
        param.put("CANCEL_ACTION_NORMAL_IMAGE", "btn_fb_login_cancel_nm.png");
        param.put("CANCEL_ACTION_ACTIVE_IMAGE", "btn_fb_login_cancel_at.png");
        dialog.show(param, listener);
    }

    /**
     * TYPE 6 with TITLE and SUBTEXT but only an OK image pair, so it offers a single button.
     */
    private static void buildFBLoginLaterDialog(Dialog dialog, OnDialogEventListener listener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("TYPE", "6");
        param.put("TITLE", FBLOGIN_LATER_TITLE);
        param.put("SUBTEXT", FBLOGIN_LATER_SUBTEXT);
        param.put("OK_ACTION_NORMAL_IMAGE", "btn_login_later_nm.png");
        param.put("OK_ACTION_ACTIVE_IMAGE", "btn_login_later_at.png");
        dialog.show(param, listener);
    }

    /**
     * Shown after a successful login; a plain TYPE 0 message with OK.
     */
    private static void buildFBLoginSuccessDialog(Dialog dialog, OnDialogEventListener listener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("TYPE", "0");
        param.put("TEXT1", FBLOGIN_SUCCESS);
        param.put("OK_ACTION_NORMAL_IMAGE", "btn_ok_nm.png");
        param.put("OK_ACTION_ACTIVE_IMAGE", "btn_ok_at.png");
        dialog.show(param, listener);
    }

    /**
     * TYPE 5 carries the same key set as the login dialog. Its OK slot uses try-again images, and
     * its cancel slot reuses the cancel_fb images also used by the e-coupon redeem dialog.
     */
    private static void buildFBLoginFailedDialog(Dialog dialog, OnDialogEventListener listener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("TYPE", "5");
        param.put("TITLE", FBLOGIN_FAILED_TITLE);
        param.put("SUBTEXT", FBLOGIN_FAILED_SUBTEXT);
        param.put("OK_ACTION_NORMAL_IMAGE", "btn_try_again_nm.png");
        param.put("OK_ACTION_ACTIVE_IMAGE", "btn_try_again_at.png");
        param.put("CANCEL_ACTION_NORMAL_IMAGE", "btn_cancel_fb_nm.png");
        param.put("CANCEL_ACTION_ACTIVE_IMAGE", "btn_cancel_fb_at.png");
        dialog.show(param, listener);
    }

    /**
     * Unlike the first-claim dialog, this one is TYPE 6 with a title only. It computes no expiry
     * date and reads nothing from PrefManager.
     */
    private static void buildClaimSuccessDialog(Dialog dialog, OnDialogEventListener listener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("TYPE", "6");
        param.put("TITLE", CLAIM_SUCCESS_TITLE);
        param.put("OK_ACTION_NORMAL_IMAGE", "btn_ok_nm.png");
        param.put("OK_ACTION_ACTIVE_IMAGE", "btn_ok_at.png");
        dialog.show(param, listener);
    }

    /**
     * TYPE 0 message with the standard OK images, the same shape as the other failure dialogs.
     */
    private static void buildClaimFailedDialog(Dialog dialog, OnDialogEventListener listener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("TYPE", "0");
        param.put("TEXT1", CLAIM_FAILED);
        param.put("OK_ACTION_NORMAL_IMAGE", "btn_ok_nm.png");
        param.put("OK_ACTION_ACTIVE_IMAGE", "btn_ok_at.png");
        dialog.show(param, listener);
    }
}
