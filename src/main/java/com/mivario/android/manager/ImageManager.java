/*
 * Turns a stored image path into a full image URL on the 七牛云 service, with its imageView2 resize
 * or crop parameters, and loads it into a Fresco SimpleDraweeView. renderUrl picks the crop mode
 * from the view's ScaleType, asks formatUrl for the final URL, and attaches a decode-size hint
 * when both sides are known. formatUrl adds the base URL to relative paths and leaves any URL that
 * already has a query untouched. formatUrlQiniu fills in missing sides from the view's measured
 * size or layout params and then appends the parameters.
 */
package com.mivario.android.manager;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 七牛云图片处理支持
 */
public class ImageManager {

    private final static String TAG = "ImageManager";

    /**
     * In formatUrlQiniu, CROP becomes imageView2 mode 1 and NO_CROP becomes mode 2.
     */
    public enum Mode {
        CROP,
        NO_CROP,
    }
    /**
     * Created on the first getInstance call and reused after that.
     */
    static ImageManager sInstance = null;
    public static ImageManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImageManager();
        }
        return sInstance;
    }

    private ImageManager() {
    }

    /**
     * Before layout, getWidth and getHeight are 0, so the layout params are used. A MATCH_PARENT
     * or WRAP_CONTENT value there is negative, which sends the request down the setImageURI path
     * with no ResizeOptions.
     */
    public void renderUrl(SimpleDraweeView drawee, String url) {
        renderUrl(drawee, url, getDraweeWidth(drawee), getDraweeHeight(drawee));
    }

    /**
     * 请求七牛云图片
     * 使用SimpleDraweeView显示图片，封装了七牛云的处理
     */
    public void renderUrl(SimpleDraweeView drawee, String url, int width, int height) {
        // 裁剪类的ScaleType使用七牛云的裁剪模式
        ImageView.ScaleType scaleType = drawee.getScaleType();
        Mode mode;
        // Only CENTER_CROP asks the server to crop. Every other scale type gets a fit-inside
        // resize.
        switch (scaleType) {
            case CENTER_CROP:
                mode = Mode.CROP;
                break;
            default:
                mode = Mode.NO_CROP;
                break;

        }
        // Returns null for an empty url. It may still fill a missing side from the view, so the
        // URL can carry a size even when width or height here is 0.
        String realUrl = formatUrl(drawee, mode, url, width, height);
        // ResizeOptions is set only when both sides and the URL are known. Otherwise Fresco gets
        // the URL directly with no decode size, and no URL clears the image.
        if (width > 0 && height > 0 && realUrl != null) {
            // ResizeOptions takes the caller's width and height, not the values formatUrlQiniu may
            // have filled in, and lets Fresco decode the image near that size.
            ImageRequest request = ImageRequestBuilder.
                    newBuilderWithSource(Uri.parse(realUrl)).
                    setResizeOptions(new ResizeOptions(width, height)).build();

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .build();
            drawee.setController(controller);
        } else {
            // A null realUrl clears the view.
            drawee.setImageURI(realUrl);
        }
    }


    /**
     * Passing 0 for both sides makes formatUrlQiniu take the size from the view.
     */
    public String formatUrl(SimpleDraweeView drawee, Mode mode, String url) {
        return formatUrl(drawee, mode, url, 0, 0);
    }
    public String formatUrl(SimpleDraweeView drawee, Mode mode, String url, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // 检查url是不是全路径
        String prefix = APIManager.getInstance().getQiniuBaseUrlString();
        // Any value without an http or https scheme counts as a path relative to the base URL from
        // APIManager.
        if (!url.matches("^https?://.*")) {
            // The leading slash is dropped before joining, so a prefix that ends in a slash yields
            // a single slash.
            if (url.startsWith("/")) {
                url = prefix + url.substring(1);
            } else {
                url = prefix + url;
            }
        }
        // A URL that already has a query is returned as is and gets no size parameters, even if a
        // size was asked for.
        if (url.contains("?")) {
            return url;
        }

        return formatUrlQiniu(drawee, mode, url, width, height);
    }

    /**
     * 增加七牛云图片处理参数
     */
    private static String formatUrlQiniu(SimpleDraweeView drawee, Mode mode, String url, int width, int height) {
        // 设置过了大小，用设置的大小。没有设置用控件自身的，都没有就不设置了
        width = (width > 0) ? width : getDraweeWidth(drawee);
        // An explicit positive size wins; otherwise the view's size is used.
        height = (height > 0) ? height : getDraweeHeight(drawee);
        // With no usable side, the plain URL is returned.
        if (width <=0 && height <= 0) {
            return url;
        }

        // Example: 200 by 100 in CROP gives url + "?imageView2/1/w/200/h/100"; the same in NO_CROP
        // gives "/2/".
        if (width > 0 && height > 0) {
            if (mode == Mode.CROP) {
                url = url.replaceAll("\\?.*$", "") + "?imageView2/1/w/" + width + "/h/" + height;
            } else {
                url = url.replaceAll("\\?.*$", "") + "?imageView2/2/w/" + width + "/h/" + height;
            }
        } else if (width <= 0) {
            if (mode == Mode.CROP) {
                url = url.replaceAll("\\?.*$", "") + "?imageView2/1/h/" + height;
            } else {
                url = url.replaceAll("\\?.*$", "") + "?imageView2/2/h/" + height;
            }
        } else {
            if (mode == Mode.CROP) {
                url = url.replaceAll("\\?.*$", "") + "?imageView2/1/w/" + width;
            } else {
                url = url.replaceAll("\\?.*$", "") + "?imageView2/2/w/" + width;
            }
        }
        return url;
    }

    /**
     * The layout-params fallback returns either an exact pixel size or a negative LayoutParams
     * constant. Callers count only values above 0 as known.
     */
    private static int getDraweeWidth(SimpleDraweeView drawee) {
        int width = drawee.getWidth();
        if (width <= 0) {
            width = drawee.getLayoutParams().width;
        }
        return width;
    }
    private static int getDraweeHeight(SimpleDraweeView drawee) {
        int height = drawee.getHeight();
        if (height <= 0) {
            height = drawee.getLayoutParams().height;
        }
        return height;
    }
}
