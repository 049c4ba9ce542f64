package com.lanrato.riversdk.core.constant;

/** Base of a flavour's constants (GM99SDKConstant). */
public class PublishConstants {
}
