/*
 * Measures the distance between latitude/longitude pairs and decides whether a point lies within a
 * radius, by two separate routes. The geodesic route parses or unboxes coordinates, measures along
 * the WGS84 ellipsoid with GeodeticCalculator and converts meters to yards; the range checks use
 * it. The spherical route applies the law of cosines with this class's own series-based acos, asin
 * and atan rather than Math.acos. The static range checks build a fresh instance on each call, so
 * the calculator fields are never shared between calls.
 */
package com.quatelin.mdcclient.lib.utils;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.protocol.sections.GPSInfo;

import java.math.BigDecimal;

import org.gavaghan.geodesy.Ellipsoid;
import org.gavaghan.geodesy.GeodeticCalculator;
import org.gavaghan.geodesy.GeodeticCurve;
import org.gavaghan.geodesy.GlobalCoordinates;

/**
 * Useful built in Arithmetic functions
 */
public class MathFunctions {

    /**
     * Both fields are re-created by the distance methods if found null, so either may be cleared
     * without breaking later calls.
     */
    private GeodeticCalculator geoCalc = new GeodeticCalculator();
    private Ellipsoid reference = Ellipsoid.WGS84;

    /**
     * With isInMeters true, rangeInYards is compared against a distance in meters, so the caller
     * must then pass the range in meters.
     */
    public static boolean isTargetInRange(Double latDevice, Double lngDevice, Double latPoint, Double lngPoint, Double rangeInYards, boolean isInMeters){
        MathFunctions mathFunctions = new MathFunctions();
        if(isInMeters){
            // Yards times 0.9144 gives meters, for example 1000 yards becomes about 914.4 meters.
            Double distance = mathFunctions.getDistanceInYards(latDevice, lngDevice, latPoint, lngPoint)*0.9143999814987183; //Convert yard to meter
            return distance <= rangeInYards;
        }
        Double distance = mathFunctions.getDistanceInYards(latDevice, lngDevice, latPoint, lngPoint);
        return distance <= rangeInYards;
    }

    /**
     * Returns statute miles by default, kilometers for unit 'K' and nautical miles for unit 'N';
     * any other character also yields miles.
     */
    public double distance(double lat1, double lon1, double lat2, double lon2,
                                  char unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta));
        // For identical or very close points, rounding can push the sum just above 1, so it is
        // clamped to [-1, 1] before acos.
        dist = acos(Math.min(1.0, Math.max(-1.0, dist)));
        dist = rad2deg(dist);
        // Arc degrees times 60 gives arc minutes, about one nautical mile each, and times 1.1515
        // converts to statute miles, so 1 degree becomes about 69.09 miles.
        dist = dist * 60 * 1.1515;
        if (unit == 'K') {
            dist = dist * 1.609344;
        } else if (unit == 'N') {
            dist = dist * 0.8684;
        }
        return (dist);
    }

    /**
     * The factor of 1760 yards per mile assumes distance returned statute miles, which holds only
     * when unit is neither 'K' nor 'N'.
     */
    public double distanceYards(double lat1, double lon1, double lat2, double lon2,
                           char unit){
        double miles = distance(lat1,  lon1,  lat2,  lon2,
                    unit);
        return miles*1760;
    }

    /**
     * The factor of 1609.34 meters per mile carries the same assumption about unit as
     * distanceYards.
     */
    public double distanceMeters(double lat1, double lon1, double lat2, double lon2,
                           char unit){
        double miles = distance(lat1,  lon1,  lat2,  lon2,
                    unit);
        return miles*1609.34;
    }

/* helper functions */
/*::	This routine calculates the arctangent of a number. The*/
/*::	result is an angle, expressed in radians, between -PI*/
/*::	and +PI.*/

    final static double PIO2 = 1.5707963267948966;
    /**
     * asin and acos return this when their argument lies outside [-1, 1].
     */
    final static double nan = Double.NaN;

    /**
     * Coefficients of the numerator (P) and denominator (Q) polynomials in the squared argument
     * that mxatan evaluates.
     */
    static final double ATAN_P0 = 896.7859740366387;
    static final double ATAN_P1 = 1780.406316433197;
    static final double ATAN_P2 = 1153.029351540485;
    static final double ATAN_P3 = 268.42548195503974;
    static final double ATAN_P4 = 16.15364129822302;
    static final double ATAN_Q0 = 896.7859740366387;
    static final double ATAN_Q1 = 2079.33497444541;
    static final double ATAN_Q2 = 1666.7838148816338;
    static final double ATAN_Q3 = 536.2653740312153;
    static final double ATAN_Q4 = 58.95697050844462;

