/*
 * Renders each offer as a product card showing the offer price, the struck-through regular price,
 * an image, cart controls and a countdown to the offer's end. Cart actions write the new amount
 * into the Product and then call the OnCartItemClickListener. That listener must be set, through
 * the constructor or setOnClickListener, before any click. Each holder owns one CountDownTimer: a
 * new bind cancels the previous one, recycling cancels it, and when it finishes the row is taken
 * out of the list through removeAt. Tapping the card opens ProductDetailsFragment in
 * content_frame.
 */
package com.lanlador.khudarji.adapters.offer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.fragments.orders.ProductDetailsFragment;
import com.lanlador.khudarji.interfaces.OnCartItemClickListener;
import com.lanlador.khudarji.models.home.offer.Offer;
import com.lanlador.khudarji.models.product.Product;
import com.lanlador.khudarji.tools.utils.FragmentUtils;
import com.lanlador.khudarji.tools.utils.MyLog;
import com.lanlador.khudarji.tools.utils.SettingsUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@SuppressLint("SetTextI18n")
public class OfferProductRecycleAdapter extends RecyclerView.Adapter<OfferProductRecycleAdapter.ViewHolder> {

    private Activity context;
    private List<Offer> offerList;
    /**
     * Every cart button calls this without a null check, so it must be set by the first click.
     */
    private OnCartItemClickListener mListener;

    public OfferProductRecycleAdapter(Activity activity, List<Offer> items) {
        this.context = activity;
        this.offerList = items;
        setHasStableIds(true);
    }

    public OfferProductRecycleAdapter(Activity activity, List<Offer> items, OnCartItemClickListener mListener) {
        this.context = activity;
        this.offerList = items;
        this.mListener = mListener;
        setHasStableIds(true);
    }

