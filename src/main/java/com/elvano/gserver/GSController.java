/*
 * Keeps game role records in a local database in step with a remote role server. Each operation
 * goes through the GSDBUtil and GSHttpsUtil singletons. Queries show cached rows first and then
 * rewrite the cache from the server. Creates and updates write locally, then upload every row the
 * database reports as pending for that game and op. updateRole throttles these uploads by the
 * last-upload time kept in GSTools. Deletes reach the server first, and only a confirmed response
 * removes the local row. Server response codes are translated into GSResultCode values for
 * callbacks, and every success or failure is decided inside asynchronous HBack callbacks.
 */
package com.elvano.gserver;

import android.content.Context;

import com.elvano.android.framework.util.LogUtils;
import com.elvano.gserver.entity.GSData;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.gserver.entity.GSResponse;
import com.elvano.gserver.entity.GSResqRole;
import com.elvano.gserver.utils.GSConvert;
import com.elvano.gserver.utils.GSDBUtil;
import com.elvano.gserver.utils.GSHttpsUtil;
import com.elvano.gserver.utils.GSRespCode;
import com.elvano.gserver.utils.GSTools;

import java.util.ArrayList;
import java.util.List;

/**
 * role control
 */
public class GSController {

    private static GSController instance;

    /**
     * Minimum gap in seconds between uploads triggered by updateRole: 600, or ten minutes. It is
     * compared against epoch seconds.
     */
    private final int TAKT_TIME = 10 * 60;

    /**
     * Lazily creates the single controller. The method is synchronized so that concurrent first
     * calls share one instance.
     */
    synchronized public static GSController getInstance() {
        if (instance == null) {
            instance = new GSController();
        }
        return instance;
    }

    private GSController() {
    }

