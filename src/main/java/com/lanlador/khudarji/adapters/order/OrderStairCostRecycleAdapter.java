/*
 * Lists floor choices with their stair costs. Each is labelled ground floor or "floor N", and the
 * last entry reads "floor N and more". No row is selected at first. Tapping a row stores its
 * position and rebinds all rows so only that one is dark blue and extra bold, then hands the
 * tapped StairCost to the listener.
 */
package com.lanlador.khudarji.adapters.order;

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
import com.lanlador.khudarji.models.order.StairCost;

import java.util.List;

public class OrderStairCostRecycleAdapter extends RecyclerView.Adapter<OrderStairCostRecycleAdapter.ViewHolder> {

    private final List<StairCost> stairCostList;
    private OnItemClickListener<StairCost> mListener;
    /**
     * -1 matches no position, so no row is highlighted until the first tap.
     */
    private int row_index = -1;
    private Activity context;

    public OrderStairCostRecycleAdapter(Activity context, List<StairCost> stairCostList, OnItemClickListener<StairCost> listener) {
        this.context = context;
        this.stairCostList = stairCostList;
        this.mListener = listener;
        setHasStableIds(true);
    }

    @Override
    public OrderStairCostRecycleAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_order_stair_cost_row, parent, false);
        return new OrderStairCostRecycleAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        StairCost stairCost = stairCostList.get(position);
        // An id of 0 selects the ground-floor label instead of a floor number.
        if (stairCost.getId() == 0) {
            holder.tv_stair.setText(context.getResources().getString(R.string.elevator_ground_floor));
        } else {
            holder.tv_stair.setText(context.getResources().getString(R.string.floor) + " " + stairCost.getStairNo());
        }
        // The last entry is relabelled after the choice above, overriding even the ground-floor
        // text. In a list of four, position 3 with stair number 3 reads "floor 3 and more", built
        // from the resource strings.
        if (position == stairCostList.size() - 1) {
            holder.tv_stair.setText(context.getResources().getString(R.string.floor) + " " + stairCost.getStairNo()
                    + " " + context.getResources().getString(R.string.and_more));
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is stored before notifyDataSetChanged so every rebind sees it. The
                // listener then receives the StairCost captured at bind.
                row_index = position;
                notifyDataSetChanged();
                mListener.onItemClick(stairCost);
            }
        });

        Typeface typefaceBold;
        Typeface typefaceRegular;

        // Both fonts load on every bind, and both branches set colour and typeface so no stale
        // highlight stays on a rebound row.
        typefaceRegular = ResourcesCompat.getFont(context, R.font.tajawal_regular);
        typefaceBold = ResourcesCompat.getFont(context, R.font.tajawal_extra_bold);

        if (row_index == position) {
            holder.tv_stair.setTextColor(context.getResources().getColor(R.color.dark_blue));
            holder.tv_stair.setTypeface(typefaceBold);
        } else {
            holder.tv_stair.setTextColor(context.getResources().getColor(R.color.gray));
            holder.tv_stair.setTypeface(typefaceRegular);
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return stairCostList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, and the id below is the position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;
        private final TextView tv_stair;


        private ViewHolder(View view) {
            super(view);
            mView = view;
            tv_stair = mView.findViewById(R.id.tv_stair);
        }
    }


}
