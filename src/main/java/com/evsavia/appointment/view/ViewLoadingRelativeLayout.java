/*
 * A loading placeholder. The constructor reads custom attributes from the namespace stored in
 * R.string.DALVORO_NS, inflates loading_view with its image, progress bar and text, and applies
 * those attributes. The inflated view is then added so that it fills this layout. setImage and
 * setText later swap or hide the image and text, using -1 to mean "none".
 */
package com.evsavia.appointment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsavia.appointment.R;

/**
 * 加载缓冲布局视图
 * 
 * */
public class ViewLoadingRelativeLayout extends RelativeLayout {

	int loadingImage, loadingText,hintText;
	TextView textView;
	ProgressBar progressBar;
	ImageView imageView;

	public ViewLoadingRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 读取属性
		String NS = getResources().getString(R.string.DALVORO_NS);

		// getAttributeResourceValue returns -1 when the attribute is missing, and the text view
		// then keeps its layout-defined visibility.
		loadingText = attrs.getAttributeResourceValue(NS, "loadingText", -1);
		loadingImage = attrs.getAttributeResourceValue(NS, "loadingImage", -1);
		boolean showProgressBar = attrs.getAttributeBooleanValue(NS,
				"showProgressBar", true);

		// 构造视图
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.loading_view,
				new FrameLayout(getContext()), true);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		imageView = (ImageView) view.findViewById(R.id.id_loading_0);
		progressBar = (ProgressBar) view.findViewById(R.id.id_loading_1);
		textView = (TextView) view.findViewById(R.id.id_loading_2);

		// The progress bar shows unless showProgressBar is explicitly false.
		progressBar.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
		if (loadingText != -1) {
			textView.setText(loadingText);
			textView.setVisibility(View.VISIBLE);
		}
		if (loadingImage != -1) {
			imageView.setImageResource(loadingImage);
			imageView.setVisibility(View.VISIBLE);
		}
		// 加入视图
		addView(view, params);
	}
	
	/**
	 * 设置闲置界面图片资源文件
	 * @param resImage 图片资源
	 * */
	public void setImage(int resImage){
		// Any id other than -1 sets and shows the image; -1 hides it with GONE, so it no longer
		// takes up space.
		if(resImage!=-1){
			imageView.setImageResource(resImage);
			if(imageView.getVisibility()!=View.VISIBLE){
				imageView.setVisibility(View.VISIBLE);
			}
		}else if(imageView.getVisibility()!=View.GONE){
			imageView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置进度条显示
	 * */
	public void setProgressBarVisibility(int visibility){
		progressBar.setVisibility(visibility);
	}
	
	/**
	 * 设置文字内容
	 * @param resText
	 * */
	public void setText(int resText){
		// Same rule as setImage: a real string id shows the text, and -1 removes the text view
		// from the layout.
		if(resText!=-1){
			textView.setText(resText);
			if(textView.getVisibility()!=View.VISIBLE){
				textView.setVisibility(View.VISIBLE);
			}
		}else if(textView.getVisibility()!=View.GONE){
			textView.setVisibility(View.GONE);
		}
	}

}
