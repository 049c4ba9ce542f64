package com.lanrato.riversdk.task;

/** A worker-thread task known by its name. */
public abstract class NamedTask extends Task {

    public NamedTask(String name) {
        super(name);
    }
}
