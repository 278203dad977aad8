/*
 * Ties the LinearLayout root of layout item_companyname to typed fields: itemCmLy, which is the
 * root itself, and the TextViews item_cm_name and item_cm_url. inflate builds the tree and hands
 * it to bind. bind finds the two TextViews by id and throws, naming the first one that is missing.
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

public final class ItemCompanynameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the same object as rootView, so getRoot() and itemCmLy refer to the same view.
   */
  @NonNull
  public final LinearLayout itemCmLy;

  @NonNull
  public final TextView itemCmName;

  @NonNull
  public final TextView itemCmUrl;

  private ItemCompanynameBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout itemCmLy,
      @NonNull TextView itemCmName, @NonNull TextView itemCmUrl) {
    this.rootView = rootView;
    this.itemCmLy = itemCmLy;
    this.itemCmName = itemCmName;
    this.itemCmUrl = itemCmUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCompanynameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCompanynameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_companyname, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCompanynameBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast rather than looked up, so no id is checked for it. A root that is not a
      // LinearLayout throws ClassCastException before either TextView lookup.
      LinearLayout itemCmLy = (LinearLayout) rootView;

      id = R.id.item_cm_name;
      TextView itemCmName = rootView.findViewById(id);
      if (itemCmName == null) {
        break missingId;
      }

      // Reached only after item_cm_name was found; if item_cm_url is then missing, id names it in
      // the thrown message.
      id = R.id.item_cm_url;
      TextView itemCmUrl = rootView.findViewById(id);
      if (itemCmUrl == null) {
        break missingId;
      }

      return new ItemCompanynameBinding((LinearLayout) rootView, itemCmLy, itemCmName, itemCmUrl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
