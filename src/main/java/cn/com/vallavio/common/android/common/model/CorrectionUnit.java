/*
 * Holds one unit's record as strings: id, area id, address, telephone, region, city, pro and name.
 * Every setter returns this, so a record can be built in one chain, e.g. new
 * CorrectionUnit().setId(id).setName(name). Values can instead be given all at once through one of
 * the two filling constructors, which differ only in whether name is included.
 */
package cn.com.vallavio.common.android.common.model;

public class CorrectionUnit {
    private String id;
    private String areaId;
    private String address;
    private String tel;
    private String region;
    private String city;
    private String pro;
    private String name;

    public String getName() {
        return name;
    }

    public CorrectionUnit setName(String name) {
        this.name = name;
        return this;
    }

    public String getId() {
        return id;
    }
    public CorrectionUnit setId(String id) {
        this.id = id;
        return this;
    }
    public String getAreaId() {
        return areaId;
    }

    public CorrectionUnit setAreaId(String areaId) {
        this.areaId = areaId;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public CorrectionUnit setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getTel() {
        return tel;
    }

    public CorrectionUnit setTel(String tel) {
        this.tel = tel;
        return this;
    }

    public String getRegion() {
        return region;
    }

    public CorrectionUnit setRegion(String region) {
        this.region = region;
        return this;
    }

    public String getCity() {
        return city;
    }

    public CorrectionUnit setCity(String city) {
        this.city = city;
        return this;
    }

    public String getPro() {
        return pro;
    }

    public CorrectionUnit setPro(String pro) {
        this.pro = pro;
        return this;
    }

    /**
     * Leaves name null; callers that show a name must set it afterwards with setName.
     */
    public CorrectionUnit(String id, String areaId, String address, String tel, String region, String city, String pro) {
        this.id = id;
        this.areaId = areaId;
        this.address = address;
        this.tel = tel;
        this.region = region;
        this.city = city;
        this.pro = pro;
    }

    /**
     * Leaves every field null, for filling through the chained setters.
     */
    public CorrectionUnit() {
        super();
    }

    /**
     * Same as the seven-argument constructor, with name also set from the last argument.
     */
    public CorrectionUnit(String id, String areaId, String address, String tel, String region, String city, String pro, String name) {
        this.id = id;
        this.areaId = areaId;
        this.address = address;
        this.tel = tel;
        this.region = region;
        this.city = city;
        this.pro = pro;
        this.name = name;
    }
}