    /**
     * The callback fires from cached rows when any exist, otherwise from the remote outcome. When
     * the cache is non-empty, the remote result only refreshes the database and is not delivered
     * to the caller on this call.
     */
    public void queryGameRoles(final Context context, final String gameId,
                               final String opId, final String userId,
                               final boolean isMix, final GSRolesCallBack callBack) {
        // query local datas
        final List<GSData> localData = GSDBUtil.getInstance(context)
                .queryAllData(gameId, opId, userId, isMix);
        // Cached rows are converted and delivered right away, before the network request is
        // issued.
        if (localData != null && localData.size() > 0) {
            int localSize = localData.size();
            List<GSGameRole> result = new ArrayList<>();
            for (int i = 0; i < localSize; i++) {
                result.add(GSConvert.data2GameRole(localData.get(i)));
            }
            callBack.onSuccess(result);
        }

        // query remote datas and update shown data
        GSHttpsUtil.getInstance().queryRolesForUid(gameId, userId, opId, isMix,
                new GSHttpsUtil.HBack() {
                    @Override
                    public void onSuccess(GSResponse response) {
                        if (response.getRetCode() == GSRespCode.SUCCESS) {
                            LogUtils.d("获取数据成功");
                            List<GSResqRole> dataList = response.getData();
                            // A success code with no data is treated as a failure only when
                            // nothing was shown from the cache. The cache is left untouched in
                            // both cases.
                            if (dataList == null || dataList.size() <= 0) {
                                // 异常返回
                                if (localData == null || localData.size() <= 0) {
                                    callBack.onFailure(GSResultCode.UNKNOWN_FAILURE, "后端返回成功，但是没数据，异常");
                                }
                                return;
                            }
                            int size = dataList.size();
                            List<GSData> needSave = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                GSResqRole resqRole = dataList.get(i);
                                // Each server role is converted with this device's ID and a final
                                // true flag, the same conversion deleteRole uses for server data.
                                GSData gsData = GSConvert.reqRole2Data(gameId, opId, userId, GSTools.getDeviceId(context), isMix, resqRole, true);
                                needSave.add(gsData);
                            }// end for
                            // The caller sees the server list only when the cache was empty;
                            // otherwise it already received the cached rows.
                            if (localData == null || localData.size() <= 0) {
                                // 本地没数据，更新显示界面
                                List<GSGameRole> newList = new ArrayList<>();
                                for (int i = 0; i < size; i++) {
                                    newList.add(GSConvert.reRole2GameRole(gameId, opId, userId, dataList.get(i)));
                                }
                                callBack.onSuccess(newList);
                            }
                            // 存数据库
                            GSDBUtil.getInstance(context).clearRoles(gameId, opId, userId, isMix, needSave);
                            // clearRoles is given the new rows before saves writes them, so the
                            // cache for this game, op, user and mix key is rebuilt from the server
                            // response.
                            GSDBUtil.getInstance(context).saves(needSave);
                            // 判断需要更新
                            final List<GSData> listData = GSDBUtil.getInstance(context).queryUpdateData(gameId,
                                    opId);
                            // After refreshing, any rows the database still reports as pending for
                            // this game and op are uploaded.
                            if (listData != null && listData.size() > 0) {
                                GSHttpsUtil.getInstance().updateRoles(gameId, opId, isMix, listData, new GSHttpsUtil.HBack() {

                                    @Override
                                    public void onSuccess(GSResponse response) {
                                        if (response.getRetCode() == GSRespCode.SUCCESS) {
                                            // Only a success code passes true to saveUpdated. On
                                            // failure the rows keep their pending state and are
                                            // picked up by the next upload.
                                            GSDBUtil.getInstance(context).saveUpdated(listData, true);
                                        } else {
                                            LogUtils.e("更新失败:" + response.getRetCode() + "," + response.getRetMsg());
                                        }
                                    }

                                    @Override
                                    public void onFailure(Exception e, String message) {
                                        LogUtils.e("访问失败:" + message);
                                    }
                                });
                            } else {
                                LogUtils.e("没有需要上传的数据");
                            }
                        } else {
                            if (GSRespCode.DATA_EMPTY == response.getRetCode()) {
                                // 无角色数据，清空本地
                                GSDBUtil.getInstance(context).clearRoles(gameId, opId, userId, isMix, null);
                                if (localData == null || localData.size() <= 0) {
                                    // 没本地数据，更新显示界面
                                    callBack.onFailure(GSResultCode.ROLES_EMPTY, "角色数据为空");
                                }
                            } else {
                                // Server error codes are mapped to GSResultCode values only when
                                // nothing was shown; otherwise they are dropped silently.
                                if (localData == null || localData.size() <= 0) {
                                    if (GSRespCode.INTERNAL_FAILURE == response.getRetCode()) {// 内部服务错误
                                        callBack.onFailure(GSResultCode.REQ_INTERNAL_FAILURE, "内部服务错误");
                                    } else if (GSRespCode.PARAMS_FAILURE == response.getRetCode()) {//请求参数错误
                                        callBack.onFailure(GSResultCode.REQ_PARAMS_FAILURE, "请求参数错误");
                                    } else if (GSRespCode.SIGN_FAILURE == response.getRetCode()) {//签名错误
                                        callBack.onFailure(GSResultCode.REQ_SIGN_FAILURE, "签名错误");
                                    } else if (GSRespCode.SIGN_TIMEOUT == response.getRetCode()) {//签名超时
                                        callBack.onFailure(GSResultCode.REQ_SIGN_TIMEOUT, "签名超时");
                                    } else {
                                        callBack.onFailure(GSResultCode.UNKNOWN_FAILURE, "请求返回错误");
                                    }
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e, String message) {
                        LogUtils.d("query roles failure:" + message);
                        // A network failure is reported only to a caller that received no cached
                        // rows.
                        if (localData == null || localData.size() <= 0) {
                            callBack.onFailure(GSResultCode.NETWORK_ERROR, "网络出错啦");
                        }
                    }
                });
    }


    /**
     * The role is stored with the created flag set. Every pending row for the role's game and op
     * is then uploaded with no throttle, unlike updateRole.
     */
    public void createRole(final Context context, final GSGameRole role, long createTime, boolean isMix) {
        GSData data = GSConvert.gameRole2Data(role, createTime, GSTools.getDeviceId(context), isMix, false);
        data.setCreated(true);// 是刚创建的
        GSDBUtil.getInstance(context).save(data);
        // 判断updateTag
        final List<GSData> listData = GSDBUtil.getInstance(context).queryUpdateData(role.getGameId(), role.getOpId());
        // The list should hold at least the row just saved. An empty result only logs an error.
        if (null != listData && listData.size() > 0) {
            GSHttpsUtil.getInstance().updateRoles(role.getGameId(), role.getOpId(), isMix, listData, new GSHttpsUtil.HBack() {

                @Override
                public void onSuccess(GSResponse response) {
                    if (response.getRetCode() == GSRespCode.SUCCESS) {
                        GSDBUtil.getInstance(context).saveUpdated(listData, true);
                    } else {
                        LogUtils.e("更新失败:" + response.getRetCode() + "," + response.getRetMsg());
                    }
                }

                @Override
                public void onFailure(Exception e, String message) {
                    LogUtils.e("访问失败:" + message);
                }
            });
        } else {
            // 肯定至少有一条数据的
            LogUtils.e("出错了，肯定至少有一条数据的");
        }
    }


    /**
     * The change is always written locally and flagged as not yet uploaded. The upload then runs
     * only if TAKT_TIME has passed since the last successful one.
     */
    public void updateRole(final Context context, GSGameRole role, boolean isMix) {
        long lastUpdateTime = GSTools.getUpdateTime(context);
        final long curTime = System.currentTimeMillis() / 1000;
        GSData data = GSConvert.gameRole2Data(role, curTime, GSTools.getDeviceId(context), isMix, false);
        GSDBUtil.getInstance(context).save(data);
        GSDBUtil.getInstance(context).saveUpdated(data, false);
        // 距上次上传不足10分钟则不上传
        if (curTime - lastUpdateTime < TAKT_TIME) {
            // 暂时不更新
            LogUtils.e("暂时不上传");
            // Times are in seconds. For example, a last upload at 1000 and a call at 1500 differ
            // by 500, which is below 600, so the call returns here. The row stays pending until a
            // later call uploads it.
            return;
        }
        // 判断updateTag
        final List<GSData> listData = GSDBUtil.getInstance(context).queryUpdateData(role.getGameId(), role.getOpId());
        if (null != listData && listData.size() > 0) {
            GSHttpsUtil.getInstance().updateRoles(role.getGameId(), role.getOpId(), isMix, listData, new GSHttpsUtil.HBack() {

                @Override
                public void onSuccess(GSResponse response) {
                    if (response.getRetCode() == GSRespCode.SUCCESS) {
                        GSDBUtil.getInstance(context).saveUpdated(listData, true);
                        // The upload time is stored only after a successful response. After a
                        // failure, the next updateRole call tries the upload again without
                        // waiting.
                        GSTools.saveUpdateTime(context, curTime);
                    } else {
                        LogUtils.e("更新失败:" + response.getRetCode() + "," + response.getRetMsg());
                    }
                }

                @Override
                public void onFailure(Exception e, String message) {
                    LogUtils.e("访问失败:" + message);
                }
            });
        } else {
            // 肯定至少有一条数据的
            LogUtils.e("出错了，肯定至少有一条数据的");
        }
    }


    /**
     * The server is asked first. Local data changes only after it answers with a success code or
     * an empty-data code, and the callback may be null.
     */
    public void deleteRole(final Context context, final GSGameRole role, final boolean isMix, final GSDeleteCallBack callBack) {
        GSHttpsUtil.getInstance().deleteRole(role, isMix, new GSHttpsUtil.HBack() {

            @Override
            public void onSuccess(GSResponse response) {
                if (response.getRetCode() == GSRespCode.SUCCESS) {
                    // 逻辑删除数据
                    final long curTime = System.currentTimeMillis() / 1000;
                    GSData data = GSConvert.gameRole2Data(role, curTime, GSTools.getDeviceId(context), isMix, true);
                    // The local row is removed through a converted record with the final flag set
                    // to true.
                    GSDBUtil.getInstance(context).deleteRole(data);
                    List<GSResqRole> dataList = response.getData();
                    if (dataList != null && dataList.size() > 0) {
                        // 保存剩余角色
                        int size = dataList.size();
                        List<GSData> needSave = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            GSResqRole resqRole = dataList.get(i);
                            GSData gsData = GSConvert.reqRole2Data(role.getGameId(), role.getOpId(), role.getUserId(), GSTools.getDeviceId(context), isMix, resqRole, true);
                            needSave.add(gsData);
                        }// end for
                        // Any roles the server returns in the delete response are saved as the
                        // remaining set. These rows are added without clearing the others first.
                        GSDBUtil.getInstance(context).saves(needSave);
                    }
                    if (callBack != null) {
                        callBack.onComplete(true, GSResultCode.SUCCESS, "success");
                    }
                } else {
                    // An empty-data code also counts as a successful delete, with the message
                    // "无数据".
                    if (GSRespCode.DATA_EMPTY == response.getRetCode()) {
                        // 逻辑删除数据
                        final long curTime = System.currentTimeMillis() / 1000;
                        GSData data = GSConvert.gameRole2Data(role, curTime, GSTools.getDeviceId(context), isMix, true);
                        GSDBUtil.getInstance(context).deleteRole(data);
                        if (callBack != null) {
                            callBack.onComplete(true, GSResultCode.SUCCESS, "无数据");
                        }
                    } else {
                        if (callBack == null) {
                            // A null callback returns here, before the failure log line runs.
                            return;
                        }
                        LogUtils.e("删除失败" + response.getRetCode() + "," + response.getRetMsg());
                        if (GSRespCode.INTERNAL_FAILURE == response.getRetCode()) {// 内部服务错误
                            callBack.onComplete(false, GSResultCode.REQ_INTERNAL_FAILURE, "内部服务错误");
                        } else if (GSRespCode.PARAMS_FAILURE == response.getRetCode()) {//请求参数错误
                            callBack.onComplete(false, GSResultCode.REQ_PARAMS_FAILURE, "请求参数错误");
                        } else if (GSRespCode.SIGN_FAILURE == response.getRetCode()) {//签名错误
                            callBack.onComplete(false, GSResultCode.REQ_SIGN_FAILURE, "签名错误");
                        } else if (GSRespCode.SIGN_TIMEOUT == response.getRetCode()) {//签名超时
                            callBack.onComplete(false, GSResultCode.REQ_SIGN_TIMEOUT, "签名超时");
                        } else {
                            callBack.onComplete(false, GSResultCode.UNKNOWN_FAILURE, "请求返回错误");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String message) {
                LogUtils.e("删除失败" + message);
                if (callBack != null) {
                    // The network failure message is passed to the caller unchanged.
                    callBack.onComplete(false, GSResultCode.NETWORK_ERROR, message);
                }
            }
        });
    }

    /**
     * The login time, in epoch seconds, is stored locally first. The server update afterwards only
     * has its outcome logged, and nothing is retried.
     */
    public void enterGame(final Context context, GSGameRole role, boolean isMix) {
        final long curTime = System.currentTimeMillis() / 1000;
        GSDBUtil.getInstance(context).saveLoginTime(role.getGameId(), role.getOpId(), role.getUserId(), role.getServerId(), role.getRoleId(), curTime);
        GSHttpsUtil.getInstance().updateLoginTime(role, isMix, curTime, new GSHttpsUtil.HBack() {

            @Override
            public void onSuccess(GSResponse response) {
                LogUtils.e("enterGame success" + response.getRetCode());
            }

            @Override
            public void onFailure(Exception e, String message) {
                LogUtils.e("enterGame failed" + message);

            }
        });
    }
}