    public void setOnClickListener(OnCartItemClickListener mListener) {
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_offer_product_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Offer offer = offerList.get(position);
        final Product product = offer.getProduct();

        holder.tv_product_name.setText(product.getName());
        // Both prices are followed by a space and the R.string.SAR text.
        holder.tv_price_new.setText(offer.getPrice() + " " + context.getResources().getString(R.string.SAR));
        holder.tv_price.setText(product.getPrice() + " " + context.getResources().getString(R.string.SAR));

        // The OR adds the strike-through flag and keeps the paint flags already set.
        holder.tv_price.setPaintFlags(holder.tv_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        if (product.getImage() != null && !product.getImage().equals(""))
            SettingsUtils.loadImage(context, product.getImage(), holder.imv_product, null);

        holder.linear_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add button reports type 0 and leaves the amount unchanged.
                mListener.onAddSubProductClick(0, position, product);
            }
        });

        holder.tv_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the count shown in et_amount, not product.getAmount(), as the base. For
                // example, a field showing 3 sets the amount to 4.
                product.setAmount(Integer.parseInt(holder.et_amount.getText().toString()) + 1);

                mListener.onAddSubProductClick(0, position, product);
            }
        });

        holder.tv_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At 1, a minus sets the amount to 0 and switches back to the add button at once.
                // Otherwise it decrements, so 3 becomes 2. Either way, the minus path reports type
                // 1.
                if (Integer.parseInt(holder.et_amount.getText().toString()) == 1) {
                    product.setAmount(0);
                    holder.linear_cart.setVisibility(View.VISIBLE);
                    holder.linear_add_cart.setVisibility(View.GONE);
                }

                else
                    product.setAmount(Integer.parseInt(holder.et_amount.getText().toString()) - 1);

                mListener.onAddSubProductClick(1, position, product);
            }
        });

        // The quantity controls are shown only when the amount is at least 1, the add button
        // otherwise.
        if (product.getAmount() >= 1) {
            // Prefixing an empty string turns the int into text. setText(int) would treat the
            // number as a resource id.
            holder.et_amount.setText("" + product.getAmount());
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
                // The details screen receives the product id and the amount as it stands when
                // tapped.
                bundle.putLong("product_id", product.getPId());
                bundle.putInt("amount", product.getAmount());
                fragment.setArguments(bundle);
                FragmentUtils.replaceFragmentWithBackStack(context, fragment, R.id.content_frame);
            }
        });

        try {
            // The end time must match yyyy-MM-dd HH:mm:ss (24-hour). Locale.US keeps the parsing independent
            // of the device locale.
            DateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date timeNow = new Date();

            // A zero or negative diff makes CountDownTimer call onFinish as soon as it starts,
            // which removes the row once the layout is done.
            long diff = curFormater.parse(offer.getEndTime()).getTime() - timeNow.getTime();

            // Ticks once per second until the offer ends. The row's earlier timer stops first.
            if (holder.timer != null) holder.timer.cancel();
            holder.timer = new CountDownTimer(diff, 1000) {

                @Override
                public void onTick(long leftTimeInMilliseconds) {

                    // Splits the remaining time by removing each larger unit in turn. For example,
                    // 90061000 ms gives 1 day and leaves 3661000 ms. That gives 1 hour and leaves
                    // 61000 ms, which gives 1 minute and leaves 1000 ms, which gives 1 second.
                    long days = TimeUnit.MILLISECONDS.toDays(leftTimeInMilliseconds);
                    long daysInMilli = TimeUnit.DAYS.toMillis(days);
                    long milliesLeftAfterRemovingDays = leftTimeInMilliseconds - daysInMilli;
                    long hours = TimeUnit.MILLISECONDS.toHours(milliesLeftAfterRemovingDays);
                    long hoursInMilli = TimeUnit.HOURS.toMillis(hours);
                    long milliesLeftAfterRemovingHours = milliesLeftAfterRemovingDays - hoursInMilli;
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(milliesLeftAfterRemovingHours);
                    long minutesInMilli = TimeUnit.MINUTES.toMillis(minutes);
                    long milliesLeftAfterRemovingMinutes = milliesLeftAfterRemovingHours - minutesInMilli;
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(milliesLeftAfterRemovingMinutes);


                    // Create a DecimalFormatSymbols object for the "en_US" locale.
                    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);

                    // The "00" pattern pads each part to two digits, so the example above shows
                    // 01:01:01:01. A count above 99 days prints all of its digits.
                    NumberFormat formatter = new DecimalFormat("00", symbols);
                    holder.tv_timer.setText(formatter.format(days) + ":" + formatter.format(hours) + ":" + formatter.format(minutes) + ":" + formatter.format(seconds));

                }

                @Override
                public void onFinish() {

                    // The row's position now, not the one at bind time, and not during a layout.
                    holder.itemView.post(() -> {
                        if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION)
                            removeAt(holder.getBindingAdapterPosition());
                    });
                }
            }.start();
        } catch (ParseException e) {
            // When the end time does not parse, no timer is started for this bind.
            MyLog.debug("DateFormat:Exception", "Exception" + e);
        }

    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // Cancelling stops the timer from updating a holder that may next be bound to another
        // offer. It also stops the timer's onFinish from removing a row.
        if (holder.timer != null) holder.timer.cancel();
    }

    /**
     * Removes the entry from the list the adapter was given. The range change rebinds the
     * following rows.
     */
    public void removeAt(int pos) {
        // offerList is the list given to the constructor, so the entry also leaves the caller's
        // list, such as a category's offers. Later rows must be rebound because their click
        // listeners captured their old positions.
        offerList.remove(pos);
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, offerList.size());
    }

    @Override
    public int getItemCount() {
        return offerList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so after a removal every following row takes a new id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a holder is reused only for the same position.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;
        private final LinearLayout linear_cart, linear_add_cart;
        private final ImageView imv_product;
        private final TextView tv_product_name, tv_timer, tv_price, tv_price_new, tv_discount, tv_plus, tv_minus;
        private final EditText et_amount;
        /**
         * Countdown for the offer currently bound. It stays null until a bind parses an end time.
         */
        private CountDownTimer timer;

        private ViewHolder(View view) {
            super(view);

            this.mView = view;
            this.linear_cart = view.findViewById(R.id.linear_cart);
            this.linear_add_cart = view.findViewById(R.id.linear_add_cart);
            this.imv_product = view.findViewById(R.id.imv_product);
            this.tv_product_name = view.findViewById(R.id.tv_product_name);
            this.tv_timer = view.findViewById(R.id.tv_timer);
            this.tv_price = view.findViewById(R.id.tv_price);
            this.tv_price_new = view.findViewById(R.id.tv_price_new);
            this.tv_discount = view.findViewById(R.id.tv_discount);
            this.tv_plus = view.findViewById(R.id.tv_plus);
            this.tv_minus = view.findViewById(R.id.tv_minus);
            this.et_amount = view.findViewById(R.id.et_amount);
        }
    }

}
