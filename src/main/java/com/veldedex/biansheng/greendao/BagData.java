package com.veldedex.biansheng.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

import java.io.Serializable;

/**
 * An emoji of the album (server JSON: idStr, cover = the gif, staticCover = the jpg). A favourite is stored as a
 * row of BagDataDao. flagIsAd is set only by the app, on the blank entries that stand for an ad row in a list.
 */
@Entity
public class BagData implements Serializable {
    private static final long serialVersionUID = -6064153416529306375L;
    @Id(autoincrement = true)
    private Long index;

    @Unique
    private String idStr;
    private String cover;
    private String staticCover;
    private boolean flagIsAd;

    public BagData(Long index, String idStr, String cover, String staticCover, boolean flagIsAd) {
        this.index = index;
        this.idStr = idStr;
        this.cover = cover;
        this.staticCover = staticCover;
        this.flagIsAd = flagIsAd;
    }

    public BagData() {
    }

    public Long getIndex() {
        return index;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public String getIdStr() {
        return idStr;
    }

    public void setIdStr(String idStr) {
        this.idStr = idStr;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getStaticCover() {
        return staticCover;
    }

    public void setStaticCover(String staticCover) {
        this.staticCover = staticCover;
    }

    public boolean getFlagIsAd() {
        return flagIsAd;
    }

    public void setFlagIsAd(boolean flagIsAd) {
        this.flagIsAd = flagIsAd;
    }
}
