/*
 * Draws one dot per adapter page of a bound ViewPager, with outline and colours taken from styled
 * attributes, and a fill dot for the current page. setViewPager attaches the view as the
 * page-change listener and as an adapter observer, so both scrolling and data changes redraw it.
 * Without snap the fill dot slides with the scroll offset; with snap it sits on whole page
 * positions.
 */
package com.evmezo.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.evmezo.R;

/**
 * ViewPager 的圆点指示器：每页一个圆点，当前页实心
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private boolean centered;
	private boolean snap;
	private int currentPage;
	private float pageOffset;

	/**
	 * A change in the adapter count alters the needed width, so the view re-measures as well as
	 * redraws.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}
	};

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
		centered = a.getBoolean(R.styleable.CirclePageIndicator_centered,
				res.getBoolean(R.bool.default_circle_indicator_centered));
		snap = a.getBoolean(R.styleable.CirclePageIndicator_snap,
				res.getBoolean(R.bool.default_circle_indicator_snap));
		radius = a.getDimension(R.styleable.CirclePageIndicator_radius,
				res.getDimension(R.dimen.default_circle_indicator_radius));
		pagePaint.setStyle(Paint.Style.FILL);
		pagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor,
				res.getColor(R.color.default_circle_indicator_page_color)));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor,
				res.getColor(R.color.default_circle_indicator_stroke_color)));
		strokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth,
				res.getDimension(R.dimen.default_circle_indicator_stroke_width)));
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor,
				res.getColor(R.color.default_circle_indicator_fill_color)));
		a.recycle();
	}

	public void setViewPager(ViewPager view) {
		// Detaches from the previous adapter first, so the view stops hearing about a pager it no
		// longer shows.
		if (viewPager != null && viewPager.getAdapter() != null) {
			viewPager.getAdapter().unregisterDataSetObserver(observer);
		}
		viewPager = view;
		// This replaces any page-change listener set earlier on the same pager.
		viewPager.setOnPageChangeListener(this);
		if (viewPager.getAdapter() != null) {
			viewPager.getAdapter().registerDataSetObserver(observer);
		}
		currentPage = viewPager.getCurrentItem();
		invalidate();
	}

	private int getCount() {
		// No pager or no adapter counts as zero pages, which draws nothing and measures only the
		// padding.
		if (viewPager == null || viewPager.getAdapter() == null) {
			return 0;
		}
		return viewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Clamps a page index left over from a larger adapter.
		if (currentPage >= count) {
			currentPage = count - 1;
		}
		float spacing = radius * 3;
		float cy = getPaddingTop() + radius;
		float left = getPaddingLeft() + radius;
		if (centered) {
			// Centering adds half the spare inner width; for example, an inner width of 100 with
			// dots 44 wide shifts left by 28.
			left += (getWidth() - getPaddingLeft() - getPaddingRight() - dotsWidth(count)) / 2f;
		}
		for (int i = 0; i < count; i++) {
			float cx = left + i * spacing;
			if (pagePaint.getAlpha() > 0) {
				canvas.drawCircle(cx, cy, radius, pagePaint);
			}
			if (strokePaint.getStrokeWidth() > 0) {
				// The circle is inset by half the stroke width so the outline stays inside the
				// radius.
				canvas.drawCircle(cx, cy, radius - strokePaint.getStrokeWidth() / 2, strokePaint);
			}
		}
		float offset = snap ? 0 : pageOffset;
		// For example, page 1 scrolled 0.5 with radius 4 is drawn at left + 1.5 * 12 = left + 18.
		canvas.drawCircle(left + (currentPage + offset) * spacing, cy, radius, fillPaint);
	}

	/** 圆点间距为 3 倍半径 */
	private float dotsWidth(int count) {
		// For example, 4 dots of radius 4 give 3*12 + 8 = 44 px from the first dot's left edge to
		// the last dot's right edge.
		return count == 0 ? 0 : (count - 1) * radius * 3 + radius * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// The +1 makes up for the int cast dropping fractional pixels; resolveSize then honours
		// the parent's spec.
		int width = (int) (getPaddingLeft() + getPaddingRight() + dotsWidth(count) + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Runs on every scroll frame, in snap mode too; onDraw then ignores pageOffset.
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		// In snap mode this moves the dot to the chosen page as soon as it is selected.
		if (snap) {
			currentPage = position;
			invalidate();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
