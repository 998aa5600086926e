package com.valtevel.ashizmet.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// İmza alanı: parmakla çizilen çizgileri gösterir (SignatureActivity, imza_ekran)
public class SignatureView extends View {

    // Kilitliyken çizim denenince çağrılır
    public interface OnAttemptDrawWhileReadOnlyListener {
        void onAttemptDraw();
    }

    private final Path path = new Path();
    private final Paint paint = new Paint();
    private boolean readOnly = false;
    private boolean cizildi = false;
    private OnAttemptDrawWhileReadOnlyListener kilitliListener;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(5 * getResources().getDisplayMetrics().density);
    }

    public void setOnAttemptDrawWhileReadOnlyListener(OnAttemptDrawWhileReadOnlyListener listener) {
        kilitliListener = listener;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    // Son temizlemeden beri çizgi var mı
    public boolean hasStroke() {
        return cizildi;
    }

    public void clear() {
        path.reset();
        cizildi = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (readOnly) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && kilitliListener != null) kilitliListener.onAttemptDraw();
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            default:
                return true;
        }
        cizildi = true;
        invalidate();
        return true;
    }
}
