package com.briderex.orderupftw;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game view; it is its own renderer, so the engine runs on the view's GL thread. Each frame
 * first runs the work queued for the engine, then steps it.
 */
public class OrderUpView extends GLSurfaceView implements GLSurfaceView.Renderer {

    private boolean mInitialized = false;
    private boolean mNewSurface = false;

    public OrderUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRenderer(this);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mNewSurface = mInitialized;
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (!mInitialized) {
            mInitialized = true;
            ((OrderUpFTWActivity) getContext()).initEngine(width, height);
        } else if (mNewSurface) {
            mNewSurface = false;
            OrderUpJNILib.reinit((OrderUpFTWActivity) getContext(), width, height);
        } else {
            OrderUpJNILib.resize(width, height);
        }
    }

    public void onDrawFrame(GL10 gl) {
        ProcessingInterface work;
        while ((work = OrderUpFTWActivity.processingQueue.poll()) != null) {
            work.process();
        }
        OrderUpJNILib.step();
    }

    /** Hands the touch, averaged over its pointers, to the engine on its own thread. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        final int pointers = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < pointers; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        final float averageX = x / pointers;
        final float averageY = y / pointers;
        OrderUpFTWActivity.processingQueue.add(new ProcessingInterface() {
            public void process() {
                OrderUpJNILib.touch(action, pointers, averageX, averageY, false);
            }
        });
        return true;
    }
}
