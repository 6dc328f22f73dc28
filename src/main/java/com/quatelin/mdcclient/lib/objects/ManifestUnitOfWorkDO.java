/*
 * Holds one manifest item, such as a trip, run, break, stop, note or navigation instruction,
 * parsed from a record whose fields are separated by character 6, and writes it back into that
 * form for sending or for storage. The parsing constructor reads identity, behavior bits and state
 * flags first. Unless the delete flag is set, it then reads payment data, rider counts, a
 * CustomerDO, two AddressDO stops (part 1 and part 2), prompt lists and optional trailing fields.
 * Behavior bits are fixed per item and answer layout and prompting questions, while flag bits hold
 * state that setters change, such as fare deferral and driver opt-ins. Display helpers build
 * summary text, detail text for one of the two stops, and visibility answers that depend on
 * whether the logon response restricts the visible manifest.
 */
package com.quatelin.mdcclient.lib.objects;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.protocol.messages.ManifestActionMessage;

/**
 * Items are identified by getMUWKey, which combines kind and id. The record manager, the AddressDO
 * objects and the delete path all use that key, so kind and id should be treated as fixed once the
 * item is built, even though m_MUWkind is public.
 */
public class ManifestUnitOfWorkDO {

    /**
     * Builds a bare item from only an id and a trip date. Kind, behavior and flags stay 0, the
     * customer and both addresses stay null, and the final expected fare is the fixed string
     * "250". The final rider counts must be assigned here too, and they are 0.
     */
    public ManifestUnitOfWorkDO(int muwid, String tripDate) {
        m_IsProcessing = false;
        m_notifyStatus = 0;
        m_GuestsAmount = "0";
        m_AttendantsAmount = "0";
        m_AnimalsAmount = "0";
        m_AccountBalance = "0";
        m_PaymentTypeIDs = null;
        m_AmountedColl = null;
        m_AccountNumbers = null;
        m_SwipeCodes = null;
        m_muwTCX = "";
        m_customerInternalID = "";
        m_driverID = "";
        m_tripDate = "";
        m_additionalInfo = "";
        m_targetID = "";
        m_runHadActiveTrips = false;
        m_iconIDstop1 = -1;
        m_iconIDstop2 = -1;
        m_RenderState = DISPLAY_RENDER_STATE_ACKNOWLEDGED;
        m_tripDate = tripDate;
        m_MUWID = muwid;
        m_ExpectedFare = "250";
        m_NumAttendantsFinal = 0;
        m_NumGuestsFinal = 0;
        m_NumSvcAnimalsFinal = 0;
    }

    /**
     * Copies another item. CustomerDO and both AddressDO objects are rebuilt through their copy
     * constructors, so editing a stop on the copy does not change the source, and nullable strings
     * stay null. The amounts, driver ID and customer internal ID are copied with new String and no
     * null check, so they must be non-null; every constructor starts them at "0" or "". Trip date,
     * TCX, target ID, icon overrides, completed prompts, payment arrays, event kinds and the
     * no-show flag are not copied and keep the defaults above.
     */
    public ManifestUnitOfWorkDO(MainAnchorPoint anchor, ManifestUnitOfWorkDO mdoMUW) {
        m_IsProcessing = false;
        m_notifyStatus = 0;
        m_GuestsAmount = "0";
        m_AttendantsAmount = "0";
        m_AnimalsAmount = "0";
        m_AccountBalance = "0";
        m_PaymentTypeIDs = null;
        m_AmountedColl = null;
        m_AccountNumbers = null;
        m_SwipeCodes = null;
        m_muwTCX = "";
        m_customerInternalID = "";
        m_driverID = "";
        m_tripDate = "";
        m_additionalInfo = "";
        m_targetID = "";
        m_runHadActiveTrips = false;
        m_iconIDstop1 = -1;
        m_iconIDstop2 = -1;
        m_RenderState = DISPLAY_RENDER_STATE_ACKNOWLEDGED;
        logger = RMLogger.getInstance();
        m_MUWkind = mdoMUW.m_MUWkind;
        m_MUWID = mdoMUW.m_MUWID;
        m_MUWBehavior = mdoMUW.m_MUWBehavior;
        m_MUWInstanceId = mdoMUW.m_MUWInstanceId;
        m_MUWFlags = mdoMUW.m_MUWFlags;
        m_FundingSource = mdoMUW.m_FundingSource == null ? null : new String(mdoMUW.m_FundingSource);
        m_PaymentType = mdoMUW.m_PaymentType == null ? null : new String(mdoMUW.m_PaymentType);
        m_PaymentAmount = mdoMUW.m_PaymentAmount == null ? null : new String(mdoMUW.m_PaymentAmount);
        m_ExpectedFare = mdoMUW.m_ExpectedFare == null ? null : new String(mdoMUW.m_ExpectedFare);
        m_Comments = mdoMUW.m_Comments == null ? null : new String(mdoMUW.m_Comments);
        m_NumAttendants_IsPresent = mdoMUW.m_NumAttendants_IsPresent;
        m_NumAttendants = mdoMUW.m_NumAttendants;
        m_NumGuests_IsPresent = mdoMUW.m_NumGuests_IsPresent;
        m_NumGuests = mdoMUW.m_NumGuests;
        m_NumSvcAnimals_IsPresent = mdoMUW.m_NumSvcAnimals_IsPresent;
        m_NumSvcAnimals = mdoMUW.m_NumSvcAnimals;
        m_additionalInfo = mdoMUW.m_additionalInfo;
        m_NumAttendantsFinal = mdoMUW.m_NumAttendantsFinal;
        m_NumGuestsFinal = mdoMUW.m_NumGuestsFinal;
        m_NumSvcAnimalsFinal = mdoMUW.m_NumSvcAnimalsFinal;
        m_DropOffDepartPromptsStr = mdoMUW.m_DropOffDepartPromptsStr;
        m_PickUpDepartPromptsStr = mdoMUW.m_PickUpDepartPromptsStr;
        m_DropOffArrivePromptsStr = mdoMUW.m_DropOffArrivePromptsStr;
        m_PickUpArrivePromptsStr = mdoMUW.m_PickUpArrivePromptsStr;
        m_PickUpNoShowPromptsStr = mdoMUW.m_PickUpNoShowPromptsStr;
        m_ApptTime = mdoMUW.m_ApptTime == null ? null : new String(mdoMUW.m_ApptTime);
        m_CustomerDO = mdoMUW.m_CustomerDO == null ? null : new CustomerDO(mdoMUW.m_CustomerDO);
        m_AddrOneDO = mdoMUW.m_AddrOneDO == null ? null : new AddressDO(mdoMUW.m_AddrOneDO);
        m_AddrTwoDO = mdoMUW.m_AddrTwoDO == null ? null : new AddressDO(mdoMUW.m_AddrTwoDO);
        m_NoShowReason = mdoMUW.m_NoShowReason == null ? null : new String(mdoMUW.m_NoShowReason);
        m_OutOfOrderReason = mdoMUW.m_OutOfOrderReason == null ? null : new String(mdoMUW.m_OutOfOrderReason);
        m_GuestsAmount = new String(mdoMUW.m_GuestsAmount);
        m_AttendantsAmount = new String(mdoMUW.m_AttendantsAmount);
        m_AnimalsAmount = new String(mdoMUW.m_AnimalsAmount);
        m_AccountBalance = new String(mdoMUW.m_AccountBalance);
        m_driverID = new String(mdoMUW.m_driverID);
        m_customerInternalID = new String(mdoMUW.m_customerInternalID);
        m_RenderState = mdoMUW.getRenderState();
        m_paraRunEndTime = mdoMUW.getParaRunEndTime();
        m_paraRunID = mdoMUW.getParaRunID();
        m_runHadActiveTrips = mdoMUW.isRunHadActiveTrips();
    }

