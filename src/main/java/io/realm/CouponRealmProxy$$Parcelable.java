/*
 * Wraps a CouponRealmProxy by handing it unchanged to the Coupon$$Parcelable constructor.
 */
package io.realm;

import com.quatelin.paymodels.models.Coupon$$Parcelable;

public class CouponRealmProxy$$Parcelable extends Coupon$$Parcelable {
	public CouponRealmProxy$$Parcelable(CouponRealmProxy coupon) {
		super(coupon);
	}
}
