/*
 * Lets the user erase or restore parts of a cropped photo by touch, and flood-fill areas of
 * similar colour to transparent. croppedBitmap holds the untouched source. savedBitmap is a
 * working copy painted through workCanvas, and onDraw shows it scaled and placed by the
 * PhotoSticker of currentState. When the image is not being moved, each touch down and move
 * records a StickerTransform with position, mode, shape, cursor size, offset and scale, and
 * applyPreview paints the newest one onto savedBitmap. Touch up calls pushState to store a
 * snapshot in stateHistory. Undo replays every recorded transform from croppedBitmap and redo
 * replays only the new ones, both on AsyncTasks. setCroppedBitmap has to run before editing,
 * because resetState builds savedBitmap, workCanvas and the first snapshot only when croppedBitmap
 * is set.
 */
package com.galnotor.photobackgroundchanger.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galnotor.photobackgroundchanger.NewEditScreen;
import com.galnotor.photobackgroundchanger.PhotoSticker;
import com.galnotor.photobackgroundchanger.R;
import com.galnotor.photobackgroundchanger.listeners.OnTouchDetectListener;
import com.galnotor.photobackgroundchanger.utils.BitmapLoader;
import com.galnotor.photobackgroundchanger.utils.CameraHelper;
import com.galnotor.photobackgroundchanger.utils.DensityUtil;
import com.galnotor.photobackgroundchanger.StickerTransform;
import com.galnotor.photobackgroundchanger.StateSnapshot;

import java.util.Stack;
import java.util.Vector;

public class EditImageView extends View implements View.OnTouchListener {
    /**
     * Static, so every instance of this view shares one edited bitmap; flood fill and all drawing
     * change it, and getSavedBitmap returns it.
     */
    public static Bitmap savedBitmap;
    /**
     * Display factor from bitmap pixels to screen pixels, set by setResizeValueOfBitmap; each
     * transform stores it in pivotX, and redrawAll reassigns it while replaying.
     */
    private float scale;
    /**
     * Added to sizePercent / 100 in setResizeValueOfBitmap to give scale.
     */
    private float baseScale;
    /**
     * Brush size in screen pixels, set through setCursorSize and starting at defaultCursorSize;
     * drawShape divides it by the stored scale to get bitmap pixels.
     */
    private float cursorSize;
    /**
     * Vertical lift in screen pixels that draws the shape above the finger; setCursorOffset sets
     * it in multiples of cursorOffsetUnit (10dp).
     */
    private float cursorOffset;
    private float cursorOffsetUnit;
    /**
     * 10dp; also the radius of the filled dot that marks the real finger position for shape 6.
     */
    private float defaultCursorSize;
    private float cornerRadius;
    /**
     * Last touch position in view coordinates, updated on down and on every move, so move deltas
     * are step by step; the magnifier reads it as well.
     */
    private float touchDownX;
    private float touchDownY;
    private ScaleGestureDetector scaleDetector;
    /**
     * True from onScaleBegin to onScaleEnd; while it is set, onTouch skips all single-finger
     * handling.
     */
    private boolean scaling;
    private boolean showMagnifier;
    /**
     * Which top corner holds the magnifier; onDraw switches sides when the finger enters the
     * corner in use.
     */
    private boolean magnifierOnLeft;
    private float magnifierFocusX;
    private float magnifierFocusY;
    private float touchX;
    private float touchY;
    private Bitmap magnifierBitmap;
    private Canvas magnifierCanvas;
    private Paint magnifierPaint;
    /**
     * One third of the screen width, set once in initView; magnifierSpace is that size plus a
     * margin on each side and defines the corner region the finger must avoid.
     */
    private int magnifierSize;
    private int magnifierMargin;
    private int magnifierSpace;
    private StickerTransform currentItem;
    /**
     * RGB of the flood-fill seed pixel; floodFillFrom compares each candidate against these
     * channels, and alpha is never compared.
     */
    private int fillRed;
    private int fillBlue;
    private int fillGreen;
    private int fillCount;
    private int fillColor;
    private TextView redoCountView;
    private TextView undoCountView;
    /**
     * Snapshot being edited; pushState stores it in stateHistory and then replaces it with the
     * result of its copy(), so later edits go to the replacement object.
     */
    private StateSnapshot currentState;
    private OnTouchDetectListener touchDetectListener;
    /**
     * Shape drawn by the brush: 1 circle, 2 rounded square, 3 triangle, 4 square, 5 five-sided
     * outline, 6 circle with a blur ring.
     */
    private int currentShape;
    /**
     * Position in stateHistory of the snapshot now shown; -1 until the first pushState, and 0
     * means the unedited base.
     */
    private int stateIndex;
    /**
     * clearPaint (CLEAR) erases pixels; srcPaint (SRC with a shader of croppedBitmap) copies
     * original pixels back; setMode points activePaint at one of them.
     */
    private Paint clearPaint;
    private Paint activePaint;
    private Paint srcPaint;
    private Canvas workCanvas;
    /**
     * Always the negative of the sticker's left and top, so adding them to a view coordinate gives
     * the distance from the image's on-screen corner.
     */
    private float offsetX;
    private float offsetY;
    private float blurRadius;
    private float shadowRadius;
    /**
     * Zoom in percent; scale is sizePercent / 100 + baseScale, and pushState stores it with each
     * snapshot.
     */
    private float sizePercent;
    private Bitmap croppedBitmap;
    private Bitmap transparentBg;
    /**
     * When true, touches pan and pinch the image instead of painting, and no transforms are
     * recorded.
     */
    private boolean imageMoveEnabled;
    /**
     * 10 erases, 11 restores original pixels, 9 flood-fills to transparent; each transform stores
     * it in its opacity field.
     */
    private int currentMode;
    long lastTime = 0;
    private Vector<StateSnapshot> stateHistory = new Vector<>();
    private Vector<PointF> touchPoints = new Vector<>();
    private boolean touchEnabled = true;
    /**
     * False only in restore mode, where onDraw draws the original at alpha 80 under the edited
     * image to show what can be brought back.
     */
    private boolean overlayEnabled = true;
    /**
     * applyPreview paints only while this is true; touch down and move set it, and setMode and the
     * other setters clear it.
     */
    private boolean previewEnabled = true;
    private boolean floodMode = false;
    /**
     * Product of all accepted pinch factors since the last resetState.
     */
    private float zoomFactor = 1.0F;
    private Rect viewBounds = new Rect();
    private Rect bitmapBounds = new Rect();
    /**
     * Reused for every magnifier frame and reset before each use.
     */
    private Matrix magnifierMatrix = new Matrix();