    /**
     * Parses one record received as text. Identity fields are read first, then the render state is
     * chosen, then either the delete path or the full load runs. Any failure is reported as
     * WirelessClientException.
     */
    public ManifestUnitOfWorkDO(String stringFromMDC, MainAnchorPoint anchor) throws WirelessClientException {
        m_IsProcessing = false;
        m_notifyStatus = 0;
        m_GuestsAmount = "0";
        m_AttendantsAmount = "0";
        m_AnimalsAmount = "0";
        m_AccountBalance = "0";
        m_PaymentTypeIDs = null;
        m_AmountedColl = null;
        m_AccountNumbers = null;
        m_SwipeCodes = null;
        m_muwTCX = "";
        m_customerInternalID = "";
        m_driverID = "";
        m_tripDate = "";
        m_additionalInfo = "";
        m_targetID = "";
        m_runHadActiveTrips = false;
        m_iconIDstop1 = -1;
        m_iconIDstop2 = -1;
        m_RenderState = DISPLAY_RENDER_STATE_ACKNOWLEDGED;
        logger = RMLogger.getInstance();
        StringBuilder sb = new StringBuilder();
        // Each IDX_MUW_ constant declared below is a position in this array, counting from 0.
        String muwStrings[] = StringHelpers.split(stringFromMDC, '\006', false);
        // The raw record and the field count are logged only when the info category bit is set in
        // the logger flags.
        boolean isDebugOn = (logger.getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0L;
        if (isDebugOn) {
            logger.i(this, (new StringBuilder()).append("input string value: ").append(stringFromMDC).toString());
            logger.i(this, (new StringBuilder()).append("Field Count: ").append(muwStrings.length).toString());
        }
        // A single try covers every step, so a non-numeric field or an index past the end of a
        // short record becomes a WirelessClientException. That exception carries only the original
        // message text; the original exception and its stack are dropped.
        try {
            m_MUWkind = Integer.parseInt(muwStrings[IDX_MUW_KIND]);
            m_MUWID = Integer.parseInt(muwStrings[IDX_MUW_OBJID]);
            // Behavior is parsed as hexadecimal. For example, "300010" gives 0x300010, which sets
            // MUWBHV_PART1_IS_OPTIONAL (0x100000), MUWBHV_PART2_IS_OPTIONAL (0x200000) and bit
            // 0x10, the bit read by displayCommonAddressOnly.
            m_MUWBehavior = Integer.parseInt(muwStrings[IDX_MUW_BEHAVIOR], 16);
            // The render state must be set after behavior is parsed and before flags are parsed.
            // An optional part makes the item CAN_OPTIN, and the opt-in check below overrides that
            // with OPED_IN when any opt-in bit is set, so an opted-in item never stays CAN_OPTIN.
            if (isPart1Optional() || isPart2Optional()) {
                setRenderState(DISPLAY_RENDER_STATE_CAN_OPTIN);
            }
            m_MUWInstanceId = Integer.parseInt(muwStrings[IDX_MUW_INSTANCE]);
            // Flags are also hexadecimal, and an empty field means 0. For example, "300" gives
            // 0x300, which is both driver opt-in bits (256 and 512), so isStopOptedIn is true.
            m_MUWFlags = muwStrings[IDX_MUW_FLAGS].length() == 0 ? 0 : Integer.parseInt(muwStrings[IDX_MUW_FLAGS], 16);
            if (isStopOptedIn()) {
                setRenderState(DISPLAY_RENDER_STATE_OPED_IN);
            }
            logger.f(this, "Done loading base data.");
            // A delete record carries only identity. Payment data, counts and prompts are blanked
            // here, and the customer and both addresses stay null. getProtocolString,
            // PickupString, DropString and getAllComments read those objects without a null check.
            if ((m_MUWFlags & MUWFLAG_DELETE) != 0) {
                logger.f(this, "MUW is for delete request. Stopping the loading of field data.");
                m_FundingSource = "";
                m_PaymentType = "";
                m_PaymentAmount = "";
                m_ExpectedFare = "";
                m_Comments = "";
                m_NumAttendants_IsPresent = false;
                m_NumAttendants = 0;
                m_NumGuests_IsPresent = false;
                m_NumGuests = 0;
                m_NumSvcAnimals_IsPresent = false;
                m_NumSvcAnimals = 0;
                m_NumAttendantsFinal = 0;
                m_NumGuestsFinal = 0;
                m_NumSvcAnimalsFinal = 0;
                m_PickUpDepartPromptsStr = "";
                m_DropOffArrivePromptsStr = "";
                m_PickUpArrivePromptsStr = "";
                m_DropOffDepartPromptsStr = "";
                m_PickUpNoShowPromptsStr = "";
                m_ApptTime = "";
                m_NoShowReason = "";
                m_OutOfOrderReason = "";
                m_AccountBalance = "0";
            } else {
                logger.f(this, "MUW is NOT a delete request. Continuing to load field data.");
                m_FundingSource = muwStrings[IDX_MUW_FUNDING_SRC];
                m_PaymentType = muwStrings[IDX_MUW_PMT_TYPE];
                m_PaymentAmount = muwStrings[IDX_MUW_PMT_AMT];
                // The expected fare starts equal to the received payment amount. Because
                // m_ExpectedFare is final, later setPaymentAmount calls change only the payment
                // amount and leave the originally received value in place.
                m_ExpectedFare = m_PaymentAmount;
                m_Comments = muwStrings[IDX_MUW_COMMENTS];
                // An empty count field marks the count absent and stores 0. The matching Final
                // field keeps the received value so that resetGAA can restore it after edits.
                m_NumAttendants_IsPresent = muwStrings[IDX_MUW_NUM_ATTENDANTS].length() == 0 ? false : true;
                m_NumAttendants = m_NumAttendants_IsPresent ? Integer.parseInt(muwStrings[IDX_MUW_NUM_ATTENDANTS]) : 0;
                m_NumAttendantsFinal = m_NumAttendants;
                m_NumGuests_IsPresent = muwStrings[IDX_MUW_NUM_GUESTS].length() == 0 ? false : true;
                m_NumGuests = m_NumGuests_IsPresent ? Integer.parseInt(muwStrings[IDX_MUW_NUM_GUESTS]) : 0;
                m_NumGuestsFinal = m_NumGuests;
                m_ApptTime = muwStrings[IDX_MUW_APPT_TIME];
                m_NoShowReason = "";
                m_OutOfOrderReason = "";
                logger.f(this, "Done loading common data.");
                logger.f(this, (new StringBuilder()).append("Customer Last Name: ").append(muwStrings[IDX_MUW_LAST_NAME]).toString());
                // The customer is built from the five fields at indices 12 to 16: last name, first
                // name, mobility, assistance and phone.
                m_CustomerDO = new CustomerDO(muwStrings[IDX_MUW_LAST_NAME], muwStrings[IDX_MUW_FIRST_NAME], muwStrings[IDX_MUW_MOBILITY], muwStrings[IDX_MUW_ASSITANCE], muwStrings[IDX_MUW_CUST_PHONE]);
                logger.f(this, (new StringBuilder()).append("Done loading customer data: ").append(m_CustomerDO.toString()).toString());
                logger.f(this, (new StringBuilder()).append("Address 1 Stop Time: ").append(muwStrings[IDX_MUW_ADDR1_STOP_TIME]).toString());
                // The first stop gets endpoint index 0 and the second stop, built below, gets 1.
                // Both receive this item's key and id, their early and late window fields (42 to
                // 45), the display-common-address bit and the whole field array. Behavior
                // therefore has to be parsed before either address is built.
                m_AddrOneDO = new AddressDO(getMUWKey(), m_MUWID, muwStrings[IDX_MUW_ADDR1_STOP_TIME], muwStrings[IDX_MUW_PU_EARLY], muwStrings[IDX_MUW_PU_LATE], muwStrings[IDX_MUW_ADDR1_CMN_NAME], muwStrings[IDX_MUW_ADDR1_LINE1], muwStrings[IDX_MUW_ADDR1_LINE2], muwStrings[IDX_MUW_ADDR1_CITY], muwStrings[IDX_MUW_ADDR1_ZIP], muwStrings[IDX_MUW_ADDR1_STATUS], muwStrings[IDX_MUW_ADDR1_SORT], muwStrings[IDX_MUW_ADDR1_LATITUDE], muwStrings[IDX_MUW_ADDR1_LONGITUDE], muwStrings[IDX_MUW_ADDR1_RADIUS], muwStrings[IDX_MUW_ADDR1_PHONE], muwStrings[IDX_MUW_ADDR1_COMMENTS], 0, displayCommonAddressOnly(), muwStrings);
                logger.f(this, (new StringBuilder()).append("Done loading pickup data: ").append(m_AddrOneDO.toString()).toString());
                logger.f(this, (new StringBuilder()).append("Address 2 Stop Time: ").append(muwStrings[IDX_MUW_ADDR2_STOP_TIME]).toString());
                m_AddrTwoDO = new AddressDO(getMUWKey(), m_MUWID, muwStrings[IDX_MUW_ADDR2_STOP_TIME], muwStrings[IDX_MUW_DO_EARLY], muwStrings[IDX_MUW_DO_LATE], muwStrings[IDX_MUW_ADDR2_CMN_NAME], muwStrings[IDX_MUW_ADDR2_LINE1], muwStrings[IDX_MUW_ADDR2_LINE2], muwStrings[IDX_MUW_ADDR2_CITY], muwStrings[IDX_MUW_ADDR2_ZIP], muwStrings[IDX_MUW_ADDR2_STATUS], muwStrings[IDX_MUW_ADDR2_SORT], muwStrings[IDX_MUW_ADDR2_LATITUDE], muwStrings[IDX_MUW_ADDR2_LONGITUDE], muwStrings[IDX_MUW_ADDR2_RADIUS], muwStrings[IDX_MUW_ADDR2_PHONE], muwStrings[IDX_MUW_ADDR2_COMMENTS], 1, displayCommonAddressOnly(), muwStrings);
                logger.f(this, (new StringBuilder()).append("Done loading drop off data: ").append(m_AddrTwoDO.toString()).toString());
                // The service animal count is at index 41, so it is read only when the array has
                // at least 42 fields. Otherwise the count is absent and 0.
                if (muwStrings.length > 41) {
                    m_NumSvcAnimals_IsPresent = muwStrings[IDX_MUW_SVC_ANIMALS].length() == 0 ? false : true;
                    m_NumSvcAnimals = m_NumSvcAnimals_IsPresent ? Integer.parseInt(muwStrings[IDX_MUW_SVC_ANIMALS]) : 0;
                    m_NumSvcAnimalsFinal = m_NumSvcAnimals;
                } else {
                    m_NumSvcAnimals_IsPresent = false;
                    m_NumSvcAnimals = 0;
                    m_NumSvcAnimalsFinal = m_NumSvcAnimals;
                }
                setupPrompts(muwStrings);
                // Index 53 holds rider amounts as one field with three sub-fields separated by
                // character 7, in the order attendants, guests, animals. For example, "150", "0"
                // and "75" give attendants 150, guests 0 and animals 75. Any count other than
                // three throws, and the outer catch rewraps it. An empty field keeps the "0"
                // defaults.
                if (muwStrings.length > 53) {
                    if (muwStrings[IDX_MUW_RIDERS_AMOUNT].equals("")) {
                        logger.i(this, "Attendant/Guest/Animal amounts were empty or null.  skipping...");
                    } else {
                        String msgElements[] = StringHelpers.split(muwStrings[IDX_MUW_RIDERS_AMOUNT], '\007', false);
                        if (msgElements.length != NUM_RIDERS_SUBFIELDS) {
                            logger.e(this, "Attendant/Guest/Animal amounts were improperly formed!");
                            throw new WirelessClientException("Attendant/Guest/Animal amounts were improperly formed!");
                        }
                        m_AttendantsAmount = msgElements[IDX_MUW_ATTENDANTS_AMOUNT];
                        m_GuestsAmount = msgElements[IDX_MUW_GUESTS_AMOUNT];
                        m_AnimalsAmount = msgElements[IDX_MUW_ANIMALS_AMOUNT];
                    }
                }
                // Each optional trailing field below is read only when the record extends past its
                // index. Shorter records keep the defaults set at the top of the constructor.
                if (muwStrings.length > 56) {
                    m_AccountBalance = muwStrings[IDX_MUW_ACCOUNT_AMOUNT];
                }
                if (muwStrings.length > 57) {
                    m_muwTCX = muwStrings[IDX_MUW_TCX];
                }
                if (muwStrings.length > 58) {
                    m_customerInternalID = muwStrings[IDX_MUW_CUSTOMER_INTERNAL_ID];
                }
                if (muwStrings.length > 59) {
                    m_tripDate = muwStrings[IDX_MUW_OBJECT_DATE];
                }
                if (muwStrings.length > 60) {
                    m_driverID = muwStrings[IDX_MUW_DRIVER_ID];
                }
                // An empty additional-info field keeps the default empty string. The else branch
                // only logs that the record ends before index 65.
                if (muwStrings.length > 65) {
                    if (!"".equals(muwStrings[IDX_MUW_ADDITIONAL_INFO])) {
                        m_additionalInfo = muwStrings[IDX_MUW_ADDITIONAL_INFO];
                        RMLogger.getInstance().f(this, (new StringBuilder()).append("Additional info added from field 65 so adding a muw with additional info = ").append(m_additionalInfo).toString());
                    }
                } else {
                    RMLogger.getInstance().f(this, "Additional info field not given.");
                }
                if (muwStrings.length > 66) {
                    String paraRunIDStr = muwStrings[IDX_MUW_PARA_RUN_ID];
                    // An empty para run ID gives 0, and an empty run end time gives "".
                    m_paraRunID = paraRunIDStr.length() == 0 ? 0 : Integer.parseInt(paraRunIDStr);
                }
                if (muwStrings.length > 67) {
                    String paraRunEndTimeStr = muwStrings[IDX_MUW_PARA_PARA_RUN_END_TIME];
                    m_paraRunEndTime = paraRunEndTimeStr.length() == 0 ? "" : paraRunEndTimeStr;
                }
                // Each icon override has its own try. A non-numeric value is only logged and the
                // default -1 stays, unlike other bad numbers, which fail the whole record.
                try {
                    if (muwStrings.length > 54 && muwStrings[IDX_MUW_STOP1_ICON_OVERRIDE].length() > 0) {
                        m_iconIDstop1 = Integer.parseInt(muwStrings[IDX_MUW_STOP1_ICON_OVERRIDE]);
                    }
                }
                catch (Exception e) {
                    logger.e(this, (new StringBuilder()).append("Error grabbing stop1 icon override field. ").append(UsefulTools.getExceptionStackTrace(e)).toString());
                }
                try {
                    if (muwStrings.length > 55 && muwStrings[IDX_MUW_STOP2_ICON_OVERRIDE].length() > 0) {
                        m_iconIDstop2 = Integer.parseInt(muwStrings[IDX_MUW_STOP2_ICON_OVERRIDE]);
                    }
                }
                catch (Exception e) {
                    logger.e(this, (new StringBuilder()).append("Error grabbing stop2 icon override field. ").append(UsefulTools.getExceptionStackTrace(e)).toString());
                }
            }
        }
        catch (Exception e) {
            String errorMessage = (new StringBuilder()).append("Caught exception loading MUW values in constructor - ").append(e.getMessage()).toString();
            throw new WirelessClientException(errorMessage);
        }
        return;
    }

    /**
     * Delegates to the two-argument copy constructor with no anchor.
     */
    public ManifestUnitOfWorkDO(ManifestUnitOfWorkDO mdoMUW) {
        this(null, mdoMUW);
        logger = RMLogger.getInstance();
    }

    /**
     * Stores the caller's array itself, so later changes the caller makes to its elements are
     * visible here.
     */
    public void setCompletedPromptListItems(PromptsListItem promptList[]) {
        m_CompletedPrompts = promptList;
    }

    /**
     * Has the same effect as setCompletedPromptListItems: it stores the same field and the same
     * reference.
     */
    public void setCompletedPromptListItems2(PromptsListItem promptList[]) {
        m_CompletedPrompts = promptList;
    }

    public PromptsListItem[] getCompletedPromptListItems() {
        return m_CompletedPrompts;
    }

    /** The older screens' names for the completed prompts, and for taking the MUW off the manifest. */
    public PromptsListItem[] getPrompts() {
        return getCompletedPromptListItems();
    }

    public void setPrompts(PromptsListItem promptList[]) {
        setCompletedPromptListItems(promptList);
    }

    /**
     * The record manager finds the item by getMUWKey, which is computed from the current kind and
     * id.
     */
    public void removeMUWFromManifestList() {
        MUW_RecordManager.getInstance().removeMUW(getMUWKey());
    }

    /**
     * Each behavior test here and below masks m_MUWBehavior with one bit. For example, behavior
     * 0x3000 answers true for both expected-fare-required (4096, or 0x1000) and default-required
     * (8192, or 0x2000).
     */
    public boolean isDefaultPayTypeRequired() {
        return (m_MUWBehavior & MUWBHV_IS_DEFAULT_REQUIRED) != 0;
    }

    public boolean isAccountDefault() {
        return (m_MUWBehavior & MUWBHV_IS_ACCOUNT_DEFAULT) != 0;
    }

    public boolean isExpectedFareRequired() {
        return (m_MUWBehavior & MUWBHV_IS_EXPECTED_FARE_REQUIRED) != 0;
    }

    public boolean isNoDetail() {
        return (m_MUWBehavior & MUWBHV_NODETAILS) != 0;
    }

    /**
     * Reads the five prompt-list fields, trimmed, each behind its own length check that yields ""
     * when the check fails. Stop 2 is the drop-off and stop 1 is the pickup: index 48 is drop-off
     * depart, 49 pickup depart, 50 drop-off arrive, 51 pickup arrive and 52 pickup no-show.
     */
    private void setupPrompts(String muwStrings[]) {
        m_DropOffDepartPromptsStr = muwStrings.length >= 48 ? muwStrings[IDX_MUW_STOP2_DEPART_PROMPTS_TO_ASK].trim() : "";
        m_PickUpDepartPromptsStr = muwStrings.length >= 49 ? muwStrings[IDX_MUW_STOP1_DEPART_PROMPTS_TO_ASK].trim() : "";
        m_DropOffArrivePromptsStr = muwStrings.length >= 50 ? muwStrings[IDX_MUW_STOP2_ARRIVE_PROMPTS_TO_ASK].trim() : "";
        m_PickUpArrivePromptsStr = muwStrings.length >= 51 ? muwStrings[IDX_MUW_STOP1_ARRIVE_PROMPTS_TO_ASK].trim() : "";
        m_PickUpNoShowPromptsStr = muwStrings.length >= 52 ? muwStrings[IDX_MUW_STOP1_NOSHOW_PROMPTS_TO_ASK].trim() : "";
        if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) {
            logger.log(this, (new StringBuilder()).append("drop off depart prompt string: ").append(m_DropOffDepartPromptsStr).toString(), RMLogger.DEBUG_CAT_FLOW);
            logger.log(this, (new StringBuilder()).append("pick up depart prompt string: ").append(m_PickUpDepartPromptsStr).toString(), RMLogger.DEBUG_CAT_FLOW);
            logger.log(this, (new StringBuilder()).append("drop off arrive prompt string: ").append(m_DropOffArrivePromptsStr).toString(), RMLogger.DEBUG_CAT_FLOW);
            logger.log(this, (new StringBuilder()).append("pick up arrive prompt string: ").append(m_PickUpArrivePromptsStr).toString(), RMLogger.DEBUG_CAT_FLOW);
            logger.log(this, (new StringBuilder()).append("pick up no show prompt string: ").append(m_PickUpNoShowPromptsStr).toString(), RMLogger.DEBUG_CAT_FLOW);
        }
    }

