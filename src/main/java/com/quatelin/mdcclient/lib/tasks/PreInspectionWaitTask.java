/*
 * Runs as a foreground task. It reads the pre-inspection list setting and the prompts list from
 * the configuration data, waits until the prompts list is non-null, then builds a PromptBook from
 * that setting and shows it in a PromptPane starting at 1.
 */
package com.quatelin.mdcclient.lib.tasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.lib.objects.prompts.PromptBook;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.panes.PromptPane;

/**
 * Waits until the prompts list is loaded, then shows the pre-inspection prompts.
 */
public class PreInspectionWaitTask extends AndroidTaskImpl {

  
  public PreInspectionWaitTask() {
    super("Waiting for prompts.  Please wait.", true);
  }
  
  @Override
  public void execute() throws Exception {
    String preinspectionFlag = MainAnchorPoint.getAnchor().getConfigData().getPreInspectionList();
    PromptsListItem[] preInspList =  MainAnchorPoint.getAnchor().getConfigData().getPromptsList();
    // Yields between reads with no sleep or time limit, so it spins until another thread fills in
    // the prompts list. The list itself is only tested for null and is not used.
    while (preInspList == null) {
      Thread.yield();
      preInspList =  MainAnchorPoint.getAnchor().getConfigData().getPromptsList();
    }
    PromptBook book = new PromptBook(preinspectionFlag);
    UIController.getInstance().show(new PromptPane(book, 1));
  }
  

}
