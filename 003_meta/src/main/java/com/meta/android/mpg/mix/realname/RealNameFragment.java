/*
 * Shows the user's real name and card number on a screen driven by a RealNamePresenter. onCreate
 * looks up the parent fragment as a MoreRecGameCallback. onCreateView inflates the layout by
 * resource name and binds the views. onViewCreated then asks the presenter to load. The class
 * implements RealNameView, whose showRealNameInfo, showLoadView and hideLoadView update the bound
 * views, and the back button pops through the parent callback.
 */
package com.meta.android.mpg.mix.realname;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.foundation.mvp.BaseMvpFragment;
import com.meta.android.mpg.foundation.view.LoadingView;
import com.meta.android.mpg.mix.floatingball.MoreRecGameCallback;
import com.meta.android.mpg.mix.click.SafeClickListener;

public class RealNameFragment extends BaseMvpFragment<RealNamePresenter> implements
		RealNameView {
	private TextView nameText;
	private TextView cardNoText;
	private MoreRecGameCallback parentListener;
	private LoadingView loadingView;

	public static RealNameFragment newInstance() {
		return new RealNameFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener stays null when the fragment is not nested in a MoreRecGameCallback, and
		// then the back button does nothing.
		if (((Fragment) this).getParentFragment() instanceof MoreRecGameCallback) {
			parentListener = (MoreRecGameCallback) ((Fragment) this).getParentFragment();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
	                         @Nullable ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater
				.inflate(ResUtils.getLayoutId("mpg_account_view_real_name_detail"),
						container, false);
		// Views are found by resource name through ResUtils rather than by generated ids.
		nameText = (TextView) view.findViewById(ResUtils.getId("tv_name"));
		cardNoText = (TextView) view.findViewById(ResUtils.getId("tv_card_no"));
		ImageView backImg = (ImageView) view.findViewById(ResUtils.getId("iv_back"));
		loadingView = (LoadingView) view.findViewById(ResUtils.getId("loading_view"));
		backImg.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				if (parentListener != null) {
					parentListener.pop(2);
				}
			}
		});
		return view;
	}

	@Override
	public void showRealNameInfo(String name, String CardNo) {
		// Text is set only once onCreateView has bound both views; earlier calls are dropped.
		if (nameText != null && cardNoText != null) {
			nameText.setText(name);
			cardNoText.setText(CardNo);
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loading starts here because the views bound in onCreateView now exist.
		presenter.loadData(true);
	}

	@Override
	protected RealNamePresenter createPresenter() {
		return new RealNamePresenter(this);
	}

	@Override
	public String getPageName() {
		// The page name this screen reports, which differs from the class name.
		return "UserCenterRealNameFragment";
	}

	@Override
	public void showLoadView() {
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLoadView() {
		loadingView.setVisibility(View.GONE);
	}
}
