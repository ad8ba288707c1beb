package com.obdario.model.entity;

/**
 * 本机登录过的用户(登录页只声明了这个字段)
 */
public class MyUsersInfo {
}
