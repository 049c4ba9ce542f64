package com.elvano.bcore.plugin.model;

/**
 * A plug-in module's record (a DbUtils row): its name, version, the file in use, its md5 and date.
 */
public class FileInfo {

    private int id;
    private String name;
    private String version;
    private String used;
    private String md5;
    private long date;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setVersion(String version) { this.version = version; }
    public String getUsed() { return used; }
    public void setUsed(String used) { this.used = used; }
    public void setMd5(String md5) { this.md5 = md5; }
    public void setDate(long date) { this.date = date; }
}
