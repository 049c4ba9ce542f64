package com.lanrato.riversdk.limit;

/** Marks a purchase whose product is limited in how often it may be bought. */
public class OpenLimitedInfo {
}
