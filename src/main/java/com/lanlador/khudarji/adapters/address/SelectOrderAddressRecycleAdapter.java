/*
 * Lists addresses to pick one for an order, drawing the highlighted row in bold dark blue and
 * every other row in regular gray. The highlight follows the address flagged as default until a
 * row is chosen. A row is chosen either by a tap, which also notifies the OnItemClickListener, or
 * by the caller through setSelectedAddress. After that, only the chosen position is highlighted,
 * whatever the default flag says.
 */
package com.lanlador.khudarji.adapters.address;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.interfaces.OnItemClickListener;
import com.lanlador.khudarji.models.Address;

import java.util.List;

public class SelectOrderAddressRecycleAdapter
    extends RecyclerView.Adapter<SelectOrderAddressRecycleAdapter.ViewHolder> {

  private final List<Address> addressList;
  private OnItemClickListener<Address> mListener;

  private Activity context;

  /**
   * -1 means no row has been chosen yet, so the default flag decides the highlight.
   */
  private int row_index = -1;

  public SelectOrderAddressRecycleAdapter(Activity context, List<Address> addressList, OnItemClickListener<Address> mListener) {
    this.context = context;
    this.addressList = addressList;
    this.mListener = mListener;

    setHasStableIds(true);
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    View view;

    view =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_select_order_address_row, parent, false);

    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, final int position) {

    Address address = addressList.get(position);

    holder.tv_address.setText(address.getName() + "\n" + address.getDescription());

    holder.mView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Storing the position and rebinding all rows moves the highlight before the listener gets
        // the address.
        row_index = position;
        notifyDataSetChanged();
        mListener.onItemClick( address);
      }
    });

    // Both fonts are looked up from resources on every bind.
    Typeface regularTypeface = ResourcesCompat.getFont(context, R.font.tajawal_regular);
    Typeface boldTypeface = ResourcesCompat.getFont(context, R.font.tajawal_extra_bold);

    // Example: with three rows and the default at index 2, row 2 is bold before any choice; after
    // tapping row 0, row_index is 0, so row 0 turns bold and row 2 turns gray even though it is
    // still the default.
    if(row_index == -1)
    {
      // default address
      if(address.getIsDefault() == 1)
      {
        holder.tv_address.setTextColor(context.getResources().getColor(R.color.dark_blue));
        holder.tv_address.setTypeface(boldTypeface);
      }
      else{
        holder.tv_address.setTextColor(context.getResources().getColor(R.color.gray));
        holder.tv_address.setTypeface(regularTypeface);
      }
    }
    else
    {
      if(row_index == position)
      {
        holder.tv_address.setTextColor(context.getResources().getColor(R.color.dark_blue));
        holder.tv_address.setTypeface(boldTypeface);
      }
      else{
        holder.tv_address.setTextColor(context.getResources().getColor(R.color.gray));
        holder.tv_address.setTypeface(regularTypeface);
      }
    }
  }

  /**
   * Lets the caller preselect a row; passing -1 returns to highlighting the default address.
   */
  public void setSelectedAddress(int position)
  {
    this.row_index = position;
    notifyDataSetChanged();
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
    return addressList.size();
  }

  class ViewHolder extends RecyclerView.ViewHolder {

    private final View mView;

    private final TextView tv_address;

    private ViewHolder(View view) {

      super(view);

      mView = view;

      // declare xml ids.
      tv_address = mView.findViewById(R.id.tv_address);
    }
  }
}
