/*
 * Convenience subclass that builds a CorrectionUnit from five values and passes null for the other
 * three; it adds no fields or behaviour of its own.
 */
package cn.com.vallavio.common.android.common.model;

/**
 * A unit the user supplies: the five fields of CorrectionUnit that are sent, given in the order
 * id, areaId, address, tel, name (region, city and pro stay null).
 */
public class Units extends CorrectionUnit {

	public Units(String id, String areaId, String address, String tel, String name) {
		super(id, areaId, address, tel, null, null, null, name);
	}
}
