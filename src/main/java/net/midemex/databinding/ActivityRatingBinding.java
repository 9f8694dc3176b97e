/*
 * Holds direct references to the views of the rating screen layout, so callers reach them as typed
 * fields instead of repeated id lookups. Callers either inflate the layout through inflate, which
 * delegates to bind, or pass an already inflated root straight to bind. bind resolves every child
 * id in a fixed order and builds the object only when all of them are found, so every public field
 * is non-null once an instance exists. The fields are final and point at the same view objects
 * that the layout tree holds.
 */
package net.midemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.pkmmte.view.CircularImageView;

import net.midemex.R;

public final class ActivityRatingBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * CoordinatorLayout so callers need no cast.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final CircularImageView ratingImage;

  @NonNull
  public final TextView ratingNote;

  /**
   * Options 1 to 6 and stars 1 to 5 are separate fields rather than arrays, so code that handles
   * them as a group must name each one.
   */
  @NonNull
  public final Button ratingOption1;

  @NonNull
  public final Button ratingOption2;

  @NonNull
  public final Button ratingOption3;

  @NonNull
  public final Button ratingOption4;

  @NonNull
  public final Button ratingOption5;

  @NonNull
  public final Button ratingOption6;

  @NonNull
  public final TextView ratingQuestion;

  @NonNull
  public final ImageButton ratingStart1;

  @NonNull
  public final ImageButton ratingStart2;

  @NonNull
  public final ImageButton ratingStart3;

  @NonNull
  public final ImageButton ratingStart4;

  @NonNull
  public final ImageButton ratingStart5;

  @NonNull
  public final Button sendRating;

  @NonNull
  public final EditText textRating;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the constructor itself only stores the references.
   */
  private ActivityRatingBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull CircularImageView ratingImage, @NonNull TextView ratingNote,
      @NonNull Button ratingOption1, @NonNull Button ratingOption2, @NonNull Button ratingOption3,
      @NonNull Button ratingOption4, @NonNull Button ratingOption5, @NonNull Button ratingOption6,
      @NonNull TextView ratingQuestion, @NonNull ImageButton ratingStart1,
      @NonNull ImageButton ratingStart2, @NonNull ImageButton ratingStart3,
      @NonNull ImageButton ratingStart4, @NonNull ImageButton ratingStart5,
      @NonNull Button sendRating, @NonNull EditText textRating, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.ratingImage = ratingImage;
    this.ratingNote = ratingNote;
    this.ratingOption1 = ratingOption1;
    this.ratingOption2 = ratingOption2;
    this.ratingOption3 = ratingOption3;
    this.ratingOption4 = ratingOption4;
    this.ratingOption5 = ratingOption5;
    this.ratingOption6 = ratingOption6;
    this.ratingQuestion = ratingQuestion;
    this.ratingStart1 = ratingStart1;
    this.ratingStart2 = ratingStart2;
    this.ratingStart3 = ratingStart3;
    this.ratingStart4 = ratingStart4;
    this.ratingStart5 = ratingStart5;
    this.sendRating = sendRating;
    this.textRating = textRating;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached; the caller must place getRoot() into a view hierarchy itself.
   */
  @NonNull
  public static ActivityRatingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null because addView is called on it directly;
   * with false, parent may be null and only shapes the layout params.
   */
  @NonNull
  public static ActivityRatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false and attaches by hand below, so the inflater returns the layout root
    // itself rather than the parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.activity_rating, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so a missing view throws while the root is already inside parent.
    return bind(root);
  }

  /**
   * Needs eighteen child ids under rootView and a CoordinatorLayout as the root; a missing id ends
   * in NullPointerException, while a root of another type fails with ClassCastException only after
   * all eighteen lookups succeed.
   */
  @NonNull
  public static ActivityRatingBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      // Lookups run in this sequence, so the reported id is the first absent one: with
      // ratingOption3 and toolbar both missing, the message names ratingOption3 and toolbar is
      // never checked.
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.ratingImage;
      CircularImageView ratingImage = ViewBindings.findChildViewById(rootView, id);
      if (ratingImage == null) {
        break missingId;
      }

      id = R.id.ratingNote;
      TextView ratingNote = ViewBindings.findChildViewById(rootView, id);
      if (ratingNote == null) {
        break missingId;
      }

      id = R.id.ratingOption1;
      Button ratingOption1 = ViewBindings.findChildViewById(rootView, id);
      if (ratingOption1 == null) {
        break missingId;
      }

      id = R.id.ratingOption2;
      Button ratingOption2 = ViewBindings.findChildViewById(rootView, id);
      if (ratingOption2 == null) {
        break missingId;
      }

      id = R.id.ratingOption3;
      Button ratingOption3 = ViewBindings.findChildViewById(rootView, id);
      if (ratingOption3 == null) {
        break missingId;
      }

      id = R.id.ratingOption4;
      Button ratingOption4 = ViewBindings.findChildViewById(rootView, id);
      if (ratingOption4 == null) {
        break missingId;
      }

      id = R.id.ratingOption5;
      Button ratingOption5 = ViewBindings.findChildViewById(rootView, id);
      if (ratingOption5 == null) {
        break missingId;
      }

      id = R.id.ratingOption6;
      Button ratingOption6 = ViewBindings.findChildViewById(rootView, id);
      if (ratingOption6 == null) {
        break missingId;
      }

      id = R.id.ratingQuestion;
      TextView ratingQuestion = ViewBindings.findChildViewById(rootView, id);
      if (ratingQuestion == null) {
        break missingId;
      }

      id = R.id.ratingStart1;
      ImageButton ratingStart1 = ViewBindings.findChildViewById(rootView, id);
      if (ratingStart1 == null) {
        break missingId;
      }

      id = R.id.ratingStart2;
      ImageButton ratingStart2 = ViewBindings.findChildViewById(rootView, id);
      if (ratingStart2 == null) {
        break missingId;
      }

      id = R.id.ratingStart3;
      ImageButton ratingStart3 = ViewBindings.findChildViewById(rootView, id);
      if (ratingStart3 == null) {
        break missingId;
      }

      id = R.id.ratingStart4;
      ImageButton ratingStart4 = ViewBindings.findChildViewById(rootView, id);
      if (ratingStart4 == null) {
        break missingId;
      }

      id = R.id.ratingStart5;
      ImageButton ratingStart5 = ViewBindings.findChildViewById(rootView, id);
      if (ratingStart5 == null) {
        break missingId;
      }

      id = R.id.sendRating;
      Button sendRating = ViewBindings.findChildViewById(rootView, id);
      if (sendRating == null) {
        break missingId;
      }

      id = R.id.textRating;
      EditText textRating = ViewBindings.findChildViewById(rootView, id);
      if (textRating == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityRatingBinding((CoordinatorLayout) rootView, appbar, ratingImage,
          ratingNote, ratingOption1, ratingOption2, ratingOption3, ratingOption4, ratingOption5,
          ratingOption6, ratingQuestion, ratingStart1, ratingStart2, ratingStart3, ratingStart4,
          ratingStart5, sendRating, textRating, toolbar);
    }
    // getResourceName turns the failing id into its package:type/name form, so a missing toolbar
    // is reported with a name ending in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means no caller ever receives a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
