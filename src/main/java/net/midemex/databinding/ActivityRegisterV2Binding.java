/*
 * Holds typed references to a registration layout that has the form fields, country code picker,
 * terms checkbox and register button but none of the social sign-in widgets of the other
 * registration binding. inflate builds the layout and hands its root to bind, which checks ten ids
 * in a fixed order. The object is constructed only when all ten are found, so every public field
 * is non-null on an instance.
 */
package net.midemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.hbb20.CountryCodePicker;

import net.midemex.R;

public final class ActivityRegisterV2Binding implements ViewBinding {
  /**
   * Private and reached through getRoot, whose RelativeLayout return type saves callers a cast
   * from View.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final Button btnRegister;

  @NonNull
  public final CheckBox chkTerms;

  @NonNull
  public final CountryCodePicker dddCCP;

  @NonNull
  public final EditText edtRegisterEmail;

  @NonNull
  public final EditText edtRegisterMobilePhone;

  @NonNull
  public final EditText edtRegisterName;

  @NonNull
  public final EditText edtRegisterPassword;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtRegisterAdvise;

  /**
   * Private, so only bind creates instances, and only after confirming that each view exists.
   */
  private ActivityRegisterV2Binding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull Button btnRegister, @NonNull CheckBox chkTerms, @NonNull CountryCodePicker dddCCP,
      @NonNull EditText edtRegisterEmail, @NonNull EditText edtRegisterMobilePhone,
      @NonNull EditText edtRegisterName, @NonNull EditText edtRegisterPassword,
      @NonNull Toolbar toolbar, @NonNull TextView txtRegisterAdvise) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.btnRegister = btnRegister;
    this.chkTerms = chkTerms;
    this.dddCCP = dddCCP;
    this.edtRegisterEmail = edtRegisterEmail;
    this.edtRegisterMobilePhone = edtRegisterMobilePhone;
    this.edtRegisterName = edtRegisterName;
    this.edtRegisterPassword = edtRegisterPassword;
    this.toolbar = toolbar;
    this.txtRegisterAdvise = txtRegisterAdvise;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterV2Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is returned unattached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed so that the inflater hands back the layout root; a true
    // attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_register_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterV2Binding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      // The order of these checks sets the reported id: if chkTerms and txtRegisterAdvise are both
      // missing, the message names chkTerms.
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.btnRegister;
      Button btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.chkTerms;
      CheckBox chkTerms = ViewBindings.findChildViewById(rootView, id);
      if (chkTerms == null) {
        break missingId;
      }

      id = R.id.dddCCP;
      CountryCodePicker dddCCP = ViewBindings.findChildViewById(rootView, id);
      if (dddCCP == null) {
        break missingId;
      }

      id = R.id.edtRegisterEmail;
      EditText edtRegisterEmail = ViewBindings.findChildViewById(rootView, id);
      if (edtRegisterEmail == null) {
        break missingId;
      }

      id = R.id.edtRegisterMobilePhone;
      EditText edtRegisterMobilePhone = ViewBindings.findChildViewById(rootView, id);
      if (edtRegisterMobilePhone == null) {
        break missingId;
      }

      id = R.id.edtRegisterName;
      EditText edtRegisterName = ViewBindings.findChildViewById(rootView, id);
      if (edtRegisterName == null) {
        break missingId;
      }

      id = R.id.edtRegisterPassword;
      EditText edtRegisterPassword = ViewBindings.findChildViewById(rootView, id);
      if (edtRegisterPassword == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtRegisterAdvise;
      TextView txtRegisterAdvise = ViewBindings.findChildViewById(rootView, id);
      if (txtRegisterAdvise == null) {
        break missingId;
      }

      // rootView is cast only after all ten lookups, so a non-RelativeLayout root fails here with
      // ClassCastException rather than a missing-view error.
      return new ActivityRegisterV2Binding((RelativeLayout) rootView, appbar, btnRegister, chkTerms,
          dddCCP, edtRegisterEmail, edtRegisterMobilePhone, edtRegisterName, edtRegisterPassword,
          toolbar, txtRegisterAdvise);
    }
    // getResourceName gives the failing id's full name for the message, and throwing keeps partly
    // bound instances from reaching callers.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
