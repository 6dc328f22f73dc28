package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;

/**
 *
 * A ManifestUnitOfWorkEvent object is a member of complex object that models Manifest Unit Of Work Flow.
 * It represents action performed by Driver while processing Manifest Unit of Work.
 */
public class ManifestUnitOfWorkEvent extends BaseInfo
{
    //##### Constants #####
    /**
     * Driver arrival to pickup location of Leg.
     */
    public final static int EVENT_KIND_ARRIVE = 1;
    /**
     * Driver departed from pickup location of Leg.
     */
    public final static int EVENT_KIND_DEPART = 2;
    /**
     * Request for no show for Leg.
     */
    public final static int EVENT_KIND_NOSHOW = 3;
    /**
     * Report an extra button event.
     */
    public final static int EVENT_KIND_EXTRA_BUTTON = 4;
    /**
     * Cancel no show request for Leg.
     */
    public final static int EVENT_KIND_CANCEL_NOSHOW_REQUEST = 5;
    /**
     * Auto-Depart.
     */
    public final static int EVENT_KIND_AUTO_DEPART = 6;
    /**
     * Driver notifies that he is opting in a Multi Fare event.
     */
    public final static int MACKIND_DRIVER_OPT_IN = 7;
    /**
     * Driver notifies that he is opting out a Multi Fare event.
     */
    public final static int MACKIND_DRIVER_OPT_OUT = 8;

    /**
     * Flag to indicate that the unit of work event info exists at the second half of a split manifest entry.
     */
    public final static int PERTAINS_TO_SECOND_MANIFEST_LINE = 0x0001;

    /**
     * Flags to indicate that the entry occurence occured INSIDE or OUTSIDE the circle zone.
     */
    public final static int EVENT_FLAG_INSIDE_CIRCLE  = 0x0002;      /* event occured inside the circle zone.  */
    public final static int EVENT_FLAG_OUTSIDE_CIRCLE = 0x0004;      /* event occured outside the circle zone. */

    /**
     * Defer Fare payment until Dropoff.
     */
    public final static int FARE_DEFERRED_TO_DROPOFF  = 0x0020;

    //##### Attributes #####
    private int m_MUWKind = 0;                                          //  Leg or Stop.
    private int m_MUWID = 0;                                            //  Leg or Stop ID.
    private int m_EventKind = 0;                                        //  Driver activities...
    private int m_EventFlags = 0;                                       //  FLAGS....
    public String m_EventContext = null;                                //  Context of the event.
    public String m_PaymentTypeID = null;                               //  Denotes FareTypeId chosen by the driver while processing Manifest UOW.
    public String m_AmountCollected = null;                             //  Amount collected by the driver as fare payment for a leg.
    public String m_NumAttendants = null;                               //  The number of attendants of an MUW.
    public String m_NumGuests = null;                                   //  The number of guests of an MUW.
    public String m_NumSvcAnimals = null;                               //  The number of service animals of an MUW.
    public PromptsListItem[] m_Prompts = null;                          //  An array of prompt/answer pair entered by the user.
    private int[] m_PaymentTypeIDs = null;                              //  An array of PaymentTypeIDs.
    private String[] m_AmountedColl = null;                             //  An array of AmountColleced corresponding to PaymentTypeIDs.
    private String[] m_AccountNumbers = null;                           //  An array of AccountNumbers corresponding to PaymentTypeIDs.
    private String[] m_SwipeCodes = null;                               //  An array of SwipeCodes corresponding to AccountNumbers.

    //##### Construction #####
    /**
     * Constructor that instantiates a ManifestUnitOfWorkEvent object with initial member values.
     */
    public ManifestUnitOfWorkEvent()
    {
    }

    public ManifestUnitOfWorkEvent(int muwKind, int muwID, int eventKind,
                                   String eventContext, String paymentTypeID,
                                   String amountCollected, String numAttendants,
                                   String numGuests, String numSvcAnimals)
    {
        m_MUWKind = muwKind;
        m_MUWID = muwID;
        m_EventKind = eventKind;
        m_EventContext = eventContext;
        m_PaymentTypeID = paymentTypeID;
        m_AmountCollected = amountCollected;
        m_NumAttendants = numAttendants;
        m_NumGuests = numGuests;
        m_NumSvcAnimals = numSvcAnimals;
    }

    public ManifestUnitOfWorkEvent(int muwKind, int muwID, int eventKind,
                                   String eventContext, String paymentTypeID,
                                   String amountCollected, String numAttendants,
                                   String numGuests, String numSvcAnimals,
                                   PromptsListItem[] prompts)
    {
        m_MUWKind = muwKind;
        m_MUWID = muwID;
        m_EventKind = eventKind;
        m_EventContext = eventContext;
        m_PaymentTypeID = paymentTypeID;
        m_AmountCollected = amountCollected;
        m_NumAttendants = numAttendants;
        m_NumGuests = numGuests;
        m_NumSvcAnimals = numSvcAnimals;
        m_Prompts = prompts;
    }

