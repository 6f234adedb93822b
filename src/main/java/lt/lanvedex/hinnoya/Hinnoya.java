/*
 * Runs an analog watch face as a live wallpaper. The engine builds a WatchWallpaperImpl from a
 * face bitmap and five ClockHand objects, then draws them on the wallpaper surface. Position,
 * size, background color and hand motion come from shared preferences. Each preference or surface
 * change recomputes the face's size and offset and redraws. While the wallpaper is visible,
 * drawing reschedules itself every 40 ms through a Handler, and hiding or destroying the surface
 * cancels the pending frame; when the extra hand has an image, battery broadcasts move that hand.
 */
package lt.lanvedex.hinnoya;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import lt.lanvedex.hinnoya.watch.ClockHand;
import lt.lanvedex.hinnoya.watch.WatchWallpaperImpl;

public abstract class Hinnoya extends WallpaperService {
    
    private static final String TAG = Hinnoya.class.getSimpleName();
    
    /**
     * Preferences file read by every engine; the keys used are "pos", "bg_color", "nor" and
     * "sec_hand_mot".
     */
    public static final String SHARED_PREFS_NAME="hinnoyasettings";
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * The framework calls the no-argument onCreateEngine(), which this abstract class does not
     * implement; a subclass can return this overload's result from it, passing the face drawable
     * id and the five hands.
     */
    public Engine onCreateEngine(Resources resource, int faceImgResource, ClockHand seconds, ClockHand minutes, ClockHand hours, ClockHand extra, ClockHand date) {
        return new WatchEngine(resource, faceImgResource, seconds, minutes, hours, extra, date);
    }
    
    class WatchEngine extends Engine implements
            SharedPreferences.OnSharedPreferenceChangeListener {
        
        private final Handler mHandler = new Handler();
        private boolean mVisible;
        
        /**
         * "c" centers the face; any other value is read as two characters, the first vertical ("t"
         * or "b") and the second horizontal ("l" or "r").
         */
        private String prefPos="c";
        /**
         * Face scale in quarters of the shorter screen side: 4 fills it, 2 gives half of it.
         */
        private int prefNor=4;
        private int prefColor=Color.BLACK;
        
        int faceImgResource;
        Resources resource;
        
        private WatchWallpaperImpl wppImpl;

        private float mTouchX = -1;
        private float mTouchY = -1;
        
        private final Paint mPaint = new Paint();
        private final Runnable mDrawPattern = new Runnable() {
            public void run() {
                drawFrame();
            }
        };
        int displWidth;
        int displHeight;
        private SharedPreferences mPreferences;
        private BroadcastReceiver batteryLevelReceiver;
        
        WatchEngine(Resources resource, int faceImgResource, ClockHand seconds, ClockHand minutes, ClockHand hours, ClockHand extra, ClockHand date) {
            super();
            this.faceImgResource=faceImgResource;
            this.resource=resource;

            // Each hand gets the resources before WatchWallpaperImpl is built around them.
            seconds.setResource(resource);
            minutes.setResource(resource);
            hours.setResource(resource);
            extra.setResource(resource);
            date.setResource(resource);
            wppImpl = new WatchWallpaperImpl(BitmapFactory.decodeResource(resource, this.faceImgResource), seconds, minutes, hours,  extra, date);
            
            // Initial size only; onSurfaceChanged replaces it with the real surface size.
            WindowManager window = (WindowManager)getSystemService(WINDOW_SERVICE);
            Display display = window.getDefaultDisplay();
            this.displWidth=display.getWidth();
            this.displHeight=display.getHeight();
            
            mPreferences = Hinnoya.this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
            mPreferences.registerOnSharedPreferenceChangeListener(this);
            // A null key applies the stored preferences at once. This runs refresh(), so the
            // display size above must already be set.
            onSharedPreferenceChanged(mPreferences, null);
            batteryLevel();
        }
        
        private void batteryLevel()
        {
            // The receiver is registered only when the extra hand has an image, so onDestroy
            // unregisters it only if it is non-null.
            if (wppImpl.getExtraHand().getImage() != null)
            {
              batteryLevelReceiver = new BroadcastReceiver()
              {
                public void onReceive(Context context, Intent intent)
                {
                  int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                  int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                  int level = -1;
                  // Missing extras leave level at -1. Otherwise it is a percentage, for example
                  // rawlevel 45 with scale 50 gives 45*100/50 = 90.
                  if ((rawlevel >= 0) && (scale > 0))
                    level = rawlevel * 100 / scale;
                  wppImpl.getExtraHand().setTargetPosition(level + wppImpl.getExtraHand().getStepOffset());
                }
              };
              IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
              Hinnoya.this.registerReceiver(batteryLevelReceiver, batteryLevelFilter);
            }
         
        }
         
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
        }
        
