/*
 * Shows one drawable resource as an ImageView that stretches it to fill the view (FIT_XY).
 * newInstance stores the resource id under "drawable" in the arguments, and onCreateView reads it
 * back from there. Because of this, an instance needs those arguments set before its view is
 * created.
 */
package com.zalvitra.app.ui.home.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 加盟介绍中的一页图片
 */
public class JoinFragment extends Fragment {

	public static JoinFragment newInstance(int drawableRes) {
		JoinFragment instance = new JoinFragment();
		Bundle args = new Bundle();
		args.putInt("drawable", drawableRes);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView image = new ImageView(getActivity());
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setImageResource(getArguments().getInt("drawable"));
		return image;
	}
}
