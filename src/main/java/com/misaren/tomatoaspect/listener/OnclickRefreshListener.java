/*
 * Callback passing an int task ID with an untyped result object.
 */
package com.misaren.tomatoaspect.listener;

/**
 * 状态更新
 */

public interface OnclickRefreshListener {
    void onClick(int taskID, Object result);
}
