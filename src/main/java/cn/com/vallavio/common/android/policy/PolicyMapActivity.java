/*
 * Shows the name and address passed in the intent extras. It sets the result code
 * PolicyUtils.RESULT_MAP as soon as it is created, so the caller receives it when this screen
 * finishes unless the code is changed later. It also increments the Config.POLICY_MAP counter.
 */
package cn.com.vallavio.common.android.policy;

import android.os.Bundle;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseMultiImgActivity;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.utils.CountUtils;
import cn.com.vallavio.common.android.common.utils.PolicyUtils;

/**
 * A unit's place: its name ("name") and address ("address") over a plain area where a map would
 * be (no map library is used).
 */
public class PolicyMapActivity extends BaseMultiImgActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policy_map_activity);
		Bundle bundle = getIntent().getExtras();
		// Without extras, the two texts keep their layout defaults.
		if (bundle != null) {
			((TextView) findViewById(R.id.policy_map_info_content_title))
					.setText(bundle.getString("name"));
			((TextView) findViewById(R.id.policy_map_addr)).setText(bundle
					.getString("address"));
		}
		setResult(PolicyUtils.RESULT_MAP);
		CountUtils.incCounterAsyn(Config.POLICY_MAP);
	}
}
