/*
 * Ties the LinearLayout root of layout siit_activity_qrcode to a typed field for the FrameLayout
 * fl_zxing_container. inflate builds the tree and passes it to bind, which finds that container by
 * id. bind returns the binding when the container is found and otherwise throws a
 * NullPointerException naming the id.
 */
package com.nornenix.mobileoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nornenix.mobileoffice.R;

public final class SiitActivityQrcodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The FrameLayout found under the root by id fl_zxing_container; the binding exposes it but adds
   * nothing to it.
   */
  @NonNull
  public final FrameLayout flZxingContainer;

  private SiitActivityQrcodeBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout flZxingContainer) {
    this.rootView = rootView;
    this.flZxingContainer = flZxingContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiitActivityQrcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiitActivityQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, so the root's XML layout parameters are resolved against parent when one
    // is given, then attaches here only if asked.
    View root = inflater.inflate(R.layout.siit_activity_qrcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiitActivityQrcodeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fl_zxing_container;
      FrameLayout flZxingContainer = rootView.findViewById(id);
      if (flZxingContainer == null) {
        break missingId;
      }

      return new SiitActivityQrcodeBinding((LinearLayout) rootView, flZxingContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
