/*
 * Callback that delivers the cart as an untyped org.json JSONArray to the implementer.
 */
package com.lanlador.khudarji.interfaces;

import org.json.JSONArray;

public interface GetMyCartListener {

    void getMyCart(JSONArray jsonArray);
}
