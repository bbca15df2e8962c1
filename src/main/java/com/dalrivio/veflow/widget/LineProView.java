/*
 * Draws a horizontal progress bar with a rounded box riding on the fill edge and a percentage
 * label centred on that box. XML attributes are read once in the constructor. onSizeChanged then
 * records the view size and resolves the height-based defaults that onDraw needs. setProgress and
 * setMaxProgress rebuild the label and request a redraw, and onDraw places the box at
 * progress/maxProgress times the width. setOutGradient builds its shader inside a posted runnable
 * from width and height, which stay 0 until onSizeChanged has run.
 */
package com.dalrivio.veflow.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import com.dalrivio.veflow.R;

import java.text.DecimalFormat;

public class LineProView extends View {
    private final Context context;
    //进度条背景颜色
    private int progressColorBackground;
    // 滑块颜色
    private int progressColor;
    //进度条高度
    private int progressSize;
    //文字字体大小
    private int textSize;
    //文字颜色
    private int textColor;
    //文字小数点位数
    private int textDecimalNum;
    /**
     * Box size and corner radius in pixels, where -1 means unset and is replaced in init from the
     * view height.
     */
    private int boxWidth;
    private int boxHeight;
    private int boxRadius;
    //最大进度
    private double maxProgress;
    //进度
    private double progress;
    //文字
    private String text = "";
    //圆角半径
    private float radius;
    /**
     * These are reused by onDraw and drawBox through set(), so drawing does not create new
     * rectangles.
     */
    private final RectF progressBgRectF = new RectF();
    private final RectF progressRectF = new RectF();
    private final RectF boxRectF = new RectF();

    private final Paint progressBgPaint = new Paint();
    private final Paint progressPaint = new Paint();
    private final Paint textPaint = new Paint();
    private final Paint boxPaint = new Paint();

    private int width;
    private int height;

    public LineProView(Context context) {
        this(context, null);
    }

