/*
 * Plain data holder for one trip of a terminal: its start and end times, coordinates, addresses
 * and the distance covered. Each field has a getter and setter, and there is no other logic.
 */
package com.altator.zhice.model;

public class TripsObj {

    private int tripId;
    private String tripName;
    /**
     * An int, like terminalId in EtcDevice, so the two values can be compared directly.
     */
    private int terminalId;
    /**
     * Times are kept as the strings given. This class neither parses them nor checks their format.
     */
    private String startTime;
    /**
     * Coordinates are primitive doubles, so a point that was never set reads as 0.0 rather than as
     * missing.
     */
    private double startLng;
    private double startLat;
    private String startAdress;
    private String endTime;
    private double endLng;
    private double endLat;
    private String endAdress;
    /**
     * The distance is a String, so callers that need a number must parse it and handle text that
     * is not numeric.
     */
    private String totalKm;

    public void setTripId(int tripId) {
        this.tripId = tripId;
    }

    public int getTripId() {
        return tripId;
    }

    public void setTripName(String tripName) {
        this.tripName = tripName;
    }

    public String getTripName() {
        return tripName;
    }

    public void setTerminalId(int terminalId) {
        this.terminalId = terminalId;
    }

    public int getTerminalId() {
        return terminalId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartLng(double startLng) {
        this.startLng = startLng;
    }

    public double getStartLng() {
        return startLng;
    }

    public void setStartLat(double startLat) {
        this.startLat = startLat;
    }

    public double getStartLat() {
        return startLat;
    }

    public void setStartAdress(String startAdress) {
        this.startAdress = startAdress;
    }

    public String getStartAdress() {
        return startAdress;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndLng(double endLng) {
        this.endLng = endLng;
    }

    public double getEndLng() {
        return endLng;
    }

    public void setEndLat(double endLat) {
        this.endLat = endLat;
    }

    public double getEndLat() {
        return endLat;
    }

    public void setEndAdress(String endAdress) {
        this.endAdress = endAdress;
    }

    public String getEndAdress() {
        return endAdress;
    }

    public void setTotalKm(String totalKm) {
        this.totalKm = totalKm;
    }

    public String getTotalKm() {
        return totalKm;
    }
}
