/*
 * Shows related products, each with name, discount-priced labels, image and a cart control, and
 * reports cart taps to an OnCartItemClickListener as an action code, position and product. The
 * plus and minus handlers change the amount on the product captured at bind time before calling
 * the listener. At bind time the amount decides which control is visible, and a tap on the row
 * body opens ProductDetailsFragment for the product.
 */
package com.lanlador.khudarji.adapters.products;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.api.AppRepeatedRequest;
import com.lanlador.khudarji.fragments.orders.ProductDetailsFragment;
import com.lanlador.khudarji.interfaces.OnCartItemClickListener;
import com.lanlador.khudarji.models.product.Product;
import com.lanlador.khudarji.tools.utils.FragmentUtils;
import com.lanlador.khudarji.tools.utils.SettingsUtils;
import com.orhanobut.hawk.Hawk;

import java.util.List;

public class RelatedProductsRecycleAdapter extends RecyclerView.Adapter<RelatedProductsRecycleAdapter.ViewHolder> {
    private Activity context;
    /**
     * Kept by reference and read at bind time; amount changes go to the product objects it holds.
     */
    private final List<Product> featuredProductList;
    private OnCartItemClickListener mListener;

    public RelatedProductsRecycleAdapter(Activity context, List<Product> featuredProductList, OnCartItemClickListener listener) {
        this.context = context;
        this.featuredProductList = featuredProductList;
        this.mListener = listener;
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_related_product_row, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Product product = featuredProductList.get(position);
        holder.tv_product_name.setText(product.getName());
        // The discount helper writes the original price, the discounted price and the discount
        // label into the three views.
        AppRepeatedRequest.computeProductDiscount(context, product, holder.tv_price, holder.tv_price_new,
                holder.tv_discount);
        // Loading is skipped when the image path is null or empty, so no load request is made for
        // that row.
        if (product.getImage() != null && !product.getImage().equals("")) {
            SettingsUtils.loadImage(context, product.getImage(), holder.imv_product, null);
        }
        // action 0 adds to the cart, action 1 removes from it
        holder.linear_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks must pass: the flag must exist and be true. Without login a toast
                // asks the user to log in and no cart action is reported.
                if (Hawk.contains("is_login") && Hawk.get("is_login", false)) {
                    mListener.onAddSubProductClick(0, position, product);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.please_login), Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.tv_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The captured product is changed directly, e.g. amount 1 goes to 2 before the
                // listener is called with action 0.
                product.setAmount(product.getAmount() + 1);
                mListener.onAddSubProductClick(0, position, product);
            }
        });

        holder.tv_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going from 1 to 0 swaps the counter back for the add button here, since the
                // reply to a remove does not rebind the row.
                if (product.getAmount() == 1) {
                    product.setAmount(0);
                    holder.linear_cart.setVisibility(View.VISIBLE);
                    holder.linear_add_cart.setVisibility(View.GONE);
                } else product.setAmount(product.getAmount() - 1);
                // Action 1 is sent after the amount changes, so a product going from 2 to 1 is
                // reported with amount 1, and from 1 with amount 0.
                mListener.onAddSubProductClick(1, position, product);
            }
        });

        // At amount 0 the add button shows. Otherwise the text reads e.g. "3 * " followed by the
        // size.
        if (product.getAmount() >= 1) {
            holder.et_amount.setText(product.getAmount() + " * " + product.getSize());
            holder.linear_cart.setVisibility(View.GONE);
            holder.linear_add_cart.setVisibility(View.VISIBLE);
        } else {
            holder.linear_cart.setVisibility(View.VISIBLE);
            holder.linear_add_cart.setVisibility(View.GONE);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductDetailsFragment fragment = new ProductDetailsFragment();
                Bundle bundle = new Bundle();
                // The details fragment gets the product id and the amount at tap time as
                // arguments.
                bundle.putLong("product_id", product.getPId());
                bundle.putInt("amount", product.getAmount());
                fragment.setArguments(bundle);
                FragmentUtils.replaceFragmentWithBackStack(context, fragment, R.id.content_frame);
            }
        });
    }

    @Override
    public int getItemCount() {
        return featuredProductList.size();
    }

    @Override
    public long getItemId(int position) {
        // The row id equals the position, since stable ids are turned on in the constructor.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each row position is its own view type, so holders are not shared between positions.
        return position;
    }

    /**
     * Caches the row's views, found once at creation, so binding does not search the layout each
     * time.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final LinearLayout linear_cart;
        private final LinearLayout linear_add_cart;
        private final ImageView imv_product;
        private final TextView tv_product_name;
        private final TextView tv_price;
        private final TextView tv_price_new;
        private final TextView tv_discount;

        private final TextView tv_plus;
        private final TextView tv_minus;
        private final EditText et_amount;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            linear_cart = view.findViewById(R.id.linear_cart);
            linear_add_cart = view.findViewById(R.id.linear_add_cart);
            imv_product = view.findViewById(R.id.imv_product);
            tv_product_name = view.findViewById(R.id.tv_product_name);
            tv_price = view.findViewById(R.id.tv_price);
            tv_price_new = view.findViewById(R.id.tv_price_new);
            tv_discount = view.findViewById(R.id.tv_discount);
            tv_plus = view.findViewById(R.id.tv_plus);
            tv_minus = view.findViewById(R.id.tv_minus);
            et_amount = view.findViewById(R.id.et_amount);
        }
    }
}
