/*
 * Runs a subclass's run method on an AsyncTask background thread, with an optional non-cancelable
 * progress dialog around it. onPreExecute inflates the dialog view and, for modal tasks, builds
 * and shows the Dialog; doInBackground calls run and catches any Exception; onPostExecute reports
 * a caught exception through UIController and then dismisses the dialog. The caught exception is
 * shared between the background step and onPostExecute through the two caught-error fields.
 */
package com.quatelin.mdcclient.lib.tasks;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.quatelin.mdcclient.R;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.UIController;
import com.sun.lwuit.impl.android.LWUITActivity;

abstract public class AsyncTaskImpl extends AsyncTask<Void, Void, Void>
{
   private Dialog m_ProgressDialog = null;
   /**
    * Both this and m_CaughtThrowable are set to the same caught exception, or stay null if run
    * succeeded.
    */
   private Exception m_CaughtException = null;
   private Throwable m_CaughtThrowable = null;
   private String m_Title;
   private boolean m_IsModal;

   protected View m_ProgressDialogContentView = null;

   public AsyncTaskImpl(String title, boolean isModal)
   {
      m_Title = title;
      m_IsModal = isModal;
   }

   public AsyncTaskImpl()
   {
      this("", false);
   }

   @Override
   protected void onPreExecute()
   {
      // The view is inflated here, not in the constructor, so it belongs to whichever activity is
      // current when the task starts.
      m_ProgressDialogContentView = LWUITActivity.currentActivity.getLayoutInflater()
            .inflate( R.layout.progress_dialog, null, false );

      if ( m_IsModal )
      {
         RMLogger.getInstance().f( this, "calling on UiThread" );

         // When onPreExecute runs on the UI thread, runOnUiThread runs this at once, so the wait
         // loop below ends immediately.
         LWUITActivity.currentActivity.runOnUiThread( new Runnable()
         {
            @Override
            public void run()
            {
               m_ProgressDialog = new Dialog( LWUITActivity.currentActivity );
               m_ProgressDialog.setCancelable( false );
               m_ProgressDialog.setContentView( m_ProgressDialogContentView );
               if ( m_Title != null )
               {
                  m_ProgressDialog.setTitle( m_Title );
               }
            }
         } );
      }

      // For non-modal tasks the dialog stays null and this loop is skipped.
      while ( m_ProgressDialog == null && m_IsModal )
      {
         Thread.yield();
      }

      if ( m_ProgressDialog != null )
      {
         LWUITActivity.currentActivity.runOnUiThread( new Runnable()
         {
            @Override
            public void run()
            {
               if ( m_ProgressDialog != null )
               {
                  m_ProgressDialog.show();
               }
            }
         } );

      }
   }

   @Override
   protected Void doInBackground( Void... params )
   {
      // Only Exception is caught; an Error thrown by run is not stored here.
      try
      {
         run();
      }
      catch ( Exception e )
      {
         m_CaughtThrowable = e;
         m_CaughtException = e;
         // The stack trace is logged only when the error category is enabled in the logger's
         // flags.
         if ( ( RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR ) != 0L )
         {
            RMLogger.getInstance().log( this,
                  "Error during task execution\n" + UsefulTools.getExceptionStackTrace( e ),
                  RMLogger.DEBUG_CAT_ERROR );
         }
      }
      // On API level 13 or lower, onPostExecute is called here directly from the background
      // thread.
      if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2 )
      {
         onPostExecute( null );
      }
      return null;
   }

   @Override
   protected void onPostExecute( Void result )
   {
      // An exception whose getMessage() is null is shown by its toString().
      if ( getException() != null )
      {
         (getException()).printStackTrace();
         // new Exception("timeout") shows "timeout", while new NullPointerException() with no
         // message shows "java.lang.NullPointerException".
         UIController.getInstance().showException( "Task Error",
               ( getFailureMessage() != null ) ? getFailureMessage() : getException().toString() );
      }

      dismissProgressDialog();
   }

   protected void dismissProgressDialog()
   {
      if ( m_ProgressDialog != null )
      {
         RMLogger.getInstance().f( this, "calling dismissProgressDialog on on UiThread" );

         LWUITActivity.currentActivity.runOnUiThread( new Runnable()
         {
            @Override
            public void run()
            {
               if ( m_ProgressDialog != null )
               {
                  // A dialog that is not showing is left alone, so a second dismiss request
                  // becomes a no-op.
                  if ( !m_ProgressDialog.isShowing() )
                  {
                     return;
                  }
               }

               if ( m_ProgressDialog != null )
               {
                  m_ProgressDialog.dismiss();
               }
            }
         } );
      }
   }

   /**
    * Subclasses put their work here; any Exception it throws is caught and reported after the task
    * ends.
    */
   public abstract void run() throws Exception;

   public Exception getException()
   {
      return m_CaughtException;
   }

   /**
    * Returns null both when nothing was caught and when the caught exception has no message.
    */
   public String getFailureMessage()
   {
      return m_CaughtThrowable != null ? m_CaughtThrowable.getMessage() : null;
   }
}
