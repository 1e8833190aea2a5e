/*
 * Callback for a tap on a list item, given the item's position.
 */
package com.bellavio.auction.utils;

public interface OnItemClickListener {
    void onItemClick(int position);
}
