/*
 * Stand-in for the statistics SDK (a statistics service that can't be had here): it logs each event
 * with its params under the tag "QHStatDo" instead of sending it.
 */
package com.qihoo.stat;

import android.util.Log;

import java.util.HashMap;

public class QHStatDo {

    public static void event(String event, HashMap params) {
        Log.i("QHStatDo", event + " " + params);
    }
}
