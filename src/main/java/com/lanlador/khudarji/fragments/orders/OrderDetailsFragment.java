/*
 * Shows one order's details and lets the user act on it: pay, change the payment method, rate,
 * cancel, call the driver, open support chat or view the bill. onViewCreated reads order_id from
 * the arguments and calls getOrderDetails, whose success handler fills each section of the screen
 * and wires the buttons to dialog builders; those dialogs in turn call the matching request
 * method. The request methods share one pattern: show a loading SweetAlertDialog, send a request
 * with an authorization header through AsyncHttpClient, dismiss the loader in the handler and,
 * except for the bill request, read the response's status flag and message. The fields
 * payment_type and cancel_reason_id carry the user's picks from the change-payment and cancel
 * dialogs into the requests that send them, and paymentMethodsIdHash lists the payment rows that
 * setPaymentVisibility and setPaymentMethodSelected both reset.
 */
package com.lanlador.khudarji.fragments.orders;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.hedgehog.ratingbar.RatingBar;
import com.lanlador.khudarji.R;
import com.lanlador.khudarji.adapters.order.OrderMoreProductRecycleAdapter;
import com.lanlador.khudarji.adapters.order.OrderProductRecycleAdapter;
import com.lanlador.khudarji.adapters.order.OrderTotalRecycleAdapter;
import com.lanlador.khudarji.api.APIConstants;
import com.lanlador.khudarji.api.AppRepeatedRequest;
import com.lanlador.khudarji.custom.CustomMapView;
import com.lanlador.khudarji.databinding.FragmentOrderDetailsBinding;
import com.lanlador.khudarji.fragments.home.MyOrdersFragment;
import com.lanlador.khudarji.models.order.CancelReason;
import com.lanlador.khudarji.models.order.Order;
import com.lanlador.khudarji.models.order.Product;
import com.lanlador.khudarji.models.order.Status;
import com.lanlador.khudarji.payment.HyperPayMethod;
import com.lanlador.khudarji.tools.transformers.GsonTransformer;
import com.lanlador.khudarji.tools.utils.DialogUtils;
import com.lanlador.khudarji.tools.utils.FragmentUtils;
import com.lanlador.khudarji.tools.utils.MyLog;
import com.lanlador.khudarji.tools.utils.SettingsUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsFragment extends Fragment {
	/**
	 * View binding for the fragment layout, created in onCreateView and used by every later method
	 * and network callback to reach the screen's views.
	 */
	private FragmentOrderDetailsBinding binding;
	/**
	 * Id of the order to show, taken from the fragment arguments and sent as the only field of the
	 * details request.
	 */
	private Long order_id;
	
	/**
	 * The status track has four dots, each with an image and a label, joined by three lines; line
	 * k sits between dot k and dot k+1, so the indexes of these arrays must stay in step with that
	 * layout.
	 */
	private final int [] statusImageIDs = {
			R.id.imv_status1, R.id.imv_status2, R.id.imv_status3, R.id.imv_status4
	};
	private final int [] statusTextIDs = {
			R.id.tv_status1, R.id.tv_status2, R.id.tv_status3, R.id.tv_status4
	};
	private final int [] statusViewIDs = {
			R.id.view_status1, R.id.view_status2, R.id.view_status3
	};
	/**
	 * Maps each payment row in both the screen layout and the change-payment dialog to the key the
	 * server uses; the two card rows share "credit_cards". Any view passed to setPaymentVisibility
	 * or setPaymentMethodSelected must contain all seven ids, because each one is looked up and
	 * changed without a null check.
	 */
	private HashMap<Integer, String> paymentMethodsIdHash = new HashMap<Integer,String>() {{
		put(R.id.linear_cash, "cash");
		put(R.id.linear_mada, "mada");
		put(R.id.linear_stc_pay, "stc_pay");
		put(R.id.linear_visa, "credit_cards");
		put(R.id.linear_mastercard, "credit_cards");
		put(R.id.linear_mada_online, "mada_online");
		put(R.id.linear_wallet, "wallet");
	}};
	/**
	 * Id of the reason last tapped in the cancel dialog; it stays 0 until a reason is tapped and
	 * keeps its value across later openings of that dialog in the same fragment.
	 */
	private int cancel_reason_id = 0;
	/**
	 * Payment key picked in the change-payment dialog and sent by changePaymentMethod; the order
	 * load does not change it, because getOrderDetails uses a local variable of the same name.
	 */
	private String payment_type = "cash";

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToParent is false because the fragment framework adds the returned root view to
		// the container itself.
		binding = FragmentOrderDetailsBinding.inflate(inflater,container,false);
		return binding.getRoot();
	}
	
	@Override
	public void onDestroyView() {
		// The map was created and resumed by hand in onViewCreated, so it is released by hand.
		binding.mapView.onPause();
		binding.mapView.onDestroy();
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//*****************Google map*******************//
		CustomMapView mapView = view.findViewById(R.id.mapView);
		// Forwards the fragment's create and resume steps to the map view by hand; this is the
		// same view as binding.mapView, which onDestroyView pauses and destroys.
		mapView.onCreate(savedInstanceState);
		mapView.onResume();
		// Initializes the maps library so the camera update factory used later in getMapAsync is
		// ready.
		MapsInitializer.initialize(requireActivity());
		//*****************Google map*******************//
		
		Bundle arguments = getArguments();
		// Without arguments no request is made and the screen keeps its layout defaults; a Bundle
		// without the key gives getLong's default of 0.
		if (arguments != null) {
			order_id = arguments.getLong("order_id");
			getOrderDetails();
		}
		binding.imvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Back does not pop the stack; it puts a new orders list fragment into
				// content_frame through FragmentUtils.
				FragmentUtils.replaceFragmentWithBackStack(requireActivity(),
						new MyOrdersFragment(),R.id.content_frame);
			}
		});
	}
	
	//API Calls
	private void getOrderDetails(){
		// Loads the order and builds the whole screen from it. The loader is shown before the
		// request and dismissed first thing in each callback, so it closes whatever the response
		// holds.
		SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireActivity(), SweetAlertDialog.PROGRESS_TYPE);
		DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);
		
		String URL = APIConstants.order_details;
		AsyncHttpClient client = new AsyncHttpClient();
		AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
		MyLog.debug("order_details", URL);
		
		try {
			JSONObject obj = new JSONObject();
			// The request body is a single JSON object, for example {"order_id":42}.
			obj.put("order_id", order_id);

			MyLog.debug("order_details",obj.toString());
			StringEntity entity = new StringEntity(obj.toString(), "UTF-8");
			client.post(requireActivity(), URL, entity, APIConstants.Content_Type,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							MyLog.debug("order_details",response.toString());
							// Dismissed before parsing so a parse error caught below still leaves
							// the loader closed.
							sweetAlertDialog.dismiss();
							try {
								// The message is read before the status flag, so a response
								// without a "message" field throws into the catch below and
								// nothing on the screen is filled.
								String message = response.getString("message");
								if(response.getBoolean("status")){
									// The "data" field is read as a string and turned into an
									// Order by Gson; everything below reads from this one object.
									Order order = GsonTransformer.transform(response.getString("data"), Order.class);
									binding.tvOrderId.setText("#" + order.getId());
									binding.tvOrderDateTime.setText(getResources().getString(R.string.requested) + " " + order.getCreatedAt());
									binding.tvOrderDeliveryTime.setText(getResources().getString(R.string.delivery) + " " + order.getDeliveryDate() + " " + order.getDeliveryTime());
									//Setup Products recyclerview
									binding.rvOrderProducts.setLayoutManager(new LinearLayoutManager(requireActivity(),RecyclerView.HORIZONTAL,false));
									OrderProductRecycleAdapter productRecycleAdapter = new OrderProductRecycleAdapter(requireActivity(),order.getProducts());
									binding.rvOrderProducts.setAdapter(productRecycleAdapter);
									binding.tvMoreOrderProducts.setOnClickListener(view -> showMoreOrderProductsDialog(order.getProducts()));
									//Order totals
									ArrayList priceDetails = order.getPriceDetails();
									MyLog.debug("totals","" + priceDetails.size());
									binding.rvOrderTotals.setLayoutManager(new LinearLayoutManager(requireActivity()));
									OrderTotalRecycleAdapter totalRecycleAdapter = new OrderTotalRecycleAdapter(requireActivity(),priceDetails);
									binding.rvOrderTotals.setAdapter(totalRecycleAdapter);
									// Nested scrolling is turned off so the totals list scrolls
									// with its parent instead of on its own.
									binding.rvOrderTotals.setNestedScrollingEnabled(false);
									//Setup Payment
									MyLog.debug("payment_method", order.getPaymentMethod());
									// This local shadows the payment_type field, so loading an
									// order never changes what the change-payment dialog will
									// send.
									String payment_type = order.getPaymentMethod();
									// default is placed before case "cash" and falls through into
									// it, so any key with no case of its own, for example "bank",
									// shows the cash row. Both card keys show the visa row. A null
									// method makes the switch throw, which lands in the catch
									// below and stops the rest of the setup.
									switch (payment_type){
										default:
										case "cash":
											setPaymentVisibility(binding.getRoot(),R.id.linear_cash);
											break;
										case "mada":
											setPaymentVisibility(binding.getRoot(),R.id.linear_mada);
											break;
										case "stc_pay":
											setPaymentVisibility(binding.getRoot(),R.id.linear_stc_pay);
											break;
										case "credit_cards":
											setPaymentVisibility(binding.getRoot(),R.id.linear_visa);
											break;
										case "mada_online":
											setPaymentVisibility(binding.getRoot(),R.id.linear_mada_online);
											break;
										case "wallet":
											setPaymentVisibility(binding.getRoot(),R.id.linear_wallet);
											break;
									}
									//Show selected location on map
									binding.mapView.getMapAsync(googleMap -> {
										googleMap.getUiSettings().setZoomControlsEnabled(true);
										LatLng latLng = new LatLng(Double.parseDouble(order.getAddress().getLatitude()), Double.parseDouble(order.getAddress().getLongitude()));
										googleMap.addMarker(new MarkerOptions().position(latLng));
										googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(
												new CameraPosition.Builder().target(latLng).zoom(15).build()));
									});

									String status = order.getStatus();
									MyLog.debug("status",status);
									//Order not paid yet
									if(status.equals("waiting_for_payment")){
										binding.btnPayNow.setVisibility(View.VISIBLE);
										binding.btnChangePaymentMethod.setVisibility(View.VISIBLE);
									}
									// Pay now hands the whole order to
									// HyperPayMethod.openOrderPaymentActivity.
									binding.btnPayNow.setOnClickListener(view -> HyperPayMethod.openOrderPaymentActivity(requireActivity(),order));
									binding.btnChangePaymentMethod.setOnClickListener(view -> showChangePaymentMethodDialog(order));
									//User used Have a Question? Contact support OR Driver Chat
									if(status.equals("done")){//User can rate
										binding.linearHaveQuestion.setVisibility(View.GONE);
										binding.btnRate.setVisibility(View.VISIBLE);
									}
									else if(status.equals("rated")){//User already rated can't rate again
										binding.linearHaveQuestion.setVisibility(View.GONE);
									}
									binding.btnRate.setOnClickListener(view -> showRateOrderDialog(order));
									//Order cancel for pending approved
									if(status.equals("pending") || status.equals("approved") || status.equals("processing") || status.equals("driver_accepted")){
										//User can cancel
									}else {
										binding.btnCancelOrder.setVisibility(View.GONE);
									}
									binding.btnCancelOrder.setOnClickListener(view -> getCancelReasons(order));
									binding.btnPrintOrderBill.setOnClickListener(view->getOrderPdf(order.getSlug()));
									//Setup order status
									List<Status> statuses = order.getStatuses();
									int lastStatus = statuses.size() - 1;
									for(int i = 0; i < statuses.size(); i++){
										ImageView img = binding.getRoot().findViewById(statusImageIDs[i]);
										TextView txt = binding.getRoot().findViewById(statusTextIDs[i]);
										txt.setText(statuses.get(i).getStatus());
										//Order status is done
										if(statuses.get(i).getIsActive() == 0){
											img.setImageResource(R.drawable.ic_status_success);
										}else {//show order is current status
											img.setImageResource(R.drawable.ic_status_waiting);
										}
										//active the lines
										if(i != 0){
											View view = binding.getRoot().findViewById(statusViewIDs[i - 1]);
											view.setBackgroundColor(getResources().getColor(R.color.status_blue_active));
										}
									}
									//hide other dots
									for(int i = statuses.size(); i < statusImageIDs.length; i++){
										ImageView img = binding.getRoot().findViewById(statusImageIDs[i]);
										img.setVisibility(View.GONE);
									}
									//Add style for done orders
									if(status.equals("done") || status.equals("rated")){
										ImageView img = binding.getRoot().findViewById(statusImageIDs[lastStatus]);
										img.setImageResource(R.drawable.ic_status_done);
										setImageViewSize(img, 24);
										binding.tvOrderMsgOne.setText(getResources().getString(R.string.order_done_msg_one));
										binding.tvOrderMsgTwo.setText(getResources().getString(R.string.order_done_msg_two));
										binding.btnPrintOrderBill.setVisibility(View.VISIBLE);
									}
									//Add style for canceled orders
									if(status.equals("cancelled_by_user")
										|| status.equals("cancelled_by_driver")
										|| status.equals("cancelled_by_admin"))
									{
										ImageView img = binding.getRoot().findViewById(statusImageIDs[lastStatus]);
										img.setImageResource(R.drawable.ic_status_cancel);
										binding.tvOrderMsgOne.setText(getResources().getString(R.string.order_cancel_msg_one));
										binding.tvOrderMsgTwo.setText(order.getCancelReason().getReason());
									}

									//Setup Chat Button
									binding.btnSupportChat.setOnClickListener(view -> {
										//Open webview chat support
										DialogUtils.showWebViewDialog(requireActivity(), "https://shop.example/api/mobile_support");
									});
									// Calls the driver's phone when a driver is assigned;
									// otherwise a short toast says there is no driver yet.
									binding.btnDriverChat.setOnClickListener(view -> {
										//open call Driver
										if(order.getDriver() != null){
											SettingsUtils.callMobile(requireActivity(),order.getDriver().getPhone());
										}else{
											Toast.makeText(requireActivity(),getResources().getString(R.string.no_driver_yet),Toast.LENGTH_SHORT).show();
										}
									});
								}
								else {
									// A false status flag shows the server's message in an error
									// dialog and leaves the screen unfilled.
									DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
								}
							} catch (Exception ex) {
								// Any exception while filling the screen, including from Gson or a
								// missing field, ends setup here and is only logged.
								MyLog.debug("order_details", "catch");
							}

						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							MyLog.debug("order_details", throwable.toString() + "reeee");
							sweetAlertDialog.dismiss();
							SettingsUtils.showInternetError(requireActivity(),throwable);
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							MyLog.debug("order_details", throwable.toString() + "reeee");
							sweetAlertDialog.dismiss();
							SettingsUtils.showInternetError(requireActivity(),throwable);
						}
					});
		} catch (Exception e) {
			// Reached when building the JSON body or the string entity throws before the request
			// is sent; the loader opened above is not dismissed on this path.
			MyLog.debug("order_details", "catch: " + e.toString());
		}
	}
	
	/**
	 * Records the chosen key in the payment_type field, clears the background of every payment row
	 * in the dialog, then gives the tapped row the green border, so exactly one row looks selected
	 * after each call.
	 */
	private void setPaymentMethodSelected(Dialog popupView,String payment,int id){
		payment_type = payment;
		MyLog.debug("payment_type",payment_type);
		Set<Integer> keySet = paymentMethodsIdHash.keySet();
		for(int layout_id : keySet){
			LinearLayout linearLayout = popupView.findViewById(layout_id);
			linearLayout.setBackground(null);
		}
		LinearLayout selectedLayout = popupView.findViewById(id);
		selectedLayout.setBackground(getResources().getDrawable(R.drawable.stork_round_rect_green_8dp));
	}
	
	/**
	 * Hides every payment row in the given view, then shows and borders only the row with the
	 * given id, so the screen shows a single payment method.
	 */
	private void setPaymentVisibility(View view,int id){
		Set<Integer> keySet = paymentMethodsIdHash.keySet();
		for(int layout_id : keySet){
			LinearLayout linearLayout = view.findViewById(layout_id);
			linearLayout.setVisibility(View.GONE);
		}
		LinearLayout selectedLayout = view.findViewById(id);
		selectedLayout.setVisibility(View.VISIBLE);
		selectedLayout.setBackgroundResource(R.drawable.stork_round_rect_green_8dp);
	}
	
	/**
	 * Opens the change-payment dialog with the order's current method highlighted. The wallet
	 * option is hidden, so wallet is not offered as a new choice.
	 */
	private void showChangePaymentMethodDialog(Order order) {
		Dialog popupView = DialogUtils.setupCustomDialog(requireActivity(), R.layout.dialog_change_paymet_method);
		//Disable change wallet
		popupView.findViewById(R.id.view_wallet).setVisibility(View.GONE);
		
		payment_type = order.getPaymentMethod();
		// The switch also sets the payment_type field. Keys without a case, such as "wallet", fall
		// through to cash, so opening the dialog for a wallet order preselects cash and would send
		// "cash" if saved unchanged.
		switch (payment_type){
			default:
			case "cash":
				setPaymentMethodSelected(popupView,"cash",R.id.linear_cash);
				break;
			case "mada":
				setPaymentMethodSelected(popupView,"mada",R.id.linear_mada);
				break;
			case "stc_pay":
				setPaymentMethodSelected(popupView,"stc_pay",R.id.linear_stc_pay);
				break;
			case "credit_cards":
				setPaymentMethodSelected(popupView,"credit_cards",R.id.linear_visa);
				break;
			case "mada_online":
				setPaymentMethodSelected(popupView,"mada_online",R.id.linear_mada_online);
				break;
		}
		
		popupView.findViewById(R.id.linear_cash).setOnClickListener(view -> setPaymentMethodSelected(popupView,"cash",R.id.linear_cash));
		popupView.findViewById(R.id.linear_mada).setOnClickListener(view -> setPaymentMethodSelected(popupView,"mada",R.id.linear_mada));
		popupView.findViewById(R.id.linear_stc_pay).setOnClickListener(view -> setPaymentMethodSelected(popupView,"stc_pay",R.id.linear_stc_pay));
		popupView.findViewById(R.id.linear_visa).setOnClickListener(view -> setPaymentMethodSelected(popupView,"credit_cards",R.id.linear_visa));
		// The mastercard row highlights itself but records the same "credit_cards" key as the visa
		// row.
		popupView.findViewById(R.id.linear_mastercard).setOnClickListener(view -> setPaymentMethodSelected(popupView,"credit_cards",R.id.linear_mastercard));
		popupView.findViewById(R.id.linear_mada_online).setOnClickListener(view -> setPaymentMethodSelected(popupView,"mada_online",R.id.linear_mada_online));
		
		// Saving sends whatever payment_type holds at that moment: the preselection or the last
		// row tapped.
		popupView.findViewById(R.id.btn_edit).setOnClickListener(view -> changePaymentMethod(popupView,order));
		popupView.findViewById(R.id.dismiss).setOnClickListener(view -> popupView.dismiss());
	}
	
	/**
	 * Sends the order's slug and the chosen payment key; on success it updates the screen in place
	 * instead of reloading the order.
	 */
	private void changePaymentMethod(Dialog popupView,Order order) {
		SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireActivity(), SweetAlertDialog.PROGRESS_TYPE);
		DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);
		
		String URL = APIConstants.change_payment;
		AsyncHttpClient client = new AsyncHttpClient();
		AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
		MyLog.debug("change_payment", URL);
		
		try {
			JSONObject obj = new JSONObject();
			obj.put("slug", order.getSlug());
			obj.put("payment_method", payment_type);
			
			MyLog.debug("change_payment",obj.toString());
			StringEntity entity = new StringEntity(obj.toString(), "UTF-8");
			client.post(requireActivity(), URL, entity, APIConstants.Content_Type,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							MyLog.debug("change_payment",response.toString());
							sweetAlertDialog.dismiss();
							try {
								String message = response.getString("message");
								if(response.getBoolean("status")){
									// The dialog is closed only on success, so after a server
									// error the user can pick again and retry.
									popupView.dismiss();
									//Success Done!
									DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.SUCCESS_TYPE, message);
									//update payment
									binding.btnPayNow.setVisibility(View.GONE);
									binding.btnChangePaymentMethod.setVisibility(View.GONE);
									switch (payment_type){
										default:
										case "cash":
											setPaymentVisibility(binding.getRoot(),R.id.linear_cash);
											break;
										case "mada":
											setPaymentVisibility(binding.getRoot(),R.id.linear_mada);
											break;
										case "stc_pay":
											setPaymentVisibility(binding.getRoot(),R.id.linear_stc_pay);
											break;
										case "credit_cards":
											setPaymentVisibility(binding.getRoot(),R.id.linear_visa);
											break;
										case "mada_online":
											setPaymentVisibility(binding.getRoot(),R.id.linear_mada_online);
											break;
									}
								}
								else {
									DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
								}
							} catch (Exception ex) {
								MyLog.debug("change_payment", "catch");
							}
							
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							MyLog.debug("change_payment", throwable.toString() + "reeee");
							sweetAlertDialog.dismiss();
							SettingsUtils.showInternetError(requireActivity(),throwable);
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							MyLog.debug("change_payment", throwable.toString() + "reeee");
							sweetAlertDialog.dismiss();
							SettingsUtils.showInternetError(requireActivity(),throwable);
						}
					});
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Converts dp to pixels with the display density, rounding by adding 0.5 before the cast: 24
	 * dp at density 2.0 gives 48.5, which becomes 48 px; at 1.5 it gives 36.5, which becomes 36
	 * px. The view's existing layout params are changed, and requestLayout applies the new size.
	 */
	private void setImageViewSize(ImageView imageView, int size) {
		float scale = getResources().getDisplayMetrics().density;
		int pixels = (int) (size * scale + 0.5f);
		imageView.getLayoutParams().height = pixels;
		imageView.getLayoutParams().width = pixels;
		imageView.requestLayout();
	}
	
	/**
	 * Shows the full product list vertically in its own dialog, closed by its back image.
	 */
	private void showMoreOrderProductsDialog(List<Product> products) {
		Dialog popupView = DialogUtils.setupCustomDialog(requireActivity(), R.layout.dialog_more_order_products);
		
		RecyclerView rv_order_more_products = popupView.findViewById(R.id.rv_order_more_products);
		
		rv_order_more_products.setLayoutManager(new LinearLayoutManager(requireActivity()));
		OrderMoreProductRecycleAdapter orderMoreProductRecycleAdapter = new OrderMoreProductRecycleAdapter(requireActivity(),products);
		rv_order_more_products.setAdapter(orderMoreProductRecycleAdapter);
		
		popupView.findViewById(R.id.imv_back).setOnClickListener(view -> popupView.dismiss());
	}
	
	private void showRateOrderDialog(Order order) {
		Dialog popupView = DialogUtils.setupCustomDialog(requireActivity(), R.layout.dialog_rate_order);
		
		RatingBar rb_service_rate = popupView.findViewById(R.id.rb_service_rate);
		RatingBar rb_driver_rate = popupView.findViewById(R.id.rb_driver_rate);
		// An array holds the two ratings because the listener lambdas cannot assign local
		// variables; index 0 is service and index 1 is driver, and a bar left untouched sends 0.
		final float[] rate = new float[2];
		rb_service_rate.setOnRatingChangeListener(ratingValue -> rate[0] = ratingValue);
		rb_driver_rate.setOnRatingChangeListener(ratingValue -> rate[1] = ratingValue);
		
		// Yes starts the rate request and closes the rating dialog at once, without waiting for
		// the server's answer.
		popupView.findViewById(R.id.btn_yes).setOnClickListener(view -> {
			rateOrder(popupView,order,rate[0],rate[1]);
			popupView.dismiss();
		});
		popupView.findViewById(R.id.btn_no).setOnClickListener(view -> popupView.dismiss());
	}
	
	/**
	 * Posts the order id with the driver and service ratings under user_rate_driver and
	 * user_rate_service; the float arguments arrive boxed from the rating dialog.
	 */
	private void rateOrder(Dialog popupView,Order order,Float service_rate,Float driver_rate) {
		SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireActivity(), SweetAlertDialog.PROGRESS_TYPE);
		DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);
		
		String URL = APIConstants.rate_order;
		AsyncHttpClient client = new AsyncHttpClient();
		AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
		
		try {
			JSONObject obj = new JSONObject();
			obj.put("order_id", order.getId());
			obj.put("user_rate_driver", driver_rate);
			obj.put("user_rate_service", service_rate);
			
			MyLog.debug("rate_order",obj.toString());
			StringEntity entity = new StringEntity(obj.toString(), "UTF-8");
			client.post(requireActivity(), URL, entity, APIConstants.Content_Type,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							MyLog.debug("done_order",response.toString());
							sweetAlertDialog.dismiss();
							try {
								String message = response.getString("message");
								if(response.getBoolean("status")){
									popupView.dismiss();
									//Success Done!
									DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.SUCCESS_TYPE, message);
									// After a successful rating the rate button is hidden on this
									// screen.
									binding.btnRate.setVisibility(View.GONE);
								}
								else {
									DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
								}
							} catch (Exception ex) {
								MyLog.debug("done_order", "catch");
							}
							
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							MyLog.debug("rate_order", throwable.toString() + "reeee");
							sweetAlertDialog.dismiss();
							SettingsUtils.showInternetError(requireActivity(),throwable);
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							MyLog.debug("rate_order", throwable.toString() + "reeee");
							sweetAlertDialog.dismiss();
							SettingsUtils.showInternetError(requireActivity(),throwable);
						}
					});
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Fetches the list of cancel reasons with a GET and opens the cancel dialog only if the server
	 * returns them.
	 */
	private void getCancelReasons(Order order){
		SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireActivity(), SweetAlertDialog.PROGRESS_TYPE);
		DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);
		
		String URL = APIConstants.cancel_reasons;
		AsyncHttpClient client = new AsyncHttpClient();
		AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
		MyLog.debug("cancel_reasons", URL);
		
		client.get(URL, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				sweetAlertDialog.dismiss();
				MyLog.debug("cancel_reasons", response.toString());
				try {
					String message = response.getString("message");
					if(response.getBoolean("status")){
						JSONArray jsonArray = response.getJSONArray("data");
						ArrayList<CancelReason> cancelReasonArrayList = new ArrayList<>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							// Each array element is turned back into a JSON string and parsed into
							// a CancelReason by Gson, keeping the server's order.
							CancelReason cancelReason = GsonTransformer.transform(jsonObject.toString(), CancelReason.class);
							cancelReasonArrayList.add(cancelReason);
						}
						showCancelOrderDialog(order,cancelReasonArrayList);
					}
					else {
						DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
					}
				} catch (JSONException e) {
					
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				MyLog.debug("cancel_reasons", throwable.toString() + "reeee");
				sweetAlertDialog.dismiss();
				SettingsUtils.showInternetError(requireActivity(),throwable);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				MyLog.debug("cancel_reasons", throwable.toString() + "reeee");
				sweetAlertDialog.dismiss();
				SettingsUtils.showInternetError(requireActivity(),throwable);
			}
		});
	}
	
	/**
	 * Builds a reason list whose rows match the given list position by position, so a tapped
	 * position maps back to the same CancelReason and its id.
	 */
	private void showCancelOrderDialog(Order order, ArrayList<CancelReason> cancelReasonArrayList){
		Dialog popupView = DialogUtils.setupCustomDialog(requireActivity(), R.layout.dialog_reject_order);
		
		TextView tv_cancel_reason = popupView.findViewById(R.id.tv_cancel_reason);
		ListView reasons_list = popupView.findViewById(R.id.reasons_list);
		
		String[] reasons = new String[cancelReasonArrayList.size()];
		for (int i = 0; i < cancelReasonArrayList.size(); i++) {
			reasons[i] = cancelReasonArrayList.get(i).getReason();
		}
		ArrayAdapter arrayAdapter = new ArrayAdapter(requireActivity(),
				R.layout.rv_reason_list_item, reasons);
		reasons_list.setAdapter(arrayAdapter);
		// Tapping a reason shows its text in the dialog and stores its id in cancel_reason_id;
		// nothing is sent until yes is pressed.
		reasons_list.setOnItemClickListener((adapterView, view, position, l) -> {
			tv_cancel_reason.setText(cancelReasonArrayList.get(position).getReason());
			cancel_reason_id = cancelReasonArrayList.get(position).getId();
		});
		
		popupView.findViewById(R.id.btn_yes).setOnClickListener(v -> cancelOrder(popupView,order));
		popupView.findViewById(R.id.btn_no).setOnClickListener(v -> popupView.dismiss());
	}
	
	/**
	 * Posts the order id with the stored cancel_reason_id, and on success leaves this screen for
	 * the orders list.
	 */
	private void cancelOrder(Dialog popupView,Order order) {
		SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireActivity(), SweetAlertDialog.PROGRESS_TYPE);
		DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);
		
		String URL = APIConstants.cancel_order;
		AsyncHttpClient client = new AsyncHttpClient();
		AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
		
		try {
			JSONObject obj = new JSONObject();
			obj.put("order_id", order.getId());
			obj.put("cancel_reason_id", cancel_reason_id);
			
			StringEntity entity = new StringEntity(obj.toString(), "UTF-8");
			client.post(requireActivity(), URL, entity, APIConstants.Content_Type,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							MyLog.debug("cancel_order",response.toString());
							sweetAlertDialog.dismiss();
							try {
								String message = response.getString("message");
								if(response.getBoolean("status")){
									// The dialog stays open on a server error, so another reason
									// can be tried.
									popupView.dismiss();
									//Success Done!
									DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.SUCCESS_TYPE, message);
									//Navigate to them orders Page
									FragmentUtils.replaceFragmentWithBackStack(requireActivity(),
											new MyOrdersFragment(),R.id.content_frame);
								}
								else {
									DialogUtils.ShowSweetAlertDialog(requireActivity(), SweetAlertDialog.ERROR_TYPE, message);
								}
							} catch (Exception ex) {
								MyLog.debug("cancel_order", "catch");
							}
							
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							MyLog.debug("cancel_order", throwable.toString() + "reeee");
							sweetAlertDialog.dismiss();
							SettingsUtils.showInternetError(requireActivity(),throwable);
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							MyLog.debug("cancel_order", throwable.toString() + "reeee");
							sweetAlertDialog.dismiss();
							SettingsUtils.showInternetError(requireActivity(),throwable);
						}
					});
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Fetches the bill with a GET to the bill endpoint plus "/" and the order's slug. The raw
	 * response bytes are used as they are, not parsed as JSON.
	 */
	private void getOrderPdf(String slug) {
		SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(requireActivity(), SweetAlertDialog.PROGRESS_TYPE);
		DialogUtils.ShowLoadingSweetAlertDialog(requireActivity(), sweetAlertDialog);
		String URL = APIConstants.order_pdf + "/" + slug;
		AsyncHttpClient client = new AsyncHttpClient();
		AppRepeatedRequest.setUpAuthorizationRequestHeader(client);
		
		client.get(URL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				sweetAlertDialog.dismiss();
				// The bytes are decoded with the platform default charset. The log splits the text
				// at its midpoint: an 11 character body logs characters 0 to 4, then 5 to 10.
				String result = new String(bytes);
				MyLog.debug("order_pdf",result.substring(0,result.length()/2));
				MyLog.debug("order_pdf",result.substring(result.length()/2,result.length()));
				// The decoded body is shown as HTML in a web view dialog.
				showWebViewDialog(result);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				// On failure the loader is closed and the error is only logged.
				sweetAlertDialog.dismiss();
				MyLog.debug("order_pdf", throwable.toString() + "reeee");
			}
		});
	}
	
	/**
	 * Opens a full-screen dialog with a web view that renders the given HTML string and a progress
	 * bar that hides once loading ends.
	 */
	private void showWebViewDialog(String result) {
		Dialog popupView = new Dialog(requireActivity());
		popupView.setContentView(R.layout.dialog_webview);
		// getWindow can return null, so requireNonNull fails at once there; the window is made
		// transparent and stretched to fill the screen so the layout decides what is visible.
		Objects.requireNonNull(popupView.getWindow())
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupView.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		popupView.show();
		
		ProgressBar prg = popupView.findViewById(R.id.progress);
		
		WebView webView = popupView.findViewById(R.id.webview);
		webView.requestFocus();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setSoundEffectsEnabled(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// The HTML is loaded straight from the string; a null base URL and null history URL mean
		// no page address is set.
		webView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
		
		// Hardware layers are used from KitKat on and software layers before it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				MyLog.debug("progress",""+newProgress);
				// The bar hides either here at full progress or in onPageFinished, whichever comes
				// first; hiding it twice has no further effect.
				if (newProgress == 100) {
					prg.setVisibility(View.GONE);
				}
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				prg.setVisibility(View.GONE);
			}
			
			// This form of onReceivedError reports load errors as WebViewClient error codes, which
			// showError turns into an alert.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				MyLog.debug("GOT Page error : "," code :" + errorCode + " Desc : "+description);
				showError(popupView,errorCode);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
		popupView.findViewById(R.id.imv_close).setOnClickListener(view -> popupView.dismiss());
	}
	
	/**
	 * Maps a WebViewClient error code to a message and title. Both file errors keep the default
	 * title "File", and any code not listed leaves message null so no alert is shown.
	 */
	private void showError(Dialog popupView,int errorCode) {
		String message = null, title = "File";
		if (errorCode == WebViewClient.ERROR_AUTHENTICATION) {
			message = "User authentication failed on server";
			title = "Auth Error";
		} else if (errorCode == WebViewClient.ERROR_TIMEOUT) {
			message = "The server is taking too much time to communicate. Try again later.";
			title = "Connection Timeout";
		} else if (errorCode == WebViewClient.ERROR_TOO_MANY_REQUESTS) {
			message = "Too many requests during this load";
			title = "Too Many Requests";
		} else if (errorCode == WebViewClient.ERROR_UNKNOWN) {
			message = "Generic error";
			title = "Unknown Error";
		} else if (errorCode == WebViewClient.ERROR_BAD_URL) {
			message = "Check entered URL..";
			title = "Malformed URL";
		} else if (errorCode == WebViewClient.ERROR_CONNECT) {
			message = "Failed to connect to the server";
			title = "Connection";
		} else if (errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE) {
			message = "Failed to perform SSL handshake";
			title = "SSL Handshake Failed";
		} else if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
			message = "Server or proxy hostname lookup failed";
			title = "Host Lookup Error";
		} else if (errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION) {
			message = "User authentication failed on proxy";
			title = "Proxy Auth Error";
		} else if (errorCode == WebViewClient.ERROR_REDIRECT_LOOP) {
			message = "Too many redirects";
			title = "Redirect Loop Error";
		} else if (errorCode == WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME) {
			message = "Unsupported authentication scheme (not basic or digest)";
			title = "Auth Scheme Error";
		} else if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
			message = "Unsupported URI scheme";
			title = "URI Scheme Error";
		} else if (errorCode == WebViewClient.ERROR_FILE) {
			message = "Generic file error";
		} else if (errorCode == WebViewClient.ERROR_FILE_NOT_FOUND) {
			message = "File not found";
		} else if (errorCode == WebViewClient.ERROR_IO) {
			message = "The server failed to communicate. Try again later.";
			title = "IO Error";
		}
		
		//show error message
		if (message != null) {
			new AlertDialog.Builder(requireActivity())
					.setMessage(message)
					.setTitle(title)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							popupView.dismiss();
						}
					})
					.show();
		}
	}
}
