package com.obdario.more.adapter;

/**
 * 职业第1级分类的列表(SetJobActivity只声明了它, 职业由ViewMiddle选择)
 */
public class JobCategoryAdapter1 {
}
