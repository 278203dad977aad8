// Plain stand-in for Baidu's wake-word speech engine (com.baidu.speech), an engine no registry serves: it starts
// (loading the wake-word model file it is given) and stops, and hears no audio, so it sends no word by itself.
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
