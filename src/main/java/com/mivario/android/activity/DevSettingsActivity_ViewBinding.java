/*
 * ButterKnife binding for DevSettingsActivity. The constructor finds the three EditText fields and
 * the update button in the view tree and wires the button to resetServerIPs. unbind undoes all of
 * this. The one-argument constructor searches the activity's decor view.
 */
package com.mivario.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivario.android.R;

public class DevSettingsActivity_ViewBinding implements Unbinder {
  private DevSettingsActivity target;

  private View view2131755188;

  @UiThread
  public DevSettingsActivity_ViewBinding(DevSettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DevSettingsActivity_ViewBinding(final DevSettingsActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type, and the message
    // names the field.
    target.serverIP = Utils.findRequiredViewAsType(source, R.id.server_ip_text, "field 'serverIP'", EditText.class);
    target.domainName = Utils.findRequiredViewAsType(source, R.id.domain_name_text, "field 'domainName'", EditText.class);
    target.qiniuDomain = Utils.findRequiredViewAsType(source, R.id.qiniu_address_domain_text, "field 'qiniuDomain'", EditText.class);
    view = Utils.findRequiredView(source, R.id.update_appconfig_button, "method 'resetServerIPs'");
    // Kept so unbind can remove the click listener later.
    view2131755188 = view;
    // The debouncing listener drops repeated clicks that arrive before the first one has been
    // handled, so rapid taps run resetServerIPs once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetServerIPs();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DevSettingsActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be released together with the activity.
    target.serverIP = null;
    target.domainName = null;
    target.qiniuDomain = null;

    view2131755188.setOnClickListener(null);
    view2131755188 = null;
  }
}
