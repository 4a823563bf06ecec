package com.evlalin.user.util.area;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Data source for a wheel. Positions with an index get a view from getItem, other positions from
 * getEmptyItem, and observers are told when data changes.
 */
public interface WheelViewAdapter {

    /**
     * 返回需要显示的元素总数
     *
     * @return 元素总数
     */
    int getItemsCount();

    /**
     * 获取View
     *
     * @param index       索引
     * @param convertView 可重用的View
     * @param parent      组件父类
     * @return can be used for wheel item
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取在圈内非索引位置展示的空白View
     *
     * @param convertView 可重用的View
     * @param parent      组件父类
     * @return can be used for viewing item that is out of index
     */
    View getEmptyItem(View convertView, ViewGroup parent);


    /**
     * 注册数据观察器
     *
     * @param observer 观察器
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 注销数据观察器
     *
     * @param observer 观察器
     */
    void unregisterDataSetObserver(DataSetObserver observer);

}
