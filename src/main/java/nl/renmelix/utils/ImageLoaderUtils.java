/*
 * Resolves image references and shows them in ImageViews and menu items through Glide. A reference
 * can be an http, https, drawable or content URI, which is used as is. It can also be a bare name,
 * which maps to a PNG in the app's assets, or several names joined by '#', which are loaded one
 * after another and merged into one bitmap. The public displayImage and displayIcon overloads
 * choose a path from the reference's form and fill in defaults before calling the private loaders.
 * Composite loads into an ImageView use the view's tag to drop results that a later load has
 * replaced.
 */
package nl.renmelix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

import java.util.concurrent.ExecutionException;

import nl.renmelix.wk2014_base.FootballApplication;

public class ImageLoaderUtils {

  /**
   * Prefix of the URI form Glide uses for files in the APK's assets folder.
   */
  private static final String ASSETS = "file:///android_asset/";

  private static String assetLogoUri(String s) {
    if (s.startsWith("http:") || s.startsWith("https:"))
      s = ASSETS + s.replaceFirst(".*/([^/?]+).*", "$1").toLowerCase();
    else
      s = ASSETS + s;
    s = s.replace(" ", "_").toLowerCase();
    if (!s.endsWith(".png"))
      s += ".png";
    return s;
  }

  /**
   * Loads synchronously: submit().get() blocks the calling thread until Glide delivers the bitmap,
   * and load failures surface as ExecutionException. Strings that are not one of the four URI
   * schemes are first turned into asset paths.
   */
  public static Bitmap getImage(Context context, String s) throws ExecutionException, InterruptedException {
    if (!(s.startsWith("http:") || s.startsWith("https:") || s.startsWith("drawable:") || s.startsWith("content:")))
      s = assetLogoUri(s);
    return Glide.with(context).asBitmap().load(s).submit().get();
  }

  /**
   * Only two- or three-part arrays are shown; any other length leaves the view untouched. Every
   * part goes through assetLogoUri, so even a URL part is reduced to an asset file name.
   */
  private static void loadImage(String[] s, final ImageView imageView) {
    if (s == null || imageView == null)
      return;

    if (s.length == 2)
      loadImage(assetLogoUri(s[0]), assetLogoUri(s[1]), imageView);

    if (s.length == 3)
      loadImage(assetLogoUri(s[0]), assetLogoUri(s[1]), assetLogoUri(s[2]), imageView);
  }

  /**
   * Single-image load. The transition and error drawable are applied only when given; otherwise
   * Glide's defaults stay.
   */
  private static void loadImage(String s, Context context, ImageView imageView, Drawable defaultDrawable, DrawableTransitionOptions options) {
    if (imageView == null || context == null)
      return;

    // A composite still loading for this view is stale now.
    imageView.setTag(null);
    RequestBuilder<Drawable> builder = Glide.with(context).load(s);

    if (options != null)
      builder = builder.transition(options);

    if (defaultDrawable != null)
      builder = builder.error(defaultDrawable);

    builder.into(imageView);
  }

  /**
   * The second load starts only after the first bitmap is ready. If either load fails, nothing is
   * set and the view keeps its current image. The view's tag names the composite it waits for, so
   * a later load into the view drops this one's result.
   */
  private static void loadImage(final String s1, final String s2, final ImageView imageView) {
    if (imageView == null)
      return;

    if (imageView.getContext() == null)
      return;

    // Key for this request. It is written to the tag before loading, so any newer call on the view
    // overwrites it and the final check fails for this older request.
    final String composite = s1 + "#" + s2;
    imageView.setTag(composite);
    // The no-argument CustomTarget asks for the original size, so each bitmap arrives at its own
    // size, not the view's; merge then uses the first bitmap's size for the output.
    Glide.with(imageView).asBitmap().load(s1).into(new CustomTarget<Bitmap>() {
      @Override
      public void onResourceReady(final Bitmap bitmap1, @Nullable final Transition<? super Bitmap> transition) {
        Glide.with(imageView).asBitmap().load(s2).into(new CustomTarget<Bitmap>() {
          @Override
          public void onResourceReady(final Bitmap bitmap2, @Nullable final Transition<? super Bitmap> transition) {
            // The tag is checked only at the end, so a replaced request still finishes both loads;
            // only its result is thrown away.
            if (composite.equals(imageView.getTag()))
              imageView.setImageBitmap(merge(bitmap1, bitmap2));
          }

          @Override
          public void onLoadCleared(@Nullable final Drawable placeholder) {
          }
        });
      }

      @Override
      public void onLoadCleared(@Nullable final Drawable placeholder) {
      }
    });
  }

