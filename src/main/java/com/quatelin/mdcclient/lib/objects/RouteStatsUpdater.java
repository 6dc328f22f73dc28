package com.quatelin.mdcclient.lib.objects;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.PaymentTypeListItem;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.protocol.sections.LogonResponseInfo;
import com.quatelin.mdcclient.ui.UIController;

/**
 * Updates the route statistics kept in the configuration data.
 */
public class RouteStatsUpdater {

	/**
	 * Updates the configuration data that records information related to route stats.
	 * @param addressDO - contains the pickup and drop off information for this MUW
	 * @param muowdo - the MUW
	 * @param numGuests - number of guests
	 * @param numAttendants - number of Attendants
	 * @param expectedFare - the expected fare for this address
	 */
	public static void doRouteStatsUpdate(AddressDO addressDO, ManifestUnitOfWorkDO muowdo, int numGuests, int numAttendants, int expectedFare){
		
		// Without the logon response the fare deferral rule cannot be read, so nothing is counted
		// and the driver is shown an error instead.
		LogonResponseInfo logonResponseInfo = MainAnchorPoint.getAnchor().getConfigData().getLogonResponse();
		if(logonResponseInfo == null){
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0L ){
				RMLogger.getInstance().log(RouteStatsUpdater.class, "Error while processing Depart - logonResponseInfo is null; configData has not been initialized.", RMLogger.DEBUG_CAT_ERROR);
			}
			UIController.getInstance().showException(AlertsText.manifestError(), StringsText.configUninitializedDepart());
			return;
		}
		// Pickup with status 2: fares are counted here unless deferred to the drop off
		if(addressDO.isPickup()&&(addressDO.getStatus() == 2)){			
			// At pickup, the fare is counted only when neither the MUW nor the logon settings
			// defer it. Otherwise the drop off branch below counts it, so each fare is added once.
			if( ( !muowdo.isPaymentDeferredToDropoff() ) &&
				( !logonResponseInfo.isFareAlwaysDeferredToDropOffDeparture() ) ){
				if (muowdo.isMultiFareV3() || muowdo.isMultiFareV2()) {
					doMultiFareIncrement(muowdo, expectedFare);
				} else {
					doFareIncrement(muowdo, expectedFare);
				}
			}
			// Clients, guests and attendants are counted at every status-2 pickup, whether or not
			// the fare is deferred; the drop off branch never adds them.
			doClientGuestAttendantIncrement(numGuests, numAttendants);
		} 
		else if(addressDO.isEndPointType(1) &&
				(muowdo.isPaymentDeferredToDropoff() || (logonResponseInfo.isFareAlwaysDeferredToDropOffDeparture()))) {
			// This is the deferred case. It uses the same multi or single fare split as the pickup
			// branch, so both branches must be kept in step.
			if (muowdo.isMultiFareV3() || muowdo.isMultiFareV2()) {
				doMultiFareIncrement(muowdo, expectedFare);
			} else {
				doFareIncrement(muowdo, expectedFare);
			}
		}
	}
	
	/**
	 * Increases the fare info for the PaymentTypeListItem corresponding to the payment 
	 * type ID of the MUW.
	 * @param muowdo - the MUW being completed
	 */
	private static void doFareIncrement(ManifestUnitOfWorkDO muowdo, int expectedFare) {
		String paymentTypeID = muowdo.getPaymentType();
		// An empty payment type is treated as payment type 0.
		if (paymentTypeID.equals(""))
			paymentTypeID = "0";
		
		// The payment type must parse as an int and be the key of an item in the payment type list.
		// Otherwise parseInt throws, or adding to the missing item does.
		PaymentTypeListItem paymentListItem = MainAnchorPoint.getAnchor().getConfigData().getPaymentTypeListItems(Integer.parseInt(paymentTypeID));
		
		String fareStr = muowdo.getPaymentAmount();
		// The payment amount must be a decimal integer string; an empty or non-numeric amount
		// throws NumberFormatException.
		int fareInt = Integer.parseInt(fareStr);
		
		MainAnchorPoint.getAnchor().getConfigData().incrementActualFareForPaymentTypeListItem(paymentListItem, fareInt);		
		MainAnchorPoint.getAnchor().getConfigData().incrementExpectedFareForPaymentTypeListItem(paymentListItem, expectedFare);
	}

	/**
	 * Gets the MultiFares set on this MUW and increments the fares for the appropriate 
	 * payment type list items.
	 * @param muowdo	The MUW with the multi fares to increment
	 */
	private static void doMultiFareIncrement(ManifestUnitOfWorkDO muowdo, int expectedFare) {
		String[] allAmounts = muowdo.getAmountedColl();
		int[] allTypeIDs = muowdo.getPaymentTypeIDs();
		
		// If either array is missing, neither the actual nor the expected fare is counted.
		if((allAmounts == null) || (allTypeIDs == null)){
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0L ){
				RMLogger.getInstance().log(RouteStatsUpdater.class, "Error while processing MultiFare route stats - no amount or types set for this MUW.", RMLogger.DEBUG_CAT_ERROR);
			}
			return;
		}
		
		PaymentTypeListItem modifiedPaymentListItem = null;
		// allTypeIDs must be at least as long as allAmounts, since it is indexed by the same i.
		for(int i = 0; i < allAmounts.length; i++){
			int paymentTypeID = allTypeIDs[i];
			// Integer.MAX_VALUE marks a slot with no payment type; its amount is skipped.
			if(paymentTypeID != Integer.MAX_VALUE){
				modifiedPaymentListItem = MainAnchorPoint.getAnchor().getConfigData().getPaymentTypeList()[paymentTypeID];
				
				String fareStr = allAmounts[i];
				int fareInt = Integer.parseInt(fareStr);
				
				MainAnchorPoint.getAnchor().getConfigData().incrementActualFareForPaymentTypeListItem(modifiedPaymentListItem, fareInt);
			}
		}
		
		// The expected fare is added once, to the last counted payment type. For types {3,
		// MAX_VALUE, 5} it goes to item 5. If every slot was skipped, it is not added at all.
		if (modifiedPaymentListItem != null)
			MainAnchorPoint.getAnchor().getConfigData().incrementExpectedFareForPaymentTypeListItem(modifiedPaymentListItem, expectedFare);
	}
	
	/**
	 * Increments client count, guest count, and attendant count.
	 * @param numGuests - The number of guests to add to the total guest count
	 * @param numAttendants - The number of attendants to add to the total attendant count.
	 */
	private static void doClientGuestAttendantIncrement(int numGuests, int numAttendants) {
		// Each call counts exactly one client.
		MainAnchorPoint.getAnchor().getConfigData().incrementTotalClientCount(1);
		MainAnchorPoint.getAnchor().getConfigData().addToTotalGuestCount(numGuests);
		MainAnchorPoint.getAnchor().getConfigData().addToTotalAttendantCount(numAttendants);
	}

}
