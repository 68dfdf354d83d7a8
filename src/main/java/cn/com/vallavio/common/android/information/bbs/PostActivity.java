/*
 * Runs the screen for writing a new forum post, a reply to a post or a reply to a floor, chosen by
 * the "sendType" intent extra that initIntent reads before the views are set up. A photo taken
 * with the camera (request 100) or picked from the gallery (request 200) goes through a crop
 * activity (request 2); readCropImage then adds its cache path to imgPathList and a thumbnail to
 * photoLayout. send() checks the network, the login and the input, then fills a Posts object with
 * the text and imgPathList and calls one of three publish methods. Their UploadListener shows,
 * advances and dismisses a progress dialog. Leaving the page, or a successful send, closes the
 * activity, and the gallery-derived cache images are deleted on a background thread.
 */
package cn.com.vallavio.common.android.information.bbs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseFragmentActivity;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.model.Posts;
import cn.com.vallavio.common.android.common.service.UploadListener;
import cn.com.vallavio.common.android.common.utils.AccountUtils;
import cn.com.vallavio.common.android.common.utils.CountUtils;
import cn.com.vallavio.common.android.common.utils.CropPhotoUtils;
import cn.com.vallavio.common.android.common.utils.ToastUtils;
import cn.com.vallavio.common.android.policy.listener.MyMethod;
import cn.com.vallavio.common.android.policy.service.PolicyService;
import cn.com.pcgroup.android.framework.cache.CacheManager;
import cn.com.pcgroup.common.android.utils.BitmapUtils;
import cn.com.pcgroup.common.android.utils.DisplayUtils;
import cn.com.pcgroup.common.android.utils.FileUtils;
import cn.com.pcgroup.common.android.utils.NetworkUtils;

import com.velrelin.android.basic.Mofang;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发表帖子，评论帖子及评论楼层评论
 * @ClassName: PostActivity
 *
 */
public class PostActivity extends BaseFragmentActivity {
	/**
	 * Values of the "sendType" extra; initIntent, initViewsData and send each branch on them.
	 */
	public static final int TYPE_SNED_POSTS = 0;//发帖
	public static final int TYPE_REPLY_POSTS = 1;//回帖
	public static final int TYPE_REPLY_FLOOR = 2;//评论
	public static final int TYPE_REPLY_COMMENT = 3;
	/**
	 * Stays TYPE_SNED_POSTS when the intent carries no "sendType" extra.
	 */
	private int sendType = TYPE_SNED_POSTS;//发帖类型，分别为发帖，回贴，评论
	
	private FrameLayout backBtn;//返回键
	private TextView sendTxt;//发布键
	private FrameLayout sendBtnLayout;//发布按钮
	private TextView sendTypeTxt;//标题栏发送类型描述
	/**
	 * Replaced by the "bbsId" extra only in TYPE_SNED_POSTS mode, and then becomes null if that
	 * extra is absent.
	 */
	private String bbsId = "19017";//论坛版块id
	/**
	 * Replaced by the "postsId" extra in the reply modes; only the reply methods send it.
	 */
	private String postsId = "4172349";
	private String floorId;//评论楼层id
	private String floorNum; //评论楼层数
	
	private EditText titleEt;//标题
	private String postsTitle;//帖子标题
	private EditText contentEt;//内容
	private LinearLayout addPhotoBtnLayout;//第一次添加图片
	private ImageButton addPhotoBtn;//再次添加图片
	private ImageButton closeKeyBoardBtn;//关闭键盘
	private LinearLayout photoLayout;//已添加图片
	
	private Dialog choosePhotoDig;//拍照选择从相册选择对话框
	
	private ProgressDialog sendProDig;//发送进度条对话框
	
	//拍照相关
	private Uri fileUri;
	/**
	 * Base file name for the current photo: epoch milliseconds, with an "album" suffix for gallery
	 * picks. It must survive until the crop result arrives, because readCropImage rebuilds the
	 * file path from it.
	 */
	private String photoName;
	