    /**
     * Joins the fields with character 6, delegating the customer and both addresses to their own
     * getProtocolString. Behavior and flags are written in decimal here, whereas
     * getProtocolStringForStorage writes them in hexadecimal. An absent count leaves its field
     * empty rather than "0", so the present flags survive the trip. The customer and both
     * addresses must be non-null.
     */
    public String getProtocolString() {
        StringBuffer sb = new StringBuffer();
        sb.append(Integer.toString(m_MUWkind));
        sb.append('\006');
        sb.append(Integer.toString(m_MUWID));
        sb.append('\006');
        sb.append(Integer.toString(m_MUWBehavior));
        sb.append('\006');
        sb.append(Integer.toString(m_MUWInstanceId));
        sb.append('\006');
        sb.append(Integer.toString(m_MUWFlags));
        sb.append('\006');
        sb.append(m_FundingSource);
        sb.append('\006');
        sb.append(m_PaymentType);
        sb.append('\006');
        sb.append(m_PaymentAmount);
        sb.append('\006');
        sb.append(m_Comments);
        sb.append('\006');
        if (m_NumAttendants_IsPresent)
            sb.append(Integer.toString(m_NumAttendants));
        sb.append('\006');
        if (m_NumGuests_IsPresent)
            sb.append(Integer.toString(m_NumGuests));
        sb.append('\006');
        sb.append(m_ApptTime);
        sb.append('\006');
        sb.append(m_CustomerDO.getProtocolString());
        sb.append('\006');
        sb.append(m_AddrOneDO.getProtocolString());
        sb.append('\006');
        sb.append(m_AddrTwoDO.getProtocolString());
        sb.append('\006');
        if (m_NumSvcAnimals_IsPresent)
            sb.append(Integer.toString(m_NumSvcAnimals));
        sb.append('\006');
        sb.append(m_additionalInfo);
        sb.append('\006');
        sb.append(m_PickUpDepartPromptsStr);
        sb.append('\006');
        sb.append(m_DropOffDepartPromptsStr);
        sb.append('\006');
        sb.append(m_PickUpArrivePromptsStr);
        sb.append('\006');
        sb.append(m_DropOffArrivePromptsStr);
        sb.append('\006');
        sb.append(m_PickUpNoShowPromptsStr);
        return sb.toString();
    }

    /**
     * Starts the same way as getProtocolString but writes behavior and flags in hexadecimal, as
     * the parsing constructor reads them; for example, flags 768 become "300". The addresses use
     * their storage form. The four early and late window times and two empty fields are inserted
     * before the prompt strings.
     */
    public String getProtocolStringForStorage() {
        StringBuffer sb = new StringBuffer();
        sb.append(Integer.toString(m_MUWkind));
        sb.append('\006');
        sb.append(Integer.toString(m_MUWID));
        sb.append('\006');
        sb.append(Integer.toString(m_MUWBehavior, 16));
        sb.append('\006');
        sb.append(Integer.toString(m_MUWInstanceId));
        sb.append('\006');
        sb.append(Integer.toString(m_MUWFlags, 16));
        sb.append('\006');
        sb.append(m_FundingSource);
        sb.append('\006');
        sb.append(m_PaymentType);
        sb.append('\006');
        sb.append(m_PaymentAmount);
        sb.append('\006');
        sb.append(m_Comments);
        sb.append('\006');
        if (m_NumAttendants_IsPresent)
            sb.append(Integer.toString(m_NumAttendants));
        sb.append('\006');
        if (m_NumGuests_IsPresent)
            sb.append(Integer.toString(m_NumGuests));
        sb.append('\006');
        sb.append(m_ApptTime);
        sb.append('\006');
        sb.append(m_CustomerDO.getProtocolString());
        sb.append('\006');
        sb.append(m_AddrOneDO.getProtocolStringForStorage());
        sb.append('\006');
        sb.append(m_AddrTwoDO.getProtocolStringForStorage());
        sb.append('\006');
        if (m_NumSvcAnimals_IsPresent)
            sb.append(Integer.toString(m_NumSvcAnimals));
        sb.append('\006');
        sb.append(m_additionalInfo);
        sb.append('\006');
        sb.append(m_AddrOneDO.getNoEarlierTime());
        sb.append('\006');
        sb.append(m_AddrOneDO.getNoLaterTime());
        sb.append('\006');
        sb.append(m_AddrTwoDO.getNoEarlierTime());
        sb.append('\006');
        sb.append(m_AddrTwoDO.getNoLaterTime());
        sb.append('\006');
        sb.append("");
        sb.append('\006');
        sb.append("");
        sb.append('\006');
        sb.append(m_PickUpDepartPromptsStr);
        sb.append('\006');
        sb.append(m_DropOffDepartPromptsStr);
        sb.append('\006');
        sb.append(m_PickUpArrivePromptsStr);
        sb.append('\006');
        sb.append(m_DropOffArrivePromptsStr);
        sb.append('\006');
        sb.append(m_PickUpNoShowPromptsStr);
        return sb.toString();
    }

    /**
     * Joins the first stop's formatted time and common name with " + ", while DropString joins the
     * second stop's with " - ".
     */
    public String PickupString() {
        StringBuffer sb = new StringBuffer();
        sb.append(m_AddrOneDO.getFormattedStopTime());
        sb.append(" + ");
        sb.append(m_AddrOneDO.getCommonName());
        return sb.toString();
    }

    public String DropString() {
        StringBuffer sb = new StringBuffer();
        sb.append(m_AddrTwoDO.getFormattedStopTime());
        sb.append(" - ");
        sb.append(m_AddrTwoDO.getCommonName());
        return sb.toString();
    }

    public boolean isTrip() {
        return m_MUWkind == MUWKIND_TRIP;
    }

    public String getExpectedFare() {
        return m_ExpectedFare;
    }

