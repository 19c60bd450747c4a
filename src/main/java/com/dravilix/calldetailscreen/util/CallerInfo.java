/*
 * Mutable holder for the results of a caller lookup: display name, number, carrier, circle and
 * phone types. CallerLookup fills it and CallService reads it for the overlay and for blocking.
 * Fields left unset stay null, and CallService treats a null circle as nothing to show.
 */
package com.dravilix.calldetailscreen.util;

import com.dravilix.calldetailscreen.contactdialog.CarrierInfo;

import java.util.List;

public class CallerInfo {

    private String name;
    private String number;
    private String carrier;
    private String region;

    /**
     * Set either from the offline geocoder's location description or by the CarrierDatabase series
     * lookup.
     */
    private String circle;
    private List<CarrierInfo> phoneTypes;

    private int simSlot;

    public String getCircle() {
        return circle;
    }

    public void setSimSlot(int simSlot) {
        this.simSlot = simSlot;
    }

    public void setCircle(String circle) {
        this.circle = circle;
    }

    public void setPhoneTypes(List<CarrierInfo> phoneTypes) {
        this.phoneTypes = phoneTypes;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRegion() {
        return region;
    }

    public List<CarrierInfo> getPhoneTypes() {
        return phoneTypes;
    }
}