	/**
	 * File paths handed to Posts on send; zhaoxiang and xiangce cap it at 8 and removePhote takes
	 * entries out.
	 */
	List<String> imgPathList = new ArrayList<String>();//已添加图片文本路径
	List<String> imgUrlList = new ArrayList<String>();//已添加图片url路径
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_post);
		
		// initIntent runs first because initViewsData reads sendType and postsTitle; initViews
		// must precede initViewsData, whose registerListener uses the found views.
		initIntent();
		initViews();
		initViewsData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "回帖");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	
	private void initIntent() {
		Intent intent = getIntent();
		sendType = intent.getIntExtra("sendType", TYPE_SNED_POSTS);
		
		Log.d("post_dbg", "sendType = " + sendType);
		
		if(sendType == TYPE_SNED_POSTS ) {
			bbsId = intent.getStringExtra("bbsId");
		}
		else if(sendType == TYPE_REPLY_POSTS || sendType == TYPE_REPLY_COMMENT) {
			postsId = intent.getStringExtra("postsId");
			postsTitle = intent.getStringExtra("postsTitle");
		}
		else if(sendType == TYPE_REPLY_FLOOR) {
			postsId = intent.getStringExtra("postsId");
			floorId = intent.getStringExtra("floorId");
			floorNum = intent.getStringExtra("floorNum");
			postsTitle = intent.getStringExtra("postsTitle");
		}
	}
	
	private void initViews() {
		Log.d("photo_dbg", "1 initViews = " + choosePhotoDig);
		// The dialog entries use the onClickListener field, which is already assigned at
		// construction, so wiring them here is valid.
		initDialog();
		Log.d("photo_dbg", "2 initViews = " + choosePhotoDig);
		
		backBtn = (FrameLayout) findViewById(R.id.backBtn);
		sendTxt = (TextView) findViewById(R.id.sendTxt);
		sendBtnLayout = (FrameLayout) findViewById(R.id.sendBtnLayout);
		
		titleEt = (EditText) findViewById(R.id.titleEt);
		contentEt = (EditText) findViewById(R.id.contentEt);
		addPhotoBtnLayout = (LinearLayout) findViewById(R.id.addPhotoBtnLayout);
		addPhotoBtn = (ImageButton) findViewById(R.id.addPhotoBtn);
		closeKeyBoardBtn = (ImageButton) findViewById(R.id.closeKeyBoardBtn);
		photoLayout = (LinearLayout) findViewById(R.id.photoLayout);
	}
	
	private void initDialog(){
		View v = getLayoutInflater().inflate(R.layout.photo_dialog, null);
		// Dialog content is at least the screen width less 20 on each side, e.g. 720 becomes 680.
		v.setMinimumWidth(Env.screenWidth - 20 * 2);
		choosePhotoDig = new Dialog(this);
		choosePhotoDig.requestWindowFeature(Window.FEATURE_NO_TITLE);
		choosePhotoDig.setContentView(v);
		
		TextView tackPhoto = (TextView) v.findViewById(R.id.take_photos);
		TextView choosePhoto = (TextView) v.findViewById(R.id.choose_photos);
		TextView cancelPhoto = (TextView) v.findViewById(R.id.cancel_photos);

		tackPhoto.setOnClickListener(onClickListener);
		choosePhoto.setOnClickListener(onClickListener);
		cancelPhoto.setOnClickListener(onClickListener);
		
		Log.d("photo_dbg", "initDialog = " + choosePhotoDig);
	}
	
	private void initViewsData() {
		registerListener();
		
		// TYPE_REPLY_COMMENT matches no case, so its label and focus stay as the layout sets them.
		switch(sendType) {
			case TYPE_SNED_POSTS:
				sendTxt.setText("发帖");
				titleEt.requestFocus();
				break;
			case TYPE_REPLY_POSTS:
				sendTxt.setText("回帖");
				titleEt.setText(postsTitle);
				titleEt.setEnabled(false);
				contentEt.requestFocus();
				break;
			case TYPE_REPLY_FLOOR:
				sendTxt.setText("回复");
				titleEt.setText(postsTitle);
				titleEt.setEnabled(false);
				contentEt.requestFocus();
				break;
		}
	}
	
	private void registerListener() {
		backBtn.setOnClickListener(onClickListener);
		sendBtnLayout.setOnClickListener(onClickListener);
		addPhotoBtnLayout.setOnClickListener(onClickListener);
		addPhotoBtn.setOnClickListener(onClickListener);
		closeKeyBoardBtn.setOnClickListener(onClickListener);
		// Returning false lets the EditText still handle the touch (focus, cursor, keyboard); the
		// listener only reveals the close-keyboard button.
		titleEt.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyBoardBtn.setVisibility(View.VISIBLE);
				return false;
			}
		});
		contentEt.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyBoardBtn.setVisibility(View.VISIBLE);
				return false;
			}
		});
		
		contentEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int length = contentEt.getText().toString().trim().length();
				if(length > 0){
					sendTxt.setTextColor(Color.WHITE);
				} else {
					sendTxt.setTextColor(Color.WHITE);
				}
			}
		});
	}
	
	/**
	 * One listener serves the header buttons, both add-photo buttons and the three photo-dialog
	 * entries, dispatching on the clicked view's id.
	 */
	private OnClickListener onClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(R.id.backBtn == id){
				quitPostPage();
			} else if(R.id.sendBtnLayout == id) {
				send();
			} else if(R.id.addPhotoBtnLayout == id 
					|| R.id.addPhotoBtn == id) {
				openChoosePtoDialog();
			} else if(R.id.titleEt == id
					|| R.id.contentEt == id) {
				closeKeyBoardBtn.setVisibility(View.VISIBLE);
			} else if(R.id.closeKeyBoardBtn == id){
				closeKeyBoardBtn.setVisibility(View.GONE);
				closeSoftInput();
			} else if(id == R.id.take_photos){
				zhaoxiang();
			} else if(id == R.id.choose_photos){
				xiangce();
			} else if(id == R.id.cancel_photos){
				if(choosePhotoDig != null){
					choosePhotoDig.dismiss();
				}
			}
		}
	};
	
	/**
	 * Used after a successful send: closes at once with the fade-out animation, without the
	 * keyboard hiding and delay of hideSoft.
	 */
	private void sendOverExist() {
		finish();
		overridePendingTransition(0, R.anim.right_fade_out);
	}
	
	@Override
	public void onBackPressed() {
		quitPostPage();
	}
	
	/**
	 * 退出编辑页，有已编辑内容时先确认
	 */
	private void quitPostPage(){
		// Returns without leaving when the views have not been found yet.
		if(null == titleEt || null == contentEt){
			return ;
		}
		String title = titleEt.getText().toString();
		String content = contentEt.getText().toString();
		// Only the content decides whether to confirm: with content "" the page closes directly
		// even if a title was typed; any non-empty content, even spaces, leads to the dialog.
		if(null == title || null == content || content.equals("")){
			hideSoft();
			return;
		}
		// Confirming runs hideSoft to leave; cancelling does nothing and keeps the page open.
		PolicyService ps = new PolicyService();
		ps.simpleDialog("退出后将丢失所编辑的内容，确定退出吗？", new MyMethod() {
			@Override
			public void startMethod() {
				hideSoft();
			}
			@Override
			public void cancleMethod() {
			}
		}, this);
	}
	private void hideSoft(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(this.getCurrentFocus()
				.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		
		// Finishing waits 300 ms after the keyboard-hide request; the cache cleanup is started
		// before finish.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				cleanCatchImage();
				finish();
				overridePendingTransition(0, R.anim.right_fade_out);
			}
		}, 300);
	}
	
	/**
	 * 清理从相册选取产生的缓存图片
	 */
	private void cleanCatchImage(){
		// Deletes only files whose names contain "album", which xiangce adds to gallery picks, so
		// camera shots in the same directory are kept.
		if(CacheManager.userAvatar.exists()){
			new Thread(new Runnable(){
				@Override
				public void run() {
					File[] fileList = CacheManager.userAvatar.listFiles();
					for (int i = 0; i < fileList.length; i++) {
						if(fileList[i].getName().contains("album")){
							FileUtils.deleteFile(fileList[i]);
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * 检查网络、登录及输入内容后按发帖类型发送
	 */
	private void send() {
		// Checks run in order network, login, title, content, and the first failure shows a toast
		// and stops the send.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			ToastUtils.show(this, R.drawable.app_toast_failure, getResources().getString(R.string.hit_network_failure));
			return;
		}
		
		if(!AccountUtils.isLogin(this)){
			ToastUtils.show(this, R.drawable.app_toast_failure, "抱歉,发表帖子需要先登录!");
			return;
		}
		
		String title = titleEt.getText().toString().trim();
		int titLength = title.length();
		// A title is required only for a new post; the reply modes prefill it and disable editing
		// in initViewsData.
		if(sendType == TYPE_SNED_POSTS && ("".equals(title) || title == null || titLength < 1)){
			ToastUtils.show(this, R.drawable.app_toast_failure, "帖子标题不能少于1个字!");
			return;
		}

		String content = contentEt.getText().toString().trim();
		int conLength = content.length();
		// Content is measured after trimming, so "  abcd " counts as 4 characters and is rejected;
		// at least 5 are needed.
		if("".equals(content) || content == null || conLength < 5){
			ToastUtils.show(this, R.drawable.app_toast_failure, "回帖内容不能少于5个字!");
			return;
		}
		
		// Each mode calls its own Posts method; the untrimmed field text is what gets sent.
		if(sendType == TYPE_SNED_POSTS) {
			sendPosts();
		}
		else if(sendType == TYPE_REPLY_POSTS) {
			replyPosts();
		}
		else if(sendType == TYPE_REPLY_FLOOR) {
			replyFloor();
		}
	}
	
	//发帖
	private void sendPosts() {
		// The new post goes to the board in bbsId; the picture list passed in is imgPathList
		// itself.
		final Posts posts = new Posts(this, null);
		posts.setBbsId(bbsId);
		posts.setTitle(titleEt.getText().toString());
		posts.setContent(contentEt.getText().toString());
		posts.setPicFilePaths(imgPathList);
		// onTotal creates the progress dialog that onProgress, onSuccess and onFail use through
		// sendProDig, so it has to come before them.
		posts.publishPosts(new UploadListener() {
			
			@Override
			public void onTotal(int total) {
				showSendDialog("正在发表帖子,请稍候...", total, posts);
			}
			
			@Override
			public void onSuccess() {
				hideSendProgress();
				ToastUtils.show(PostActivity.this, "发表成功");
				// Of the three send paths, only a new post bumps this counter on success.
				CountUtils.incCounterAsyn(Config.COMMENT_SUCCESS);
				cleanCatchImage();
				sendOverExist();
			}
			
			@Override
			public void onProgress(int progress) {
				updateSendProgress(progress);
			}
			
			@Override
			public void onFail(int failType) {
				hideSendProgress();
				// A failed new post shows a fixed message and ignores failType, unlike the reply
				// paths that use showSendFailToast.
				ToastUtils.show(PostActivity.this, "发表失败");
			}
		});
	}
	
	//回帖
	private void replyPosts() {
		final Posts posts = new Posts(this, null);
		// Replies identify their target by postsId; bbsId is not set here.
		posts.setId(postsId);
		posts.setTitle(titleEt.getText().toString());
		posts.setContent(contentEt.getText().toString());
		posts.setPicFilePaths(imgPathList);
		posts.replyPosts(new UploadListener() {
			
			@Override
			public void onTotal(int total) {
				showSendDialog("正在发表评论,请稍候...", total, posts);
			}
			
			@Override
			public void onSuccess() {
				hideSendProgress();
				ToastUtils.show(PostActivity.this, "发表成功");
				cleanCatchImage();
				sendOverExist();
			}
			
			@Override
			public void onProgress(int progress) {
				updateSendProgress(progress);
			}
			
			@Override
			public void onFail(int failType) {
				hideSendProgress();
				showSendFailToast(failType);
			}
		});
	}
	
	//评论 
	private void replyFloor() {
		final Posts posts = new Posts(this, null);
		posts.setId(postsId);
		posts.setTitle(titleEt.getText().toString());
		posts.setContent(contentEt.getText().toString());
		posts.setPicFilePaths(imgPathList);
		// A floor reply adds the floor id to the same fields a post reply sends.
		posts.setFloorId(floorId);
		posts.replyFloor(new UploadListener() {
			
			@Override
			public void onTotal(int total) {
				showSendDialog("正在发表评论,请稍候...", total, posts);
			}
			
			@Override
			public void onSuccess() {
				hideSendProgress();
				ToastUtils.show(PostActivity.this, "回帖成功");
				cleanCatchImage();
				sendOverExist();
			}
			
			@Override
			public void onProgress(int progress) {
				updateSendProgress(progress);
			}
			
			@Override
			public void onFail(int failType) {
				hideSendProgress();
				showSendFailToast(failType);
			}
		});
	}
	/**
	 * Maps failType to a message: 1 is the network-failure string resource, 2 a server-error text,
	 * any other value a generic one.
	 */
	private void showSendFailToast(int failType){
		String failToast = "";
		switch (failType) {
		case 1:
			failToast = getApplicationContext().getString(R.string.hit_network_failure);
			break;
		case 2:
			failToast = "服务器异常,请稍候再试!";
			break;
		default:
			failToast = "出错啦!";
		}
		ToastUtils.show(getApplicationContext(), R.drawable.app_toast_failure, failToast);
	}
	
	/**
	 * A new dialog is built on every send, with its maximum set to the total from the upload so
	 * later onProgress values share that scale.
	 */
	private void showSendDialog(String title, int total, final Posts posts) {
		sendProDig = new ProgressDialog(this);
		sendProDig.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Cancel asks Posts to stop its send via the stop flag and closes the dialog; the
				// activity stays open.
				posts.setStopSendThread(true);
				sendProDig.dismiss(); 
			}
		});
		sendProDig.setMax(total);
		sendProDig.setMessage(title);
		sendProDig.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Not cancelable, so the back key cannot dismiss it and the Cancel button is the only way
		// out.
		sendProDig.setCancelable(false);
		sendProDig.show();
	}
	
	private void updateSendProgress(int progress) {
		sendProDig.setProgress(progress);
	}
	
	private void hideSendProgress() {
		sendProDig.dismiss();
	}
	
	/**
	 * 显示拍照/相册选择对话框
	 */
	private void openChoosePtoDialog(){
		Log.d("photo_dbg", "choosePhotoDig = " + choosePhotoDig);
		if(null != choosePhotoDig){
			choosePhotoDig.show();
		}
	}
	
	private void closeSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(contentEt.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * 拍照添加图片
	 */
	private void zhaoxiang(){
		// The limit is checked before picking, so with 7 photos one more can be added and with 8
		// none.
		if(imgPathList.size() >= 8){
			ToastUtils.show(this, "最多只能上传8张图片!");
			return;
		}
		// The camera writes to a file named after the current epoch milliseconds in the avatar
		// cache directory; fileUri is kept because onActivityResult reads the location from it.
		photoName = new Date().getTime() + "";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("autofocus", true);
		intent.putExtra("fullScreen", false);
		fileUri = CropPhotoUtils.getOutputMediaFileUri(CacheManager.userAvatar, photoName);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		// Request code 100 is handled by onActivityResult, which starts the crop.
		startActivityForResult(intent, 100);
	}
	
	/**
	 * 从相册添加图片
	 */
	private void xiangce(){
		if(imgPathList.size() >= 8){
			ToastUtils.show(this, "最多只能上传8张图片!");
			return;
		}
		// The "album" suffix is what cleanCatchImage later matches to delete gallery-derived
		// images.
		photoName = new Date().getTime() + "album";
		getLocalImage(200);
	}
	
	private void getLocalImage(int actionCode) {
		// 优先使用 ACTION_PICK，失败时改用 ACTION_GET_CONTENT
		try {
			// Both attempts use the same request code, so onActivityResult handles their results
			// the same way whichever intent started.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, actionCode);
		} catch (Exception e) {
			try {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, actionCode);
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * 开始剪裁选择的相片
	 * @param inputUri　URL uri 图片地址
	 * @param savePath　String
	 * @param actionCode　int　
	 */
	private void startPhotoCrop(Uri inputUri, String savePath, int actionCode) {
		// The crop activity gets the output directory and photoName, and its result comes back
		// under actionCode (2 at both call sites).
		CropPhotoUtils.preCrop(this, inputUri, savePath);
		Intent intent = new Intent("android.intent.action.CROP_SECB");
		
		intent.putExtra("image_uri", inputUri);
		intent.putExtra("path", CacheManager.userAvatar.getPath());
		intent.putExtra("name", photoName);
		intent.putExtra(CropPhotoUtils.CROP_RECT_KEY, false);
		startActivityForResult(intent, actionCode);
	}
	
	//读相册选择的图片
	private void readLocalImage(final Intent data) {
		if (data == null)
			return;
		Uri imageUri = data.getData();
		if (imageUri != null) {
			// Gallery picks pass a null save path to preCrop, unlike camera shots.
			startPhotoCrop(imageUri,null,2);
		}
	}
	//读裁切好的图片
	private void readCropImage(final Intent data) {
		if(data == null){
			return ;
		}
		// The crop activity returns the image location in the "crop_image_uri" extra.
		Uri uri = data.getParcelableExtra("crop_image_uri");
		Bitmap bitmap = CropPhotoUtils.getBitmap(this, uri);
		Drawable image = new BitmapDrawable(getResources(), bitmap);
		
		if(bitmap != null){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			try {
				baos.toByteArray();
				baos.flush();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The path is rebuilt from the cache directory and photoName rather than taken from the
		// returned uri, e.g. photoName "12345album" gives ".../12345album.jpg".
		final String imgPath = CacheManager.userAvatar.getAbsolutePath() + File.separator + photoName + ".jpg";
		imgPathList.add(imgPath);
		
		final View rootView = getLayoutInflater().inflate(R.layout.bbs_post_addphoto_item, null);
		ImageView img = (ImageView) rootView.findViewById(R.id.bbs_post_add_photo_item_img);
		final ImageView delImg = (ImageView) rootView.findViewById(R.id.bbs_post_add_photo_item_tag_img);
		// Thumbnails are decoded at 48 dp square and drawn with 10 px rounded corners.
		int size = DisplayUtils.convertDIP2PX(this, 48);
		img.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(BitmapUtils.compress(CacheManager.userAvatar.getAbsolutePath() + File.separator + photoName + ".jpg", size, size), 10f));
		
		delImg.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// Each delete button captures its own row view and path, so only that photo's
				// entry is removed.
				removePhote(rootView, imgPath);
			}
		});
		photoLayout.addView(rootView);
		
		updateAddPhoModule();
	}
	
	/**
	 * With no photos the large first-add area shows; with one or more the small add button shows
	 * instead.
	 */
	private void updateAddPhoModule(){
		if(imgPathList.isEmpty()){
			addPhotoBtnLayout.setVisibility(View.VISIBLE);
			addPhotoBtn.setVisibility(View.GONE);
		} else {
			addPhotoBtnLayout.setVisibility(View.GONE);
			addPhotoBtn.setVisibility(View.VISIBLE);
		}
	}
	
	private void removePhote(final View view, final String imgPath){
		PolicyService ps = new PolicyService();
		ps.simpleDialog("确定是否删除此图片？", new MyMethod() {
			@Override
			public void startMethod() {
				photoLayout.removeView(view);
				// List.remove(Object) drops the first path equal to this one.
				imgPathList.remove(imgPath);
				updateAddPhoModule();
			}
			@Override
			public void cancleMethod() {
			}
		}, this);
	}
	
	/**
	 * Routing: 100 (camera) starts the crop from fileUri, 200 (gallery) goes through
	 * readLocalImage to the crop, and 2 (crop) adds the finished image.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**
		 * 100 相机 
		 * 200 相册
		 * 2 剪裁
		 */
		if(requestCode == 100){
			// With EXTRA_OUTPUT the camera may return null data, so only resultCode is checked and
			// the file location is the fileUri handed to the camera.
			if (resultCode == RESULT_OK) {
                Uri uri = fileUri;
                // The camera file is cropped with a save path derived from its uri, under request
                // code 2.
                startPhotoCrop(uri, CropPhotoUtils.getUriString(this, uri), 2);
            }
		} else if(requestCode == 200){
			if (data != null) {
				readLocalImage(data);
			}
		} else if (requestCode == 2) {
			// A crop result is handled whenever it carries data.
			if(data != null){
				readCropImage(data);
			}
		}
	}

}
