/*
 * Lets the user send feedback and read the conversation kept by MFFeedbackService. On create it
 * asks the service to update, and either callback posts to updateHandler, which reloads all local
 * replies into a new FeedBackAdapter and scrolls to the end. Publishing checks the network, empty
 * text and the 150-character limit, appends the new message to the shared data list at once, then
 * submits it. The submit callbacks post to submitHandler for the toast, input clearing and
 * keyboard hiding, and scroll to the last row on the UI thread.
 */
package cn.com.vallavio.common.android.setup;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseFragmentActivity;
import cn.com.vallavio.common.android.common.utils.ToastUtils;
import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.android.bitmap.util.ImageFetcherUtils;
import cn.com.pcgroup.common.android.utils.NetworkUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.basic.feedback.MFFeedback;
import com.velrelin.android.basic.feedback.MFFeedbackReplyListener;
import com.velrelin.android.basic.feedback.MFFeedbackService;
import com.velrelin.android.basic.feedback.MFFeedbackSubmitListener;

import java.util.List;

/**
 * 意见反馈页面
 */
public class FeedBackActivity extends BaseFragmentActivity {

	private RelativeLayout head;
	private LayoutInflater inflater;
	private FrameLayout frameLayout_left;
	private TextView textView_title;

	private EditText editText;
	private TextView textView_tip;
	private TextView textView_publish;
	private ListView listView;

	private FeedBackAdapter adapter;
	private List<MFFeedback> data;
	private ImageFetcher fetcher;

	/**
	 * Both handlers are created while the activity is built on the main thread, so their messages
	 * run there whatever thread the service callbacks use. A what of 1 means success, and any
	 * other value means failure.
	 */
	private Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				editText.setText("");
				showMiniToast("提交成功", true);
				closeSoftInput();
			} else {
				showMiniToast("反馈未成功,请稍候再试!", false);
				closeSoftInput();
			}
		}
	};

	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// data and adapter are replaced on every update, so publish appends to whichever list
			// was loaded last. Until this first runs, data is null.
			data = MFFeedbackService.getLocalAllReply(FeedBackActivity.this);
			adapter = new FeedBackAdapter(FeedBackActivity.this, data, fetcher);
			listView.setAdapter(adapter);
			listView.setSelection(adapter.getCount() - 1);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, so it is called first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_setting_feedback);
		initView();
		initDate();
	}

	private void initDate() {
		MFFeedbackService.update(this, new MFFeedbackReplyListener() {

			@Override
			public void onDetectedNothing() {
				updateHandler.sendEmptyMessage(0);
			}

			@Override
			public void onDetectedNewReplies(List<MFFeedback> replies) {
				updateHandler.sendEmptyMessage(0);
			}
		});
	}

	private void initView() {
		inflater = LayoutInflater.from(this);
		head = (RelativeLayout) findViewById(R.id.app_feedback_head);
		head.addView(inflater.inflate(R.layout.app_top_banner, null));
		frameLayout_left = (FrameLayout) head
				.findViewById(R.id.app_top_banner_left_layout);
		frameLayout_left.setClickable(true);
		textView_title = (TextView) head
				.findViewById(R.id.app_top_banner_centre_text);
		textView_title.setText(getResources().getString(
				R.string.app_setting_feedback));
		editText = (EditText) findViewById(R.id.editText);
		textView_tip = (TextView) findViewById(R.id.textView_tip);
		textView_publish = (TextView) findViewById(R.id.textView_publish);
		listView = (ListView) findViewById(R.id.listView);

		fetcher = ImageFetcherUtils.instanceImageFecher(this,
				getSupportFragmentManager(), null);

		frameLayout_left.setOnClickListener(clickListener);
		textView_publish.setOnClickListener(clickListener);

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = editText.getText().toString();
				// With a limit of 150, 160 characters shows 超出 10 个字, 40 characters shows
				// 还可以输入110个字, and an empty box hides the tip. The count is the raw length, spaces
				// included.
				int length = text.length();
				int limit = 150;
				if (length == 0) {
					textView_tip.setVisibility(View.INVISIBLE);
				} else if (limit < length) {
					int passNum = length - limit;
					textView_tip.setVisibility(View.VISIBLE);
					textView_tip.setText("超出 "+ passNum + " 个字");
				} else if (length != 0 && !(text.equals(""))) {
					textView_tip.setVisibility(View.VISIBLE);
					textView_tip.setText("还可以输入"+ (limit - text.length()) +"个字");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	protected void back() {
		Handler handler = new Handler();
		// Going back waits 300 ms after the tap before onBackPressed runs.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onBackPressed();
			}
		}, 300);
	}

	/** 提交反馈信息 */
	protected void publish() {
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			showMiniToast("未找到网络连接！", false);
			return;
		}
		// Text made only of whitespace counts as empty. The length check below uses the untrimmed
		// text, so 150 characters plus spaces is rejected.
		if (editText.getText() == null
				|| (editText.getText() != null && "".equals(editText.getText()
						.toString().trim()))) {
			showMiniToast("提交内容为空,请填写内容！", false);
			return;
		}
		if (editText.getText() == null || editText.getText() != null
				&& editText.getText().length() > 150) {
			showMiniToast("意见内容请不要超过150字！", false);
			return;
		}

		MFFeedback feedback = new MFFeedback(editText.getText().toString());
		feedback.setUserType(0);
		// The timestamp is whole seconds since the epoch as a string; for example 1500 ms gives
		// "1".
		feedback.setTimestamp("" + (System.currentTimeMillis() / 1000));

		// Nothing is submitted until the first update has loaded data. The message appears in the
		// list before the server answers and stays there even if the submit fails.
		if (data != null) {
			data.add(feedback);
			adapter.notifyDataSetChanged();
			MFFeedbackService.submit(this, feedback, new MFFeedbackSubmitListener() {

				@Override
				public void onSubmitSucceeded(MFFeedback submitted) {
					// The toast and input clearing are posted to the main thread, then the list
					// scrolls so the newly added last row is visible.
					submitHandler.sendEmptyMessage(1);
					runToUi();
				}

				@Override
				public void onSubmitFailed() {
					submitHandler.sendEmptyMessage(-1);
					runToUi();

				}
			});
		}

	}

	private void listViewSelectLast() {
		listView.setSelection(adapter.getCount() - 1);
	}

	public void runToUi() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any exception from selecting the last row is printed rather than thrown.
				try {
					listViewSelectLast();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void showMiniToast(String toastValue, boolean success) {
		// Success uses the plain toast, and failure adds the failure icon.
		if (success) {
			ToastUtils.show(getApplicationContext(), toastValue);
		} else {
			ToastUtils.show(getApplicationContext(),
					R.drawable.app_toast_failure, toastValue);
		}
	}

	private void closeSoftInput() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused view there is no window token, so the keyboard is left alone.
		if (this.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.app_top_banner_left_layout) {
				back();
			} else if (id == R.id.textView_publish) {
				publish();
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "意见反馈");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
		// The keyboard is hidden on pause so it does not stay open after the user leaves the
		// screen.
		closeSoftInput();
	}
}
