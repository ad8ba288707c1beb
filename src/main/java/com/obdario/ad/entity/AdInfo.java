/*
 * Plain holder for one full-screen ad row: id and failtime are kept as strings and read or written
 * only through getters and setters.
 */
package com.obdario.ad.entity;

/**
 * 全屏广告 (table adinfo), pushed by the server.
 */
public class AdInfo {

    /** 图片序号 */
    private String id;
    /** 广告失效时间 */
    private String failtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFailtime() {
        return failtime;
    }

    public void setFailtime(String failtime) {
        this.failtime = failtime;
    }
}
