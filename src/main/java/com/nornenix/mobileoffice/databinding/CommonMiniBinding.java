/*
 * Ties the LinearLayout root of layout common_mini to typed fields for two Buttons (btn, btn_stop)
 * and two TextViews (txtLog, txtResult). inflate builds the tree and hands it to bind. bind checks
 * the four ids in a fixed order and stops at the first one that is missing.
 */
package com.nornenix.mobileoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nornenix.mobileoffice.R;

public final class CommonMiniBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btn;

  @NonNull
  public final Button btnStop;

  @NonNull
  public final TextView txtLog;

  @NonNull
  public final TextView txtResult;

  private CommonMiniBinding(@NonNull LinearLayout rootView, @NonNull Button btn,
      @NonNull Button btnStop, @NonNull TextView txtLog, @NonNull TextView txtResult) {
    this.rootView = rootView;
    this.btn = btn;
    this.btnStop = btnStop;
    this.txtLog = txtLog;
    this.txtResult = txtResult;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonMiniBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonMiniBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.common_mini, parent, false);
    // A true attachToParent needs a non-null parent, because the view is added to it here after
    // inflating with attachment off.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonMiniBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so when a break leaves the labeled block it still names
    // the view that was not found.
    int id;
    missingId: {
      id = R.id.btn;
      Button btn = rootView.findViewById(id);
      if (btn == null) {
        break missingId;
      }

      id = R.id.btn_stop;
      Button btnStop = rootView.findViewById(id);
      if (btnStop == null) {
        break missingId;
      }

      // Example: if btn and btn_stop are found but txtLog is not, id equals R.id.txtLog at the
      // break. txtResult is then never looked up, and the exception names txtLog.
      id = R.id.txtLog;
      TextView txtLog = rootView.findViewById(id);
      if (txtLog == null) {
        break missingId;
      }

      id = R.id.txtResult;
      TextView txtResult = rootView.findViewById(id);
      if (txtResult == null) {
        break missingId;
      }

      return new CommonMiniBinding((LinearLayout) rootView, btn, btnStop, txtLog, txtResult);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
