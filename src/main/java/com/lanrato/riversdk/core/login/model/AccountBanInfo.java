/*
 * Immutable holder of three strings, the ban's date, reason and banned account, each returned
 * unchanged by its getter.
 */
package com.lanrato.riversdk.core.login.model;

/** A banned account's ban, as the login server reports it. */
public class AccountBanInfo {
    private final String date;
    private final String reason;
    private final String banAccount;

    public AccountBanInfo(String date, String reason, String banAccount) {
        this.date = date;
        this.reason = reason;
        this.banAccount = banAccount;
    }

    public String getDate() {
        return date;
    }

    public String getReason() {
        return reason;
    }

    public String getBanAccount() {
        return banAccount;
    }
}
