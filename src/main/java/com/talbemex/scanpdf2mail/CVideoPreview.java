/*
 * A SurfaceView that holds the camera while its surface exists. surfaceCreated opens the camera,
 * picks and caches a picture size, configures the camera and attaches the preview; surfaceChanged
 * restarts the preview and autofocus; surfaceDestroyed releases the camera. An orientation sensor
 * listener, registered alongside the camera, switches the JPEG rotation between 90 and 0 as the
 * phone tilts. The picture size is chosen once, stored in shared preferences and reused on later
 * creations.
 */
package com.talbemex.scanpdf2mail;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class CVideoPreview extends SurfaceView implements SurfaceHolder.Callback, SensorEventListener{

	SurfaceHolder mSurfaceHolder;
	public Camera cameravideo;
	private SensorManager mSensorManager;
    private Sensor mOrientation ;
    Camera.Parameters cameraParam;
    final String TAG="WhizCapture-CVideoPreview";
	Context context;
	public boolean bPaused=false;
	SharedPreferences mySharedPreferences;
	/**
	 * Cached picture size; 0 x 0 means none has been chosen yet and triggers the search in
	 * surfaceCreated.
	 */
	int photoHeight=0;
	int photoWidth=0;

	/**
	 * Upper bounds for the picture size search, derived from screen density in the constructor.
	 */
	int preferedPhotoHeight = 0;
	int preferedPhotoWidth = 0;


	public CVideoPreview(Context context){
		super(context);
		this.context=context;
        mSurfaceHolder=getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		//reading photo dimensions from shared preferences
		mySharedPreferences = context.getSharedPreferences(Utility.WHIZCAPTIURE_PREF, Context.MODE_PRIVATE);
		photoHeight=mySharedPreferences.getInt("photo_height",0);
		photoWidth=mySharedPreferences.getInt("photo_width",0);
		// Scales the display density by fixed factors; for example, xdpi 320 gives
		// (int)(320*8.27)=2646 for the height bound, and ydpi 320 gives (int)(320*11.69)=3740 for
		// the width bound.
		preferedPhotoHeight = (int)(context.getResources().getDisplayMetrics().xdpi*8.27);
		preferedPhotoWidth = (int)(context.getResources().getDisplayMetrics().ydpi*11.69);
		Log.i(TAG, "prefered screen size=" + preferedPhotoWidth + " X " + preferedPhotoHeight);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2,int arg3) {
		Log.i(TAG, "surface changed");
    	// The camera is null before surfaceCreated has opened it or after it is released, and the
    	// preview must not be touched then.
    	if (cameravideo==null){
    		Log.i(TAG, "schanged->cameravideo is null, return back..");
    		return;
    	}
    	if (mSurfaceHolder.getSurface()==null){
    		
    		Log.i(TAG, "schanged->mSurfaceHolder.getSurface is null, return back..");
    		return;
    	}
    	try{
    		// Stopping first lets the preview be rebound to the changed surface, and focusing is
    		// then retried.
    		cameravideo.stopPreview();
            cameravideo.setPreviewDisplay(mSurfaceHolder);
            cameravideo.startPreview();
            cameravideo.autoFocus(autoFocusCallback);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
    	
        //initialize senser and register listner
    	mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mOrientation= mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Registered before the camera opens; the no-camera path below unregisters it at once, and
        // otherwise surfaceDestroyed does.
        mSensorManager.registerListener(this, mOrientation
                , SensorManager.SENSOR_DELAY_NORMAL);
    	
	    try{
	    	cameravideo=Camera.open();
	    }
	    catch(Exception e){
	    	e.printStackTrace();
	    }
	    // Without a camera (in use by another app, or none at the back) there is no preview to set up.
	    if (cameravideo==null){
	    	mSensorManager.unregisterListener(this);
	    	return;
	    }
    	try{
    		cameraParam=cameravideo.getParameters();
    		
    		cameraParam.setJpegQuality(100);
    		
            // Starts in portrait rotation, matching the initial screenState of 1, so the first
            // portrait reading does not reapply it.
            cameraParam.setRotation(90);        
            
            //get list of supported picture sizes

            //identify largest photo size within the preferred size

            if (photoHeight==0 && photoWidth==0 ){
            	photoWidth=0;
				// For each supported width that fits the width bound and is wider than the best so
				// far, the inner scan takes a size of that width whose height fits, preferring the
				// tallest. With bounds 3740 x 2646 and sizes 4000x3000, 3264x2448, 3264x1836 and
				// 640x480: 4000 is too wide, 3264x2448 is taken, 3264x1836 is not taller, and 640
				// is not wider, so 3264x2448 wins.
				List<Camera.Size> ssizes = cameraParam.getSupportedPictureSizes();
	            Iterator<Camera.Size> sit=ssizes.iterator();
	            Log.i("WhizCapture:", "Available photo sizes:");
	            boolean sizeFound = false;
	            while(sit.hasNext()){
	            	Camera.Size tempSize=sit.next();
	            	Log.i("WhizCapture:", tempSize.width + " X " + tempSize.height);
	            	if ((tempSize.width<=preferedPhotoWidth) && (tempSize.width>photoWidth)){
	            		// A wider size is taken only with a height that fits.
	            		for(Camera.Size tempSize1 : ssizes){
	            			if ( (tempSize1.width==tempSize.width) && (tempSize1.height<=preferedPhotoHeight) && (tempSize1.width>photoWidth || tempSize1.height>photoHeight)  ){
	            				photoWidth=tempSize1.width;
	            				photoHeight=tempSize1.height;
								sizeFound = true;
	            			}
	            		}
	            	}
	            }	//while


				//If we don't find any suitable photo size, then default to 640 X 480
				if (!sizeFound) {
					// The fallback is stored just like a found size, so the search is not repeated
					// on later runs.
					photoHeight = 480;
					photoWidth = 640;
				}

	            //Write photo height & width to shared preferences
	            SharedPreferences.Editor ed=mySharedPreferences.edit();
	            ed.putInt("photo_height", photoHeight);
	            ed.putInt("photo_width", photoWidth);
	            // commit writes synchronously, so the size is stored before the camera is
	            // configured.
	            ed.commit();
	            Log.i("WhizCapture:", "Saved photo size:");
	            Log.i("WhizCapture:", photoWidth + " X " + photoHeight);

            }	//if photo size already saved, no need to identify the max photo size

            // Applies the cached or newly found size; auto focus mode is set only when the camera
            // lists it, and later autoFocus calls use it.
            cameraParam.setPictureSize(photoWidth, photoHeight);             
            if (cameraParam.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_AUTO)) {
               cameraParam.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            cameravideo.setParameters(cameraParam);
            cameravideo.setPreviewDisplay(holder);
            
            // Each preview frame invalidates the view so it is redrawn.
            cameravideo.setPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					invalidate();
				}
			});
    	}
    	catch(IOException e){
    		e.printStackTrace();
    	}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed");
        // Nulling the field after release is what RestartPreview, doFocus and surfaceChanged test
        // to know that the camera is gone.
        mSensorManager.unregisterListener(this);
        if (cameravideo!=null){
                    cameravideo.release();
        		    cameravideo=null;
        }
        Log.i(TAG, "Camera released..");
	}
	
	public void RestartPreview() {
		if (cameravideo!=null){
			cameravideo.stopPreview();
			cameravideo.startPreview();
		}
		else
			Log.i(TAG, "RestartPreview failed! camera is null");
	}
    /**
     * Unlike RestartPreview, this expects the camera to be open, that is, between surfaceCreated
     * and surfaceDestroyed; StartPreview below has the same precondition.
     */
    public void StopPreview() {
    	cameravideo.stopPreview();
    }

    public void StartPreview() {
    	cameravideo.startPreview();
    }
    
    /**
     * 1 means portrait and 0 landscape; tracked so that camera parameters are rewritten only when
     * the state changes.
     */
    int screenState=1;
    
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Third value of the orientation sensor, in degrees; a value strictly between -45 and 45
        // counts as portrait. For example, z 60 while in portrait sets rotation 0 and state 0, a
        // further 50 changes nothing, and exactly 45 counts as landscape.
        float z = event.values[2];
        
		if (z < 45.0f && z > -45.0f) {
			if(screenState==0){
				cameraParam.setRotation(90);
				cameravideo.setParameters(cameraParam);
				Log.i("WhizCapture", "Phone is in Portrait!");
			}
			screenState=1;
		} 
		else {
			if(screenState==1){
				cameraParam.setRotation(0);
				cameravideo.setParameters(cameraParam);
				Log.i("WhizCapture", "Phone is in Landscape!");
			}
			screenState=0;
		}        
    }

    /**
     * Only logs the result; a failed focus is not retried here.
     */
    Camera.AutoFocusCallback autoFocusCallback= new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Log.i("WhizCapture-CVideoPreview", "....Focusing.....");
            if (success) {
                Log.i("WhizCapture-CVideoPreview", "Focusing.....success!");
            }
        }
    };

    /**
     * Does nothing when the camera is not open.
     */
    public void doFocus() {
        if (cameravideo!=null)
            cameravideo.autoFocus(autoFocusCallback);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
