/*
 * Binds the user's favorite products to rv_favorite_row rows, showing each product's name and
 * image. Taps on the delete and add-to-cart icons go to the OnItemClickListener given at
 * construction. The adapter never changes the list; whoever owns it must notify the adapter after
 * changing it.
 */
package com.lanlador.khudarji.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.models.product.Product;
import com.lanlador.khudarji.tools.utils.SettingsUtils;

import java.util.List;

public class FavoriteRecycleAdapter extends RecyclerView.Adapter<FavoriteRecycleAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, so getItemCount and binding always read its current
     * contents.
     */
    private final List<Product> productList;
    private Activity context;
    private FavoriteRecycleAdapter.OnItemClickListener mListener;

    /**
     * Each callback gets the Product that was bound to the tapped row when the row was last bound.
     */
    public interface OnItemClickListener {
        void onDeleteItemClick(final Product product);
        void onAddCartItemClick(final Product product);
    }


    public FavoriteRecycleAdapter(Activity context, List<Product> productList, OnItemClickListener listener) {
        this.context = context;
        this.productList = productList;
        this.mListener = listener;
        // With ids equal to positions (see getItemId), an item's id changes whenever an item
        // before it is inserted or removed.
        setHasStableIds(true);
    }

    @Override
    public FavoriteRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_favorite_row, parent, false);
        return new FavoriteRecycleAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FavoriteRecycleAdapter.ViewHolder holder, int position) {

        final Product product = productList.get(position);

        holder.tv_product_name.setText(product.getName());

        // Loading is skipped for a null or empty image, so the ImageView keeps whatever the layout
        // or an earlier bind set.
        if (product.getImage() != null && !product.getImage().equals("")) {
            SettingsUtils.loadImage(context, product.getImage(), holder.imv_product, null);
        }

        // Listeners are set again on every bind so a reused row never reports the product it
        // showed before.
        holder.imv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onDeleteItemClick(product);
            }
        });
        holder.imv_add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onAddCartItemClick(product);
            }
        });

    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Each position is its own view type, so a holder is reused only for the same position; for
     * example, position 3's holder never binds position 4.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Looks up the row's views once, at inflation, so binding does not search the layout each
     * time.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_product_name;
        private final TextView tv_price;
        private final TextView tv_price_new;
        private final TextView tv_discount;
        private final ImageView imv_product;
        private final ImageView imv_delete;
        private final ImageView imv_add_cart;
        private final View mView;

        private ViewHolder(final View itemView) {
            super(itemView);
            mView = itemView;
            imv_product = itemView.findViewById(R.id.imv_product);
            imv_delete = itemView.findViewById(R.id.imv_delete);
            imv_add_cart = itemView.findViewById(R.id.imv_add_cart);
            tv_product_name = itemView.findViewById(R.id.tv_product_name);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_price_new = itemView.findViewById(R.id.tv_price_new);
            tv_discount = itemView.findViewById(R.id.tv_discount);

        }
    }
}
