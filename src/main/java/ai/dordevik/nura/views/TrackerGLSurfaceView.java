package ai.dordevik.nura.views;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Surface that hands renderer lifecycle and per-frame drawing to native code.
 */
public class TrackerGLSurfaceView extends GLSurfaceView {
    public final String TAG = "TrackerGl";

    public TrackerGLSurfaceView(Context context){
        super(context);
        Init();
    }

    public TrackerGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    private void Init() {
        setRenderer(new TrackerRenderer());
        // Continuous mode calls onDrawFrame on the GL thread every frame, even when nothing
        // changes.
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        setKeepScreenOn(true);
        // Keep the GLSurface alive between activity builds.
        // This does have the effect of keeping the GLContext underlying
        // OpenGL textures alive as well, so you MUST have a plan for
        // cleaning up your textures if you select this option.
        setPreserveEGLContextOnPause(true);
    }

    private class TrackerRenderer implements Renderer {
        /**
         * Last surface size, cached because onDrawFrame is not given it.
         */
        private int width, height;

        public TrackerRenderer() {}

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Enable transparency
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glEnable(GL10.GL_BLEND);

            // Runs after the blend state is set, so the native side starts with alpha blending
            // enabled.
            nativeOnSurfaceCreated();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            this.width = width;
            this.height = height;

            nativeOnSurfaceChanged(width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Update and render one frame
            nativeOnDrawFrame(width, height);
        }

        public native void nativeOnSurfaceCreated();
        public native void nativeOnSurfaceChanged(int width, int height);
        public native boolean nativeOnDrawFrame(int width, int height);
    }
}
