package com.veldedex.biansheng.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

import java.io.Serializable;

/**
 * An avatar of the album (server JSON: idStr, thumb). A favourite is stored as a row of AvatarDao.
 * flagIsAd is set only by the app, on the blank entries that stand for an ad row in a list.
 */
@Entity
public class Avatar implements Serializable {
    private static final long serialVersionUID = 4702286154931718402L;
    @Id(autoincrement = true)
    private Long index;

    @Unique
    private String idStr;
    private String thumb;
    private boolean flagIsAd;

    public Avatar(Long index, String idStr, String thumb, boolean flagIsAd) {
        this.index = index;
        this.idStr = idStr;
        this.thumb = thumb;
        this.flagIsAd = flagIsAd;
    }

    public Avatar() {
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

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public boolean getFlagIsAd() {
        return flagIsAd;
    }

    public void setFlagIsAd(boolean flagIsAd) {
        this.flagIsAd = flagIsAd;
    }
}
