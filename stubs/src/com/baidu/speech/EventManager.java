// Plain stand-in for Baidu's wake-word speech engine (com.baidu.speech), an engine no registry serves: it starts
// (loading the wake-word model file it is given) and stops, and hears no audio, so it sends no word by itself.
package com.baidu.speech;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventManager {
    private static final String ASSETS = "assets:///";

    private final Context context;
    private final List<EventListener> listeners = new ArrayList<>();

    EventManager(Context context) {
        this.context = context;
    }

    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * "wp.start" opens the model named by the JSON params' "kws-file" (an "assets:///" name); if it
     * can't, the listeners get "wp.error". "wp.stop" has nothing to stop.
     */
    public void send(String name, String params, byte[] data, int offset, int length) {
        if (!"wp.start".equals(name)) {
            return;
        }
        try {
            String file = new JSONObject(params).getString("kws-file");
            context.getAssets().open(file.substring(ASSETS.length())).close();
        } catch (JSONException | IOException e) {
            String error = new JSONObject(Collections.singletonMap("error", String.valueOf(e))).toString();
            for (EventListener listener : listeners) {
                listener.onEvent("wp.error", error, null, 0, 0);
            }
        }
    }
}
