/*
 * Bitmap helpers for the following jobs: building a picture from a drawable resource with a fading
 * mirrored reflection beneath it, and capturing a View's drawing into a new bitmap after comparing
 * its size with the heap limit. A third helper forces a View through measure and layout at a fixed
 * width so it can be drawn off screen.
 */
package com.sx.sxmvapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;

public class ImageUtil {
    //生成带渐变倒影的图片
    public static Bitmap getReverseBitmapById(int resId, Context context) {
        Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        int srcBitmapW = srcBitmap.getWidth(); //获取宽
        int srcBitmapH = srcBitmap.getHeight(); //获取高
        Bitmap.Config srcConfig = srcBitmap.getConfig(); //获取图片格式
        Matrix matrix = new Matrix();
        matrix.setScale(1f, -1f);  //设置图片反转 1f为不变,-1f表示反转
        int left = 0;
        int top = srcBitmapH / 2; //从原图中间画
        int rev_srcH = srcBitmapH / 3; //被翻转的图片只显示原图的1/3
        Bitmap rev_srcBitmap = Bitmap.createBitmap(srcBitmap, left, top, srcBitmapW, rev_srcH, matrix, false);
        // Example: a source 300 high gives top 150 and a 100-high reflection of rows 150–249
        // flipped. The new image is 460 high: source at 0–299, a 50-pixel gap, reflection at
        // 350–449, then 10 empty rows.
        int dstH = srcBitmapH + rev_srcH + 60; // 生成的新图总高度
        //生成新的bitmap
        Bitmap newBitmap = Bitmap.createBitmap(srcBitmapW, dstH, srcConfig);
        //初始化画布
        Canvas canvas = new Canvas(newBitmap);
        //将原图画到新图片
        canvas.drawBitmap(srcBitmap, 0, 0, null);
        //将翻转图画到原图片底部
        canvas.drawBitmap(rev_srcBitmap, 0, srcBitmapH + 50, null);
        //这里设置渐变图
        Paint shaderPaint = new Paint();
        LinearGradient shader = new LinearGradient(0, srcBitmapH + 50, 0,
                newBitmap.getHeight(), 0xff000000, 0x00000000, Shader.TileMode.CLAMP);
        shaderPaint.setShader(shader);
        // DST_IN keeps the pixels already drawn, scaled by the gradient's alpha, so the reflection
        // fades from fully visible at its top to transparent at the bottom.
        shaderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        //渐变区域
        canvas.drawRect(0, srcBitmapH + 50, srcBitmapW, newBitmap.getHeight(), shaderPaint);
        return newBitmap;
    }

    /**
     * 获取View截图
     *
     * @return null:View宽度为0或内存不足
     */
    public static Bitmap getScreen(View v) {
        if (v.getWidth() == 0) {
            return null;
        }
        // A 1×1 ARGB_8888 bitmap has 4 row bytes, so this compares 4 × view width × height, the
        // size of the capture, with the heap limit.
        if ((long) Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).getRowBytes() * v.getWidth() * v.getHeight() >= getAvailMemory()) {
            return null;
        }
        // Width and height come from the last layout, so a view never laid out has width 0 and
        // gets null above. layoutView can set the size first.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * 可分配app内存大小
     */
    private static long getAvailMemory() {
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * 按指定宽高测量并布局 View
     */
    public static void layoutView(View view, int width, int height) {
        // 整个View的大小 参数是左上角 和右下角的坐标
        view.layout(0, 0, width, height);
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        // Width is forced to exactly the given value, while UNSPECIFIED height lets the view
        // measure to its content's full height, e.g. a list taller than the screen.
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED);
        // 当然，measure完后，并不会实际改变View的尺寸，需要调用View.layout方法去进行布局。
        // 按照参数指定的大小，对View进行布局
        view.measure(measuredWidth, measuredHeight);

        //大小调整
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
