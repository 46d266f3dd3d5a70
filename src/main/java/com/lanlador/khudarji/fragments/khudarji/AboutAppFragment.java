/*
 * Shows one text page, a title and a body, taken from lookup data stored in Hawk under
 * "lookupData" and parsed with GsonTransformer. The data_type argument picks the section:
 * "usage_policy" shows the privacy policy, and any other non-null value shows the about-us text.
 * The back button and the hardware back key both return to AccountMenuFragment.
 */
package com.lanlador.khudarji.fragments.khudarji;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.fragments.home.AccountMenuFragment;
import com.lanlador.khudarji.models.lookup.AboutUs;
import com.lanlador.khudarji.models.lookup.LookUpData;
import com.lanlador.khudarji.models.lookup.PrivacyPolicy;
import com.lanlador.khudarji.tools.transformers.GsonTransformer;
import com.lanlador.khudarji.tools.utils.FragmentUtils;
import com.orhanobut.hawk.Hawk;

public class AboutAppFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_app, container, false);

        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_content = view.findViewById(R.id.tv_content);

        view.findViewById(R.id.imv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.replaceFragmentWithBackStack(requireActivity(), new AccountMenuFragment(), R.id.content_frame);
            }
        });


        // If there is no stored lookup data, no arguments, or no data_type, the title and content
        // keep whatever the layout gives them.
        if (Hawk.contains("lookupData")) {
            LookUpData lookUpData = GsonTransformer.transform(Hawk.get("lookupData").toString(), LookUpData.class);
            Bundle arg = getArguments();
            if (arg != null) {
                String data_type = arg.getString("data_type");
                if (data_type != null) {
                    if (data_type.equals("usage_policy")) {
                        PrivacyPolicy data = lookUpData.getPrivacyPolicy();
                        tv_title.setText(data.getTitle());
                        tv_content.setText(data.getContent());
                    } else {
                        AboutUs data = lookUpData.getAboutUs();
                        tv_title.setText(data.getTitle());
                        tv_content.setText(data.getContent());
                    }
                }
            }
        }
        return view;
    }

    /**
     * Focusing the root view lets it receive the back key. Only ACTION_UP triggers navigation, and
     * returning true consumes the event.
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
