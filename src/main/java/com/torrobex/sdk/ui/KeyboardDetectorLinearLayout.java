/*
 * Detects an on-screen keyboard by comparing, on each measure pass, the view's current laid-out
 * height with the height its parent now offers, and passes the result on to registered listeners.
 * The add and remove methods edit the listener list, release empties it, and the notify methods
 * walk it in insertion order. The screen height comes from the LayoutManager given to the second
 * constructor.
 */
package com.torrobex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torrobex.sdk.utility.L;

import java.util.ArrayList;

public class KeyboardDetectorLinearLayout extends LinearLayout {
  /**
   * Duplicates are allowed and remove drops only the first match, so a listener added twice is
   * notified twice.
   */
  private ArrayList<IKeyboardChanged> keyboardListener = new ArrayList<IKeyboardChanged>();
  Context context = null;
  /**
   * Stays null when the view is built through the attribute-set constructor; onMeasure then throws
   * when it reads mScreenHeight, the catch logs it, and no listener is told.
   */
  public LayoutManager lm = null;

  public KeyboardDetectorLinearLayout(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public KeyboardDetectorLinearLayout(final Context context, final LayoutManager lm) {
    super(context);
    this.context = context;
    this.lm = lm;
  }

  public void release() {
    context = null;

    if (keyboardListener != null) {
      keyboardListener.clear();
    }
  }

  public void addKeyboardStateChangedListener(final IKeyboardChanged listener) {
    if (keyboardListener != null) {
      keyboardListener.add(listener);
    }
  }

  public void removeKeyboardStateChangedListener(final IKeyboardChanged listener) {
    if (keyboardListener != null) {
      keyboardListener.remove(listener);
    }
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    try {
      final int proposedheight = MeasureSpec.getSize(heightMeasureSpec);

      final int actualHeight = this.getHeight();
      final float ratio = ((float) lm.mScreenHeight / proposedheight);

      L.d("dd", lm.mScreenHeight + " actualHeight =" + actualHeight + " proposedheight " + proposedheight + " a " + ratio);

      // getHeight is the size from the last layout, while proposedheight is what the parent offers
      // now. A height of 1800 shrinking to 1000 reports shown, 1000 growing to 1800 reports
      // hidden, and equal heights report nothing. This runs on every measure pass, so the same
      // state can be reported again and again.
      if (actualHeight > proposedheight) {
        notifyKeyboardShown();
      } else if (actualHeight < proposedheight) {
        notifyKeyboardHidden();
      }
    } catch (final RuntimeException e) {
      L.e("", e, e.toString());
    } catch (final Exception e) {
      L.e("", e, e.toString());
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  private void notifyKeyboardHidden() {
    try {
      if (keyboardListener != null && keyboardListener.size() > 0) {
        for (final IKeyboardChanged listener : keyboardListener) {
          try {
            // Each call has its own catch, so one failing listener does not stop the rest. A
            // listener that adds or removes listeners here breaks the iteration, and the outer
            // catch logs that.
            listener.onKeyboardHidden();
          } catch (final RuntimeException e) {
            L.e("", e, e.toString());
          } catch (final Exception e) {
            L.e("", e, e.toString());
          }
        }
      }
    } catch (final RuntimeException e) {
      L.e("", e, e.toString());
    } catch (final Exception e) {
      L.e("", e, e.toString());
    }
  }

  private void notifyKeyboardShown() {
    try {
      if (keyboardListener != null && keyboardListener.size() > 0) {
        for (final IKeyboardChanged listener : keyboardListener) {
          try {
            listener.onKeyboardShown();
          } catch (final RuntimeException e) {
            L.e("", e, e.toString());
          } catch (final Exception e) {
            L.e("", e, e.toString());
          }
        }
      }
    } catch (final RuntimeException e) {
      L.e("", e, e.toString());
    } catch (final Exception e) {
      L.e("", e, e.toString());
    }
  }

  public interface IKeyboardChanged {
    public void onKeyboardShown();

    public void onKeyboardHidden();
  }

}
