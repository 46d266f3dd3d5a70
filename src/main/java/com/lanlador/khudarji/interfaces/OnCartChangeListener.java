/*
 * Callback for cart updates with three entry points: a Long-keyed map of Cart entries with a
 * product list, a flat Cart list, or one removed item's id.
 */
package com.lanlador.khudarji.interfaces;

import com.lanlador.khudarji.models.cart.Cart;
import com.lanlador.khudarji.models.product.Product;

import java.util.ArrayList;
import java.util.HashMap;

public interface OnCartChangeListener {

    void onProductsChangeListener(HashMap<Long, Cart> mCartMap, ArrayList<Product> productsList);
    void onCartProductsChangeListener(ArrayList<Cart> cartArrayList);

    void onItemDeletedListener(Long itemId);
}
