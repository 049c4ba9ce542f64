/*
 * Immutable role description of seven strings. The shorter constructors chain to the full one and
 * fill the fields they lack with empty strings.
 */
package com.lanrato.riversdk.core.model;

/** The game role reported by the game; fields it did not give are "". */
public class RoleData {
    private final String serverId;
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String vipLevel;
    private final String diamonds;
    private final String castleLevel;

    public RoleData(String serverId, String roleId, String roleName) {
        // Example: ("s1", "r1", "hero") gets roleLevel "" here, then vipLevel, diamonds and
        // castleLevel "" through the next constructor.
        this(serverId, roleId, roleName, "");
    }

    public RoleData(String serverId, String roleId, String roleName, String roleLevel) {
        this(serverId, roleId, roleName, roleLevel, "", "", "");
    }

    /**
     * Values are stored as given: a null argument stays null, since only omitted fields are
     * replaced with "".
     */
    public RoleData(String serverId, String roleId, String roleName, String roleLevel,
                    String vipLevel, String diamonds, String castleLevel) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.diamonds = diamonds;
        this.castleLevel = castleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getDiamonds() {
        return diamonds;
    }

    public String getCastleLevel() {
        return castleLevel;
    }
}
