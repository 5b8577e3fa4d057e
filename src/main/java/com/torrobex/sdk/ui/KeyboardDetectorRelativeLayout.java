/*
 * Detects an on-screen keyboard in a relative layout through two separate checks that both notify
 * the same listener list. onLayout keeps the largest bottom edge seen so far. It reports the
 * keyboard shown while the bottom is below that edge and hidden once the bottom returns to it.
 * onMeasure compares the current height with the offered height, gated by the ratio of the
 * LayoutManager screen height to the offered height. Because both paths notify, listeners can hear
 * the same state more than once per resize.
 */
package com.torrobex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torrobex.sdk.utility.L;

import java.util.ArrayList;

public class KeyboardDetectorRelativeLayout extends RelativeLayout {
  Context context = null;
  public LayoutManager lm = null;
  public ArrayList<KeyboardChanged> keyboardListener = new ArrayList<KeyboardChanged>();

  // tracks the largest layout bottom seen to detect keyboard show/hide
  private boolean mHasInit;
  /**
   * Set once a shorter bottom is seen, so hidden fires only on the first layout that returns to
   * the maximum, not on every full-height layout.
   */
  private boolean mHasKeybord;
  private int mHeight;

  public KeyboardDetectorRelativeLayout(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public KeyboardDetectorRelativeLayout(final Context context, final LayoutManager lm) {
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

  public void addKeyboardStateChangedListener(final KeyboardChanged listener) {
    if (keyboardListener != null) {
      keyboardListener.add(listener);
    }
  }

  public void removeKeyboardStateChangedListener(final KeyboardChanged listener) {
    if (keyboardListener != null) {
      keyboardListener.remove(listener);
    }
  }

  @Override
  protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    L.dd("");
  }


  @Override
  protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
    super.onLayout(changed, l, t, r, b);
    L.dd("");

    // Trace: the first layout with b=1800 stores 1800. A later b=1000 keeps 1800, so shown fires
    // and the flag is set. When b is 1800 again it matches the maximum and hidden fires once.
    // Shown fires on every layout pass while the bottom stays short.
    if (!mHasInit) {
      mHasInit = true;
      mHeight = b;
    } else {
      mHeight = (mHeight < b) ? b : mHeight;
    }

    if (mHasInit && mHeight > b) {
      mHasKeybord = true;
      notifyKeyboardShown();
    }

    if (mHasInit && mHasKeybord && mHeight == b) {
      mHasKeybord = false;
      notifyKeyboardHidden();
    }
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    try {
      L.dd("");
      final int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
      final int actualHeight = this.getHeight();
      final float ratio = ((float) lm.mScreenHeight / proposedheight);

      // The ratio is screen height over offered height. For example, 1920/1000=1.92 passes the
      // shown test when shrinking, and 1920/1800≈1.07 passes the hidden test when growing; ratios
      // from 1.5 to 1.7 report nothing. A zero offered height gives an infinite float ratio for a
      // positive screen height instead of throwing.
      if (actualHeight > proposedheight && ratio > 1.7) {
        L.d("dd", lm.mScreenHeight + " oriH =" + actualHeight + " mH " + heightMeasureSpec
            + " proposedheight=" + proposedheight + " a=" + ratio);
        notifyKeyboardShown();
      } else if (actualHeight < proposedheight && ratio < 1.5) {
        L.d("dd", lm.mScreenHeight + " oriH =" + actualHeight + " mH " + heightMeasureSpec
            + " proposedheight=" + proposedheight + " a=" + ratio);
        notifyKeyboardHidden();
      }
    } catch (final RuntimeException e) {
      L.e("", e, e.toString());
    } catch (final Exception e) {
      L.e("", e, e.toString());
    }

    // The superclass measure runs after the try block, so it still happens when the check throws.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  private void notifyKeyboardHidden() {
    try {
      if (keyboardListener != null && keyboardListener.size() > 0) {
        for (final KeyboardChanged listener : keyboardListener) {
          try {
            listener.onKeyboardHidden();
          } catch (final RuntimeException e) {
            L.e("", e, e.toString());
          } catch (final Exception e) {
            L.e("", e, e.toString());
          }
        }
      }
    } catch (final Exception e) {
      L.e("", e, e.toString());
    }

  }

  private void notifyKeyboardShown() {
    try {
      if (keyboardListener != null && keyboardListener.size() > 0) {
        for (final KeyboardChanged listener : keyboardListener) {
          try {
            listener.onKeyboardShown();
          } catch (final RuntimeException e) {
            L.e("", e, e.toString());
          } catch (final Exception e) {
            L.e("", e, e.toString());
          }
        }
      }
    } catch (final Exception e) {
      L.e("", e, e.toString());
    }
  }

  public interface KeyboardChanged {
    public void onKeyboardShown();
    public void onKeyboardHidden();
  }
}
