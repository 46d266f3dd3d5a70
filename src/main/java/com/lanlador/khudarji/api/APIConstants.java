/*
 * Holds every backend URL the app calls as a public static string. Each one is built by joining a
 * base domain with path segments. The fields are computed once, in the order they are declared,
 * when the class is first loaded. Changing domain or user_domain afterwards does not rebuild the
 * URLs that were already derived from them. Some entries end in "?", "=" or "/" so that callers
 * can append query values or ids straight onto them.
 */
package com.lanlador.khudarji.api;

public class APIConstants {
    public static String Content_Type = "application/json";
    /**
     * The base comes from the "khudarji.domain" system property, falling back to the default when
     * it is unset. It must end with "/", because every segment below is appended without a leading
     * slash.
     */
    public static String domain = System.getProperty("khudarji.domain", "https://shop-backend.example/api/");
    public static String sharedFileName ="khudarji";

    //---------------------------------------- Home Endpoints ----------------------------------------------------------//
    public static String sliders = domain + "sliders";
    public static String navbar_settings = domain + "navbar_settings";
    public static String home = domain + "home";

    //---------------------------------------- User Endpoints ----------------------------------------------------------//
    private static String user_domain = domain + "users/";
    /**
     * Each user endpoint extends user_domain, which is domain + "users/". With the default domain,
     * this entry gives ".../api/users/register".
     */
    public static String register_user = user_domain + "register";
    public static String login_user = user_domain + "login";
    public static String activate_user = user_domain + "activate";
    public static String resend_token = user_domain+ "resend_token";
    public static String complete_profile = user_domain + "complete_profile";
    public static String profile = user_domain + "profile";
    public static String update_profile = user_domain + "update";
    public static String update_token = user_domain + "update_token";

    public static String points = user_domain + "points";
    public static String exchange_points = user_domain + "points/exchange";

    public static String request_token = user_domain + "request_token";
    public static String check_token = user_domain + "check_token";
    public static String reset_password = user_domain + "reset_password";
    /**
     * This resolves to exactly the same URL as update_profile, "users/update".
     */
    public static String change_password =user_domain + "update";

    public static String notifications = user_domain + "notifications";

    /**
     * The trailing "?" lets callers append query parameters directly. add_delete_new_address
     * points at the same path without it.
     */
    public static String my_addresses =user_domain +"addresses?";
    public static String add_delete_new_address =user_domain +"addresses";
    public static String make_default_address =user_domain +"addresses/make_default";

    public static String my_cart =user_domain + "cart?";
    public static String add_cart_product =user_domain + "cart";
    public static String sub_cart_product =user_domain + "cart/decrease";
    /**
     * This is the same URL as add_cart_product; the two entries share "users/cart".
     */
    public static String delete_cart_product =user_domain + "cart";
    public static String change_cart_product_quantity =user_domain + "cart/change_quantity";
    public static String empty_cart =user_domain + "cart/empty";

    public static String my_wishlist =user_domain + "wishlist?";
    public static String add_delete_new_wishlist =user_domain + "wishlist";

    /**
     * order_domain is "users/orders/". Some order URLs below, such as order_details, my_orders and
     * cancel_order, are built from user_domain instead, so not every order path sits under this
     * prefix.
     */
    private static String order_domain = user_domain +"orders/";
    public static String order_details = user_domain +"orders/show";
    public static String check_available_order_time = order_domain +"create";
    public static String create_new_order = order_domain + "store";
    public static String check_coupon = user_domain + "copouns/check";
    public static String get_total_price = order_domain +"get_total_price";
    public static String my_orders = user_domain +"orders";
    public static String my_old_orders = order_domain +"old_orders";
    public static String rate_order = order_domain+ "rate";
    public static String cancel_order = user_domain+"cancel_order";
    public static String cancel_reasons = user_domain+"cancel_reasons";
    public static String pay_order = order_domain+ "pay";
    public static String order_pdf = order_domain+"invoice";
    public static String change_payment =  order_domain+"change_payment";
    public static String check_stair_cost = user_domain+"stair_cost/check";
    public static String check_stair_available = user_domain+"stair_cost/available";

    public static String my_wallet = user_domain+"wallet";
    /**
     * The caller appends the amount value. For example, 50 gives
     * ".../users/charge_wallet?amount=50".
     */
    public static String get_wallet_checkout = user_domain + "charge_wallet?amount=";
    public static String charge_wallet = user_domain+"charge_wallet";

    //---------------------------------------- Main Endpoints ----------------------------------------------------------//
    public static String supports = domain + "supports";
    public static String categories =domain+ "categories";
    /**
     * This yields ".../categories/products/", with the trailing slash ready for an appended id.
     */
    public static String category_product =categories + "/products/";
    public static String all_products =domain + "all_products";
    public static String all_offers =domain + "offers";
    public static String company_product =domain + "companies/products/";
    /**
     * The product id is appended after the trailing slash, e.g. ".../products/12".
     */
    public static String product_details =domain + "products/";
    public static String products_search =domain + "products/search";
    public static String list_all_companies =domain + "list_companies";
    public static String list_user_companies =domain + "companies";
    /**
     * This is the same URL as all_offers.
     */
    public static String offers =domain + "offers";
}
