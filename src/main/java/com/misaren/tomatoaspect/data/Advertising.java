package com.misaren.tomatoaspect.data;

/**
 * 自有广告（getAdvertising 的一项）
 */
public class Advertising {
}
