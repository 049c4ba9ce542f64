// Stand-in for Huawei's HMS Player: the signed-in game player and its signature.
package com.huawei.hms.jos.games.player;

public interface Player {
    String getPlayerId();

    int getLevel();

    String getPlayerSign();

    String getSignTs();
}
