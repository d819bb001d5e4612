package com.bravero.webser.activity.api;

/**
 * 贺卡的返回对象
 */
public class ActivityGreentingCardRes extends ActivityRes {
}