  /**
   * Three-part form of the chained composite load. s1, s2 and s3 load in turn, each starting only
   * after the previous bitmap is ready. The merged result is set only if the view's tag still
   * holds this request's key. A failure at any step leaves the view as it was.
   */
  private static void loadImage(final String s1, final String s2, final String s3, final ImageView imageView) {
    if (imageView == null)
      return;

    if (imageView.getContext() == null)
      return;

    final String composite = s1 + "#" + s2 + "#" + s3;
    imageView.setTag(composite);
    Glide.with(imageView).asBitmap().load(s1).into(new CustomTarget<Bitmap>() {
      @Override
      public void onResourceReady(final Bitmap bitmap1, @Nullable final Transition<? super Bitmap> transition) {
        Glide.with(imageView).asBitmap().load(s2).into(new CustomTarget<Bitmap>() {
          @Override
          public void onResourceReady(final Bitmap bitmap2, @Nullable final Transition<? super Bitmap> transition) {
            Glide.with(imageView).asBitmap().load(s3).into(new CustomTarget<Bitmap>() {
              @Override
              public void onResourceReady(final Bitmap bitmap3, @Nullable final Transition<? super Bitmap> transition) {
                if (composite.equals(imageView.getTag()))
                  imageView.setImageBitmap(merge(bitmap1, bitmap2, bitmap3));
              }

              @Override
              public void onLoadCleared(@Nullable final Drawable placeholder) {
              }
            });
          }

          @Override
          public void onLoadCleared(@Nullable final Drawable placeholder) {
          }
        });
      }

      @Override
      public void onLoadCleared(@Nullable final Drawable placeholder) {
      }
    });
  }

  private static void loadIcon(Context context, final int width, final int height, String s, String r, Drawable defaultDrawable, final MenuItem menuItem) {
    RequestOptions requestOptions = RequestOptions.circleCropTransform();

    if (r != null && s != null) {
      requestOptions = requestOptions.signature(new ObjectKey(r));
      s = s + "?signature=" + r;
    }

    RequestBuilder<Drawable> builder = Glide.with(context).load(s).apply(requestOptions);

    if (defaultDrawable != null)
      builder = builder.error(defaultDrawable);

    builder.into(new CustomTarget<Drawable>(width, height) {
      @Override
      public void onResourceReady(@NonNull final Drawable drawable, @Nullable final Transition<? super Drawable> transition) {
        menuItem.setIcon(drawable);
      }

      @Override
      public void onLoadFailed(@Nullable final Drawable errorDrawable) {
        // errorDrawable is the defaultDrawable passed in, or null when none was given, in which
        // case the item's icon is cleared.
        menuItem.setIcon(errorDrawable);
      }

      @Override
      public void onLoadCleared(@Nullable Drawable placeholder) {
      }
    });
  }

  /**
   * Two-part icon: loads s1, then s2, at width by height and sets the merged bitmap as the icon.
   * Unlike loadIcon there is no circle crop and no failure handler, so a failed load leaves the
   * current icon in place.
   */
  private static void loadIcons(final Context context, final int width, final int height, final String s1, final String s2, final MenuItem menuItem) {
    Glide.with(context).asBitmap().load(s1).into(new CustomTarget<Bitmap>(width, height) {
      public void onResourceReady(final Bitmap bitmap1, @Nullable final Transition<? super Bitmap> transition) {

        Glide.with(context).asBitmap().load(s2).into(new CustomTarget<Bitmap>(width, height) {
          public void onResourceReady(final Bitmap bitmap2, @Nullable final Transition<? super Bitmap> transition) {
            // Wrapping the bitmap with the application's resources gives the drawable the app's
            // display density.
            menuItem.setIcon(new BitmapDrawable(FootballApplication.getApplication().getResources(), merge(bitmap1, bitmap2)));
          }

          @Override
          public void onLoadCleared(@Nullable final Drawable placeholder) {
          }
        });
      }

      @Override
      public void onLoadCleared(@Nullable final Drawable placeholder) {
      }
    });
  }

  /**
   * Three-part form of loadIcons, chaining s1, s2 and s3 in the same way before merging.
   */
  private static void loadIcons(final Context context, final int width, final int height, final String s1, final String s2, final String s3, final MenuItem menuItem) {
    Glide.with(context).asBitmap().load(s1).into(new CustomTarget<Bitmap>(width, height) {
      public void onResourceReady(final Bitmap bitmap1, @Nullable final Transition<? super Bitmap> transition) {
        Glide.with(context).asBitmap().load(s2).into(new CustomTarget<Bitmap>(width, height) {
          public void onResourceReady(final Bitmap bitmap2, @Nullable final Transition<? super Bitmap> transition) {
            Glide.with(context).asBitmap().load(s3).into(new CustomTarget<Bitmap>(width, height) {
              public void onResourceReady(final Bitmap bitmap3, @Nullable final Transition<? super Bitmap> transition) {
                menuItem.setIcon(new BitmapDrawable(FootballApplication.getApplication().getResources(), merge(bitmap1, bitmap2, bitmap3)));
              }

              @Override
              public void onLoadCleared(@Nullable final Drawable placeholder) {
              }
            });
          }

          @Override
          public void onLoadCleared(@Nullable final Drawable placeholder) {
          }
        });
      }

      @Override
      public void onLoadCleared(@Nullable final Drawable placeholder) {
      }
    });
  }

