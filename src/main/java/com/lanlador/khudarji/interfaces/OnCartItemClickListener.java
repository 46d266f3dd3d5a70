package com.lanlador.khudarji.interfaces;

import com.lanlador.khudarji.models.product.Product;

public interface OnCartItemClickListener {

    /**
     * Carries the action (0 adds one, 1 takes one away) and the row position along with the
     * product clicked.
     */
    void onAddSubProductClick(int type, int position, Product product);
}
