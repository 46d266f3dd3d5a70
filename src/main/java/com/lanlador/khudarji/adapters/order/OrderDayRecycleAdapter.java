/*
 * Lists days as two-line labels, the day name over the date, and keeps one row selected by
 * position, starting with the first. Tapping a row records its position and rebinds all rows, so
 * only the selected one is dark blue and extra bold. It then passes the tapped Day to the
 * listener.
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
import com.lanlador.khudarji.models.product.Day;

import java.util.List;

public class OrderDayRecycleAdapter extends RecyclerView.Adapter<OrderDayRecycleAdapter.ViewHolder> {

    private final List<Day> dayList;
    private OnItemClickListener<Day> mListener;
    /**
     * Position of the highlighted day. Starting at 0 shows the first day as selected before any
     * tap, though the listener is not called for it.
     */
    private int row_index = 0;
    private Activity context;

    public OrderDayRecycleAdapter(Activity context, List<Day> dayList, OnItemClickListener<Day> listener) {
        this.context = context;
        this.dayList = dayList;
        this.mListener = listener;
        setHasStableIds(true);
    }

    @Override
    public OrderDayRecycleAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_order_day_row, parent, false);
        return new OrderDayRecycleAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Day and date are joined with a newline so the label takes two lines.
        holder.tv_order_day.setText(dayList.get(position).getDay() + "\n" + dayList.get(position).getDate());

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is stored before notifyDataSetChanged so the rebind of every row
                // sees the new index; the listener is told last, with the day at the position
                // captured at bind.
                row_index = position;
                notifyDataSetChanged();
                mListener.onItemClick(dayList.get(position));
            }
        });

        Typeface typefaceBold;
        Typeface typefaceRegular;

        // Both fonts are loaded on every bind. The colour and typeface are set in both branches,
        // so a rebound row drops an old highlight.
        typefaceRegular = ResourcesCompat.getFont(context, R.font.tajawal_regular);
        typefaceBold = ResourcesCompat.getFont(context, R.font.tajawal_extra_bold);

        if (row_index == position) {
            holder.tv_order_day.setTextColor(context.getResources().getColor(R.color.dark_blue));
            holder.tv_order_day.setTypeface(typefaceBold);
        } else {
            holder.tv_order_day.setTextColor(context.getResources().getColor(R.color.gray));
            holder.tv_order_day.setTypeface(typefaceRegular);
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return dayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, and getItemId below returns the position as the
        // row's id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;

        private final TextView tv_order_day;


        private ViewHolder(View view) {
            super(view);
            mView = view;
            tv_order_day = mView.findViewById(R.id.tv_order_day);

        }
    }
}
