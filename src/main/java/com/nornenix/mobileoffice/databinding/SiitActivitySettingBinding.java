/*
 * Ties the LinearLayout root of layout siit_activity_setting to typed fields for four children: an
 * EditText (companyName_et_search), an ImageButton (companyName_ib_clear), a RecyclerView
 * (companyName_recyclerview) and a RelativeLayout (companyName_ry). inflate builds the tree and
 * hands it to bind, which looks up the four ids in that order. bind returns the binding only when
 * every lookup succeeds; otherwise it throws a NullPointerException naming the first id not found.
 */
package com.nornenix.mobileoffice.databinding;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nornenix.mobileoffice.R;

public final class SiitActivitySettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText companyNameEtSearch;

  @NonNull
  public final ImageButton companyNameIbClear;

  /**
   * Typed as the android.support.v7 RecyclerView, so the view under this id must be that class or
   * a subclass. A different RecyclerView class would fail the cast in bind with
   * ClassCastException.
   */
  @NonNull
  public final RecyclerView companyNameRecyclerview;

  @NonNull
  public final RelativeLayout companyNameRy;

  private SiitActivitySettingBinding(@NonNull LinearLayout rootView,
      @NonNull EditText companyNameEtSearch, @NonNull ImageButton companyNameIbClear,
      @NonNull RecyclerView companyNameRecyclerview, @NonNull RelativeLayout companyNameRy) {
    this.rootView = rootView;
    this.companyNameEtSearch = companyNameEtSearch;
    this.companyNameIbClear = companyNameIbClear;
    this.companyNameRecyclerview = companyNameRecyclerview;
    this.companyNameRy = companyNameRy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiitActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiitActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.siit_activity_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiitActivitySettingBinding bind(@NonNull View rootView) {
    // Updated before every lookup so that the error after the labeled block reports the id that
    // failed.
    int id;
    missingId: {
      id = R.id.companyName_et_search;
      EditText companyNameEtSearch = rootView.findViewById(id);
      if (companyNameEtSearch == null) {
        break missingId;
      }

      id = R.id.companyName_ib_clear;
      ImageButton companyNameIbClear = rootView.findViewById(id);
      if (companyNameIbClear == null) {
        break missingId;
      }

      id = R.id.companyName_recyclerview;
      RecyclerView companyNameRecyclerview = rootView.findViewById(id);
      if (companyNameRecyclerview == null) {
        break missingId;
      }

      // Example: if the first three views exist but companyName_ry does not, id is
      // R.id.companyName_ry at the break and the message names it.
      id = R.id.companyName_ry;
      RelativeLayout companyNameRy = rootView.findViewById(id);
      if (companyNameRy == null) {
        break missingId;
      }

      return new SiitActivitySettingBinding((LinearLayout) rootView, companyNameEtSearch,
          companyNameIbClear, companyNameRecyclerview, companyNameRy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
