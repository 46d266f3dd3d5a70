/*
 * A help menu with one entry: tapping the support-tickets item opens ContactUsFragment, and both
 * the back button and the hardware back key return to AccountMenuFragment. Each of these moves
 * replaces the content_frame container through FragmentUtils with a new fragment instance.
 */
package com.lanlador.khudarji.fragments.khudarji;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.fragments.home.AccountMenuFragment;
import com.lanlador.khudarji.tools.utils.FragmentUtils;

public class HelpCenterFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_center, container, false);

        /*
         * support tickets Listener
         * */
        view.findViewById(R.id.tv_support_tickets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.replaceFragmentWithBackStack(requireActivity(), new ContactUsFragment(), R.id.content_frame);
            }
        });

        /*
         * Back Button Listener
         * */
        view.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.replaceFragmentWithBackStack(requireActivity(), new AccountMenuFragment(), R.id.content_frame);
            }
        });


        return view;
    }

    /**
     * Focusing the root view in touch mode lets its key listener see the back key. The listener
     * acts only on ACTION_UP and consumes that event so default back handling does not also run.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        requireView().setFocusableInTouchMode(true);
        requireView().requestFocus();

        requireView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    FragmentUtils.replaceFragmentWithBackStack(getActivity(), new AccountMenuFragment(), R.id.content_frame);
                    return true;
                }
                return false;
            }
        });
    }
}
