package com.valtevel.ashizmet.clss;

public class FaturaKalemi {
    private String siraNo;
    private String abDetayID;
    private String malinCinsi;
    private String adet;
    private String tutar;
    private String kdv;
    private String gToplam;
    private String faturaKalemAyrinti;
    private boolean selected;

    public FaturaKalemi(String siraNo, String abDetayID, String malinCinsi, String adet, String tutar, String kdv, String gToplam, String faturaKalemAyrinti, boolean selected) {
        this.siraNo = siraNo;
        this.abDetayID = abDetayID;
        this.malinCinsi = malinCinsi;
        this.adet = adet;
        this.tutar = tutar;
        this.kdv = kdv;
        this.gToplam = gToplam;
        this.faturaKalemAyrinti = faturaKalemAyrinti;
        this.selected = selected;
    }

    // Getter-Setter
    public String getKdv() {  return kdv; }
    public void setKdv(String kdv) { this.kdv = kdv; }

    public String getgToplam() { return gToplam; }
    public void setgToplam(String gToplam) { this.gToplam = gToplam; }

    public String getAbDetayID() { return abDetayID; }
    public void setAbDetayID(String abDetayID) { this.abDetayID = abDetayID; }

    public String getSiraNo() { return siraNo; }
    public void setSiraNo(String siraNo) { this.siraNo = siraNo; }

    public String getMalinCinsi() { return malinCinsi; }
    public void setMalinCinsi(String malinCinsi) { this.malinCinsi = malinCinsi; }

    public String getAdet() { return adet; }
    public void setAdet(String adet) { this.adet = adet; }

    public String getTutar() { return tutar; }
    public void setTutar(String tutar) { this.tutar = tutar; }

    public String getFaturaKalemAyrinti() { return faturaKalemAyrinti; }
    public void setFaturaKalemAyrinti(String faturaKalemAyrinti) { this.faturaKalemAyrinti = faturaKalemAyrinti; }

    public void add(FaturaKalemi faturaKalemi) {
        if (faturaKalemi != null) {
            this.adet = faturaKalemi.getAdet();
        }

    }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }

}