    public ManifestUnitOfWorkEvent(int muwKind, int muwID, int eventKind,
                                   String eventContext, int[] paymentTypeIDs,
                                   String[] amountCollected, String numAttendants,
                                   String numGuests, String numSvcAnimals)
    {
        m_MUWKind = muwKind;
        m_MUWID = muwID;
        m_EventKind = eventKind;
        m_EventContext = eventContext;
        m_PaymentTypeIDs = paymentTypeIDs;
        m_AmountedColl = amountCollected;
        m_NumAttendants = numAttendants;
        m_NumGuests = numGuests;
        m_NumSvcAnimals = numSvcAnimals;
    }

    //##### Funtions #####
    /**
     * Serializes the ManifestUnitOfWorkEvent object into its protocol string.
     *
     * @return Returns the UnitOfWorkEvent object's string representation.
     */
    public String formatProtocolSection()
    {
        StringBuffer buffer = new StringBuffer();
        String prompts = new String();
        String paymentTypeIDs = new String();
        String amountColl = new String();
        String accountNumbers = new String();
        String swipeCodes = new String();

        buffer.append(Integer.toString(m_MUWKind));
        buffer.append('\u0006');
        buffer.append(Integer.toString(m_MUWID));
        buffer.append('\u0006');
        buffer.append(Integer.toString(m_EventKind));
        buffer.append('\u0006');
        buffer.append(Integer.toHexString(m_EventFlags));
        buffer.append('\u0006');
        buffer.append(m_EventContext);
        buffer.append('\u0006');
        if (m_PaymentTypeIDs != null)
        {
            //Multiple PaymentTypeIDs/Amounts
            for (int i = 0; i < m_PaymentTypeIDs.length ; i++)
            {
                //Add only valid Payment TypeIDs/ Amounts.
                if (m_PaymentTypeIDs[i] != Integer.MAX_VALUE)
                {
                    buffer.append(m_PaymentTypeIDs[i]);
                    paymentTypeIDs += m_PaymentTypeIDs[i] + " ";
                }
                else
                {
                    paymentTypeIDs += ", ";
                }
                if (i < (m_PaymentTypeIDs.length - 1))
                {
                    buffer.append('\u0007');
                }
            }
            buffer.append('\u0006');
            for (int i = 0; i < m_PaymentTypeIDs.length ; i++)
            {
                //Add only valid Payment TypeIDs/ Amounts.
                if (m_PaymentTypeIDs[i] != Integer.MAX_VALUE)
                {
                    buffer.append(m_AmountedColl[i]);
                    amountColl += m_AmountedColl[i] + " ";
                }
                else
                {
                    amountColl += ", ";
                }

                if (i < (m_AmountedColl.length - 1))
                {
                    buffer.append('\u0007');
                }
            }
        }
        else
        {
            //Single PaymentTypeID/Amount
            buffer.append(m_PaymentTypeID == null ? "" : m_PaymentTypeID);
            buffer.append('\u0006');
            buffer.append(m_AmountCollected);
        }
        buffer.append('\u0006');
        buffer.append(m_NumAttendants);
        buffer.append('\u0006');
        buffer.append(m_NumGuests);
        buffer.append('\u0006');
        buffer.append(m_NumSvcAnimals);
        buffer.append('\u0006');

        if(m_Prompts!=null)
        {
            for(int i=0;i<m_Prompts.length;i++)
            {
                if(m_Prompts[i]==null)
                {
                    buffer.append("");
                    buffer.append('\u0007');
                }
                else
                {
                    buffer.append(m_Prompts[i].enteredValueToProtocolString());
                    prompts += m_Prompts[i].toString() + " ";
                }
            }
            buffer.deleteCharAt(buffer.length()-1);
        }

        // Now we will send the MultiFareV3 data if appropriate.
        buffer.append('\u0006');

        if (MUW_RecordManager.getInstance().getMUW(this.m_MUWID, this.m_MUWKind).isMultiFareV3() && m_AccountNumbers != null)
        {
            for (int i = 0; i < m_AccountNumbers.length; i++)
            {
                //Add only valid AccountNumbers/ SwipeCodes.
                if (m_AccountNumbers[i] != null)
                {
                    buffer.append(m_AccountNumbers[i]);
                    accountNumbers += m_AccountNumbers[i];

                    if (m_SwipeCodes != null)
                    {
                        //We have some swipe codes.  Check this one.
                        if (m_SwipeCodes[i] != null)
                        {
                            //The AccountNumber has a SwipeCode.
                            buffer.append('\t');
                            buffer.append(m_SwipeCodes[i]);
                            swipeCodes += m_SwipeCodes[i] + " ";
                        }
                        else
                        {
                            //The AccountNumber has no SwipeCode.
                            buffer.append('\t');
                            buffer.append(1);
                        }
                    }
                }
                if (i < (m_AccountNumbers.length - 1))
                {
                    buffer.append('\u0007');
                }
            }
        }

        RMLogger.getInstance().logFlow(this,
                                       "MUWKind: " + m_MUWKind
                                       + ", MUW ID: " + m_MUWID
                                       + ", Event Kind: " + m_EventKind
                                       + ", Event Flags: " + m_EventFlags
                                       + ", Event Context: " + m_EventContext
                                       + ", PaymentTypeID: " + m_PaymentTypeID
                                       + ", AmountCollected: " + m_AmountCollected
                                       + ", NumAttendants: " + m_NumAttendants
                                       + ", NumGuests: " + m_NumGuests
                                       + ", NumSvcAnimals: " + m_NumSvcAnimals
                                       + ", Prompts: " + prompts
                                       + ", PaymentTypeIDs: " + paymentTypeIDs
                                       + ", AmountedCollected " + amountColl
                                       + ", AccountNumbers " + accountNumbers
                                       + ", SwipeCodes " + swipeCodes);

        return buffer.toString();
    }

