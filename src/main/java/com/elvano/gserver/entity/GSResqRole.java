/*
 * Gson target for one role in GSResponse's data list, matched to JSON keys by field name. grade
 * and vipGrade hold what GSGameRole calls the level and the VIP level.
 */
package com.elvano.gserver.entity;

/**
 * A role as the role server lists it.
 */
public class GSResqRole {

    private String serverId;
    private String roleId;
    private String roleName;
    private int grade;
    private int vipGrade;
    /**
     * A long, so Gson needs a whole number that fits in 64 bits here.
     */
    private long createTime;
    private String extend;

    public String getServerId() { return serverId; }
    public String getRoleId() { return roleId; }
    public String getRoleName() { return roleName; }
    public int getGrade() { return grade; }
    public int getVipGrade() { return vipGrade; }
    public long getCreateTime() { return createTime; }
    public String getExtend() { return extend; }
}