        @Override
        public void onDestroy() {
            super.onDestroy();
            // Stops the frame loop, then detaches the listener and the receiver registered in the
            // constructor.
            mHandler.removeCallbacks(mDrawPattern);
            mPreferences.unregisterOnSharedPreferenceChangeListener(this);
            if (batteryLevelReceiver != null)
                Hinnoya.this.unregisterReceiver(batteryLevelReceiver);
        }
        
        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            // Drawing now also schedules the next frame, and hiding cancels it, so the 40 ms loop
            // runs only while visible.
            if (visible) {
                drawFrame();
            } else {
                mHandler.removeCallbacks(mDrawPattern);
            }
        }
        
        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            this.displWidth=width;
            this.displHeight=height;
            refresh();
        }
        
        private void refresh()
        {
            // For a 1080x1920 surface and prefNor 4 the leg is 1080; centered, x = 540 - 540 = 0
            // and y = 960 - 540 = 420.
            float newLeg = Math.min(displHeight, displWidth) * (prefNor / 4.0F);
            wppImpl.setViewLeg(newLeg);
            if (this.prefPos.equalsIgnoreCase("c")) {
              wppImpl.setXOffset(this.displWidth / 2 - newLeg / 2.0F);
              wppImpl.setYOffset(this.displHeight / 2 - newLeg / 2.0F);
            } else {
              // "t" puts the top at 20% of the height, capped at height - leg so the face stays on
              // screen: height 1920 and leg 1080 give min(384, 840) = 384. A letter that matches
              // neither case leaves that axis's previous offset.
              if (this.prefPos.substring(0, 1).equalsIgnoreCase("t"))
                wppImpl.setYOffset(Math.min(this.displHeight * 0.2F, this.displHeight - newLeg));
              else if (this.prefPos.substring(0, 1).equalsIgnoreCase("b")) {
                // Leaves a 20% gap below the face: 1920 - 1080 - 384 = 456.
                wppImpl.setYOffset(Math.min(this.displHeight - newLeg - this.displHeight * 0.2F, this.displHeight - newLeg));
              }
              // Horizontal placement works the same way with a 5% margin.
              if (this.prefPos.substring(1, 2).equalsIgnoreCase("l"))
                wppImpl.setXOffset(Math.min(this.displWidth * 0.05F, this.displWidth - newLeg));
              else if (this.prefPos.substring(1, 2).equalsIgnoreCase("r")) {
                wppImpl.setXOffset(Math.min(this.displWidth - newLeg - this.displWidth * 0.05F, this.displWidth - newLeg));
              }
            }
            // Bitmaps are adjusted only after the leg and offsets are set, then the frame is
            // redrawn.
            wppImpl.adjustBitmaps(this.displWidth, this.displHeight);
            initFrameParams();
            drawFrame();
        }
        
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }
        
        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing mVisible keeps any later drawFrame from rescheduling on a dead surface.
            this.mVisible = false;
            this.mHandler.removeCallbacks(this.mDrawPattern);
        }
        
        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            drawFrame();
        }
        
        @Override
        public void onTouchEvent(MotionEvent event) {
            // Only drags keep a position; every other action resets it to -1, which drawTouchPoint
            // reads as no point.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mTouchX = event.getX();
                mTouchY = event.getY();
            } else {
                mTouchX = -1;
                mTouchY = -1;
            }
            super.onTouchEvent(event);
        }
        
        void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            
            Canvas c = null;
            try {
                // lockCanvas can return null when the surface is not ready. The finally block
                // posts only a canvas that was actually locked.
                c = holder.lockCanvas();
                if (c != null) {
                    synchronized (holder) {
                        drawWatch(c);
                    }
                }
            } finally {
                if (c != null)
                    holder.unlockCanvasAndPost(c);
            }
            
            // drawFrame is called from several places, so removing first keeps at most one frame
            // pending. The 40 ms delay gives about 25 frames per second.
            mHandler.removeCallbacks(mDrawPattern);
            if (mVisible) {
                mHandler.postDelayed(mDrawPattern, 40);
            }
        }
        
        void drawBackground(Canvas c)
        {
          c.drawColor(this.prefColor);
        }
        
        void drawFace(Canvas c)
        {
          // The date hand is drawn before the face bitmap, so the face covers it except where the
          // bitmap lets it show.
          wppImpl.getDateHand().drawOnCanvas(c, wppImpl.getXPos(), wppImpl.getYPos(), wppImpl.getViewLeg());
          Bitmap imageBtmp = wppImpl.getFaceImg();
          // Centers the face bitmap on the watch position.
          c.drawBitmap(imageBtmp, wppImpl.getXPos() - imageBtmp.getWidth() / 2, wppImpl.getYPos() - imageBtmp.getHeight() / 2, null);
        }

        
        /**
         * Target positions are set first, then each hand's moveHand advances it toward its target.
         * After that comes the background and face, then the extra, hours, minutes and seconds
         * hands, each drawn over the one before.
         */
        void drawWatch(Canvas c) {
            
            c.save();
            wppImpl.setTargetPositions();
            wppImpl.getDateHand().moveHand();
            wppImpl.getMinutesHand().moveHand();
            wppImpl.getHoursHand().moveHand();
            wppImpl.getSecondsHand().moveHand();
            wppImpl.getExtraHand().moveHand();
            drawBackground(c);
            drawFace(c);
            c.restore();
            
            wppImpl.getExtraHand().drawOnCanvas(c, wppImpl.getXPos(), wppImpl.getYPos(), wppImpl.getViewLeg());
            wppImpl.getHoursHand().drawOnCanvas(c, wppImpl.getXPos(), wppImpl.getYPos(), wppImpl.getViewLeg());
            wppImpl.getMinutesHand().drawOnCanvas(c, wppImpl.getXPos(), wppImpl.getYPos(), wppImpl.getViewLeg());
            wppImpl.getSecondsHand().drawOnCanvas(c, wppImpl.getXPos(), wppImpl.getYPos(), wppImpl.getViewLeg());
        }
        
        void drawTouchPoint(Canvas c) {
            if (mTouchX >=0 && mTouchY >= 0) {
                c.drawCircle(mTouchX, mTouchY, 80, mPaint);
            }
        }
        
        void initFrameParams() {
            DisplayMetrics metrics = new DisplayMetrics(); 
            WindowManager window = (WindowManager)getSystemService(WINDOW_SERVICE);
            Display display = window.getDefaultDisplay();        
            display.getMetrics(metrics);
        }

        public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
        {
          this.prefPos = prefs.getString("pos", "c");
          this.prefColor = prefs.getInt("bg_color", Color.BLACK);
          // Comparing before prefNor is reassigned below is what detects a size change. On a
          // change the face bitmap is reloaded and every hand image is cleared.
          if (this.prefNor != Integer.parseInt(prefs.getString("nor", "4"))) {
            wppImpl.setFaceImg(BitmapFactory.decodeResource(this.resource, this.faceImgResource));
            wppImpl.getSecondsHand().setImage(null);
            wppImpl.getMinutesHand().setImage(null);
            wppImpl.getHoursHand().setImage(null);
            wppImpl.getExtraHand().setImage(null);
            wppImpl.getDateHand().setImage(null);
          }
          // The seconds and minutes hands both read the "sec_hand_mot" key.
          wppImpl.getSecondsHand().setSmoothMove(prefs.getBoolean("sec_hand_mot", false));
          wppImpl.getMinutesHand().setSmoothMove(prefs.getBoolean("sec_hand_mot", false));
          this.prefNor = Integer.parseInt(prefs.getString("nor", "4"));
          // Recomputes layout and redraws with the new values.
          refresh();
        }
    }
}
