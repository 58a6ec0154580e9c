package com.misaren.tomatoaspect.utils.app;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * 选图界面（Matisse）的图片加载引擎，由 UserInfoActivity 交给选图器。
 */
public class MyGlideEngine implements ImageEngine {
}
