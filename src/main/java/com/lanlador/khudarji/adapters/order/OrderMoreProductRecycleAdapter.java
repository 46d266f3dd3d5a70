/*
 * Binds each ordered product to a row with its name, a quantity-times-price line, the line total
 * followed by the currency string, and its image when a path is given.
 */
package com.lanlador.khudarji.adapters.order;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.models.order.Product;
import com.lanlador.khudarji.tools.utils.SettingsUtils;

import java.util.List;

public class OrderMoreProductRecycleAdapter extends RecyclerView.Adapter<OrderMoreProductRecycleAdapter.ViewHolder> {

    private final List<Product> productList;


    private Activity context;

    public OrderMoreProductRecycleAdapter(Activity context, List<Product> productList) {
        this.context = context;
        this.productList = productList;
        setHasStableIds(true);
    }

    @Override
    public OrderMoreProductRecycleAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_order_more_product_row, parent, false);
        return new OrderMoreProductRecycleAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Product product = productList.get(position);
        holder.tv_product_name.setText(product.getName());
        // Shows the multiplication as text, so quantity 3 and price 12 read "3 * 12".
        holder.tv_product_price_amount.setText(product.getQuantity() + " * " + product.getPrice());
        // The line total is computed here: 3 and 12 give 36 followed by the SAR string, in the
        // numeric type the getters return.
        holder.tv_total_price.setText((product.getQuantity() * product.getPrice()) + " " + context.getResources().getString(R.string.SAR));
        // Loading is skipped for a null or empty image path, and nothing is drawn into the image
        // view in that case.
        if (product.getImage() != null && !product.getImage().equals("")) {
            SettingsUtils.loadImage(context, product.getImage(), holder.imv_product, null);
        }
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return productList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, and the row id is the position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The row root is kept; binds fill only the image and the three text views.
         */
        private final View mView;

        private final ImageView imv_product;

        private final TextView tv_product_name;
        private final TextView tv_product_price_amount;
        private final TextView tv_total_price;


        private ViewHolder(View view) {
            super(view);
            mView = view;
            imv_product = mView.findViewById(R.id.imv_product);

            tv_product_name = mView.findViewById(R.id.tv_product_name);
            tv_product_price_amount = mView.findViewById(R.id.tv_product_price_amount);
            tv_total_price = mView.findViewById(R.id.tv_total_price);

        }
    }


}
