/*
 * Binds each order to a row showing its id, address name, delivery date and time, and a track of
 * up to four status steps joined by three connectors. Each bind first resets the connectors and
 * messages. It then fills one icon and label per status and hides the slots left over. Last, it
 * restyles the final shown icon when the order's overall status is done, rated or cancelled, and
 * sets the matching two-line message. Tapping a row opens the order details fragment for that
 * order id in the content frame, with a back-stack entry; refreshList swaps the list contents in
 * place and rebinds every row.
 */
package com.lanlador.khudarji.adapters.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.fragments.orders.OrderDetailsFragment;
import com.lanlador.khudarji.models.order.Order;
import com.lanlador.khudarji.models.order.Status;
import com.lanlador.khudarji.tools.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

public class MyOrdersRecycleAdapter extends RecyclerView.Adapter<MyOrdersRecycleAdapter.ViewHolder> {

    private final List<Order> orderList;
    /**
     * The three arrays are parallel by step index: icon i and label i belong to status i, and
     * connector i joins step i to step i+1, so there is one fewer connector than steps.
     */
    private final int[] statusImageIDs = {R.id.imv_status1, R.id.imv_status2, R.id.imv_status3, R.id.imv_status4};
    private final int[] statusTextIDs = {R.id.tv_status1, R.id.tv_status2, R.id.tv_status3, R.id.tv_status4};
    private final int[] statusViewIDs = {R.id.view_status1, R.id.view_status2, R.id.view_status3};

    /**
     * The Activity supplies resources and display density, and hosts the fragment replacement on
     * click.
     */
    private Activity context;

    public MyOrdersRecycleAdapter(Activity context, List<Order> orderList) {
        this.context = context;
        this.orderList = orderList;
        // Stable ids are declared, but getItemId returns the position, so an id follows the row's
        // place rather than the order.
        setHasStableIds(true);
    }

    @Override
    public MyOrdersRecycleAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_order_row, parent, false);
        return new MyOrdersRecycleAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final Order order = orderList.get(position);
        // Ids get a leading hash, so order 57 reads "#57".
        holder.tv_order_id.setText("#" + order.getId());
        holder.tv_order_address.setText(order.getAddress().getName());
        holder.tv_order_time.setText(order.getDeliveryDate() + " " + order.getDeliveryTime());

        // The listener is set again on every bind and captures this bind's order, so a rebound row
        // opens the order it now shows.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderDetailsFragment objFragment = new OrderDetailsFragment();
                Bundle bundle = new Bundle();
                // The details fragment gets the order id through this "order_id" argument.
                bundle.putLong("order_id", order.getId());
                objFragment.setArguments(bundle);
                FragmentUtils.replaceFragmentWithBackStack(context, objFragment, R.id.content_frame);
            }
        });


        View view = holder.itemView;

        List<Status> statusList = order.getStatuses();

        // Index of the last status step shown, used below to restyle the final icon of done or
        // cancelled orders. With three statuses it is 2; with none, the first slot.
        int lastStatusIndex = Math.max(0, Math.min(statusList.size(), statusImageIDs.length) - 1);

        // A row may have shown another order before: connectors, messages and icon sizes start
        // from the layout's look.
        for (int id : statusViewIDs)
            view.findViewById(id).setBackgroundColor(context.getResources().getColor(R.color.status_gray));
        holder.tv_order_msg_one.setText("");
        holder.tv_order_msg_two.setText("");

        for (int i = 0; i < statusList.size(); i++) {
            if (i < statusImageIDs.length) {
                ImageView imageView = view.findViewById(statusImageIDs[i]);
                TextView textView = view.findViewById(statusTextIDs[i]);
                textView.setText(statusList.get(i).getStatus());
                textView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                setImageViewSize(imageView, 16);
                // An isActive of 0 draws the step as completed; any other value draws it as
                // waiting.
                if (statusList.get(i).getIsActive() == 0) {
                    imageView.setImageResource(R.drawable.ic_status_success);
                } else {
                    imageView.setImageResource(R.drawable.ic_status_waiting);
                }
                // Each step after the first turns the connector leading into it blue. With three
                // statuses, connectors 0 and 1 turn blue and connector 2 keeps the gray set by the
                // reset above.
                if (i != 0)
                    view.findViewById(statusViewIDs[i - 1]).setBackgroundColor(context.getResources().getColor(R.color.status_blue_active));
            }
        }

        // Hides the slots that no status filled. A two-status order hides the third and fourth.
        for (int i = statusList.size(); i < statusImageIDs.length; i++) {
            ImageView imageView = view.findViewById(statusImageIDs[i]);
            imageView.setVisibility(View.GONE);
            view.findViewById(statusTextIDs[i]).setVisibility(View.GONE);
        }


        String status = order.getStatus();
        // Done and rated both end the track with the done icon at 24dp. It replaces the image the
        // loop put at lastStatusIndex because this runs after the loop.
        if (status.equals("done") || status.equals("rated")) {
            ImageView imageView = view.findViewById(statusImageIDs[lastStatusIndex]);
            imageView.setImageResource(R.drawable.ic_status_done);
            setImageViewSize(imageView, 24);

            holder.tv_order_msg_one.setText(context.getResources().getString(R.string.order_done_msg_one));
            holder.tv_order_msg_two.setText(context.getResources().getString(R.string.order_done_msg_two));

        }

        // Any of the three cancellation states swaps the last shown icon for the cancel icon but
        // keeps the 16dp size from the loop. The second message line shows the order's
        // cancellation reason text.
        if (status.equals("cancelled_by_user") || status.equals("cancelled_by_driver") || status.equals("cancelled_by_admin")) {
            ImageView imageView = view.findViewById(statusImageIDs[lastStatusIndex]);
            imageView.setImageResource(R.drawable.ic_status_cancel);

            holder.tv_order_msg_one.setText(context.getResources().getString(R.string.order_cancel_msg_one));
            holder.tv_order_msg_two.setText(order.getCancelReason().getReason());
        }

    }

    /**
     * Converts dp to pixels with the screen density and rounds half up: 24 at density 2.0 gives
     * (int) 48.5 = 48 pixels, and 16 at density 1.5 gives (int) 24.5 = 24. Width and height get
     * the same value, and requestLayout applies the changed params.
     */
    private void setImageViewSize(ImageView imageView, int wh) {
        float pixel = context.getResources().getDisplayMetrics().density;
        imageView.getLayoutParams().height = (int) (wh * pixel + 0.5f);
        imageView.getLayoutParams().width = (int) (wh * pixel + 0.5f);
        imageView.requestLayout();
    }

    /**
     * Clears and refills the very list passed to the constructor, so the caller's list changes
     * too; notifyDataSetChanged then rebinds every row.
     */
    public void refreshList(ArrayList<Order> list) {
        orderList.clear();
        orderList.addAll(list);
        notifyDataSetChanged();
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return orderList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every position its own view type, so a holder is only
        // reused at the position it was made for.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Finds the header and message views once, when the row is created; status icons, labels and
     * connectors are still looked up on each bind through itemView.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;
        private final TextView tv_order_id;
        private final TextView tv_order_address;
        private final TextView tv_order_time;
        private final TextView tv_order_msg_one;
        private final TextView tv_order_msg_two;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            tv_order_id = mView.findViewById(R.id.tv_order_id);
            tv_order_address = mView.findViewById(R.id.tv_order_address);
            tv_order_time = mView.findViewById(R.id.tv_order_time);
            tv_order_msg_one = mView.findViewById(R.id.tv_order_msg_one);
            tv_order_msg_two = mView.findViewById(R.id.tv_order_msg_two);
        }

    }

}
