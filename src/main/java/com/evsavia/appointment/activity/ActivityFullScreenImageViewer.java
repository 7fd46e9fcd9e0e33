/*
 * Shows a swipeable set of image URIs from the launching intent, one full-screen ImageView per
 * page, with a "current/total" title. onCreate reads the list and the start page under the
 * framework keys first. When that list is absent, it reads both values under the app keys instead.
 * It then builds the adapter before initializingView wires it to the pager. The page-change
 * listener and the adapter both read the same listImage, so the title total and the page count
 * stay in step.
 */
package com.evsavia.appointment.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.dalvoro.framework.view.JazzyViewPager;

import java.util.ArrayList;

/**
 * Pages through full-screen images. Callers pass the image URIs under ARRAYLIST and the page to
 * open under CURRENT_POSITION, with either the framework or the app key prefix. Subclasses add
 * their own layout and actions.
 */
public class ActivityFullScreenImageViewer extends BaseActivity {

    TextView textTitle;
    JazzyViewPager viewPager;
    PagerAdapter imageAdapter;
    ArrayList<String> listImage;
    /** -1 when no start page was given. */
    int currentPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        listImage = extras.getStringArrayList("com.dalvoro.framework.common.ARRAYLIST");
        // A missing start page reads as -1. The title shows that as page 1, and it leaves the
        // pager on its first page.
        currentPosition = extras.getInt("com.dalvoro.framework.common.CURRENT_POSITION", -1);
        if (listImage == null) {
            // Reached only when the framework-key list is absent. The start page is then re-read
            // under the app key too, so the list and the position always come from the same key
            // prefix.
            listImage = extras.getStringArrayList("com.gmdate.appointment.common.ARRAYLIST");
            currentPosition = extras.getInt("com.gmdate.appointment.common.CURRENT_POSITION", -1);
        }
        imageAdapter = new ImageAdapter();
        initializingView();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_fullscreen_imageviewer);

        textTitle = (TextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro);
        // The title is 1-based. A start page of 2 with five images reads "3/5". Math.max turns -1
        // into page 1.
        textTitle.setText(String.format("%1$d/%2$d", Math.max(currentPosition, 0) + 1, listImage.size()));

        viewPager = (JazzyViewPager) findViewById(R.id.ViewPager);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The same 1-based count as the initial title, recomputed on every page change.
                textTitle.setText(String.format("%1$d/%2$d", position + 1, listImage.size()));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setAdapter(imageAdapter);
        // The gap between neighbouring pages, in pixels.
        viewPager.setPageMargin(30);
        // Set after the adapter is attached, so the pager has pages to move to.
        if (currentPosition > -1) {
            viewPager.setCurrentItem(currentPosition);
        }
    }

    /**
     * One ImageView per image. Pages are always rebuilt on notifyDataSetChanged, so deleted
     * images disappear.
     */
    class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return listImage.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its ImageView itself, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Each page loads its URI through the activity's universal image loader when the pager
            // creates that position.
            getUniversalImageloader().displayImage(listImage.get(position), imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropped pages are removed from the container, and instantiateItem builds them again
            // if they come back into range.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
