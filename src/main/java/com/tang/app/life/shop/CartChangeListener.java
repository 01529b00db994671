/*
 * Callbacks a cart row raises, with its list position, when the user decrements, increments,
 * deletes or checks an item.
 */
package com.tang.app.life.shop;

public interface CartChangeListener {
    /**
     * 改变数量减一
     */
    void onGoodsMin(int position);

    /**
     *  改变数量加一
     */
    void onGoodsSum(int position);

    /**
     *  单选删除
     */
    void onGoodsDelete(int position);

    /**
     * 单选
     */
    void onGoodsChecked(int position);

}
