/*
 * Animation that rotates its view about the horizontal axis with a 3D Camera while sliding it
 * vertically, so the view appears to flip in or out. initialize creates the Camera and records the
 * view's center. applyTransformation then builds each frame's matrix from those values, the degree
 * range and the reverse and clockwise flags.
 */
package com.fensavio.newslocker.ui.view.component;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class FlipAnimation extends Animation {
	final AutoTextView view;
    private final float fromDegrees;
    private final float toDegrees;
    private final boolean reverse;
    private final boolean clockwise;

    private Camera camera;

    private float centerX;
    private float centerY;
    
    public FlipAnimation(AutoTextView _view, float fromDegrees, float toDegrees, boolean reverse, boolean clockwise) {
    	view = _view;
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees; 
        this.reverse = reverse;
        
        this.clockwise = clockwise;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
        
        // The center comes from the AutoTextView passed in, not from the width and height
        // arguments. Integer division drops the half pixel on odd sizes.
        centerY = view.getHeight()/2;
        centerX = view.getWidth()/2;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        float degrees = fromDegrees + (toDegrees - fromDegrees)
                * interpolatedTime;

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;
        
        final int rotationFactor = (clockwise ? 1 : -1);

        final Matrix matrix = t.getMatrix();
        
        camera.save();
        // Reverse slides from -centerY at the start to 0 at the end, while forward slides from 0
        // to centerY. clockwise=false flips the sign. For example, with centerY 50 at time 0.5,
        // forward moves 25 and reverse moves -25.
        if(reverse){
        	camera.translate(0.0f, (float) rotationFactor * centerY*(interpolatedTime-1), 0.0f);
        }
        else {
        	camera.translate(0.0f, (float) rotationFactor * centerY*interpolatedTime, 0.0f);
        }
        // The rotation is applied after the translation, inside the same save/restore, so the
        // camera is unchanged for the next frame.
        camera.rotateX(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Translating before and after moves the pivot from the top-left corner to the view's
        // center.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
