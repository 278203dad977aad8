/*
 * Ties the LinearLayout root of layout activity_msgdetail to a typed field for its TextView
 * tv_allmsginfo. inflate builds the view tree and passes it to bind, which looks the child up by
 * id. bind either returns the binding or throws a NullPointerException naming the missing id.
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

public final class ActivityMsgdetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvAllmsginfo;

  private ActivityMsgdetailBinding(@NonNull LinearLayout rootView, @NonNull TextView tvAllmsginfo) {
    this.rootView = rootView;
    this.tvAllmsginfo = tvAllmsginfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMsgdetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMsgdetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachment off, so the parent only supplies layout parameters, then adds the
    // view here. A true attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_msgdetail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMsgdetailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_allmsginfo;
      TextView tvAllmsginfo = rootView.findViewById(id);
      if (tvAllmsginfo == null) {
        break missingId;
      }

      return new ActivityMsgdetailBinding((LinearLayout) rootView, tvAllmsginfo);
    }
    // id still holds the id whose lookup failed, so the message names the missing view in the form
    // returned by getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
