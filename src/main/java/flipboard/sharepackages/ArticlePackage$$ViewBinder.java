/*
 * Binds an ArticlePackage's six share-package child views into its fields, and clears them again.
 * bind looks up each view by its layout id in source through the Finder. ButterKnife's
 * findRequiredView fails if the view is missing, and the quoted field name goes into that error.
 * castView then converts the view to the field's declared type. unbind sets the same six fields
 * back to null.
 */
package flipboard.sharepackages;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class ArticlePackage$$ViewBinder<T extends ArticlePackage> implements ViewBinder<T> {

  /**
   * Views are looked up in source, which ArticlePackage passes as itself, so every id has to exist
   * in its inflated layout.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source,  R.id.share_package_article_background_image, "field 'backgroundImageView'");
      target.backgroundImageView = finder.castView(view,  R.id.share_package_article_background_image, "field 'backgroundImageView'");
      
	  view = finder.findRequiredView(source,  R.id.share_package_article_flipboard_logo, "field 'flipboardLogoView'");
      target.flipboardLogoView = finder.castView(view,  R.id.share_package_article_flipboard_logo, "field 'flipboardLogoView'");
      
	  view = finder.findRequiredView(source,  R.id.share_package_article_text_container, "field 'textContainer'");
      target.textContainer = finder.castView(view,  R.id.share_package_article_text_container, "field 'textContainer'");
      
	  view = finder.findRequiredView(source,  R.id.share_package_article_title, "field 'titleView'");
      target.titleView = finder.castView(view,  R.id.share_package_article_title, "field 'titleView'");
      
	  view = finder.findRequiredView(source,  R.id.share_package_article_publisher, "field 'publisherTextView'");
      target.publisherTextView = finder.castView(view,  R.id.share_package_article_publisher, "field 'publisherTextView'");
      
	  view = finder.findRequiredView(source,  R.id.share_package_article_image_attribution, "field 'imageAttributionTextView'");
      target.imageAttributionTextView = finder.castView(view,  R.id.share_package_article_image_attribution, "field 'imageAttributionTextView'");
      
    }

  /**
   * After this call the target's view fields are null, so any use of them has to come before it or
   * after a new bind.
   */
  @Override public void unbind(T target) {
		target.backgroundImageView = null;
		target.flipboardLogoView = null;
		target.textContainer = null;
		target.titleView = null;
		target.publisherTextView = null;
		target.imageAttributionTextView = null;
	}

}
