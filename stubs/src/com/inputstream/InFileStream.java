// Plain stand-in for InFileStream (com.inputstream) of Baidu's speech engine, which reads the engine's
// files and audio through a context. The stand-in engine hears no audio and opens its model through the
// context given to EventManagerFactory, so there is nothing to keep.
package com.inputstream;

import android.content.Context;

public class InFileStream {
    public static void setContext(Context context) {
    }
}
