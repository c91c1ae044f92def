/*
 * Displays an image in a translucent dialog that zooms from a start rectangle, taken from an
 * on-screen ImageView or set directly, to fill the dialog, and zooms back before dismissing.
 * Gaining window focus, or a tap while not started or minimalised, starts the maximize; a tap
 * while maximized or a back press starts the minimalise, whose end dismisses the dialog.
 * mAnimationState gates both animations so one runs at a time, and the image is unclickable
 * meanwhile. Each run animates the image view and a background view together with the same
 * duration.
 */
package com.zalvivan.corelibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvivan.corelibrary.animation.FillAnimation;
import com.zalvivan.corelibrary.animation.ReverseInterpolator;
import com.zalvivan.corelibrary.util.ViewHelper;

public class FullScreenImageViewDialog extends Dialog {

  private static final String TAG = "FullScreenImageViewDialog";

  private RectF mStartImageRectF;
  private ImageView mImageView;
  private RelativeLayout mRelativeLayout;
  private ImageView mBackground;

  private Interpolator mInterpolator;

  /**
   * The constructor sets the defaults: back minimalises, each direction takes 500 ms, and the
   * background animates.
   */
  private boolean mMinimaliseOnBackPressed;
  private long mMinimaliseDuration = 500L;
  private long mMaximizeDuration = 500L;
  /**
   * ANIMATING blocks any further start; MINIMALISED is set only after the shrink ends, so a dialog
   * shown again maximizes on focus.
   */
  private AnimationState mAnimationState = AnimationState.NOT_STARTED;
  private ImageView mStartImageView;
  private boolean mHideStartView;
  private boolean mAnimateBackground;


  public static enum ImageDialogStyle {WITH_TITLEBAR, NO_TITLEBAR, NO_TITLEBAR_FULLSCREEN}

  private static enum AnimationState {NOT_STARTED, ANIMATING, MINIMALISED, MAXIMIZED}

  private FullScreenImageViewDialog(Context context, RectF startRect, ImageDialogStyle dialogStyle) {

    super(context, getDialogStyle(dialogStyle));

    // The rect is copied, so later changes to the caller's RectF do not move the start point.
    mStartImageRectF = new RectF(startRect);

    mMinimaliseOnBackPressed = true;
    mMinimaliseDuration = 500L; //default is half of a sec
    mMaximizeDuration = 500L; //default is half of a sec

    mAnimateBackground = true;

    createLayout();
  }

  public FullScreenImageViewDialog(Context context, ImageView startView) {
    this(context, startView, ImageDialogStyle.NO_TITLEBAR_FULLSCREEN);
  }

  public FullScreenImageViewDialog(Context context, ImageView startView, ImageDialogStyle dialogStyle) {

    // Both public constructors end here, so hiding the start view is on by default whenever a
    // start ImageView is given.
    this(context, ViewHelper.getImageRect(startView), dialogStyle);

    mStartImageView = startView;
    mHideStartView = true;
  }

  private static int getDialogStyle(ImageDialogStyle dialogStyle) {
    int style;
    // NO_TITLEBAR_FULLSCREEN reaches the default branch; a null style throws a
    // NullPointerException at the switch.
    switch (dialogStyle) {
      case WITH_TITLEBAR:
        style = android.R.style.Theme_Translucent;
        break;
      case NO_TITLEBAR:
        style = android.R.style.Theme_Translucent_NoTitleBar;
        break;
      default:
        style = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
        break;
    }
    return style;
  }

