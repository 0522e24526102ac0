// Stand-in for the handheld's device SDK (not served anywhere): one tag read by a UHF reader.
package com.rscja.deviceapi.entity;

public class UHFTAGInfo {
    private String EPC;
    private String tid;
    private String user;
    private String pc;
    private String rssi;
    private String ant;

    public String getEPC() {
        return EPC;
    }

    public void setEPC(String EPC) {
        this.EPC = EPC;
    }

    public String getTid() {
        return tid;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPc() {
        return pc;
    }

    public void setPc(String pc) {
        this.pc = pc;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getAnt() {
        return ant;
    }

    public void setAnt(String ant) {
        this.ant = ant;
    }
}
