/*
 * Gson fills these fields by name from the reply, and with no setters they are set only by
 * parsing.
 */
package com.elvano.gserver.entity;

import java.util.List;

/**
 * The role server's reply: {"retCode":0,"retMsg":"...","data":[role, ...]}.
 */
public class GSResponse {

    /**
     * Stays 0 when the reply lacks the key.
     */
    private int retCode;
    private String retMsg;
    private List<GSResqRole> data;

    public int getRetCode() { return retCode; }
    public String getRetMsg() { return retMsg; }
    public List<GSResqRole> getData() { return data; }
}
