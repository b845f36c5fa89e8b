package com.evbevik.itraxandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-thumb slider over absoluteMinValue..absoluteMaxValue. A touch takes the nearer thumb and
 * moves it within the range, never onto or past the other thumb. Values are whole numbers, as its
 * callers use Integer ranges. The selected values may be set from any thread; they do not call the
 * listener.
 */
public class RangeSeekBar<T extends Number> extends View {
	
	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}
	
	private final double absoluteMin;
	private final double absoluteMax;
	private volatile double selectedMin;
	private volatile double selectedMax;
	private final Bitmap thumbNormal;
	private final Bitmap thumbPressed;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean notifyWhileDragging = false;
	private OnRangeSeekBarChangeListener<T> listener;
	//thumb being dragged: 0 none, 1 the min thumb, 2 the max thumb
	private int pressedThumb = 0;
	
	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context){
		super(context);
		absoluteMin = absoluteMinValue.doubleValue();
		absoluteMax = absoluteMaxValue.doubleValue();
		selectedMin = absoluteMin;
		selectedMax = absoluteMax;
		thumbNormal = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_normal);
		thumbPressed = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_pressed);
	}
	
	public void setNotifyWhileDragging(boolean flag){
		notifyWhileDragging = flag;
	}
	
	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener){
		this.listener = listener;
	}
	
	public void setSelectedMinValue(T value){
		selectedMin = Math.max(absoluteMin, Math.min(value.doubleValue(), selectedMax));
		postInvalidate();
	}
	
	public void setSelectedMaxValue(T value){
		selectedMax = Math.min(absoluteMax, Math.max(value.doubleValue(), selectedMin));
		postInvalidate();
	}
	
	//turns a double into the nearest whole value of the range's Integer type
	@SuppressWarnings("unchecked")
	private T toValue(double value){
		return (T) Integer.valueOf((int) Math.round(value));
	}
	
	private float padding(){
		return thumbNormal.getWidth() / 2f;
	}
	
	private float valueToScreen(double value){
		double range = absoluteMax - absoluteMin;
		double normalized = range == 0 ? 0 : (value - absoluteMin) / range;
		return (float) (padding() + normalized * (getWidth() - 2 * padding()));
	}
	
	private double screenToValue(float x){
		double width = getWidth() - 2 * padding();
		double normalized = width <= 0 ? 0 : Math.max(0, Math.min(1, (x - padding()) / width));
		return absoluteMin + normalized * (absoluteMax - absoluteMin);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		int width = 200;
		if(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
			width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, thumbNormal.getHeight());
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float minX = valueToScreen(selectedMin);
		float maxX = valueToScreen(selectedMax);
		paint.setColor(Color.GRAY);
		canvas.drawRect(padding(), centerY - 3, getWidth() - padding(), centerY + 3, paint);
		paint.setColor(Color.rgb(51, 181, 229));
		canvas.drawRect(minX, centerY - 3, maxX, centerY + 3, paint);
		canvas.drawBitmap(pressedThumb == 1 ? thumbPressed : thumbNormal, minX - padding(), centerY - thumbNormal.getHeight() / 2f, paint);
		canvas.drawBitmap(pressedThumb == 2 ? thumbPressed : thumbNormal, maxX - padding(), centerY - thumbNormal.getHeight() / 2f, paint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		float x = event.getX();
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				float toMin = Math.abs(x - valueToScreen(selectedMin));
				float toMax = Math.abs(x - valueToScreen(selectedMax));
				// on a tie the thumb on the side of the touch is taken
				if(toMin < toMax || (toMin == toMax && x < valueToScreen(selectedMin)))
					pressedThumb = 1;
				else
					pressedThumb = 2;
				setPressed(true);
				if(getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				trackTouch(x);
				break;
			case MotionEvent.ACTION_MOVE:
				trackTouch(x);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(pressedThumb != 0){
					trackTouch(x);
					if(!notifyWhileDragging)
						notifyListener();
				}
				pressedThumb = 0;
				setPressed(false);
				break;
		}
		invalidate();
		return true;
	}
	
	//moves the pressed thumb to x, kept within the range and one whole step behind the other thumb
	private void trackTouch(float x){
		if(pressedThumb == 0)
			return;
		double value = Math.round(screenToValue(x));
		if(pressedThumb == 1)
			selectedMin = Math.max(absoluteMin, Math.min(value, selectedMax - 1));
		else
			selectedMax = Math.min(absoluteMax, Math.max(value, selectedMin + 1));
		if(notifyWhileDragging)
			notifyListener();
	}
	
	private void notifyListener(){
		if(listener != null)
			listener.onRangeSeekBarValuesChanged(this, toValue(selectedMin), toValue(selectedMax));
	}
}
