/*
 * Builds and drives one detail page for a ringtone record. The page has a top bar with a back
 * button and title, a cover image, a playback strip with a play/stop button, a sliding position
 * marker and a countdown, and a bottom bar that shows either the redeem cost as digit images or a
 * downloaded state. The view tree is built lazily once and reused, and setRingtone fills it from a
 * record through updateProperty. Playback goes through the inner Player, which streams the
 * record's MP3 source with MediaPlayer from a background task. Player reports ticks, start, stop
 * and failure to a listener that posts UI updates through the Activity passed in, while user
 * actions go to the host's EventDelegate.
 */
package com.torrobex.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.torrobex.sdk.manager.AssetsManager;
import com.torrobex.sdk.model.RingtoneRecord;
import com.torrobex.sdk.ui.LayoutManager.LayoutID;
import com.torrobex.sdk.ui.SlidingPage.Orientation;
import com.torrobex.sdk.utility.L;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.File;

/**
 * A lazily created singleton that owns both the page's views and its single Player, so the views
 * and playback state survive between uses until fini drops the instance.
 */
public class RingtoneDetailPage {

    private static RingtoneDetailPage mInstance = null;
    /**
     * The context is only used on the first call; later calls return the existing page with its
     * original context whatever is passed. It must be an Activity, because the player callbacks
     * cast it to post work onto the UI thread.
     */
    public static RingtoneDetailPage getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new RingtoneDetailPage(ctx);
        }
        return mInstance;
    }

    /**
     * Only clears the static reference, so the next getInstance builds a new page, view tree and
     * Player. Freeing the MediaPlayer is done separately by releaseResource.
     */
    public static void fini() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    /**
     * Used to create every view and, cast to Activity, to run player callbacks on the UI thread.
     */
    private Context mContext;
    /**
     * May be null; every call site checks it before forwarding an event.
     */
    private EventDelegate mDelegate;

    /**
     * Created in the constructor with mListener, which is already set because field initializers
     * run before the constructor body.
     */
    private Player mPlayer;
    /**
     * Stays null until buildLayout runs; that null check is what makes the build happen once.
     */
    private RelativeLayout mLayout;
    private ImageView mImage;
    /**
     * The record currently shown, read later by refresh, onPlayPause, the redeem click and the
     * player's onStop callback.
     */
    private RingtoneRecord mRingtoneRecord;
    private TextView mName;
    /**
     * Shows remaining seconds, written by updateProperty and each playback tick.
     */
    private TextView mRemaining;
    private ImageButton mPlayPause;
    /**
     * Position marker; updatePosition moves it by changing its left margin.
     */
    private ImageView mPosition;
    private RelativeLayout mRedeemLayout;
    /**
     * Cost digit images: mD0 holds the ones digit and sits rightmost, mD1 to mD3 hold tens,
     * hundreds and thousands further left.
     */
    private ImageView mD0;
    private ImageView mD1;
    private ImageView mD2;
    private ImageView mD3;

    /**
     * Host callbacks. onShowProgress comes before playback starts, and onHideProgress follows once
     * play starts, stops or fails.
     */
    public interface EventDelegate {
        public void onBack();
        public void onShowProgress();
        public void onHideProgress();
        public void showStreamingError();
        public void onRedeem(RingtoneRecord record);
        public void onAlreadyRedeem();
    }

    private RingtoneDetailPage(Context ctx) {
        mContext = ctx;
        mPlayer = new Player(mListener);
    }

    private void buildLayout() {
        if (mLayout == null) {
            LayoutManager lm = LayoutManager.getInstance();

            LayoutParams layoutParams;
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            // The root is a SlidingPage sized to the body metrics, so every child position below
            // is relative to that body area.
            mLayout = new SlidingPage(mContext, lm.getMetric(LayoutID.BODY_WIDTH), lm.getMetric(LayoutID.BODY_HEIGHT), Orientation.HORIZONTAL);
            mLayout.setBackgroundColor(0xff323232);
            mLayout.setLayoutParams(layoutParams);

            // Must follow the root's creation, since it adds all children to mLayout.
            buildRingtoneDetail();
        }
    }

    public void setDelegate(EventDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Builds the layout first because updateProperty writes into views that only exist after
     * buildRingtoneDetail.
     */
    public void setRingtone(RingtoneRecord rr) {
        buildLayout();

        mRingtoneRecord = rr;
        updateProperty(rr);
    }

    /**
     * Acts only while playing. Player.stop then fires onStop, which resets the countdown, marker
     * and button icon.
     */
    public void stop() {
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
        }
    }

    /**
     * Either this or setRingtone may be called first; both trigger the one-time build.
     */
    public RelativeLayout getLayout() {
        buildLayout();
        return mLayout;
    }

    /**
     * Releases the shared MediaPlayer. The same Player stays in the singleton and a released
     * MediaPlayer cannot be prepared again, so this belongs at teardown together with fini.
     */
    public void releaseResource() {
        mPlayer.release();
    }

    /**
     * Toggles playback. Stopping runs at once on the calling thread, while starting is handed to a
     * background task.
     */
    private void onPlayPause() {
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
        } else {
            if (mDelegate != null) {
                // Progress is shown here and hidden later by the onPlay, onStop or onFail
                // callback.
                mDelegate.onShowProgress();
            }
            // Player.play calls MediaPlayer.prepare, which blocks until the stream is ready, so it
            // runs off the UI thread. Its results come back through mListener, which posts them to
            // the UI thread.
            new AsyncTask<Void, Void, Void>() {
                protected Void doInBackground(Void... params) {
                    // play the selected ringtone.
                    mPlayer.play(mRingtoneRecord);
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Creates all child views once and adds four blocks to the root: nav bar, image, control strip
     * and redeem bar. Their content is filled in later by updateProperty.
     */
    private void buildRingtoneDetail() {
        final AssetsManager am = AssetsManager.getInstance();
        final LayoutManager lm = LayoutManager.getInstance();

        LayoutParams navParams;
        LayoutParams backButtonParams;
        LayoutParams nameParams;

        RelativeLayout nav;
        ImageButton backButton;

        navParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                lm.getMetric(LayoutID.HOME_INNER_NAV_HEIGHT));
        navParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        nav = new RelativeLayout(mContext);
        nav.setBackgroundDrawable(am.getThemeDrawable("blue_top_nav.9.png"));
        nav.setLayoutParams(navParams);

        backButtonParams = new LayoutParams(
                lm.getMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_WIDTH),
                lm.getMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_HEIGHT));
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        backButtonParams.leftMargin = lm
                .getMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_LEFT_MARGIN);
        backButtonParams.topMargin = lm
                .getMetric(LayoutID.HOME_INNER_NAV_BACK_BUTTON_TOP_MARGIN);

        backButton = new ImageButton(mContext);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setImageDrawable(am.getThemeDrawable("btn_back_nm.png"));
        backButton.setPadding(0, 0, 0, 0);
        backButton.setScaleType(ScaleType.FIT_XY);
        backButton.setLayoutParams(backButtonParams);

        // Swaps to the pressed image on press and back on release or cancel.
        backButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageButton) v).setImageDrawable(am
                            .getThemeDrawable("btn_back_at.png"));
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ((ImageButton) v).setImageDrawable(am
                            .getThemeDrawable("btn_back_nm.png"));
                }
                // Returning false leaves the touch unconsumed, so the click listener below still
                // fires.
                return false;
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDelegate != null) {
                    mDelegate.onBack();
                }
            }
        });

        nav.addView(backButton);

        // The title gets a fixed maximum width and is kept to one line, ellipsized at the end, so
        // long names cannot push into the back button.
        nameParams = new LayoutParams(
                lm.getMetric(LayoutID.RINGTONE_DETAIL_NAME_MAX_WIDTH),
                LayoutParams.WRAP_CONTENT);
        nameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mName = new TextView(mContext);
        mName.setGravity(Gravity.CENTER);
        mName.setSingleLine(true);
        mName.setEllipsize(TextUtils.TruncateAt.END);
        mName.setTextColor(0xffffffff);
        mName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                lm.getMetric(LayoutID.RINGTONE_DETAIL_NAME_TEXT_SIZE));
        mName.setLayoutParams(nameParams);
        nav.addView(mName);

        // The image takes whatever height is left after its top margin, the control strip and the
        // redeem bar. For example 800 - 40 - 120 - 100 leaves 540.
        int imageHeigt = lm.getMetric(LayoutID.BODY_HEIGHT)
                - lm.getMetric(LayoutID.RINGTONE_DETAIL_IMAGE_TOP_MARGIN)
                - lm.getMetric(LayoutID.RINGTONE_DETAIL_CONTROL_LAYOUT_HEIGHT)
                - lm.getMetric(LayoutID.RINGTONE_DETAIL_REDEEM_LAYOUT_HEIGHT);
        LayoutParams imageParams;
        imageParams = new LayoutParams(
                lm.getMetric(LayoutID.RINGTONE_DETAIL_IMAGE_WIDTH),
                imageHeigt);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageParams.topMargin = lm
                .getMetric(LayoutID.RINGTONE_DETAIL_IMAGE_TOP_MARGIN);

        mImage = new ImageView(mContext);
        mImage.setScaleType(ScaleType.FIT_CENTER);
        mImage.setLayoutParams(imageParams);
        // Passing null still marks the view clickable in Android, so taps on the image are
        // consumed by it.
        mImage.setOnClickListener(null);


        LayoutParams controlLayoutParams;
        controlLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                lm.getMetric(LayoutID.RINGTONE_DETAIL_CONTROL_LAYOUT_HEIGHT));
        controlLayoutParams.addRule(
                RelativeLayout.ALIGN_PARENT_BOTTOM);
        controlLayoutParams.addRule(
                RelativeLayout.CENTER_HORIZONTAL);
        // Lifting the strip by the redeem bar's height puts it directly above that bar, which is
        // also bottom-aligned.
        controlLayoutParams.bottomMargin = lm
                    .getMetric(LayoutID.RINGTONE_DETAIL_REDEEM_LAYOUT_HEIGHT);

        RelativeLayout controlLayout = new RelativeLayout(mContext);
        controlLayout.setBackgroundColor(0xff323232);
        controlLayout.setLayoutParams(controlLayoutParams);

        LayoutParams playPauseParams;
        playPauseParams = new LayoutParams(lm.getMetric(LayoutID.RINGTONE_DETAIL_CONTROL_PLAY_PAUSE_SIZE),
                lm.getMetric(LayoutID.RINGTONE_DETAIL_CONTROL_PLAY_PAUSE_SIZE));
        playPauseParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        playPauseParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        playPauseParams.leftMargin = lm.getMetric(
                LayoutID.RINGTONE_DETAIL_CONTROL_PLAY_PAUSE_LEFT_MARGIN);
        playPauseParams.bottomMargin = lm.getMetric(
                LayoutID.RINGTONE_DETAIL_CONTROL_PLAY_PAUSE_BOTTOM_MARGIN);
        mPlayPause = new ImageButton(mContext);
        mPlayPause.setBackgroundColor(Color.TRANSPARENT);
        mPlayPause.setImageDrawable(am.getThemeDrawable("btn_play_nm.png"));
        mPlayPause.setPadding(0, 0, 0, 0);
        mPlayPause.setScaleType(ScaleType.FIT_XY);
        mPlayPause.setLayoutParams(playPauseParams);
        // The pressed and released icons depend on the player state: the stop variants while
        // playing, the play variants otherwise.
        mPlayPause.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mPlayer.isPlaying()) {
                        mPlayPause.setImageDrawable(am
                                .getThemeDrawable("btn_stop_at.png"));
                    } else {
                        mPlayPause.setImageDrawable(am
                                .getThemeDrawable("btn_play_at.png"));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (mPlayer.isPlaying()) {
                        mPlayPause.setImageDrawable(am
                                .getThemeDrawable("btn_stop_nm.png"));
                    } else {
                        mPlayPause.setImageDrawable(am
                                .getThemeDrawable("btn_play_nm.png"));
                    }
                }
                // Returning false lets the click go on to onPlayPause after the icon swap.
                return false;
            }
        });
        mPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayPause();
            }
        });
        controlLayout.addView(mPlayPause);

        LayoutParams lengthParams;
        lengthParams = new LayoutParams(lm.getMetric(
                LayoutID.RINGTONE_DETAIL_CONTROL_LENGTH_WIDTH),
                lm.getMetric(LayoutID.RINGTONE_DETAIL_CONTROL_LENGTH_HEIGHT));
        lengthParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lengthParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lengthParams.leftMargin = lm.getMetric(
                LayoutID.RINGTONE_DETAIL_CONTROL_LENGTH_LEFT_MARGIN);
        lengthParams.bottomMargin = lm.getMetric(
                LayoutID.RINGTONE_DETAIL_CONTROL_LENGTH_BOTTOM_MARGIN);
        // Static track image that the position marker slides along.
        ImageView length = new ImageView(mContext);
        length.setImageDrawable(am.getThemeDrawable("music_control.9.png"));
        length.setScaleType(ScaleType.FIT_XY);
        length.setLayoutParams(lengthParams);
        controlLayout.addView(length);

        LayoutParams positionParams;
        positionParams = new LayoutParams(lm.getMetric(
                LayoutID.RINGTONE_DETAIL_CONTROL_POSITION_SIZE),
                lm.getMetric(LayoutID.RINGTONE_DETAIL_CONTROL_POSITION_SIZE));
        positionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        positionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The marker starts at the START margin; updatePosition later interpolates it toward the
        // END margin.
        positionParams.leftMargin = lm.getMetric(
                LayoutID.RINGTONE_DETAIL_CONTROL_POSITION_LEFT_MARGIN_START);
        positionParams.bottomMargin = lm.getMetric(
                LayoutID.RINGTONE_DETAIL_CONTROL_POSITION_BOTTOM_MARGIN);
        mPosition = new ImageView(mContext);
        mPosition.setImageDrawable(am.getThemeDrawable("musi_ccontrol_circle.png"));
        mPosition.setScaleType(ScaleType.FIT_XY);
        mPosition.setLayoutParams(positionParams);
        controlLayout.addView(mPosition);

        LayoutParams remainingParams;
        remainingParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        remainingParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        remainingParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        remainingParams.leftMargin = lm.getMetric(
                LayoutID.RINGTONE_DETAIL_CONTROL_REMAINING_LEFT_MARGIN);
        remainingParams.bottomMargin = lm.getMetric(
                LayoutID.RINGTONE_DETAIL_CONTROL_REMAINING_BOTTOM_MARGIN);
        mRemaining = new TextView(mContext);
        // Dropping the font padding keeps the countdown's bottom margin measured from the glyphs
        // rather than the text box.
        mRemaining.setIncludeFontPadding(false);
        mRemaining.setTextColor(0xff179deb);
        mRemaining.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                lm.getMetric(LayoutID.RINGTONE_DETAIL_CONTROL_REMAINING_TEXT_SIZE));
        mRemaining.setLayoutParams(remainingParams);
        controlLayout.addView(mRemaining);

        LayoutParams auerMusicHintParams;
        auerMusicHintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        auerMusicHintParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        auerMusicHintParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        auerMusicHintParams.topMargin = lm.getMetric(
                LayoutID.RINGTONE_DETAIL_AUER_HINT_TOP_MARGIN);
        auerMusicHintParams.rightMargin = lm.getMetric(
                LayoutID.RINGTONE_DETAIL_AUER_HINT_RIGHT_MARGIN);
        TextView auerMusicHint = new TextView(mContext);
        // Fixed content-licensing notice, shown at the top right of the control strip.
        auerMusicHint.setText("本音樂內容由奧爾資訊授權提供");
        auerMusicHint.setTextColor(Color.parseColor("#a1a1a1"));
        auerMusicHint.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                lm.getMetric(LayoutID.RINGTONE_DETAIL_AUER_HINT_TEXT_SIZE));
        auerMusicHint.setLayoutParams(auerMusicHintParams);
        controlLayout.addView(auerMusicHint);

        LayoutParams redeemLayoutParams;
        redeemLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                lm.getMetric(LayoutID.RINGTONE_DETAIL_REDEEM_LAYOUT_HEIGHT));
        redeemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // The background set here is replaced by updateProperty according to download state.
        mRedeemLayout = new RelativeLayout(mContext);
        mRedeemLayout.setBackgroundDrawable(am.getThemeDrawable(
                "btn_redeem_nm.png"));
        mRedeemLayout.setLayoutParams(redeemLayoutParams);

        // Shared digit sizes: every digit has the same width, and pointsLeftMargin is the gap
        // between neighbouring digits.
        int pointsWidth = lm.getMetric(LayoutID.RINGTONE_DETAIL_REDEEM_POINTS_WIDTH);
        int pointsHeight = lm.getMetric(LayoutID.RINGTONE_DETAIL_REDEEM_POINTS_HEIGHT);
        int pointsLeftMargin = lm.getMetric(LayoutID.RINGTONE_DETAIL_REDEEM_POINTS_LEFT_MARGIN);

        LayoutParams d0Params, d1Params, d2Params, d3Params;

        // All four digits hang from the parent's right edge and are centered vertically, so only
        // their right margins set their horizontal order.
        d0Params = new LayoutParams(pointsWidth, pointsHeight);
        d0Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        d0Params.addRule(RelativeLayout.CENTER_VERTICAL);
        mD0 = new ImageView(mContext);
        mD0.setScaleType(ScaleType.FIT_XY);

        d1Params = new LayoutParams(pointsWidth, pointsHeight);
        d1Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        d1Params.addRule(RelativeLayout.CENTER_VERTICAL);
        mD1 = new ImageView(mContext);
        mD1.setScaleType(ScaleType.FIT_XY);

        d2Params = new LayoutParams(pointsWidth, pointsHeight);
        d2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        d2Params.addRule(RelativeLayout.CENTER_VERTICAL);
        mD2 = new ImageView(mContext);
        mD2.setScaleType(ScaleType.FIT_XY);

        d3Params = new LayoutParams(pointsWidth, pointsHeight);
        d3Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        d3Params.addRule(RelativeLayout.CENTER_VERTICAL);
        mD3 = new ImageView(mContext);
        mD3.setScaleType(ScaleType.FIT_XY);


        // Each digit sits one width plus one gap further left than the previous. With a base of
        // 20, width 30 and gap 4, the margins are 20, 54, 88 and 122.
        int d0RightMargin, d1RightMargin, d2RightMargin, d3RightMargin;
        d0RightMargin = lm.getMetric(LayoutID.RINGTONE_DETAIL_REDEEM_POINTS2_RIGHT_MARGIN);
        d1RightMargin = d0RightMargin + pointsWidth + pointsLeftMargin;
        d2RightMargin = d1RightMargin + pointsWidth + pointsLeftMargin;
        d3RightMargin = d2RightMargin + pointsWidth + pointsLeftMargin;

        d0Params.rightMargin = d0RightMargin;
        d1Params.rightMargin = d1RightMargin;
        d2Params.rightMargin = d2RightMargin;
        d3Params.rightMargin = d3RightMargin;

        mD0.setLayoutParams(d0Params);
        mD1.setLayoutParams(d1Params);
        mD2.setLayoutParams(d2Params);
        mD3.setLayoutParams(d3Params);

        mRedeemLayout.addView(mD0);
        mRedeemLayout.addView(mD1);
        mRedeemLayout.addView(mD2);
        mRedeemLayout.addView(mD3);

        // Add order is drawing order, so the redeem bar is drawn last, on top of anything it
        // overlaps.
        mLayout.addView(nav);
        mLayout.addView(mImage);
        mLayout.addView(controlLayout);
        mLayout.addView(mRedeemLayout);

        // Apply the corner mask to the page layout
        CornerMaskHelper.ApplyCornerMask(mContext, mLayout);
    }

    /**
     * Relies on setRingtone having stored a record, since updateProperty dereferences it directly.
     */
    public void refresh() {
        updateProperty(mRingtoneRecord);
    }

    /**
     * Treats the ringtone as downloaded when <external storage>/media/audio/ringtones/<name>.mp3
     * exists. The record name is used verbatim as the file name.
     */
    private boolean ringtoneDownloaded(RingtoneRecord rr) {
        String extRoot = Environment.getExternalStorageDirectory().getPath();
        String RT_FILE_PATH = extRoot + "/media/audio/ringtones/"
                + rr.getName() + ".mp3";
        return (new File(RT_FILE_PATH).exists());
    }

    /**
     * Fills every view from the record and rewires the redeem bar for either the downloaded or the
     * redeemable state. It runs on each setRingtone, refresh and playback stop, so it must restore
     * every value it might have changed.
     */
    private void updateProperty(RingtoneRecord rr) {
        final AssetsManager am = AssetsManager.getInstance();
        final LayoutManager lm = LayoutManager.getInstance();

        mName.setText(rr.getName());
        // Shows the theme placeholder until the image at the record's URL is loaded into mImage.
        UrlImageViewHelper.setUrlDrawable(mImage, rr.getImage(),
                am.getThemeDrawable("music_page_load.jpg"), null);
        // The minutes field is fixed text and the length is printed as two-digit seconds, so a
        // length of 7 shows "00:07".
        mRemaining.setText(String.format("00:%02d", rr.getLength()));
        // Puts the marker back at its start position for a fresh or stopped ringtone.
        updatePosition(0.0);

        // Downloaded: all cost digits are hidden and a click reports onAlreadyRedeem instead of
        // starting a redeem.
        if (ringtoneDownloaded(rr)) {
            mD0.setVisibility(View.GONE);
            mD1.setVisibility(View.GONE);
            mD2.setVisibility(View.GONE);
            mD3.setVisibility(View.GONE);

            mRedeemLayout.setBackgroundDrawable(am.getThemeDrawable(
                    "btn_music_download_nm.png"));
            // Listeners are replaced on every update, so only the current branch's handlers stay
            // attached to the bar.
            mRedeemLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mRedeemLayout.setBackgroundDrawable(am.getThemeDrawable(
                                "btn_music_download_at.png"));
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        mRedeemLayout.setBackgroundDrawable(am.getThemeDrawable(
                                "btn_music_download_nm.png"));
                    }
                    return false;
                }
            });
            mRedeemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDelegate != null) {
                        mDelegate.onAlreadyRedeem();
                    }
                }
            });
        } else {
            // Splits the cost into decimal digits. For 1234: d0 = 4, d1 = floor(123.4) % 10 = 3,
            // d2 = floor(12.34) % 10 = 2, d3 = floor(1.234) = 1.
            int points = rr.getPoints();
            int d0 = points % 10;
            int d1 = (int) Math.floor(points / 10.0f) % 10;
            int d2 = (int) Math.floor(points / 100.0f) % 10;
            int d3 = (int) Math.floor(points / 1000.0f);

            LayoutParams d0Params = (LayoutParams) mD0.getLayoutParams();
            LayoutParams d1Params = (LayoutParams) mD1.getLayoutParams();
            LayoutParams d2Params = (LayoutParams) mD2.getLayoutParams();
            LayoutParams d3Params = (LayoutParams) mD3.getLayoutParams();

            int pointsWidth = lm.getMetric(LayoutID.RINGTONE_DETAIL_REDEEM_POINTS_WIDTH);
            int pointsLeftMargin = lm.getMetric(LayoutID.RINGTONE_DETAIL_REDEEM_POINTS_LEFT_MARGIN);

            // Upper digits are hidden first, and each branch below shows only the digits its value
            // needs; mD0 is always shown again.
            mD1.setVisibility(View.GONE);
            mD2.setVisibility(View.GONE);
            mD3.setVisibility(View.GONE);

            // Digits left hidden keep a margin of 0; it has no effect while they are GONE.
            int d0RightMargin = 0;
            int d1RightMargin = 0;
            int d2RightMargin = 0;
            int d3RightMargin = 0;

            // The digit count picks a separate base-margin metric (POINTS4, 3, 2 or 1) so the
            // group can be placed differently for each width. The remaining digits then step left
            // by one width plus one gap each.
            if (points >= 1000) {
                d0RightMargin = lm
                        .getMetric(LayoutID.RINGTONE_DETAIL_REDEEM_POINTS4_RIGHT_MARGIN);
                d1RightMargin = d0RightMargin + pointsWidth + pointsLeftMargin;
                d2RightMargin = d1RightMargin + pointsWidth + pointsLeftMargin;
                d3RightMargin = d2RightMargin + pointsWidth + pointsLeftMargin;

                mD0.setVisibility(View.VISIBLE);
                mD1.setVisibility(View.VISIBLE);
                mD2.setVisibility(View.VISIBLE);
                mD3.setVisibility(View.VISIBLE);

                mD0.setImageDrawable(am.getThemeDrawable("nb_" + d0 + ".png"));
                mD1.setImageDrawable(am.getThemeDrawable("nb_" + d1 + ".png"));
                mD2.setImageDrawable(am.getThemeDrawable("nb_" + d2 + ".png"));
                mD3.setImageDrawable(am.getThemeDrawable("nb_" + d3 + ".png"));
            } else if (points >= 100) {
                d0RightMargin = lm
                        .getMetric(LayoutID.RINGTONE_DETAIL_REDEEM_POINTS3_RIGHT_MARGIN);
                d1RightMargin = d0RightMargin + pointsWidth + pointsLeftMargin;
                d2RightMargin = d1RightMargin + pointsWidth + pointsLeftMargin;

                mD0.setVisibility(View.VISIBLE);
                mD1.setVisibility(View.VISIBLE);
                mD2.setVisibility(View.VISIBLE);

                mD0.setImageDrawable(am.getThemeDrawable("nb_" + d0 + ".png"));
                mD1.setImageDrawable(am.getThemeDrawable("nb_" + d1 + ".png"));
                mD2.setImageDrawable(am.getThemeDrawable("nb_" + d2 + ".png"));
            } else if (points >= 10) {
                d0RightMargin = lm
                        .getMetric(LayoutID.RINGTONE_DETAIL_REDEEM_POINTS2_RIGHT_MARGIN);
                d1RightMargin = d0RightMargin + pointsWidth + pointsLeftMargin;

                mD0.setVisibility(View.VISIBLE);
                mD1.setVisibility(View.VISIBLE);

                mD0.setImageDrawable(am.getThemeDrawable("nb_" + d0 + ".png"));
                mD1.setImageDrawable(am.getThemeDrawable("nb_" + d1 + ".png"));
            } else {
                // Covers values below 10, including 0, which shows the single image "nb_0.png".
                d0RightMargin = lm
                        .getMetric(LayoutID.RINGTONE_DETAIL_REDEEM_POINTS1_RIGHT_MARGIN);
                mD0.setVisibility(View.VISIBLE);

                mD0.setImageDrawable(am.getThemeDrawable("nb_" + d0 + ".png"));
            }

            d0Params.rightMargin = d0RightMargin;
            d1Params.rightMargin = d1RightMargin;
            d2Params.rightMargin = d2RightMargin;
            d3Params.rightMargin = d3RightMargin;

            // Setting the params again makes the view take the new right margins on its next
            // layout.
            mD0.setLayoutParams(d0Params);
            mD1.setLayoutParams(d1Params);
            mD2.setLayoutParams(d2Params);
            mD3.setLayoutParams(d3Params);

            // Restores the redeem background, which the downloaded branch may have changed for a
            // previous record.
            mRedeemLayout.setBackgroundDrawable(am.getThemeDrawable(
                    "btn_redeem_nm.png"));
            mRedeemLayout
            .setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mRedeemLayout
                        .setBackgroundDrawable(am
                                .getThemeDrawable("btn_redeem_at.png"));
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        mRedeemLayout
                        .setBackgroundDrawable(am
                                .getThemeDrawable("btn_redeem_nm.png"));
                    }
                    return false;
                }
            });
            mRedeemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at click time, so the redeem uses whatever record is shown
                    // when tapped.
                    if (mDelegate != null && mRingtoneRecord != null) {
                        mDelegate.onRedeem(mRingtoneRecord);
                    }
                }
            });
        }
    }

    /**
     * Places the marker by linear interpolation between the START and END margins. With start 10,
     * end 110 and ratio 0.25, floor(10 * 0.75 + 110 * 0.25) = 35.
     */
    private void updatePosition(double ratio) {
        final LayoutManager lm = LayoutManager.getInstance();

        int left =
                lm.getMetric(LayoutID.RINGTONE_DETAIL_CONTROL_POSITION_LEFT_MARGIN_START);
        int right =
                lm.getMetric(LayoutID.RINGTONE_DETAIL_CONTROL_POSITION_LEFT_MARGIN_END);

        LayoutParams positionParams =
                (LayoutParams) mPosition.getLayoutParams();
        // Only the params object is changed here; the new margin takes effect on the view's next
        // layout pass.
        positionParams.leftMargin = (int) Math.floor(left * (1.0 - ratio) + right * ratio);
    }

    /**
     * Player-to-page notifications; the Player may call them from a background task or from its
     * handler thread.
     */
    private interface PlayerEventListener {
        public void onTimeUpdate(int totalTime, int currentTime);

        public void onStop();

        public void onPlay(RingtoneRecord rr);

        public void onFail(RingtoneRecord rr);
    }

    /**
     * Wraps one MediaPlayer reused for every play through reset, plus a self-reposting timer that
     * reports progress while playing.
     */
    private class Player {
        /**
         * The no-argument Handler binds to the looper of the thread that builds the Player, which
         * is where mUpdateTime runs.
         */
        private Handler mHandler;
        private MediaPlayer mPlayer;
        private PlayerEventListener mListener;

        private RingtoneRecord mRingtone;

        /**
         * Progress tick period in milliseconds.
         */
        private long mUpdateInterval;
        /**
         * The Player's own playing flag, set only after start succeeds and cleared by stop.
         * isPlaying reports it rather than the MediaPlayer state.
         */
        private boolean mPlaying;

        /**
         * Reposts itself before notifying, so ticks continue every interval until mPlaying is
         * false or stop removes the pending post.
         */
        private Runnable mUpdateTime = new Runnable() {
            @Override
            public void run() {
                if (mPlaying) {
                    mHandler.postDelayed(mUpdateTime, mUpdateInterval);

                    if (mListener != null) {
                        // getCurrentPosition is in milliseconds; integer division gives whole
                        // seconds, so 12750 becomes 12.
                        mListener.onTimeUpdate(mRingtone.getLength(),
                                mPlayer.getCurrentPosition() / 1000);
                    }
                }
            }
        };

        public Player(PlayerEventListener listener) {
            mHandler = new Handler();
            mListener = listener;
            mPlaying = false;
            mPlayer = new MediaPlayer();
            // Natural completion goes through the same stop path as a user stop, so the UI resets
            // the same way.
            mPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });

            mUpdateInterval = 500L;
        }

        /**
         * Acts only while playing. reset returns the MediaPlayer to the idle state, where a new
         * data source can be set, and the pending tick is removed so no update follows the stop.
         */
        public void stop() {
            if (mPlaying) {
                mPlayer.reset();
                mPlaying = false;
                mRingtone = null;

                if (mListener != null) {
                    mListener.onStop();
                }

                mHandler.removeCallbacks(mUpdateTime);
            }
        }

        public void play(RingtoneRecord rr) {
            // Ends any current playback first, so the MediaPlayer is idle before setDataSource.
            stop();
            try {
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                // Streams from the record's MP3 source: set the source, prepare synchronously,
                // then start. The flag and record are stored only once start has returned.
                mPlayer.setDataSource(rr.getMP3());
                mPlayer.prepare();
                mPlayer.start();
                mPlaying = true;
                mRingtone = rr;

                if (mListener != null) {
                    mListener.onPlay(rr);
                }

                // The first progress tick arrives one interval after start.
                mHandler.postDelayed(mUpdateTime, mUpdateInterval);
            } catch (Exception e) {
                // On any failure the player is reset to idle and mPlaying stays false, so a later
                // play call starts cleanly.
                L.d("Catch exception while playing music : %s", e.toString());
                mPlayer.reset();
                if (mListener != null) {
                    mListener.onFail(rr);
                }
            }
        }

        public boolean isPlaying() {
            return mPlaying;
        }

        /**
         * After release the same MediaPlayer cannot be prepared again.
         */
        public void release() {
            if (mPlayer != null) {
                mPlayer.release();
            }
        }
    }

    /**
     * Bridges Player events to the views; each callback posts its work through the Activity
     * because views may only be touched on the UI thread.
     */
    private PlayerEventListener mListener = new PlayerEventListener() {
        @Override
        public void onTimeUpdate(final int totalTime, final int currentTime) {
            if (mContext != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRemaining.setText(String.format("00:%02d", (totalTime - currentTime)));
                        updatePosition((double) currentTime / totalTime);
                    }
                });
            }
        }

        @Override
        public void onStop() {
            // Rebuilding from the stored record resets the countdown and marker, then the button
            // goes back to the play icon.
            if (mContext != null) {
                final AssetsManager am = AssetsManager.getInstance();
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProperty(mRingtoneRecord);

                        mPlayPause.setImageDrawable(am.getThemeDrawable("btn_play_nm.png"));
                        if (mDelegate != null) {
                            mDelegate.onHideProgress();
                        }
                    }
                });
            }
        }

        @Override
        public void onPlay(RingtoneRecord rr) {
            // Switches the button to the stop icon and ends the progress shown by onPlayPause.
            if (mContext != null) {
                final AssetsManager am = AssetsManager.getInstance();
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPlayPause.setImageDrawable(am.getThemeDrawable("btn_stop_nm.png"));
                        if (mDelegate != null) {
                            mDelegate.onHideProgress();
                        }
                    }
                });
            }
        }

        @Override
        public void onFail(RingtoneRecord rr) {
            if (mContext != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onStop();
                        if (mDelegate != null) {
                            mDelegate.onHideProgress();
                            mDelegate.showStreamingError();
                        }
                    }
                });
            }
        }
    };
}
