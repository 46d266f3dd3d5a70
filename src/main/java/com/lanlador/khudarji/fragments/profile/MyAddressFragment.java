/*
 * Lists the signed-in user's saved addresses from the server and lets the user delete one, make
 * one the default, or add a new one picked on a map. Each server call shows a progress dialog,
 * sends the authorization header, reads "status" and "message" from the JSON reply, and on success
 * reloads the list through getMyAddresses. Adding opens a full-screen dialog whose map camera
 * centre is the chosen point. latitude and longitude are written by camera moves, location fixes
 * and address search, and are read when the new address is posted. googleMap and tv_full_address
 * are shared with that dialog, and googleMap must be set by onMapReady before anything moves the
 * camera.
 */
package com.lanlador.khudarji.fragments.profile;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanlador.khudarji.R;
import com.lanlador.khudarji.adapters.address.MyAddressRecycleAdapter;
import com.lanlador.khudarji.api.APIConstants;
import com.lanlador.khudarji.api.AppRepeatedRequest;
import com.lanlador.khudarji.custom.CustomMapView;
import com.lanlador.khudarji.models.Address;
import com.lanlador.khudarji.tools.transformers.GsonTransformer;
import com.lanlador.khudarji.tools.utils.DialogUtils;
import com.lanlador.khudarji.tools.utils.MyLog;
import com.lanlador.khudarji.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressFragment extends Fragment {
    /**
     * Request code for the fine-location permission, matched again in onRequestPermissionsResult.
     */
    private final int REQUEST_FINE_LOCATION = 150;
    /**
     * Handed to showAddAddressDialog when the permission request is granted.
     */
    private Address current_address = null;
    private RecyclerView rv_my_addresses;
    private TextView tv_no_address;
    /**
     * Map of the add-address dialog, set in onMapReady; setMapCameraPositionWithZoom and
     * setMapMarker dereference it, so they need a dialog whose map is ready.
     */
    private GoogleMap googleMap;
    /**
     * The point the new address is saved with, written by camera-idle events, location fixes and
     * search results and read by addNewAddress.
     */
    private Double latitude, longitude;
    /**
     * Points at the label in the most recently opened add dialog; getCompleteAddress writes into
     * it and addNewAddress reads it as the description.
     */
    private TextView tv_full_address;
    /**
     * Captured once in onCreateView and given to the reverse Geocoder, which runs from map and
     * location callbacks.
     */
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_address, container, false);
        mContext = getContext();
        rv_my_addresses = view.findViewById(R.id.rv_my_addresses);
        tv_no_address = view.findViewById(R.id.tv_no_address);
        // The list fetch starts as soon as the view exists; it uses rv_my_addresses and
        // tv_no_address, so they are looked up first.
        getMyAddresses();
        view.findViewById(R.id.tv_add_new_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationManager lm = (LocationManager) requireActivity().getSystemService(Context.LOCATION_SERVICE);
                // Only the network location provider is checked; if it is off, an alert is shown
                // and the dialog is not opened.
                if (lm != null && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    DialogUtils.buildAlertMessageNoGps(requireActivity());
                    return;
                }
                // When the permission is missing, checkPermissions asks for it and returns false,
                // and the dialog is then opened from onRequestPermissionsResult once the user
                // grants it.
                if (checkPermissions()) {
                    showAddAddressDialog(null);
                }
            }
        });
        view.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    /**
     * Fetches the address list with an authorized GET and rebuilds the RecyclerView from it;
     * delete, set-default and add all call this again after a successful change.
     */
    private void getMyAddresses() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);
        // Hides the empty-state text while loading, so an earlier "no address" notice does not
        // stay up; it is shown again only when the new list is empty.
        tv_no_address.setVisibility(View.GONE);
        String url = APIConstants.my_addresses;
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The spinner is dismissed before the isAdded check, so it closes even when the
                // fragment is gone.
                sweetAlertDialog.dismiss();
                if (!isAdded()) return; // the user has left this screen
                MyLog.debug("my_addresses", response.toString());
                // A reply without "message", "status" or "data" throws JSONException, which is
                // swallowed, so the previous list stays on screen.
                try {
                    String message = response.getString("message");
                    boolean status = response.getBoolean("status");
                    if (status) {
                        JSONArray jsonArray = response.getJSONArray("data");

                        ArrayList<Address> addresses = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array element is turned back into a JSON string and mapped to
                            // an Address.
                            addresses.add(GsonTransformer.transform(jsonArray.getJSONObject(i).toString(), Address.class));
                        }
                        // A new adapter is built on every load; its delete and default callbacks
                        // pass the item id as a string to the server calls below.
                        MyAddressRecycleAdapter adapter = new MyAddressRecycleAdapter(requireActivity(), addresses, new MyAddressRecycleAdapter.OnItemClickListener() {
                            @Override
                            public void onDeleteClick(Address item) {
                                deleteAddress(String.valueOf(item.getId()));
                            }

                            @Override
                            public void onDefaultClick(Address item) {
                                setDefaultAddress(String.valueOf(item.getId()));
                            }
                        });
                        rv_my_addresses.setLayoutManager(new LinearLayoutManager(getContext()));
                        rv_my_addresses.setAdapter(adapter);
                        // An empty list hides the RecyclerView and shows the notice; a non-empty
                        // one shows the list, and the notice stays hidden from the step above.
                        if (addresses.isEmpty()) {
                            rv_my_addresses.setVisibility(View.GONE);
                            tv_no_address.setVisibility(View.VISIBLE);
                        } else rv_my_addresses.setVisibility(View.VISIBLE);
                    } else {
                        // When status is false, the server's own message is shown as an error.
                        DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                MyLog.debug("my_addresses", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                if (!isAdded()) return; // the user has left this screen
                SettingsUtils.showInternetError(requireActivity(), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                MyLog.debug("my_addresses", throwable.toString() + "reeee");
                sweetAlertDialog.dismiss();
                if (!isAdded()) return; // the user has left this screen
                SettingsUtils.showInternetError(requireActivity(), throwable);
            }
        });
    }

    /**
     * Builds and shows the add-address dialog, wires its map, search field and buttons, and ties
     * the map's lifecycle to the dialog.
     */
    private void showAddAddressDialog(Address item) {
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.dialog_add_address);
        // A transparent window background lets only the layout's own background show, and
        // MATCH_PARENT makes the dialog full-screen.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // ADJUST_RESIZE shrinks the window for the keyboard, so the fields and button stay
        // reachable while typing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
        Button btn_add_address = dialog.findViewById(R.id.btn_add_address);
        EditText et_search_address = dialog.findViewById(R.id.et_search_address);
        EditText et_address_name = dialog.findViewById(R.id.et_address_name);
        ImageView imv_my_location = dialog.findViewById(R.id.imv_my_location);
        ImageView imvSearch = dialog.findViewById(R.id.imv_search);
        // Re-pointed at this dialog's label, so reverse-geocoded text lands in the dialog that is
        // open now.
        tv_full_address = dialog.findViewById(R.id.tv_full_address);
        CustomMapView mapView = dialog.findViewById(R.id.map);
        // The map sits inside a Dialog, not in the fragment's own layout, so nothing forwards
        // lifecycle calls to it. onCreate and onResume are called by hand so the map renders while
        // the dialog is open, and dismissing the dialog pauses and destroys it.
        mapView.onCreate(dialog.onSaveInstanceState());
        mapView.onResume();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mapView.onPause();
                mapView.onDestroy();
            }
        });
        // Maps are initialised before getMapAsync so that camera and marker factories can be used
        // in the callbacks.
        MapsInitializer.initialize(getContext());
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Stored in the field because the location fix and address search move the camera
                // through setMapCameraPositionWithZoom, which reads this field.
                MyAddressFragment.this.googleMap = googleMap;
                // Asks for a fix as soon as the map is ready, so the dialog opens centred on the
                // user; the locate icon repeats the same request.
                getMyLocation();
                imv_my_location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getMyLocation();
                    }
                });
                MyAddressFragment.this.googleMap.getUiSettings().setZoomControlsEnabled(true);
                // Each time the camera stops, after a user pan or after an animated move, its
                // centre becomes the chosen point and is reverse-geocoded. The camera target, not
                // a marker, defines the address.
                MyAddressFragment.this.googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        // Logged before the fields are updated, so this shows the previous point.
                        MyLog.debug("onCameraIdle", latitude + "**" + longitude);
                        latitude = MyAddressFragment.this.googleMap.getCameraPosition().target.latitude;
                        longitude = MyAddressFragment.this.googleMap.getCameraPosition().target.longitude;
                        getCompleteAddress(latitude, longitude);
                    }
                });
            }
        });
        et_search_address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                SettingsUtils.setEditTextEmptyError(requireActivity(), et_search_address);
                boolean handled = false;
                // Handled only for the keyboard's search action with non-blank trimmed text;
                // otherwise false is returned and the system handles the key.
                if (!TextUtils.isEmpty(et_search_address.getText().toString().trim()) &&
                        i == EditorInfo.IME_ACTION_SEARCH) {
                    setSearchClick(et_search_address);
                    handled = true;
                }
                return handled;
            }
        });
        imvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsUtils.setEditTextEmptyError(requireActivity(), et_search_address);
                // The search icon tests the untrimmed text, so unlike the keyboard path a
                // spaces-only query still searches.
                if (!TextUtils.isEmpty(et_search_address.getText().toString())) {
                    setSearchClick(et_search_address);
                }
            }
        });

        btn_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsUtils.setEditTextEmptyError(requireActivity(), et_address_name);
                if (!TextUtils.isEmpty(et_address_name.getText().toString())) {
                    // is_default is sent as 0, so addresses added here are not made the default.
                    addNewAddress(dialog,et_address_name.getText().toString(), 0);
                }
            }
        });
        // Both close controls dismiss the dialog, which fires the listener that pauses and
        // destroys the map.
        dialog.findViewById(R.id.imv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Geocodes the query, moving the camera when a match exists, then hides the keyboard from the
     * search field's window.
     */
    private void setSearchClick(EditText et_search_address) {
        getLatLonFromAddress(et_search_address.getText().toString());
        InputMethodManager inputManager = (InputMethodManager) requireContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(et_search_address.getWindowToken(), 0);
    }
    /**
     * Posts the new address as JSON: the typed name, the geocoded label as description, the
     * current latitude and longitude as strings, and is_default. On success it closes the dialog
     * and reloads the list.
     */
    private void addNewAddress(Dialog dialog,String name, int becomeDefault) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);
        String url = APIConstants.add_delete_new_address;
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("name", name);
            jsonParam.put("description", tv_full_address.getText().toString());
            // Coordinates go as strings, for example latitude 24.7136 is sent as "24.7136".
            jsonParam.put("lat", String.valueOf(latitude));
            jsonParam.put("lng", String.valueOf(longitude));
            jsonParam.put("is_default", String.valueOf(becomeDefault));
            // Encoded as UTF-8 so the Arabic description from the Geocoder keeps its characters.
            StringEntity entity = new StringEntity(jsonParam.toString(), "UTF-8");
            client.post(requireActivity(), url, entity, APIConstants.Content_Type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    MyLog.debug("add_delete_new_address", response.toString());
                    sweetAlertDialog.dismiss();
                    try {
                        String message = response.getString("message");
                        boolean status = response.getBoolean("status");

                        if (status) {
                            // The dialog is closed only on success, so after an error the user can
                            // retry with the name still filled in.
                            dialog.dismiss();
                            DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.SUCCESS_TYPE, message);
                            getMyAddresses();
                        } else {
                            DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
                        }
                    } catch (Exception e) {
                        MyLog.debug("add_delete_new_address", "catch");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    MyLog.debug("add_delete_new_address", throwable.toString() + "reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(requireActivity(), throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    MyLog.debug("add_delete_new_address", throwable.toString() + "reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(requireActivity(), throwable);
                }
            });
        } catch (Exception ignore) {

        }
    }

    /**
     * Sends a DELETE with a JSON body holding address_id to the same endpoint used for adding; the
     * HTTP method tells the two apart. On success the list is reloaded.
     */
    private void deleteAddress(String addressId) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);
        String url = APIConstants.add_delete_new_address;
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("address_id", addressId);
            StringEntity entity = new StringEntity(jsonParam.toString(), "UTF-8");
            // The AsyncHttpClient overload of delete that takes an entity, since the id travels in
            // the body, not the URL.
            client.delete(requireActivity(), url, entity, APIConstants.Content_Type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    MyLog.debug("delete_new_address", response.toString());
                    sweetAlertDialog.dismiss();
                    try {
                        String message = response.getString("message");
                        boolean status = response.getBoolean("status");

                        if (status) {
                            DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.SUCCESS_TYPE, message);
                            getMyAddresses();
                        } else {
                            DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
                        }
                    } catch (Exception e) {
                        MyLog.debug("delete_new_address", "catch");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    MyLog.debug("delete_new_address", throwable.toString() + "reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(requireActivity(), throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    MyLog.debug("delete_new_address", throwable.toString() + "reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(requireActivity(), throwable);
                }
            });
        } catch (Exception ignore) {

        }
    }

    /**
     * Posts address_id to the make-default endpoint and, on success, reloads the list so the
     * adapter shows the new default.
     */
    private void setDefaultAddress(String addressId) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
        DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);
        String url = APIConstants.make_default_address;
        AsyncHttpClient client = new AsyncHttpClient();
        AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("address_id", addressId);
            StringEntity entity = new StringEntity(jsonParam.toString(), "UTF-8");
            client.post(requireActivity(), url, entity, APIConstants.Content_Type, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    MyLog.debug("delete_new_address", response.toString());
                    sweetAlertDialog.dismiss();
                    try {
                        String message = response.getString("message");
                        boolean status = response.getBoolean("status");

                        if (status) {
                            DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.SUCCESS_TYPE, message);
                            getMyAddresses();
                        } else {
                            DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
                        }
                    } catch (Exception e) {
                        MyLog.debug("delete_new_address", "catch");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    MyLog.debug("delete_new_address", throwable.toString() + "reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(requireActivity(), throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    MyLog.debug("delete_new_address", throwable.toString() + "reeee");
                    sweetAlertDialog.dismiss();
                    SettingsUtils.showInternetError(requireActivity(), throwable);
                }
            });
        } catch (Exception ignore) {

        }
    }

    /**
     * Each call registers a LocationCallback on the calling thread's looper, which is the main
     * thread here because calls come from onMapReady or a click. Its first fix recentres the camera
     * and re-geocodes the address, and then the callback is removed.
     */
    private void getMyLocation() {
        MyLog.debug("getMyLocation", "1");
        // Balanced-power accuracy is enough to centre the map; the user refines the point by
        // panning.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity());
        LocationCallback mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // One fix is enough: the camera then follows the user's panning alone.
                mFusedLocationClient.removeLocationUpdates(this);

                // getLastLocation is the newest fix in the delivered batch.
                latitude = locationResult.getLastLocation().getLatitude();
                longitude = locationResult.getLastLocation().getLongitude();
                // The animated camera move also ends in onCameraIdle, which re-reads the centre
                // and geocodes it again.
                setMapCameraPositionWithZoom();
                getCompleteAddress(latitude, longitude);
            }
        };


        // Looper.myLooper gives the main looper here, so the callback can touch the map and views
        // directly.
        mFusedLocationClient.requestLocationUpdates(
                mLocationRequest, mLocationCallback, Looper.myLooper());
    }

    /**
     * Returns true only when fine location is already granted; otherwise it asks through the
     * fragment, so the answer arrives in this fragment's onRequestPermissionsResult.
     */
    private boolean checkPermissions() {
        if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_FINE_LOCATION);
            return false;
        }
        return true;
    }

    /**
     * Reverse-geocodes one result in Arabic and shows its first address line in the dialog, with
     * the comma-separated parts reordered. On IOException or no result, the label keeps its
     * previous text.
     */
    private void getCompleteAddress(Double latitude, Double longitude) {
        try {
            Geocoder geocoder = new Geocoder(mContext, new Locale("ar"));
            List<android.location.Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                android.location.Address fetchedAddress = addresses.get(0);
                String strAddress = fetchedAddress.getAddressLine(0);
                String strReverseAddress = "";
                String[] splitted_add = strAddress.split("،");
                // Reverse the comma-separated parts, leaving out the last one
                if (strAddress.contains("،") && splitted_add.length >= 2) {
                    for (int i = splitted_add.length - 2; i >= 0; i--) {
                        strReverseAddress += splitted_add[i] + "، ";
                    }
                    strAddress = strReverseAddress;
                }
                // Strips the separator and space that the loop leaves at the end, turning " B، A،
                // " into " B، A".
                if (strAddress.endsWith("، ")) {
                    strAddress = strAddress.substring(0, strAddress.length() - 2);
                }
                tv_full_address.setText(strAddress);
                MyLog.debug("My Current loction address", strAddress);
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Forward-geocodes the typed text, asking for up to five matches and using the first. It moves
     * the camera there, and onCameraIdle then fills in the address label.
     */
    private void getLatLonFromAddress(String strAddress) {
        Geocoder coder = new Geocoder(requireActivity(), Locale.getDefault());
        List<android.location.Address> address;
        try {
            address = coder.getFromLocationName(strAddress, 5);
            if (address != null && address.size() > 0) {
                latitude = address.get(0).getLatitude();
                longitude = address.get(0).getLongitude();
                setMapCameraPositionWithZoom();
            } else {
                // An empty result and an I/O failure both show the same no-result toast.
                Toast.makeText(requireActivity(), getResources().getString(R.string.no_address_result_found), Toast.LENGTH_SHORT).show();
            }
        } catch (IOException ex) {
            Toast.makeText(requireActivity(), getResources().getString(R.string.no_address_result_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the point, clears everything drawn on the map, drops one marker there, and
     * reverse-geocodes it into the address label.
     */
    private void setMapMarker(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        LatLng coordinate = new LatLng(this.latitude, this.longitude);
        googleMap.clear();
        MarkerOptions markerOptions = new MarkerOptions().position(coordinate);
        googleMap.addMarker(markerOptions);
        getCompleteAddress(this.latitude, this.longitude);
        MyLog.debug("address", this.latitude + "**" + this.longitude);
    }

    private void setMapCameraPositionWithZoom() {
        LatLng latLng = new LatLng(latitude, longitude);
        // Zoom 16 is street level; the new target becomes the chosen point when onCameraIdle fires
        // after the animation.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(16)                   // Sets the zoom
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_FINE_LOCATION) {
            // An empty grantResults, which comes back when the request is interrupted, is treated
            // as a denial and shows the toast.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On grant, the add dialog opens as it would have from the add-address click.
                showAddAddressDialog(current_address);
            } else {
                Toast.makeText(requireActivity(), getResources().getString(R.string.location_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
