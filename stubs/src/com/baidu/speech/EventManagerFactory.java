// Plain stand-in for Baidu's wake-word speech engine (com.baidu.speech), an engine no registry serves: it starts
// (loading the wake-word model file it is given) and stops, and hears no audio, so it sends no word by itself.
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {
    /** name "wp" is the wake-word engine. */
    public static EventManager create(Context context, String name) {
        return new EventManager(context);
    }
}
