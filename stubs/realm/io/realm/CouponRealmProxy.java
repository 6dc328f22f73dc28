// Stand-in for Realm's generated io.realm.CouponRealmProxy, the stored form of the pay model Coupon.
// Here a Coupon needs no proxy behaviour; it exists for the checked-in CouponRealmProxy$$Parcelable.
package io.realm;

import com.quatelin.paymodels.models.Coupon;

public class CouponRealmProxy extends Coupon
{
}
