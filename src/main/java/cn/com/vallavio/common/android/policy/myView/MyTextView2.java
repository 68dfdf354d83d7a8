package cn.com.vallavio.common.android.policy.myView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 自定义TextView
 */
public class MyTextView2 extends TextView {
    private final String namespace = "http://ns.example/";
    private float marginLeft;
    private float marginRight;
    private float paddingLeft;
    private float paddingRight;
    private int textColor;
    private float textSize;
    private String text;
    private Paint paint = new Paint();
    private float textShowWidth;

    public MyTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Any context gives the window manager, so a dialog's or theme-wrapped context does too. The
        // margin and padding fields are still 0 here, so this is the full display width in pixels.
        textShowWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - paddingLeft - paddingRight - marginLeft - marginRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
