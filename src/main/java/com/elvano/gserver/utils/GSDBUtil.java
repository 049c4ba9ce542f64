/*
 * Keeps the local role table through one DbUtils handle on the DB_NAME database. Every row is
 * found by the columns g_id, u_id, s_id, r_id and o_id, filled from the game, user, server, role
 * and op ids; any write with an empty id among them is silently ignored. save merges client-side
 * changes into an existing row, updateOrDelete merges server data the same way and also copies the
 * updated flag, and clearRoles removes rows the server no longer lists unless they are marked
 * created. saveUpdated clears that mark, so a role can be removed by clearRoles only after it has
 * passed through saveUpdated. DbException is printed and swallowed everywhere, so callers never
 * see a storage failure.
 */
package com.elvano.gserver.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elvano.android.framework.DbUtils;
import com.elvano.android.framework.db.sqlite.Selector;
import com.elvano.android.framework.db.sqlite.WhereBuilder;
import com.elvano.android.framework.exception.DbException;
import com.elvano.gserver.entity.GSData;

import java.util.ArrayList;
import java.util.List;

public class GSDBUtil {

    private static GSDBUtil instance;

    /**
     * Created on the first getInstance call that finds it null and kept for the process; the
     * context passed on later calls is not used.
     */
    private DbUtils mDbUtils;

    private GSDBUtil() {
    }

