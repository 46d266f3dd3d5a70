/*
 * Lists delivery times, one label per Time, with no row selected at first. Tapping a row stores
 * its position and rebinds every row so only that one shows dark blue and extra bold. It then
 * passes the tapped Time to the listener. The note view is hidden on each bind.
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
import com.lanlador.khudarji.models.product.Time;

import java.util.List;

public class OrderTimeRecycleAdapter extends RecyclerView.Adapter<OrderTimeRecycleAdapter.ViewHolder> {

    private final List<Time> timeList;
    private OnItemClickListener<Time> mListener;
    /**
     * -1 matches no position, so nothing is highlighted before the first tap.
     */
    private int row_index = -1;
    private Activity context;

    public OrderTimeRecycleAdapter(Activity context, List<Time> timeList, OnItemClickListener<Time> listener) {
        this.context = context;
        this.timeList = timeList;
        this.mListener = listener;
        setHasStableIds(true);
    }

    @Override
    public OrderTimeRecycleAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_order_time_row, parent, false);
        return new OrderTimeRecycleAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tv_order_time.setText(timeList.get(position).getTime());
        // The note is hidden on every bind, whatever the Time holds.
        holder.tv_order_time_note.setVisibility(View.GONE);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is recorded before notifyDataSetChanged so the rebind highlights
                // the new row. The listener is called after that, with the Time at the captured
                // position.
                row_index = position;
                notifyDataSetChanged();
                mListener.onItemClick(timeList.get(position));
            }
        });

        Typeface typefaceBold;
        Typeface typefaceRegular;

        // Fonts are loaded on every bind. Each branch resets both colour and typeface, so
        // rebinding clears an old highlight.
        typefaceRegular = ResourcesCompat.getFont(context, R.font.tajawal_regular);
        typefaceBold = ResourcesCompat.getFont(context, R.font.tajawal_extra_bold);

        if (row_index == position) {
            holder.tv_order_time.setTextColor(context.getResources().getColor(R.color.dark_blue));
            holder.tv_order_time.setTypeface(typefaceBold);
        } else {
            holder.tv_order_time.setTextColor(context.getResources().getColor(R.color.gray));
            holder.tv_order_time.setTypeface(typefaceRegular);
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return timeList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, and getItemId returns the position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up the time, note and price views once, when the row is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;

        private final TextView tv_order_time;
        private final TextView tv_order_time_note;
        private final TextView tv_order_time_price;


        private ViewHolder(View view) {
            super(view);
            mView = view;
            tv_order_time = mView.findViewById(R.id.tv_order_time);
            tv_order_time_note = mView.findViewById(R.id.tv_order_time_note);
            tv_order_time_price = mView.findViewById(R.id.tv_order_time_price);

        }
    }


}
