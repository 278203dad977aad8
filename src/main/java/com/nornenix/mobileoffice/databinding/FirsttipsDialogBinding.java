/*
 * Ties the RelativeLayout root of layout firsttips_dialog to typed fields for four TextViews and
 * one plain View, firstview_line. inflate builds the tree and hands it to bind, which looks up
 * five ids in order: agree, cancel, content, title, then line. The first missing id throws a
 * NullPointerException naming it. Otherwise all five children and the root are stored in final
 * fields.
 */
package com.nornenix.mobileoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nornenix.mobileoffice.R;

public final class FirsttipsDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView firsttvAgree;

  @NonNull
  public final TextView firsttvCancel;

  @NonNull
  public final TextView firsttvContent;

  @NonNull
  public final TextView firsttvTitle;

  /**
   * Typed as a plain View, so any widget class carrying the firstview_line id is accepted. The
   * TextView fields instead need a TextView or subclass under their ids, or the assignment in bind
   * throws ClassCastException.
   */
  @NonNull
  public final View firstviewLine;

  private FirsttipsDialogBinding(@NonNull RelativeLayout rootView, @NonNull TextView firsttvAgree,
      @NonNull TextView firsttvCancel, @NonNull TextView firsttvContent,
      @NonNull TextView firsttvTitle, @NonNull View firstviewLine) {
    this.rootView = rootView;
    this.firsttvAgree = firsttvAgree;
    this.firsttvCancel = firsttvCancel;
    this.firsttvContent = firsttvContent;
    this.firsttvTitle = firsttvTitle;
    this.firstviewLine = firstviewLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FirsttipsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FirsttipsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachment is off in this call, parent only shapes the root's layout parameters; the
    // addView below does the attaching.
    View root = inflater.inflate(R.layout.firsttips_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FirsttipsDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.firsttv_agree;
      TextView firsttvAgree = rootView.findViewById(id);
      if (firsttvAgree == null) {
        break missingId;
      }

      id = R.id.firsttv_cancel;
      TextView firsttvCancel = rootView.findViewById(id);
      if (firsttvCancel == null) {
        break missingId;
      }

      id = R.id.firsttv_content;
      TextView firsttvContent = rootView.findViewById(id);
      if (firsttvContent == null) {
        break missingId;
      }

      id = R.id.firsttv_title;
      TextView firsttvTitle = rootView.findViewById(id);
      if (firsttvTitle == null) {
        break missingId;
      }

      id = R.id.firstview_line;
      View firstviewLine = rootView.findViewById(id);
      if (firstviewLine == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null; the cast needs a RelativeLayout
      // root.
      return new FirsttipsDialogBinding((RelativeLayout) rootView, firsttvAgree, firsttvCancel,
          firsttvContent, firsttvTitle, firstviewLine);
    }
    // getResourceName turns the failed id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
