/*
 * Holds typed references to the registration screen's views: name, email, phone and password
 * fields, a country code picker, a terms checkbox, a register button, a Facebook LoginButton, a
 * Google SignInButton and two plain Buttons. inflate builds the layout and passes its root to
 * bind. bind resolves seventeen child ids in a fixed order and constructs the object only when all
 * of them are found. Every field is final and non-null afterwards, pointing at the same views the
 * layout tree holds.
 */
package net.midemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.SignInButton;
import com.google.android.material.appbar.AppBarLayout;
import com.hbb20.CountryCodePicker;

import net.midemex.R;

public final class ActivityRegisterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The capitalised name matches the layout id R.id.FrameLayoutFacebook, so it reads like a type
   * name but is an instance field.
   */
  @NonNull
  public final FrameLayout FrameLayoutFacebook;

  @NonNull
  public final FrameLayout FrameLayoutGmail;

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

  /**
   * fbButton and gmailButton are plain Buttons, separate from the library widgets loginButton and
   * signInButton; bind needs all four to be present.
   */
  @NonNull
  public final Button fbButton;

  @NonNull
  public final Button gmailButton;

  /**
   * LoginButton and SignInButton come from the Facebook login and Google Play services libraries,
   * which must be available to compile this class.
   */
  @NonNull
  public final LoginButton loginButton;

  @NonNull
  public final TextView orText;

  @NonNull
  public final SignInButton signInButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtRegisterAdvise;

  /**
   * Private, so instances come only from bind after every lookup has returned non-null; nothing
   * here re-checks the arguments.
   */
  private ActivityRegisterBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout FrameLayoutFacebook, @NonNull FrameLayout FrameLayoutGmail,
      @NonNull AppBarLayout appbar, @NonNull Button btnRegister, @NonNull CheckBox chkTerms,
      @NonNull CountryCodePicker dddCCP, @NonNull EditText edtRegisterEmail,
      @NonNull EditText edtRegisterMobilePhone, @NonNull EditText edtRegisterName,
      @NonNull EditText edtRegisterPassword, @NonNull Button fbButton, @NonNull Button gmailButton,
      @NonNull LoginButton loginButton, @NonNull TextView orText,
      @NonNull SignInButton signInButton, @NonNull Toolbar toolbar,
      @NonNull TextView txtRegisterAdvise) {
    this.rootView = rootView;
    this.FrameLayoutFacebook = FrameLayoutFacebook;
    this.FrameLayoutGmail = FrameLayoutGmail;
    this.appbar = appbar;
    this.btnRegister = btnRegister;
    this.chkTerms = chkTerms;
    this.dddCCP = dddCCP;
    this.edtRegisterEmail = edtRegisterEmail;
    this.edtRegisterMobilePhone = edtRegisterMobilePhone;
    this.edtRegisterName = edtRegisterName;
    this.edtRegisterPassword = edtRegisterPassword;
    this.fbButton = fbButton;
    this.gmailButton = gmailButton;
    this.loginButton = loginButton;
    this.orText = orText;
    this.signInButton = signInButton;
    this.toolbar = toolbar;
    this.txtRegisterAdvise = txtRegisterAdvise;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed so that the returned view is the layout root that bind expects, not
    // the parent.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    // A true attachToParent with a null parent fails at this addView call, before any view is
    // bound.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      id = R.id.FrameLayoutFacebook;
      FrameLayout FrameLayoutFacebook = ViewBindings.findChildViewById(rootView, id);
      if (FrameLayoutFacebook == null) {
        break missingId;
      }

      id = R.id.FrameLayoutGmail;
      FrameLayout FrameLayoutGmail = ViewBindings.findChildViewById(rootView, id);
      if (FrameLayoutGmail == null) {
        break missingId;
      }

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

      id = R.id.fbButton;
      Button fbButton = ViewBindings.findChildViewById(rootView, id);
      if (fbButton == null) {
        break missingId;
      }

      id = R.id.gmailButton;
      Button gmailButton = ViewBindings.findChildViewById(rootView, id);
      if (gmailButton == null) {
        break missingId;
      }

      // Lookup order decides which id is reported: with login_button and toolbar both missing, the
      // message names login_button.
      id = R.id.login_button;
      LoginButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.orText;
      TextView orText = ViewBindings.findChildViewById(rootView, id);
      if (orText == null) {
        break missingId;
      }

      id = R.id.sign_in_button;
      SignInButton signInButton = ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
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

      // rootView is cast only here, so a root that is not a RelativeLayout passes all seventeen
      // lookups and then fails with ClassCastException.
      return new ActivityRegisterBinding((RelativeLayout) rootView, FrameLayoutFacebook,
          FrameLayoutGmail, appbar, btnRegister, chkTerms, dddCCP, edtRegisterEmail,
          edtRegisterMobilePhone, edtRegisterName, edtRegisterPassword, fbButton, gmailButton,
          loginButton, orText, signInButton, toolbar, txtRegisterAdvise);
    }
    // The failing id is turned into its package:type/name resource name, so the exception states
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
