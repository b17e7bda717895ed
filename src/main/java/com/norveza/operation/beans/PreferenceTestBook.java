package com.norveza.operation.beans;

/**
 * 新用户偏好测试（NorvezaNewUserEntryConfig）里的一本书，PreferenceTestData 的男频、女频书单项
 */
public class PreferenceTestBook {
}
