/*
 * Builds the account menu screen. Ten menu rows share one click handler, which asks screenFor for
 * a new fragment by the clicked view's id and puts it into content_frame with a back-stack entry.
 * The logout row calls UserOperation.logoutUser instead. Each click creates a fresh fragment
 * instance, so no screen state is kept between visits. The about-app and usage-policy rows both
 * open AboutAppFragment, told apart only by a "data_type" argument.
 */
package com.lanlador.khudarji.fragments.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.custom.UserOperation;
import com.lanlador.khudarji.fragments.khudarji.AboutAppFragment;
import com.lanlador.khudarji.fragments.khudarji.ContactUsFragment;
import com.lanlador.khudarji.fragments.khudarji.HelpCenterFragment;
import com.lanlador.khudarji.fragments.profile.ChangePasswordFragment;
import com.lanlador.khudarji.fragments.profile.FavoriteFragment;
import com.lanlador.khudarji.fragments.profile.MyAddressFragment;
import com.lanlador.khudarji.fragments.profile.MyWalletFragment;
import com.lanlador.khudarji.fragments.profile.NotificationsFragment;
import com.lanlador.khudarji.fragments.profile.PointsFragment;
import com.lanlador.khudarji.tools.utils.FragmentUtils;

/**
 * The profile tab: opens each account screen, and logs out.
 */
public class AccountMenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_menu, container, false);

        // Each id here is routed through screenFor, and any id without its own case there falls to
        // the default and opens the help center.
        int[] screenIds = {R.id.tv_change_password, R.id.tv_favorites, R.id.tv_my_addresses, R.id.tv_my_wallet,
                R.id.tv_points, R.id.tv_notifications, R.id.tv_about_app, R.id.tv_usage_policy,
                R.id.tv_contact_us, R.id.tv_help_center};
        for (int id : screenIds) {
            // view.getId() is read at click time, so one lambda serves every row. Each id must
            // exist in fragment_account_menu, or findViewById returns null and this call throws a
            // NullPointerException.
            rootView.findViewById(id).setOnClickListener(view ->
                    FragmentUtils.replaceFragmentWithBackStack(requireActivity(), screenFor(view.getId()), R.id.content_frame));
        }

        rootView.findViewById(R.id.tv_logout).setOnClickListener(view -> UserOperation.logoutUser(requireActivity()));

        return rootView;
    }

    /**
     * Maps a clicked row id to a new screen. tv_help_center has no case of its own and is reached
     * through default, as is any other id.
     */
    private Fragment screenFor(int viewId) {
        switch (viewId) {
            case R.id.tv_change_password:
                return new ChangePasswordFragment();
            case R.id.tv_favorites:
                return new FavoriteFragment();
            case R.id.tv_my_addresses:
                return new MyAddressFragment();
            case R.id.tv_my_wallet:
                return new MyWalletFragment();
            case R.id.tv_points:
                return new PointsFragment();
            case R.id.tv_notifications:
                return new NotificationsFragment();
            case R.id.tv_about_app:
                return aboutApp("about_app");
            case R.id.tv_usage_policy:
                return aboutApp("usage_policy");
            case R.id.tv_contact_us:
                return new ContactUsFragment();
            default:
                return new HelpCenterFragment();
        }
    }

    /**
     * AboutAppFragment shows the usage policy for "usage_policy" and about-us otherwise.
     */
    private Fragment aboutApp(String dataType) {
        // The fragment is new and not yet added, which is when setArguments may be called.
        AboutAppFragment fragment = new AboutAppFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data_type", dataType);
        fragment.setArguments(bundle);
        return fragment;
    }
}
