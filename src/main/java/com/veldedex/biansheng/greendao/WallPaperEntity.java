package com.veldedex.biansheng.greendao;

import com.google.gson.annotations.SerializedName;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

import java.io.Serializable;

@Entity
public class WallPaperEntity implements Serializable {
    private static final long serialVersionUID = -3128859130695152787L;
    @Id(autoincrement = true)

    private Long index;

    @Unique
    @SerializedName("id")
    private String idStr;//唯一id
    @SerializedName("wp")
    private String wp;
    @SerializedName("atime")
    private int atime;
    @SerializedName("thumb")
    private String thumb;
    @SerializedName("img")
    private String img;
    @SerializedName("preview")
    private String preview;
    private boolean isAdFlag;

    public WallPaperEntity(Long index, String idStr, String wp, int atime, String thumb, String img, String preview, boolean isAdFlag) {
        this.index = index;
        this.idStr = idStr;
        this.wp = wp;
        this.atime = atime;
        this.thumb = thumb;
        this.img = img;
        this.preview = preview;
        this.isAdFlag = isAdFlag;
    }

    @Generated(hash = 494399476)
    public WallPaperEntity() {
    }

    public String getIdStr() {
        return idStr;
    }

    public void setIdStr(String id) {
        this.idStr = id;
    }

    public String getWp() {
        return wp;
    }

    public void setWp(String wp) {
        this.wp = wp;
    }

    public int getAtime() {
        return atime;
    }

    public void setAtime(int atime) {
        this.atime = atime;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setIsAdFlag(boolean isAdFlag) {
        this.isAdFlag = isAdFlag;
    }

    public Long getIndex() {
        return index;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public boolean getIsAdFlag() {
        return this.isAdFlag;
    }

}
