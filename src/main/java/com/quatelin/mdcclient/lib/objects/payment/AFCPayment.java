/*
 * Holds a payment request: an identifier, whether it arrives by NFC or QR, an integer pay type and
 * an amount to charge. The amount stays zero unless the four-argument constructor or the setter
 * supplies it.
 */
package com.quatelin.mdcclient.lib.objects.payment;

public class AFCPayment
{
	public enum												TYPES
															{
																NFC_PAYMENT,
																QR_PAYMENT,
															}		
	protected String										m_ID;
	protected TYPES											m_Type;
	/**
	 * Set only by the constructor; there is no setter.
	 */
	protected int m_PayType;


	protected int m_AmountToCharge  =0;; 
	
	
	public AFCPayment(String ID, TYPES Type, int PayType)
	{
		m_ID = ID;
		m_Type = Type;
		m_PayType =PayType;
	}

	
	public AFCPayment(String ID, TYPES Type, int PayType, int amount)
	{
		this(ID, Type, PayType);
		m_AmountToCharge = amount;
	}
	

	public TYPES getType()
	{
		return m_Type;
	}

	public int getPayType()
	{
		return m_PayType;
	}
	
	
	public void setType(TYPES type)
	{
		m_Type = type;
	}

	public String getID()
	{
		return m_ID;
	}

	public void setID(String iD)
	{
		m_ID = iD;
	}


	public int getAmountToCharge() {
		return m_AmountToCharge;
	}


	public void setAmountToCharge(int amountToCharge) {
		m_AmountToCharge = amountToCharge;
	}
	
}
