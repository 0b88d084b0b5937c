/*
 * Callback that hands over a parsed M3U8 when loading succeeds.
 */
package com.sx.downlib.m3u8down;

public interface OnM3U8InfoListener extends BaseListener {
    void onSuccess(M3U8 m3u8);
}
