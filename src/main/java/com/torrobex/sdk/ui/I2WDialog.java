/*
 * Shows a modal dialog whose views are built by Dialog.buildLayout into a DialogComponent and then
 * laid out from a property map. init must run before shows, because shows reads the component's
 * views. When the OK action is confirmed for type "7" and the properties carry an "mEditText"
 * entry, the trimmed text is saved as the email preference. Both OK and cancel dismiss the dialog.
 */
package com.torrobex.sdk.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.torrobex.sdk.manager.PrefManager;
import com.torrobex.sdk.model.DialogComponent;
import com.torrobex.sdk.utility.L;

import java.util.Map;

public class I2WDialog extends android.app.Dialog{
    private Map<String,String> props = null;
    private DialogComponent cp = null;
    private I2WDialogListener listener = null;

    public I2WDialog (Context context) {
        super(context);
        // The component starts empty. Its views and listener field are filled only by init.
        cp = new DialogComponent();
    }
    
    public I2WDialog(Context context, int theme) {
       super(context,theme);
       cp = new DialogComponent();
    }
    
    interface I2WDialogListener {
        public abstract void onOK(Map<String,String> props);
        public abstract void onCancel();
     }
    
    public void init(final String type, final Dialog.OnDialogEventListener onDialogEventListener) {
        try {
            listener = new I2WDialogListener() {
                @Override
                public void onOK(Map<String,String> props) {
                    L.dd(type + " " + props.containsKey("mEditText") + " " );
                     // Saves the email only for type "7" and only when the map holds an
                     // "mEditText" entry. Any other OK just dismisses.
                     if ( type != null && type.equals("7") && props.containsKey("mEditText"))
                         PrefManager.getInstance().setEmail(props.get("mEditText").trim());
                    
                    dismiss();
                }   
                @Override
                public void onCancel() { 
                    dismiss();
                }    
            };
            //request a window without title bar
            super.requestWindowFeature(Window.FEATURE_NO_TITLE); 
            
            //draw dialog ui
            Dialog.buildLayout(getContext(), cp, true, listener);
            // The caller's event listener is stored on the component only after buildLayout has
            // run.
            cp.mListener = onDialogEventListener;
            
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout root = new RelativeLayout(getContext());
            root.setLayoutParams(rl);
            root.addView(cp.contentWrapper);
            setContentView(root);
            
            //size the window to its content
            Window window = getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

            //touching outside does not close the dialog
            setCanceledOnTouchOutside(false);
            setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Gives the cancel button initial focus each time the dialog is shown.
                    cp.mCancelButton.requestFocus();
                }
            });
        } catch (ClassCastException e) {
            // Failures are only logged, so a dialog whose init failed part way may be missing
            // views when shows is called.
            L.e("get err %s", e, e.toString());
        } catch (Exception e) {
            L.e("get err %s", e, e.toString());
        }
    
    }
    
    public void shows(Map<String,String> properties) {
        props = properties;
        // Applies the stored properties to every view built by init, then displays the dialog.
        Dialog.adjustLayout(props, cp.contentWrapper, cp.mContent,cp.mActionLayout, cp.mTitleText, cp.mPrimaryText,cp.mEditText, cp.mSubText, cp.mSubText2,cp.mActionButton, cp.mCancelButton,cp.mDownloadProgress, cp.editTextArea, cp.okTouch, cp.cancelTouch);
        show();
    }
}
