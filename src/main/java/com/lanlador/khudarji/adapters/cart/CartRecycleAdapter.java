/*
 * Shows cart lines with name, image, optional reward text, the quantity-times-unit-price text and
 * the line total, plus buttons to add, subtract and delete. Plus and minus change the Cart
 * object's quantity in place and then report it to the OnItemClickListener with a code of 0 or 1.
 * Delete asks for confirmation first. The listener decides how to act on these events. removeAt
 * drops a line from the shared list and reports when the cart becomes empty.
 */
package com.lanlador.khudarji.adapters.cart;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.api.AppRepeatedRequest;
import com.lanlador.khudarji.interfaces.OnProcessDoneListener;
import com.lanlador.khudarji.models.cart.Cart;
import com.lanlador.khudarji.tools.utils.DialogUtils;
import com.lanlador.khudarji.tools.utils.SettingsUtils;

import java.util.List;

public class CartRecycleAdapter
    extends RecyclerView.Adapter<CartRecycleAdapter.ViewHolder> {

  private final List<Cart> productList;

  private OnItemClickListener mListener;

  private Activity context;

  public CartRecycleAdapter(Activity context, List<Cart> productList, OnItemClickListener mListener) {

    this.context = context;
    this.productList = productList;
    this.mListener = mListener;

    setHasStableIds(true);
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    View view;

    view =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_cart_item_row, parent, false);

    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {

    final Cart cart = productList.get(position);

    holder.tv_product_name.setText(cart.getProductName());
    // Shows the raw quantity and unit price, for example "3 * 2.5".
    holder.tv_product_price_amount.setText(cart.getQuantity() + " * " + cart.getPrice());

    // The line total is quantity times unit price, e.g. 3 * 2.5 = 7.5, passed through
    // roundDoubleNumber and followed by the currency string.
    double price_num = cart.getQuantity() * cart.getPrice();
    String price = AppRepeatedRequest.roundDoubleNumber(price_num) + " " + context.getResources().getString(R.string.SAR);
    holder.tv_total_price.setText(price);

    // An image is loaded only when a non-empty image path is present.
    if (cart.getProductImage() != null && !cart.getProductImage().equals("")) {
      SettingsUtils.loadImage(context, cart.getProductImage(), holder.imv_product, null);
    }

    // Reward text is shown only when present and is hidden otherwise.
    if (cart.getReward() != null && !cart.getReward().equals("")) {
      holder.tv_rewards.setVisibility(View.VISIBLE);
      holder.tv_rewards.setText(cart.getReward());
    }
    else {
      holder.tv_rewards.setVisibility(View.GONE);
    }

    holder.imv_plus.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // The quantity changes on the shared Cart before the listener is told; the row's texts
        // change only when the row is bound again.
        cart.setQuantity(cart.getQuantity() + 1);

        mListener.onAddSubProductClick(0, position, cart);
      }
    });

    holder.imv_minus.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // This button never takes the quantity below 1; at 1 the tap does nothing and the listener
        // is not called.
        if(cart.getQuantity() > 1){
          cart.setQuantity(cart.getQuantity() - 1);
          mListener.onAddSubProductClick(1, position, cart);
        }
      }
    });

    holder.imv_delete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        // Nothing is removed here: the listener runs only after the user confirms, and taking the
        // line out of the list is done by removeAt.
        DialogUtils.showConfirmDeleteDialog(context, context.getResources().getString(R.string.sure_delete_cart_item),
        new OnProcessDoneListener() {
          @Override
          public void onSuccessListener() {
            mListener.onDeleteProduct(position, cart);
          }
        });
      }
    });
  }

  /**
   * The position must lie within the list, or remove throws.
   */
  public void removeAt(int position) {

    productList.remove(position);
    notifyItemRemoved(position);
    // Rebinding the rows from the removed position onward refreshes the positions their click
    // handlers captured, which would otherwise point one past their new index.
    notifyItemRangeChanged(position, productList.size());

    // Lets the screen react once the last line is gone.
    if(productList.isEmpty())
      mListener.onEmptyCart();

  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    return position;
  }

  @Override
  public int getItemCount() {
    return productList.size();
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    private final View mView;

    private final TextView tv_rewards, tv_product_name, tv_product_price_amount, tv_total_price;
    private final ImageView imv_product, imv_plus, imv_minus,  imv_delete;

    private ViewHolder(View mView) {

      super(mView);

      this.mView = mView;

      // declare ids.
      imv_product = mView.findViewById(R.id.imv_product);
      imv_plus = mView.findViewById(R.id.imv_plus);
      imv_minus = mView.findViewById(R.id.imv_minus);
      tv_product_name = mView.findViewById(R.id.tv_product_name);
      tv_product_price_amount = mView.findViewById(R.id.tv_product_price_amount);
      tv_total_price = mView.findViewById(R.id.tv_total_price);
      tv_rewards = mView.findViewById(R.id.tv_rewards);
      imv_delete = mView.findViewById(R.id.imv_delete);
    }
  }

  public interface OnItemClickListener {
    void onAddSubProductClick(int from, int position, Cart cart);
    void onDeleteProduct(int position, Cart cart);
    void onEmptyCart();
  }
}
