/*
 * Turns a tapped home banner into navigation. A banner whose action type is "product" opens the
 * product details screen for its type id with amount 0. Other action types do nothing.
 */
package com.lanlador.khudarji.custom;

import android.app.Activity;
import android.os.Bundle;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.fragments.orders.ProductDetailsFragment;
import com.lanlador.khudarji.models.home.Ads;
import com.lanlador.khudarji.tools.utils.FragmentUtils;

public class BannerOperation {

    public static void setBannerClick(Activity activity, Ads sliderData, String currentLanguage){
        // Only the exact string "product" is handled; any other action type is silently ignored.
        if (sliderData.getActionType().equals("product")) {
            openProductDetails(activity,sliderData.getTypeId(),0);
        }
    }

    //----------------------------------------- PRODUCT DETAILS ------------------------------//
    public static void openProductDetails(final Activity activity, Long product_id, int amount) {
        // The id and amount travel in the fragment's arguments bundle. The fragment replaces
        // whatever is in content_frame and is added to the back stack, so pressing back returns to
        // the previous screen.
        ProductDetailsFragment productDetailsFragment = new ProductDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("product_id", product_id);
        bundle.putInt("amount", amount);
        productDetailsFragment.setArguments(bundle);
        FragmentUtils.replaceFragmentWithBackStack(activity, productDetailsFragment,
                R.id.content_frame);
    }

}
