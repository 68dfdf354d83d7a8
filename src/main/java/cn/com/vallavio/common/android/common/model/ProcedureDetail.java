/*
 * Parcelable value object for one process step, holding four strings set once in the constructor.
 * writeToParcel writes them in the order id, count, num, areaId. CREATOR reads them back in that
 * same order and passes them straight into the constructor, so the two lists must change together
 * or the fields would swap.
 */
package cn.com.vallavio.common.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One step of a process: process id, step count, step number and area id, as read from a
 * procedure-detail link. Travels in a Bundle under "detail".
 */
public class ProcedureDetail implements Parcelable {
	private String id;
	private String count;
	private String num;
	private String areaId;

	public ProcedureDetail(String id, String count, String num, String areaId) {
		this.id = id;
		this.count = count;
		this.num = num;
		this.areaId = areaId;
	}

	public String getId() {
		return id;
	}

	public String getCount() {
		return count;
	}

	public String getNum() {
		return num;
	}

	public String getAreaId() {
		return areaId;
	}

	@Override
	public String toString() {
		return "ProcedureDetail[id=" + id + ", count=" + count + ", num=" + num
				+ ", areaId=" + areaId + "]";
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(count);
		dest.writeString(num);
		dest.writeString(areaId);
	}

	public static final Parcelable.Creator<ProcedureDetail> CREATOR = new Parcelable.Creator<ProcedureDetail>() {
		@Override
		public ProcedureDetail createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the four readString calls line up with
			// the write order; a null written by writeString comes back as null.
			return new ProcedureDetail(in.readString(), in.readString(),
					in.readString(), in.readString());
		}

		@Override
		public ProcedureDetail[] newArray(int size) {
			return new ProcedureDetail[size];
		}
	};
}
