/*
 * Reads the result Intent that the RMPay payment app returns, writes the payment outcome onto
 * manifest trips, and then picks the next screen. activityResult sends each result down one of
 * three paths. The group arrival path handles HHV transactions for several nearby trips kept in
 * NotifyRMPay.m_tempNearbyMuws. The fixed-fare path hands fare ticker values to NotifyRMPayFixed.
 * The single passenger path handles customer payments on the selected manifest trip. The payment
 * paths turn each payment into an amount string, a pay type index looked up in the configured
 * payment type list, and a default account number, stored as parallel arrays on the trip.
 * returnWithPayStatus then sets the return code and payment status from RMPay's status code and
 * shows a prompt, departure or manifest pane.
 */
package com.quatelin.mdcclient.rmpay;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobileActivity;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.PaymentTypeListItem;
import com.quatelin.mdcclient.lib.interfaces.ListenOthers;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.objects.ManifestActionHandler;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.ConfigData;
import com.quatelin.mdcclient.ui.ManifestTable;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.panes.DeparturePane;
import com.quatelin.mdcclient.ui.components.containers.panes.ManifestPane;
import com.quatelin.mdcclient.ui.components.containers.panes.PromptPane;
import com.quatelin.paymodels.GsonProvider;
import com.quatelin.paymodels.models.Coupon;
import com.quatelin.paymodels.models.Customer;
import com.quatelin.paymodels.models.Payment;
import com.quatelin.paymodels.models.fixedroute.FareTicker;
import com.quatelin.paymodels.models.hhv.HhvPayment;
import com.quatelin.paymodels.models.hhv.HhvPaymentResult;
import com.quatelin.paymodels.models.hhv.HhvTransaction;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Pattern;

public class ListenRMPay implements ListenOthers{
    /**
     * Trip id meaning that no completed trip was found; groupArriveOnResult returns to the
     * manifest when unpackTransactions gives this value.
     */
    private static final int NO_RIDE_REF = 0;
    private static String DEFAULT_ACCOUNT = "1";
    private static String DEFAULT_PAYMENT = "0";
    /**
     * Three slots each, matching MAX_PAYMENTS; these are the starting arrays when a customer has
     * more than three payments.
     */
    private static String[] DEFAULT_PAYMENT_SET = {DEFAULT_PAYMENT,DEFAULT_PAYMENT,DEFAULT_PAYMENT};
    private static String[] DEFAULT_ACCOUNT_SET = {DEFAULT_ACCOUNT,DEFAULT_ACCOUNT,DEFAULT_ACCOUNT};
    private static int DEFAULT_PAYTYPE = 0;
    private static int[] DEFAULT_PAYTYPE_SET = {DEFAULT_PAYTYPE,DEFAULT_PAYTYPE,DEFAULT_PAYTYPE};

    /**
     * Returned by the lookups below when nothing matches; it has the same value as the default pay
     * type.
     */
    private static final int PAYTYPE_NOT_FOUND = DEFAULT_PAYTYPE;

    /**
     * At most one fraction digit and no forced integer digit: 25.0 gives "25", 2.5 gives "2.5" and
     * 0.5 gives ".5". Callers strip the "." to get a digit string.
     */
    private static DecimalFormat df2 = new DecimalFormat(".#");
    private static int MAX_PAYMENTS = 3;
    private static int CENTS_PER_DOLLAR = 100;

    /**
     * When true, getPaytypeIndex reads testConfig instead of the anchor's config, and HHV
     * processing skips its toasts.
     */
    public static boolean testing = false;
    public static ConfigData testConfig = null;

    /**
     * Shared instance passed to RMLogger as the log source; every method here is static.
     */
    public static final ListenRMPay listenLog = new ListenRMPay();

    /**
     * The group arrival flag is checked first, so it takes priority over hasFixedFare.
     */
    public static void activityResult(Intent data, boolean hasFixedFare) {
        if (NotifyRMPay.m_groupArrive) {
            groupArriveOnResult(data);
        } else if (hasFixedFare) {
            payFixedOnResult(data);
        } else{
            singlePassengerOnResult(data);
        }
    }

