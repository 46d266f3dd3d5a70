/*
 * Shows a list of saved addresses, each row with its name and description, a default-address radio
 * button, a collapsible edit/delete panel and a small map centred on the address coordinates. Rows
 * are inflated in onCreateViewHolder and wired in onBindViewHolder. There, each click handler
 * captures the bound position and passes the matching Address to the OnItemClickListener supplied
 * by the caller. The adapter reads the caller's list directly, so changes to that list need a
 * matching notify call.
 */
package com.lanlador.khudarji.adapters.address;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanlador.khudarji.R;
import com.lanlador.khudarji.models.Address;

import java.util.List;

public class MyAddressRecycleAdapter
    extends RecyclerView.Adapter<MyAddressRecycleAdapter.ViewHolder> {

  private final List<Address> addressList;
  private OnItemClickListener mListener;

  private Activity context;

  /**
   * Position whose radio button was last tapped; -1 until the first tap.
   */
  private int row_index = -1;

  public MyAddressRecycleAdapter(Activity context, List<Address> addressList, OnItemClickListener mListener) {
    this.context = context;
    this.addressList = addressList;
    this.mListener = mListener;

    // Together with getItemId returning the position, an item's stable id is simply its index, so
    // ids follow positions rather than addresses.
    setHasStableIds(true);
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    View view;

    view =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_my_address_row, parent, false);

    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, final int position) {

    // Name and description share one text view, split over two lines.
    holder.tv_address_desc.setText(addressList.get(position).getName() + "\n" + addressList.get(position).getDescription());

    if (row_index == position) {
      holder.radio_default_address.setChecked(true);
    }
    else {
      holder.radio_default_address.setChecked(false);
    }

    if (addressList.get(position).getIsDefault() == 1) {
      holder.radio_default_address.setChecked(true);
    }
    else {
      holder.radio_default_address.setChecked(false);
    }

    holder.mView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Whether a row is expanded is kept only in the panel's visibility: a tap on an open panel
        // collapses it and points the arrow left, otherwise it opens it and points the arrow down.
        if(holder.linear_edit_delete.getVisibility() == View.VISIBLE) {
          holder.imv_arrow.setImageResource(R.drawable.ic_keyboard_arrow_left_gray);

          holder.linear_edit_delete.setVisibility(View.GONE);
        }
        else {
          holder.imv_arrow.setImageResource(R.drawable.ic_keyboard_arrow_down_gray);

          holder.linear_edit_delete.setVisibility(View.VISIBLE);
        }
      }
    });

    holder.radio_default_address.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Records the tapped row and rebinds every row before the listener receives the address.
        row_index = position;
        notifyDataSetChanged();

        mListener.onDefaultClick(addressList.get(position));
      }
    });

    holder.tv_delete_address.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mListener.onDeleteClick(addressList.get(position));
      }
    });

    // Updates the location and zoom of the MapView
    holder.mapView.getMapAsync(new OnMapReadyCallback() {
      @Override
      public void onMapReady(GoogleMap googleMap) {

        googleMap.getUiSettings().setZoomControlsEnabled(true);

        // Latitude and longitude are stored as strings, so a null or non-numeric value makes
        // parseDouble throw inside this map callback.
        LatLng mapPosition = new LatLng(Double.parseDouble(addressList.get(position).getLatitude()), Double.parseDouble(addressList.get(position).getLongitude()));

        googleMap.addMarker(new MarkerOptions().position(mapPosition));

        // Moves the camera to the marker with an animation at a fixed zoom level of 16.
        CameraPosition googlePlex = new CameraPosition.Builder()
            .target(mapPosition)
            .zoom(16)
            .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(googlePlex));
      }
    });
  }


  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    // Each position gets its own view type, so RecyclerView never reuses one row's views for
    // another position; onCreateViewHolder ignores the viewType value.
    return position;
  }

  @Override
  public int getItemCount() {
    return addressList.size();
  }

  class ViewHolder extends RecyclerView.ViewHolder {

    private final View mView;

    private final TextView tv_address_desc, tv_edit_address, tv_delete_address;
    private final MapView mapView;
    private final RadioButton radio_default_address;
    private final LinearLayout linear_edit_delete;
    private final ImageView imv_arrow;

    private ViewHolder(View view) {

      super(view);

      mView = view;

      linear_edit_delete = mView.findViewById(R.id.linear_edit_delete);

      // declare xml ids.
      tv_address_desc = mView.findViewById(R.id.tv_address_desc);
      tv_edit_address = mView.findViewById(R.id.tv_edit_address);
      tv_delete_address = mView.findViewById(R.id.tv_delete_address);

      radio_default_address = mView.findViewById(R.id.radio_default_address);

      imv_arrow = mView.findViewById(R.id.imv_arrow);

      mapView = mView.findViewById(R.id.mapView);
      // Initialise the MapView
      mapView.onCreate(null);
      mapView.onResume();
    }
  }

  /**
   * Callbacks for the two row actions. The delete callback only reports the tap, and removing the
   * item is left to the listener.
   */
  public interface OnItemClickListener {
    void onDefaultClick(Address item);
    void onDeleteClick(Address item);
  }
}