  /**
   * Circle-cropped icon from a resource id. No error drawable is set, so a failed load leaves the
   * icon unchanged.
   */
  private static void loadResIcon(Context context, final int width, final int height, final int resId, final MenuItem menuItem) {
    Glide.with(context).load(resId).apply(RequestOptions.circleCropTransform()).into(new CustomTarget<Drawable>(width, height) {
      @Override
      public void onResourceReady(@NonNull final Drawable drawable, @Nullable final Transition<? super Drawable> transition) {
        menuItem.setIcon(drawable);
      }

      @Override
      public void onLoadCleared(@Nullable Drawable placeholder) {
      }
    });
  }

  /**
   * Two or three names become asset paths for loadIcons; other lengths, a null array or a null
   * item do nothing.
   */
  private static void loadAssetIcons(Context context, final int width, final int height, String[] s, final MenuItem menuItem) {
    if (s == null || menuItem == null)
      return;

    if (s.length == 2)
      loadIcons(context, width, height, assetLogoUri(s[0]), assetLogoUri(s[1]), menuItem);

    if (s.length == 3)
      loadIcons(context, width, height, assetLogoUri(s[0]), assetLogoUri(s[1]), assetLogoUri(s[2]), menuItem);
  }

  /**
   * A '#' after the first character marks a composite such as "nl#de", which is split and shown
   * merged; that path ignores defaultDrawable and the transition. A leading '#' does not count, so
   * such a string takes the single-image path.
   */
  public static void displayImage(String s, Context context, ImageView imageView, Drawable defaultDrawable, DrawableTransitionOptions transitionOptions) {
    if (s == null || imageView == null)
      return;

    if (s.indexOf('#') > 0) {
      loadImage(s.split("#"), imageView);
    } else {
      // Only these four schemes reach Glide unchanged; any other string is taken as an asset name.
      if (!(s.startsWith("http:") || s.startsWith("https:") || s.startsWith("drawable:") || s.startsWith("content:")))
        s = assetLogoUri(s);
      loadImage(s, context, imageView, defaultDrawable, transitionOptions);
    }
  }

  /**
   * Views with no context are skipped; the load then runs without an error drawable.
   */
  public static void displayImage(String s, Context context, ImageView imageView, DrawableTransitionOptions transitionOptions) {
    if (imageView == null)
      return;

    if (imageView.getContext() == null)
      return;

    displayImage(s, context, imageView, null, transitionOptions);
  }

  /**
   * imageView must not be null, because its context is read before any null check.
   */
  public static void displayImage(String s, ImageView imageView, DrawableTransitionOptions transitionOptions) {
    displayImage(s, imageView.getContext(), imageView, transitionOptions);
  }

  /**
   * Chooses a loader by the form of s. If s is null, the resource defaultImage is shown when it is
   * not 0; otherwise nothing happens. A '#' after the first character builds a merged asset icon.
   * A URI with one of the four schemes is loaded with signature r. Anything else is an asset name,
   * and r is dropped. defaultDrawable applies only to the two single-icon paths.
   */
  public static void displayIcon(Context context, int width, int height, String s, String r, int defaultImage, Drawable defaultDrawable, MenuItem menuItem) {
    if (s == null) {
      if (defaultImage != 0)
        loadResIcon(context, width, height, defaultImage, menuItem);
    } else if (s.indexOf('#') > 0)
      loadAssetIcons(context, width, height, s.split("#"), menuItem);
    else if (s.startsWith("http:") || s.startsWith("https:") || s.startsWith("drawable:") || s.startsWith("content:"))
      loadIcon(context, width, height, s, r, defaultDrawable, menuItem);
    else
      loadIcon(context, width, height, assetLogoUri(s), null, defaultDrawable, menuItem);
  }

  /**
   * This overload and the ones below pass 0 for no default resource and null for no default
   * drawable.
   */
  public static void displayIcon(Context context, int width, int height, String s, String r, int defaultImage, MenuItem menuItem) {
    displayIcon(context, width, height, s, r, defaultImage, null, menuItem);
  }

