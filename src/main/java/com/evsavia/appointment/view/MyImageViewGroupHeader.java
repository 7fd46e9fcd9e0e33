/*
 * A rounded card that shows one to four avatar images in preset arrangements. init creates ten
 * ImageViews at once, all hidden and each in a fixed slot: one full-size single view, a pair, a
 * trio and a 2x2 quad. Each displayImage call first cancels loads on every slot and hides them
 * all, then loads into and shows only the slots for the number of names given. Sizes come from the
 * view's layout_width, read once at construction.
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.util.UtilImageLoader;
import com.dalvoro.framework.util.UtilLayoutAttribute;

import java.util.List;

/**
 * 头像容器
 */
public class MyImageViewGroupHeader extends CardView {

    /**
     * Ten slots are made once in init and reused by every displayImage call; no views are added or
     * removed later.
     */
    ImageView imageSingle;
    ImageView image20;
    ImageView image21;
    ImageView image30;
    ImageView image31;
    ImageView image32;
    ImageView image40;
    ImageView image41;
    ImageView image42;
    ImageView image43;

    public MyImageViewGroupHeader(Context c) {
        super(c);
        init(c, null, 0);
    }

    public MyImageViewGroupHeader(Context c, AttributeSet attrs) {
        super(c, attrs);
        init(c, attrs, 0);
    }

    public MyImageViewGroupHeader(Context c, AttributeSet attrs, int defStyleAttr) {
        super(c, attrs, defStyleAttr);
        init(c, attrs, defStyleAttr);
    }

    void init(Context c, AttributeSet attrs, int defStyleAttr) {
        UtilLayoutAttribute att = new UtilLayoutAttribute(getContext(), attrs);

        // Uses layout_width from the android namespace, falling back to the
        // dimen_image_header_small dimension; all slot sizes derive from this one value.
        Integer width = (int) att.getDimension(att.getNSAndroid(), "layout_width", getResources().getDimensionPixelOffset(R.dimen.dimen_image_header_small));

        imageSingle = new ImageView(getContext());
        imageSingle.setVisibility(GONE);
        imageSingle.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams paramsSingle = new FrameLayout.LayoutParams(width, width);
        addView(imageSingle, paramsSingle);

        image20 = new ImageView(getContext());
        image21 = new ImageView(getContext());
        image20.setVisibility(GONE);
        image21.setVisibility(GONE);
        image20.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image21.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Every multi-image slot is half the width; for example, width 100 gives 50 px tiles.
        int width20 = (int) (width / 2.0);
        FrameLayout.LayoutParams params20 = new FrameLayout.LayoutParams(width20, width20);
        // Two images sit side by side, both centred vertically.
        params20.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        addView(image20, params20);
        FrameLayout.LayoutParams params21 = new FrameLayout.LayoutParams(width20, width20);
        params21.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        addView(image21, params21);

        image30 = new ImageView(getContext());
        image31 = new ImageView(getContext());
        image32 = new ImageView(getContext());
        image30.setVisibility(GONE);
        image31.setVisibility(GONE);
        image32.setVisibility(GONE);
        image30.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image31.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image32.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Three images: two across the top corners and one centred at the bottom.
        FrameLayout.LayoutParams params30 = new FrameLayout.LayoutParams(width20, width20);
        params30.gravity = Gravity.TOP | Gravity.LEFT;
        addView(image30, params30);
        FrameLayout.LayoutParams params31 = new FrameLayout.LayoutParams(width20, width20);
        params31.gravity = Gravity.TOP | Gravity.RIGHT;
        addView(image31, params31);
        FrameLayout.LayoutParams params32 = new FrameLayout.LayoutParams(width20, width20);
        params32.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addView(image32, params32);

        image40 = new ImageView(getContext());
        image41 = new ImageView(getContext());
        image42 = new ImageView(getContext());
        image43 = new ImageView(getContext());
        image40.setVisibility(GONE);
        image41.setVisibility(GONE);
        image42.setVisibility(GONE);
        image43.setVisibility(GONE);
        image40.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image41.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image42.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image43.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Four images fill the four corners as a 2x2 grid.
        FrameLayout.LayoutParams params40 = new FrameLayout.LayoutParams(width20, width20);
        params40.gravity = Gravity.TOP | Gravity.LEFT;
        addView(image40, params40);
        FrameLayout.LayoutParams params41 = new FrameLayout.LayoutParams(width20, width20);
        params41.gravity = Gravity.TOP | Gravity.RIGHT;
        addView(image41, params41);
        FrameLayout.LayoutParams params42 = new FrameLayout.LayoutParams(width20, width20);
        params42.gravity = Gravity.BOTTOM | Gravity.LEFT;
        addView(image42, params42);
        FrameLayout.LayoutParams params43 = new FrameLayout.LayoutParams(width20, width20);
        params43.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        addView(image43, params43);

        // A radius of half the width turns a square card into a circle; for example, width 100
        // gives radius 50.
        setRadius(width20);
    }