    public LineProView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineProView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initBaseAttrs(attrs);
        initBaseView();
    }

    private void initBaseAttrs(@Nullable AttributeSet attrs) {
        @SuppressLint("Recycle") TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlowLineProView);
        // Max and value are read as integers from XML although they are stored as doubles, and the
        // defaults give 0 of 100.
        maxProgress = typedArray.getInteger(R.styleable.FlowLineProView_progress_max, 100);
        progress = typedArray.getInteger(R.styleable.FlowLineProView_progress_value, 0);

        // 0 means unset, in which case onSizeChanged makes the bar as tall as the view.
        progressSize = typedArray.getDimensionPixelOffset(R.styleable.FlowLineProView_progress_size, 0);
        progressColorBackground = typedArray.getColor(R.styleable.FlowLineProView_progress_color_background, Color.GRAY);
        progressColor = typedArray.getColor(R.styleable.FlowLineProView_progress_color, Color.YELLOW);

        textSize = typedArray.getDimensionPixelSize(R.styleable.FlowLineProView_text_size, sp2px(10));
        textColor = typedArray.getColor(R.styleable.FlowLineProView_text_color, Color.WHITE);
        textDecimalNum = typedArray.getInt(R.styleable.FlowLineProView_text_decimal_num, 0);

        radius = typedArray.getDimension(R.styleable.FlowLineProView_radius, 0);

        boxWidth = typedArray.getDimensionPixelOffset(R.styleable.FlowLineProView_box_width, -1);
        boxHeight = typedArray.getDimensionPixelOffset(R.styleable.FlowLineProView_box_height, -1);
        boxRadius = typedArray.getDimensionPixelOffset(R.styleable.FlowLineProView_box_radius, -1);
        typedArray.recycle();
        // Builds the first label, e.g. 0 of 100 with no decimals gives "0%".
        refreshText();
    }

    private void initBaseView() {
        progressBgPaint.setAntiAlias(true);
        progressBgPaint.setColor(progressColorBackground);

        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);

        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;

        if (progressSize == 0) {
            progressSize = h;  //进度条高度
        }
        // Box defaults depend on the height, so they can only be resolved here, once the size is
        // known.
        init();
    }

    /**
     * 初始化数据
     */
    public void init() {
        boxPaint.setAntiAlias(true);
        // Only the colour is copied, not the shader, so the box stays solid even when
        // setOutGradient gives the bar a gradient.
        boxPaint.setColor(progressPaint.getColor());
        // Each default is set only once because -1 is overwritten, e.g. a 20 px tall view gets a
        // 30x30 box with radius 10.
        if (boxWidth == -1) {
            boxWidth = height * 3 / 2;
        }
        if (boxHeight == -1) {
            boxHeight = height * 3 / 2;
        }
        if (boxRadius == -1) {
            boxRadius = height / 2;
        }
    }

    public void setOutGradient(boolean isProDirection, final int... colors) {
        this.post(() -> {
            final int size = colors.length;
            final int[] colorQuality = new int[size];
            System.arraycopy(colors, 0, colorQuality, 0, size);
            Shader mShader;
            // A vertical gradient spans only the bar band, centred as in onDraw, e.g. height 40
            // and progressSize 10 run it from 15 to 25.
            int top = (height - progressSize) / 2;

            if (isProDirection) { //进度方向设置渐变
                // A horizontal gradient spans the full width, so each colour stays fixed to an x
                // position and the fill only reveals more of it as it grows.
                mShader = new LinearGradient(0, 0, width, 0,
                        colorQuality, null, Shader.TileMode.CLAMP);
            } else {
                mShader = new LinearGradient(0, top,
                        0, top + progressSize,
                        colorQuality, null, Shader.TileMode.CLAMP);
            }
            progressPaint.setShader(mShader);
        });
    }

    public void setOutGradient(final int... colors) {
        setOutGradient(true, colors);
    }

    /**
     * 设置当前进度
     */
    public void setProgress(double progress) {
        this.progress = progress;
        refreshText();
    }

    /**
     * 设置最大进度
     *
     * @param maxProgress 最大进度
     */
    public void setMaxProgress(double maxProgress) {
        this.maxProgress = maxProgress;
        refreshText();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // e.g. width 300, boxWidth 30 and progress 50 of 100 give start 150, so the fill ends at
        // 165 (the box centre) and the box spans 150 to 180.
        double value = progress / maxProgress * width; //计算当前进度
        int start = (int) (value);
        // Keeps the box inside the right edge: at 100 of 100, start 300 is clamped to 270 and the
        // fill ends at 285.
        start = start >= width - boxWidth ? (width - boxWidth) : start;
        int top = (height - progressSize) / 2;
        int bottom = top + progressSize;
        // 绘制进度条背景
        progressBgRectF.set(0, top, width, bottom);
        progressRectF.set(0, top, start + boxWidth / 2.0f, top + progressSize);
        canvas.drawRoundRect(progressBgRectF, radius, radius, progressBgPaint);
        canvas.drawRoundRect(progressRectF, radius, radius, progressPaint);

        //绘制光标
        drawBox(canvas, start);

        //绘制进度数字
        drawText(canvas, start);
    }

    public void drawBox(Canvas canvas, int start) {
        // The box is centred vertically and may be taller than the view, e.g. height 20 and
        // boxHeight 30 give top2 -5 and bottom2 25.
        int top2 = (height - boxHeight) / 2;
        int bottom2 = height - top2;
        boxRectF.set(start, top2, start + boxWidth, bottom2);
        canvas.drawRoundRect(boxRectF, boxRadius, boxRadius, boxPaint);
    }

    public void drawText(Canvas canvas, int start) {
        // Centres the text horizontally on the box centre using the width of its measured bounds.
        canvas.drawText(text, start + boxWidth / 2.0f - (getTextRect(text).width() / 2.0f),
                getBaseline(textPaint), textPaint);
    }

    protected Rect getTextRect(String text) {
        Rect textRect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        return textRect;
    }

    protected int getBaseline(Paint paint) {
        // The baseline is computed against the measured height of the whole view.
        return getBaseline(paint, getMeasuredHeight());
    }

    protected int getBaseline(Paint paint, int height) {
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // This works out to height/2 plus the font's bottom metric, e.g. height 40, top -30 and
        // bottom 8 give fontHeight 38, textBaseY 11 and baseline 28.
        int fontHeight = fontMetricsInt.bottom - fontMetricsInt.top;
        int textBaseY = fontHeight / 2 - fontMetricsInt.bottom;
        return (height + fontHeight) / 2 - textBaseY;
    }

    private void refreshText() {
        // e.g. progress 37 of 120 gives 30.83..., shown as "30%" with no decimals or "30.83%" with
        // two.
        text = keepDecimals(progress / maxProgress * 100) + "%";
        // postInvalidate queues the redraw for the UI thread, so the setters can be called from
        // other threads.
        postInvalidate();
    }

    @SuppressLint({"DefaultLocale", "SuspiciousIndentation"})
    private String keepDecimals(double d) {
        // With no decimals the value is truncated, not rounded, so 99.9 gives "99".
        if (textDecimalNum == 0)
            return "" + (int) (d);
        StringBuilder decimals = new StringBuilder();
        // Builds a pattern with textDecimalNum zeros after the point, so 1 gives "0.0" and 3 gives
        // "0.000".
        for (int i = 0; i < textDecimalNum; i++) {
            if (i == 0) {
                decimals = new StringBuilder("0.0");
                continue;
            }
            decimals.append("0");
        }
        DecimalFormat decimalFormat = new DecimalFormat(decimals.toString());
        // DecimalFormat rounds here, unlike the truncating branch above.
        return decimalFormat.format(d);
    }

    private int sp2px(float spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spVal, getResources().getDisplayMetrics());
    }

    public double getMaxProgress() {
        return maxProgress;
    }
}
