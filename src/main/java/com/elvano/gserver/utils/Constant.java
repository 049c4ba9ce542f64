/*
 * Central string constants: four server endpoints built on one base URL, two storage names, and
 * the JSON keys GSConvert writes when turning a GSData into a request body.
 */
package com.elvano.gserver.utils;

public class Constant {

    /**
     * Private, and prepended to every U_ constant when the class loads, so editing it moves all
     * four endpoints together.
     */
    private final static String BASE_URL = "https://api.roles.example/gameRole";

    public final static String U_QUERY_ROLES = BASE_URL + "/queryGameRoleList";

    public final static String U_DELETE_ROLE = BASE_URL + "/deleteGameRole";

    public final static String U_UPDATE_ROLES = BASE_URL + "/batchUpdateGameRoles";

    public final static String U_UPDATE_TIME = BASE_URL + "/updateGameRoleLoginTime";

    /**
     * Passed by GSDBUtil.getInstance to DbUtils.create as the database name; renaming it makes the
     * app open a different database from the one existing installs used.
     */
    public final static String DB_NAME = "gsdkv2_d";

    public final static String PRE_NAME = "gsdkv2_t";

    /**
     * JSON field names used by GSConvert. GRADE holds the role level, and DEVICE_ID is the only
     * snake_case key.
     */
    public final static String GAME_ID = "gameId";

    public final static String OP_ID = "opId";

    public final static String USER_ID = "userId";

    public final static String SERVER_ID = "serverId";

    public final static String ROLE_ID = "roleId";

    public final static String ROLE_NAME = "roleName";

    public final static String LOGIN_TIME = "loginTime";

    public final static String CREATE_TIME = "createTime";

    public final static String MODIFY_TIME = "modifyTime";

    public final static String GRADE = "grade";

    public final static String VIP_GRADE = "vipGrade";

    public final static String EXTEND = "extend";

    public final static String DATA = "data";

    public final static String IS_MIX = "isMix";

    public final static String DEVICE_ID = "device_id";
}
