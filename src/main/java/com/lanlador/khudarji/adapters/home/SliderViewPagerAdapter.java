/*
 * Supplies banner pages to a ViewPager. Each page inflates item_slider and loads the ad's image
 * with Glide over a placeholder. On tap it hands the ad to BannerOperation and then to the
 * listener. bannerList sets the page count and advertisments is read by the same index, so the two
 * must line up entry for entry.
 */
package com.lanlador.khudarji.adapters.home;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.lanlador.khudarji.R;
import com.lanlador.khudarji.custom.BannerOperation;
import com.lanlador.khudarji.interfaces.OnItemClickListener;
import com.lanlador.khudarji.models.home.Ads;
import com.lanlador.khudarji.tools.utils.MyLog;

import java.util.List;

import org.json.JSONArray;

public class SliderViewPagerAdapter extends PagerAdapter {

	private Activity context;
	private List<Ads> bannerList;
	private OnItemClickListener<Ads> mListener;
	private JSONArray advertisments;

	public SliderViewPagerAdapter(Activity context, List<Ads> bannerList, JSONArray advertisments, OnItemClickListener<Ads> mListener) {
		this.context = context;
		this.bannerList = bannerList;
		this.mListener = mListener;

		this.advertisments = advertisments;
	}

	@Override
	public int getCount() {
		return bannerList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page's root view as its key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.item_slider, null);

		final ImageView imageView = view.findViewById(R.id.image);
		final Ads ads = bannerList.get(position);

		// Without an image URL, the image view keeps what the layout defines.
		if (ads.getImage() != null && !ads.getImage().equals(""))
			Glide.with(context).load(ads.getImage())
					.placeholder(R.drawable.img_banner)
					.into(imageView);

		imageView.setOnClickListener(v -> {
			// Ads with a null action type ignore taps.
			if (ads.getActionType() != null) {
				try {
					// A missing array entry or "object" key throws a JSONException, which is
					// caught below, so neither BannerOperation nor the listener runs.
					String came_from = advertisments.getJSONObject(position).getString("object");
					BannerOperation.setBannerClick(context, ads, came_from);

					if (mListener != null)
						mListener.onItemClick(ads);

				} catch (Exception e) {
					MyLog.debug("catch", e.getMessage());
				}

			}
		});

		// destroyItem later removes this same view, because it is also the key returned below.
		container.addView(view, 0);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
