package com.quatelin.mdcclient.ui.driver.tasks;

import android.app.ProgressDialog;

import com.sun.lwuit.impl.android.LWUITActivity;

/**
 * Base task type for use with the threads we get through LWUIT. Creates a modal progress dialog when constructed as modal.
 * 
 */
public abstract class AndroidTaskImpl extends Task
{
   /**
    * Caps the spin in onFinished at 1001 checks, counting from 1000 down to 0.
    */
   public static final int ANDROID_TASK_IMPL_DIALOG_RETRY_LIMIT = 1000;
   /**
    * Modal progress dialog for when one of these tasks is running on our thread.
    */
   ProgressDialog m_ProgressDialog = null;

   /** true for a modal class, false otherwise */
   boolean m_isModal = false;

   private String m_Title;

   /**
    * Constructs a non-modal task
    */
   public AndroidTaskImpl()
   {
      // Non-modal, so init creates no progress dialog.
      init();
   }

   /**
    * Constructs a non-modal task with a Title
    * 
    * @param title
    *           the Title to display for the Modal Progress Dialog
    */
   public AndroidTaskImpl(String title)
   {
      // The title is stored, but with modality false no dialog is created to show it.
      m_Title = title;
      init();
   }

   /**
    * Constructs a task
    * 
    * @param isModal
    *           true for a modal class, false otherwise
    */
   public AndroidTaskImpl(boolean isModal)
   {
      m_isModal = isModal;
      init();
   }

   /**
    * Constructs a task with the provided modality and title
    * 
    * @param title
    *           the Title to display for the Modal Progress Dialog
    * @param isModal
    *           true for a modal class, false otherwise
    */
   public AndroidTaskImpl(String title, boolean isModal)
   {
      m_Title = title;
      m_isModal = isModal;
      init();
   }

   /**
    * Read when the UI-thread code in init runs, so it can still reach a dialog that has not been
    * built yet.
    */
   public void setTitle(String title)
   {
      m_Title = title;
   }

   /**
    * Sets up the progress dialog if we're in modal mode.
    */
   private void init()
   {
      // The dialog is built on the UI thread later on, so m_ProgressDialog can still be null when
      // the constructor returns.
      if (m_isModal)
      {
         LWUITActivity.currentActivity.runOnUiThread(new Runnable()
         {
            @Override
            public void run()
            {
               m_ProgressDialog = new ProgressDialog(LWUITActivity.currentActivity);
               m_ProgressDialog.setCancelable(false);
               m_ProgressDialog.setIndeterminate(true);
               if (null != m_Title)
               {
                  m_ProgressDialog.setTitle(m_Title);
               }
            }
         });
      }
   }

   @Override
   public void onPreExecute()
   {
      // Modality is checked on the calling thread; the dialog is shown on the UI thread once built.
      if (m_isModal)
      {
         LWUITActivity.currentActivity.runOnUiThread(new Runnable()
         {
            @Override
            public void run()
            {
               int retryCounter = AndroidTaskImpl.ANDROID_TASK_IMPL_DIALOG_RETRY_LIMIT;
               while (m_ProgressDialog == null && retryCounter >= 0)
               {
                  retryCounter--;
               }
               m_ProgressDialog.show();
            }

         });
      }
   }

   @Override
   public void onFinished()
   {
      // The base class finishes first; the dialog is then closed on the UI thread.
      super.onFinished();
      if (m_isModal)
      {
         LWUITActivity.currentActivity.runOnUiThread(new Runnable()
         {
            @Override
            public void run()
            {
               int retryCounter = AndroidTaskImpl.ANDROID_TASK_IMPL_DIALOG_RETRY_LIMIT;
               // Waits, by spinning on the UI thread, for the dialog to report it is showing
               // before dismissing it.
               while (!m_ProgressDialog.isShowing() && retryCounter >= 0)
               {
                  retryCounter--;
               }
               // dismiss is called only if the dialog is showing, so a dialog that never showed is
               // left alone.
               if (m_ProgressDialog.isShowing())
               {
                  m_ProgressDialog.dismiss();
               }
            }
         });
      }
   }
}
