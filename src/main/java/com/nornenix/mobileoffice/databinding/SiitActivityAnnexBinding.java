/*
 * Ties the LinearLayout root of layout siit_activity_annex to a typed field for the LinearLayout
 * ac_annex_ly. inflate builds the tree and passes it to bind, which finds that child by id. bind
 * returns the binding when the child is found and otherwise throws, naming the id.
 */
package com.nornenix.mobileoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nornenix.mobileoffice.R;

public final class SiitActivityAnnexBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by id inside the root, unlike rootView, which is the view handed to bind; both are
   * LinearLayouts.
   */
  @NonNull
  public final LinearLayout acAnnexLy;

  private SiitActivityAnnexBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout acAnnexLy) {
    this.rootView = rootView;
    this.acAnnexLy = acAnnexLy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiitActivityAnnexBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment, which leaves the caller to place
    // the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiitActivityAnnexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.siit_activity_annex, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiitActivityAnnexBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ac_annex_ly;
      LinearLayout acAnnexLy = rootView.findViewById(id);
      if (acAnnexLy == null) {
        break missingId;
      }

      return new SiitActivityAnnexBinding((LinearLayout) rootView, acAnnexLy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
