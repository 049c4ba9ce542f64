package com.lanrato.riversdk.ad;

/** Handed on with an ad event to its platform. */
public interface TrackEventCallback {
}
