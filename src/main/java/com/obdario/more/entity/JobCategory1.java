package com.obdario.more.entity;

/**
 * 职业的一级分类(SetJobActivity只声明了它的列表)
 */
public class JobCategory1 {
}