    public EditImageView(Context context) {
        super(context);
        initView();
    }

    public EditImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EditImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Reads the seed colour and starts a fill. getPixel throws for coordinates outside the bitmap,
     * and that case returns without filling.
     */
    private void floodFillAt(int px, int py) {
        int originalColor;
        try {
            originalColor = savedBitmap.getPixel(px, py);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        long st = System.currentTimeMillis();
        Log.d("Photo Background", "floodFillColor: Starting Recursion");
        fillRed = Color.red(originalColor);
        fillBlue = Color.blue(originalColor);
        fillGreen = Color.green(originalColor);
        // The target is fully transparent (0). A seed that already equals it skips the fill, since
        // nothing is left to change.
        fillColor = Color.TRANSPARENT;
        fillCount = 0;
        if (originalColor != fillColor) {
            Point point = new Point(px, py);
            floodFillFrom(point);
        }
        // The elapsed milliseconds are divided by 1000 in integer arithmetic, so the logged
        // seconds are truncated; fillCount is never raised here and stays 0.
        Log.d("Photo Background", "floodFillColor: Recursion Ends Here after : " + (System.currentTimeMillis() - st) / 1000 + " sec" + "   and updated : " + fillCount + " Pixels");
    }

    /**
     * Draws a red outline of the current shape at the latest touch point, in view coordinates,
     * lifted by cursorOffset. pt is -1 when no touch has been recorded, and then nothing is drawn.
     * The half-size is the integer cursorSize shifted right once: 30.7 becomes 30, then 15.
     */
    private void drawUnfilledShape(int pt,Canvas canvas) {
        if (pt != -1) {
            Log.d("Photo Background", "drawUnfilledShape: ");
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            switch (currentShape) {
                case 1:
                    canvas.drawCircle(touchPoints.get(pt).x,  touchPoints.get(pt).y - cursorOffset, (int) cursorSize >> 1,  paint);
                    break;
                case 2:
                    canvas.drawRoundRect(new RectF( touchPoints.get(pt).x - ((int) cursorSize >> 1), touchPoints.get(pt).y - ((int) cursorSize >> 1) - cursorOffset, touchPoints.get(pt).x + ((int) cursorSize >> 1), touchPoints.get(pt).y + ((int) cursorSize >> 1) - cursorOffset), cornerRadius, cornerRadius, paint);
                    break;
                case 3:
                    Path path = new Path();
                    path.moveTo( touchPoints.get(pt).x, touchPoints.get(pt).y - ((int) cursorSize >> 1) - cursorOffset);
                    path.lineTo( touchPoints.get(pt).x - ((int) cursorSize >> 1), touchPoints.get(pt).y + ((int) cursorSize >> 1) - cursorOffset);
                    path.lineTo( touchPoints.get(pt).x + ((int) cursorSize >> 1), touchPoints.get(pt).y + ((int) cursorSize >> 1) - cursorOffset);
                    path.close();
                    canvas.drawPath(path,  paint);
                    break;
                case 4:
                    canvas.drawRect(new RectF( touchPoints.get(pt).x - ((int) cursorSize >> 1), touchPoints.get(pt).y - ((int) cursorSize >> 1) - cursorOffset, touchPoints.get(pt).x + ((int) cursorSize >> 1), touchPoints.get(pt).y + ((int) cursorSize >> 1) - cursorOffset),  paint);
                    Log.d("DEBUG", "Drawing outline : " + cursorSize);
                    break;
                case 5:
                    Path starPath = new Path();
                    starPath.moveTo( touchPoints.get(pt).x, touchPoints.get(pt).y - ((int) cursorSize >> 1) - cursorOffset);
                    starPath.lineTo( touchPoints.get(pt).x - ((int) cursorSize >> 1), touchPoints.get(pt).y - cursorOffset);
                    starPath.lineTo( touchPoints.get(pt).x - ((int) cursorSize >> 2), touchPoints.get(pt).y + ((int) cursorSize >> 1) - cursorOffset);
                    starPath.lineTo( touchPoints.get(pt).x + ((int) cursorSize >> 2), touchPoints.get(pt).y + ((int) cursorSize >> 1) - cursorOffset);
                    starPath.lineTo( touchPoints.get(pt).x + ((int) cursorSize >> 1), touchPoints.get(pt).y - cursorOffset);
                    starPath.close();
                    canvas.drawPath(starPath,  paint);
                    break;
                // Red circle for the brush, a black circle widened by blurRadius * scale to show
                // how far the blur reaches, and a filled dot at the unlifted finger position.
                case 6:
                    canvas.drawCircle(touchPoints.get(pt).x,  touchPoints.get(pt).y - cursorOffset, (int) cursorSize >> 1,  paint);
                    paint.setColor(Color.BLACK);
                    canvas.drawCircle( touchPoints.get(pt).x,  touchPoints.get(pt).y - cursorOffset, ((int) cursorSize >> 1) + blurRadius * scale,  paint);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(getResources().getColor(R.color.color_button_bg));
                    canvas.drawCircle(touchPoints.get(pt).x , touchPoints.get(pt).y, defaultCursorSize,  paint);

            }
        }
    }


    /**
     * Paints transform pt onto canvas in bitmap pixels. The local scale hides the field and takes
     * the scale stored in the transform's pivotX, so screen-pixel sizes become bitmap pixels.
     * Example: sizeX 60 at scale 2 gives half-size 30 / 2 = 15, and sizeY 20 lifts the shape by 10
     * pixels. Each case sets a new mask filter on the shared paint it is given.
     */
    private void drawShape(int pt, Canvas canvas, Paint paint, float sizeX, float sizeY) {
        paint.setMaskFilter(null);
        float scale = currentState.getTransforms().get(pt).getPivotX();
        switch (currentShape) {
            case 1:
                paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                canvas.drawCircle( currentState.getTransforms().get(pt).getPosX(), currentState.getTransforms().get(pt).getPosY() - sizeY / scale, ((int) sizeX >> 1) / scale, paint);
                break;
            case 2:
                paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                canvas.drawRoundRect(new RectF( currentState.getTransforms().get(pt).getPosX() - ((int) sizeX >> 1) / scale, currentState.getTransforms().get(pt).getPosY() - ((int) sizeX >> 1) / scale - sizeY / scale, ((int) sizeX >> 1) / scale +  currentState.getTransforms().get(pt).getPosX(),  currentState.getTransforms().get(pt).getPosY() + ((int) sizeX >> 1) / scale - sizeY / scale), cornerRadius, cornerRadius, paint);
                break;
            case 3:
                Path path = new Path();
                path.moveTo( currentState.getTransforms().get(pt).getPosX(),  currentState.getTransforms().get(pt).getPosY() - ((int) sizeX >> 1) / scale - sizeY / scale);
                path.lineTo( currentState.getTransforms().get(pt).getPosX() - ((int) sizeX >> 1) / scale,  currentState.getTransforms().get(pt).getPosY() + ((int) sizeX >> 1) / scale - sizeY / scale);
                path.lineTo( currentState.getTransforms().get(pt).getPosX() + ((int) sizeX >> 1) / scale,  currentState.getTransforms().get(pt).getPosY() + ((int) sizeX >> 1) / scale - sizeY / scale);
                path.close();
                paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                canvas.drawPath(path, paint);
                break;
            case 4:
                // The square path uses the full sizeX / scale without integer truncation, so its
                // edges can differ by a fraction of a pixel from the other shapes.
                float left = sizeX / scale;
                left =  currentState.getTransforms().get(pt).getPosX() - left / 2.0F;
                float top = sizeX / scale;
                top =  currentState.getTransforms().get(pt).getPosY() - top / 2.0F - sizeY / scale;
                paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                canvas.drawRect(new RectF(left, top, sizeX / scale + left, sizeX / scale + top), paint);
                break;
            case 5:
                Path starPath = new Path();
                starPath.moveTo( currentState.getTransforms().get(pt).getPosX(),  currentState.getTransforms().get(pt).getPosY() - ((int) sizeX >> 1) / scale - sizeY / scale);
                starPath.lineTo( currentState.getTransforms().get(pt).getPosX() - ((int) sizeX >> 1) / scale,  currentState.getTransforms().get(pt).getPosY() - sizeY / scale);
                starPath.lineTo( currentState.getTransforms().get(pt).getPosX() - ((int) sizeX >> 2) / scale,  currentState.getTransforms().get(pt).getPosY() + ((int) sizeX >> 1) / scale - sizeY / scale);
                starPath.lineTo( currentState.getTransforms().get(pt).getPosX() + ((int) sizeX >> 2) / scale,  currentState.getTransforms().get(pt).getPosY() + ((int) sizeX >> 1) / scale - sizeY / scale);
                starPath.lineTo( currentState.getTransforms().get(pt).getPosX() + ((int) sizeX >> 1) / scale,  currentState.getTransforms().get(pt).getPosY() - sizeY / scale);
                paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                canvas.drawPath(starPath, paint);
                break;
            case 6:
                // SOLID keeps the shape's inside opaque and blurs only outside it, unlike the
                // NORMAL blur of shapes 1 to 5.
                paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.SOLID));
                // Only this case checks for mode 9, so a flood fill happens only while the shape
                // is 6. It changes savedBitmap directly at the transform's bitmap position instead
                // of drawing on canvas.
                if(currentState.getTransforms().get(pt).getOpacity()==9){
                    try {
                        floodFillAt((int) currentState.getTransforms().get(pt).getPosX(), (int) currentState.getTransforms().get(pt).getPosY());
                    } catch (Exception e) {
                    }
                }else{
                    canvas.drawCircle( currentState.getTransforms().get(pt).getPosX(), currentState.getTransforms().get(pt).getPosY() - sizeY / scale, ((int) sizeX >> 1) / scale, paint);
                }

                break;
        }


    }

    // Replaces connected pixels within a tolerance of 20 per channel with fillColor
    private void floodFillFrom(Point firstPoint) {
        // An explicit stack in place of recursion keeps large regions from needing a deep call
        // stack.
        Stack<Point> stack = new Stack<>();
        stack.push(firstPoint);
        while (!stack.empty()) {
            Point nextPoint = stack.pop();
            int oColor = savedBitmap.getPixel(nextPoint.x, nextPoint.y);
            int oRed = Color.red(oColor);
            int oBlue = Color.blue(oColor);
            int oGreen = Color.green(oColor);
            // A channel matches only if it differs from the seed by at most 19. With a seed red of
            // 100, a red of 119 passes (139 > 100 and 99 < 100), and 120 fails because 100 < 100
            // is false.
            if ((oRed + 20) > fillRed && (oRed - 20) < fillRed && (oBlue + 20) > fillBlue && (oBlue - 20) < fillBlue && (oGreen + 20) > fillGreen && (oGreen - 20) < fillGreen) {
                savedBitmap.setPixel(nextPoint.x, nextPoint.y, fillColor);
                // Each of the four neighbours is bounds-checked and pushed only if it is not
                // already transparent, so filled pixels are not queued again.
                if (nextPoint.x > 0) {
                    int neighbourColor = savedBitmap.getPixel(nextPoint.x - 1, nextPoint.y);
                    if (neighbourColor != fillColor) {
                        stack.push(new Point(nextPoint.x - 1, nextPoint.y));
                    }
                }
                if (nextPoint.x < savedBitmap.getWidth() - 1) {
                    int neighbourColor = savedBitmap.getPixel(nextPoint.x + 1, nextPoint.y);

                    if (neighbourColor != fillColor) {
                        stack.push(new Point(nextPoint.x + 1, nextPoint.y));
                    }
                }
                if (nextPoint.y < savedBitmap.getHeight() - 1) {
                    int neighbourColor = savedBitmap.getPixel(nextPoint.x, nextPoint.y + 1);

                    if (neighbourColor != fillColor) {
                        stack.push(new Point(nextPoint.x, nextPoint.y + 1));
                    }
                }
                if (nextPoint.y > 0) {
                    int neighbourColor = savedBitmap.getPixel(nextPoint.x, nextPoint.y - 1);
                    if (neighbourColor != fillColor) {
                        stack.push(new Point(nextPoint.x, nextPoint.y - 1));
                    }
                }
            }
        }
    }

    /**
     * croppedBitmap is still null during construction, so resetState only sets defaults here; the
     * full setup happens when setCroppedBitmap calls it again.
     */
    private void initView() {
        transparentBg = BitmapLoader.loadBitmap(getContext(), R.drawable.transparent_bg, false);
        setOnTouchListener(this);
        resetState();
        ScaleGestureDetector.OnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
            float mx;
            float my;

            public boolean onScale(ScaleGestureDetector detector) {
                float z = sizePercent * detector.getScaleFactor();
                Log.d("Photo Background", "onScale: " + z + "  " + sizePercent);
                // z is the size in percent the gesture would give. Inside the open range 25 to 1000
                // the step is accepted. Outside it, only a step that heads back toward the range
                // is accepted: below 25 only if z exceeds the current sizePercent, above 1000 only
                // if it is below it. For example, sizePercent 360 times factor 1.1 gives z = 396,
                // which is accepted.
                if ((z > 25.0f && z < 1000.0f) || ((z < 25.0f && sizePercent < z) || (z > 1000.0f && sizePercent > z))) {
                    // Only accepted steps go into zoomFactor, so it stays in line with
                    // sizePercent.
                    zoomFactor = zoomFactor * detector.getScaleFactor();
                    // Each accepted step also centres the image again in the view.
                    setResizeValueOfBitmap(z);
                    return true;
                }
                return false;
            }

            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mx = detector.getFocusX();
                my = detector.getFocusY();
                Log.d("Photo Background", "onScaleBegin: " + mx + " " + my);
                scaling = true;
                return true;
            }

            public void onScaleEnd(ScaleGestureDetector detector) {
                Log.d("Photo Background", "onScaleEnd: " + detector.getScaleFactor());
                scaling = false;
            }


        };
        // The detector is fed only while imageMoveEnabled is true.
        scaleDetector = new ScaleGestureDetector(getContext(), scaleGestureListener);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // The magnifier bitmap and canvas are built once from the screen width and reused on every
        // frame.
        magnifierSize = displayMetrics.widthPixels / 3;
        magnifierMargin = (int) DensityUtil.dpToPx(10.0F, getContext());
        magnifierSpace = magnifierMargin * 2 + magnifierSize;
        magnifierBitmap = Bitmap.createBitmap(magnifierSize, magnifierSize, Bitmap.Config.ARGB_8888);
        magnifierCanvas = new Canvas(magnifierBitmap);
        magnifierPaint = new Paint();
        magnifierPaint.setColor(Color.BLACK);
        magnifierPaint.setStyle(Paint.Style.STROKE);
        magnifierPaint.setStrokeWidth(4.0F);
    }


    /**
     * Returns the editor to its starting state: default blur, shape 6, erase mode, default cursor,
     * an empty history and a new snapshot. When a bitmap is set, it also rebuilds the working copy
     * and pushes the base snapshot.
     */
    private void resetState() {
        floodMode = false;
        shadowRadius = 1.0F;
        blurRadius = 1.0F;
        setBlurRadius(1.0F);
        currentShape = 6;
        stateIndex = -1;
        srcPaint = new Paint();
        srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Must come after clearPaint and srcPaint are built, because mode 10 assigns activePaint =
        // clearPaint.
        setMode(10);
        defaultCursorSize = DensityUtil.dpToPx(10.0F, getContext());
        cursorSize = defaultCursorSize;
        cornerRadius = DensityUtil.dpToPx(3.0F, getContext());
        cursorOffsetUnit = DensityUtil.dpToPx(10.0F, getContext());
        cursorOffset = 0.0F;
        currentState = new StateSnapshot();
        currentState.setPhotoSticker(new PhotoSticker());
        currentState.setTransforms(new Vector<StickerTransform>());
        stateHistory.clear();
        zoomFactor = 1.0F;
        if (croppedBitmap != null) {
            // Fit factor is the smaller of the two view-to-bitmap ratios. A 1080x1500 view with a
            // 2160x1500 bitmap gives min(0.5, 1.0) = 0.5, which is 50 percent. Before layout,
            // getWidth is 0 and this is 0.
            float minChange = Math.min((float) getWidth() / (float) croppedBitmap.getWidth(), (float) getHeight() / (float) croppedBitmap.getHeight());
            // CLAMP shader at the bitmap origin makes srcPaint draw the original pixel at every
            // bitmap coordinate, which restore mode uses to undo erasing.
            BitmapShader bitmapShader = new BitmapShader(croppedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            srcPaint.setShader(bitmapShader);
            currentState.getPhotoSticker().setHeight(croppedBitmap.getHeight());
            currentState.getPhotoSticker().setWidth(croppedBitmap.getWidth());
            currentState.getPhotoSticker().setLeft(0.0F);
            currentState.getPhotoSticker().setTop(0.0F);
            // Fresh working copy the size of the original; the sticker is set to left 0, top 0 and
            // full size first, so draw places the original pixel for pixel.
            savedBitmap = Bitmap.createBitmap(croppedBitmap.getWidth(), croppedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            workCanvas = new Canvas(savedBitmap);
            currentState.getPhotoSticker().draw(workCanvas, croppedBitmap, null);
            Log.d("Photo Background", "resetState: Min Change : " + minChange);
            // Needs currentState and croppedBitmap in place, since it sizes and centres the new
            // sticker.
            setResizeValueOfBitmap(minChange * 100.0F);
            // Pushes the untouched image as entry 0, which undo never goes below.
            pushState();
        }
    }

    /**
     * Paints only the newest transform onto savedBitmap, using the current cursorSize and
     * cursorOffset. A mode 9 transform goes to FillTask, because a flood fill can take long and
     * runs off the UI thread.
     */
    private void applyPreview() {
        if (currentState.getTransforms().size() > 0 && previewEnabled) {
            if(currentState.getTransforms().get(currentState.getTransforms().size() - 1).getOpacity()==9){
                FillTask fillTask=new FillTask();
                fillTask.execute();
            }else{
                drawShape(currentState.getTransforms().size() - 1, workCanvas, activePaint, cursorSize, cursorOffset);
            }

        }
    }

    /**
     * Redo count is the number of entries after stateIndex, and undo count is stateIndex, since
     * entry 0 is the base. With 5 entries at index 2, both show 2. setCounterViews must be called
     * before the first pushState.
     */
    private void updateCounters() {
        redoCountView.setText("" + (stateHistory.size() - stateIndex - 1));
        undoCountView.setText("" + stateIndex);
    }


    /**
     * Draws the original over savedBitmap and replays every transform in order, restoring the
     * mode, shape and scale each was recorded with. When it ends, mode and shape are left as the
     * last transform set them.
     */
    private void redrawAll() {
        workCanvas.drawBitmap(croppedBitmap, 0.0F, 0.0F, null);
        for (int i = 0; i <= currentState.getTransforms().size() - 1; i++) {
            setMode(currentState.getTransforms().get(i).getOpacity());
            setCurrentShape(currentState.getTransforms().get(i).getRotation());
            scale = currentState.getTransforms().get(i).getPivotX();
            currentItem = currentState.getTransforms().get(i);
            // skewX holds the recorded cursorSize and skewY the recorded cursorOffset.
            drawShape(i, workCanvas, activePaint, currentState.getTransforms().get(i).getSkewX(), currentState.getTransforms().get(i).getSkewY());
        }
        // Offsets are rebuilt from the snapshot's sticker position so that later touches map to
        // the image where it is now.
        offsetX = -currentState.getPhotoSticker().getLeft();
        offsetY = -currentState.getPhotoSticker().getTop();
        postInvalidate();
    }

    /**
     * Used by redo. savedBitmap already shows the previous snapshot, so only transforms past its
     * count are replayed. With 12 transforms before and 20 now, indexes 12 to 19 are drawn.
     */
    private void redrawFromPrevious() {
        if (stateIndex - 1 >= 0) {
            for (int i = stateHistory.get(stateIndex - 1).getTransforms().size(); i <= currentState.getTransforms().size() - 1; i++) {
                setMode(currentState.getTransforms().get(i).getOpacity());
                setCurrentShape(currentState.getTransforms().get(i).getRotation());
                scale = currentState.getTransforms().get(i).getPivotX();
                currentItem = currentState.getTransforms().get(i);
                drawShape(i, workCanvas, activePaint, currentState.getTransforms().get(i).getSkewX(), currentState.getTransforms().get(i).getSkewY());
            }
            offsetX = -currentState.getPhotoSticker().getLeft();
            offsetY = -currentState.getPhotoSticker().getTop();

        }
        postInvalidate();
    }


    /**
     * Drops the redo branch, then appends the current snapshot. With 5 entries at index 2, entries
     * 4 and 3 are removed, the index becomes 3, and the snapshot goes in at position 3.
     */
    public void pushState() {
        for (int i = stateHistory.size() - 1; i > stateIndex; i--) {
            stateHistory.remove(i);
        }
        stateIndex++;
        currentState.setSizePercent(sizePercent);
        stateHistory.add(currentState);
        currentState = stateHistory.get(stateHistory.size() - 1).copy();
        updateCounters();
    }

    /**
     * Moves the newest touch point used for the outline; does nothing when no point has been
     * recorded.
     */
    public void updateLastPoint(float x, float y) {
        if (touchPoints != null && touchPoints.size() > 0) {
            touchPoints.get(touchPoints.size() - 1).set(x, y);
        }
    }

    /**
     * Mode 9 changes only the mode, floodMode and previewEnabled, and keeps activePaint and
     * overlayEnabled from the mode before it. An unknown mode changes only currentMode and
     * previewEnabled.
     */
    public void setMode(int mode) {
        currentMode = mode;
        previewEnabled = false;
        switch (mode) {
            case 10:
                overlayEnabled = true;
                floodMode = false;
                activePaint = clearPaint;
                return;
            case 11:
                overlayEnabled = false;
                floodMode = false;
                activePaint = srcPaint;
                return;
            case 9:
                floodMode = true;
                return;
            default:
                return;
        }
    }

    public void setCounterViews(TextView redo, TextView undo) {
        redoCountView = redo;
        undoCountView = undo;
    }

    public void redo() {
        // Runs only when a later entry exists and history has started.
        if (stateIndex < stateHistory.size() - 1 && stateIndex >= 0) {
            new RedoTask().execute();
        }

    }

    public void undo() {
        // Index 0 is the base image, so undo stops there.
        if (stateIndex > 0) {
            new UndoTask().execute();
        }
    }

    public void reset() {
        resetState();
        postInvalidate();
    }

    public Bitmap getCroppedBitmap() {
        return croppedBitmap;
    }

    public int getCurrentShape() {
        return currentShape;
    }

    public int getCurrentStateIndex() {
        return stateIndex;
    }

    public boolean getImageMoveStatus() {
        return imageMoveEnabled;
    }

    public Bitmap getSavedBitmap() {
        return savedBitmap;
    }

    /**
     * Draws the faint original only in restore mode, then the edited copy, then the brush outline.
     * While a finger is down, it also draws a magnifier in a top corner.
     */
    protected void onDraw(Canvas canvas) {
        if (croppedBitmap == null) {
            Log.d("Photo Background", "onDraw: Returning as bitmap null");
            return;
        }
        if (currentState.getPhotoSticker() != null) {
            Paint paint;
            if (!overlayEnabled) {
                paint = new Paint();
                paint.setAlpha(80);
                currentState.getPhotoSticker().draw(canvas, croppedBitmap, paint);
            }
            currentState.getPhotoSticker().draw(canvas, savedBitmap, null);
            drawUnfilledShape(touchPoints.size() - 1,canvas);
        }
        if (showMagnifier) {
            // When the finger is in the top band, the magnifier moves to the other corner if the
            // finger reaches its current one.
            if (touchDownY < magnifierSpace) {
                if (magnifierOnLeft) {
                    if (touchDownX < magnifierSpace) {
                        magnifierOnLeft = false;
                    }
                } else if (touchDownX > getWidth() - magnifierSpace) {
                    magnifierOnLeft = true;
                }
            }
            // Maps the touch point, lifted by cursorOffset, into savedBitmap pixels.
            magnifierFocusX = (touchDownX - currentState.getPhotoSticker().getLeft()) / scale;
            magnifierFocusY = ((touchDownY - currentState.getPhotoSticker().getTop()) - cursorOffset) / scale;
            magnifierMatrix.reset();
            // Scales by twice the display scale around the focus, then moves the focus to the
            // centre, so the magnifier shows that area at twice its on-screen size.
            magnifierMatrix.setScale(scale * 2.0F, scale * 2.0F, magnifierFocusX, magnifierFocusY);
            magnifierMatrix.postTranslate(-magnifierFocusX + (magnifierSize >> 1), -magnifierFocusY + (magnifierSize >> 1));
            magnifierPaint.setColor(Color.BLACK);
            // Drawn first as the backdrop for each new magnifier frame, before savedBitmap is
            // drawn over it.
            magnifierCanvas.drawBitmap(CameraHelper.createTransparentBackground(magnifierBitmap.getWidth(), magnifierBitmap.getHeight(), getContext()), 0.0F, 0.0F, null);
            magnifierCanvas.drawBitmap(savedBitmap, magnifierMatrix, null);
            magnifierCanvas.drawRect(0.0F, 0.0F, magnifierSize, magnifierSize, magnifierPaint);
            // Circle radii are doubled to match the magnifier's 2x view: black for the blur reach,
            // red for the brush.
            magnifierCanvas.drawCircle(magnifierSize >> 1, magnifierSize >> 1, (((int) cursorSize >> 1) + blurRadius * scale) * 2.0F, magnifierPaint);
            magnifierPaint.setColor(Color.RED);
            magnifierCanvas.drawCircle(magnifierSize >> 1, magnifierSize >> 1, ((int) cursorSize >> 1) * 2, magnifierPaint);
            if (magnifierOnLeft) {
                canvas.drawBitmap(magnifierBitmap, magnifierMargin, magnifierMargin, null);
            } else {
                canvas.drawBitmap(magnifierBitmap, getWidth() - (magnifierSize + magnifierMargin), magnifierMargin, null);
            }
        }
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Outside the layout editor, takes the full size given by both specs, whatever their mode.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isInEditMode()) {
            Log.d("Photo Background", "onMeasure:  " + MeasureSpec.getSize(widthMeasureSpec) + "  " + MeasureSpec.getSize(heightMeasureSpec));
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }
    }

    /**
     * Consumes every event. When touch is off or there is no bitmap, it only reports onTouchDown,
     * and the listener must be set for that call.
     */
    public boolean onTouch(View v, MotionEvent event) {
        PointF pointF;
        if (!touchEnabled || croppedBitmap == null) {
            touchDetectListener.onTouchDown();
        } else {
            if (imageMoveEnabled) {
                scaleDetector.onTouchEvent(event);
            }
            // Only single-finger events outside a pinch paint or pan.
            if (!scaling && event.getPointerCount() == 1) {
                touchX = event.getX();
                touchY = event.getY();

                // Maps view coordinates to original-bitmap pixels. Sticker width 540 for a
                // 1080-wide bitmap at left 100 (offsetX -100): touch x 370 gives (270 / 540) *
                // 1080 = 540.
                float x1 = ((offsetX + touchX) / currentState.getPhotoSticker().getWidth()) * croppedBitmap.getWidth();
                float y1 = ((offsetY + touchY) / currentState.getPhotoSticker().getHeight()) * croppedBitmap.getHeight();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (touchDetectListener != null) {
                        touchDetectListener.onTouchDown();
                    }
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    if (!imageMoveEnabled) {
                        showMagnifier = true;
                        previewEnabled = true;
                        // StickerTransform fields are reused as storage: pivotX scale, pivotY and
                        // scale the offsets, opacity mode, rotation shape, skewX size, skewY lift.
                        // drawShape and redrawAll read them back the same way.
                        StickerTransform item = new StickerTransform(x1, y1);
                        item.setPivotY(offsetX);
                        item.setScale(offsetY);
                        item.setPivotX(scale);
                        item.setOpacity(currentMode);
                        item.setRotation(currentShape);
                        item.setSkewY(cursorOffset);
                        item.setSkewX(cursorSize);
                        currentState.getTransforms().add(item);
                        pointF = new PointF(touchDownX, touchDownY);
                        touchPoints.add(pointF);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    // Mode 9 fills once per tap, so moves are ignored unless they pan the image. The
                    // early return also skips applyPreview and the redraw for that event.
                    if(currentMode == 9 && !imageMoveEnabled) {
                        return true;
                    }
                    StickerTransform item;
                    if (touchDetectListener != null) {
                        touchDetectListener.onTouchMove();
                    }
                    // Step since the previous event, because touchDownX and touchDownY are updated
                    // after each move.
                    float x2 = touchX - touchDownX;
                    float y2 = touchY - touchDownY;
                    previewEnabled = true;
                    if (imageMoveEnabled) {
                        float oldLeft = currentState.getPhotoSticker().getLeft();
                        float oldTop = currentState.getPhotoSticker().getTop();
                        // Panning needs the sticker wider than half the view and keeps the view's
                        // vertical centre line inside the image. With a 1000-wide view and a
                        // 1200-wide sticker, left may range from -700 to 500. offsetX moves the
                        // opposite way, so it stays -left.
                        if (currentState.getPhotoSticker().getWidth() > getMeasuredWidth() >> 1 && oldLeft + x2 <= getMeasuredWidth() >> 1 && oldLeft + x2 >= (getMeasuredWidth() >> 1) - currentState.getPhotoSticker().getWidth()) {
                            currentState.getPhotoSticker().setLeft(oldLeft + x2);
                            offsetX -= x2;
                        }
                        if (currentState.getPhotoSticker().getHeight() > getMeasuredHeight() >> 1 && oldTop + y2 <= getMeasuredHeight() >> 1 && oldTop + y2 >= (getMeasuredHeight() >> 1) - currentState.getPhotoSticker().getHeight()) {
                            currentState.getPhotoSticker().setTop(oldTop + y2);
                            offsetY -= y2;
                        }
                    } else {
                        if(currentMode == 9) {
                            return true;
                        }
                        // Painting moves add one transform per event, so a stroke is a chain of
                        // stamped shapes.
                        item = new StickerTransform(x1, y1);
                        item.setPivotX(scale);
                        item.setPivotY(offsetX);
                        item.setScale(offsetY);
                        item.setOpacity(currentMode);
                        item.setRotation(currentShape);
                        item.setSkewY(cursorOffset);
                        item.setSkewX(cursorSize);
                        currentState.getTransforms().add(item);
                        pointF = new PointF(touchX, touchY);
                        touchPoints.add(pointF);
                    }
                    touchDownX = touchX;
                    touchDownY = touchY;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showMagnifier = false;
                    if (touchDetectListener != null) {
                        touchDetectListener.onTouchUp();
                    }
                    // Every lift, including the end of a pan, stores a snapshot, so undo works per
                    // gesture.
                    pushState();
                }
                // Preview also runs on down and up, so the shape under the finger is painted at
                // once.
                if (!imageMoveEnabled) {
                    applyPreview();
                }
                postInvalidate();
            }
        }
        return true;
    }

    /**
     * Values below 1 are ignored, because BlurMaskFilter needs a radius above zero.
     */
    public void setBlurRadius(float value) {
        previewEnabled = false;
        if (value >= 1.0F) {
            blurRadius = value;
            Log.d("Photo Background", "setBlurRadius: " + blurRadius);
            postInvalidate();
        }
    }

    public void setCroppedBitmap(final Bitmap bitmap) {
        croppedBitmap = bitmap;
        // Before layout the width is 0 and the fit factor would be 0, so the call is retried every
        // 250 ms until the view has a width. resetState still runs now, and each retry runs it
        // again.
        if (getWidth() == 0) {
            postDelayed(new Runnable() {
                public void run() {
                    setCroppedBitmap(bitmap);
                }
            }, 250);
        }
        resetState();
        postInvalidate();
    }

    public void setCurrentShape(int currentShape) {
        previewEnabled = false;
        this.currentShape = currentShape;
    }

    public void setCursorOffset(float cursorOffset) {
        previewEnabled = false;
        // Slider value / 10 times 10dp: 25 gives 25dp.
        this.cursorOffset = this.cursorOffsetUnit * (cursorOffset / 10.0F);
        postInvalidate();
    }

    public void setCursorSize(float size) {
        previewEnabled = false;
        // Maps the slider to 10dp plus half the value in dp: 0 gives 10dp, 20 gives 20dp, 40 gives
        // 30dp.
        this.cursorSize = DensityUtil.dpToPx((size / 20.0F) * 10.0F + 10.0F, getContext());
        postInvalidate();
    }

    public void setImageMoveStatus(boolean status) {
        imageMoveEnabled = status;
    }

    public void setOnTouchDetectListener(OnTouchDetectListener listener) {
        touchDetectListener = listener;
    }

    /**
     * Sets the zoom and centres the image. A 2000-wide bitmap at 50 percent with baseScale 0 is
     * 1000 wide, and in a 1080-wide view its left is 40. croppedBitmap must not be null.
     */
    public void setResizeValueOfBitmap(float value) {
        sizePercent = value;
        scale =(value / 100.0F) + baseScale;
        currentState.getPhotoSticker().setWidth(croppedBitmap.getWidth() * scale);
        currentState.getPhotoSticker().setHeight(croppedBitmap.getHeight() * scale);
        float centerX = (getMeasuredWidth() - currentState.getPhotoSticker().getWidth()) / 2.0F;
        float centerY = ( getMeasuredHeight() - currentState.getPhotoSticker().getHeight()) / 2.0F;
        Log.d("Photo Background", "setResizeValueOfBitmap: " + centerX + "  " + centerY);
        currentState.getPhotoSticker().setLeft(centerX);
        currentState.getPhotoSticker().setTop(centerY);
        offsetX = -currentState.getPhotoSticker().getLeft();
        offsetY = -currentState.getPhotoSticker().getTop();
        postInvalidate();
    }

    public void setTouchEnabledDisabled(boolean action) {
        touchEnabled = action;
    }

    /**
     * Decrements stateIndex on a worker thread and replays the whole snapshot from the original,
     * because erased pixels cannot be undone step by step. onPreExecute and onPostExecute run on
     * the UI thread around that work.
     */
    class UndoTask extends AsyncTask<Void, Void, Void> {
        protected Void doUndo(Void... voidArr) {
            stateIndex--;
            currentState = stateHistory.get(stateIndex).copy();
            redrawAll();
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            NewEditScreen.showLoading();
        }

        protected void onPostUndo(Void aVoid) {
            super.onPostExecute(aVoid);
            invalidate();
            // Counters change only here, on the UI thread, after the redraw.
            updateCounters();
            NewEditScreen.hideLoading();
        }

        protected Void doInBackground(Void... params) {
            return doUndo(params);
        }

        protected void onPostExecute(Void aVoid) {
            onPostUndo(aVoid);
        }
    }

    /**
     * Increments stateIndex and replays only the transforms the next snapshot adds, since
     * savedBitmap already shows the current one.
     */
    class RedoTask extends AsyncTask<Void, Void, Void> {
        protected Void doRedo(Void... voidArr) {
            stateIndex++;
            currentState = stateHistory.get(stateIndex).copy();
            redrawFromPrevious();
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            NewEditScreen.showLoading();
        }

        protected void onPostRedo(Void aVoid) {
            super.onPostExecute(aVoid);
            updateCounters();
            NewEditScreen.hideLoading();
        }

        protected Void doInBackground(Void... params) {
            return doRedo(params);
        }

        protected void onPostExecute(Void aVoid) {
            onPostRedo(aVoid);
        }
    }
    /**
     * Runs the newest transform, a flood fill, on a worker thread; invalidate in onPostExecute
     * shows the result once the fill ends.
     */
    class FillTask extends AsyncTask<Void, Void, Void> {
        protected Void doFill(Void... voidArr) {
            drawShape(currentState.getTransforms().size() - 1, workCanvas, activePaint, cursorSize, cursorOffset);
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            NewEditScreen.showLoading();
        }

        protected void onPostFill(Void aVoid) {
            super.onPostExecute(aVoid);
            invalidate();
            NewEditScreen.hideLoading();
        }

        protected Void doInBackground(Void... params) {
            return doFill(params);
        }

        protected void onPostExecute(Void aVoid) {
            onPostFill(aVoid);
        }
    }
}
