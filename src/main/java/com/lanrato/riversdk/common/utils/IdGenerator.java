package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.util.UUID;

/** A new random id; the caller keeps it. */
public class IdGenerator {

    public IdGenerator(Context context) {
    }

    public UUID generate() {
        return UUID.randomUUID();
    }
}
