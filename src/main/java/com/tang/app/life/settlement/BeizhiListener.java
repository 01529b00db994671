/*
 * Callback through which BeizhuDialog hands back the entered remark text.
 */
package com.tang.app.life.settlement;

/**
 * 说明:自定义标记确定结果监听器
 */
public interface BeizhiListener {
    void beizhu(String beizhu);
}
