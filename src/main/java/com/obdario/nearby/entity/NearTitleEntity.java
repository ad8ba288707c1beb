package com.obdario.nearby.entity;

/**
 * 附近的人的筛选栏目(缓存"nearlist"的一项, 只用到个数)
 */
public class NearTitleEntity {
}