    /**
     * Maps the kind code to a display label. Any kind without a case, such as 7 or 16, falls to
     * "Stop".
     */
    public String getKindString() {
        String muwKindString;
        switch (m_MUWkind) {
            case MUWKIND_TRIP:
                muwKindString = "Para Trip";
                break;

            case MUWKIND_ROUTE:
                muwKindString = "Route";
                break;

            case MUWKIND_RUN_PARA:
                muwKindString = "Paratransit Run";
                break;

            case MUWKIND_BREAK:
                muwKindString = "Break";
                break;

            case MUWKIND_FRSTOP:
                muwKindString = "FR Stop";
                break;

            case MUWKIND_RUN_FIXED:
                muwKindString = "FR Run";
                break;

            case MUWKIND_FRTRIP:
                muwKindString = "FR Trip";
                break;

            case MUWKIND_RUN_FLEET:
                muwKindString = "Fleet Run";
                break;

            case MUWKIND_FLTRIP:
                muwKindString = "Fleet Trip";
                break;

            case MUWKIND_FLSTOP:
                muwKindString = "Fleet Stop";
                break;

            case MUWKIND_WOTASK:
                muwKindString = "Work Order";
                break;

            case MUWKIND_FLZONESTOP:
                muwKindString = "Zone Stop";
                break;

            case MUWKIND_NOTE:
                muwKindString = "Note to Driver";
                break;

            case MUWKIND_DIRECTION:
                muwKindString = "Navigation Instructions";
                break;

            default:
                muwKindString = "Stop";
                break;
        }
        return muwKindString;
    }

    public int getKind() {
        return getMUWKindInt();
    }

    public int getMUWKindInt() {
        return m_MUWkind;
    }

    public boolean isMUWKind(int kindInt) {
        return m_MUWkind == kindInt;
    }

    /**
     * Builds on getKindString. For example, kind 0 with id 42 gives "Para Trip #42", and kind 3
     * gives just "Break". Kinds without a case, including 5 and 15, take the default and append a
     * space and the id, so kind 5 with id 42 gives "FR Run 42".
     */
    public String getColloquialName() {
        String tempKindStr = getKindString();
        switch (m_MUWkind) {
            default:
                tempKindStr = (new StringBuilder()).append(tempKindStr).append(" ").append(m_MUWID).toString();
                break;

            case MUWKIND_TRIP:
                tempKindStr = (new StringBuilder()).append(tempKindStr).append(" #").append(m_MUWID).toString();
                break;

            case MUWKIND_ROUTE:
            case MUWKIND_RUN_PARA:
            case MUWKIND_BREAK:
            case MUWKIND_FRSTOP:
            case MUWKIND_FRTRIP:
            case MUWKIND_RUN_FLEET:
            case MUWKIND_FLTRIP:
            case MUWKIND_FLSTOP:
            case MUWKIND_WOTASK:
            case MUWKIND_NOTE:
            case MUWKIND_DIRECTION:
                break;
        }
        return tempKindStr;
    }

    /**
     * A stop time that is null, empty or a single space counts as absent, and " to " is added only
     * when both are present. For example, "08:00" and "08:30" give "08:00 to 08:30", and only a
     * second time of "08:30" gives "08:30".
     */
    public String getColloquialTimeRange() {
        StringBuffer colloquialTimeRange = new StringBuffer();
        if (m_AddrOneDO != null && m_AddrOneDO.getFormattedStopTime() != null && !m_AddrOneDO.getFormattedStopTime().equals("") && !m_AddrOneDO.getFormattedStopTime().equals(" ")) {
            colloquialTimeRange.append(m_AddrOneDO.getFormattedStopTime());
            if (m_AddrTwoDO != null && m_AddrTwoDO.getFormattedStopTime() != null && !m_AddrTwoDO.getFormattedStopTime().equals("") && !m_AddrTwoDO.getFormattedStopTime().equals(" "))
                colloquialTimeRange.append(" to ");
        }
        if (m_AddrTwoDO != null && m_AddrTwoDO.getFormattedStopTime() != null && !m_AddrTwoDO.getFormattedStopTime().equals("") && !m_AddrTwoDO.getFormattedStopTime().equals(" "))
            colloquialTimeRange.append(m_AddrTwoDO.getFormattedStopTime());
        return colloquialTimeRange.toString();
    }

    /**
     * Decided by behavior bits, not by kind. It is true when the item has no part 1 (bit 32) or
     * performs in one step (bit 4), whatever its kind code.
     */
    public boolean isFixedRouteMuw() {
        return isMUWNoPart1() || isSingleButtonPerform();
    }

    public boolean isRoute() {
        return m_MUWkind == MUWKIND_ROUTE;
    }

    public boolean isFixedRouteRun() {
        return m_MUWkind == MUWKIND_RUN_FIXED;
    }

    public boolean isDemandRouteRun() {
        return m_MUWkind == MUWKIND_RUN_PARA;
    }

    public boolean isDemandTrip() {
        return m_MUWkind == MUWKIND_TRIP;
    }

    public boolean isBreak() {
        return m_MUWkind == MUWKIND_BREAK;
    }

    public boolean isFixedRouteStopOrTrip() {
        return m_MUWkind == MUWKIND_FRSTOP || m_MUWkind == MUWKIND_FRTRIP;
    }

    public boolean isSingleButtonPerform() {
        return (m_MUWBehavior & MUWBHV_ONESTATE) != 0;
    }

    public boolean isMUWNoPart2() {
        return (m_MUWBehavior & MUWBHV_NO_PART2) != 0;
    }

    public boolean isMUWNoPart1() {
        return (m_MUWBehavior & MUWBHV_NO_PART1) != 0;
    }

    public boolean isMultiFareV2() {
        return (m_MUWBehavior & MUWBHV_MULTIPART_FARE_V2) != 0;
    }

    public boolean isMultiFareV3() {
        return (m_MUWBehavior & MUWBHV_MULTIPART_FARE_V3) != 0;
    }

    public boolean isPaymentDeferredToDropoff() {
        return (m_MUWFlags & MUWFLAG_FARE_DEFERED) != 0;
    }

    public boolean isMUWneverPerformedBefore() {
        return (m_MUWFlags & MUWFLAG_HAS_NEVER_BEEN_PERFORMED) != 0;
    }

    /**
     * Clearing uses 0xffffffdf, the complement of MUWFLAG_FARE_DEFERED (0x20), so only that bit
     * changes. For example, flags 0x320 become 0x300.
     */
    public void setPaymentDeferredToDropoff(boolean DeferIt) {
        if (DeferIt)
            m_MUWFlags |= MUWFLAG_FARE_DEFERED;
        else
            m_MUWFlags &= 0xffffffdf;
    }

    /**
     * The global setting on the anchor suppresses the odometer prompt even when behavior bit 8 is
     * set.
     */
    public boolean promptForOdometer() {
        return !MainAnchorPoint.getAnchor().isOdometerNeverDisplayed() && (m_MUWBehavior & MUWBHV_PROMPT_RIDEODOM) != 0;
    }

    /**
     * The sense is inverted: bit 1 set means do not prompt, so a behavior of 0 prompts.
     */
    public boolean promptForGstAttAnimals() {
        return (m_MUWBehavior & MUWBHV_NOPROMPT_RIDEINFO) == 0;
    }

    /**
     * Bit 0x10 has the same value as MUWBHV_CUSTOM_LISTITEM. The parsing constructor passes this
     * answer to both AddressDO constructors.
     */
    public boolean displayCommonAddressOnly() {
        return (m_MUWBehavior & 0x10) != 0;
    }

    public int getId() {
        return m_MUWID;
    }

    /**
     * The key is kind plus ten times the id. For example, kind 2 with id 57 gives 572, and kind 0
     * with id 1234 gives 12340.
     */
    public int getMUWKey() {
        return m_MUWkind + m_MUWID * 10;
    }

    public int getFlags() {
        return m_MUWFlags;
    }

    public void setFlags(int f) {
        m_MUWFlags = f;
    }

    public AddressDO getAddressOneDO() {
        return m_AddrOneDO;
    }

    /**
     * Stores a copy made by AddressDO's copy constructor and returns that copy. getDetailString
     * compares by identity, so callers must use the returned object, not the one they passed in.
     */
    public AddressDO setAddressOneDO(AddressDO ado) {
        m_AddrOneDO = ado != null ? new AddressDO(ado) : null;
        return m_AddrOneDO;
    }

    public AddressDO getAddressTwoDO() {
        return m_AddrTwoDO;
    }

    public CustomerDO getCustomerDO() {
        return m_CustomerDO;
    }

    /**
     * The stored reason is a number used as an index into the configured no-show reason list. Null
     * or empty gives "". A non-numeric value throws NumberFormatException, which is unchecked and
     * is not wrapped.
     */
    public String getNoShowReasonText() throws WirelessClientException {
        String noShowReasonText = "";
        if (m_NoShowReason != null && m_NoShowReason.length() != 0) {
            noShowReasonText = MainAnchorPoint.getAnchor().getConfigData().getNoShowReasonListItems(Integer.parseInt(m_NoShowReason)).toString();
        }
        return noShowReasonText;
    }

    /**
     * Works like getNoShowReasonText, using the configured out-of-order reason list.
     */
    public String getOutOfOrderReasonText() throws WirelessClientException {
        String oorReasonText = "";
        if (m_OutOfOrderReason != null && m_OutOfOrderReason.length() != 0) {
            oorReasonText = MainAnchorPoint.getAnchor().getConfigData().getOutOfOrderReasonListItems(Integer.parseInt(m_OutOfOrderReason)).toString();
        }
        return oorReasonText;
    }

    /**
     * Parses the no-show reason directly. It throws NumberFormatException when the reason is
     * empty, and the parsing constructor leaves it empty.
     */
    public int getContextAsInt() {
        return Integer.parseInt(m_NoShowReason);
    }

    public String getContextAsString() {
        return m_NoShowReason;
    }

    public String getPaymentAmount() {
        return m_PaymentAmount;
    }

    public void setPaymentAmount(String paymentAmountCode) {
        m_PaymentAmount = paymentAmountCode;
    }

    public String getPaymentAmountAsDisplayableDollars() {
        return StringHelpers.convertFareToDollars(m_PaymentAmount);
    }

    public String getPaymentType() {
        return m_PaymentType;
    }

    public void setPaymentType(String paymentTypeCode) {
        m_PaymentType = paymentTypeCode;
    }

    public boolean isNumAttendantsPresent() {
        return m_NumAttendants_IsPresent;
    }

    public int getNumAttendants() {
        return m_NumAttendants;
    }

    /**
     * Setting a count also marks it present, so both serializers then write it instead of an empty
     * field. setNumGuests and setNumSvcAnimals below follow the same rule.
     */
    public void setNumAttendants(int numAttend) {
        m_NumAttendants = numAttend;
        m_NumAttendants_IsPresent = true;
    }

    public boolean isNumGuestsPresent() {
        return m_NumGuests_IsPresent;
    }

    public int getNumGuests() {
        return m_NumGuests;
    }

    public void setNumGuests(int numguests) {
        m_NumGuests = numguests;
        m_NumGuests_IsPresent = true;
    }

    public boolean isNumSvcAnimalsPresent() {
        return m_NumSvcAnimals_IsPresent;
    }

    public int getNumSvcAnimals() {
        return m_NumSvcAnimals;
    }

    public void setNumSvcAnimals(int numSvcAnimals) {
        m_NumSvcAnimals = numSvcAnimals;
        m_NumSvcAnimals_IsPresent = true;
    }

