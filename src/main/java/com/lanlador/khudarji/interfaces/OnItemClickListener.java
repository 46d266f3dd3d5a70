/*
 * Generic click callback that hands the clicked item back, typed as T.
 */
package com.lanlador.khudarji.interfaces;

public interface OnItemClickListener<T> {

    void onItemClick(T item);
}
