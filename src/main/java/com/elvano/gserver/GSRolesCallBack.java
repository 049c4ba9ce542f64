/*
 * Callback that receives either a list of roles or a failure code with a message.
 */
package com.elvano.gserver;

import com.elvano.gserver.entity.GSGameRole;

import java.util.List;

public interface GSRolesCallBack {
    void onSuccess(List<GSGameRole> roles);

    void onFailure(int code, String msg);
}