    /**
     * Marks the manifest unit of work to defer Fare payment until Dropoff.
     * @param cond boolean flag to indicate where to set a property.
     */    
    public void setPaymentDeferredToDropoff( boolean cond )
    {
        if ( cond )
            m_EventFlags = m_EventFlags | FARE_DEFERRED_TO_DROPOFF;
        else
            m_EventFlags = m_EventFlags & (~FARE_DEFERRED_TO_DROPOFF);
    }

    /**
     * Sets the unit of work event context.
     *
     * @param context Unit of work event context as a String object.
     */
    public void setEventContext(String context)
    {
        m_EventContext = context;
    }

    /**
     * Sets the kind of this unit of work event.
     *
     * @param kind Unit of work event kind as an integer value, which can be one of the values
     *             EVENT_KIND_ARRIVE, EVENT_KIND_DEPART, EVENT_KIND_NOSHOW, EVENT_KIND_EXTRA_BUTTON.
     */
    public void setEventKind(int kind)
    {
        m_EventKind = kind;
    }
    
    /**
     * Sets flag to indicate whether this UnitOfWorkEvent pertains to a second split manifest line vs. the first.
     *
     * @param cond Boolean value indicating whether this manifest unit of work event occurs to the second of two
     * split manifest lines.
     */        
    public void setPertainsToSecondManifestLine( boolean cond )
    {
        if ( cond )
            m_EventFlags = m_EventFlags | PERTAINS_TO_SECOND_MANIFEST_LINE;
        else
            m_EventFlags = m_EventFlags & (~PERTAINS_TO_SECOND_MANIFEST_LINE);
    }

    /**
     * Mark flag to show event occured inside circle represented by Radius , Lat and Lon values.
     */
    public void setEventOccuredInsideCircle()
    {
        m_EventFlags |= EVENT_FLAG_INSIDE_CIRCLE;
    }

    /**
     * Flag to show event occured outside circle represented by Radius, Lat and Lon values.
     */
    public void setEventOccuredOutsideCircle()
    {
        m_EventFlags |= EVENT_FLAG_OUTSIDE_CIRCLE;
    }

    //##### Access #####
    /**
     * Returns the MUW ID
     * @return int - the MUWID.
     */
    public int getMUWID()
    {
        return m_MUWID;
    }

    public int getMUWKey()
    {
        return m_MUWKind +(10 * m_MUWID);
    }

    /**
     * Returns PaymentTypeID array.
     * @return int[] An array of PaymentTypeID.
     */
    public int[] getPaymentTypeIDs()
    {
        return m_PaymentTypeIDs;
    }


    /**
     * Sets PaymentTypeID array
     * @param paymentTypeIDs An array of PaymentID to be set.
     */
    public void setPaymentTypeIDs( int[] paymentTypeIDs )
    {
        this.m_PaymentTypeIDs = paymentTypeIDs;
    }

    /**
     * Returns the amountColl array.
     * @return String[] An array of amount to be collected.
     */
    public String[] getAmountedColl()
    {
        return m_AmountedColl;
    }

    /**
     * Sets an array of amount to be collected.
     * @param amountedColl An array of amount to be collected.
     */
    public void setAmountedColl( String[] amountedColl )
    {
        this.m_AmountedColl = amountedColl;
    }

    /**
     * Returns accountNumbers array.
     * @return String[] An array of account numbers.
     */    
    public String[] getAccountNumbers()
    {
        return m_AccountNumbers;
    }

    /**
     * Sets accountNumbers array.
     * @param accountNumbers An array of account numbers.
     */    
    public void setAccountNumbers( String[] accountNumbers )
    {
        this.m_AccountNumbers = accountNumbers;
    }

    /**
     * Sets the swipecodes array.
     * @param swipeCodes An array of account swipecodes.
     */ 
    public void setSwipeCodes( String[] swipeCodes )
    {
        this.m_SwipeCodes = swipeCodes;
    }

    /**
     * Returns  swipecodes array.
     * @return String[] An array of account swipecodes.
     */    
    public String[] getSwipeCodes()
    {
        return m_SwipeCodes;
    }
}