    /**
     * Only the first Customer in the fares JSON is used. processPaymentInfo marks the trip as
     * paid, and returnWithPayStatus then overwrites the return code and payment status from the
     * real status code. A parse failure leaves the trip's payment arrays untouched, but the status
     * handling and screen change still run.
     */
    private static void singlePassengerOnResult(Intent data) {
        RMLogger rmLogger = RMLogger.getInstance();
        ManifestTable mTable = ManifestTable.getInstance();
        ManifestUnitOfWorkDO cointainer = mTable.getSelectedMUW();
        String statusCode;
        if (data != null) {
            // May be null when the extra is absent; returnWithPayStatus treats null as a failure
            // with code 0.
            statusCode = getStatusCode(data);
            try {
                String customer = data.getExtras().get("RMMobile.fares").toString();
                rmLogger.f(ListenRMPay.listenLog, "json returned is: " + customer);
                Type type = new TypeToken<ArrayList<Customer>>(){}.getType();
                ArrayList<Customer> customers = GsonProvider.getGson().fromJson(customer, type);
                // An empty customer list throws here and is caught below, so the trip keeps its
                // old payment data.
                cointainer = ListenRMPay.processPaymentInfo(customers.get(0), cointainer);
            } catch (Exception e) {
                rmLogger.e(ListenRMPay.listenLog, "Status - " + statusCode + ". Unexpected data collected for fare faretypes: " + UsefulTools.getExceptionStackTrace(e));
            }
            // Runs even when the fare parse failed, because it only writes a log.
            logCouponList(data, statusCode);
        } else {
            rmLogger.f(ListenRMPay.listenLog, "Failed to obtain intent. Intent is null");
            // With no intent, "0" yields failure code 0, and returnWithPayStatus goes back to the
            // manifest because data is null.
            statusCode = "0";
        }
        returnWithPayStatus(cointainer, statusCode, data, false);
    }

