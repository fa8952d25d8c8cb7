/*
 * Fills three view fields of a MainActivity from a given root view as soon as it is constructed,
 * and sets them back to null on unbind. Unbind works only once, because a second call throws.
 */
package com.obmeno.freeappsnow;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // The quoted field name labels the error raised when the id is missing or the view has another
    // type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.recyclerViewApplications = Utils.findRequiredViewAsType(source, R.id.recyclerViewApplications, "field 'recyclerViewApplications'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes any repeated unbind fail the null check above.
    this.target = null;

    target.toolbar = null;
    target.progressBar = null;
    target.recyclerViewApplications = null;
  }
}
