/*
 * Maps role data between four shapes: GSGameRole as apps pass it, GSResqRole as read from server
 * responses, GSData as stored by GSDBUtil, and JSONObject for request bodies. Every method is
 * static, builds a new object and copies field by field. A field added to one type must therefore
 * be added to each mapper that should carry it.
 */
package com.elvano.gserver.utils;

import com.elvano.gserver.entity.GSData;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.gserver.entity.GSResqRole;

import org.json.JSONException;
import org.json.JSONObject;

public class GSConvert {

    /**
     * Writes ten keys and leaves out game id, op id, login time and the mix flag; the role level
     * goes under GRADE. A JSONException skips the remaining puts, and the partly filled object is
     * still returned.
     */
    public static JSONObject data2Obj(GSData data) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(Constant.USER_ID, data.getUserId());
            obj.put(Constant.SERVER_ID, data.getServerId());
            obj.put(Constant.ROLE_ID, data.getRoleId());
            obj.put(Constant.ROLE_NAME, data.getRoleName());
            obj.put(Constant.GRADE, data.getRoleLevel());
            obj.put(Constant.EXTEND, data.getExtend());
            obj.put(Constant.DEVICE_ID, data.getDeviceId());
            obj.put(Constant.CREATE_TIME, data.getCreateTime());
            obj.put(Constant.MODIFY_TIME, data.getModifyTime());
            obj.put(Constant.VIP_GRADE, data.getRoleVip());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * One localTime fills the create, modify and login times alike. The updated flag is set from
     * isCreate, and the created flag is left at whatever GSData starts with.
     */
    public static GSData gameRole2Data(GSGameRole role, long localTime, String deviceId, boolean isMix, boolean isCreate) {
        GSData data = new GSData();
        data.setGameId(role.getGameId());
        data.setUserId(role.getUserId());
        data.setOpId(role.getOpId());
        data.setCreateTime(localTime);
        data.setModifyTime(localTime);
        data.setLoginTime(localTime);
        data.setMix(isMix);
        data.setDeviceId(deviceId);
        data.setServerId(role.getServerId());
        data.setRoleId(role.getRoleId());
        data.setRoleName(role.getRoleName());
        data.setRoleLevel(role.getRoleLevel());
        data.setRoleVip(role.getRoleVip());
        data.setExtend(role.getExtend());
        data.setUpdated(isCreate);
        return data;
    }

    /**
     * The ids come from the arguments rather than from the response role, and the role's
     * createTime is copied into all three time fields; isUpdate sets the updated flag.
     */
    public static GSData reqRole2Data(String gameId, String opId, String userId, String deviceId, boolean isMix, GSResqRole role, boolean isUpdate) {
        GSData data = new GSData();
        data.setGameId(gameId);
        data.setOpId(opId);
        data.setMix(isMix);
        data.setUserId(userId);
        data.setServerId(role.getServerId());
        data.setRoleId(role.getRoleId());
        data.setRoleName(role.getRoleName());
        data.setRoleLevel(role.getGrade());
        data.setRoleVip(role.getVipGrade());
        data.setDeviceId(deviceId);
        data.setCreateTime(role.getCreateTime());
        data.setModifyTime(role.getCreateTime());
        data.setLoginTime(role.getCreateTime());
        data.setExtend(role.getExtend());
        data.setUpdated(isUpdate);
        return data;
    }

    /**
     * Carries over only ids, name, level, vip and extend; times, device id and flags are dropped.
     */
    public static GSGameRole data2GameRole(GSData role) {
        GSGameRole gameRole = new GSGameRole();
        gameRole.setServerId(role.getServerId());
        gameRole.setRoleId(role.getRoleId());
        gameRole.setRoleLevel(role.getRoleLevel());
        gameRole.setRoleName(role.getRoleName());
        gameRole.setRoleVip(role.getRoleVip());
        gameRole.setExtend(role.getExtend());
        gameRole.setGameId(role.getGameId());
        gameRole.setOpId(role.getOpId());
        gameRole.setUserId(role.getUserId());
        return gameRole;
    }

    /**
     * Like data2GameRole but built from a server role: level and vip are read from grade and
     * vipGrade, and game, op and user ids come from the arguments.
     */
    public static GSGameRole reRole2GameRole(String gameId, String opId, String userId, GSResqRole role) {
        GSGameRole gameRole = new GSGameRole();
        gameRole.setServerId(role.getServerId());
        gameRole.setRoleId(role.getRoleId());
        gameRole.setRoleName(role.getRoleName());
        gameRole.setExtend(role.getExtend());
        gameRole.setRoleLevel(role.getGrade());
        gameRole.setRoleVip(role.getVipGrade());
        gameRole.setGameId(gameId);
        gameRole.setOpId(opId);
        gameRole.setUserId(userId);
        return gameRole;
    }
}
