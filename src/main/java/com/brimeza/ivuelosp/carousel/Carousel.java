/*
 * Lays out the drawables of the android:entries array as image children on an ellipse around the
 * view's centre, and turns them. The constructor builds an ImageAdapter from that array and adds
 * each adapter view as a child once, sending taps to the listener kept by CarouselAdapter.
 * onLayout puts child i at angle mAngle plus i equal steps of 360/count degrees. FlingRunnable
 * changes mAngle through the view's message queue and calls requestLayout, so turning the ring is
 * only a new layout.
 */
package com.brimeza.ivuelosp.carousel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The images of android:entries placed on a ring that turns.
 */
public class Carousel extends CarouselAdapter<BaseAdapter> {

	public ImageAdapter adapter;
	/**
	 * One runnable per carousel, so a new fling replaces a running one.
	 */
	public FlingRunnable mFlingRunnable = new FlingRunnable();
	// Turn of the ring, in degrees
	private float mAngle = 0;

	public Carousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.entries });
		// android:entries must name an array resource, and its items are read as drawables.
		TypedArray images = getResources().obtainTypedArray(a.getResourceId(0, 0));
		a.recycle();
		adapter = new ImageAdapter(context, images);
		// ImageAdapter reads every drawable in its constructor, so the array is no longer needed
		// here.
		images.recycle();

		for (int i = 0; i < adapter.getCount(); i++) {
			// Each listener keeps its own copy of the index, so tapping child i reports position
			// i.
			final int position = i;
			// getView ignores convertView and returns the adapter's own ImageView, so each view is
			// added as a child exactly once.
			View item = adapter.getView(i, null, this);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at tap time, so one set after construction still gets
					// the clicks.
					if (mOnItemClickListener != null)
						mOnItemClickListener.onItemClick(Carousel.this, v, position, adapter.getItemId(position));
				}
			});
			addView(item);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// The group takes the size its parent offers; children get the same specs, and onLayout
		// reads their measured sizes.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		// The semi-axes are a third of the width and a quarter of the height. At 300x400 both are
		// 100, and with four children at mAngle 0, child 0 centres at (150, 300) and child 1 at
		// (250, 200).
		float radiusX = (r - l) / 3f;
		float radiusY = (b - t) / 4f;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			double angle = Math.toRadians(mAngle + i * 360f / count);
			// sin drives x and cos drives y, so angle 0 sits straight below the centre.
			// Subtracting half the child's size puts its centre on the ellipse.
			int x = (int) ((r - l) / 2f + radiusX * Math.sin(angle)) - child.getMeasuredWidth() / 2;
			int y = (int) ((b - t) / 2f + radiusY * Math.cos(angle)) - child.getMeasuredHeight() / 2;
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}

	/** Turns the ring at a speed that decays until it rests. */
	public class FlingRunnable implements Runnable {
		private float mVelocity = 0;
		private long mLastTime = 0;

		// velocity: tenths of a degree per second
		public void startUsingVelocity(int velocity) {
			// Dropping the pending run keeps two runs from advancing the angle at once.
			removeCallbacks(this);
			// 3600 tenths give 360 degrees per second.
			mVelocity = velocity / 10f;
			mLastTime = AnimationUtils.currentAnimationTimeMillis();
			post(this);
		}

		@Override
		public void run() {
			long now = AnimationUtils.currentAnimationTimeMillis();
			// At 360°/s over 16 ms the ring turns 5.76°. Java's % keeps the sign, so mAngle stays
			// between -360 and 360.
			mAngle = (mAngle + mVelocity * (now - mLastTime) / 1000f) % 360;
			mLastTime = now;
			// The decay is 5% per run, not per second. From 360°/s the ring stops after about 115
			// runs, once the speed is at most 1°/s.
			mVelocity *= 0.95f;
			requestLayout();
			if (Math.abs(mVelocity) > 1)
				postDelayed(this, 16);
		}
	}

	public static class CarouselItem {
		public ImageView mImage;
	}

	public static class ImageAdapter extends BaseAdapter {
		public CarouselItem[] mImages;

		public ImageAdapter(Context context, TypedArray images) {
			mImages = new CarouselItem[images.length()];
			for (int i = 0; i < mImages.length; i++) {
				Drawable image = images.getDrawable(i);
				mImages[i] = new CarouselItem();
				mImages[i].mImage = new ImageView(context);
				mImages[i].mImage.setImageDrawable(image);
			}
		}

		@Override
		public int getCount() {
			return mImages.length;
		}

		@Override
		public Object getItem(int position) {
			return mImages[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mImages[position].mImage;
		}
	}
}