    /**
     * Shows a single image full size; every other slot stays hidden after cancelLoading.
     */
    public void displayImage(UtilImageLoader imageLoader, String imageName) {
        cancelLoading(imageLoader);
        imageLoader.displayImageName(imageName, imageSingle);
        imageSingle.setVisibility(VISIBLE);
    }

    public void displayImage(UtilImageLoader imageLoader, List<String> imageNames) {
        cancelLoading(imageLoader);
        // Sizes 1 to 4 pick a layout; an empty list or more than four names leaves all slots
        // hidden, because cancelLoading has already hidden them.
        switch (imageNames.size()) {
            case 1:
                imageLoader.displayImageName(imageNames.get(0), imageSingle);
                imageSingle.setVisibility(VISIBLE);
                break;
            case 2:
                imageLoader.displayImageName(imageNames.get(0), image20);
                image20.setVisibility(VISIBLE);
                imageLoader.displayImageName(imageNames.get(1), image21);
                image21.setVisibility(VISIBLE);
                break;
            case 3:
                imageLoader.displayImageName(imageNames.get(0), image30);
                image30.setVisibility(VISIBLE);
                imageLoader.displayImageName(imageNames.get(1), image31);
                image31.setVisibility(VISIBLE);
                imageLoader.displayImageName(imageNames.get(2), image32);
                image32.setVisibility(VISIBLE);
                break;
            case 4:
                imageLoader.displayImageName(imageNames.get(0), image40);
                image40.setVisibility(VISIBLE);
                imageLoader.displayImageName(imageNames.get(1), image41);
                image41.setVisibility(VISIBLE);
                imageLoader.displayImageName(imageNames.get(2), image42);
                image42.setVisibility(VISIBLE);
                imageLoader.displayImageName(imageNames.get(3), image43);
                image43.setVisibility(VISIBLE);
                break;
        }
        invalidate();
    }

    /**
     * Cancels pending loads on all ten slots, so a load started by an earlier call can't land in a
     * slot, and hides them, so no slot from an earlier layout stays visible.
     */
    void cancelLoading(UtilImageLoader imageLoader) {
        imageLoader.cancelDisplay(imageSingle);
        imageLoader.cancelDisplay(image20);
        imageLoader.cancelDisplay(image21);
        imageLoader.cancelDisplay(image30);
        imageLoader.cancelDisplay(image31);
        imageLoader.cancelDisplay(image32);
        imageLoader.cancelDisplay(image40);
        imageLoader.cancelDisplay(image41);
        imageLoader.cancelDisplay(image42);
        imageLoader.cancelDisplay(image43);

        imageSingle.setVisibility(GONE);
        image20.setVisibility(GONE);
        image21.setVisibility(GONE);
        image30.setVisibility(GONE);
        image31.setVisibility(GONE);
        image32.setVisibility(GONE);
        image40.setVisibility(GONE);
        image41.setVisibility(GONE);
        image42.setVisibility(GONE);
        image43.setVisibility(GONE);
    }
}
