// Stand-in for Huawei's HMS PlayersClient: this machine has no HMS, so asking for the game player
// fails as it does on a device without HMS (as the HMS ad id stand-in does).
package com.huawei.hms.jos.games;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.player.Player;

public class PlayersClient {
    public Task<Player> getGamePlayer() {
        return new Task<>(null, new Exception("HMS core is not installed"));
    }
}
