/*
 * Paints a status tile for one entity, described by a PeekabooInfo. When content display is on, it
 * draws a bitmap snapshot of the entity's view instead. The tile's half-transparent background
 * colour comes from getColor, and the lines of text drawn over it differ for article controllers
 * and other controllers. setOperation subscribes the view to an operation's progress signal so the
 * DL_Progress line stays current, and onMeasure records the size that the snapshot is scaled into.
 */
package com.prirerex.Android.placeholder.peekaboo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.collectionview.controller.ArticleViewController;
import com.prirerex.Android.collectionview.gesture.HasOnGestureListener;
import com.prirerex.Android.collectionview.gesture.OnGestureListener;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.signal.Signal;

public class PeekabooView extends View implements HasOnGestureListener {

    /**
     * Every colour uses alpha 128, so whatever lies underneath shows through at about half
     * strength.
     */
    public static final int DEFAULT = Color.argb(128, 0, 0, 0);
    public static final int GREEN = Color.argb(128, 0, 255, 0);
    public static final int BLUE = Color.argb(128, 0, 0, 255);
    public static final int RED = Color.argb(128, 255, 0, 0);
    public static final int YELLOW = Color.argb(128, 255, 255, 0);
    /**
     * Drawn as the first text line in every branch of onDraw.
     */
    private String _header = "";
    private int _downloadProgress;
    private PeekabooInfo _info;
    private Operation<OperationProgress> _operation;
    /**
     * Shows the operation's progress as a whole percent, 0 with no operation or no progress yet.
     * Progress arrives on worker threads, so the redraw is posted.
     */
    private final Signal.Handler<Operation<OperationProgress>> _progressChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> operation) {
            OperationProgress progress = null == operation ? null : operation.getProgress();
            // For example, a progress of 0.456 becomes 45.6 and rounds to 46.
            _downloadProgress = null == progress ? 0 : (int) Math.round(progress.getProgressPercent() * 100.0);
            postInvalidate();
        }
    };
    /**
     * Reset in onMeasure to the view's full bounds, and the snapshot is scaled into it.
     */
    private Rect _previewBitmapRect = new Rect();
    /**
     * Sizes the snapshot bitmap, so setMaxSize must be called before content display is used.
     */
    private Dimension _maxDimension;
    private int _width;
    private int _height;
    private Paint _whiteTextPaint;
    /**
     * Chooses between the snapshot and the text status display.
     */
    private boolean bShowContent;

    /**
     * This is the default constructor.
     * @param context The context for this view.
     * @param attrs A set of attributes for this view type.  @see View.
     */
    public PeekabooView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _whiteTextPaint = new Paint();
        _whiteTextPaint.setColor(Color.WHITE);
    }

    public void setMaxSize(Dimension maxDimension) {
        _maxDimension = maxDimension;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without info or a controller, only the default background and the header are drawn.
        if(null != _info && null != _info.viewController) {
            if (bShowContent) {
                // A new snapshot is rendered on every draw and scaled from its full size into the
                // view bounds.
                Bitmap bitmap = loadBitmapFromView(_info.viewController.getView(), _width, _height);
                canvas.drawBitmap(bitmap, null, _previewBitmapRect, null);
            } else {
                int color = getColor(_info);
                // Baseline of the current text line, moved down 30 pixels before each line, so the
                // lines sit at 30, 60, 90 and so on.
                int offset = 0;
                if (_info.viewController instanceof ArticleViewController) {
                    ArticleViewController articleViewController = (ArticleViewController)_info.viewController;
                    // The content element of an article controller is assumed to be an Article.
                    Article article = (Article) articleViewController.getCollectionElement().getContentElement();
                    int index = articleViewController.getCollectionElement().getIndex();

                    boolean isLegacy = article.isLegacyFolioFormat();
                    String storageId = article.getLocalStorageId();
                    int numTiles;
                    if (null == article.getTiles()) {
                        numTiles = 0;
                    } else {
                        numTiles = article.getTiles().size();
                    }
                    String lifecycleState = null == _info.state ? "N/A" : _info.state.toString();

                    canvas.drawColor(color);
                    canvas.drawText(_header, 10, offset += 30, _whiteTextPaint);
                    canvas.drawText("isLegacy: " + (isLegacy ? "1" : "0"), 10, offset += 30, _whiteTextPaint);
                    // Only the first eight characters of the id are shown, so a non-null id must
                    // be at least eight characters long.
                    canvas.drawText("storageID: " + (null != storageId ? storageId.substring(0, 8) : "N/A"), 10, offset += 30, _whiteTextPaint);
                    canvas.drawText("index: " + Integer.toString(index) + " / " + Integer.toString(_info.currentCollectionSize), 10, offset += 30, _whiteTextPaint);
                    canvas.drawText("numTiles: " + Integer.toString(numTiles), 10, offset += 30, _whiteTextPaint);
                    canvas.drawText("lifecycleState: " + lifecycleState, 10, offset += 30, _whiteTextPaint);
                    canvas.drawText("accessState: " + article.getAccessState(), 10, offset += 30, _whiteTextPaint);
                    // A green tile always shows 100, even when no live progress was received.
                    canvas.drawText("DL_Progress: " + Integer.toString(color == GREEN ? 100 : _downloadProgress), 10, offset += 30, _whiteTextPaint);
                    // Without an operation, the state falls back on the downloaded flag.
                    if (null == _info.operation) {
                        canvas.drawText("DL_State: " + (_info.downloaded ? "DOWNLOADED" : "UNKNOWN"), 10, offset += 30, _whiteTextPaint);
                    } else {
                        canvas.drawText("DL_State: " + _info.operation.getState().toString(), 10, offset += 30, _whiteTextPaint);
                    }
                    // The duration line appears only on green tiles.
                    if (color == GREEN) {
                        if (0 == _info.downloadDuration) {
                            canvas.drawText("DL_Dur: N/A", 10, offset += 30, _whiteTextPaint);
                        } else {
                            canvas.drawText("DL_Dur: " + Long.toString(_info.downloadDuration), 10, offset += 30, _whiteTextPaint);
                        }
                    }
                } else {
                    // Controllers that are not article controllers get only the header, the
                    // download state and the duration.
                    canvas.drawColor(color);
                    canvas.drawText(_header, 10, offset += 30, _whiteTextPaint);
                    if (null == _info.operation) {
                        canvas.drawText("DL_State: " + (_info.downloaded? "DOWNLOADED" : "UNKNOWN"), 10, offset += 30, _whiteTextPaint);
                    } else {
                        canvas.drawText("DL_State: " + _info.operation.getState().toString(), 10, offset += 30, _whiteTextPaint);
                    }
                    if (color == GREEN) {
                        if (0 == _info.downloadDuration) {
                            canvas.drawText("DL_Dur: N/A", 10, offset += 30, _whiteTextPaint);
                        } else {
                            canvas.drawText("DL_Dur: " + Long.toString(_info.downloadDuration), 10, offset += 30, _whiteTextPaint);
                        }
                    }
                }
            }
        } else {
            canvas.drawColor(DEFAULT);
            canvas.drawText(_header, 10, 30, _whiteTextPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent sets the measured size, and the exact spec sizes are kept here for the
        // snapshot rectangle.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        _width = MeasureSpec.getSize(widthMeasureSpec);
        _height = MeasureSpec.getSize(heightMeasureSpec);
        _previewBitmapRect.set(0, 0, _width, _height);
    }

    private Bitmap loadBitmapFromView(View view, int width, int height) {
       // RGB_565 uses two bytes per pixel and has no alpha channel, and the bitmap takes the
       // maximum size rather than this view's size.
       Bitmap bitmap = Bitmap.createBitmap(_maxDimension.width, _maxDimension.height, Bitmap.Config.RGB_565);
       Canvas canvas = new Canvas(bitmap);
       view.draw(canvas);
        return bitmap;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        // The tile has no gesture handling.
        return null;
    }

    public void setOperation(Operation<OperationProgress> operation) {
        // Operations are compared by identity, so passing the current one again does nothing and
        // cannot subscribe the handler twice.
        if(_operation != operation) {
            if(null != _operation) {
                // Unsubscribing from the old operation stops its progress from overwriting the new
                // one.
                _operation.getProgressSignal().remove(_progressChangeHandler);
            }

            _operation = operation;

            if(null != _operation) {
                _operation.getProgressSignal().add(_progressChangeHandler);
            }

            // Refreshes the percentage at once; a null operation resets it to 0.
            _progressChangeHandler.onDispatch(_operation);
        }
    }

    /**
     * A downloaded entity is green whatever its operation's state. Otherwise the operation's state
     * picks the colour: for example, PAUSED gives yellow. Having no operation, or a state not
     * listed here, leaves the default colour.
     */
    private int getColor(PeekabooInfo info) {
        int color = info.downloaded ? GREEN : DEFAULT;
        if (!info.downloaded && info.operation != null) {
            switch (info.operation.getState()){
                case CANCELLED:
                case FAILED:
                    color = RED;
                    break;
                case PAUSED:
                    color = YELLOW;
                    break;
                case ACTIVE:
                case INITIALIZED:
                    color = BLUE;
                    break;
                case COMPLETED:
                    color = GREEN;
                    break;
            }
        }
        return color;
    }
}
