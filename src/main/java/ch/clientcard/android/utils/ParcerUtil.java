/*
 * Writes boxed values that may be null into a Parcel. Null becomes an empty string, 0, 0f or
 * false, so the reader always gets a value but can't tell null from that default.
 */
package ch.clientcard.android.utils;

import android.os.Parcel;

public class ParcerUtil {

    private ParcerUtil() {
    }

    public static void writeToParcelString(String param, Parcel parcel) {
        parcel.writeString(param != null ? param : "");
    }

    public static void writeToParcelInt(Integer param, Parcel parcel) {
        parcel.writeInt(param != null ? param.intValue() : 0);
    }

    public static void writeToParcelFloat(Float param, Parcel parcel) {
        parcel.writeFloat(param != null ? param.floatValue() : 0f);
    }

    public static void writeToParcelBoolean(Boolean param, Parcel parcel) {
        // The boolean is written as one byte, 1 or 0, so the reading side must read a byte at the
        // same position.
        parcel.writeByte((byte) (param != null && param.booleanValue() ? 1 : 0));
    }

}
