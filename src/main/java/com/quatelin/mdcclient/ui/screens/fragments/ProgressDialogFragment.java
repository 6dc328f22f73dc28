package com.quatelin.mdcclient.ui.screens.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.quatelin.mdcclient.R;
import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.debug.RMLogger;

/**
 * Progress dialog fragment. The static m_Instance and m_Title belong to whichever instance was
 * created last, and every object shares them.
 */
public class ProgressDialogFragment extends DialogFragment
{
  private static ProgressDialogFragment m_Instance = null;
  
  private static final String TITLE = "title";
  private static String m_Title;   

  /**
   * Creates a new instance with the given title
   * @param title the title of the dialog
   * @return the new instance
   */
  public static ProgressDialogFragment newInstance(String title)
  { 
    // 0x100 and 256 are the same bit, so this logs only when that bit is set in DEBUG_FLAG.
    if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L)
      RMLogger.logOutput(ProgressDialogFragment.class.getSimpleName(),
                         "Creating a new instance of " + ProgressDialogFragment.class.getSimpleName() + 
                         " with title: " + title, 
                         RMLogger.DEBUG_CAT_FLOW);
    
    m_Instance = new ProgressDialogFragment();
    Bundle args = new Bundle();
    // Static, so each new instance replaces the title that every instance logs.
    m_Title     = title;
    // The title also goes into the arguments bundle, which is what onCreateDialog reads. Android
    // keeps fragment arguments when it recreates the fragment.
    args.putString(TITLE, title);
    m_Instance.setArguments(args);
    return m_Instance;
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    // Use the Builder class for convenient dialog construction
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    
    builder.setView(getActivity().getLayoutInflater().inflate(R.layout.main, null));
    Dialog dialog = builder.create();
    dialog.setTitle(getArguments().getString(TITLE));
    return dialog;
  }
    
  /**
   * Removes a progress bar from the view.
   */
  public void cancelDialog()
  {
    // getDialog() is null until onCreateDialog has run, so cancelling before show() only logs.
    Dialog dialog = getDialog();
    
    // Is the dialog initialized and does it exist?
    if (m_Instance != null && dialog != null)
    {      
      if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L)
        RMLogger.logOutput(getClass().getSimpleName(), "Instance " 
                                                     + m_Title 
                                                     + " is closing " 
                                                     + getTag() 
                                                     + " dialog.",
                           RMLogger.DEBUG_CAT_FLOW);
      dialog.cancel();
    }
    else
    {
      if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L)
        RMLogger.logOutput(getClass().getSimpleName(), 
                           "Attempted to cancel an uninitialized dialog.",
                           RMLogger.DEBUG_CAT_FLOW);
    }
  }
  
  /**
   * Shows the dialog box with a progress indicator.
   * 
   * Meant to be used instead of showing using the FragmentManager because then you would have to get the support fragment manager
   * 
   * @param tag the tag of the Fragment
   */
  public void show(String tag)
  {
    if(m_Instance == null || getArguments() == null)
    {
      if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L)
        RMLogger.logOutput(getClass().getSimpleName(),
                           "Attempting to show an uninitialized dialog with tag: " + tag + ". Initializing a new instance using the tag as the title.",
                           RMLogger.DEBUG_CAT_FLOW);
      // This object takes the new instance's arguments when it has none, and is stored as the shown instance.
      ProgressDialogFragment created = newInstance(tag);
      if(getArguments() == null)
        setArguments(created.getArguments());
      m_Instance = this;
    }
    // The activity must be a FragmentActivity, or this cast throws.
    super.show(((FragmentActivity)RMMobile.getInstance().getAndroidActivity()).getSupportFragmentManager(), tag);
    
    if((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L)
      RMLogger.logOutput(getClass().getSimpleName(), "Instance " 
                                                   + m_Title 
                                                   + " is showing " 
                                                   + tag 
                                                   + " dialog.",
                         RMLogger.DEBUG_CAT_FLOW);
  }
  
  /**
   * Returns whether or not the dialog is currently visible
   * @return whether or not the item is showing
   */
  public boolean isShowing()
  {
    // Checks the shared static instance, then this object's own dialog.
    if(m_Instance != null && getDialog() != null)
      return getDialog().isShowing();
    
    return false;
  }
}
