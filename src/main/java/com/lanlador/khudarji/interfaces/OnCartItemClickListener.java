package com.lanlador.khudarji.interfaces;

import com.lanlador.khudarji.models.product.Product;

public interface OnCartItemClickListener {

    /**
     * Carries the row position and the requested quantity along with the product clicked.
     */
    void onAddSubProductClick(int position, int quantity, Product product);
}
