/*
 * Shows search results with name, discount-priced labels, image and a cart control made of an add
 * icon and a counter. Cart changes go to an OnCartItemClickListener as action code 0 for add or 1
 * for remove, plus the position and product. At bind time the product's amount is written into the
 * counter text, and the plus and minus handlers then parse that text as the base for the next
 * change. Tapping the row opens ProductDetailsFragment with the product id and amount.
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

public class SearchProductRecycleAdapter extends RecyclerView.Adapter<SearchProductRecycleAdapter.ViewHolder> {
    private Activity context;
    /**
     * Kept by reference; the handlers change the amounts on the products it holds.
     */
    private final List<Product> searchProductList;
    private OnCartItemClickListener mListener;

    public SearchProductRecycleAdapter(Activity context, List<Product> searchProductList, OnCartItemClickListener listener) {
        this.context = context;
        this.searchProductList = searchProductList;
        this.mListener = listener;
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_search_product_row, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Product product = searchProductList.get(position);
        holder.tv_product_name.setText(product.getName());
        AppRepeatedRequest.computeProductDiscount(context, product, holder.tv_price, holder.tv_price_new,
                holder.tv_discount);
        if (product.getImage() != null && !product.getImage().equals("")) {
            SettingsUtils.loadImage(context, product.getImage(), holder.imv_product, null);
        }
        // action 0 adds to the cart, action 1 removes from it
        holder.imv_add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add icon reports an add only when the stored login flag exists and is true;
                // otherwise a toast asks the user to log in.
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
                // The base is parsed from the counter text, e.g. "4" gives 4 and the product gets
                // 5; text that is not a whole number makes parseInt throw NumberFormatException.
                int amount = Integer.parseInt(holder.et_amount.getText().toString());
                product.setAmount(amount + 1);
                mListener.onAddSubProductClick(0, position, product);
            }
        });

        holder.tv_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At a count of 1 the amount drops to 0 and the add icon replaces the counter
                // right away, because the row is not rebound here; above 1 the parsed count minus
                // one is stored, e.g. "3" becomes 2.
                if (Integer.parseInt(holder.et_amount.getText().toString()) == 1) {
                    product.setAmount(0);
                    holder.imv_add_cart.setVisibility(View.VISIBLE);
                    holder.linear_add_cart.setVisibility(View.GONE);
                } else
                    product.setAmount(Integer.parseInt(holder.et_amount.getText().toString()) - 1);
                // The remove is reported with the amount already lowered.
                mListener.onAddSubProductClick(1, position, product);
            }
        });

        if (product.getAmount() >= 1) {
            // Joining with the empty string turns the amount into text, e.g. 2 shows as "2", which
            // plus and minus later parse back.
            holder.et_amount.setText("" + product.getAmount());
            holder.imv_add_cart.setVisibility(View.GONE);
            holder.linear_add_cart.setVisibility(View.VISIBLE);
        } else {
            holder.imv_add_cart.setVisibility(View.VISIBLE);
            holder.linear_add_cart.setVisibility(View.GONE);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductDetailsFragment fragment = new ProductDetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("product_id", product.getPId());
                // The details screen gets the product's stored amount, not the counter text.
                bundle.putInt("amount", product.getAmount());
                fragment.setArguments(bundle);
                FragmentUtils.replaceFragmentWithBackStack(context, fragment, R.id.content_frame);
            }
        });
    }

    @Override
    public int getItemCount() {
        return searchProductList.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids equal positions, under the stable ids switched on in the constructor.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are not moved between rows.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final LinearLayout linear_add_cart;
        private final TextView tv_product_name;
        private final TextView tv_price;
        private final TextView tv_price_new;
        private final TextView tv_discount;
        private final ImageView imv_product;
        private final ImageView imv_add_cart;

        private final TextView tv_plus;
        private final TextView tv_minus;
        private final EditText et_amount;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            linear_add_cart = view.findViewById(R.id.linear_add_cart);
            tv_product_name = view.findViewById(R.id.tv_product_name);
            tv_price = view.findViewById(R.id.tv_price);
            tv_price_new = view.findViewById(R.id.tv_price_new);
            tv_discount = view.findViewById(R.id.tv_discount);
            imv_product = view.findViewById(R.id.imv_product);
            imv_add_cart = view.findViewById(R.id.imv_add_cart);

            tv_plus = view.findViewById(R.id.tv_plus);
            tv_minus = view.findViewById(R.id.tv_minus);
            et_amount = view.findViewById(R.id.et_amount);
        }
    }
}