  private void createLayout() {

    mRelativeLayout = new RelativeLayout(getContext());
    mRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
    setContentView(mRelativeLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    mImageView = new ImageView(getContext());
    mImageView.setBackgroundColor(Color.TRANSPARENT);
    mImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Taps during ANIMATING fall to the default branch and are ignored, on top of the view
        // being unclickable then.
        switch (mAnimationState) {
          case NOT_STARTED:
          case MINIMALISED:
            startMaximizeAnimation();
            break;
          case MAXIMIZED:
            startMinimalizeAnimation();
            break;

          default:
            break;
        }
      }
    });

    mBackground = new ImageView(getContext());
    mBackground.setBackgroundColor(Color.BLACK);
    // The background is added first so it draws beneath the image.
    mRelativeLayout.addView(mBackground, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    mRelativeLayout.addView(mImageView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  public void setStartRect(RectF startRect) {
    mStartImageRectF = new RectF(startRect);
  }

  public void setBackgroundColor(int color) {
    mBackground.setBackgroundColor(color);
  }

  public void setAnimationDuration(long duration) {
    setAnimationDuration(duration, duration);
  }

  /**
   * Arguments come as maximize then minimalise, the reverse of the assignment order below.
   */
  public void setAnimationDuration(long maximize, long minimalise) {
    mMinimaliseDuration = minimalise;
    mMaximizeDuration = maximize;
  }

  public void setInterpolator(Interpolator interpolator) {
    mInterpolator = interpolator;
  }

  public void setImageResource(int imageRes) {
    mImageView.setImageResource(imageRes);
    initImageView();
  }

  /* (non-Javadoc)
   * @see android.widget.ImageView#setImageBitmap(android.graphics.Bitmap)
   */
  public void setImageBitmap(Bitmap bitmap) {

    mImageView.setImageBitmap(bitmap);
    initImageView();
  }

  /* (non-Javadoc)
   * @see android.widget.ImageView#setImageDrawable(android.graphics.drawable.Drawable)
   */
  public void setImageDrawable(Drawable drawable) {

    mImageView.setImageDrawable(drawable);
    initImageView();
  }

  /* (non-Javadoc)
   * @see android.widget.ImageView#setImageURI(android.net.Uri)
   */
  public void setImageURI(Uri uri) {

    mImageView.setImageURI(uri);
    initImageView();
  }

  /**
   * Needs a drawable already set on mImageView, and uses the image view's current rect within the
   * layout as the target.
   */
  private void initImageView() {
    Matrix m = mImageView.getImageMatrix();
    // CENTER scales uniformly by the smaller ratio and centres: a 200x100 drawable into a
    // 1080x1920 rect at the origin scales by min(5.4, 19.2) = 5.4 to 1080x540, shifted down (1920
    // - 540) / 2 = 690.
    m.setRectToRect(new RectF(mImageView.getDrawable().getBounds()), getMaximizedRect(), Matrix.ScaleToFit.CENTER);
    mImageView.setImageMatrix(m);
  }

  public void setMinimaliseOnBackPress(boolean shouldMinimalise) {
    mMinimaliseOnBackPressed = shouldMinimalise;
  }

  /**
   * With false, the start view stays visible under the dialog through both animations.
   */
  public void setHideStartView(boolean shouldHide) {
    mHideStartView = shouldHide;
  }

  public void setAnimateBackground(boolean shouldAnimate) {
    mAnimateBackground = shouldAnimate;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    // Gaining focus in these states starts the maximize, which is how the dialog opens itself
    // once shown. Losing it, as when the dialog is dismissed, starts nothing.
    if (hasFocus && (mAnimationState == AnimationState.NOT_STARTED || mAnimationState == AnimationState.MINIMALISED)) {
      startMaximizeAnimation();
    }
  }

  private void startMaximizeAnimation() {

    // This runs before the state check, so the start view is hidden even when the call is then
    // ignored for being mid-animation.
    if (mHideStartView && mStartImageView != null) {
      mStartImageView.setVisibility(View.INVISIBLE);
    }

    if (mAnimationState != AnimationState.ANIMATING) {
      mAnimationState = AnimationState.ANIMATING;

      mImageView.setClickable(false);

      // The image uses the aspect-corrected minimized rect, matching the layout's shape that
      // initImageView fits the drawable into.
      Animation animation = new FillAnimation(getMinimizedRect(true), getMaximizedRect());
      animation.setDuration(mMaximizeDuration);

      if (mInterpolator != null) {
        animation.setInterpolator(mInterpolator);
      }

      animation.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {

          mAnimationState = AnimationState.MAXIMIZED;

          mImageView.setClickable(true);
        }
      });
      mImageView.startAnimation(animation);

      // Sharing the set's interpolator (true) makes setInterpolator below apply to the fade and
      // the fill alike; the background fill uses the start rect without aspect correction.
      AnimationSet backgroundAnimation = new AnimationSet(true);
      backgroundAnimation.addAnimation(new AlphaAnimation(0, 1));

      if (mAnimateBackground) {
        backgroundAnimation.addAnimation(new FillAnimation(getMinimizedRect(false), getMaximizedRect()));
      }

      if (mInterpolator != null) {
        backgroundAnimation.setInterpolator(mInterpolator);
      }
      backgroundAnimation.setDuration(mMaximizeDuration);

      mBackground.startAnimation(backgroundAnimation);
    }
  }

  private void startMinimalizeAnimation() {

    if (mAnimationState != AnimationState.ANIMATING) {
      mAnimationState = AnimationState.ANIMATING;

      mImageView.setClickable(false);

      // Same rects as the maximize; only the interpolator differs, wrapped in ReverseInterpolator
      // with or without a custom one.
      Animation animation = new FillAnimation(getMinimizedRect(true), getMaximizedRect());
      animation.setDuration(mMinimaliseDuration);

      if (mInterpolator != null) {
        animation.setInterpolator(new ReverseInterpolator(mInterpolator));
      } else {
        animation.setInterpolator(new ReverseInterpolator());
      }

      animation.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {

          // Ending restores the start view and dismisses; MINIMALISED lets a later show or tap
          // maximize again.
          mAnimationState = AnimationState.MINIMALISED;

          if (mHideStartView && mStartImageView != null) {
            mStartImageView.setVisibility(View.VISIBLE);
          }

          FullScreenImageViewDialog.this.dismiss();

          mImageView.setClickable(true);
        }
      });
      mImageView.startAnimation(animation);

      AnimationSet backgroundAnimation = new AnimationSet(true);
      // Same fade and fill as the maximize; the ReverseInterpolator set below is shared by the
      // whole set.
      backgroundAnimation.addAnimation(new AlphaAnimation(0, 1));

      if (mAnimateBackground) {
        backgroundAnimation.addAnimation(new FillAnimation(getMinimizedRect(false), getMaximizedRect()));
      }

      backgroundAnimation.setDuration(mMinimaliseDuration);
      if (mInterpolator != null) {
        backgroundAnimation.setInterpolator(new ReverseInterpolator(mInterpolator));
      } else {
        backgroundAnimation.setInterpolator(new ReverseInterpolator());
      }

      mBackground.startAnimation(backgroundAnimation);
    }
  }

  /**
   * Without aspect correction this is the start rect itself. With it, the start rect is stretched
   * along one axis to the layout's aspect ratio, centred on the start rect, and then shifted by
   * the content view's top.
   */
  private RectF getMinimizedRect(boolean keepAspectRatio) {

    RectF maxRect = getMaximizedRect();

    RectF minRect;
    // Without a start rect the minimized rect equals the maximized one, so nothing zooms.
    if (mStartImageRectF == null) {
      minRect = new RectF(maxRect);
    } else if (keepAspectRatio) {
      float ratioOriginal = mStartImageRectF.width() / mStartImageRectF.height();
      float ratioLayout = maxRect.width() / maxRect.height();
      // Example: a start rect of (100,200,300,300) has ratio 2 and a 1080x1920 layout has 0.5625.
      // So height = 200 / 0.5625 ≈ 355.6 and top = 200 + 50 − 177.8 = 72.2, giving (100, 72.2,
      // 300, 427.8); a start rect taller than the layout is widened instead.
      if (ratioOriginal > ratioLayout) {
        float height = mStartImageRectF.width() / ratioLayout;
        float top = mStartImageRectF.top + (mStartImageRectF.height() / 2) - height / 2;
        minRect = new RectF(mStartImageRectF.left, top, mStartImageRectF.right, top + height);
      } else {
        float width = mStartImageRectF.height() * ratioLayout;
        float left = mStartImageRectF.left + (mStartImageRectF.width() / 2) - width / 2;
        minRect = new RectF(left, mStartImageRectF.top, left + width, mStartImageRectF.bottom);
      }
    } else {
      minRect = new RectF(mStartImageRectF);
    }

    // The content view's top, relative to its parent, is the vertical offset subtracted below.
    View v = getWindow().findViewById(android.R.id.content);
    int top = v.getTop();

    Log.d(TAG, "StartRect:" + mStartImageRectF.toString());
    Log.d(TAG, "minRect:" + minRect.toString());
    Log.d(TAG, "contentViewTop:" + top);

    // shift into the coordinate space of the content view
    minRect.set(minRect.left, minRect.top - top, minRect.right, minRect.bottom - top);

    return minRect;
  }

  private RectF getMaximizedRect() {
    return ViewHelper.getViewRect(mImageView, mRelativeLayout);
  }

  @Override
  public void onBackPressed() {

    // While animating, startMinimalizeAnimation does nothing, so back is ignored mid-animation;
    // with the flag off, the default handling closes the dialog without the zoom.
    if (mMinimaliseOnBackPressed) {
      startMinimalizeAnimation();
    } else {
      super.onBackPressed();
    }
  }
}
