// Stand-in for Huawei's HMS game service entry (sign-in isn't rebuilt here).
package com.huawei.hms.jos.games;

import android.app.Activity;

public class Games {
    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }
}
