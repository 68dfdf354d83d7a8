/*
 * Compound view that inflates app_load_view and offers a loading spinner, an error image and a
 * no-data text, each shown or hidden through setVisible. Both constructors run init, which
 * inflates the layout, finds the children and attaches the click handler, in that order. Tapping
 * the error image forwards to the reload listener, if one is registered. Every styling setter and
 * visibility query null-checks its child, so it does nothing when the child is absent.
 */
package cn.com.vallavio.common.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;

public class LoadView extends LinearLayout {

	public interface LoadViewReloadListener{
		void reLoad();
	}
	
	private Context context;
	private View contentView;
	private TextView noData;
	private ProgressBar progressBar;
	private ImageView exception;
	private ImageView reLoad;
	/**
	 * Read by clickListener on each tap; while it is null, taps on the error image are ignored.
	 */
	private LoadViewReloadListener reLoadListener;
	
	public LoadView(Context context) {
		super(context);
		init(context);
	}
	
	public LoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * With a null context nothing is inflated, all child fields stay null, and every setter below
	 * does nothing.
	 */
	private void init(Context context) {
		this.context = context;
		if(context != null) {
			// Passing a null root drops the layout root's layout_ attributes; addView then gives
			// the child this LinearLayout's default layout params.
			contentView = LayoutInflater.from(context).inflate(R.layout.app_load_view, null);
			addView(contentView);
			initView(contentView);
			// Must come after initView, because it attaches the listener to the exception field
			// that initView sets.
			setOnClick();
		}
	}
	
	private void initView(View contentView) {
		noData = (TextView)contentView.findViewById(R.id.app_load_no_data);
		progressBar = (ProgressBar)contentView.findViewById(R.id.app_progressbar);
		exception = (ImageView)contentView.findViewById(R.id.app_exception);
	}

	
	/**
	 * Restores the white text background, the default error drawable and a transparent spinner
	 * background; a null context leaves all three unchanged.
	 */
	public void setDayModel(Context context) {
		if(context == null) {
			return;
		}
		if(noData != null) {
			noData.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		if(exception != null) {
			exception.setImageResource(R.drawable.app_exception_bg);
		}
		if(progressBar != null) {
			progressBar.setBackgroundColor(context.getResources().getColor(R.color.full_transparent));
		}
	}
	
	/**
	 * Only the error image gets this listener; the id check keeps clicks from any other view from
	 * triggering a reload.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if(viewId == R.id.app_exception && reLoadListener!=null) {
				reLoadListener.reLoad();
			}
		}
	};
	
	private void setOnClick() {
		exception.setOnClickListener(clickListener);
	}
	
	/** 
	 * 设置无数据的显示内容
	 */
	public void setNoDataContent(String content) {
		// A null argument is ignored, so pass "" to clear the text.
		if(content==null || noData==null) {
			return;
		}
		noData.setText(content);
	}

	/** 
	 * 设置界面显示哪一个部分
	 * @param progressBar_show ProgressBar是否显示
	 * @param exception_show Exception是否显示
	 * @param noData_show NoData是否显示
	 */
	public void setVisible(boolean progressBar_show, boolean exception_show, boolean noData_show) {
		setViewVisible(progressBar, progressBar_show);
		setViewVisible(exception, exception_show);
		setViewVisible(noData, noData_show);
	}
	
	private void setViewVisible(View view, boolean show) {
		if(view != null) {
			if(show) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}
	
	public void setProgressBackgroudColor(int color) {
		if(progressBar != null) {
			progressBar.setBackgroundColor(color);
		}
	}
	
	/** 
	 * 设置异常界面重新加载监听器
	 * @param listener 监听器
	 */
	public void setClickReLoadListener(LoadViewReloadListener listener) {
		this.reLoadListener = listener;
	}
	
	public void setNoDataBackgroundResource(int resId) {
		if(noData != null) {
			noData.setBackgroundResource(resId);
		}
	}
	
	public void setNoDataBackgroundColor(int color) {
		if(noData != null) {
			noData.setBackgroundColor(color);
		}
	}
	
	
	public void setExceptionBackgroundResource(int resId) {
		if(exception != null) {
			exception.setBackgroundResource(resId);
		}
	}
	
	public void setExceptionBackgroundColor(int color) {
		if(exception != null) {
			exception.setBackgroundColor(color);
		}
	}

	public void setReloadBackgroundColor(int color) {
		if(reLoad != null) {
			reLoad.setBackgroundColor(color);
		}
	}
	
	public void setReloadBackgroundResource(int resId) {
		if(reLoad != null) {
			reLoad.setBackgroundResource(resId);
		}
	}
	
	public TextView getNoData() {
		return noData;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public ImageView getException() {
		return exception;
	}
	
	/**
	 * Returns false both when the view is missing and when it is INVISIBLE or GONE.
	 */
	public boolean getNoDataVisible() {
		if(noData != null) {
			if(noData.getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		return false;
	}

	public boolean getProgressBarVisible() {
		if(progressBar != null) {
			if(progressBar.getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		return false;
	}

	public boolean getExceptionVisible() {
		if(exception != null) {
			if(exception.getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		return false;
	}
}
