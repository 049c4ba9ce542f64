/*
 * A listener told when something finishes, with an int tag and a Bundle of data.
 */
package com.lanrato.riversdk.core.callback;

import android.os.Bundle;

public interface OnFinishedListener {
    void onFinished(int tag, Bundle data);
}
