/*
 * Drives an ImageView's matrix by touch: pinches scale around the focus point and drags translate.
 * After every change, aplicar() shifts the image so that it leaves no gap on an axis where it is
 * larger than the view and stays centred where it is smaller. ajustar() resets to a fitted,
 * centred image on resize or when a drawable with a new size is set, and zoom holds the multiple
 * of that fit so pinches can be clamped.
 */
package com.calrotec.flyingfeet.etc;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView amb zoom (pessic) i desplaçament (arrossegar) aplicats a la matriu de la imatge.
 * La imatge comença ajustada a la vista; el zoom va d'1 a maxZoom vegades aquest ajust.
 * Un toc crida el click i una pulsació llarga el long click de la vista.
 */
public class TouchImageView extends ImageView {

    private Matrix matrix;
    private float escalaBase = 1f;
    private float zoom = 1f;
    private float maxZoom = 3f;
    /**
     * -1 until a drawable is fitted, so the first ajustar(false) never counts as the same size.
     */
    private int amplada = -1;
    private int alcada = -1;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        setClickable(true);
        setLongClickable(true);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: zoom 2.5, maxZoom 3 and a pinch factor of 1.5 give 3.75, clamped to 3,
                // so the matrix scales by only 1.2.
                float nouZoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                float factor = nouZoom / zoom;
                zoom = nouZoom;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                aplicar();
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances point opposite to the finger's movement, so they are negated to
                // make the image follow the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                aplicar();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                performClick();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        // Not applied to the current zoom; the next pinch clamps to it, and a value below 1 holds
        // zoom at 1.
        this.maxZoom = maxZoom;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        ajustar(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Forced, because a new view size changes the fit even for the same drawable.
        ajustar(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            // While a pinch is under way, the gesture detector gets no events, so a pinch does not
            // also scroll.
            gestureDetector.onTouchEvent(event);
        }
        // Always consuming keeps the rest of the gesture coming; clicks then happen only through
        // onSingleTapUp and onLongPress.
        return true;
    }

    // Ajusta la imatge a la vista; una imatge nova de la mateixa mida conserva el zoom i la posició
    private void ajustar(boolean forcar) {
        Drawable d = getDrawable();
        // The ImageView constructor can set a drawable from XML before init() creates the matrix,
        // and before layout the size is zero; onSizeChanged then runs ajustar again.
        if (matrix == null || d == null || getWidth() == 0 || getHeight() == 0) return;
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        if (w <= 0 || h <= 0) return;
        if (!forcar && w == amplada && h == alcada) return;
        amplada = w;
        alcada = h;

        // Example: a 2000x500 image in a 1000x500 view gets min(0.5, 1) = 0.5, is drawn 1000x250
        // and is moved down (500 - 250) / 2 = 125.
        escalaBase = Math.min((float) getWidth() / w, (float) getHeight() / h);
        zoom = 1f;
        matrix.setScale(escalaBase, escalaBase);
        matrix.postTranslate((getWidth() - w * escalaBase) / 2, (getHeight() - h * escalaBase) / 2);
        aplicar();
    }

    // Manté la imatge dins la vista (centrada si és més petita) i l'aplica
    private void aplicar() {
        Drawable d = getDrawable();
        if (d != null && getWidth() > 0 && getHeight() > 0) {
            float[] v = new float[9];
            matrix.getValues(v);
            float w = d.getIntrinsicWidth() * v[Matrix.MSCALE_X];
            float h = d.getIntrinsicHeight() * v[Matrix.MSCALE_Y];
            // Sizes are taken after scaling, so the correction matches what is drawn.
            matrix.postTranslate(correccio(v[Matrix.MTRANS_X], w, getWidth()), correccio(v[Matrix.MTRANS_Y], h, getHeight()));
        }
        setImageMatrix(matrix);
    }

    private static float correccio(float trans, float midaImatge, float midaVista) {
        // Example: view 1000, image 800, trans 50 gives 100 - 50 = 50, which centres the image.
        if (midaImatge <= midaVista) return (midaVista - midaImatge) / 2 - trans;
        if (trans > 0) return -trans;
        // Example: view 1000, image 1500, trans -700 leaves the right edge at 800, so this returns
        // 200 and the edge lands at 1000.
        if (trans + midaImatge < midaVista) return midaVista - midaImatge - trans;
        return 0;
    }
}
