/*
 * Holds a map point, a text line and a numeric id for an address, and exposes the point and the
 * text as LiveData so observers see each change. The class flattens all three into a Parcel and
 * back. writeToParcel and readFromParcel share one fixed field order: latitude, longitude, text,
 * id.
 */
package com.torvirex.taximan.lib.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.maps.model.LatLng;

public class AddressData implements Parcelable {

    /**
     * Starts at 0, so an address that never got an id still parcels as 0.
     */
    private Long mId = 0L;

    public Long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    private MutableLiveData<LatLng> mLatLng;

    private MutableLiveData<String> mText;

    public AddressData() {
    }

    protected AddressData(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads in exactly the order writeToParcel writes. Java evaluates the LatLng arguments left to
     * right, so the first double is the latitude. An address written with no point comes back as
     * LatLng(0, 0), not null.
     */
    public void readFromParcel(Parcel in) {
        LatLng ll = new LatLng(in.readDouble(), in.readDouble());
        getLatLng().setValue(ll);
        getText().setValue(in.readString());
        setId(in.readLong());
    }


    /**
     * Created on first request, so callers never get null; getText follows the same pattern.
     */
    public MutableLiveData<LatLng> getLatLng() {
        if (mLatLng == null) {
            mLatLng = new MutableLiveData<>();
        }
        return mLatLng;
    }

    public MutableLiveData<String> getText() {
        if (mText == null)
            mText = new MutableLiveData<>();
        return mText;
    }

    public static final Creator<AddressData> CREATOR = new Creator<AddressData>() {
        @Override
        public AddressData createFromParcel(Parcel in) {
            return new AddressData(in);
        }

        @Override
        public AddressData[] newArray(int size) {
            return new AddressData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // With no point set, getValue() returns null and the field read throws. Writing 0 in its
        // place keeps the two-double slot that readFromParcel expects.
        try {
            dest.writeDouble(getLatLng().getValue().latitude);
        } catch (NullPointerException e) {
            dest.writeDouble(0);
        }
        try {
            dest.writeDouble(getLatLng().getValue().longitude);
        } catch (NullPointerException e) {
            dest.writeDouble(0);
        }
        dest.writeString(getText().getValue());
        dest.writeLong(mId != null ? mId.longValue() : 0);
    }
}
