/*
 * Reports a tapped item's position, its bound object and a type code.
 */
package com.listener;

public interface OnItemClickListener {
    void onItemClick(int position, Object object, int type);
}
