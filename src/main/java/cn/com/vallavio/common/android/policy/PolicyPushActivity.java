/*
 * Hosts PolicyFragment for screens opened from a push message. It sets Env.isPushPolicy before the
 * base class is created and hides the fragment's own head, showing a top banner instead. The
 * banner title comes from the intent's "title" extra, and the whole extras bundle becomes the
 * fragment's arguments. Going back, through the system key or the banner's left button, resets
 * Env.isPushPolicy and turns the fragment head back on.
 */
package cn.com.vallavio.common.android.policy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseMultiImgActivity;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.widget.LoadView;

import com.velrelin.android.basic.Mofang;

/**
 * 服务推送进入的界面
 */
public class PolicyPushActivity extends BaseMultiImgActivity implements View.OnClickListener {

	// 所需布局layout
	private RelativeLayout policy_main_top;
	private FrameLayout app_top_banner_left_layout;

	// 文本
	private TextView app_top_banner_centre_text;
	private String title;

	private PolicyFragment policyFragment;
	private Intent intent;
	private Bundle bundle;
	private LoadView loadView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that code run during creation already sees the push mode.
		Env.isPushPolicy = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policy_fragment);
		policyFragment = new PolicyFragment();
		policyFragment.setShowHead(false);
		// 获取Bundle中的数据
		intent = getIntent();
		if (intent != null) {
			bundle = intent.getExtras();
			title = bundle.getString("title");
			policyFragment.setArguments(bundle);
		}
		policy_main_top = (RelativeLayout) findViewById(R.id.policy_main_top);

		setTopCenterText();
		setTopLeftlayout();

		setLoadView();
		// commitAllowingStateLoss lets the transaction commit even if the activity state has
		// already been saved, at the cost of that state.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.policy_main, policyFragment).commitAllowingStateLoss();

	}

	private void setLoadView() {
		loadView = (LoadView) findViewById(R.id.policy_loadView);
		loadView.setVisible(false, false, false);
	}

	/**
	 * 设置top左边布局
	 */
	private void setTopLeftlayout() {
		app_top_banner_left_layout = (FrameLayout) policy_main_top
				.findViewById(R.id.app_top_banner_left_layout);
		app_top_banner_left_layout.setOnClickListener(this);
	}

	/**
	 * 设置top中间文字
	 */
	private void setTopCenterText() {
		app_top_banner_centre_text = (TextView) policy_main_top
				.findViewById(R.id.app_top_banner_centre_text);

		// A missing or empty title falls back to the default heading.
		if (title != null && !title.equals("")) {
			app_top_banner_centre_text.setText(title);
		} else {
			app_top_banner_centre_text.setText("政策查询");
		}
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The analytics pause is reported when the activity is destroyed, not in onPause.
		Mofang.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The flag is reset and the head is shown again after the superclass has handled the back
		// press.
		Env.isPushPolicy = false;
		policyFragment.setShowHead(true);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(app_top_banner_left_layout)) {
			onBackPressed();
		}
	}
}
