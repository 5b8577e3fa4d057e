/*
 * Holds one shared UI constant, VIEW_ANIMATION_DURATION, set to 200.
 */
package com.torrobex.sdk.ui;

public class ViewParameters {
    public static final int VIEW_ANIMATION_DURATION = 200;
}
