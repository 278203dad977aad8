/*
 * Ties the LinearLayout root of layout siit_activity_find to typed fields for two ImageViews
 * (fimage1, fimage2) and two Buttons (find_btn, select_btn). inflate builds the tree and hands it
 * to bind. bind checks the four ids in that order and returns the binding only when all four are
 * present.
 */
package com.nornenix.mobileoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nornenix.mobileoffice.R;

public final class SiitActivityFindBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView fimage1;

  @NonNull
  public final ImageView fimage2;

  @NonNull
  public final Button findBtn;

  @NonNull
  public final Button selectBtn;

  private SiitActivityFindBinding(@NonNull LinearLayout rootView, @NonNull ImageView fimage1,
      @NonNull ImageView fimage2, @NonNull Button findBtn, @NonNull Button selectBtn) {
    this.rootView = rootView;
    this.fimage1 = fimage1;
    this.fimage2 = fimage2;
    this.findBtn = findBtn;
    this.selectBtn = selectBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiitActivityFindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiitActivityFindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.siit_activity_find, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiitActivityFindBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; after a break out of the labeled block it is the id
    // that came back null.
    int id;
    missingId: {
      id = R.id.fimage1;
      ImageView fimage1 = rootView.findViewById(id);
      if (fimage1 == null) {
        break missingId;
      }

      id = R.id.fimage2;
      ImageView fimage2 = rootView.findViewById(id);
      if (fimage2 == null) {
        break missingId;
      }

      // Example: with both images present but find_btn absent, the break happens here. select_btn
      // is never searched, and the message names find_btn.
      id = R.id.find_btn;
      // A view under this id that is not a Button throws ClassCastException at this assignment
      // instead of reaching the missing-id path.
      Button findBtn = rootView.findViewById(id);
      if (findBtn == null) {
        break missingId;
      }

      id = R.id.select_btn;
      Button selectBtn = rootView.findViewById(id);
      if (selectBtn == null) {
        break missingId;
      }

      return new SiitActivityFindBinding((LinearLayout) rootView, fimage1, fimage2, findBtn,
          selectBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
