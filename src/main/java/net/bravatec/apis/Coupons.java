/*
 * Holds the array of coupons from a response and splits them into active, available and past
 * lists, either from that array or from any given list. The split works through the shared
 * filtered flag on each coupon: the active and available checks mark the coupons they accept, and
 * the past check skips marked coupons. For that reason the past list excludes active and available
 * coupons only when it is built after the other two lists on the same Coupon objects. The array is
 * copied through a Parcel as a length followed by each coupon.
 */
package net.bravatec.apis;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Coupons implements Parcelable {

    private Coupon[] coupons;

    public Coupons() {
    }

    /**
     * Calling this marks every active coupon in the list as filtered, which later removes it from
     * filterPast and getPastCoupons.
     */
    public static List<Coupon> filterActive(List<Coupon> coupons) {
        List<Coupon> filterCoupons = new ArrayList<>();
        for (Coupon coupon : coupons) {
            if (coupon.isActive()) {
                filterCoupons.add(coupon);
            }
        }

        return filterCoupons;
    }

    /**
     * Iterates the deserialized array directly, so that array must have been populated before this
     * is called.
     */
    public List<Coupon> getActiveCoupons() {
        List<Coupon> coupons = new ArrayList<>();
        for (Coupon coupon : this.coupons) {
            if (coupon.isActive()) {
                coupons.add(coupon);
            }
        }

        return coupons;
    }

    public static List<Coupon> filterAvailable(List<Coupon> coupons) {
        List<Coupon> filterCoupons = new ArrayList<>();
        for (Coupon coupon : coupons) {
            if (coupon.isAvailable()) {
                filterCoupons.add(coupon);
            }
        }

        return filterCoupons;
    }

    public List<Coupon> getAvailableCoupons() {
        List<Coupon> coupons = new ArrayList<>();
        for (Coupon coupon : this.coupons) {
            if (coupon.isAvailable()) {
                coupons.add(coupon);
            }
        }

        return coupons;
    }

    /**
     * Run this after filterActive and filterAvailable on the same coupons; if it runs first, a
     * redeemed or expired coupon can appear here and, being unmarked, still be checked by the
     * other filters.
     */
    public static List<Coupon> filterPast(List<Coupon> coupons) {
        List<Coupon> filterCoupons = new ArrayList<>();
        for (Coupon coupon : coupons) {
            if (coupon.isPast()) {
                filterCoupons.add(coupon);
            }
        }

        return filterCoupons;
    }

    public List<Coupon> getPastCoupons() {
        List<Coupon> coupons = new ArrayList<>();
        for (Coupon coupon : this.coupons) {
            if (coupon.isPast()) {
                coupons.add(coupon);
            }
        }

        return coupons;
    }

    public Coupon[] getData() {
        return coupons;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // A null array is written as length 0, so the unparcelled copy holds an empty array
        // instead of null.
        if (this.coupons == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(this.coupons.length);
            for (Coupon coupon : this.coupons) {
                dest.writeParcelable(coupon, 0);
            }
        }
    }

    protected Coupons(Parcel in) {
        int size = in.readInt();
        this.coupons = new Coupon[size];
        for (int i = 0; i < size; i++) {
            // Each element needs Coupon's class loader so its CREATOR can be found.
            this.coupons[i] = in.readParcelable(Coupon.class.getClassLoader());
        }
    }

    public static final Parcelable.Creator<Coupons> CREATOR = new Creator<Coupons>() {
        public Coupons createFromParcel(Parcel source) {
            return new Coupons(source);
        }

        public Coupons[] newArray(int size) {
            return new Coupons[size];
        }
    };
}
