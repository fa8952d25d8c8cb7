/*
 * Connects each field of an ApplicationAdapter.ApplicationViewHolder to a view in its row layout
 * and later clears them. The constructor looks up every view by id under the given source view and
 * assigns it, so the holder's fields are usable as soon as construction returns. unbind then sets
 * them all to null and may be called only once per instance.
 */
package com.obmeno.freeappsnow.adapter;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmeno.freeappsnow.R;

public class ApplicationAdapter$ApplicationViewHolder_ViewBinding implements Unbinder {
  private ApplicationAdapter.ApplicationViewHolder target;

  public ApplicationAdapter$ApplicationViewHolder_ViewBinding(ApplicationAdapter.ApplicationViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the source tree or the view is not of the given
    // class, and the quoted field name is what that error reports.
    target.cardViewApplication = Utils.findRequiredViewAsType(source, R.id.cardViewApplication, "field 'cardViewApplication'", CardView.class);
    target.applicationIcon = Utils.findRequiredViewAsType(source, R.id.applicationIcon, "field 'applicationIcon'", ImageView.class);
    target.applicationTitle = Utils.findRequiredViewAsType(source, R.id.applicationTitle, "field 'applicationTitle'", TextView.class);
    target.applicationDeveloper = Utils.findRequiredViewAsType(source, R.id.applicationDeveloper, "field 'applicationDeveloper'", TextView.class);
    target.applicationPrice = Utils.findRequiredViewAsType(source, R.id.applicationPrice, "field 'applicationPrice'", Button.class);
    target.applicationAdsInApp = Utils.findRequiredViewAsType(source, R.id.applicationAdsInApp, "field 'applicationAdsInApp'", TextView.class);
    target.applicationStars = Utils.findRequiredViewAsType(source, R.id.applicationStars, "field 'applicationStars'", TextView.class);
    target.applicationDownloads = Utils.findRequiredViewAsType(source, R.id.applicationDownloads, "field 'applicationDownloads'", TextView.class);
    target.applicationTime = Utils.findRequiredViewAsType(source, R.id.applicationTime, "field 'applicationTime'", TextView.class);
  }

  @Override
  public void unbind() {
    ApplicationAdapter.ApplicationViewHolder target = this.target;
    // A second unbind fails here, because the target reference is dropped before the fields are
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardViewApplication = null;
    target.applicationIcon = null;
    target.applicationTitle = null;
    target.applicationDeveloper = null;
    target.applicationPrice = null;
    target.applicationAdsInApp = null;
    target.applicationStars = null;
    target.applicationDownloads = null;
    target.applicationTime = null;
  }
}
