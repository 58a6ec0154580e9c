package com.misaren.tomatoaspect.data.weixin;

/**
 * 微信用户信息（sns/userinfo 的应答）
 */
public class WXUserInfo {
}
