/*
 * Groups the views, listener and touch handlers of one dialog as public fields, so dialog code can
 * fill them once and reach them later. It has no behaviour of its own. Every field is written and
 * read directly.
 */
package com.torrobex.sdk.model;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.ui.Dialog;

/**
 *
 * this object is used for record the dialog components
 */
public class DialogComponent {
    public ViewGroup mRoot;
    public ViewGroup mLayout;
    public ImageView mDownloadProgress;
    public TextView mTitleText;
    public TextView mPrimaryText;
    public TextView mSubText;
    public TextView mSubText2;
    public LinearLayout mActionLayout;
    public ImageButton mActionButton;
    public ImageButton mCancelButton;
    public EditText mEditText;
    public LinearLayout mContent;
    public RelativeLayout contentWrapper;
    public RelativeLayout editTextArea;
    public boolean mSupportAnimation;
    public Dialog.OnDialogEventListener mListener;
    public boolean mIsShow;
    /**
     * Both touch handlers start as null and stay null until something assigns them. Any reader has
     * to allow for null.
     */
    public Dialog.Touch okTouch = null;
    public Dialog.Touch cancelTouch = null;
}
