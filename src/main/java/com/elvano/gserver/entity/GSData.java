/*
 * Holds one role's data in fields with short names that DbUtils uses as column names, while the
 * getters and setters expose longer names that map one to one. DbUtils reads and writes the fields
 * directly, not through the accessors, so renaming a field renames its column and leaves older
 * rows under the old column.
 */
package com.elvano.gserver.entity;

/**
 * The local copy of a role (a DbUtils row; the field names are the columns GSDBUtil queries).
 */
public class GSData {

    /**
     * The row key: 0 until DbUtils.saveOrUpdate inserts the row, then the generated key.
     */
    private int id;
    /**
     * Identifiers are kept as text, so WhereBuilder values compared with them should be strings.
     */
    private String g_id;
    private String u_id;
    private String o_id;
    private String s_id;
    private String r_id;
    private String r_name;
    /**
     * The level and VIP level are stored as INTEGER and are 0 when never set.
     */
    private int r_level;
    private int r_vip;
    private String d_id;
    /**
     * The create, modify and login times are stored as INTEGER columns behind getCreateTime,
     * getModifyTime and getLoginTime.
     */
    private long c_t;
    private long m_t;
    private long l_t;
    /**
     * Has a setter but no getter here; like the other booleans it is stored as 1 or 0.
     */
    private boolean mix;
    /** Uploaded to the role server. */
    private boolean up;
    /** Created here and not yet confirmed by an upload. */
    private boolean created;
    /**
     * Free text stored as a TEXT column; a null value is written as NULL.
     */
    private String extend;

    public String getGameId() { return g_id; }
    public void setGameId(String gameId) { g_id = gameId; }
    public String getUserId() { return u_id; }
    public void setUserId(String userId) { u_id = userId; }
    public String getOpId() { return o_id; }
    public void setOpId(String opId) { o_id = opId; }
    public String getServerId() { return s_id; }
    public void setServerId(String serverId) { s_id = serverId; }
    public String getRoleId() { return r_id; }
    public void setRoleId(String roleId) { r_id = roleId; }
    public String getRoleName() { return r_name; }
    public void setRoleName(String roleName) { r_name = roleName; }
    public int getRoleLevel() { return r_level; }
    public void setRoleLevel(int roleLevel) { r_level = roleLevel; }
    public int getRoleVip() { return r_vip; }
    public void setRoleVip(int roleVip) { r_vip = roleVip; }
    public String getDeviceId() { return d_id; }
    public void setDeviceId(String deviceId) { d_id = deviceId; }
    public long getCreateTime() { return c_t; }
    public void setCreateTime(long createTime) { c_t = createTime; }
    public long getModifyTime() { return m_t; }
    public void setModifyTime(long modifyTime) { m_t = modifyTime; }
    public long getLoginTime() { return l_t; }
    public void setLoginTime(long loginTime) { l_t = loginTime; }
    public void setMix(boolean mix) { this.mix = mix; }
    public boolean isUpdated() { return up; }
    public void setUpdated(boolean updated) { up = updated; }
    public boolean isCreated() { return created; }
    public void setCreated(boolean created) { this.created = created; }
    public String getExtend() { return extend; }
    public void setExtend(String extend) { this.extend = extend; }
}
