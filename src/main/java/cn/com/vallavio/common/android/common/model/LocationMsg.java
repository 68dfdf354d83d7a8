/*
 * Holds two groups of place data as strings. The location group has an IP, province, city, region,
 * address, region names and a single location value. The census group gives pro, city, region,
 * street and committees, each with a name and an area id, plus a last area id and an address.
 * Every setter returns this, so a message can be filled in one chain. It implements Serializable
 * so it can be passed whole between components, and toString prints every field for logging.
 */
package cn.com.vallavio.common.android.common.model;

import java.io.Serializable;

public class LocationMsg implements Serializable {
    /**
     * Kept fixed so serialized copies stay readable across compatible field changes;
     * getSerialversionuid exposes it.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The location-prefixed and census-prefixed fields are set independently; nothing here keeps
     * the two groups in agreement.
     */
    private String locationIp;
    private String locationProvince;
    private String locationCity;
    private String locationRegion;
    private String locationAddress;
    private String locationRegionNames;
    private String location;
    /**
     * censusLastAreaId is a separate field; nothing here derives it from the five area ids beside
     * it, so callers must set it themselves.
     */
    private String censusProAreaId;
    private String censusCityAreaId;
    private String censusRegionAreaId;
    private String censusStreetAreaId;
    private String censusCommitteesAreaId;
    private String censusLastAreaId;
    /**
     * censusAddr is stored as given and is not built from the census name fields below it.
     */
    private String censusAddr;
    /**
     * Each census name field matches an area id field by name, e.g. censusCity with
     * censusCityAreaId, but the two are set separately and may disagree.
     */
    private String censusPro;
    private String censusCity;
    private String censusRegion;
    private String censusStreet;
    private String censusCommittees;


    /**
     * Accessors appear in a different order from the fields; each get/set pair still maps to
     * exactly one field of the same name.
     */
    public String getCensusProAreaId() {
        return censusProAreaId;
    }

    public LocationMsg setCensusProAreaId(String censusProAreaId) {
        this.censusProAreaId = censusProAreaId;
        return this;
    }

    public String getCensusStreetAreaId() {
        return censusStreetAreaId;
    }

    public LocationMsg setCensusStreetAreaId(String censusStreetAreaId) {
        this.censusStreetAreaId = censusStreetAreaId;
        return this;
    }

    public String getCensusCommitteesAreaId() {
        return censusCommitteesAreaId;
    }

    public LocationMsg setCensusCommitteesAreaId(String censusCommitteesAreaId) {
        this.censusCommitteesAreaId = censusCommitteesAreaId;
        return this;
    }

    /**
     * Static accessor that returns the constant version id and touches no instance state.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getLocationIp() {
        return locationIp;
    }

    public LocationMsg setLocationIp(String locationIp) {
        this.locationIp = locationIp;
        return this;
    }

    public String getLocationProvince() {
        return locationProvince;
    }

    public LocationMsg setLocationProvince(String locationProvince) {
        this.locationProvince = locationProvince;
        return this;
    }

    public String getLocationCity() {
        return locationCity;
    }

    public LocationMsg setLocationCity(String locationCity) {
        this.locationCity = locationCity;
        return this;
    }

    public String getLocationRegion() {
        return locationRegion;
    }

    public LocationMsg setLocationRegion(String locationRegion) {
        this.locationRegion = locationRegion;
        return this;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public LocationMsg setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
        return this;
    }

    public String getLocationRegionNames() {
        return locationRegionNames;
    }

    public LocationMsg setLocationRegionNames(String locationRegionNames) {
        this.locationRegionNames = locationRegionNames;
        return this;
    }

    public String getCensusCityAreaId() {
        return censusCityAreaId;
    }

    public LocationMsg setCensusCityAreaId(String censusCityAreaId) {
        this.censusCityAreaId = censusCityAreaId;
        return this;
    }

    public String getCensusAddr() {
        return censusAddr;
    }

    public LocationMsg setCensusAddr(String censusAddr) {
        this.censusAddr = censusAddr;
        return this;
    }

    public String getCensusStreet() {
        return censusStreet;
    }

    public LocationMsg setCensusStreet(String censusStreet) {
        this.censusStreet = censusStreet;
        return this;
    }

    public String getCensusCommittees() {
        return censusCommittees;
    }

    public LocationMsg setCensusCommittees(String censusCommittees) {
        this.censusCommittees = censusCommittees;
        return this;
    }

    public String getCensusLastAreaId() {
        return censusLastAreaId;
    }

    public LocationMsg setCensusLastAreaId(String censusLastAreaId) {
        this.censusLastAreaId = censusLastAreaId;
        return this;
    }


    public String getCensusPro() {
        return censusPro;
    }

    public LocationMsg setCensusPro(String censusPro) {
        this.censusPro = censusPro;
        return this;
    }

    public String getCensusCity() {
        return censusCity;
    }

    public LocationMsg setCensusCity(String censusCity) {
        this.censusCity = censusCity;
        return this;
    }

    public String getCensusRegion() {
        return censusRegion;
    }

    public LocationMsg setCensusRegion(String censusRegion) {
        this.censusRegion = censusRegion;
        return this;
    }

    public String getCensusRegionAreaId() {
        return censusRegionAreaId;
    }

    public LocationMsg setCensusRegionAreaId(String censusRegionAreaId) {
        this.censusRegionAreaId = censusRegionAreaId;
        return this;
    }

    public String getLocation() {
        return location;
    }

    /**
     * location is a single string kept apart from the province, city and region fields; nothing
     * here keeps it consistent with them.
     */
    public LocationMsg setLocation(String location) {
        this.location = location;
        return this;
    }

    @Override
    public String toString() {
        return "LocationMsg [locationIp=" + locationIp + ", locationProvince=" + locationProvince + ", locationCity=" + locationCity + ", locationRegion=" + locationRegion + ", locationAddress="
                + locationAddress + ", locationRegionNames=" + locationRegionNames + ", location=" + location + ", censusProAreaId=" + censusProAreaId + ", censusCityAreaId=" + censusCityAreaId
                + ", censusRegionAreaId=" + censusRegionAreaId + ", censusStreetAreaId=" + censusStreetAreaId + ", censusCommitteesAreaId=" + censusCommitteesAreaId + ", censusLastAreaId="
                + censusLastAreaId + ", censusAddr=" + censusAddr + ", censusPro=" + censusPro + ", censusCity=" + censusCity + ", censusRegion=" + censusRegion + ", censusStreet=" + censusStreet
                + ", censusCommittees=" + censusCommittees + "]";
    }
}
