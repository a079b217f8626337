/*
 * Blurs a bitmap into an ImageView. The image is shrunk to a quarter size, blurred with the
 * RenderScript blur intrinsic, and scaled back up four times. The result is then posted to the UI
 * thread. Any failure is swallowed and the view keeps its old image. The RenderScript context is
 * destroyed on every path.
 */
package com.tools.clone.dual.accounts.common.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

public class BitmapHelper {

    /**
     * 放大图片
     */
    private static Bitmap enlargeBitmap(Bitmap bitmap) {
        //创建矩阵对象
        Matrix matrix = new Matrix();
        //指定缩放系数
        matrix.postScale(4.0f, 4.0f);//长和宽扩大4倍
        //调用方法得到放大后的bitmap对象
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 缩小图片
     */
    private static Bitmap shrinkBitmap(Bitmap bitmap) {
        //创建矩阵对象
        Matrix matrix = new Matrix();
        //指定缩放系数
        matrix.postScale(0.25f, 0.25f);//长和宽缩小为1/4
        //调用方法得到缩小后的bitmap对象
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Can run off the UI thread, since only the final setImageBitmap is posted back. The U8_4 blur
     * expects a 4-byte-per-pixel input such as ARGB_8888; a mismatch throws inside the try and is
     * silently dropped.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void blurBitmap(Activity activity, Bitmap bitmap, ImageView imageView) {
        RenderScript renderScript = null;
        try {
            // 1. 创建缩略图（降低计算量）
            Bitmap smallBitmap = shrinkBitmap(bitmap); // 原始图片的1/4

            // 2. 创建渲染脚本
            Bitmap outBitmap = smallBitmap.copy(smallBitmap.getConfig(), true);
            renderScript = RenderScript.create(activity);
            Allocation input = Allocation.createFromBitmap(
                    renderScript,
                    smallBitmap,
                    Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT
            );
            Allocation output = Allocation.createTyped(renderScript, input.getType());

            // 3. 执行模糊处理
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(
                    renderScript,
                    Element.U8_4(renderScript)
            );
            // The radius applies to the quarter-size image, so after the 4x enlarge the blur spans
            // about four times as many original pixels.
            blurScript.setRadius(10f); // 控制模糊程度
            blurScript.setInput(input);
            blurScript.forEach(output);

            // 4. 获取结果并放大回原尺寸
            output.copyTo(outBitmap);
            // The 4x enlarge undoes the 0.25 shrink, e.g. 400x300 becomes 100x75 for the blur and
            // returns to 400x300.
            outBitmap = enlargeBitmap(outBitmap);

            // 5. 安全更新UI
            final Bitmap finalBitmap = outBitmap;
            // ImageView may only be changed on the UI thread, so the set is posted rather than
            // done here.
            activity.runOnUiThread(() -> {
                setImageBitmapSafely(imageView, finalBitmap);
            });
        } catch (Exception e) {

        } finally {
            // Runs on success and failure alike, releasing the native RenderScript context.
            if (renderScript != null) {
                renderScript.destroy();
            }
        }
    }

    /**
     * Swallows any exception from the set, leaving the previous image in place.
     */
    private static void setImageBitmapSafely(ImageView imageView, Bitmap bitmap) {
        try {
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {

        }
    }

}
