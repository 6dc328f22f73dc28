package com.quatelin.mdcclient.lib.objects;

import java.util.HashMap;
import java.util.Map;

/**
 * Class servers as a controller class for manifest stuff
 * @see {@link com.quatelin.mdcclient.lib.objects.ManifestTransactionController.ManifestTransaction}
 *
 */
public class ManifestTransactionController {

	/**
	 * Instance 
	 */
	private static ManifestTransactionController m_Instance;
	
	/**
	 * Map that holds ManifestTransaction entries
	 */
	private final Map<Integer, ManifestTransaction> m_MUWMap;

	/**
	 * Hidden Constructor for singleton
	 * Inizialize the map to an Initial Capacity of 20
	 */
	private ManifestTransactionController() {
		m_MUWMap = new HashMap<Integer, ManifestTransaction>(20);
	}

	/**
	 * Singleton Method
	 * @return Instance of this class
	 */
	public static ManifestTransactionController getInstance() {
		if (m_Instance == null) {
			m_Instance = new ManifestTransactionController();
		}
		return m_Instance;
	}

	/**
	 * Get a ManifestTransaction by the TA and the TMU. Calls 
	 * {@link ManifestTransactionController#getMUWTransaction(int)} to do the work.
	 * @param aAttempt TA value
	 * @param aItemNum TMU value
	 * @return {@link com.quatelin.mdcclient.lib.objects.ManifestTransactionController.ManifestTransaction}
	 */
	public ManifestTransaction getMUWTransaction( int aAttempt, int aItemNum ) {
		// The id is attempt * 10 + item, so attempt 3, item 4 gives 34. The item must be 0 to 9 to
		// keep ids distinct: (1, 12) and (2, 2) both give 22.
		return getMUWTransaction( (aAttempt * 10) + aItemNum );
	}
 
	/**
	 * Gets a manifest transaction
	 * @param aTransactionId
	 * @return
	 */
	public ManifestTransaction getMUWTransaction( int aTransactionId ){
		// A transaction is created on first request and cached, so later calls with the same id
		// return the same object. This class never removes entries.
		ManifestTransaction trans = m_MUWMap.get( aTransactionId );
		if( trans == null ){
			// ManifestTransaction is an inner, non-static class, so it can only be created through
			// a controller instance such as this one.
			trans = new ManifestTransaction( aTransactionId );
			m_MUWMap.put( aTransactionId, trans );
		}
		return trans;
	}
	
	/**
	 * Transaction for a single MUW.
	 */
	public class ManifestTransaction {
		/**
		 * Constructor
		 * @param aAttempt
		 * @param aItemNum
		 */
		public ManifestTransaction(int aAttempt, int aItemNum ) {
			MUW_RecordManager.getInstance().getMUW(aAttempt, aItemNum);
		}
		
		/**
		 * Constructor 
		 * @param aTransactionId
		 */
		public ManifestTransaction( int aTransactionId ) {
			MUW_RecordManager.getInstance().getMUW( aTransactionId );
		}
	}
}
