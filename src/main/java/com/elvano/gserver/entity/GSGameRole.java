/*
 * Carries a role between the game and this code under full field names, with no id, times or sync
 * flags. Its fields match those in GSData, so copying between the two is field by field.
 */
package com.elvano.gserver.entity;

/**
 * A game role as the game gives and receives it.
 */
public class GSGameRole {

    private String gameId;
    private String opId;
    private String userId;
    private String serverId;
    private String roleId;
    private String roleName;
    /**
     * The level and VIP level default to 0 when not set.
     */
    private int roleLevel;
    private int roleVip;
    /**
     * Free text passed along unchanged.
     */
    private String extend;

    public String getGameId() { return gameId; }
    public void setGameId(String gameId) { this.gameId = gameId; }
    public String getOpId() { return opId; }
    public void setOpId(String opId) { this.opId = opId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public int getRoleLevel() { return roleLevel; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public int getRoleVip() { return roleVip; }
    public void setRoleVip(int roleVip) { this.roleVip = roleVip; }
    public String getExtend() { return extend; }
    public void setExtend(String extend) { this.extend = extend; }
}
