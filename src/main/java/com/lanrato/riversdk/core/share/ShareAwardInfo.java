package com.lanrato.riversdk.core.share;

/** The role that shares and the award it asks for. */
public class ShareAwardInfo {
    final String serverId;
    final String roleId;
    final String roleName;
    final String awardId;

    public ShareAwardInfo(String serverId, String roleId, String roleName, String awardId) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.awardId = awardId;
    }
}
