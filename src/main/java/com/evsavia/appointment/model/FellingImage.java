/*
 * JSON-bound holder for one image linked to another record by id, with full and thumbnail file
 * names; accessors only read and write fields.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * 一个情感指南所关联的图片对象
 */
@JSONEntity
public class FellingImage {

    /** 编号 */
    @JSONField(name = "id", type = JSONField.TYPE_INTEGER)
    private Integer id;

    /** 情感指南的编号 */
    @JSONField(name = "hadSubscribe", type = JSONField.TYPE_INTEGER)
    private Integer fellingId;

    /** 图片名称 */
    @JSONField(name = "imgName")
    private String name;

    /** 缩略图 */
    @JSONField(name = "thumbnailImgName")
    private String nameThumbnail;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * fellingId is filled from the JSON key hadSubscribe as an integer, not from a key named after
     * the linked id; remapping it means changing the field annotation, not this getter.
     */
    public Integer getFellingId() {
        return fellingId;
    }

    public void setFellingId(Integer fellingId) {
        this.fellingId = fellingId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameThumbnail() {
        return nameThumbnail;
    }

    public void setNameThumbnail(String nameThumbnail) {
        this.nameThumbnail = nameThumbnail;
    }
}
