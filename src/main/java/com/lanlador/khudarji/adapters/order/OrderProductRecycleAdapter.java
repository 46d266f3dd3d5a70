/*
 * Shows only the image of each ordered product, one row per product. The image is loaded through
 * SettingsUtils when the product has a non-empty path.
 */
package com.lanlador.khudarji.adapters.order;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.models.order.Product;
import com.lanlador.khudarji.tools.utils.SettingsUtils;

import java.util.List;

public class OrderProductRecycleAdapter extends RecyclerView.Adapter<OrderProductRecycleAdapter.ViewHolder> {

    private final List<Product> productList;

    private Activity context;

    public OrderProductRecycleAdapter(Activity context, List<Product> productList) {
        this.context = context;
        this.productList = productList;
        setHasStableIds(true);
    }

    @Override
    public OrderProductRecycleAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_order_product_row, parent, false);
        return new OrderProductRecycleAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A null or empty path skips loading, leaving the image view as the layout inflated it.
        if (productList.get(position).getImage() != null && !productList.get(position).getImage().equals("")) {
            SettingsUtils.loadImage(context, productList.get(position).getImage(), holder.imv_product, null);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return productList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, and getItemId returns the position as the id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the image view when the row is created so binds need no lookup.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;

        private final ImageView imv_product;


        private ViewHolder(View view) {
            super(view);
            mView = view;
            imv_product = mView.findViewById(R.id.imv_product);

        }
    }


}