    /**
     * Starts from status "0" and NO_RIDE_REF, so a missing intent or extra falls through to the
     * manifest pane.
     */
    private static void groupArriveOnResult(Intent data) {
        RMLogger rmLogger = RMLogger.getInstance();
        String statusCode = "0";
        int rideRef = NO_RIDE_REF;
        if (data != null) {
            if (data.getStringExtra("RMMobile.statusCode") != null){
                statusCode = data.getStringExtra("RMMobile.statusCode");
                RMLogger.getInstance().f(ListenRMPay.listenLog, "Obtaining RMPay Status Code of: " + statusCode);
            } else { rmLogger.e(ListenRMPay.listenLog, "null data collected for Status Code"); }
            try{
                // An exception inside unpackTransactions leaves rideRef at NO_RIDE_REF, but any
                // trips it already updated in m_tempNearbyMuws keep those updates.
                rideRef = unpackTransactions(data.getExtras());
            } catch (Exception e) {
                rmLogger.e(ListenRMPay.listenLog, "Status - " + data.getStringExtra("RMMobile.statusCode") + ". Unexpected data collected for fare faretypes: " + UsefulTools.getExceptionStackTrace(e));
            }
        } else if ((rmLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) { rmLogger.log(ListenRMPay.listenLog, "Failed to obtain intent. Intent is null", RMLogger.DEBUG_CAT_FLOW); }

        if (rideRef == NO_RIDE_REF) {
            rmLogger.f(ListenRMPay.listenLog, "No ride ref found, returning to manifest");
            UIController.getInstance().show(ManifestPane.getInstance());
        } else {
            // rideRef is the trip id key; unpackTransactions has already stored that trip's
            // processed copy under it.
            returnWithPayStatus(NotifyRMPay.m_tempNearbyMuws.get(rideRef), statusCode, data, true);
        }
    }

    /**
     * Updates only the selected trip's return code and payment status; unlike the other two paths,
     * it shows no new screen.
     */
    public static void payFixedOnResult(Intent data) {
        // Cleared before any step that can throw, so the flag resets even when the result is bad.
        NotifyRMPayFixed.isRMDPLaunched = false;
        RMLogger rmLogger = RMLogger.getInstance();
        try{
            // A failure here is only logged, so the payment result is still processed.
            MainAnchorPoint.getAnchor().getTargetMgr().startTargetsGPSAnalyzerThread().resetClosestTarget();
        }catch (Exception e){
            rmLogger.e(ListenRMPay.listenLog, "an issue happened when trying to reset the closest target: " + UsefulTools.getExceptionStackTrace(e));
        }

        ManifestTable mTable = ManifestTable.getInstance();
        mTable.getSelectedEndPt();
        ManifestUnitOfWorkDO muwdo = mTable.getSelectedMUW();
        String statusCode = "0";
        if(data != null){
            try {
                // The status is read before the ticker JSON is parsed, so a bad ticker payload
                // keeps the status already read. A missing extra gives null, which the check below
                // treats as failure.
                statusCode = data.getStringExtra("RMMobile.statusCode");
                rmLogger.f(ListenRMPay.listenLog, "Obtaining RMPay Status Code of: " + statusCode);
                NotifyRMPayFixed.forceLaunch();
                String txnResponse = data.getStringExtra("FareTicker");
                RMLogger.getInstance().f(ListenRMPay.listenLog, "obtained fareticker data: " + txnResponse);
                Type type = new TypeToken<ArrayList<FareTicker>>() {}.getType();
                ArrayList<FareTicker> fareTickers = GsonProvider.getGson().fromJson(txnResponse, type);
                NotifyRMPayFixed.processTickerValues(fareTickers);
            } catch (Exception e) {
                rmLogger.e(ListenRMPay.listenLog, "Unexptected data collected for Status Code: " + UsefulTools.getExceptionStackTrace(e));
            }
        } else rmLogger.f(ListenRMPay.listenLog, "Failed to obtain intent. Intent is null");

        // A null status counts as a failure. contains() runs before parseInt, so status text
        // holding 80200 succeeds without being parsed. Other non-numeric text still throws here,
        // so the trip's return code and payment status are left unchanged.
        try {
            if (statusCode != null && (statusCode.contains("80200") || Integer.parseInt(statusCode) == 80200)){
                muwdo.setReturnCode(80200);
                RMMobileActivity.Toast("Returned Successful! Status: " + statusCode);
                muwdo.setPaymentStatus(1);
            }
            else{
                RMMobileActivity.Toast("Returned Failure. Status: " + statusCode);
                rmLogger.f(ListenRMPay.listenLog, "RMPay returned a failure status.");
                // Any failure is stored as 80500, whatever number RMPay returned;
                // returnWithPayStatus stores the returned number instead.
                muwdo.setReturnCode(80500);
                muwdo.setPaymentStatus(2);
            }
        } catch (Exception e){
            rmLogger.e(ListenRMPay.listenLog, "No status has been returned from RMPay." +
                    UsefulTools.getExceptionStackTrace(e));
        }
    }


    /**
     * Only writes a log and changes no state. A missing coupons extra makes Gson return null, the
     * loop then throws, and the error is logged only when the error category is enabled.
     */
    private static void logCouponList(Intent data, String statusCode) {
        try {
            String couponsReturned = data.getExtras().getString("RMMobile.coupons");
            ArrayList<Coupon> couponList = GsonProvider.getGson().fromJson(couponsReturned, new TypeToken<ArrayList<Coupon>>(){}.getType());
            StringBuilder logMessage = new StringBuilder();
            logMessage.append("List of available Coupons in RMPay: \n");
            for(Coupon fareTicker:couponList){
                // Each coupon name is logged with the prefix "Coupon;".
                logMessage.append("                                ").append("Key: ").append("Coupon;" + fareTicker.getName()).append("\n");
            }

            logMessage.append("                             ").append("List of available paytypes in RMGate: \n");
            for(PaymentTypeListItem pti:MainAnchorPoint.getAnchor().getConfigData().getPaymentTypeList()){
                logMessage.append("                                ").append(pti.toString() + "\n");
            }

            RMLogger.getInstance().f(ListenRMPay.listenLog, logMessage.toString());
        }catch (Exception e) {
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0L) {
                RMLogger.getInstance().log(ListenRMPay.listenLog, "Status - " + statusCode + ". Unexpected data collected for coupon subtypes: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
            }
        }
    }

    /**
     * The prompt string is chosen by pickup versus drop-off and by end point status: 2 selects the
     * depart prompts and 1 the arrive prompts. A PromptPane is shown only when that string is
     * non-empty and expected-fare editing is off; otherwise DeparturePane is shown. Any other
     * status shows nothing.
     */
    private static void showNextScreen(ManifestUnitOfWorkDO cointainer, AddressDO invokedObject){
        // This Boolean is unboxed in each condition below.
        Boolean bIsPromptsRequired = MainAnchorPoint.getAnchor().getConfigData().isEditExpectedFareEnabled();

        if (invokedObject.isPickup()) {
            if (invokedObject.getStatus() == 2) {
                if (cointainer.getPickUpDepartPromptsString().length()>0 && !bIsPromptsRequired) {
                    UIController.getInstance().show(new PromptPane(cointainer, cointainer.getPickUpDepartPromptsString(), invokedObject));
                } else {
                    UIController.getInstance().show(new DeparturePane(cointainer, invokedObject));
                }
            } else if (invokedObject.getStatus() == 1) {
                if (cointainer.getPickUpArrivePromptsString().length()>0 && !bIsPromptsRequired) {
                    UIController.getInstance().show(new PromptPane(cointainer, cointainer.getPickUpArrivePromptsString(), invokedObject));
                } else {
                    UIController.getInstance().show(new DeparturePane(cointainer, invokedObject));
                }
            }
        } else {
            if (invokedObject.getStatus() == 2) {
                if (cointainer.getDropOffDepartPromptsString().length()>0 && !bIsPromptsRequired) {
                    UIController.getInstance().show(new PromptPane(cointainer, cointainer.getDropOffDepartPromptsString(), invokedObject));
                } else {
                    UIController.getInstance().show(new DeparturePane(cointainer, invokedObject));
                }
            } else if (invokedObject.getStatus() == 1) {
                if (cointainer.getDropoffArrivePromptsString().length()>0 && !bIsPromptsRequired) {
                    UIController.getInstance().show(new PromptPane(cointainer, cointainer.getDropoffArrivePromptsString(), invokedObject));
                } else {
                    UIController.getInstance().show(new DeparturePane(cointainer, invokedObject));
                }
            }
        }
    }

    /**
     * Used for group arrival: shows DeparturePane for the trip alone, with no end point and no
     * prompts.
     */
    private static void showNextScreen(ManifestUnitOfWorkDO cointainer) {
        UIController.getInstance().show(new DeparturePane(cointainer));
    }

    /**
     * Maps an RMPay payment type, plus a subtype, to an index in the configured payment type list.
     * Coupon-like and nopay-like types are looked up by their subtype, a few fixed names go to
     * fixed config entries, and anything else is searched by the type itself.
     */
    public static int getPaytypeIndex(String transactionType, String subtype) {
        ConfigData confData;
        RMLogger rmlogger = RMLogger.getInstance();
        NotifyRMPay source = new NotifyRMPay();
        if (ListenRMPay.testing) {
            confData = ListenRMPay.testConfig;
        } else {
            confData = MainAnchorPoint.getAnchor().getConfigData();
        }
        // Only the text before the first dash is compared, so "cash-2" becomes "cash"; a type with
        // no dash is used whole.
        String[] toParse = transactionType.split("-");
        String toCompare = toParse[0];
        int index = PAYTYPE_NOT_FOUND;
        RMLogger.getInstance().i(source, "finding a match for: " + toCompare);
        Pattern pattern = Pattern.compile(Pattern.quote(toCompare), Pattern.CASE_INSENSITIVE);
        // The type is the pattern and "coupon" or "nopay" is the text searched, so "Coupon"
        // matches and so does a fragment such as "pay". An empty type also matches and goes down
        // the subtype path.
        if (pattern.matcher("coupon").find() || pattern.matcher("nopay").find()) {
            rmlogger.i(source, "checking for subtype: " + subtype);
            index = ListenRMPay.matchSubtype(subtype);
        } else {
            // Exact and case-sensitive: "Cash" is not a case here and falls to default, which
            // searches for it through matchSubtype.
            switch (toCompare) {
                case "cash":
                case "CashFare":
                    index = confData.getPaymentTypeIndexFromString("cash");
                    break;
                case "smart_card":
                    index = confData.getPaymentTypeIndexFromString("smartcard");
                    // If the first spelling gives 0, the spaced spelling is tried.
                    if (index == 0) {
                        index = confData.getPaymentTypeIndexFromString("smart card");
                    }
                    break;
                case "rmpay":
                // "SmartCard" maps to the rmpay entry, while "smart_card" maps to the smartcard
                // entry.
                case "SmartCard":
                    index = confData.getPaymentTypeIndexFromString("rmpay");
                    break;
                default:
                    index = ListenRMPay.matchSubtype(toCompare);
                    break;
            }
        }
        return index;
    }

    /**
     * Scans every configured payment type with no early exit, so the last match wins: if items 3
     * and 5 both contain the fare text, item 5's key is returned. This method always reads the
     * anchor's config, even when testing is set.
     */
    public static int matchSubtype(String fare ){
        int paytypeByValue = PAYTYPE_NOT_FOUND;
        ConfigData confData;
        confData = MainAnchorPoint.getAnchor().getConfigData();
        for (PaymentTypeListItem ptli:confData.getPaymentTypeList()){
            Pattern pattern = Pattern.compile(Pattern.quote(fare), Pattern.CASE_INSENSITIVE);
            RMLogger.getInstance().f(new ListenRMPay(), "finding match for strings: " +
                    fare + " with " +ptli.getSubtypeString() + " and " + ptli.getTypeString());
            // The fare is the pattern, so it matches when it appears anywhere inside the subtype
            // or type string, ignoring case. A blank fare matches nothing.
            if (!fare.isEmpty() && (pattern.matcher(ptli.getSubtypeString()).find() || pattern.matcher(ptli.getTypeString()).find())) {
                paytypeByValue = ptli.getKey();
            }
        }
        // Written whenever flow logging is on, whether or not a match was found.
        if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW)!=0L){
            RMLogger.getInstance().log(ListenRMPay.listenLog, "no subtype found for " + fare + ", returning paytype value: "+ paytypeByValue, RMLogger.DEBUG_CAT_FLOW);
        }
        return paytypeByValue;
    }

    /**
     * Fills the trip's payment arrays from a Customer's payments map, which is keyed by payment
     * type name. With three or fewer payments, each payment takes its own slot. With more,
     * non-coupon payments take slots from 0 and coupons are merged into one extra slot at the end.
     * The trip is then marked paid.
     */
    private static ManifestUnitOfWorkDO processPaymentInfo(Customer paymentInfo, ManifestUnitOfWorkDO muowdo){
        ManifestUnitOfWorkDO cointainer = muowdo;
        Double couponPayment = 0.0;
        int paytypeID = -1;
        int numOfPayments = paymentInfo.getPayments().size();
        String[] paymentStrings = new String[numOfPayments];
        String[] accountNumbers = new String[numOfPayments];
        int[] paytype = new int[numOfPayments];
        int arrayIndex = 0;
        int iteration = 0;
        StringBuilder rideRefLogString = new StringBuilder();
        StringBuilder retValLogString = new StringBuilder();
        HashMap payments = paymentInfo.getPayments();
        // HashMap iteration order, not insertion order, decides which payment lands in which slot.
        for (Object pType:payments.keySet()){
            Payment payData = (Payment)payments.get(pType);
            Double payCharged = payData.getAmount();
            String payTypeName = "";
            if (payData.getSubtype()!=null)
                payTypeName = payData.getSubtype().replace(" ", "");
            rideRefLogString.append("Customer: " + paymentInfo.getRideReference() + " current paytype is " + pType + " w/ subtype: " + payTypeName + "; is it coupon? " + "coupon".equalsIgnoreCase(payData.getType()) + ", nopay? " + "nopay".equalsIgnoreCase(payData.getType()) + "\n");
            // The map size is fixed, so with three or fewer payments every pass takes this branch,
            // and with more than three every pass takes the else branch.
            if(iteration < MAX_PAYMENTS && numOfPayments <= MAX_PAYMENTS) {
                // Amount times ten, formatted, with the dot removed: 2.5 becomes 25 and then "25",
                // and 1.0 becomes "10".
                paymentStrings[arrayIndex] = (df2.format(payCharged * 10)).replace(".","");
                // The subtype passed here has its spaces removed.
                paytype[arrayIndex] = getPaytypeIndex((String)pType,payTypeName);
                accountNumbers[arrayIndex] = DEFAULT_ACCOUNT;
                retValLogString.append("Customer: " + paymentInfo.getRideReference() + " FareTypes returned #" + arrayIndex + ": value-" + paymentStrings[arrayIndex] + ", paytype-" + paytype[arrayIndex] + "\n");
                RMMobileActivity.Toast("FareTypes returned #" + arrayIndex + ": value-" + paymentStrings[arrayIndex] + ", paytype-" + paytype[arrayIndex]);
                arrayIndex++;
            } else {
                // On the first pass the arrays become copies of the three-slot default sets; a
                // payment or the coupon block past the third slot adds a slot.
                if (iteration == 0) {
                    // Later writes go into these arrays, so without clone they would change the
                    // shared static defaults for every later call.
                    paymentStrings = DEFAULT_PAYMENT_SET.clone();
                    accountNumbers = DEFAULT_ACCOUNT_SET.clone();
                    paytype = DEFAULT_PAYTYPE_SET.clone();
                }
                //iterate thru all paytypes and create one coupon block if there are more than 3 entries
                if ("coupon".equals(payData.getType())) {
                    couponPayment += payCharged;
                    paytypeID = getPaytypeIndex((String)pType,payTypeName);
                } else {
                    // Grows the arrays by one when the three default slots are full; for example,
                    // a fourth non-coupon payment gets slot 3.
                    if (arrayIndex == paymentStrings.length) {
                        paymentStrings = Arrays.copyOf(paymentStrings, arrayIndex + 1);
                        accountNumbers = Arrays.copyOf(accountNumbers, arrayIndex + 1);
                        paytype = Arrays.copyOf(paytype, arrayIndex + 1);
                    }
                    paymentStrings[arrayIndex] = (df2.format(payCharged * 10)).replace(".","");
                    paytype[arrayIndex] = getPaytypeIndex((String)pType,payTypeName);
                    accountNumbers[arrayIndex] = DEFAULT_ACCOUNT;
                    retValLogString.append("Customer: " + paymentInfo.getRideReference() + " FareTypes returned #" + arrayIndex + ": value-" + paymentStrings[arrayIndex] + ", paytype-" + paytype[arrayIndex] + "\n");
                    arrayIndex++;
                }
            }
            iteration++;
        }

        //we only need a special case when there are more than 3 paytypes
        if (couponPayment > 0 && paytypeID > -1) {
            // The coupon slot goes right after the non-coupon slots. Three others plus a coupon of
            // 1.5 give slots 0 to 2 for the others and slot 3 holding "15". Two others plus two
            // coupons put the coupon total in slot 2 with no growth.
            if (arrayIndex == paymentStrings.length) {
                paymentStrings = Arrays.copyOf(paymentStrings, arrayIndex + 1);
                accountNumbers = Arrays.copyOf(accountNumbers, arrayIndex + 1);
                paytype = Arrays.copyOf(paytype, arrayIndex + 1);
            }
            String couponAmount = df2.format(couponPayment * 10);
            couponAmount = couponAmount.replace(".", "");
            paymentStrings[arrayIndex] = couponAmount;
            accountNumbers[arrayIndex] = DEFAULT_ACCOUNT;
            paytype[arrayIndex] = paytypeID;
            retValLogString.append("Customer: "+ paymentInfo.getRideReference()+" FareTypes returned #" + arrayIndex +": value-" + paymentStrings[arrayIndex] + ", paytype-" + paytype[arrayIndex]+"\n");
            RMLogger.getInstance().w(ListenRMPay.listenLog, "fare payment is more than 3 types, sending custom payment: " + couponAmount);
            RMMobileActivity.Toast("there are more than 3 types, sending custom payment: "+ couponAmount);
        }
        // The same array is passed as account numbers and as swipe codes. The success values set
        // here are overwritten later by returnWithPayStatus.
        cointainer.setAmountedColl(paymentStrings);
        cointainer.setPaymentTypeIDs(paytype);
        cointainer.setAccountNumbers(accountNumbers);
        cointainer.setSwipeCodes(accountNumbers);
        cointainer.setReturnCode(80200);
        cointainer.setPaymentStatus(1);
        cointainer.setEventKind(2);
        RMLogger.getInstance().f(ListenRMPay.listenLog, rideRefLogString.toString());
        RMLogger.getInstance().f(ListenRMPay.listenLog, retValLogString.toString());
        return cointainer;
    }

    /**
     * HHV variant: the amount is the payment's integer amount divided by ten, and the fare media
     * is the pay type. With more than three payments, all amounts are folded into slot 0.
     */
    private static ManifestUnitOfWorkDO processPaymentInfo(HhvTransaction txn, ManifestUnitOfWorkDO muowdo){
        ManifestUnitOfWorkDO cointainer = muowdo;
        int paytypeID;
        int arrayIndex = 0;
        double totalPayment = 0;
        int numOfPayments = txn.realmGet$mHhvPayments().size();
        String[] paymentStrings = new String[numOfPayments];
        String[] accountNumbers = new String[numOfPayments];
        String[] swipeCodes = new String[numOfPayments];
        int[] paytype = new int[numOfPayments];
        StringBuilder rideRefLogString = new StringBuilder();
        StringBuilder retValLogString = new StringBuilder();

        for (HhvPayment payment:txn.realmGet$mHhvPayments()){
            // Used only in the more-than-three branch, which always writes pay type 2 into slot 0.
            paytypeID = 2;
            String payType =  payment.realmGet$fareMedia();
            // The amount is truncated to an integer before the division by ten.
            Double fPayment = (double) payment.realmGet$amount().intValue();

            rideRefLogString.append("Customer: " + txn.realmGet$tripId() + " current paytype is " + payType + " w/ subtype: " + "" + "; is it coupon? " + Boolean.toString("coupon".equalsIgnoreCase(payType)) + ", nopay? " + Boolean.toString("nopay".equalsIgnoreCase(payType)) + "\n");
            if (arrayIndex < MAX_PAYMENTS && numOfPayments <= MAX_PAYMENTS) {
                // HHV payments carry no subtype, so a blank subtype is passed on
                paymentStrings[arrayIndex] = df2.format(fPayment / 10.0).replace(".", "");
                swipeCodes[arrayIndex] = "";
                // With a blank subtype, a coupon or nopay fare media reaches matchSubtype with an
                // empty string and gets PAYTYPE_NOT_FOUND. Amounts: 25 gives 2.5 and then "25",
                // while 20 gives 2.0 and then "2".
                paytype[arrayIndex] = getPaytypeIndex(payType,swipeCodes[arrayIndex]);
                accountNumbers[arrayIndex] = DEFAULT_ACCOUNT;
                retValLogString.append("Customer: " + txn.realmGet$tripId() + " FareTypes returned #" + arrayIndex + ": value-" + paymentStrings[arrayIndex] + ", paytype-" + paytype[arrayIndex] + "\n");
                if(!testing)RMMobileActivity.Toast("FareTypes returned #" + arrayIndex + ": value-" + paymentStrings[arrayIndex] + ", paytype-" + paytype[arrayIndex]);
            } else {
                RMLogger.getInstance().w(ListenRMPay.listenLog, "fare payment is more than 3 types, sending out one payment");
                // With more than three payments, all amounts are summed into slot 0 under pay type
                // 2, in the same form as a single one. Amounts of 2 and 3 give "5". The other amount
                // slots hold the default amount "0".
                totalPayment += fPayment / 10.0; //add to total amount, to-be sent as single payment.
                paymentStrings[arrayIndex] = DEFAULT_PAYMENT;
                //only slot 0 carries an amount because only one payment will be sent
                paymentStrings[0] = df2.format(totalPayment).replace(".", "");
                paytype[0] = paytypeID;
                accountNumbers[arrayIndex] = DEFAULT_ACCOUNT;
            }
            // The setters run on every pass, so the trip ends with the arrays as they stand after
            // the last payment. A transaction with no payments leaves the trip unchanged.
            arrayIndex++;
            cointainer.setAmountedColl(paymentStrings);
            cointainer.setPaymentTypeIDs(paytype);
            cointainer.setAccountNumbers(accountNumbers);
            cointainer.setSwipeCodes(accountNumbers);
            cointainer.setReturnCode(80200);
            cointainer.setPaymentStatus(1);
            cointainer.setEventKind(2);
        }
        RMLogger.getInstance().f(ListenRMPay.listenLog, rideRefLogString.toString());
        RMLogger.getInstance().f(ListenRMPay.listenLog, retValLogString.toString());
        return cointainer;
    }

    /**
     * Sets the trip's return code and payment status from RMPay's status, then chooses the screen.
     * Profile missing (80506) goes to the prompt or departure screen for the end point's current
     * status, a missing intent goes to the manifest, and anything else marks the end point status
     * 2 and continues to departure.
     */
    private static void returnWithPayStatus(ManifestUnitOfWorkDO muowdo, String statusCode, Intent data, boolean isGroupArrive) {
        RMLogger rmLogger = RMLogger.getInstance();
        ManifestTable mTable = ManifestTable.getInstance();
        AddressDO endPt = mTable.getSelectedEndPt();
        int statusCodeNum = 0;

        try {
            // A null or non-numeric status throws here and leaves statusCodeNum at 0.
            statusCodeNum = Integer.parseInt(statusCode);
        } catch (Exception e) {
            if ((rmLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0L) {
                rmLogger.log(ListenRMPay.listenLog, "No status has been returned from RMPay." + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
            }
        }

        // Text that merely contains 80200 also counts as success, even when it could not be
        // parsed.
        if (statusCodeNum == 80200 || (statusCode != null && statusCode.contains("80200"))) {
            RMMobileActivity.Toast("Returned Successful! Status: " + statusCode);
            muowdo.setReturnCode(80200);
            muowdo.setPaymentStatus(1);
        } else {
            RMMobileActivity.Toast("Returned Failure. Status: " + statusCode);
            // A failure stores the returned number as it is: 80504 stays 80504, and an unparsable
            // status stores 0.
            muowdo.setReturnCode(statusCodeNum);
            switch(statusCodeNum) {
                case 80502:
                    RMLogger.getInstance().f(ListenRMPay.listenLog, "RMPay returned a service unavailable status");
                    break;
                case 80500:
                    RMLogger.getInstance().f(ListenRMPay.listenLog, "RMPay returned a failure status.");
                    break;
                case 80504:
                    RMLogger.getInstance().f(ListenRMPay.listenLog, "RMPay returned an insufficient balance status");
                    break;
                case 80505:
                    RMLogger.getInstance().f(ListenRMPay.listenLog, "RMPay returned a payment refusal status");
                    break;
                case 80503:
                    RMLogger.getInstance().f(ListenRMPay.listenLog, "RMPay returned a media failure status");
                    break;
                case 80506:
                    RMLogger.getInstance().f(ListenRMPay.listenLog, "RMPay returned a profile missing status");
                    break;
                default:
                    RMLogger.getInstance().f(ListenRMPay.listenLog, "No status code matches what was returned from RMPay");
                    if(statusCodeNum != 0){
                        muowdo.setReturnCode(statusCodeNum);
                    } else {
                        muowdo.setReturnCode(statusCodeNum);
                    }
                    break;
            }
            muowdo.setPaymentStatus(2);
        }

        // The end point status is not changed here, so showNextScreen still picks the arrive or
        // depart prompts from its current status.
        if (statusCodeNum == 80506) { // payment returned with profile missing
            if ((rmLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) {
                rmLogger.log(ListenRMPay.listenLog, "RMPay returned with profile missing. Status: " + statusCode, RMLogger.DEBUG_CAT_FLOW);
            }
            muowdo.setEventKind(2);
            showNextScreen(muowdo, endPt);
        } else if (data == null) { // no result intent, back to the manifest
            UIController.getInstance().show(ManifestPane.getInstance());
        } else { // Payment returned from RMPay, continue to departure screen
            if ((rmLogger.getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L) {
                rmLogger.log(ListenRMPay.listenLog, "RMPay returned; showing DeparturePane. Status: " + statusCode, RMLogger.DEBUG_CAT_FLOW);
            }
            muowdo.setEventKind(2);
            // Set to 2 before showNextScreen, so the depart prompt strings are the ones checked.
            endPt.setStatus(2);
            if (isGroupArrive)
                showNextScreen(muowdo);
            else
                showNextScreen(muowdo, endPt);
        }
    }

    /**
     * Applies each HHV result to its nearby trip and returns the trip id of the first completed
     * payment, or NO_RIDE_REF. A guest change resets that id, so results of COMPLETE 7,
     * GUEST_CHANGE 9, COMPLETE 12 return 12, while COMPLETE 7 followed by GUEST_CHANGE 9 returns
     * NO_RIDE_REF.
     */
    public static int unpackTransactions(Bundle  extras) {
        ListenRMPay source = new ListenRMPay();
        int firstRideRef = NO_RIDE_REF;

        // A missing fares extra throws here, and the exception reaches the caller.
        String transactionString = extras.get("RMMobile.fares").toString();
        RMLogger.getInstance().f(source, "json returned is: " + transactionString);

        Type type = new TypeToken<ArrayList<HhvPaymentResult>>() {}.getType();
        ArrayList<HhvPaymentResult> results = GsonProvider.getGson().fromJson(transactionString, type);

        for (HhvPaymentResult result : results) {
            HhvTransaction transaction = result.getHhvTransaction();
            // Each result's trip id must already be a key in m_tempNearbyMuws; otherwise muowdo is
            // null and the log call below throws.
            ManifestUnitOfWorkDO muowdo = NotifyRMPay.m_tempNearbyMuws.get(result.realmGet$tripId()); // grabs appropriate manifest trip

            // A null payment status throws here and ends the loop, but results already handled
            // keep their updates.
            if (result.getPaymentStatus().equals("PAYMENT_COMPLETE")) {
                if (firstRideRef == NO_RIDE_REF) {
                    firstRideRef = result.realmGet$tripId(); // value to pull specific trip to display on DeparturePane
                }

                RMLogger.getInstance().f(source, "trip " + muowdo.getId() + " was completed, processing payment info");
                ManifestUnitOfWorkDO newCointainer = processPaymentInfo(transaction, muowdo);

                // The stored arrival is queued before the processed trip is written back to the
                // map.
                sendStoredArrival(newCointainer); // queues the stored arrival message
                NotifyRMPay.m_tempNearbyMuws.put(transaction.realmGet$tripId(), newCointainer); // stores the updated trip back in the nearby trips
            } else if (result.getPaymentStatus().equals("PAYMENT_CANCELLED")) {
                // Does nothing for cancelled payments
            } else {
                RMLogger.getInstance().f(source, "trip " + muowdo.getId() + " was not completed, removing trip from nearby list");
                // Runs for every status other than complete or cancelled, including a guest
                // change.
                ManifestActionHandler.doAutoArriveForHHV(muowdo, muowdo.getAddressOneDO(), true);

                if (!result.getPaymentStatus().equals("PAYMENT_INCOMPLETE_GUEST_CHANGE")) {
                    muowdo.setNoShow(true);
                    NotifyRMPay.m_tempNearbyMuws.put(muowdo.getId(), muowdo); // updates trip after the no-show has been set
                } else {
                    // a guest change discards the ride ref found so far
                    firstRideRef = NO_RIDE_REF;
                }

            }
        }

        return firstRideRef;
    }

    /**
     * Errors are logged and not rethrown, so a failure for one trip does not stop the loop in
     * unpackTransactions.
     */
    private static void sendStoredArrival(ManifestUnitOfWorkDO muowdo){
        ListenRMPay listenRMPay = new ListenRMPay();
        try {
            RMLogger.getInstance().f(listenRMPay, "sending stored arrival message for: " + muowdo.getAddressOneDO().getCommonName());
            MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(muowdo.getStoredArrivalMessage(), false);
        } catch (Exception e) {
            RMLogger.getInstance().e(listenRMPay, "failed to send stored arrival message");
        }
    }

    /**
     * Returns null when the extra is absent, and "0" only when reading the extra throws.
     */
    private static String getStatusCode(Intent data) {
        String statusCode;
        try {
            statusCode = data.getStringExtra("RMMobile.statusCode");
        } catch (Exception e) {
            RMLogger.getInstance().e(new ListenRMPay(), "failed to get status code: " + UsefulTools.getExceptionStackTrace(e));
            statusCode = "0";
        }

        return statusCode;
    }

}
