/*
 * Adds an optional progress dialog to a Task, built from the progress_dialog layout of the current
 * LWUIT activity. Every constructor stores its arguments and then calls init, which inflates the
 * dialog's content view and, for modal tasks only, posts creation of a non-cancelable Dialog to
 * the UI thread. onPreExecute shows that dialog, waiting first until the UI thread has created it,
 * and onFinished dismisses it after the Task's own finish handling. Non-modal tasks never get a
 * Dialog, so their show and dismiss calls do nothing, though showProgressBar still works on the
 * inflated view.
 */
package com.quatelin.mdcclient.lib.tasks;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;

import com.quatelin.mdcclient.R;
import com.quatelin.mdcclient.debug.RMLogger;
import com.sun.lwuit.impl.android.LWUITActivity;

public abstract class AndroidTaskImpl extends Task {
  public static final int ANDROID_TASK_IMPL_DIALOG_RETRY_LIMIT = 1000;
  /**
   * Set from the UI thread inside init's runnable; it stays null for non-modal tasks.
   */
  Dialog m_ProgressDialog = null;
  boolean m_isModal = false;
  protected String m_Title = "";
  protected View m_ProgressDialogContentView = null;

  public AndroidTaskImpl() {
    init();
  }

  /**
   * Title only, so m_isModal stays false and no dialog is built.
   */
  public AndroidTaskImpl(String title) {
    m_Title = title;
    init();
  }

  public AndroidTaskImpl(String title, boolean isModal) {
    m_Title = title;
    m_isModal = isModal;
    init();
  }

  public AndroidTaskImpl(boolean isModal) {
    m_isModal = isModal;
    init();
  }

  public void setTitle(String title) {
    m_Title = title;
  }

  /**
   * With max 100 the horizontal bar is shown and returned and the indeterminate one hidden; with 0
   * or a negative value the reverse happens. The bar's maximum is not set here.
   */
  public ProgressBar showProgressBar(int max) {
    ProgressBar progressBar = null;

    if (max > 0) {
      progressBar =
          (ProgressBar) m_ProgressDialogContentView.findViewById(R.id.progressBarIndeterminate);
      progressBar.setVisibility(View.GONE);
      progressBar =
          (ProgressBar) m_ProgressDialogContentView.findViewById(R.id.progressBarHorizontal);
      progressBar.setVisibility(View.VISIBLE);
    } else {
      progressBar =
          (ProgressBar) m_ProgressDialogContentView.findViewById(R.id.progressBarIndeterminate);
      progressBar.setVisibility(View.VISIBLE);
      ((ProgressBar) m_ProgressDialogContentView.findViewById(R.id.progressBarHorizontal))
          .setVisibility(View.GONE);
    }
    return progressBar;
  }

  /**
   * The constructors set m_isModal before calling this, which matters because the dialog is built
   * only when it is already true.
   */
  private void init() {
    m_ProgressDialogContentView =
        LWUITActivity.currentActivity
            .getLayoutInflater()
            .inflate(R.layout.progress_dialog, null, false);

    RMLogger.getInstance().f(this, "calling on on UiThread - unless Modal is false: " + m_isModal);

    if (m_isModal) {
      LWUITActivity.currentActivity.runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              m_ProgressDialog = new Dialog(LWUITActivity.currentActivity);
              m_ProgressDialog.setCancelable(false);
              m_ProgressDialog.setContentView(m_ProgressDialogContentView);
              // A null title leaves the dialog without a title.
              if (m_Title != null) {
                m_ProgressDialog.setTitle(m_Title);
              }
            }
          });
    }
  }

  @Override
  public void onPreExecute() {
    boolean hasLoadingDialog = m_ProgressDialog != null ? true : false;

    RMLogger.getInstance().f(this, "is our loading dialog present? " + hasLoadingDialog);
    showProgressDialog();
  }

  protected void showProgressDialog() {
    // Wait for the UI thread to create the modal dialog
    while (m_ProgressDialog == null && m_isModal) {
      Thread.yield();
    }
    // Non-modal tasks reach here with no dialog and show nothing.
    if (m_ProgressDialog != null) {
      LWUITActivity.currentActivity.runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              // Checked again because the field is read later on the UI thread, not when the
              // runnable is posted.
              if (m_ProgressDialog != null) {
                m_ProgressDialog.show();
              }
            }
          });
    }
  }

  protected void dismissProgressDialog() {
    if (m_ProgressDialog != null) {
      LWUITActivity.currentActivity.runOnUiThread(
          () -> {
            if (m_ProgressDialog != null) {
              m_ProgressDialog.dismiss();
            }
          });
    }
  }

  public View getDialogView() {
    return m_ProgressDialogContentView;
  }

  /**
   * The Task's finish handling runs before the dialog is asked to close.
   */
  @Override
  public void onFinished() {
    super.onFinished();
    dismissProgressDialog();
  }
}
