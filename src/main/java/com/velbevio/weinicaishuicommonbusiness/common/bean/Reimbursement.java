/*
 * Carries a reimbursement's id and user name between components as a Parcelable; CREATOR rebuilds
 * it from the parcel.
 */
package com.velbevio.weinicaishuicommonbusiness.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reimbursement as a page or a push message names it.
 */
public class Reimbursement implements Parcelable {
    public String id;
    public String userName;

    public Reimbursement() {
    }

    protected Reimbursement(Parcel in) {
        // Reads in the same order writeToParcel writes, id then userName; swapping either side
        // swaps the two values.
        id = in.readString();
        userName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userName);
    }

    @Override
    public int describeContents() {
        // No file descriptors are inside, so there are no content flags.
        return 0;
    }

    public static final Creator<Reimbursement> CREATOR = new Creator<Reimbursement>() {
        @Override
        public Reimbursement createFromParcel(Parcel in) {
            return new Reimbursement(in);
        }

        @Override
        public Reimbursement[] newArray(int size) {
            return new Reimbursement[size];
        }
    };
}
