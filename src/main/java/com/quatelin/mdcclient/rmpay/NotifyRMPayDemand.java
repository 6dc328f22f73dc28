/*
 * Extends the pay-driver notifier with two static helpers. One chooses the next prompt or
 * departure screen for an endpoint from whether it is a pickup and from its status. The other
 * splits a comma-separated fare message and rewrites its third field from a decimal amount into
 * whole cents.
 */
package com.quatelin.mdcclient.rmpay;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.interfaces.NotifyOthers;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.objects.WirelessClientException;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.panes.DeparturePane;
import com.quatelin.mdcclient.ui.components.containers.panes.PromptPane;

/**
 * This class just communicates to the Payment driver.
 */
public class NotifyRMPayDemand extends NotifyRMPay implements NotifyOthers
{
    /**
     * Each instance gets its own reference to the shared RMLogger singleton.
     */
    RMLogger logger = RMLogger.getInstance();

    public NotifyRMPayDemand() throws WirelessClientException
    {
        super();
    }

    public NotifyRMPayDemand(MUW_RecordManager a_muwRecordManager)
    {
        super(a_muwRecordManager);
    }

    /**
     * Status 2 selects the depart prompts and status 1 the arrive prompts, for pickups and
     * drop-offs alike. A non-empty prompt string opens a PromptPane, and an empty one goes
     * straight to a DeparturePane. Any other status shows nothing.
     */
    private static void showNextScreen(ManifestUnitOfWorkDO muowdo, AddressDO endPoint)
    {

        if (endPoint.isPickup())
        {
            if (endPoint.getStatus() == 2)
            {
                if (!muowdo.getPickUpDepartPromptsString().equals(""))
                {
                    UIController.getInstance().show(new PromptPane(muowdo, muowdo.getPickUpDepartPromptsString(), endPoint));
                }
                else
                {
                    UIController.getInstance().show(new DeparturePane(muowdo, endPoint));
                }
            }
            else if (endPoint.getStatus() == 1)
            {
                if (!muowdo.getPickUpArrivePromptsString().equals(""))
                {
                    UIController.getInstance().show(new PromptPane(muowdo, muowdo.getPickUpArrivePromptsString(), endPoint));
                }
                else
                {
                    UIController.getInstance().show(new DeparturePane(muowdo, endPoint));
                }
            }
        }
        else
        {
            if (endPoint.getStatus() == 2)
            {
                if (!muowdo.getDropOffDepartPromptsString().equals(""))
                {
                    UIController.getInstance().show(new PromptPane(muowdo, muowdo.getDropOffDepartPromptsString(), endPoint));
                }
                else
                {
                    UIController.getInstance().show(new DeparturePane(muowdo, endPoint));
                }
            }
            else if (endPoint.getStatus() == 1)
            {
                if (!muowdo.getDropoffArrivePromptsString().equals(""))
                {
                    UIController.getInstance().show(new PromptPane(muowdo, muowdo.getDropoffArrivePromptsString(), endPoint));
                } else {
                    UIController.getInstance().show(new DeparturePane(muowdo, endPoint));
                }
            }
        }
    }

    /**
     * Example: the message a,b,12.5,c becomes the array a, b, 1250, c. A message with fewer than
     * three fields throws ArrayIndexOutOfBoundsException, and a non-numeric third field throws
     * NumberFormatException.
     */
    private static String[] translateFareMessage(String muwMessage)
    {
        // We need to move the decimal place of the fare (third field) 2 to the right to get cents.
        String[] messageArray = muwMessage.split(",");
        messageArray[2] = Integer.toString((int) Math.round(Double.parseDouble(messageArray[2]) * 100.0));
        return messageArray;
    }

}
