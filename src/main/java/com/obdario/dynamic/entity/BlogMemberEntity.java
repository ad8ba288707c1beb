/*
 * Serializable type with no fields of its own, used for the entries of a post's member_list.
 */
package com.obdario.dynamic.entity;

import java.io.Serializable;

/**
 * 动态"member_list"里的一位(送礼的)用户
 */
public class BlogMemberEntity implements Serializable {

    private static final long serialVersionUID = 1L;
}
