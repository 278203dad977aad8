/*
 * Ties the LinearLayout root of layout siit_activity_load to typed fields for the ImageView
 * siit_ac_load_iv and the TextView siit_ac_load_tv. inflate builds the tree and hands it to bind,
 * which finds the image first and then the text. If one is missing, bind throws a
 * NullPointerException naming the first id not found.
 */
package com.nornenix.mobileoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nornenix.mobileoffice.R;

public final class SiitActivityLoadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView siitAcLoadIv;

  @NonNull
  public final TextView siitAcLoadTv;

  private SiitActivityLoadBinding(@NonNull LinearLayout rootView, @NonNull ImageView siitAcLoadIv,
      @NonNull TextView siitAcLoadTv) {
    this.rootView = rootView;
    this.siitAcLoadIv = siitAcLoadIv;
    this.siitAcLoadTv = siitAcLoadTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiitActivityLoadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiitActivityLoadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed for layout parameters only. attachToParent takes effect through the addView
    // below, which needs a non-null parent when it is true.
    View root = inflater.inflate(R.layout.siit_activity_load, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiitActivityLoadBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.siit_ac_load_iv;
      ImageView siitAcLoadIv = rootView.findViewById(id);
      if (siitAcLoadIv == null) {
        break missingId;
      }

      // Checked only after siit_ac_load_iv is found, so when both views are missing the message
      // names the image view.
      id = R.id.siit_ac_load_tv;
      TextView siitAcLoadTv = rootView.findViewById(id);
      if (siitAcLoadTv == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, matching the type of the rootView field.
      return new SiitActivityLoadBinding((LinearLayout) rootView, siitAcLoadIv, siitAcLoadTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
