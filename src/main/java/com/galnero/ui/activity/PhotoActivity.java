/*
 * Shows one image full-screen in a zoomable PhotoView, with a progress bar while it loads. The
 * image address comes from the launching intent. onCreate reads that URL, binds the views and then
 * starts a Glide request. The request's callbacks toggle the spinner and hand the decoded bitmap
 * to the PhotoView. The network callbacks inherited from SecondaryActivity are left empty, since
 * the image is fetched through Glide instead.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galnero.R;
import com.galnero.methods.Tag;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;

import uk.co.senab.photoview.PhotoView;

@Tag(getTagName = "PhotoActivity")
public class PhotoActivity extends SecondaryActivity {

	private PhotoView photoView;
	private ProgressBar pb;
	/**
	 * Image address read from the KEY_URL extra; it is null if the caller did not set it.
	 */
	private String url;
	/**
	 * Intent extra key written by both launch helpers below and read in onCreate.
	 */
	public static final String KEY_URL = "url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		url = getIntent().getStringExtra(KEY_URL);
		// Views must be bound before initData, because the Glide callbacks write to pb and
		// photoView.
		findView();
		initData();
	}

	private void initData() {
		// Loads the image as a Bitmap into a SimpleTarget, so the bitmap is set on the PhotoView
		// by hand in onResourceReady. On failure, the error drawable is passed to onLoadFailed,
		// which only hides the spinner and does not display that drawable.
		Glide.with(this).load(url).asBitmap().error(R.drawable.ic_launcher).into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				pb.setVisibility(View.GONE);
				photoView.setImageBitmap(resource);
			}

			@Override
			public void onLoadStarted(Drawable placeholder) {
				super.onLoadStarted(placeholder);
				// The spinner is shown when loading starts, and both the success and failure
				// callbacks hide it again.
				pb.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				super.onLoadFailed(e, errorDrawable);
				pb.setVisibility(View.GONE);
			}

			@Override
			public void onLoadCleared(Drawable placeholder) {
				super.onLoadCleared(placeholder);

			}
		});
	}

	private void findView() {
		photoView = (PhotoView) findViewById(R.id.photoView);
		pb = (ProgressBar) findViewById(R.id.pb);
	}

	@Override
	public void onRetryClick() {

	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {

	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {

	}

	/**
	 * Starts the screen for a result under the given request code. The overload below takes a
	 * Context and starts it without expecting a result, despite its name.
	 */
	public static void startThisActivityForResult(Activity activity, String url, int requestCode) {
		Intent intent = new Intent(activity, PhotoActivity.class);
		intent.putExtra(KEY_URL, url);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startThisActivityForResult(Context context, String url) {
		Intent intent = new Intent(context, PhotoActivity.class);
		intent.putExtra(KEY_URL, url);
		context.startActivity(intent);
	}
}
