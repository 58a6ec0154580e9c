package com.misaren.tomatoaspect.data.app;

/**
 * getIp 的应答
 */
public class IP {
}
