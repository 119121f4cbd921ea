/*
 * Turns the activity_main layout into one object that holds a typed, final reference to each named
 * view, so callers reach the views through fields instead of looking them up by id. Work flows
 * from either inflate overload to bind, which searches the inflated tree for each id and passes
 * every view it finds to the private constructor. bind either returns a binding with every field
 * filled or throws, naming the first id it could not find. Fields are assigned once and never
 * change, so one binding stays tied to the single view tree it was built from.
 */
package com.obdero.subscriber.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdero.subscriber.R;

/**
 * getRoot here narrows the ViewBinding return type to NestedScrollView, so callers get the scroll
 * container without a cast.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Holds the top-level view that getRoot returns; it is the same object that the public root
   * field exposes.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Each public view field is non-null once the binding exists, because bind refuses to construct
   * the object when any lookup fails.
   */
  @NonNull
  public final TextView account;

  @NonNull
  public final EditText accountInput;

  @NonNull
  public final TextView company;

  @NonNull
  public final TextView greeting;

  @NonNull
  public final LinearLayout homePanel;

  @NonNull
  public final TextView inboxHeading;

  @NonNull
  public final TextView inboxNote;

  @NonNull
  public final LinearLayout inboxRows;

  @NonNull
  public final TextView internetStatus;

  @NonNull
  public final ImageView ispLogo;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final LinearLayout mainContainer;

  @NonNull
  public final TextView message;

  @NonNull
  public final Button notificationButton;

  @NonNull
  public final TextView notificationStatus;

  @NonNull
  public final Button portalButton;

  @NonNull
  public final TextView portalNote;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Button refreshButton;

  /**
   * Not found by id: bind fills it by casting the top-level view itself, so it is the same
   * instance as rootView.
   */
  @NonNull
  public final NestedScrollView root;

  @NonNull
  public final TextView statusDot;

  @NonNull
  public final EditText surnameInput;

  @NonNull
  public final TextView unlinkBeforeUninstallNote;

  @NonNull
  public final Button unlinkButton;

  @NonNull
  public final LinearLayout verificationPanel;

  @NonNull
  public final Button verifyButton;

  /**
   * Private so that every instance passes through bind's checks; it stores its arguments as given
   * and checks none of them.
   */
  private ActivityMainBinding(@NonNull NestedScrollView rootView, @NonNull TextView account,
      @NonNull EditText accountInput, @NonNull TextView company, @NonNull TextView greeting,
      @NonNull LinearLayout homePanel, @NonNull TextView inboxHeading, @NonNull TextView inboxNote,
      @NonNull LinearLayout inboxRows, @NonNull TextView internetStatus,
      @NonNull ImageView ispLogo, @NonNull TextView loadingText,
      @NonNull LinearLayout mainContainer, @NonNull TextView message,
      @NonNull Button notificationButton, @NonNull TextView notificationStatus,
      @NonNull Button portalButton, @NonNull TextView portalNote, @NonNull ProgressBar progress,
      @NonNull Button refreshButton, @NonNull NestedScrollView root, @NonNull TextView statusDot,
      @NonNull EditText surnameInput, @NonNull TextView unlinkBeforeUninstallNote,
      @NonNull Button unlinkButton, @NonNull LinearLayout verificationPanel,
      @NonNull Button verifyButton) {
    this.rootView = rootView;
    this.account = account;
    this.accountInput = accountInput;
    this.company = company;
    this.greeting = greeting;
    this.homePanel = homePanel;
    this.inboxHeading = inboxHeading;
    this.inboxNote = inboxNote;
    this.inboxRows = inboxRows;
    this.internetStatus = internetStatus;
    this.ispLogo = ispLogo;
    this.loadingText = loadingText;
    this.mainContainer = mainContainer;
    this.message = message;
    this.notificationButton = notificationButton;
    this.notificationStatus = notificationStatus;
    this.portalButton = portalButton;
    this.portalNote = portalNote;
    this.progress = progress;
    this.refreshButton = refreshButton;
    this.root = root;
    this.statusDot = statusDot;
    this.surnameInput = surnameInput;
    this.unlinkBeforeUninstallNote = unlinkBeforeUninstallNote;
    this.unlinkButton = unlinkButton;
    this.verificationPanel = verificationPanel;
    this.verifyButton = verifyButton;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // This is the view to pass to setContentView or to add to a parent.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params for the root element,
    // so the root's layout attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here, but passing parent still lets the inflater give the
    // root layout params from that parent. Attaching is then done by hand, so a true flag needs a
    // non-null parent or addView fails.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // When attachToParent is true, the root has already been added to the parent before bind runs,
    // so if bind throws, the view stays attached.
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id below.
    int id;
    // Each step stores the id before searching, so a break leaves id holding the view that failed.
    // For example, if inboxNote is absent, account through inboxRows are found, id becomes
    // R.id.inboxNote, and the code after the block reports that name.
    missingId: {
      id = R.id.account;
      // findChildViewById searches the descendants of rootView and returns a generic type. A view
      // with the right id but a different class would therefore fail with ClassCastException at
      // this assignment, not with the missing-id message.
      TextView account = ViewBindings.findChildViewById(rootView, id);
      if (account == null) {
        break missingId;
      }

      id = R.id.accountInput;
      EditText accountInput = ViewBindings.findChildViewById(rootView, id);
      if (accountInput == null) {
        break missingId;
      }

      id = R.id.company;
      TextView company = ViewBindings.findChildViewById(rootView, id);
      if (company == null) {
        break missingId;
      }

      id = R.id.greeting;
      TextView greeting = ViewBindings.findChildViewById(rootView, id);
      if (greeting == null) {
        break missingId;
      }

      id = R.id.homePanel;
      LinearLayout homePanel = ViewBindings.findChildViewById(rootView, id);
      if (homePanel == null) {
        break missingId;
      }

      id = R.id.inboxHeading;
      TextView inboxHeading = ViewBindings.findChildViewById(rootView, id);
      if (inboxHeading == null) {
        break missingId;
      }

      id = R.id.inboxNote;
      TextView inboxNote = ViewBindings.findChildViewById(rootView, id);
      if (inboxNote == null) {
        break missingId;
      }

      id = R.id.inboxRows;
      LinearLayout inboxRows = ViewBindings.findChildViewById(rootView, id);
      if (inboxRows == null) {
        break missingId;
      }

      id = R.id.internetStatus;
      TextView internetStatus = ViewBindings.findChildViewById(rootView, id);
      if (internetStatus == null) {
        break missingId;
      }

      id = R.id.ispLogo;
      ImageView ispLogo = ViewBindings.findChildViewById(rootView, id);
      if (ispLogo == null) {
        break missingId;
      }

      id = R.id.loadingText;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.mainContainer;
      LinearLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.notificationButton;
      Button notificationButton = ViewBindings.findChildViewById(rootView, id);
      if (notificationButton == null) {
        break missingId;
      }

      id = R.id.notificationStatus;
      TextView notificationStatus = ViewBindings.findChildViewById(rootView, id);
      if (notificationStatus == null) {
        break missingId;
      }

      id = R.id.portalButton;
      Button portalButton = ViewBindings.findChildViewById(rootView, id);
      if (portalButton == null) {
        break missingId;
      }

      id = R.id.portalNote;
      TextView portalNote = ViewBindings.findChildViewById(rootView, id);
      if (portalNote == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.refreshButton;
      Button refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      // No search is made for this one; the top-level view is cast directly. If that view is not a
      // NestedScrollView, a ClassCastException is thrown here rather than the missing-id
      // exception.
      NestedScrollView root = (NestedScrollView) rootView;

      id = R.id.statusDot;
      TextView statusDot = ViewBindings.findChildViewById(rootView, id);
      if (statusDot == null) {
        break missingId;
      }

      id = R.id.surnameInput;
      EditText surnameInput = ViewBindings.findChildViewById(rootView, id);
      if (surnameInput == null) {
        break missingId;
      }

      id = R.id.unlinkBeforeUninstallNote;
      TextView unlinkBeforeUninstallNote = ViewBindings.findChildViewById(rootView, id);
      if (unlinkBeforeUninstallNote == null) {
        break missingId;
      }

      id = R.id.unlinkButton;
      Button unlinkButton = ViewBindings.findChildViewById(rootView, id);
      if (unlinkButton == null) {
        break missingId;
      }

      id = R.id.verificationPanel;
      LinearLayout verificationPanel = ViewBindings.findChildViewById(rootView, id);
      if (verificationPanel == null) {
        break missingId;
      }

      id = R.id.verifyButton;
      Button verifyButton = ViewBindings.findChildViewById(rootView, id);
      if (verifyButton == null) {
        break missingId;
      }

      // Reached only when all 25 lookups returned non-null. The top-level view is cast again for
      // the rootView parameter, so rootView and root refer to the same object.
      return new ActivityMainBinding((NestedScrollView) rootView, account, accountInput, company,
          greeting, homePanel, inboxHeading, inboxNote, inboxRows, internetStatus, ispLogo,
          loadingText, mainContainer, message, notificationButton, notificationStatus, portalButton,
          portalNote, progress, refreshButton, root, statusDot, surnameInput,
          unlinkBeforeUninstallNote, unlinkButton, verificationPanel, verifyButton);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // shows a readable identifier instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends in this unchecked exception; no partial binding with null fields is ever
    // returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
