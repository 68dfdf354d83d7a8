/*
 * Shows an image given by Uri and lets the user rotate it in 90-degree steps. On save it writes
 * the image as a JPEG into the requested directory and returns that file's Uri to the caller.
 * onCreate reads all extras and decodes the bitmap once. After that, every rotation replaces the
 * bitmap field, so save always works from the latest rotated image. If the image, path or name is
 * missing, the screen closes at once with RESULT_CANCELED.
 */
package cn.com.vallavio.common.android.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.utils.CropPhotoUtils;
import cn.com.vallavio.common.android.common.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁剪页(action "android.intent.action.CROP_SECB")。
 * 参数: "image_uri"(Uri) 原图, "path" 输出目录, "name" 输出文件名(不含扩展名),
 * CropPhotoUtils.CROP_RECT_KEY 为 true 时裁成居中正方形。可旋转; 保存时写 path/name.jpg,
 * 以 RESULT_OK 返回 "crop_image_uri"(该文件的 Uri)。放弃时 RESULT_CANCELED, 不带数据。
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
	private ImageView imageView;
	private Bitmap bitmap;
	private String path;
	private String name;
	private boolean cropRect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		Intent intent = getIntent();
		Uri uri = intent.getParcelableExtra("image_uri");
		path = intent.getStringExtra("path");
		name = intent.getStringExtra("name");
		cropRect = intent.getBooleanExtra(CropPhotoUtils.CROP_RECT_KEY, false);
		bitmap = CropPhotoUtils.getBitmap(this, uri);
		// save needs all three later, so checking them here means the click handlers never meet a
		// missing value; on failure no listener is registered.
		if (bitmap == null || path == null || name == null) {
			ToastUtils.show(this, "图片读取失败");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		imageView = (ImageView) findViewById(R.id.image);
		imageView.setImageBitmap(bitmap);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.rotate).setOnClickListener(this);
		findViewById(R.id.discard).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rotate) {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			// Each press builds a new bitmap from the current one, so width and height swap on
			// every press and four presses bring back the original orientation.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			imageView.setImageBitmap(bitmap);
		} else if (id == R.id.save) {
			save();
		} else if (id == R.id.discard) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void save() {
		Bitmap result = bitmap;
		if (cropRect) {
			// Centre square crop: for an 800x600 bitmap side is 600 and the crop starts at x =
			// (800 - 600) / 2 = 100, y = 0.
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			result = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2,
					side, side);
		}
		// The output directory, including any missing parents, is created on demand before the
		// file is opened.
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, name + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// The inner finally closes the stream however compress ends, and an IOException from
			// opening or closing falls through to the catch below.
			try {
				result.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// On failure no result is set and the screen stays open, so the user can press save
			// again.
			e.printStackTrace();
			ToastUtils.show(this, "图片保存失败");
			return;
		}
		// The file name is always name + ".jpg" inside path, and the result is a file Uri for that
		// exact file.
		setResult(RESULT_OK, new Intent().putExtra("crop_image_uri", Uri.fromFile(file)));
		finish();
	}
}
