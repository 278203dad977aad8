/*
 * Ties the LinearLayout root of layout siit_activity_share to a typed field for the TextView
 * siit_ac_shareTv. inflate builds the tree and hands it to bind, which finds that TextView by id.
 * bind returns the binding when the TextView is found and otherwise throws a NullPointerException
 * naming the id.
 */
package com.nornenix.mobileoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nornenix.mobileoffice.R;

public final class SiitActivityShareBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView siitAcShareTv;

  private SiitActivityShareBinding(@NonNull LinearLayout rootView, @NonNull TextView siitAcShareTv) {
    this.rootView = rootView;
    this.siitAcShareTv = siitAcShareTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiitActivityShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiitActivityShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent with a null parent fails at addView, so callers that want the view
    // attached must pass the parent.
    View root = inflater.inflate(R.layout.siit_activity_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiitActivityShareBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the only required id, so a layout lacking siit_ac_shareTv ends in the exception
      // below.
      id = R.id.siit_ac_shareTv;
      TextView siitAcShareTv = rootView.findViewById(id);
      if (siitAcShareTv == null) {
        break missingId;
      }

      return new SiitActivityShareBinding((LinearLayout) rootView, siitAcShareTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