    /**
     * Reduces the count to yes or no. True stores exactly 1 and marks it present; false stores 0
     * and marks it absent. A received count such as 2 is therefore replaced once this is called.
     */
    public void setSvcAnimalsPresent(boolean svcAnimalsPresent) {
        if (svcAnimalsPresent) {
            m_NumSvcAnimals = 1;
            setNumSvcAnimals(1);
            m_NumSvcAnimals_IsPresent = true;
        } else {
            m_NumSvcAnimals = 0;
            m_NumSvcAnimals_IsPresent = false;
        }
        if ((logger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) {
            logger.log(this, (new StringBuilder()).append("m_NumSvcAnimals: ").append(m_NumSvcAnimals).toString(), RMLogger.DEBUG_CAT_FLOW);
            logger.log(this, (new StringBuilder()).append("m_NumSvcAnimals_IsPresent: ").append(m_NumSvcAnimals_IsPresent).toString(), RMLogger.DEBUG_CAT_FLOW);
        }
    }

    public int getNumAttendantsFinal() {
        return m_NumAttendantsFinal;
    }

    public int getNumGuestsFinal() {
        return m_NumGuestsFinal;
    }

    public int getNumAnimalsFinal() {
        return m_NumSvcAnimalsFinal;
    }

    /**
     * Restores the three counts to the values received at construction, but not the present flags.
     * For example, guests absent (Final 0), then setNumGuests(3), then resetGAA leaves guests 0
     * but still marked present.
     */
    public void resetGAA() {
        m_NumGuests = m_NumGuestsFinal;
        m_NumAttendants = m_NumAttendantsFinal;
        m_NumSvcAnimals = m_NumSvcAnimalsFinal;
    }

    public String getGuestAmount() {
        return m_GuestsAmount;
    }

    public String getAttendantAmount() {
        return m_AttendantsAmount;
    }

    public String getAnimalAmount() {
        return m_AnimalsAmount;
    }

    public String getAccountBalance() {
        return m_AccountBalance;
    }

    public String getComments() {
        return m_Comments;
    }

    public String getPickUpDepartPromptsString() {
        return m_PickUpDepartPromptsStr;
    }

    public String getDropOffDepartPromptsString() {
        return m_DropOffDepartPromptsStr;
    }

    public String getPickUpArrivePromptsString() {
        return m_PickUpArrivePromptsStr;
    }

    public String getDropoffArrivePromptsString() {
        return m_DropOffArrivePromptsStr;
    }

    public String getPickUpNoShowPromptsString() {
        return m_PickUpNoShowPromptsStr;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        String start1stHalfStatus;
        if (m_AddrOneDO != null)
            start1stHalfStatus = Integer.toString(m_AddrOneDO.getStatus());
        else
            start1stHalfStatus = "";
        String start2ndHalfStatus;
        if (m_AddrTwoDO != null)
            start2ndHalfStatus = Integer.toString(m_AddrTwoDO.getStatus());
        else
            start2ndHalfStatus = "";
        sb.append("MUW(");
        sb.append("kind: ").append(getKindString()).append("_id#").append(m_MUWID).append(" _key: ").append(getMUWKey()).append("\ntrip(credit)Date").append(m_tripDate).append(", \nflags=x").append(Integer.toHexString(m_MUWFlags).toUpperCase()).append(", \nstatus1st half: ").append(start1stHalfStatus).append(", \nstatus2nd half: ").append(start2ndHalfStatus).append(")");
        return sb.toString();
    }

    String simpleToString() {
        return (new StringBuilder()).append("\n    m_MUWkind: ").append(m_MUWkind).append("\n    m_MUWID: ").append(m_MUWID).append("\n    m_MUWBehavior: ").append(m_MUWBehavior).append("\n    m_MUWInstanceId: ").append(m_MUWInstanceId).append("\n    m_MUWFlags: ").append(m_MUWFlags).append("\n    m_FundingSource: ").append(m_FundingSource).append("\n    m_PaymentType: ").append(m_PaymentType).append("\n    m_PaymentAmount: ").append(m_PaymentAmount).append("\n    m_ExpectedFare: ").append(m_ExpectedFare).append("\n    m_Comments: ").append(m_Comments).append("\n    m_NumAttendants_IsPresent: ").append(m_NumAttendants_IsPresent).append("\n    m_NumAttendants: ").append(m_NumAttendants).append("\n    m_NumGuests_IsPresent: ").append(m_NumGuests_IsPresent).append("\n    m_NumGuests: ").append(m_NumGuests).append("\n    m_NumSvcAnimals_IsPresent: ").append(m_NumSvcAnimals_IsPresent).append("\n    m_NumSvcAnimals: ").append(m_NumSvcAnimals).append("\n    m_additionalInfo: ").append(m_additionalInfo).append("\n    m_NumAttendantsFinal: ").append(m_NumAttendantsFinal).append("\n    m_NumGuestsFinal: ").append(m_NumGuestsFinal).append("\n    m_NumSvcAnimalsFinal: ").append(m_NumSvcAnimalsFinal).append("\n    m_DropOffDepartPromptsStr: ").append(m_DropOffDepartPromptsStr).append("\n    m_PickUpDepartPromptsStr: ").append(m_PickUpDepartPromptsStr).append("\n    m_DropOffArrivePromptsStr: ").append(m_DropOffArrivePromptsStr).append("\n    m_PickUpArrivePromptsStr: ").append(m_PickUpArrivePromptsStr).append("\n    m_PickUpNoShowPromptsStr: ").append(m_PickUpNoShowPromptsStr).append("\n    m_ApptTime: ").append(m_ApptTime).append("\n    m_CustomerDO: ").append(m_CustomerDO).append("\n    m_CustomerInternalID: ").append(m_customerInternalID).append("\n    m_AddrOneDO: ").append(m_AddrOneDO).append("\n    m_AddrTwoDO: ").append(m_AddrTwoDO).append("\n    m_NoShowReason: ").append(m_NoShowReason).append("\n    m_OutOfOrderReason: ").append(m_OutOfOrderReason).append("\n    m_GuestsAmount: ").append(m_GuestsAmount).append("\n    m_AttendantsAmount: ").append(m_AttendantsAmount).append("\n    m_AnimalsAmount: ").append(m_AnimalsAmount).append("\n    m_AccountBalance: ").append(m_AccountBalance).append("\n    m_driverID: ").append(m_driverID).append("\n    m_RenderState: ").append(m_RenderState).append("\n    m_frRunId: ").append(m_frRunId).append("\n    m_paraRunID: ").append(m_paraRunID).append("\n    m_paraRunEndTime: ").append(m_paraRunEndTime).toString();
    }

    /**
     * A prompt list is present when its string is non-null and non-empty. setupPrompts trims, so a
     * field of only spaces counts as absent.
     */
    public boolean arePickupDepartPromptsPresent() {
        return m_PickUpDepartPromptsStr != null && m_PickUpDepartPromptsStr.length() > 0;
    }

    public boolean areDropOffDepartPromptsArePresent() {
        return m_DropOffDepartPromptsStr != null && m_DropOffDepartPromptsStr.length() > 0;
    }

    public boolean areDropOffArrivePromptsArePresent() {
        return m_DropOffArrivePromptsStr != null && m_DropOffArrivePromptsStr.length() > 0;
    }

    public boolean arePickupArrivePromptsArePresent() {
        return m_PickUpArrivePromptsStr != null && m_PickUpArrivePromptsStr.length() > 0;
    }

    public boolean arePickupNoShowPromptsArePresent() {
        return m_PickUpNoShowPromptsStr != null && m_PickUpNoShowPromptsStr.length() > 0;
    }

    public String getApptTime() {
        return m_ApptTime;
    }

    /**
     * Builds the multi-line detail text for one stop of this item. The text comes from stop data,
     * customer data, payment data and the configuration reached through the anchor.
     */
    public String getDetailString(AddressDO ado) {
        String ret = null;
        // The argument is compared by identity: it must be the very object returned by
        // getAddressOneDO or getAddressTwoDO, not an equal copy, or the method returns null.
        if (ado != null && (ado == getAddressOneDO() || ado == getAddressTwoDO())) {
            StringBuffer details = new StringBuffer();
            if (isSingleButtonPerform()) {
                if (ado.getCommonName().length() > 0)
                    details.append(ado.getCommonName());
                else
                    details.append(ado.getAddrLine1());
                details.append((new StringBuilder()).append("    ").append(ado.getFormattedStopTime()).append("\n").toString());
                if (ado.getComputedFormattedETA() != null && !ado.getComputedFormattedETA().equals("")) {
                    details.append((new StringBuilder()).append("ETA: ").append(ado.getComputedFormattedETA()).toString());
                }
            } else {
                // The header label depends on endpoint type: 0 uses LabelsText.pick, 1 drop, 2
                // onBreak, 3 out and 4 in. Other values add no label.
                switch (ado.getEndPointType()) {
                    default:
                        break;

                    case 1:
                        details.append(LabelsText.drop());
                        break;

                    case 0:
                        details.append(LabelsText.pick());
                        break;

                    case 2:
                        details.append(LabelsText.onBreak());
                        break;

                    case 3:
                        details.append(LabelsText.out());
                        break;

                    case 4:
                        details.append(LabelsText.in());
                        break;
                }
                details.append((new StringBuilder()).append("    ").append(ado.getFormattedStopTime()).toString());
                // The window comes from the first stop when the item has no part 1 or this stop is
                // a pickup (type 0), and from the second stop otherwise. If reading the logon
                // response throws, neither the window nor a line break is added, so the next text
                // continues on the same line.
                try {
                    if (!MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isTripWindowSuppressed()) {
                        String tripWindow;
                        if (isMUWNoPart1() || ado.getEndPointType() == 0)
                            tripWindow = (new StringBuilder()).append(getAddressOneDO().getNoEarlierTime()).append(" - ").append(getAddressOneDO().getNoLaterTime()).toString();
                        else
                            tripWindow = (new StringBuilder()).append(getAddressTwoDO().getNoEarlierTime()).append(" - ").append(getAddressTwoDO().getNoLaterTime()).toString();
                        details.append((new StringBuilder()).append(" (").append(tripWindow).append(")").append("\n").toString());
                    } else {
                        details.append("\n");
                    }
                }
                catch (Exception e) {
                    // the trip window is left out when the config data cannot be read
                }
                // The appointment time needs at least four characters: the first two are passed as
                // hours and the next two as minutes. For example, "0930" fills the appointment
                // label with "09" and "30".
                if (m_ApptTime != null && !m_ApptTime.equals(""))
                    details.append(String.format(LabelsText.appointment(), new Object[] {
                        m_ApptTime.substring(0, 2), m_ApptTime.substring(2, 4)
                    }));
                if (ado.getComputedFormattedETA() != null && !ado.getComputedFormattedETA().equals("")) {
                    details.append((new StringBuilder()).append("ETA: ").append(ado.getComputedFormattedETA()).toString());
                }
                if (getCustomerInternalID() != null && !getCustomerInternalID().equals("")
                        && MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isInternalCustomerIdDisplayed()) {
                    details.append((new StringBuilder()).append("Cust ID: ").append(getCustomerInternalID()).append("\n").toString());
                }
                boolean addednamephone = false;
                if (getCustomerDO().getName() != null && !getCustomerDO().getName().equals("")) {
                    details.append((new StringBuilder()).append(getCustomerDO().getName()).append(", ").toString());
                    addednamephone = true;
                }
                if (getCustomerDO().getFormattedPhoneNum() != null && !getCustomerDO().getFormattedPhoneNum().equals("")) {
                    details.append(getCustomerDO().getFormattedPhoneNum());
                    addednamephone = true;
                }
                if (addednamephone) {
                    details.append("\n");
                    addednamephone = false;
                }
                if (ado.getAddrLine1() != null && !ado.getAddrLine1().equals("")) {
                    details.append((new StringBuilder()).append(ado.getAddrLine1()).append(", ").toString());
                    addednamephone = true;
                }
                if (ado.getAddrLine2() != null && !ado.getAddrLine2().equals("")) {
                    details.append((new StringBuilder()).append(ado.getAddrLine2()).append("\n").toString());
                    addednamephone = false;
                }
                if (addednamephone) {
                    details.append("\n");
                    addednamephone = false;
                }
                if (ado.getCity() != null && !ado.getCity().equals("")) {
                    details.append((new StringBuilder()).append(ado.getCity()).append(" ").toString());
                    addednamephone = true;
                }
                if (ado.getZip() != null && !ado.getZip().equals("")) {
                    details.append((new StringBuilder()).append(ado.getZip()).append("\n").toString());
                    addednamephone = false;
                }
                if (addednamephone)
                    details.append("\n");
                if (ado.getCommonName() != null && !ado.getCommonName().equals(""))
                    details.append((new StringBuilder()).append(ado.getCommonName()).append("\n").toString());
                if (ado.getAddressPhone() != null && !ado.getAddressPhone().equals(""))
                    details.append((new StringBuilder()).append(ado.getAddressPhone()).append("\n").toString());
                if (ado.getAddressComments() != null && !ado.getAddressComments().equals(""))
                    details.append((new StringBuilder()).append(ado.getAddressComments()).append("\n").toString());
                // The guest, attendant and animal counts that follow are always shown, as 0 when
                // absent.
                if (getPaymentAmountAsDisplayableDollars() != null && !getPaymentAmountAsDisplayableDollars().equals(""))
                    details.append(String.format(LabelsText.payment(), new Object[] {
                        getPaymentAmountAsDisplayableDollars()
                    }));
                details.append((new StringBuilder()).append(LabelsText.guests()).append(": ").append(getNumGuests()).append(", ").toString());
                details.append((new StringBuilder()).append(LabelsText.attendants()).append(": ").append(getNumAttendants()).append(", ").toString());
                details.append((new StringBuilder()).append(LabelsText.animals()).append(" ").append(getNumSvcAnimals()).append("\n").toString());
                // The payment type is a numeric code used as an index into the configured payment
                // type list. A non-numeric code throws NumberFormatException out of this method,
                // because only the trip-window block is guarded.
                if (getPaymentType() != null && !getPaymentType().equals("")) {
                    details.append((new StringBuilder()).append("Payment Type: ").append(MainAnchorPoint.getAnchor().getConfigData().getPaymentTypeListItems(Integer.parseInt(getPaymentType())).getValue()).append("\n").toString());
                }
                if (getCustomerDO().getAssistance() != null && !getCustomerDO().getAssistance().equals(""))
                    details.append(String.format(LabelsText.assistance(), new Object[] {
                        getCustomerDO().getAssistance()
                    }));
                if (getCustomerDO().getMobility() != null && !getCustomerDO().getMobility().equals(""))
                    details.append(String.format(LabelsText.mobility(), new Object[] {
                        getCustomerDO().getMobility()
                    }));
                // Comments that are empty or exactly one line break are left out.
                if (getComments() != null && !getComments().equals("\n") && !getComments().equals(""))
                    details.append(String.format(LabelsText.comments(), new Object[] {
                        getComments()
                    }));
                if (m_FundingSource != null && !m_FundingSource.equals(""))
                    details.append(String.format(LabelsText.funding(), new Object[] {
                        m_FundingSource
                    }));
            }
            ret = details.toString();
        }
        return ret;
    }

    public void setRenderState(int state) {
        m_RenderState = state;
    }

    public int getRenderState() {
        return m_RenderState;
    }

    public String getFundingSource() {
        return m_FundingSource;
    }

    public void setFundingSource(String fundingSource) {
        m_FundingSource = fundingSource;
    }

    /**
     * Keeps one step of history. After setEventKind(A) and then setEventKind(B),
     * setPreviousEventKind makes A current and B previous, so calling it twice returns to B.
     */
    public void setEventKind(int muwEventKind) {
        m_PreviousMUWEventKind = m_MUWEventKind;
        m_MUWEventKind = muwEventKind;
    }

    public int getEventKind() {
        return m_MUWEventKind;
    }

    public void setPreviousEventKind() {
        setEventKind(m_PreviousMUWEventKind);
    }

    public boolean isProcessing() {
        return m_IsProcessing;
    }

    public void setProcessing(boolean isProcessing) {
        m_IsProcessing = isProcessing;
    }

    /**
     * The ETA setters do nothing when the stop is null, and the getters return "" in that case.
     */
    public void setETAaddress1(String eta) {
        if (m_AddrOneDO != null)
            m_AddrOneDO.setETA(eta);
    }

    public String getETAaddress1() {
        if (m_AddrOneDO != null)
            return m_AddrOneDO.getETA();
        else
            return "";
    }

    public void setETAaddress2(String eta) {
        if (m_AddrTwoDO != null)
            m_AddrTwoDO.setETA(eta);
    }

    public String getETAaddress2() {
        if (m_AddrTwoDO != null)
            return m_AddrTwoDO.getETA();
        else
            return "";
    }

    public int getInstanceID() {
        return m_MUWInstanceId;
    }

    public void setInstanceID(int in) {
        m_MUWInstanceId = in;
    }

    public int[] getPaymentTypeIDs() {
        return m_PaymentTypeIDs;
    }

    /**
     * These array setters store the caller's array itself. All four arrays start null and are not
     * carried over by the copy constructor.
     */
    public void setPaymentTypeIDs(int[] m_PaymentTypes) {
        this.m_PaymentTypeIDs = m_PaymentTypes;
    }

    public String[] getAmountedColl() {
        return m_AmountedColl;
    }

    public void setAmountedColl(String[] m_AmountedColl) {
        this.m_AmountedColl = m_AmountedColl;
    }

    public String[] getAccountNumbers() {
        return m_AccountNumbers;
    }

    public void setAccountNumbers(String m_AccountNumbers[]) {
        this.m_AccountNumbers = m_AccountNumbers;
    }

    public String[] getSwipeCodes() {
        return m_SwipeCodes;
    }

    public void setSwipeCodes(String m_SwipeCodes[]) {
        this.m_SwipeCodes = m_SwipeCodes;
    }

    /**
     * Returns field 57, or "" when the record is shorter.
     */
    public String getTripCommentExtract() {
        return m_muwTCX;
    }

    public boolean isPart1Optional() {
        return (m_MUWBehavior & MUWBHV_PART1_IS_OPTIONAL) != 0;
    }

    public boolean isPart2Optional() {
        return (m_MUWBehavior & MUWBHV_PART2_IS_OPTIONAL) != 0;
    }

    public boolean canDriverOptOutPart1() {
        return (m_MUWBehavior & MUWBHV_PART1_DRIVER_CAN_OPT_BACK_OUT) != 0;
    }

    public boolean canDriverOptOutPart2() {
        return (m_MUWBehavior & MUWBHV_PART2_DRIVER_CAN_OPT_BACK_OUT) != 0;
    }

    public boolean isWhatsNextActionButtonHidden() {
        return (m_MUWBehavior & MUWBHV_WHATSNEXT_ACTION_BUTTON_HIDDEN) != 0;
    }

    public boolean isManifestActionButtonHidden() {
        return (m_MUWBehavior & MUWBHV_MANIFEST_ACTION_BUTTON_HIDDEN) != 0;
    }

    public boolean isFlagDriverOptedInPart1() {
        return (m_MUWFlags & MUWFLAG_PART1_DRIVER_OPTED_IN) != 0;
    }

    public boolean isFlagDriverOptedInPart2() {
        return (m_MUWFlags & MUWFLAG_PART2_DRIVER_OPTED_IN) != 0;
    }

    public boolean isFlagDispatchOptedInPart1() {
        return (m_MUWFlags & MUWFLAG_PART1_DISPATCH_OPTED_IN) != 0;
    }

    public boolean isFlagDispatchOptedInPart2() {
        return (m_MUWFlags & MUWFLAG_PART2_DISPATCH_OPTED_IN) != 0;
    }

    /**
     * Clearing uses the complement of 256 (0xfffffeff), and for part 2 the complement of 512
     * (0xfffffdff), so no other flag bit changes.
     */
    public void setDriverOptedInPart1(boolean isDriverOptedInPart1) {
        if (isDriverOptedInPart1)
            m_MUWFlags |= MUWFLAG_PART1_DRIVER_OPTED_IN;
        else
            m_MUWFlags &= 0xfffffeff;
    }

    public void setDriverOptedInPart2(boolean isDriverOptedInPart2) {
        if (isDriverOptedInPart2)
            m_MUWFlags |= MUWFLAG_PART2_DRIVER_OPTED_IN;
        else
            m_MUWFlags &= 0xfffffdff;
    }

    public boolean isScheduleAdherenceProvided() {
        return (m_MUWFlags & MUWFLAG_SCHEDULE_ADHERENCE_ON) != 0;
    }

    /**
     * True when any of the four opt-in bits is set, which is the same test as masking with
     * MUWFLAG_SNOWFLAKE (3840).
     */
    public boolean isStopOptedIn() {
        if (!isFlagDispatchOptedInPart1() && !isFlagDispatchOptedInPart2() && !isFlagDriverOptedInPart1() && !isFlagDriverOptedInPart2())
            return false;
        return true;
    }

    public String getCustomerInternalID() {
        return m_customerInternalID;
    }

    public String getDriverID() {
        return m_driverID;
    }

    public String getAdditionalInfo() {
        return m_additionalInfo;
    }

    public int getIconIDstop1() {
        return m_iconIDstop1;
    }

    public int getIconIDstop2() {
        return m_iconIDstop2;
    }

    public String getTripDate() {
        return m_tripDate;
    }

    public void setPaymentStatus(int status) {
        m_MUWPaymentStatus = status;
    }

    public int getPaymentStatus() {
        return m_MUWPaymentStatus;
    }

    public void setReturnCode(int returnCodeValue) {
        m_notifyStatus = returnCodeValue;
    }

    public int getReturnCode() {
        return m_notifyStatus;
    }

    public String getTargetID() {
        return m_targetID;
    }

    public void setTargetID(String id) {
        // Adds the prefix "S"; for example, id "12" is stored as "S12".
        m_targetID = (new StringBuilder()).append("S").append(id).toString();
    }

    public int getFrRunId() {
        return m_frRunId;
    }

    public int getParaRunID() {
        return m_paraRunID;
    }

    public void setFrRunId(int runId) {
        m_frRunId = runId;
    }

    public String getParaRunEndTime() {
        return m_paraRunEndTime;
    }

    public boolean isRunHadActiveTrips() {
        return m_runHadActiveTrips;
    }

    public void setRunHadActiveTrips() {
        m_runHadActiveTrips = true;
    }

    /**
     * Takes the last colon-separated token as the number. For example, "Bus:Unit:305" gives 305,
     * and a name with no colon is parsed whole. A non-numeric last token throws
     * NumberFormatException.
     */
    public int parseVehicleNumberFromName(String name)
        throws Exception {
        String nameTokens[] = name.split(":");
        String vehNumStr = nameTokens[nameTokens.length - 1];
        return Integer.parseInt(vehNumStr);
    }

    /**
     * Joins the first stop's comments, the second stop's comments and the item comments with line
     * breaks, skipping empty leading parts. For example, "", "Gate", "Call" gives "Gate\nCall".
     * "A", "", "Call" gives "A\n\nCall", because once a leading part is non-empty the next part is
     * always appended. Both addresses must be non-null.
     */
    public String getAllComments() {
        String allComments = getAddressOneDO().getAddressComments();
        if (allComments != null && !allComments.equals(""))
            allComments = (new StringBuilder()).append(allComments).append("\n").append(getAddressTwoDO().getAddressComments()).toString();
        else
            allComments = getAddressTwoDO().getAddressComments();
        if (allComments != null && !allComments.equals(""))
            allComments = (new StringBuilder()).append(allComments).append("\n").append(getComments()).toString();
        else
            allComments = getComments();
        return allComments;
    }

    public void setNoShow(boolean isNoShow) {
        m_isNoShow = isNoShow;
    }

    public boolean isNoShow() {
        return m_isNoShow;
    }

    /**
     * Without restriction every item counts as visible. With restriction, the item is visible when
     * either stop has visibility state 1.
     */
    public boolean isAnyVisible() {
        if (!MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isVisibleManifestRestricted())
            return true;
        AddressDO addr1 = getAddressOneDO();
        if (addr1 != null && addr1.getVisibilityState() == 1)
            return true;
        AddressDO addr2 = getAddressTwoDO();
        return addr2 != null && addr2.getVisibilityState() == 1;
    }

    /**
     * Under restriction, the first stop's endpoint type is read without a null check, and type 0
     * also reads the second stop. A pickup-type item needs both stops with status other than 2 or
     * 3 and visibility state 1. Types 2 to 4 check only the first stop, and type 1 or any other
     * type gives false.
     */
    public boolean isAllVisible() {
        if (!MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isVisibleManifestRestricted())
            return true;
        boolean noPart1 = isMUWNoPart1();
        AddressDO addr1 = getAddressOneDO();
        int status1 = -1;
        if (addr1 != null)
            status1 = addr1.getStatus();
        AddressDO addr2 = getAddressTwoDO();
        int status2 = -1;
        if (addr2 != null)
            status2 = addr2.getStatus();
        int endPointType1 = addr1.getEndPointType();
        switch (endPointType1) {
            default:
                return false;

            case 0:
                return status1 != 2 && status1 != 3 && addr1.getVisibilityState() == 1
                        && status2 != 2 && status2 != 3 && addr2.getVisibilityState() == 1;

            case 1:
                return false;

            case 2:
            case 3:
            case 4:
                return status1 != 2 && status1 != 3 && addr1.getVisibilityState() == 1;
        }
    }

    /**
     * Starts from true and clears it on the conditions below. Without restriction the result is
     * false. For type 0 with first-stop status 3 or any other non-2 status, either stop's
     * visibility state 1 gives false. With status 2, only a second stop that is not status 2 and
     * is visible gives false. Type 1 stays true.
     */
    public boolean isAllInvisible() {
        boolean allInvisible = true;
        if (!MainAnchorPoint.getAnchor().getConfigData().getLogonResponse().isVisibleManifestRestricted())
            return false;
        AddressDO addr1 = getAddressOneDO();
        int status1 = -1;
        if (addr1 != null)
            status1 = addr1.getStatus();
        AddressDO addr2 = getAddressTwoDO();
        int status2 = -1;
        if (addr2 != null)
            status2 = addr2.getStatus();
        int endPointType1 = addr1.getEndPointType();
        switch (endPointType1) {
            default:
                allInvisible = false;
                break;

            case 0:
                if (status1 == 3) {
                    if (addr1.getVisibilityState() == 1 || addr2.getVisibilityState() == 1)
                        allInvisible = false;
                    break;
                }
                if (status1 == 2) {
                    if (status2 != 2 && addr2.getVisibilityState() == 1)
                        allInvisible = false;
                    break;
                }
                if (addr1.getVisibilityState() == 1 || addr2.getVisibilityState() == 1)
                    allInvisible = false;
                break;

            case 1:
                break;

            case 2:
            case 3:
            case 4:
                // For types 2 to 4, first-stop status 2 gives false, and so does a first-stop
                // visibility state other than 1.
                if (status1 == 2) {
                    allInvisible = false;
                    break;
                }
                if (addr1.getVisibilityState() != 1)
                    allInvisible = false;
                break;
        }
        return allInvisible;
    }

    public ManifestActionMessage getStoredArrivalMessage() {
        return m_storedArrivalMessage;
    }

    public void setStoredArrivalMessage(ManifestActionMessage msg) {
        m_storedArrivalMessage = msg;
    }

    /**
     * The same formula as getMUWKey() applied to any kind and id, so a key can be found without an
     * instance.
     */
    public int getMUWKey(int muwKindInt, int muwid) {
        return muwKindInt + muwid * 10;
    }

    /**
     * These kind codes come from field 0, and getKindString, getColloquialName and the kind tests
     * switch on them.
     */
    public static final int MUWKIND_TRIP = 0;
    public static final int MUWKIND_ROUTE = 1;
    public static final int MUWKIND_RUN_PARA = 2;
    public static final int MUWKIND_BREAK = 3;
    public static final int MUWKIND_FRSTOP = 4;
    public static final int MUWKIND_RUN_FIXED = 5;
    public static final int MUWKIND_FRTRIP = 6;
    public static final int MUWKIND_RUN_FLEET = 11;
    public static final int MUWKIND_FLTRIP = 12;
    public static final int MUWKIND_FLSTOP = 13;
    public static final int MUWKIND_WOTASK = 14;
    public static final int MUWKIND_FLZONESTOP = 15;
    public static final int MUWKIND_NOTE = 21;
    public static final int MUWKIND_DIRECTION = 22;
    public static final int MACKIND_AUTO_DEPART = 6;
    public static final int MACKIND_DRIVER_OPT_IN = 7;
    public static final int MACKIND_DRIVER_OPT_OUT = 8;
    public static final int MACKIND_NOSHOW_CANCREQ = 5;
    public static final int MACKIND_OPTIONAL = 7;
    public static final int MACMIND_TALK_ABOUT_MUW = 4;
    /**
     * Behavior bits are parsed from field 2 as hexadecimal. For example, 4096 is 0x1000, and the
     * part-option bits run from 0x100000 to 0x800000.
     */
    public static final int MUWBHV_IS_EXPECTED_FARE_REQUIRED = 4096;
    public static final int MUWBHV_IS_DEFAULT_REQUIRED = 8192;
    public static final int MUWBHV_IS_ACCOUNT_DEFAULT = 16384;
    public static final int MUWBHV_PART1_IS_OPTIONAL = 1048576;
    public static final int MUWBHV_PART2_IS_OPTIONAL = 2097152;
    public static final int MUWBHV_PART1_DRIVER_CAN_OPT_BACK_OUT = 4194304;
    public static final int MUWBHV_PART2_DRIVER_CAN_OPT_BACK_OUT = 8388608;
    /**
     * Equals the sum of the four part-option and opt-back-out bits above: 1048576 + 2097152 +
     * 4194304 + 8388608 = 15728640 (0xF00000).
     */
    public static final int MUWBHV_SNOWFLAKE = 15728640;
    /**
     * Flag bits are parsed from field 4 as hexadecimal. A set delete bit (2) makes the parsing
     * constructor skip every field after the flags.
     */
    public static final int MUWFLAG_DELETE = 2;
    /**
     * 4064 is 0xFE0, covering bits 0x20 through 0x800: fare deferred, never performed, 0x80 and
     * the four opt-in bits.
     */
    public static final int MUWFLAG_MASK_STATE = 4064;
    public static final int MUWFLAG_MOD = 1;
    public static final int MUWFLAG_NOTIFY = 8;
    public static final int MUWFLAG_FORCE = 16;
    public static final int MUWFLAG_COLOR = 4;
    public static final int MUWFLAG_FARE_DEFERED = 32;
    public static final int MUWFLAG_HAS_NEVER_BEEN_PERFORMED = 64;
    public static final int MUWFLAG_PART1_DRIVER_OPTED_IN = 256;
    public static final int MUWFLAG_PART2_DRIVER_OPTED_IN = 512;
    public static final int MUWFLAG_PART1_DISPATCH_OPTED_IN = 1024;
    public static final int MUWFLAG_PART2_DISPATCH_OPTED_IN = 2048;
    /**
     * 256 + 512 + 1024 + 2048 = 3840, exactly the four opt-in bits that isStopOptedIn tests one by
     * one.
     */
    public static final int MUWFLAG_SNOWFLAKE = 3840;
    /**
     * For the kinds that have both, the end icon code is the start code plus 1000; for example, a
     * route starts with 1 and ends with 1001.
     */
    public static final int MUWICON_TRIP_PICKUP = 0;
    public static final int MUWICON_TRIP_DROPOFF = 1000;
    public static final int MUWICON_ROUTE_START = 1;
    public static final int MUWICON_ROUTE_END = 1001;
    public static final int MUWICON_RUN_PARA_START = 2;
    public static final int MUWICON_RUN_PARA_END = 1002;
    public static final int MUWICON_BREAK_START = 3;
    public static final int MUWICON_BREAK_END = 1003;
    public static final int MUWICON_FRSTOP = 1004;
    public static final int MUWICON_FRSTOP_XXX = 4;
    public static final int MUWICON_RUN_FIXED_START = 5;
    public static final int MUWICON_RUN_FIXED_END = 1005;
    public static final int MUWICON_FRTRIP_START = 6;
    public static final int MUWICON_FRTRIP_END = 1006;
    public static final int MUWICON_RUN_FLEET_START = 11;
    public static final int MUWICON_RUN_FLEET_END = 1011;
    public static final int MUWICON_FLTRIP_START = 12;
    public static final int MUWICON_DUMPSTER_REGULAR_TIP = 2001;
    public static final int MUWICON_CAN_REGULAR_TIP = 2002;
    public static final int MUWICON_BIN_REGULAR_TIP = 2003;
    public static final int MUWICON_DUMPSTER_SPECIAL_TIP = 2021;
    public static final int MUWICON_CAN_SPECIAL_TIP = 2022;
    public static final int MUWICON_BIN_SPECIAL_TIP = 2023;
    public static final int MUWICON_DUMPSTER_DELIVERY = 2041;
    public static final int MUWICON_CAN_DELIVERY = 2042;
    public static final int MUWICON_BIN_DELIVBERY = 2043;
    public static final int MUWICON_DUMPSTER_RETRIEVAL = 2061;
    public static final int MUWICON_CAN_RETRIEVAL = 2062;
    public static final int MUWICON_BIN_RETRIEVAL = 2063;
    public static final int MUWICON_TO_THE_DUMP = 2081;
    public static final int MUWICON_FROM_THE_DUMP = 2082;
    public static final int MUWICON_DIR_TURN_LEFT = 2101;
    public static final int MUWICON_DIR_BEAR_LEFT = 2102;
    public static final int MUWICON_DIR_BEAR_RIGHT = 2104;
    public static final int MUWICON_DIR_TURN_RIGHT = 2103;
    public static final int MUWICON_DIR_STRAIGHT_AHEAD = 2105;
    public static final int MUWICON_FLSTOP_HOT_ACCOUNT = 2201;
    public static final int MUWICON_FLSTOP_BDS_ACCOUNT = 2202;
    public static final int MUWICON_FLSTOP_SEC_ACCOUNT = 2204;
    public static final int MUWICON_FLSTOP_HOTBDS_ACCOUNT = 2103;
    public static final int MUWICON_TIMEPOINT_STOP = 2301;
    public static final int MUWICON_LAYOVER_STOP = 2302;
    public static final int MUWICON_UNKNOWN_PART1 = 2991;
    public static final int MUWICON_UNKNOWN_PART2 = 2992;
    public static final int MUWICON_BLANK = 2990;
    /**
     * All constructors start at ACKNOWLEDGED (2). The parsing constructor can move the item to
     * CAN_OPTIN (5) or OPED_IN (6), and the copy constructor takes the source's state.
     */
    public static final int DISPLAY_RENDER_STATE_DEFAULT = 0;
    public static final int DISPLAY_RENDER_STATE_NEW = 1;
    public static final int DISPLAY_RENDER_STATE_ACKNOWLEDGED = 2;
    public static final int DISPLAY_RENDER_STATE_NEVER_PERF = 3;
    public static final int DISPLAY_RENDER_STATE_CHANGED = 4;
    public static final int DISPLAY_RENDER_STATE_CAN_OPTIN = 5;
    public static final int DISPLAY_RENDER_STATE_OPED_IN = 6;
    public static final int DISPLAY_RENDER_STATE_REMOVED = 8;
    private static final int MUWBHV_NOPROMPT_RIDEINFO = 1;
    private static final int MUWBHV_ONESTATE = 4;
    private static final int MUWBHV_PROMPT_RIDEODOM = 8;
    private static final int MUWBHV_NO_PART1 = 32;
    private static final int MUWBHV_NO_PART2 = 64;
    private static final int MUWBHV_MULTIPART_FARE_V2 = 256;
    private static final int MUWBHV_MULTIPART_FARE_V3 = 512;
    private static final int MUWBHV_CUSTOM_LISTITEM = 16;
    private static final int MUWBHV_NODETAILS = 2;
    private static final int MUWBHV_WHATSNEXT_ACTION_BUTTON_HIDDEN = 16777216;
    private static final int MUWBHV_MANIFEST_ACTION_BUTTON_HIDDEN = 33554432;
    /**
     * Has the same value as the expected-fare behavior bit but is tested against the flags.
     */
    private static final int MUWFLAG_SCHEDULE_ADHERENCE_ON = 4096;
    /**
     * These four are public and mutable. Changing kind changes getMUWKey, and changing behavior or
     * flags changes every is* answer.
     */
    public int m_MUWkind;
    public int m_MUWBehavior;
    public int m_MUWInstanceId;
    public int m_MUWFlags;
    private int m_MUWID;
    private int m_MUWEventKind;
    private int m_PreviousMUWEventKind;
    private boolean m_IsProcessing;
    private int m_notifyStatus;
    private int m_RenderState;
    private int m_MUWPaymentStatus;
    private String m_FundingSource;
    private String m_PaymentType;
    private String m_PaymentAmount;
    /**
     * Final, so it is fixed at construction: "250" for the id-and-date constructor, the source's
     * value for a copy, and the received payment amount (or "" for a delete) when parsed.
     */
    private final String m_ExpectedFare;
    public String m_Comments;
    private boolean m_NumAttendants_IsPresent;
    private int m_NumAttendants;
    /**
     * These Final counts are the received values that resetGAA copies back into the editable
     * counts.
     */
    private final int m_NumAttendantsFinal;
    private boolean m_NumGuests_IsPresent;
    private int m_NumGuests;
    private final int m_NumGuestsFinal;
    private boolean m_NumSvcAnimals_IsPresent;
    private int m_NumSvcAnimals;
    private final int m_NumSvcAnimalsFinal;
    private String m_DropOffDepartPromptsStr;
    private String m_PickUpDepartPromptsStr;
    private String m_DropOffArrivePromptsStr;
    private String m_PickUpArrivePromptsStr;
    private String m_PickUpNoShowPromptsStr;
    public String m_ApptTime;
    private CustomerDO m_CustomerDO;
    private AddressDO m_AddrOneDO;
    private AddressDO m_AddrTwoDO;
    public String m_NoShowReason;
    public String m_OutOfOrderReason;
    private PromptsListItem m_CompletedPrompts[];
    private String m_GuestsAmount;
    private String m_AttendantsAmount;
    private String m_AnimalsAmount;
    private String m_AccountBalance;
    private int m_PaymentTypeIDs[];
    private String m_AmountedColl[];
    protected String m_AccountNumbers[];
    protected String m_SwipeCodes[];
    private String m_muwTCX;
    private String m_customerInternalID;
    private String m_driverID;
    private String m_tripDate;
    private String m_additionalInfo;
    private String m_targetID;
    private ManifestActionMessage m_storedArrivalMessage;
    private boolean m_runHadActiveTrips;
    /**
     * -1 means no icon override; the parser sets a value only from a non-empty numeric field.
     */
    private int m_iconIDstop1;
    private int m_iconIDstop2;
    private int m_frRunId;
    private int m_paraRunID;
    private String m_paraRunEndTime;
    private boolean m_isNoShow;
    /**
     * Assigned in the copy and parsing constructors. setupPrompts and setSvcAnimalsPresent use it
     * to log.
     */
    private RMLogger logger;
    public static final int PAYMENT_STATUS_UNFINISHED = 2;
    public static final int PAYMENT_STATUS_SUCCESSFUL = 1;
    /**
     * This many sub-fields must be in field 53, indexed by the three constants that follow.
     */
    public static final int NUM_RIDERS_SUBFIELDS = 3;
    public static final int IDX_MUW_ATTENDANTS_AMOUNT = 0;
    public static final int IDX_MUW_GUESTS_AMOUNT = 1;
    public static final int IDX_MUW_ANIMALS_AMOUNT = 2;
    /**
     * These are positions in the array split from the record, counting from 0. The constructor
     * reads fields at or past 41 only after checking the array length.
     */
    public static final int IDX_MUW_KIND = 0;
    public static final int IDX_MUW_OBJID = 1;
    public static final int IDX_MUW_BEHAVIOR = 2;
    public static final int IDX_MUW_INSTANCE = 3;
    public static final int IDX_MUW_FLAGS = 4;
    public static final int IDX_MUW_FUNDING_SRC = 5;
    public static final int IDX_MUW_PMT_TYPE = 6;
    public static final int IDX_MUW_PMT_AMT = 7;
    public static final int IDX_MUW_COMMENTS = 8;
    public static final int IDX_MUW_NUM_ATTENDANTS = 9;
    public static final int IDX_MUW_NUM_GUESTS = 10;
    public static final int IDX_MUW_APPT_TIME = 11;
    public static final int IDX_MUW_LAST_NAME = 12;
    public static final int IDX_MUW_FIRST_NAME = 13;
    public static final int IDX_MUW_MOBILITY = 14;
    public static final int IDX_MUW_ASSITANCE = 15;
    public static final int IDX_MUW_CUST_PHONE = 16;
    public static final int IDX_MUW_ADDR1_STOP_TIME = 17;
    public static final int IDX_MUW_ADDR1_CMN_NAME = 19;
    public static final int IDX_MUW_ADDR1_LINE1 = 20;
    public static final int IDX_MUW_ADDR1_LINE2 = 21;
    public static final int IDX_MUW_ADDR1_CITY = 22;
    public static final int IDX_MUW_ADDR1_ZIP = 23;
    public static final int IDX_MUW_ADDR1_STATUS = 24;
    public static final int IDX_MUW_ADDR1_SORT = 25;
    public static final int IDX_MUW_ADDR1_LATITUDE = 26;
    public static final int IDX_MUW_ADDR1_LONGITUDE = 27;
    public static final int IDX_MUW_ADDR1_RADIUS = 28;
    public static final int IDX_MUW_ADDR2_STOP_TIME = 29;
    public static final int IDX_MUW_ADDR2_CMN_NAME = 31;
    public static final int IDX_MUW_ADDR2_LINE1 = 32;
    public static final int IDX_MUW_ADDR2_LINE2 = 33;
    public static final int IDX_MUW_ADDR2_CITY = 34;
    public static final int IDX_MUW_ADDR2_ZIP = 35;
    public static final int IDX_MUW_ADDR2_STATUS = 36;
    public static final int IDX_MUW_ADDR2_SORT = 37;
    public static final int IDX_MUW_ADDR2_LATITUDE = 38;
    public static final int IDX_MUW_ADDR2_LONGITUDE = 39;
    public static final int IDX_MUW_ADDR2_RADIUS = 40;
    public static final int IDX_MUW_SVC_ANIMALS = 41;
    public static final int IDX_MUW_PU_EARLY = 42;
    public static final int IDX_MUW_PU_LATE = 43;
    public static final int IDX_MUW_DO_EARLY = 44;
    public static final int IDX_MUW_DO_LATE = 45;
    public static final int IDX_MUW_EXTRA_TITLE = 46;
    public static final int IDX_MUW_EXTRA_DATA = 47;
    /**
     * Stop 2 is the drop-off and stop 1 is the pickup, so the drop-off lists come before the
     * pickup lists at each step.
     */
    public static final int IDX_MUW_STOP2_DEPART_PROMPTS_TO_ASK = 48;
    public static final int IDX_MUW_STOP1_DEPART_PROMPTS_TO_ASK = 49;
    public static final int IDX_MUW_STOP2_ARRIVE_PROMPTS_TO_ASK = 50;
    public static final int IDX_MUW_STOP1_ARRIVE_PROMPTS_TO_ASK = 51;
    public static final int IDX_MUW_STOP1_NOSHOW_PROMPTS_TO_ASK = 52;
    public static final int IDX_MUW_RIDERS_AMOUNT = 53;
    public static final int IDX_MUW_STOP1_ICON_OVERRIDE = 54;
    public static final int IDX_MUW_STOP2_ICON_OVERRIDE = 55;
    public static final int IDX_MUW_ACCOUNT_AMOUNT = 56;
    public static final int IDX_MUW_TCX = 57;
    public static final int IDX_MUW_CUSTOMER_INTERNAL_ID = 58;
    public static final int IDX_MUW_OBJECT_DATE = 59;
    public static final int IDX_MUW_DRIVER_ID = 60;
    public static final int IDX_MUW_ADDR1_PHONE = 61;
    public static final int IDX_MUW_ADDR2_PHONE = 62;
    public static final int IDX_MUW_ADDR1_COMMENTS = 63;
    public static final int IDX_MUW_ADDR2_COMMENTS = 64;
    public static final int IDX_MUW_ADDITIONAL_INFO = 65;
    public static final int IDX_MUW_PARA_RUN_ID = 66;
    public static final int IDX_MUW_PARA_PARA_RUN_END_TIME = 67;
}
