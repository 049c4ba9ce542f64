/*
 * Holds what the game supplies for one purchase, and is Serializable so it can travel as a Bundle
 * extra; PurchaseView reads it back under "PURCHASEINFO". The eight-argument constructor fills the
 * role, server, product, order, remark and type fields. The cp product, currency, money,
 * description, channel, account and user fields are filled afterwards through setters. Strings
 * that are never set stay "" rather than null, and the platform is fixed when the object is built.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.SdkInformation;

import java.io.Serializable;

/** One purchase the game asks for: role, product and the game's order, on the SDK's store. */
public class PurchaseInfo implements Serializable {
    /**
     * Every string field starts as "", so a field that is never passed in reads as empty; the
     * constructor still stores null if it is given null.
     */
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String serverId = "";
    private String productId = "";
    private String cpOrderId = "";
    private String remark = "";
    /**
     * Stays 1 when the no-argument constructor is used.
     */
    private int purchaseType = 1;
    private String cpProductId = "";
    private String tagCurrency = "";
    private String tagMoney = "";
    private String productDesc = "";
    private String channelSource = "";
    private String loginAccount = "";
    private String userId = "";
    private String isReward = "";
    private boolean openLimited;
    /**
     * Captured once from the SdkInformation singleton at construction, so a later platform change
     * does not reach purchases already built; PurchaseView uses it when its intent carries no
     * platform.
     */
    private final PlatformInfo.Platform platform = SdkInformation.getInstance().getPlatform();

    public PurchaseInfo() {
    }

    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId,
                        String cpOrderId, String remark, String purchaseType) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
        // Parsed from text: "2" becomes 2, while null or a non-numeric string throws
        // NumberFormatException and no object is made.
        this.purchaseType = Integer.parseInt(purchaseType);
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public boolean isOpenLimited() {
        return openLimited;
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

    public String getServerId() {
        return serverId;
    }

    public String getProductId() {
        return productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getRemark() {
        return remark;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public void setCpProductId(String cpProductId) {
        this.cpProductId = cpProductId;
    }

    public String getTagCurrency() {
        return tagCurrency;
    }

    public void setTagCurrency(String tagCurrency) {
        this.tagCurrency = tagCurrency;
    }

    public String getTagMoney() {
        return tagMoney;
    }

    public void setTagMoney(String tagMoney) {
        this.tagMoney = tagMoney;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getChannelSource() {
        return channelSource;
    }

    public void setChannelSource(String channelSource) {
        this.channelSource = channelSource;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIsReward() {
        return isReward;
    }
}
