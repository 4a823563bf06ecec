// Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity: a list item that names the row layout type it uses.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