    /**
     * The application context is taken for the handle, so the context passed must be non-null on
     * the first call.
     */
    public static synchronized GSDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new GSDBUtil();
        }
        if (instance.mDbUtils == null) {
            instance.mDbUtils = DbUtils.create(context.getApplicationContext(), Constant.DB_NAME);
        }
        return instance;
    }

    /**
     * A null or empty list is a no-op. Each element goes through save on its own, so an invalid
     * entry is skipped without stopping the rest.
     */
    public void saves(List<GSData> datas) {
        if (datas == null || datas.size() <= 0)
            return;
        for (int i = 0; i < datas.size(); i++) {
            save(datas.get(i));
        }
    }

    /**
     * 保存role數據
     * 
     * @param data
     */
    public void save(GSData data) {

        /**
         * 数据校验
         */
        if (TextUtils.isEmpty(data.getGameId())) {
            // Each empty key ends the save with no log, since the row can be neither found nor
            // matched later without all five.
            return;
        }
        if (TextUtils.isEmpty(data.getUserId())) {
            return;
        }
        if (TextUtils.isEmpty(data.getServerId())) {
            return;
        }
        if (TextUtils.isEmpty(data.getRoleId())) {
            return;
        }
        if (TextUtils.isEmpty(data.getOpId())) {
            return;
        }

        // Only the first matching row is read, so the five ids act as the row key even if the
        // table held duplicates.
        WhereBuilder builder = WhereBuilder.b();
        builder.and("g_id", "=", data.getGameId());
        builder.and("u_id", "=", data.getUserId());
        builder.and("s_id", "=", data.getServerId());
        builder.and("r_id", "=", data.getRoleId());
        builder.and("o_id", "=", data.getOpId());
        GSData target = null;
        try {
            // A failed lookup leaves target null, so the incoming data is then written as a new
            // row.
            target = mDbUtils.findFirst(Selector.from(GSData.class).where(builder));
        } catch (DbException e1) {
            e1.printStackTrace();
        }

        if (target == null) {
            /**
             * 直接存儲新數據
			 */
            try {
                mDbUtils.saveOrUpdate(data);
            } catch (DbException e) {
                e.printStackTrace();
            }
            return;
        }
        /**
         * 數據合併
		 */
        // 存儲的role等級小于update的role等級, 進行數據更新
        if (data.getRoleLevel() > target.getRoleLevel()) {
            // Level and vip only ever rise: each takes the incoming value only when it is larger.
            target.setRoleLevel(data.getRoleLevel());
        }
        if (data.getRoleVip() > target.getRoleVip()) {
            target.setRoleVip(data.getRoleVip());
        }
        // update的role名字不为null, 并且roleLevel和vipGrade不小于存储中的role中的roleLevel和vipGrade
        if (!TextUtils.isEmpty(data.getRoleName()) && data.getRoleLevel() >= target.getRoleLevel()
                && data.getRoleVip() >= target.getRoleVip()) {
            // Checked after the raise, so this holds only when the incoming level and vip are each
            // at least the stored ones. Example: stored level 10, vip 2, name A with incoming
            // level 12, vip 1, name B ends as level 12, vip 2, name A.
            target.setRoleName(data.getRoleName());
        }
        if (data.getRoleLevel() > target.getRoleLevel()) {
            target.setRoleLevel(data.getRoleLevel());
        }
        if (data.getRoleVip() > target.getRoleVip()) {
            target.setRoleVip(data.getRoleVip());
        }
        if (!TextUtils.isEmpty(data.getRoleName()) && (data.getRoleLevel() > target.getRoleLevel() || data.getRoleVip() > target.getRoleVip())) {
            target.setRoleName(data.getRoleName());
        }
        // Both times keep the later value; a smaller incoming modify or login time leaves the
        // stored one.
        if (data.getModifyTime() - target.getModifyTime() > 0) {
            target.setModifyTime(data.getModifyTime());
        }
        if (data.getLoginTime() - target.getLoginTime() > 0) {
            target.setLoginTime(data.getLoginTime());
        }
        // An empty extend keeps the stored value, so extend cannot be cleared through save. The
        // stored updated and created flags are left untouched by this method.
        if (!TextUtils.isEmpty(data.getExtend())) {
            target.setExtend(data.getExtend());
        }

        try {
            mDbUtils.saveOrUpdate(target);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the first row matching all five ids; no match, or a failed lookup, does
     * nothing.
     */
    public void deleteRole(GSData data) {

        /**
         * 数据校验
         */
        if (TextUtils.isEmpty(data.getGameId())) {
            return;
        }
        if (TextUtils.isEmpty(data.getUserId())) {
            return;
        }
        if (TextUtils.isEmpty(data.getServerId())) {
            return;
        }
        if (TextUtils.isEmpty(data.getRoleId())) {
            return;
        }
        if (TextUtils.isEmpty(data.getOpId())) {
            return;
        }

        WhereBuilder builder = WhereBuilder.b();
        builder.and("g_id", "=", data.getGameId());
        builder.and("u_id", "=", data.getUserId());
        builder.and("s_id", "=", data.getServerId());
        builder.and("r_id", "=", data.getRoleId());
        builder.and("o_id", "=", data.getOpId());
        GSData target = null;
        try {
            target = mDbUtils.findFirst(Selector.from(GSData.class).where(builder));
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        if (target != null) {
            try {
                mDbUtils.delete(target);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除本地数据库中，已经在服务器删除的游戏角色
     */
    public void clearRoles(String gameId, String opId, String userId, boolean isMix, List<GSData> webRoles) {
        // 存储的role数据
        List<GSData> localRoles = queryAllData(gameId, opId, userId, isMix);
        // With isMix true the op id is not filtered, so local rows of every op id for this game
        // and user are compared. A null webRoles counts as an empty list, which removes every
        // local row not marked as created.
        if (localRoles != null && localRoles.size() > 0) {
            if (webRoles == null)
                webRoles = new ArrayList<GSData>();

            int localCount = localRoles.size();
            int webCount = webRoles.size();
            // Each local row is compared with every server row, so the cost grows with the product
            // of the two list sizes.
            for (int i = 0; i < localCount; i++) {
                boolean isExist = false;
                GSData local = localRoles.get(i);
                for (int j = 0; j < webCount; j++) {
                    GSData webRole = webRoles.get(j);
                    // 同一游戏角色
                    if (sameRole(local, webRole)) {
                        isExist = true;
                        break;
                    }
                }
                // 本地存在web数据中不存在
                if (!isExist) {
                    // 不是本地创建，说明冲web上面删除的
                    if (!local.isCreated()) {
                        Log.e("result", "delete:" + local.getServerId() + "," + local.getRoleId());
                        deleteRole(local);
                    }
                }
            }
        }
    }

    /**
     * 同一游戏角色
     * 
     * @param local
     * @param web
     * @return
     */
    private boolean sameRole(GSData local, GSData web) {
        // Compares all five ids by calling equals on the local row, so local ids must be non-null;
        // rows written by save and updateOrDelete pass that check. A null id on the web row just
        // gives false.
        if (!local.getGameId().equals(web.getGameId()))
            return false;
        if (!local.getOpId().equals(web.getOpId()))
            return false;
        if (!local.getUserId().equals(web.getUserId()))
            return false;
        if (!local.getServerId().equals(web.getServerId()))
            return false;
        if (!local.getRoleId().equals(web.getRoleId()))
            return false;

        return true;
    }

    /**
     * merge data from service.
     * 
     * @param data
     */
    public void updateOrDelete(GSData data) {

        /**
         * 数据校验
         */
        if (TextUtils.isEmpty(data.getGameId())) {
            return;
        }
        if (TextUtils.isEmpty(data.getUserId())) {
            return;
        }
        if (TextUtils.isEmpty(data.getServerId())) {
            return;
        }
        if (TextUtils.isEmpty(data.getRoleId())) {
            return;
        }
        if (TextUtils.isEmpty(data.getOpId())) {
            return;
        }

        // Same validation, lookup and merge rules as save; the one difference is the handling of
        // the updated flag below.
        WhereBuilder builder = WhereBuilder.b();
        builder.and("g_id", "=", data.getGameId());
        builder.and("u_id", "=", data.getUserId());
        builder.and("s_id", "=", data.getServerId());
        builder.and("r_id", "=", data.getRoleId());
        builder.and("o_id", "=", data.getOpId());
        GSData target = null;
        try {
            target = mDbUtils.findFirst(Selector.from(GSData.class).where(builder));
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (target == null) {
            /**
             * 直接存儲新數據
			 */
            try {
                mDbUtils.saveOrUpdate(data);
            } catch (DbException e) {
                e.printStackTrace();
            }
            return;
        }
        /**
         * 數據合併
		 */
        if (data.getRoleLevel() > target.getRoleLevel()) {
            target.setRoleLevel(data.getRoleLevel());
        }
        if (data.getRoleVip() > target.getRoleVip()) {
            target.setRoleVip(data.getRoleVip());
        }
        if (!TextUtils.isEmpty(data.getRoleName()) && data.getRoleLevel() >= target.getRoleLevel() && data.getRoleVip() >= target.getRoleVip()) {
            target.setRoleName(data.getRoleName());
        }
        if (data.getRoleLevel() > target.getRoleLevel()) {
            target.setRoleLevel(data.getRoleLevel());
        }
        if (data.getRoleVip() > target.getRoleVip()) {
            target.setRoleVip(data.getRoleVip());
        }
        if (!TextUtils.isEmpty(data.getRoleName()) && (data.getRoleLevel() > target.getRoleLevel() || data.getRoleVip() > target.getRoleVip())) {
            target.setRoleName(data.getRoleName());
        }
        if (data.getModifyTime() - target.getModifyTime() > 0) {
            target.setModifyTime(data.getModifyTime());
        }
        if (data.getLoginTime() - target.getLoginTime() > 0) {
            target.setLoginTime(data.getLoginTime());
        }
        // Unlike save, the incoming updated flag always wins, so the stored flag ends equal to
        // whatever the caller passed.
        if (data.isUpdated() != target.isUpdated()) {
            target.setUpdated(data.isUpdated());
        }
        if (!TextUtils.isEmpty(data.getExtend())) {
            target.setExtend(data.getExtend());
        }

        try {
            mDbUtils.saveOrUpdate(target);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新本地角色的登录时间
     */
    public void saveLoginTime(String gameId, String opId, String userId, String serverId, String roleId, long loginTime) {

        /**
         * 数据校验
         */
        if (TextUtils.isEmpty(gameId)) {
            return;
        }
        if (TextUtils.isEmpty(opId)) {
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (TextUtils.isEmpty(serverId)) {
            return;
        }
        if (TextUtils.isEmpty(roleId)) {
            return;
        }

        WhereBuilder builder = WhereBuilder.b();
        builder.and("g_id", "=", gameId);
        builder.and("u_id", "=", userId);
        builder.and("s_id", "=", serverId);
        builder.and("r_id", "=", roleId);
        builder.and("o_id", "=", opId);

        // The login time is overwritten even if it is earlier than the stored one, unlike the
        // later-wins merge; a role with no stored row is not created.
        try {
            GSData data = mDbUtils.findFirst(Selector.from(GSData.class).where(builder));
            if (data != null) {
                data.setLoginTime(loginTime);
                mDbUtils.saveOrUpdate(data);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量更新本地角色的上传状态
     */
    public void saveUpdated(List<GSData> roles, boolean updated) {
        // A null or empty list is a no-op; each role gets its own lookup and write.
        if (roles == null || roles.size() <= 0)
            return;
        int size = roles.size();
        for (int i = 0; i < size; i++) {
            saveUpdated(roles.get(i), updated);
        }
    }

    /**
     * 更新本地角色的上传状态，并清除本地创建标记
     */
    public void saveUpdated(GSData gsData, boolean updated) {
        /**
         * 数据校验
         */
        if (TextUtils.isEmpty(gsData.getGameId())) {
            return;
        }
        if (TextUtils.isEmpty(gsData.getUserId())) {
            return;
        }
        if (TextUtils.isEmpty(gsData.getServerId())) {
            return;
        }
        if (TextUtils.isEmpty(gsData.getRoleId())) {
            return;
        }
        if (TextUtils.isEmpty(gsData.getOpId())) {
            return;
        }

        WhereBuilder builder = WhereBuilder.b();
        builder.and("g_id", "=", gsData.getGameId());
        builder.and("u_id", "=", gsData.getUserId());
        builder.and("s_id", "=", gsData.getServerId());
        builder.and("r_id", "=", gsData.getRoleId());
        builder.and("o_id", "=", gsData.getOpId());

        try {
            GSData data = mDbUtils.findFirst(Selector.from(GSData.class).where(builder));
            // Clearing the created mark here is what lets clearRoles delete the row later, once
            // the server stops listing it; a role with no stored row is ignored.
            if (data != null) {
                data.setUpdated(updated);
                data.setCreated(false);
                mDbUtils.saveOrUpdate(data);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本地角色信息列表
     * 
     * @param gameId
     *            游戏id
     * @param userId
     *            用户id
     */
    public List<GSData> queryAllData(String gameId, String opId, String userId, boolean isMix) {
        // Returns null when the query throws, so callers must handle null as well as an empty
        // list.
        List<GSData> data2List = null;
        try {
            WhereBuilder builder = WhereBuilder.b();
            builder.and("g_id", "=", gameId);
            builder.and("u_id", "=", userId);
            // When isMix is true the op id is left out, so this user's roles under every op id of
            // the game are returned.
            if (!isMix) {
                builder.and("o_id", "=", opId);
            }
            data2List = mDbUtils.findAll(Selector.from(GSData.class).where(builder).orderBy("l_t", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return data2List;
    }

    /**
     * 获取本地尚未上传的角色数据
     * 
     * @param gameId
     *            游戏id
     * @param opId
     *            渠道id
     */
    public List<GSData> queryUpdateData(String gameId, String opId) {
        // Filters on game id, op id and up = false but not on user, so rows of every user stored
        // on this device are returned; null comes back on a DbException.
        List<GSData> data2List = null;
        try {
            WhereBuilder builder = WhereBuilder.b();
            builder.and("g_id", "=", gameId);
            builder.and("o_id", "=", opId);
            builder.and("up", "=", false);
            data2List = mDbUtils.findAll(Selector.from(GSData.class).where(builder));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return data2List;
    }
}
