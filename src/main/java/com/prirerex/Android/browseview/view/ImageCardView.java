/*
 * Renders one content element (article, collection or banner) as a card in a RecyclerView, sized
 * and styled by a distilled template. setDistilledTemplate looks up and styles the child views,
 * and setCard fills the three text fields and sets clickability. onMeasure and onLayout apply the
 * template's pixel values, and onMeasure also starts the thumbnail load; until the template is
 * initialized, a handler on its distillationComplete signal requests a fresh layout. Taps arrive
 * through the gesture listener, which disables clicks until the click handler has navigated or
 * opened a link. onThumbnailDone ends each thumbnail attempt by requesting or cancelling a card
 * prefetch.
 */
package com.prirerex.Android.browseview.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.analytics.ArticleEvents;
import com.prirerex.Android.analytics.BannerEvents;
import com.prirerex.Android.analytics.CollectionEvents;
import com.prirerex.Android.browseview.utils.ReplacementTokenParser;
import com.prirerex.Android.collectionview.controller.LoadAt;
import com.prirerex.Android.collectionview.controller.NavigationController;
import com.prirerex.Android.collectionview.gesture.HasOnGestureListener;
import com.prirerex.Android.collectionview.gesture.OnGestureListener;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.glide.DpsGlideUrl;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Banner;
import com.prirerex.Android.model.Card;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.CollectionScrollPosition;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.DistilledCardTemplate;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.model.vo.CardTemplateDescriptor;
import com.prirerex.Android.operation.OperationFactory;
import com.prirerex.Android.operation.OperationManager;
import com.prirerex.Android.operation.OperationTaskType;
import com.prirerex.Android.operation.download.ApplicationDownloadManager;
import com.prirerex.Android.operation.prefetch.PrefetchOperationCreator;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.FontUtils;
import com.prirerex.Android.utils.PerformanceLogger;
import com.prirerex.Android.utils.PreferencesService;
import com.prirerex.Android.utils.UriUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * View for managing image card templates.
 */
public class ImageCardView extends CardView implements HasOnGestureListener {

    /**
     * These fields are assigned by the inject adapter from inside the constructor. They are
     * package-private so the adapter, which sits in the same package, can set them directly.
     */
    @Inject SettingsService _settingsService;
    @Inject PreferencesService _preferencesService;
    @Inject BackgroundExecutor _executor;
    @Inject ThreadUtils _threadUtils;
    @Inject CollectionEvents _collectionEvents;
    @Inject ArticleEvents _articleEvents;
    @Inject BannerEvents _bannerEvents;
    @Inject FontUtils _fontUtils;
    @Inject OperationManager _operationManager;
    @Inject ApplicationDownloadManager _downloadManager;
    @Inject DeviceUtils _deviceUtils;
    @Inject OperationFactory _operationFactory;

    /**
     * Child views are looked up by id in setDistilledTemplate; the three text fields are also
     * looked up in setCard if still null. Until then they are null.
     */
    private ImageView _thumbnail;
    private View _thumbnailBackground;
    private LinearLayout _metadataGroup;
    private TextView _field1;
    private TextView _field2;
    private TextView _field3;
    private View _transitionView;

    /**
     * Guards the thumbnail request so that onMeasure, which may run many times, starts at most one
     * Glide load per bound card. setCard resets it to false.
     */
    private AtomicBoolean _thumbnailImageLoaded = new AtomicBoolean(false);
    private OnGestureListener _gestureListener;
    /**
     * The theme's selectableItemBackground, drawn over the whole card in draw() to show pressed
     * and focused states. Its state, bounds, hotspot and callback are kept current by the
     * foreground selector methods.
     */
    private Drawable _foregroundDrawable;

