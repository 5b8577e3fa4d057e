/*
 * Queued unit of work; proccess runs it and reports success.
 */
package com.torrobex.sdk.interfaces;

public interface MsgObj {
    boolean proccess();
}