  public static void displayIcon(Context context, int width, int height, String s, String r, Drawable defaultDrawable, MenuItem menuItem) {
    displayIcon(context, width, height, s, r, 0, defaultDrawable, menuItem);
  }

  public static void displayIcon(Context context, int width, int height, String s, String r, MenuItem menuItem) {
    displayIcon(context, width, height, s, r, 0, menuItem);
  }

  public static void displayIcon(Context context, int width, int height, int resId, MenuItem menuItem) {
    loadResIcon(context, width, height, resId, menuItem);
  }

  /**
   * The filter is set before loading so it covers the image when it arrives. It is cleared when
   * grayScale is false because a colour filter stays on the view between calls. setColorFilter
   * with a colour uses SRC_ATOP, so drawn pixels take that light grey.
   */
  public static void displayTeamIcon(String s, ImageView imageView, boolean grayScale) {
    if (s == null || imageView == null)
      return;

    if (grayScale) {
      imageView.setColorFilter(Color.argb(255, 230, 230, 230));
    } else {
      imageView.setColorFilter(null);
    }
    // 1000 ms cross-fade; on the composite path this transition is not used.
    displayImage(s, imageView, new DrawableTransitionOptions().crossFade(1000));
  }

  /**
   * Draws bitmap1 at 60% in the top-left corner of a canvas the size of bitmap1, then bitmap2 at
   * 60% in the bottom-right corner. With two 100×100 inputs, the first covers 0–60 and the second
   * 40–100 on each axis, overlapping by 20 px, with bitmap2 on top.
   */
  private static Bitmap merge(final Bitmap bitmap1, final Bitmap bitmap2) {
    final Bitmap merge = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), bitmap1.getConfig());
    final Canvas canvas = new Canvas(merge);
    final Matrix matrix = new Matrix();
    float scale = 0.6f;
    matrix.postScale(scale, scale);
    canvas.drawBitmap(bitmap1, matrix, null);

    // The target size uses integer division, so it can be smaller than the scaled image. A 95 px
    // width gives 95/10*6 = 54 while the scaled image is 57 wide, so 3 px are cut off.
    final Bitmap bitmap3 = Bitmap.createBitmap(bitmap2.getWidth() / 10 * 6, bitmap2.getHeight() / 10 * 6, bitmap2.getConfig());
    new Canvas(bitmap3).drawBitmap(bitmap2, matrix, null);
    canvas.drawBitmap(bitmap3, bitmap1.getWidth() - bitmap3.getWidth(), bitmap1.getHeight() - bitmap3.getHeight(), null);
    return merge;
  }

  /**
   * Same idea with two overlays. With 100×100 inputs, bitmap1 fills 0–60 at top-left, bitmap2's 60
   * px copy sits at (40, 10) and bitmap3's at (10, 40). They are drawn in that order, so bitmap3
   * ends up on top.
   */
  private static Bitmap merge(final Bitmap bitmap1, final Bitmap bitmap2, final Bitmap bitmap3) {
    final Bitmap merge = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), bitmap1.getConfig());
    final Canvas canvas = new Canvas(merge);
    final Matrix matrix = new Matrix();
    float scale = 0.6f;
    matrix.postScale(scale, scale);
    canvas.drawBitmap(bitmap1, matrix, null);

    final Bitmap bitmap4 = Bitmap.createBitmap(bitmap2.getWidth() / 10 * 6, bitmap2.getHeight() / 10 * 6, bitmap2.getConfig());
    new Canvas(bitmap4).drawBitmap(bitmap2, matrix, null);
    final Bitmap bitmap5 = Bitmap.createBitmap(bitmap3.getWidth() / 10 * 6, bitmap3.getHeight() / 10 * 6, bitmap3.getConfig());
    new Canvas(bitmap5).drawBitmap(bitmap3, matrix, null);
    canvas.drawBitmap(bitmap4, bitmap1.getWidth() - bitmap4.getWidth(), bitmap1.getHeight() - bitmap4.getHeight() * 1.5f, null);
    canvas.drawBitmap(bitmap5, bitmap1.getWidth() - bitmap5.getWidth() * 1.5f, bitmap1.getHeight() - bitmap5.getHeight(), null);
    return merge;
  }

  /**
   * Every element is treated as an asset name.
   */
  public static void displayImage(final String[] s, ImageView imageView) {
    loadImage(s, imageView);
  }

  /**
   * Merged asset icon for a menu item from two or three names.
   */
  public static void displayImage(final Context context, final int width, final int height, final String[] s, final MenuItem menuItem) {
    loadAssetIcons(context, width, height, s, menuItem);
  }
}