    /**
     * The layout request is posted to the view's queue, so it runs on the UI thread whatever
     * thread dispatches the signal.
     */
    private Signal.Handler<Void> _cardRefresherHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            ImageCardView.this.post(new Runnable() {
                @Override
                public void run() {
                    ImageCardView.this.requestLayout();
                }
            });
        }
    };

    public ImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Injection happens in the constructor so that every inflated card has its services before
        // setCard, measuring or any click can use them.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        setOnClickListener(_cardViewOnClickListener);

        // Reads the single theme attribute at index 0 as the foreground overlay. The TypedArray is
        // recycled as soon as the drawable has been taken out of it.
        int[] attrArray = new int[] {
                android.R.attr.selectableItemBackground
        };
        TypedArray a = context.obtainStyledAttributes(attrArray);
        _foregroundDrawable = a.getDrawable(0);
        a.recycle();
        // The callback lets the drawable invalidate this view while it animates. verifyDrawable
        // must also accept the drawable for those redraws to happen.
        _foregroundDrawable.setCallback(this);

        // This listener, returned by getOnGestureListener, drives the pressed state and clicks.
        // onTouchEvent itself never consumes a touch.
        _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                // Only clickable cards show the pressed overlay, so a banner with no web link
                // never looks pressed.
                if (isClickable()) {
                    setPressed(true);
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Clicking is disabled before performClick so a second tap cannot open the target
                // twice; every path of the click handler re-enables it. The pressed state is
                // cleared after the platform's pressed-state duration, so even a quick tap shows
                // the overlay briefly.
                boolean result = true;
                if (isClickable()) {
                    setClickable(false);
                    setPressed(true);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setPressed(false);
                        }
                    }, ViewConfiguration.getPressedStateDuration());
                    // When the card is not clickable, the tap is still reported as handled (result
                    // stays true) without doing anything.
                    result = performClick();
                }
                return result;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (isClickable()) {
                    setPressed(true);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setPressed(false);
                        }
                    }, ViewConfiguration.getPressedStateDuration());
                    // The boolean from performLongClick is not used, since this callback returns
                    // nothing.
                    performLongClick();
                }
            }

            @Override
            public boolean onUp(MotionEvent ev) {
                // Focus is requested on release only when the view is focusable in touch mode and
                // does not already have focus.
                if (isFocusable() && isFocusableInTouchMode() && (!isFocused())) {
                    requestFocus();
                }
                return true;
            }

            @Override
            public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D scrollDelta) {
                // Any scroll clears the pressed overlay started by onShowPress. Returning null
                // offers no scroll descriptor of its own.
                setPressed(false);
                return null;
            }
        };
    }

    // -------------------------------- Template methods ----------------------------------

    /**
     * Called to update the card with a new distilled template.
     */
    @Override
    public void setDistilledTemplate(DistilledCardTemplate distilledTemplate) {
        // The comparison is by identity: passing the same template object again does nothing.
        // Views are looked up and styled only when the instance changes.
        if (distilledTemplate != _distilledTemplate) {
            _distilledTemplate = distilledTemplate;
            _thumbnail = (ImageView) findViewById(R.id.card_thumbnail);
            _thumbnailBackground = findViewById(R.id.card_thumbnail_background);
            _metadataGroup = (LinearLayout) findViewById(R.id.card_metadata_group);
            _field1 = (TextView) findViewById(R.id.card_textfield_1);
            _field2 = (TextView) findViewById(R.id.card_textfield_2);
            _field3 = (TextView) findViewById(R.id.card_textfield_3);
            _transitionView = findViewById(R.id.card_transition_screen);
            // A random name per card keeps transition names distinct even though many cards
            // inflate the same layout. The API is only available from Lollipop onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                _transitionView.setTransitionName(UUID.randomUUID().toString());
            }
            updateTemplateProperties();
        }
    }

    /**
     * Updates all template-specific properties for the view. Called in both onMeasure and
     * setDistilledTemplate to ensure properties are always updated.
     */
    private void updateTemplateProperties() {
        // Nothing is applied until distillation has produced pixel values; onMeasure calls this
        // again once it has.
        if (_distilledTemplate.initialized) {
            // This cast requires the card's parent to be a RecyclerView; layout params of any
            // other type throw ClassCastException here.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) getLayoutParams();
            layoutParams.setMargins(
                    _distilledTemplate.marginLeft,
                    _distilledTemplate.marginTop,
                    _distilledTemplate.marginRight,
                    _distilledTemplate.marginBottom);
            setLayoutParams(layoutParams);
            setBackgroundColor(_distilledTemplate.backgroundColor);

            _thumbnail.setColorFilter(
                    _distilledTemplate.image.overlayColor,
                    PorterDuff.Mode.SRC_OVER);
            _thumbnailBackground.setBackgroundColor(_distilledTemplate.image.backgroundColor);

            DistilledCardTemplate.DistilledTextField field1 = _distilledTemplate.metadataGroup.field1;
            // A field is shown only if the template defines it and setCard gave it non-empty text.
            // Otherwise it is GONE and takes no space in the metadata group.
            if (field1 != null && _field1.getText().length() != 0) {
                _field1.setVisibility(View.VISIBLE);
                // Fresh WRAP_CONTENT params are built on every pass, so the template margins
                // replace any earlier ones. setWidth then fixes the width in pixels, setTextSize
                // reads fontSize as scaled pixels, and setLineSpacing adds addedLineHeight with a
                // multiplier of 1.
                LinearLayout.LayoutParams field1Params =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                field1Params.setMargins(
                        field1.marginLeft,
                        field1.marginTop,
                        field1.marginRight,
                        field1.marginBottom);
                _field1.setWidth(field1.width);
                _field1.setBackgroundColor(field1.backgroundColor);
                _field1.setTextColor(field1.fontColor);
                _field1.setTextSize(field1.fontSize);
                _field1.setLineSpacing(field1.addedLineHeight, 1f);
                _field1.setTypeface(_fontUtils.getFontFace(field1.fontFace));
                // Letter spacing exists only from API 21, so older devices keep the default
                // spacing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    _field1.setLetterSpacing(field1.letterSpacing);
                }
                // Any value other than CENTER or RIGHT falls through to left gravity.
                switch (field1.align) {
                    case CENTER:
                        _field1.setGravity(Gravity.CENTER_HORIZONTAL);
                        break;
                    case RIGHT:
                        _field1.setGravity(Gravity.RIGHT);
                        break;
                    default:
                        _field1.setGravity(Gravity.LEFT);
                }
                _field1.setPadding(
                        field1.paddingLeft,
                        field1.paddingTop,
                        field1.paddingRight,
                        field1.paddingBottom);
                _field1.setLayoutParams(field1Params);
            } else {
                _field1.setVisibility(View.GONE);
            }

            // Field 2 follows the same show/hide and styling rules as field 1, with the typeface
            // applied after the layout params.
            DistilledCardTemplate.DistilledTextField field2 = _distilledTemplate.metadataGroup.field2;
            if (field2 != null && _field2.getText().length() != 0) {
                _field2.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams field2Params =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                field2Params.setMargins(
                        field2.marginLeft,
                        field2.marginTop,
                        field2.marginRight,
                        field2.marginBottom);
                _field2.setWidth(field2.width);
                _field2.setBackgroundColor(field2.backgroundColor);
                _field2.setTextColor(field2.fontColor);
                _field2.setTextSize(field2.fontSize);
                _field2.setLineSpacing(field2.addedLineHeight, 1f);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    _field2.setLetterSpacing(field2.letterSpacing);
                }
                switch (field2.align) {
                    case CENTER:
                        _field2.setGravity(Gravity.CENTER_HORIZONTAL);
                        break;
                    case RIGHT:
                        _field2.setGravity(Gravity.RIGHT);
                        break;
                    default:
                        _field2.setGravity(Gravity.LEFT);
                }
                _field2.setPadding(
                        field2.paddingLeft,
                        field2.paddingTop,
                        field2.paddingRight,
                        field2.paddingBottom);
                _field2.setLayoutParams(field2Params);
                _field2.setTypeface(_fontUtils.getFontFace(field2.fontFace));
            } else {
                _field2.setVisibility(View.GONE);
            }

            // Field 3 repeats the same rules.
            DistilledCardTemplate.DistilledTextField field3 = _distilledTemplate.metadataGroup.field3;
            if (field3 != null && _field3.getText().length() != 0) {
                _field3.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams field3Params =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                field3Params.setMargins(
                        field3.marginLeft,
                        field3.marginTop,
                        field3.marginRight,
                        field3.marginBottom);
                _field3.setWidth(field3.width);
                _field3.setBackgroundColor(field3.backgroundColor);
                _field3.setTextColor(field3.fontColor);
                _field3.setTextSize(field3.fontSize);
                _field3.setLineSpacing(field3.addedLineHeight, 1f);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    _field3.setLetterSpacing(field3.letterSpacing);
                }
                switch (field3.align) {
                    case CENTER:
                        _field3.setGravity(Gravity.CENTER_HORIZONTAL);
                        break;
                    case RIGHT:
                        _field3.setGravity(Gravity.RIGHT);
                        break;
                    default:
                        _field3.setGravity(Gravity.LEFT);
                }
                _field3.setPadding(
                        field3.paddingLeft,
                        field3.paddingTop,
                        field3.paddingRight,
                        field3.paddingBottom);
                _field3.setLayoutParams(field3Params);
                _field3.setTypeface(_fontUtils.getFontFace(field3.fontFace));
            } else {
                _field3.setVisibility(View.GONE);
            }

            // Padding and gravity place the visible fields inside the group. BOTTOM and CENTER map
            // to the matching vertical gravity, and any other value maps to TOP.
            _metadataGroup.setPadding(
                    _distilledTemplate.metadataGroup.paddingLeft,
                    _distilledTemplate.metadataGroup.paddingTop,
                    _distilledTemplate.metadataGroup.paddingRight,
                    _distilledTemplate.metadataGroup.paddingBottom);
            switch (_distilledTemplate.metadataGroup.align) {
                case BOTTOM:
                    _metadataGroup.setGravity(Gravity.BOTTOM);
                    break;
                case CENTER:
                    _metadataGroup.setGravity(Gravity.CENTER_VERTICAL);
                    break;
                default:
                    _metadataGroup.setGravity(Gravity.TOP);
            }
            _metadataGroup.setBackgroundColor(_distilledTemplate.metadataGroup.backgroundColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Transition view needs to be measured regardless of distillation status.
        _transitionView.measure(widthMeasureSpec, heightMeasureSpec);

        // Once the template is initialized, its exact sizes override whatever the parent offered.
        // For example, a template 300 wide and 200 high measures the card at exactly 300 x 200,
        // whatever the column width.
        if (_distilledTemplate.initialized) {
            // Re-applied here because setCard may have changed which fields have text after the
            // template was set, and visibility depends on that text.
            updateTemplateProperties();
            int width = MeasureSpec.makeMeasureSpec(_distilledTemplate.width, MeasureSpec.EXACTLY);
            int height = MeasureSpec.makeMeasureSpec(_distilledTemplate.height, MeasureSpec.EXACTLY);
            super.onMeasure(width, height);

            // The children are measured explicitly after super.onMeasure with their template
            // sizes, so these are the sizes in force when onLayout places them.
            _thumbnailBackground.measure(
                    MeasureSpec.makeMeasureSpec(
                            _distilledTemplate.image.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(
                            _distilledTemplate.image.height, MeasureSpec.EXACTLY));
            _thumbnail.measure(
                    MeasureSpec.makeMeasureSpec(
                            _distilledTemplate.image.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(
                            _distilledTemplate.image.height, MeasureSpec.EXACTLY));

            _metadataGroup.measure(
                    MeasureSpec.makeMeasureSpec(
                            _distilledTemplate.metadataGroup.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(
                            _distilledTemplate.metadataGroup.height, MeasureSpec.EXACTLY));
            // The load starts from measure because the URL needs the template's image size. The
            // atomic flag stops repeated measures from issuing more requests.
            loadImage();
        } else {
            // Until distillation completes, the card measures with the parent's specs. The
            // handler's requestLayout brings measuring back here once the signal fires.
            _distilledTemplate.distillationComplete.addOnce(_cardRefresherHandler);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Transition view needs to be laid out regardless of distillation status.
        _transitionView.layout(0, 0, right - left, bottom - top);

        if (_distilledTemplate.initialized) {
            // When the image is not visible, the thumbnail views are not given new bounds.
            if (_distilledTemplate.image.isVisible) {
                _thumbnailBackground.layout(
                        _distilledTemplate.image.left,
                        _distilledTemplate.image.top,
                        _distilledTemplate.image.right,
                        _distilledTemplate.image.bottom);
                _thumbnail.layout(
                        _distilledTemplate.image.left,
                        _distilledTemplate.image.top,
                        _distilledTemplate.image.right,
                        _distilledTemplate.image.bottom);
            }
            // Template coordinates are relative to the card and are passed straight through as
            // left, top, right and bottom.
            _metadataGroup.layout(
                    _distilledTemplate.metadataGroup.left,
                    _distilledTemplate.metadataGroup.top,
                    _distilledTemplate.metadataGroup.right,
                    _distilledTemplate.metadataGroup.bottom);
        }
    }

    // -------------------------------- Foreground selector drawable methods ----------------------------------

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Copies pressed, focused and similar states onto the overlay, then invalidates so the
        // change is drawn.
        _foregroundDrawable.setState(getDrawableState());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the overlay covering the full card whenever its size changes.
        _foregroundDrawable.setBounds(0, 0, w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after super.draw, so it sits on top of the content, children included.
        _foregroundDrawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable drawable) {
        // Required for the overlay's animations: invalidations from a drawable are honored only
        // for drawables this method accepts.
        return super.verifyDrawable(drawable) || drawable == _foregroundDrawable;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        // Skips any running state animation on the overlay as well, for example when the view is
        // reattached or rebound.
        _foregroundDrawable.jumpToCurrentState();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        // Moves the overlay's hotspot to the touch point that onTouchEvent supplies.
        _foregroundDrawable.setHotspot(x, y);
    }

    // -------------------------------- Card data methods ----------------------------------

    /**
     * Called to update the card with new content data.
     */
    @Override
    public void setCard(Card card) {
        // super.setCard is called even with null; after that, a null card changes nothing here.
        super.setCard(card);
        if (card == null) {
            return;
        }
        if (_thumbnail != null) {
            // Clears the previous card's image at once, so a reused card does not show it while
            // the new load is pending.
            _thumbnail.setImageResource(android.R.color.transparent);
        }
        // Allows loadImage to issue one new request for this card on the next measure.
        _thumbnailImageLoaded.set(false);
        ContentElement<?> contentElement = card.getContentElement();

        CardTemplateDescriptor.MetadataGroup metadataGroupDesc = card.getTemplate().getMetadataGroup();
        // Collects the resolved texts, space-separated, for the accessibility description. Fields
        // "Title" and "Sub" give "Title Sub", while only fields 2 and 3 defined gives " Sub Extra"
        // with a leading space.
        String cardContent = "";

        // setCard can run before setDistilledTemplate has looked the fields up, so they are found
        // here too. A null field 1 is taken to mean all three are unset.
        if (_field1 == null) {
            _field1 = (TextView) findViewById(R.id.card_textfield_1);
            _field2 = (TextView) findViewById(R.id.card_textfield_2);
            _field3 = (TextView) findViewById(R.id.card_textfield_3);
        }
        if (metadataGroupDesc.field1 != null) {
            // The template text holds tokens that are replaced with values from the content
            // element.
            String mappedValue1 = ReplacementTokenParser.parseTokenString(metadataGroupDesc.field1.text, contentElement, _context);
            _field1.setText(mappedValue1);
            cardContent = mappedValue1;
        } else {
            _field1.setText("");
        }
        if (metadataGroupDesc.field2 != null) {
            String mappedValue2 = ReplacementTokenParser.parseTokenString(metadataGroupDesc.field2.text, contentElement, _context);
            _field2.setText(mappedValue2);
            cardContent = cardContent + " " + mappedValue2;
        } else {
            _field2.setText("");
        }
        if (metadataGroupDesc.field3 != null) {
            String mappedValue3 = ReplacementTokenParser.parseTokenString(metadataGroupDesc.field3.text, contentElement, _context);
            _field3.setText(mappedValue3);
            cardContent = cardContent + " " + mappedValue3;
        } else {
            _field3.setText("");
        }

        // A preference appends the entity version to field 1, for example "Title (7)". parseInt
        // throws NumberFormatException if the resolved token is not an integer.
        if (_preferencesService.getBoolean("ShowBrowseEntityVersion", false)) {
            int version = Integer.parseInt(
                    ReplacementTokenParser.parseTokenString("{{version}}", contentElement, _context));
            _field1.setText(
                    _field1.getText().toString() + " (" + version + ")");
        }
        // The description is built from cardContent, so it excludes the version suffix added
        // above.
        setContentDescriptionForAccessibility(cardContent);
        // Clickability depends on the content type, and the gesture listener skips taps entirely
        // on cards that are not clickable.
        setClickable(isContentClickable(contentElement));
    }

    private boolean isContentClickable(ContentElement contentElement) {
        boolean clickable = true;
        // Only banners can be unclickable: one whose tap action is not WEB_LINK, or whose URL is
        // null, does nothing on tap. Every other element stays clickable.
        if (contentElement instanceof Banner) {
            Banner banner = (Banner) contentElement;
            if (banner.getTapAction() != Banner.TapAction.WEB_LINK
                    || banner.getWebLinkUrl() == null) {
                clickable = false;
            }
        }
        return clickable;
    }

    /*
     * Directly specify hot spot
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the hotspot is updated here. Returning false means this view never consumes a touch
        // itself.
        if (Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.LOLLIPOP) {
            drawableHotspotChanged(event.getX(), event.getY());
        }
        return false;
    }

    public void setContentDescriptionForAccessibility(String cardContent) {
        // Empty text, such as a card whose three fields are all undefined, gets the noTitle string
        // instead. A lone leading space counts as non-empty and is kept.
        if (!Strings.isNullOrEmpty(cardContent)) {
            setContentDescription(cardContent);
        } else {
            setContentDescription(getResources().getString(R.string.noTitle));
        }
    }

    private boolean shouldSkipLevel(ContentElement<?> contentElement) {
        // A collection skips its browse level when the SkipCollectionBrowsePage preference is on
        // or the collection opens to CONTENT_VIEW. Non-collections never skip.
        boolean shouldSkip = false;

        boolean skipCollectionPreference =
                _preferencesService.getBoolean("SkipCollectionBrowsePage", false);

        // only check collections
        if (contentElement instanceof Collection) {
            Collection collection = (Collection) contentElement;
            if (skipCollectionPreference || Collection.OpenTo.CONTENT_VIEW == collection.getOpenTo()) {
                // open directly to collection content?
                shouldSkip = true;
            }
        }
        return shouldSkip;
    }

    OnClickListener _cardViewOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Articles and collections navigate inside the app, and banners follow their link. Any
            // other content type re-enables clicks and then throws.
            final ContentElement<?> content = _card.getContentElement();
            if (content instanceof Article || content instanceof Collection) {
                openNewFragment();
            } else if (content instanceof Banner) {
                Banner banner = (Banner) content;
                // The click is tracked before the URI is parsed, so it is counted whatever the
                // link turns out to be.
                _bannerEvents.trackClick(_card.getCollectionElement(), _parentCollectionElement);
                Uri uri = Uri.parse(banner.getWebLinkUrl());
                String scheme = uri.getScheme();
                // navto and goto schemes, matched case-insensitively, go to the navigation
                // controller. Anything else goes to UriUtils, with the force flag set for http and
                // file URIs.
                if ("navto".equalsIgnoreCase(scheme)) {
                    _collectionContext.getNavigationController().handleNavToUri(uri, ImageCardView.this);
                } else if ("goto".equalsIgnoreCase(scheme)) {
                    _collectionContext.getNavigationController().handleGoToUri(uri);
                } else {
                    boolean forceHttpNavigation = UriUtils.isHttpUri(uri) || UriUtils.isFileUri(uri);
                    UriUtils.handleUri(null, null, uri, forceHttpNavigation);
                }
                // Clicks are re-enabled once the link has been handed off, undoing the disable in
                // onSingleTapUp.
                setClickable(true);
            } else {
                setClickable(true);
                throw new IllegalStateException("Illegal ContentElement card clicked: " + content);
            }
        }
    };

    private void openNewFragment() {
        // Without a current activity nothing opens, and clicks are re-enabled so the user can tap
        // again.
        Activity currentActivity = MainApplication.getCurrentActivity();
        if (currentActivity == null) {
            DpsLog.w(DpsLogCategory.CARD_VIEW, "Current activity was null when trying to open a new activity.");
            setClickable(true);
        } else {
            // An unversioned element's reference is refreshed with update(false) before
            // navigating.
            if (!_card.getCollectionElement().isVersioned()) {
                _card.getCollectionElement().getUnversionedReference().update(false);
            }

            final ContentElement<?> content = _card.getContentElement();
            LoadAt loadAt = null;
            // With no parent collection, no scroll position is saved, no analytics are sent and
            // navigateTo receives a null loadAt.
            if (_parentCollectionElement != null) {
                // Records this card as the parent's scroll position and persists it in the
                // background.
                _parentCollectionElement.setScrollPosition(
                        new CollectionScrollPosition(content.getName()),
                        new NavigationController.ScrollDescriptor(this, false), false);
                _parentCollectionElement.backgroundPersist();
                ContentElement<?> containerElement = _parentCollectionElement.getContentElement();
                // The destination loads in one of three ways: from a search result (by keyword and
                // by a VIEW or ARTICLE target named after the content), by the card's own element
                // id when the level is skipped, or by the parent's id otherwise.
                if (containerElement instanceof Collection && ((Collection) containerElement).isSearch()) {
                    final LoadAt.Target target = new LoadAt.Target(
                            (content instanceof Collection ?
                                    LoadAt.TargetType.VIEW :
                                    LoadAt.TargetType.ARTICLE), content.getName());
                    loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_SEARCH_RESULT,
                            ((Collection) containerElement).getSearchKeyword(), target);
                } else if (shouldSkipLevel(content)) {
                    loadAt = new LoadAt(
                            LoadAt.Type.LOAD_VIA_ELEMENT_ID_INDIRECT,
                            _card.getCollectionElement().getId(), _collectionContext);
                    // For a skipped level, the collection is checked for updates on the background
                    // executor, unless the content is a shell.
                    _executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!content.isShell()) {
                                _card.getCollectionElement().getUnversionedReference().checkForUpdate();
                            }
                        }
                    });
                } else {
                    loadAt = new LoadAt(
                            LoadAt.Type.LOAD_VIA_ELEMENT_ID_DIRECT,
                            _parentCollectionElement.getId(), _collectionContext);
                }

                // Collections and articles are tracked through their own event classes.
                if (content instanceof Collection) {
                    _collectionEvents.trackClick(_card.getCollectionElement(), _parentCollectionElement);
                } else {
                    _articleEvents.trackClick(_card.getCollectionElement(), _parentCollectionElement);
                }
            }

            _collectionContext.getActivity().navigateTo(loadAt, this);
            // Clicks are re-enabled after navigation is requested, undoing the disable in
            // onSingleTapUp.
            setClickable(true);
        }
    }

    public void showTransitionView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            _transitionView.setVisibility(View.VISIBLE);
            // Fades the overlay in from 10% to full opacity over 200 ms, only on API 21 and later,
            // where the transition name is also set.
            Animation fadeInAnimation = new AlphaAnimation(0.1f, 1.0f);
            fadeInAnimation.setDuration(200);
            _transitionView.startAnimation(fadeInAnimation);
        }
    }

    public void hideTransitionView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(200);
            // The view becomes INVISIBLE only after the fade ends; hiding it earlier would cut the
            // animation short.
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    _transitionView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            _transitionView.startAnimation(fadeOutAnimation);
        }
    }

    public View getTransitionView() {
        return _transitionView;
    }

    /**
     * Both outcomes call onThumbnailDone(true), so a failed thumbnail still marks the card
     * complete and requests a prefetch. Returning false lets Glide update the target as usual.
     */
    private final RequestListener<DpsGlideUrl, GlideDrawable>
            _glideListener =
            new RequestListener<DpsGlideUrl, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, DpsGlideUrl model, Target<GlideDrawable> target,
                                           boolean isFirstResource) {
                    onThumbnailDone(true);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, DpsGlideUrl model, Target<GlideDrawable> target,
                                               boolean isFromMemoryCache, boolean isFirstResource) {
                    // A resource that arrives after the card has been unbound to null is ignored.
                    if (_card != null) {
                        if (MainApplication.isPerformance()) {
                            ContentElement<?> content = _card.getContentElement();
                            try {
                                // In performance mode, the URL is rebuilt only to label the timing
                                // entry ended here, matching the entry started in loadImage.
                                String dynamicUrlBroadband =
                                        _settingsService.createDeliveryUrl(
                                                content.getSelfHref(),
                                                content.getDynamicThumbnailHref().getHrefForSize(
                                                        _distilledTemplate.image.width,
                                                        _distilledTemplate.image.height,
                                                        _deviceUtils.getImageSizePercent()));
                                if (MainApplication.isPerformance()) {
                                    PerformanceLogger.endTimeStamp("THUMBNAIL_REQUEST",
                                            "Thumbnail Loaded for " + DpsLog.getName(_card.getContentElement())+ PerformanceLogger.URL + dynamicUrlBroadband);
                                }

                            } catch (IOException e) {
                                DpsLog.e(DpsLogCategory.PERFORMANCE, e, "Failed to load thumbnail url");
                            }
                        }
                        onThumbnailDone(true);
                    }
                    return false;
                }
            };

    private void loadImage() {
        final ContentElement<?> content = _card.getContentElement();
        // A request needs both a dynamic thumbnail href and its default href, and the flag must
        // still be false. Otherwise, including on every later measure of an already requested
        // card, the thumbnail is treated as done.
        if (content.getDynamicThumbnailHref() != null && content.getDynamicThumbnailHref().getDefaultHref() != null
                && _thumbnailImageLoaded.compareAndSet(false, true)) {
            // URL building runs on the background executor, and the Glide call then moves back to
            // the UI thread.
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The sized URL requests the template's image dimensions, adjusted by the
                        // device's image size percentage.
                        final String dynamicUrlBroadband =
                                _settingsService.createDeliveryUrl(
                                        content.getSelfHref(),
                                        content.getDynamicThumbnailHref().getHrefForSize(
                                                _distilledTemplate.image.width,
                                                _distilledTemplate.image.height,
                                                _deviceUtils.getImageSizePercent()));
                        DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "thumbnail size %s x %s url: %s",
                                _distilledTemplate.image.width, _distilledTemplate.image.height, dynamicUrlBroadband);
                        String defaultUrl = _settingsService.createDeliveryUrl(
                                content.getSelfHref(), content.getDynamicThumbnailHref().getDefaultHref());

                        // The default URL is kept as a fallback only when it differs from the
                        // sized one, so the same address is not passed twice.
                        final String fallbackUrl = defaultUrl.equals(dynamicUrlBroadband) ? null : defaultUrl;

                        if (MainApplication.isPerformance()) {
                            PerformanceLogger.startTimeStamp("THUMBNAIL_REQUEST",
                                    "Thumbnail Loaded for " + DpsLog.getName(_card.getContentElement())+ PerformanceLogger.URL + dynamicUrlBroadband);
                        }

                        _threadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // No load is started once the activity is destroyed. The cast
                                // requires the view's context to be an Activity.
                                if (!((Activity) _context).isDestroyed()) {
                                    // Registered before loading; onThumbnailDone unregisters it on
                                    // success, failure or detach.
                                    _downloadManager.registerPendingGlideView(ImageCardView.this);
                                    Glide.with(_context)
                                            .load(new DpsGlideUrl(
                                                    content,
                                                    _parentCollectionElement == null ? null
                                                            : (FilteredCollection) _parentCollectionElement.getContentElement(),
                                                    dynamicUrlBroadband,
                                                    fallbackUrl))
                                            .listener(_glideListener)
                                            .centerCrop()
                                            .crossFade()
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .into(_thumbnail);
                                }
                            }
                        });
                    } catch (IOException e) {
                        // On a URL error the flag stays set, so no new request is made until
                        // setCard resets it.
                        DpsLog.e(DpsLogCategory.CARD_VIEW, e, "Failed to load thumbnail url");
                    }
                }
            });
        } else {
            onThumbnailDone(true);
        }
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching ends the attempt without prefetching, and any pending prefetch for the card is
        // cancelled instead.
        onThumbnailDone(false);
    }

    /**
     * Always unregisters the pending view. For a bound card it also marks the download complete,
     * then requests a CARD_PREFETCH (needsPrefetching true) or cancels one (false), unless the
     * DisableCardPrefetch preference is on.
     */
    private void onThumbnailDone(boolean needsPrefetching) {
        _downloadManager.unregisterPendingGlideView(this);
        if (_card != null) {
            setDownloadComplete(true);
            if (!_preferencesService.getBoolean("DisableCardPrefetch", false)) {
                if (needsPrefetching) {
                    _operationManager.requestOperation(OperationTaskType.CARD_PREFETCH, _card,
                            new PrefetchOperationCreator(_operationFactory, _card), false);
                } else {
                    _operationManager.cancelOperation(OperationTaskType.CARD_PREFETCH, _card);
                }
            }
        }
    }
}