// arctangent of a non-negative argument, reduced to the range of mxatan
    private static double msatan(double x) {
        // Range reduction keeps the argument passed to mxatan within [0, √2−1]. Above √2+1 it uses
        // atan(x) = π/2 − atan(1/x), and in between it uses atan(x) = π/4 + atan((x−1)/(x+1)), so
        // x = 1 gives mxatan(0) + π/4 = π/4.
        if (x < 0.41421356237309503) return mxatan(x);
        if (x > 2.414213562373095) return PIO2 - mxatan(1.0/x);
        return mxatan((x-1.0)/(x+1.0)) + 0.7853981633974483;
    }

    /**
     * Odd symmetry lets msatan see only non-negative values; zero takes the second branch and
     * returns −0.0.
     */
    public static double atan(double x) {
        if (x > 0) return  msatan(x);
        return -msatan(-x);
    }

    public static double atan2(double y, double x) {
        double z;
/* x negligible against y: +/- PI/2 */
        if (y + x == y) {
            if (y >= 0) z = PIO2; else z = -PIO2; }
        else {
            z = atan(y/x);
/* quadrant II or III */
            if (x < 0) if (z <= 0) z += Math.PI; else z -= Math.PI;
        }
        return z;
    }

    public static double asin(double x) {
        double z;
        boolean s = false;

        if (x < 0) {
            x = -x;
            s = true;
        }
        if (x > 1) return nan;

        z = Math.sqrt(1 - x*x);
        // Near |x| = 1, z approaches 0, so the complementary form avoids dividing by a tiny z; x =
        // 1 gives π/2 − atan(0) = π/2.
        if (x > 0.7) z = PIO2 - atan(z/x);
        else z = atan(x/z);
        if (s) return -z;
        return z;
    }

    public static double acos(double x) {
        if ((x > +1) || (x < -1)) return nan;
        // Uses acos(x) = π/2 − asin(x), so x = 1 gives 0.
        return PIO2 - asin(x);
    }

    public static double RoundDecimal(final double dblVal, final int intPrecision)
    {
        // new BigDecimal(double) keeps the exact binary value, so 2.675, stored as 2.67499…,
        // rounds to 2.67 at precision 2 despite HALF_EVEN.
        BigDecimal bigDecimal = new BigDecimal(dblVal);
        bigDecimal = bigDecimal.setScale(intPrecision, BigDecimal.ROUND_HALF_EVEN);
        return bigDecimal.doubleValue();
    }

    /**
     * √2+1 and √2−1, the same bounds msatan tests as literals.
     */
    static final double sq2p1 = 2.414213562373095;
    static final double sq2m1 = 0.41421356237309503;

    // rational approximation of the arctangent for small arguments
    private static double mxatan(double arg)
    {
        // atan(arg) ≈ arg·P(arg²)/Q(arg²). Because ATAN_P0 equals ATAN_Q0, the ratio tends to 1 as
        // arg tends to 0, giving atan(arg) ≈ arg.
        double argsq =  arg*arg;
        double value = ((((ATAN_P4*argsq   + ATAN_P3)*argsq +
                ATAN_P2)*argsq + ATAN_P1)*argsq + ATAN_P0);
        value  = value / ((((((argsq + ATAN_Q4)*argsq + ATAN_Q3)*argsq + ATAN_Q2)*argsq + ATAN_Q1)*argsq + ATAN_Q0));
        value *= arg;
        return value;
    }

    /**
     * Returns 0 inside the radius, 1 outside and −1 when any input is null or empty or an
     * exception escapes; radius is in yards. Unparsable coordinates do not give −1:
     * getDistanceInYards catches them and returns 1000000.0, which normally yields 1.
     */
    public static int isCurrentLocatonWithInRadiusDestination(GPSInfo gpsInfo, String stopLatitude,
                                                              String stopLongitude, String radius){

    try {
        if (gpsInfo != null && gpsInfo.getLatitude() != null && gpsInfo.getLatitude().length()>0 && gpsInfo.getLongitude() != null
                && gpsInfo.getLongitude().length()>0 && stopLatitude != null && stopLatitude.length()>0 && stopLongitude != null
                && stopLongitude.length()>0 && radius != null && radius.length()>0) {
            MathFunctions mathFunctions = new MathFunctions();
            double distance = mathFunctions.getDistanceInYards(gpsInfo.getLatitude(), gpsInfo.getLongitude(), stopLatitude,
                    stopLongitude);


            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
                RMLogger.getInstance().log(MathFunctions.class,
                        "distance Calculated btw current location (" + gpsInfo.getLatitude() + "," + gpsInfo.getLongitude() + ") and destination stop:(" + stopLatitude +
                                "," + stopLongitude + ") is: "  + distance + " and radius is: " + radius,
                        RMLogger.DEBUG_CAT_FLOW);
            }

            // A non-numeric radius throws NumberFormatException here, which the catch turns into
            // −1.
            if (distance <= Double.parseDouble(radius)) {
                return 0;// within radius
            } else {
                return 1;// outside radius
            }
        }
    }catch(Exception e){
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) == 8L) {
            RMLogger.getInstance().log(MathFunctions.class, UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
        }
    }
        return -1;// cannot calculate
    }


    /**
     * Distance between using coordinates
     * @param c1lat  latitude coordinate 1
     * @param c1lon  longitude coordinate 1
     * @param c2lat  latitude coordinate 2
     * @param c2lon  longitude coordinate 2
     * @return distance in Yards
     */
    public double getDistanceInYards(String c1lat, String c1lon,  String c2lat, String c2lon) {

        // Ellipsoidal distance in meters times 1.09361 gives yards, so 1000 m becomes 1093.61
        // yards.
        try {
            if (geoCalc == null) {
                geoCalc = new GeodeticCalculator();
            }
            if (reference == null) {
                reference = Ellipsoid.WGS84;
            }
            GeodeticCurve geoCurve = geoCalc.calculateGeodeticCurve(reference, new GlobalCoordinates(Double.parseDouble(c1lat), Double.parseDouble(c1lon)),
                                             new GlobalCoordinates(Double.parseDouble(c2lat), Double.parseDouble(c2lon)));

            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
                RMLogger.getInstance().log(this, "Distance calculated btw  location1: " + c1lat + "/" + c1lon + " destination: " + c2lat + "/" + c2lon + " is " + geoCurve.getEllipsoidalDistance() + " meters; " + (geoCurve.getEllipsoidalDistance() * 1.09361) + " yards", RMLogger.DEBUG_CAT_FLOW);
            }
            return geoCurve.getEllipsoidalDistance() * 1.09361;
        }catch(Exception e){
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                    RMLogger.getInstance().log(this, "calculating distance In yards resulted in exception: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
                }
            // This sentinel is large enough that range checks with ordinary radii treat a failed
            // calculation as out of range.
            return 1000000.0;
        }
    }

    /**
     * Distance between using coordinates
     * @param c1lat  latitude coordinate 1
     * @param c1lon  longitude coordinate 1
     * @param c2lat  latitude coordinate 2
     * @param c2lon  longitude coordinate 2
     * @return distance in Yards
     */
    private double getDistanceInYards(Double c1lat, Double c1lon,  Double c2lat, Double c2lon) {
        // A null Double argument fails on unboxing, and the exception is caught so the method
        // returns the same 1000000.0 sentinel.
        try {
            if (geoCalc == null) {
                geoCalc = new GeodeticCalculator();
            }
            if (reference == null) {
                reference = Ellipsoid.WGS84;
            }
            GeodeticCurve geoCurve = geoCalc.calculateGeodeticCurve(reference, new GlobalCoordinates(c1lat, c1lon),
                    new GlobalCoordinates(c2lat, c2lon));

            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0) {
                RMLogger.getInstance().log(this, "Distance calculated btw  location1: " + c1lat + "/" + c1lon + " and location2: " + c2lat + "/" + c2lon + " is " + geoCurve.getEllipsoidalDistance() + " meters; " + (geoCurve.getEllipsoidalDistance() * 1.09361) + " yards", RMLogger.DEBUG_CAT_FLOW);
            }
            return geoCurve.getEllipsoidalDistance() * 1.09361;
        }catch(Exception e){
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
                RMLogger.getInstance().log(this, "calculating distance In yards resulted in exception: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
            }
        }
        return 1000000.0;
    }

    /* :: This function converts decimal degrees to radians :: */
    private double deg2rad(double deg) {
        return (deg * Math.PI / 180d);
    }

    /* :: This function converts radians to decimal degrees :: */
    private double rad2deg(double rad) {
        return (rad * 180d / Math.PI);
    }
} //MathFunctions
