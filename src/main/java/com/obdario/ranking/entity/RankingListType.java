/*
 * Serializable, read-only description of one ranking tab. subrank holds the same type, so tabs can
 * nest to any depth. No field has a default, so subrank is null unless it was set.
 */
package com.obdario.ranking.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 排行榜类型: name为请求榜单时的类型名, title为标签页标题, subrank为子榜单(有则显示为内层标签页)
 */
public class RankingListType implements Serializable {

    private String name;
    private String title;
    private List<RankingListType> subrank;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public List<RankingListType> getSubrank() {
        return subrank;
    }
}
