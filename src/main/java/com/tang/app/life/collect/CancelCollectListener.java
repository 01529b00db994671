/*
 * Callback through which a list row asks its host to cancel a collected item, identified by id.
 */
package com.tang.app.life.collect;

/**
 * 取消收藏
 */
public interface CancelCollectListener {
    void onCancel(String id);
}
