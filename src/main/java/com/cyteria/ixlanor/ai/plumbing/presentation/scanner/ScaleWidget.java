/*
 * Draws a ruler bitmap with a "0" mark under its left end and a max mark under its right end, plus
 * an optional value bubble above the ruler. onMeasure sizes the view from text bounds taken in the
 * constructor and places _scaleRulerRect, which onDraw then uses as its frame. setValue clamps a
 * value in centimetres and, while the bubble is shown, slides it from its last animated position.
 * onAnimationUpdate copies each frame's value and redraws. Values stay in centimetres internally
 * and are converted to the chosen units only for display, while setOrientation sets the angle
 * applied to the texts and bubble.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.scanner;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.settings.Units;
import com.cyteria.ixlanor.ai.plumbing.utils.OrientationAngle;

import java.text.DecimalFormat;

public class ScaleWidget extends View
		implements ValueAnimator.AnimatorUpdateListener
{
	/**
	 * Default upper bound of the ruler; the bubble's x is the fraction value/max of the ruler
	 * width.
	 */
	private final float   CM_SCALE_MAX = 10; //cm
	private final float   SCALE_TEXT_SIZE = 10.667f;//dp
	private final float   LABEL_TEXT_SIZE = 14.00f;//dp
	private final float RIGHT_PADDING = 4; //dp
	private final float LABEL_HEIGHT = 21f;//dp
	private final float LABEL_TEXT_PADDING = 3; //dp
	private final float LABEL_RIGHT_DISTANCE = 22.333f; //dp
	private final float LABEL_RADIUS = 3; //dp

	/**
	 * Length in milliseconds of the bubble slide started by setValue.
	 */
	private static final int ANIMATION_DURATION = 1500;

	private static final long ROTATION_ANIM_DURATION = 300;


	private Paint   _scaleTextPaint;
	private Paint   _labelPaint;
	private Paint   _labelTextPaint;
	private Bitmap  _scaleRulerBitmap;
	private RectF   _scaleRulerRect;
	private Rect    _textMaxRect;
	private Rect    _textMinRect;
	private Rect    _labelTextRect;
	private RectF   _backgroundRect;
	private DecimalFormat   _format;

	private String _unitString;
	private Units  _units = Units.CENTIMETERS;
	/**
	 * _valueInCm is the clamped target, while _animationValue is what onDraw places the bubble at;
	 * without a shown label the two are set equal.
	 */
	private float  _valueInCm = 0;
	private float  _animationValue = 0;
	private float  _minValueInCm = 0;
	private float  _maxValueInCm = CM_SCALE_MAX;
	private String _maxString;
	private int    _scaleRight;
	private float  _rightPadding;
	private int    _labelLineHeight;

	private boolean _hasLabel = false;

	private int  _strokeWidth;
	private int  _labelTextPadding;
	private int  _labelRightDistance;
	private int  _labelRadius;

	@OrientationAngle
	private int  _angle;

	private ValueAnimator _labelAnimator;
	private ValueAnimator _rotationAnimator;

	public ScaleWidget(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);

		_textMaxRect = new Rect();
		_textMinRect = new Rect();
		_labelTextRect = new Rect();
		_scaleRulerRect = new RectF();
		_format = new DecimalFormat();
		// At most one fraction digit, none for whole numbers and no grouping: 10 prints "10", 2.5
		// prints "2.5", 1234 prints "1234".
		_format.setDecimalSeparatorAlwaysShown(false);
		_format.setMaximumFractionDigits(1);
		_format.setMinimumFractionDigits(0);
		_format.setGroupingUsed(false);

		_unitString = context.getString(R.string.scale_cm);
		_maxString = _format.format(_maxValueInCm) + " " + context.getString(R.string.scale_cm);

		// Sizes are declared in dp and converted to pixels with the display density.
		float pxSp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SCALE_TEXT_SIZE, getResources().getDisplayMetrics());
		float pxSp2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LABEL_TEXT_SIZE, getResources().getDisplayMetrics());
		_rightPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RIGHT_PADDING, getResources().getDisplayMetrics());;
		_labelLineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LABEL_HEIGHT, getResources().getDisplayMetrics());;
		_strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		_labelTextPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LABEL_TEXT_PADDING, getResources().getDisplayMetrics());
		_labelRightDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LABEL_RIGHT_DISTANCE, getResources().getDisplayMetrics());
		_labelRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LABEL_RADIUS, getResources().getDisplayMetrics());

		_scaleRulerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scale);

		_scaleTextPaint = new Paint();
		_scaleTextPaint.setAntiAlias(true);
		_scaleTextPaint.setTextSize(pxSp);
		_scaleTextPaint.setColor(ContextCompat.getColor(context, R.color.menu_text));
		_scaleTextPaint.setTextAlign(Paint.Align.LEFT);

		_labelPaint = new Paint();
		_labelPaint.setAntiAlias(true);
		_labelPaint.setColor(ContextCompat.getColor(context, R.color.scale_label));
		_labelPaint.setStrokeWidth(_strokeWidth);

		_labelTextPaint = new Paint();
		_labelTextPaint.setAntiAlias(true);
		_labelTextPaint.setTextSize(pxSp2);
		_labelTextPaint.setColor(ContextCompat.getColor(context, R.color.scale_label_text));
		_labelTextPaint.setTextAlign(Paint.Align.LEFT);

		// A sample "10" plus unit string, measured only to size _textMaxRect and _labelTextRect
		// for onMeasure.
		String maxString = _format.format((float)Math.ceil(10)) + " " + context.getString(R.string.scale_in);

		_scaleTextPaint.getTextBounds(maxString, 0, maxString.length(), _textMaxRect);

		String minString = "0";

		_scaleTextPaint.getTextBounds(minString, 0, minString.length(), _textMinRect);

		// Initial bubble text bounds for onMeasure; onDraw overwrites them with the real label
		// text each frame.
		_labelTextPaint.getTextBounds(maxString, 0, maxString.length(), _labelTextRect);

		_backgroundRect = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.save();

		// The pivot x reduces to the ruler's right edge because the two half-width terms cancel,
		// so the max mark turns about a point below the right end.
		canvas.rotate(_angle,
				_scaleRulerRect.right + -(_textMaxRect.width() / 2) + _textMaxRect.width() / 2,
				_scaleRulerRect.bottom + _textMaxRect.height() + _textMaxRect.height() / 2);

		// Left-aligned text starting half its width before the right edge ends up centred on that
		// edge, with its baseline one text height below the ruler.
		canvas.drawText(_maxString,
				(float) _scaleRulerRect.right + -(_textMaxRect.width() / 2),
				(float) _scaleRulerRect.bottom + _textMaxRect.height(), _scaleTextPaint);

		canvas.restore();

		canvas.save();

		// The "0" mark turns about its own centre, so it stays under the ruler's left end at any
		// angle.
		canvas.rotate(_angle,
				_scaleRulerRect.left + _textMinRect.width() / 2,
				_scaleRulerRect.bottom + _textMinRect.height() + _textMinRect.height() / 2);

		canvas.drawText("0",
				(float) _scaleRulerRect.left,
				(float) _scaleRulerRect.bottom + _textMinRect.height(), _scaleTextPaint);

		canvas.restore();


		// A null source rect draws the whole bitmap scaled into the rect computed in onMeasure.
		canvas.drawBitmap(_scaleRulerBitmap, null, _scaleRulerRect, null);

		if (_hasLabel)
		{
			String text = _format.format(_units.fromCm(_valueInCm)) + " " + _unitString;

			_labelTextPaint.getTextBounds(text, 0, text.length(), _labelTextRect);

			// Example: ruler left 20, width 200, animated value 5 with max 10 gives posX 20 + 200
			// * 0.5 = 120.
			int posX = (int) (_scaleRulerRect.left + _scaleRulerRect.width() * (_animationValue / _maxValueInCm));

			// The bubble grows right from just left of posX, and its bottom sits _labelLineHeight
			// above the ruler top, leaving room for the connecting line.
			_backgroundRect.left = posX - _labelTextPadding;
			_backgroundRect.top = _scaleRulerRect.top - _labelLineHeight - _labelTextRect.height() - _labelTextPadding * 2;
			_backgroundRect.right = posX + _labelTextRect.width() + _labelTextPadding * 2;
			_backgroundRect.bottom = _scaleRulerRect.top - _labelLineHeight;

			_labelPaint.setStrokeWidth(_strokeWidth);

			canvas.save();
			canvas.rotate(_angle, _backgroundRect.left + _backgroundRect.width() / 2, _backgroundRect.top + _backgroundRect.height() / 2);

			// The shift is applied after rotating, so at ±90 it moves along screen x: with a
			// bubble 60 wide and 24 high the offset is 18. The upright bubble's left edge would
			// sit 18 right of the unrotated one, and the shift moves it back by 18.
			int signRatio = _angle >= 0 ? 1 : -1;
			float offset = (_backgroundRect.width() - _backgroundRect.height()) / 2;
			offset = offset * signRatio;

			canvas.translate(0, offset);
			// Stroke width 0 gives a hairline stroke for the filled round rect and the connecting
			// line drawn after it.
			_labelPaint.setStrokeWidth(0);

			canvas.drawRoundRect(_backgroundRect, _labelRadius, _labelRadius, _labelPaint);

			// Centre alignment makes x the bubble centre, and adding half the text height to the
			// centre y roughly centres the baseline.
			_labelTextPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(text,
					_backgroundRect.left + _backgroundRect.width() / 2,
					_backgroundRect.top + _backgroundRect.height() / 2 + _labelTextRect.height() / 2, _labelTextPaint);

			canvas.restore();

			// At a quarter turn the upright bubble's bottom lies at its unrotated bottom plus
			// |offset|, so the line starts there and drops to the ruler bottom.
			if(Math.abs(_angle) == 90 || Math.abs(_angle) == 270) {
				canvas.drawLine(_backgroundRect.left + _labelRadius / 2, _backgroundRect.bottom - _labelRadius / 2 + Math.abs(offset), _backgroundRect.left+ _labelRadius / 2, _scaleRulerRect.bottom, _labelPaint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Height reserves text widths rather than heights so the marks and bubble still fit when
		// turned a quarter turn. Any size offered by the parent is ignored.
		int desiredHeight = (int) (_scaleRulerBitmap.getHeight() + _labelTextRect.width() + (_labelTextPadding * 2) + _textMaxRect.width() + _labelLineHeight);
		// Example: bitmap 200 wide, "0" 8 wide, max text 40 wide and padding 4 give width 200 + 4
		// + 20 + 8 = 232, and paddingX becomes 16, centring the bitmap.
		int desiredWidth = (int) (_scaleRulerBitmap.getWidth() + ((_textMinRect.width() / 2) + (_textMaxRect.width() / 2)) + (_rightPadding * 2));

		int paddingX = (desiredWidth - _scaleRulerBitmap.getWidth()) / 2;

		int scaleRightTop = desiredHeight - _scaleRulerBitmap.getHeight() - _textMaxRect.width();

		// The ruler's bottom leaves a strip as tall as the max text width beneath it for the end
		// marks.
		_scaleRulerRect.set(paddingX, scaleRightTop, paddingX + _scaleRulerBitmap.getWidth(),
								desiredHeight - _textMaxRect.width());

		_scaleRight = (int) ((desiredWidth - _rightPadding - _textMinRect.width()) - _rightPadding);

		setMeasuredDimension(desiredWidth, desiredHeight);
	}

	public void setValue(float valueInCm)
	{
		// Clamps into [min, max]: with max 10, 12.3 becomes 10 and -1 becomes 0.
		float value = valueInCm > _maxValueInCm ? _maxValueInCm : valueInCm;
		_valueInCm = value < _minValueInCm ? _minValueInCm : value;

		// With no label shown the value jumps at once and no animation runs.
		if (!_hasLabel)
		{
			_animationValue = _valueInCm;
			return;
		}

		// The first animation starts from 0. Later ones cancel the running one and restart from
		// its current value, so a new value mid-slide continues from where the bubble is.
		if (_labelAnimator == null)
		{
			_labelAnimator = ValueAnimator.ofFloat(0, _valueInCm);
			_labelAnimator.setRepeatCount(0);
			_labelAnimator.setDuration(ANIMATION_DURATION);
			_labelAnimator.setStartDelay(0);
			_labelAnimator.setInterpolator(new DecelerateInterpolator(3));
			_labelAnimator.addUpdateListener(this);
		}
		else
		{
			Float lastValue = (Float) _labelAnimator.getAnimatedValue();
			_labelAnimator.cancel();
			_labelAnimator.setFloatValues(lastValue, _valueInCm);
		}

		_labelAnimator.start();
	}

	public float getValueInCm()
	{
		return _valueInCm;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation)
	{
		// Both animators report here, but only the label animator moves the bubble; any other
		// update just triggers a redraw.
		if (animation.equals(_labelAnimator))
		{
			_animationValue = (Float) _labelAnimator.getAnimatedValue();
		}
		invalidate();
	}

	public void showLabel(boolean show)
	{
		_hasLabel = show;
		// Ending rather than cancelling jumps the animator to its final value before the bubble is
		// hidden.
		if (!show && _labelAnimator != null)
		{
			_labelAnimator.end();
		}
		invalidate();
	}

	public boolean isLabelEnabled()
	{
		return _hasLabel;
	}

	public void setUnits(Units units)
	{
		// Null or unchanged units are ignored. The max mark is rounded to a whole number after
		// conversion, so 3.94 prints as 4.
		if (units != null && units != _units)
		{
			_unitString = getContext().getString(units._textResId);
			_units = units;
			long maxValue = Math.round(units.fromCm(_maxValueInCm));
			_maxString = _format.format(maxValue) + " " + _unitString;
			invalidate();
		}
	}

	public void setOrientation(@OrientationAngle int angle)
	{
		if (_angle != angle)
		{
			// do it so the begin will always be on the far
			switch (angle)
			{
				case 0:
					angle = 0;break;
				case 90:
					angle = -90;break;
				case 180:
					angle = -180;break;
				case 270:
					angle = 90;break;
			}

			_angle = angle;

			// Each change builds a new 300 ms animator toward -90, starting from the previous
			// animator's current value or from 0 the first time. Its frames, end and cancel all
			// trigger redraws.
			if (_rotationAnimator != null)
			{
				_rotationAnimator = ValueAnimator.ofFloat((Float) _rotationAnimator.getAnimatedValue(), -90);
			}
			else
			{
				_rotationAnimator = ValueAnimator.ofFloat(0, -90);
			}
			_rotationAnimator.setDuration(ROTATION_ANIM_DURATION);
			_rotationAnimator.addUpdateListener(this);
			_rotationAnimator.addListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{

				}

				@Override
				public void onAnimationEnd(Animator animation)
				{
					invalidate();
				}

				@Override
				public void onAnimationCancel(Animator animation)
				{
					invalidate();
				}

				@Override
				public void onAnimationRepeat(Animator animation)
				{

				}
			});
			_rotationAnimator.start();
		}
	}


}
