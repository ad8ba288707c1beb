/*
 * Read-only holder of the publish permission flag and the address of its explanation page, both
 * empty by default.
 */
package com.obdario.dynamic.entity;

/**
 * "blog_publish": perm "0"禁止发布, url为说明页
 */
public class BlogPermEntity {

    private String perm = "";

    private String url = "";

    public String getPerm() {
        return perm;
    }

    public String getUrl() {
        return url;
    }
}
